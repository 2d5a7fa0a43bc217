package hk.com.misalin;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * The device's own contacts and call-log providers, which Robolectric lacks: in-memory SQLite with
 * the columns and paths Android's providers answer to (raw contacts and their data rows, the
 * contacts and phones views, the phone filter, the calls table). Each change notifies the
 * contacts or calls URI as the device does. Tests fill them through the ContentResolver, as the
 * phone's own contacts and dialler apps would.
 */
public class Device extends ContentProvider {
	private SQLiteDatabase db;
	private boolean batch;

	/** Registers both providers in this test's Android, unless they are there. */
	public static void install() {
		if (ShadowContentResolver.getProvider(ContactsContract.Contacts.CONTENT_URI) == null) {
			Robolectric.buildContentProvider(Device.class).create(ContactsContract.AUTHORITY);
			Robolectric.buildContentProvider(Device.class).create(CallLog.AUTHORITY);
		}
	}

	private static ContentResolver resolver() {
		install();
		return RuntimeEnvironment.getApplication().getContentResolver();
	}

	/** A contact as the phone's contacts app saves it, in one batch: a raw contact, its name, its numbers. */
	public static void addContact(String name, String... numbers) {
		ArrayList<ContentProviderOperation> ops = new ArrayList<>();
		ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI).build());
		ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, 0)
				.withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
				.withValue(StructuredName.DISPLAY_NAME, name).build());
		for (String number : numbers) {
			ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, 0)
					.withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE).withValue(Phone.NUMBER, number)
					.withValue(Phone.TYPE, Phone.TYPE_MOBILE).build());
		}
		try {
			resolver().applyBatch(ContactsContract.AUTHORITY, ops);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** A call as the phone's dialler logs it (type 1 incoming, 2 outgoing, 3 missed). */
	public static void addCall(String number, int type, long date, String cachedName) {
		ContentValues v = new ContentValues();
		v.put(CallLog.Calls.NUMBER, number);
		v.put(CallLog.Calls.TYPE, type);
		v.put(CallLog.Calls.DATE, date);
		v.put(CallLog.Calls.DURATION, 60);
		v.put(CallLog.Calls.CACHED_NAME, cachedName);
		resolver().insert(CallLog.Calls.CONTENT_URI, v);
	}

	/** The name of the contact with this number, as the dialler keeps it with a call; null for none. */
	public static String name(String number) {
		try (Cursor c = resolver().query(Phone.CONTENT_URI, null, "data1 = ?", new String[] { number }, null)) {
			return c.moveToFirst() ? c.getString(c.getColumnIndex("display_name")) : null;
		}
	}

	/** How many calls with this number the call log holds. */
	public static int calls(String number) {
		try (Cursor c = resolver().query(CallLog.Calls.CONTENT_URI, null, "number = ?", new String[] { number },
				null)) {
			return c.getCount();
		}
	}

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("create table raw_contacts (_id integer primary key autoincrement, deleted integer default 0)");
		db.execSQL("create table data (_id integer primary key autoincrement, raw_contact_id integer, mimetype text,"
				+ " data1 text, data2 text, data3 text)");
		db.execSQL("create view contacts as select r._id as _id, (select data1 from data d where d.raw_contact_id = r._id"
				+ " and d.mimetype = '" + StructuredName.CONTENT_ITEM_TYPE + "') as display_name, exists (select 1 from"
				+ " data d where d.raw_contact_id = r._id and d.mimetype = '" + Phone.CONTENT_ITEM_TYPE + "')"
				+ " as has_phone_number from raw_contacts r");
		db.execSQL("create view phones as select d.*, d.raw_contact_id as contact_id, c.display_name as display_name"
				+ " from data d join contacts c on c._id = d.raw_contact_id where d.mimetype = '"
				+ Phone.CONTENT_ITEM_TYPE + "'");
		db.execSQL("create table calls (_id integer primary key autoincrement, number text, date integer,"
				+ " duration integer, type integer, name text, new integer default 1)");
		return true;
	}

	/** The table or view a path names, null for one these providers don't answer. */
	private static String table(Uri uri) {
		List<String> p = uri.getPathSegments();
		String path = String.join("/", p);
		if (path.equals("calls") || path.equals("raw_contacts") || path.equals("data") || path.equals("contacts")) {
			return path;
		}
		return path.equals("data/phones") || path.startsWith("data/phones/filter/") ? "phones" : null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		String table = table(uri);
		if (table == null) {
			return null;
		}
		if (uri.getPath().startsWith("/data/phones/filter/")) {
			String like = "%" + uri.getLastPathSegment() + "%";
			selection = (selection == null ? "" : "(" + selection + ") and ") + "(data1 like ? or display_name like ?)";
			String[] all = new String[(args == null ? 0 : args.length) + 2];
			if (args != null) {
				System.arraycopy(args, 0, all, 0, args.length);
			}
			all[all.length - 2] = like;
			all[all.length - 1] = like;
			args = all;
		}
		return db.query(table, projection, selection, args, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = db.insert(table(uri), "_id", values);
		changed(uri);
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		int n = db.delete(table(uri), selection, args);
		changed(uri);
		return n;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		int n = db.update(table(uri), values, selection, args);
		changed(uri);
		return n;
	}

	/** A batch is one change: observers hear of it once, when it is done. */
	@Override
	public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> ops)
			throws OperationApplicationException {
		batch = true;
		try {
			return super.applyBatch(ops);
		} finally {
			batch = false;
			changed(ops.get(0).getUri());
		}
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	private void changed(Uri uri) {
		if (!batch) {
			getContext().getContentResolver().notifyChange(CallLog.AUTHORITY.equals(uri.getAuthority())
					? CallLog.Calls.CONTENT_URI : ContactsContract.Contacts.CONTENT_URI, null);
		}
	}
}
