/*
 * Small working replacement for afinal's FinalDb: keeps beans in an SQLite database, one table per
 * bean class (its name with '.' as '_'), one column per field of a plain type (String, the number
 * types, boolean), written and read back through reflection, with the values as parameters.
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
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FinalDb {

	private final SQLiteOpenHelper helper;
	/** Bean classes whose table was checked in this database. */
	private final Set<Class<?>> checkedTables = new HashSet<Class<?>>();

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
		SQLiteDatabase db = table(bean.getClass(), fields);
		StringBuilder names = new StringBuilder();
		StringBuilder marks = new StringBuilder();
		Object[] values = new Object[fields.size()];
		try {
			for (int i = 0; i < fields.size(); i++) {
				Field field = fields.get(i);
				if (i > 0) {
					names.append(',');
					marks.append(',');
				}
				names.append(quote(field.getName()));
				marks.append('?');
				Object value = field.get(bean);
				values[i] = value instanceof Boolean ? (((Boolean) value) ? 1 : 0) : value;
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException("FinalDb cannot read " + bean.getClass().getName(), e);
		}
		db.execSQL("INSERT INTO " + quote(tableName(bean.getClass())) + " (" + names + ") VALUES (" + marks + ")",
				values);
	}

	/**
	 * Every row of the class's table, as new beans (made with the class's no-argument constructor).
	 */
	public <T> List<T> findAll(Class<T> clazz) {
		List<Field> fields = columnFields(clazz);
		SQLiteDatabase db = table(clazz, fields);
		List<T> beans = new ArrayList<T>();
		Cursor c = db.rawQuery("SELECT * FROM " + quote(tableName(clazz)), null);
		try {
			Constructor<T> constructor = clazz.getDeclaredConstructor();
			constructor.setAccessible(true);
			while (c.moveToNext()) {
				T bean = constructor.newInstance();
				for (Field field : fields) {
					int index = c.getColumnIndex(field.getName());
					if (index >= 0 && !c.isNull(index)) {
						field.set(bean, readValue(c, index, field.getType()));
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
	 * Makes the class's table, and adds the columns of fields it lacks, once per database.
	 */
	private SQLiteDatabase table(Class<?> clazz, List<Field> fields) {
		SQLiteDatabase db = helper.getWritableDatabase();
		synchronized (checkedTables) {
			if (checkedTables.contains(clazz)) {
				return db;
			}
			String table = quote(tableName(clazz));
			StringBuilder columns = new StringBuilder();
			for (Field field : fields) {
				if (columns.length() > 0) {
					columns.append(',');
				}
				columns.append(quote(field.getName())).append(' ').append(sqlType(field.getType()));
			}
			db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (" + columns + ")");
			Set<String> existing = new HashSet<String>();
			Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null);
			try {
				int nameIndex = c.getColumnIndex("name");
				while (c.moveToNext()) {
					existing.add(c.getString(nameIndex));
				}
			} finally {
				c.close();
			}
			for (Field field : fields) {
				if (!existing.contains(field.getName())) {
					db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + quote(field.getName()) + " "
							+ sqlType(field.getType()));
				}
			}
			checkedTables.add(clazz);
		}
		return db;
	}

	/**
	 * The instance fields of a plain type, of the class and its superclasses.
	 */
	private static List<Field> columnFields(Class<?> clazz) {
		List<Field> fields = new ArrayList<Field>();
		for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				int modifiers = field.getModifiers();
				if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()
						|| sqlType(field.getType()) == null) {
					continue;
				}
				field.setAccessible(true);
				fields.add(field);
			}
		}
		return fields;
	}

	private static String tableName(Class<?> clazz) {
		return clazz.getName().replace('.', '_');
	}

	private static String quote(String name) {
		return "\"" + name.replace("\"", "\"\"") + "\"";
	}

	/**
	 * The column type of a field type, or null for a type that is not stored.
	 */
	private static String sqlType(Class<?> type) {
		if (type == String.class) {
			return "TEXT";
		}
		if (type == int.class || type == Integer.class || type == long.class || type == Long.class
				|| type == short.class || type == Short.class || type == byte.class || type == Byte.class
				|| type == boolean.class || type == Boolean.class) {
			return "INTEGER";
		}
		if (type == double.class || type == Double.class || type == float.class || type == Float.class) {
			return "REAL";
		}
		return null;
	}

	private static Object readValue(Cursor c, int index, Class<?> type) {
		if (type == String.class) {
			return c.getString(index);
		}
		if (type == int.class || type == Integer.class) {
			return c.getInt(index);
		}
		if (type == long.class || type == Long.class) {
			return c.getLong(index);
		}
		if (type == short.class || type == Short.class) {
			return c.getShort(index);
		}
		if (type == byte.class || type == Byte.class) {
			return (byte) c.getInt(index);
		}
		if (type == boolean.class || type == Boolean.class) {
			return c.getInt(index) != 0;
		}
		if (type == double.class || type == Double.class) {
			return c.getDouble(index);
		}
		return c.getFloat(index);
	}
}
