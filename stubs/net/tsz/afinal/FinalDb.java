/*
 * Small working replacement for afinal's FinalDb: keeps beans in an SQLite database, one table per
 * bean class (its name with '.' as '_'), one column per instance field of type String or int (the
 * types of the beans kept here), written and read back through reflection, with the values as
 * parameters.
 */
package net.tsz.afinal;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class FinalDb {

	private final SQLiteOpenHelper helper;

	private FinalDb(Context context, String dbName) {
		helper = new SQLiteOpenHelper(context.getApplicationContext(), dbName, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	public static FinalDb create(Context context, String dbName) {
		return new FinalDb(context, dbName);
	}

	/**
	 * Adds the bean as a new row of its class's table.
	 */
	public void save(Object bean) {
		List<Field> fields = columnFields(bean.getClass());
		StringBuilder names = new StringBuilder();
		StringBuilder marks = new StringBuilder();
		Object[] values = new Object[fields.size()];
		try {
			for (int i = 0; i < fields.size(); i++) {
				names.append(i > 0 ? "," : "").append('"').append(fields.get(i).getName()).append('"');
				marks.append(i > 0 ? ",?" : "?");
				values[i] = fields.get(i).get(bean);
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException("FinalDb cannot read " + bean.getClass().getName(), e);
		}
		table(bean.getClass(), fields).execSQL(
				"INSERT INTO " + tableName(bean.getClass()) + " (" + names + ") VALUES (" + marks + ")", values);
	}

	/**
	 * Every row of the class's table, as new beans (made with the class's no-argument constructor).
	 */
	public <T> List<T> findAll(Class<T> clazz) {
		List<Field> fields = columnFields(clazz);
		List<T> beans = new ArrayList<T>();
		Cursor c = table(clazz, fields).rawQuery("SELECT * FROM " + tableName(clazz), null);
		try {
			Constructor<T> constructor = clazz.getDeclaredConstructor();
			constructor.setAccessible(true);
			while (c.moveToNext()) {
				T bean = constructor.newInstance();
				for (Field field : fields) {
					int index = c.getColumnIndexOrThrow(field.getName());
					if (!c.isNull(index)) {
						field.set(bean, field.getType() == int.class ? (Object) c.getInt(index) : c.getString(index));
					}
				}
				beans.add(bean);
			}
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException("FinalDb cannot make " + clazz.getName(), e);
		} finally {
			c.close();
		}
		return beans;
	}

	/**
	 * The database, with the class's table made if it was not there.
	 */
	private SQLiteDatabase table(Class<?> clazz, List<Field> fields) {
		StringBuilder columns = new StringBuilder();
		for (Field field : fields) {
			columns.append(columns.length() > 0 ? "," : "").append('"').append(field.getName()).append('"')
					.append(field.getType() == int.class ? " INTEGER" : " TEXT");
		}
		SQLiteDatabase db = helper.getWritableDatabase();
		db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName(clazz) + " (" + columns + ")");
		return db;
	}

	/**
	 * The class's own instance fields of type String or int.
	 */
	private static List<Field> columnFields(Class<?> clazz) {
		List<Field> fields = new ArrayList<Field>();
		for (Field field : clazz.getDeclaredFields()) {
			if (!Modifier.isStatic(field.getModifiers())
					&& (field.getType() == String.class || field.getType() == int.class)) {
				field.setAccessible(true);
				fields.add(field);
			}
		}
		return fields;
	}

	private static String tableName(Class<?> clazz) {
		return clazz.getName().replace('.', '_');
	}
}
