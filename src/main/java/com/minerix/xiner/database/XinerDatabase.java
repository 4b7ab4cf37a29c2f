/*
 * Maps plain Java classes to SQLite tables by reflection and offers save, update, query, delete
 * and drop operations on them. One instance is cached per database name, and table layouts are
 * cached per class in a second static map. Each instance also remembers which tables it has
 * created. Save, update, query and delete call checkTable first, which gets the TableInfo and runs
 * CREATE TABLE IF NOT EXISTS once per instance and table. Queries go through query, which creates
 * each entity with its no-arg constructor and fills its fields with read. Identifiers are
 * double-quoted by quote.
 */
package com.minerix.xiner.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.minerix.xiner.db.sqlite.OneToManyLazyLoader;
import com.minerix.xiner.db.table.Id;
import com.minerix.xiner.db.table.Property;

import org.apache.http.NameValuePair;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * SQLite 实体数据库：表名为类名，列名为字段名，int/long 类型的 id 或 _id 字段为自增主键；
 * static、transient 字段及无法对应列类型的字段不入库。表在第一次使用时创建。
 * where 条件由调用者给出原样使用；本类自己拼的 SQL 中的值都以参数绑定。
 */
public class XinerDatabase {

	/**
	 * Keyed by database name only, so each name maps to at most one instance at a time.
	 */
	private static final Map<String, XinerDatabase> DATABASES = new HashMap<String, XinerDatabase>();
	/**
	 * Shared by all instances: each class's layout is built once per process and reused across
	 * databases.
	 */
	private static final Map<Class<?>, TableInfo> TABLES = new HashMap<Class<?>, TableInfo>();

	private final Context context;
	private final String dbName;
	private final SQLiteDatabase db;
	/** 本库中已确认存在的表 */
	private final Set<String> checkedTables = new HashSet<String>();

	private XinerDatabase(Context context, String dbName) {
		this.context = context;
		this.dbName = dbName;
		// Version 1 with empty create and upgrade callbacks: the helper only opens the file, and
		// tables are created lazily by checkTable.
		this.db = new SQLiteOpenHelper(context, dbName, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		}.getWritableDatabase();
	}

	/** 获取数据库操作对象，同一应用中同名的库共用一个对象 */
	public static synchronized XinerDatabase create(Context context, String dbName) {
		// Keying on the application context lets different activities share one instance; a
		// context that returns none is used as it is.
		Context app = context.getApplicationContext() != null ? context.getApplicationContext()
				: context;
		XinerDatabase database = DATABASES.get(dbName);
		// A cached instance is replaced when it belongs to a different context or its connection
		// has been closed.
		if (database == null || database.context != app || !database.db.isOpen()) {
			// 另一个应用对象的库不在这里关闭：它的回调（计时器、网络应答）可能晚到，仍在用它
			database = new XinerDatabase(app, dbName);
			DATABASES.put(dbName, database);
		}
		return database;
	}

	/** 保存实体（主键由数据库生成） */
	public void save(Object entity) {
		TableInfo table = checkTable(entity.getClass());
		StringBuilder columns = new StringBuilder();
		StringBuilder marks = new StringBuilder();
		List<Object> args = new ArrayList<Object>();
		for (Property property : table.properties) {
			// A comma precedes every column but the first; args grows in step, so its size tells
			// whether a column was already written.
			if (args.size() > 0) {
				columns.append(',');
				marks.append(',');
			}
			columns.append(quote(property.getColumn()));
			marks.append('?');
			// Null values are bound too, so save writes every non-id column, unlike update, which
			// skips nulls.
			args.add(property.getValue(entity));
		}
		if (args.isEmpty()) {
			// A class whose only column is the id needs DEFAULT VALUES, since an empty column list
			// is not valid SQL.
			db.execSQL("INSERT INTO " + quote(table.name) + " DEFAULT VALUES");
		} else {
			db.execSQL("INSERT INTO " + quote(table.name) + " (" + columns + ") VALUES (" + marks
					+ ")", args.toArray());
		}
	}

	/** 按条件更新：实体中不为 null 的字段（主键除外）写入满足 strWhere 的行 */
	public void update(Object entity, String strWhere) {
		// A raw where string has no bound arguments, so the argument list starts empty.
		update(entity, strWhere, new ArrayList<Object>());
	}

	/** 按条件更新：条件为各列等于对应值（and 连接） */
	public void update(Object entity, List<NameValuePair> wheres) {
		List<Object> whereArgs = new ArrayList<Object>();
		update(entity, whereSql(wheres, whereArgs), whereArgs);
	}

	private void update(Object entity, String where, List<Object> whereArgs) {
		TableInfo table = checkTable(entity.getClass());
		StringBuilder sets = new StringBuilder();
		List<Object> args = new ArrayList<Object>();
		for (Property property : table.properties) {
			Object value = property.getValue(entity);
			if (value != null) {
				if (args.size() > 0) {
					sets.append(',');
				}
				sets.append(quote(property.getColumn())).append("=?");
				args.add(value);
			}
		}
		// If every non-id field is null there is nothing to set and no statement runs.
		if (args.isEmpty()) {
			return;
		}
		// SET values are bound before where values to match the order of the ? marks; e.g. SET
		// a=?,b=? WHERE c=? binds [a, b, c].
		args.addAll(whereArgs);
		db.execSQL("UPDATE " + quote(table.name) + " SET " + sets + where(where),
				args.toArray());
	}

	/** 查询表中所有数据 */
	public <T> List<T> findAll(Class<T> clazz) {
		return findAllByWhere(clazz, (String) null);
	}

	/** 按条件查询 */
	public <T> List<T> findAllByWhere(Class<T> clazz, String strWhere) {
		return findAllByWhere(clazz, strWhere, null);
	}

	/** 按条件查询并排序，orderBy 如 " time desc" */
	public <T> List<T> findAllByWhere(Class<T> clazz, String strWhere, String orderBy) {
		// strWhere and orderBy are inserted as written; a null or empty one is simply left out.
		return query(clazz, where(strWhere)
				+ (TextUtils.isEmpty(orderBy) ? "" : " ORDER BY " + orderBy), new String[0]);
	}

	/** 按条件查询：条件为各列等于对应值（and 连接） */
	public <T> List<T> findAllByWhere(Class<T> clazz, List<NameValuePair> wheres) {
		List<Object> args = new ArrayList<Object>();
		String where = where(whereSql(wheres, args));
		String[] selectionArgs = new String[args.size()];
		for (int i = 0; i < selectionArgs.length; i++) {
			// Each non-null value is passed as its toString form, since rawQuery takes string
			// arguments.
			selectionArgs[i] = args.get(i) == null ? null : args.get(i).toString();
		}
		return query(clazz, where, selectionArgs);
	}

	/** 按主键查询，没有时返回 null */
	public <T> T findById(Object id, Class<T> clazz) {
		TableInfo table = checkTable(clazz);
		List<T> list = query(clazz, " WHERE " + quote(idColumn(table)) + "=?",
				new String[] { String.valueOf(id) });
		return list.isEmpty() ? null : list.get(0);
	}

	/** 按主键删除 */
	public void deleteById(Class<?> clazz, Object id) {
		TableInfo table = checkTable(clazz);
		db.execSQL("DELETE FROM " + quote(table.name) + " WHERE " + quote(idColumn(table))
				+ "=?", new Object[] { id });
	}

	/** 按条件删除 */
	public void deleteByWhere(Class<?> clazz, String strWhere) {
		TableInfo table = checkTable(clazz);
		db.execSQL("DELETE FROM " + quote(table.name) + where(strWhere));
	}

	/** 删除表中所有数据 */
	public void deleteAll(Class<?> clazz) {
		deleteByWhere(clazz, null);
	}

	/** 删除表 */
	public void dropTable(Class<?> clazz) {
		// Uses getTableInfo rather than checkTable, so no table is created just to be dropped;
		// removing the name lets the next use recreate it.
		String name = getTableInfo(clazz).name;
		db.execSQL("DROP TABLE IF EXISTS " + quote(name));
		synchronized (checkedTables) {
			checkedTables.remove(name);
		}
	}

	/** 删除库中所有表 */
	public void dropDb() {
		List<String> names = new ArrayList<String>();
		// Lists user tables, skipping SQLite's internal sqlite_ tables (the underscore is escaped
		// so LIKE matches it literally) and Android's android_metadata.
		Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table'"
				+ " AND name NOT LIKE 'sqlite\\_%' ESCAPE '\\' AND name<>'android_metadata'",
				null);
		try {
			while (cursor.moveToNext()) {
				names.add(cursor.getString(0));
			}
		} finally {
			cursor.close();
		}
		// Names are collected and the cursor closed first, so the schema table is not changed
		// while it is being read.
		for (String name : names) {
			db.execSQL("DROP TABLE IF EXISTS " + quote(name));
		}
		synchronized (checkedTables) {
			// Clearing the set makes each table be created again on its next use.
			checkedTables.clear();
		}
	}

	/** 获取数据库文件路径 */
	public String getDbPath() {
		return context.getDatabasePath(dbName).getAbsolutePath();
	}

	/** 获取数据库文件大小（字节） */
	public long getDbSize() {
		return new File(getDbPath()).length();
	}

	/**
	 * 加载一对多关联：entity 中元素类型为 itemClazz 的 OneToManyLazyLoader 字段，装入 itemClazz
	 * 表中列名为 clazz 类名、值为 entity 主键的行。
	 */
	@SuppressWarnings("unchecked")
	public <O, M> O loadOneToMany(O entity, Class<O> clazz, Class<M> itemClazz) {
		TableInfo owner = getTableInfo(clazz);
		Object ownerId = owner.id == null ? null : owner.id.getValue(entity);
		List<Object> args = new ArrayList<Object>();
		args.add(ownerId);
		List<M> list = null;
		// Walks the class and its superclasses, so inherited loader fields are filled too.
		for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				if (field.getType() != OneToManyLazyLoader.class
						|| !(field.getGenericType() instanceof ParameterizedType)) {
					continue;
				}
				Type[] types = ((ParameterizedType) field.getGenericType())
						.getActualTypeArguments();
				// Only loaders whose second type argument is exactly itemClazz are filled; e.g.
				// OneToManyLazyLoader<Owner, Item> matches itemClazz Item.
				if (types.length != 2 || types[1] != itemClazz) {
					continue;
				}
				if (list == null) {
					// The item table is queried once, at the first matching field, and every
					// matching loader gets the same list; the column searched is named after the
					// owner's table, i.e. its simple class name.
					list = query(itemClazz, " WHERE " + quote(owner.name) + "=?",
							new String[] { String.valueOf(ownerId) });
				}
				try {
					field.setAccessible(true);
					OneToManyLazyLoader<O, M> loader = (OneToManyLazyLoader<O, M>) field
							.get(entity);
					// A null field gets a new loader bound to this entity and database before the
					// list is set.
					if (loader == null) {
						loader = new OneToManyLazyLoader<O, M>(entity, clazz, itemClazz, this);
						field.set(entity, loader);
					}
					loader.setList(list);
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		return entity;
	}

	private <T> List<T> query(Class<T> clazz, String tail, String[] selectionArgs) {
		TableInfo table = checkTable(clazz);
		List<T> list = new ArrayList<T>();
		Cursor cursor = db.rawQuery("SELECT * FROM " + quote(table.name) + tail, selectionArgs);
		try {
			while (cursor.moveToNext()) {
				T entity = newInstance(clazz);
				if (table.id != null) {
					read(cursor, table.id, entity);
				}
				// The id is read separately above because TableInfo keeps it out of properties.
				for (Property property : table.properties) {
					read(cursor, property, entity);
				}
				list.add(entity);
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	/** 确认表存在，不存在时建表 */
	private TableInfo checkTable(Class<?> clazz) {
		TableInfo table = getTableInfo(clazz);
		synchronized (checkedTables) {
			// The check and the add share one lock, so only one thread builds and runs CREATE
			// TABLE for a name.
			if (!checkedTables.contains(table.name)) {
				StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
						.append(quote(table.name)).append(" (");
				if (table.id != null) {
					sql.append(quote(table.id.getColumn()))
							.append(" INTEGER PRIMARY KEY AUTOINCREMENT");
				}
				for (Property property : table.properties) {
					// A comma is needed unless the statement still ends at the opening
					// parenthesis; e.g. id plus name gives ("id" INTEGER PRIMARY KEY
					// AUTOINCREMENT,"name" TEXT).
					if (sql.charAt(sql.length() - 1) != '(') {
						sql.append(',');
					}
					sql.append(quote(property.getColumn())).append(' ')
							.append(property.getColumnType());
				}
				db.execSQL(sql.append(')').toString());
				checkedTables.add(table.name);
			}
		}
		return table;
	}

	private static String idColumn(TableInfo table) {
		if (table.id == null) {
			// Lookups and deletes by id need an id or _id field; without one this throws before
			// any SQL is built.
			throw new IllegalArgumentException(table.name + " has no id or _id field");
		}
		return table.id.getColumn();
	}

	private static String where(String strWhere) {
		// Null or empty gives no WHERE clause, which is how findAll and deleteAll reach every row.
		return TextUtils.isEmpty(strWhere) ? "" : " WHERE " + strWhere;
	}

	/** 把条件列表拼成 "列"=? and ...，值依次加入 args */
	private static String whereSql(List<NameValuePair> wheres, List<Object> args) {
		StringBuilder sql = new StringBuilder();
		if (wheres != null) {
			for (NameValuePair pair : wheres) {
				// Conditions are joined with AND; a null or empty list yields an empty string,
				// which where() turns into no clause, so every row matches.
				if (sql.length() > 0) {
					sql.append(" AND ");
				}
				sql.append(quote(pair.getName())).append("=?");
				args.add(pair.getValue());
			}
		}
		return sql.toString();
	}

	private static String quote(String name) {
		// Embedded double quotes are doubled, e.g. a"b becomes "a""b", so the name stays a single
		// identifier.
		return '"' + name.replace("\"", "\"\"") + '"';
	}

	private static <T> T newInstance(Class<T> clazz) {
		try {
			// getDeclaredConstructor with setAccessible also allows private no-arg constructors.
			Constructor<T> constructor = clazz.getDeclaredConstructor();
			constructor.setAccessible(true);
			return constructor.newInstance();
		} catch (Exception e) {
			throw new IllegalArgumentException(clazz.getName() + " needs a no-arg constructor", e);
		}
	}

	/** 把游标当前行中 property 对应列的值写入实体 */
	private static void read(Cursor cursor, Property property, Object entity) {
		int index = cursor.getColumnIndex(property.getColumn());
		// A missing column or SQL NULL leaves the field as the constructor set it.
		if (index < 0 || cursor.isNull(index)) {
			return;
		}
		Class<?> type = property.getField().getType();
		Object value;
		if (type == String.class) {
			value = cursor.getString(index);
		} else if (type == int.class || type == Integer.class) {
			value = cursor.getInt(index);
		} else if (type == long.class || type == Long.class) {
			value = cursor.getLong(index);
		} else if (type == short.class || type == Short.class) {
			value = cursor.getShort(index);
		} else if (type == byte.class || type == Byte.class) {
			value = (byte) cursor.getInt(index);
		} else if (type == boolean.class || type == Boolean.class) {
			// Booleans are stored as INTEGER, so any nonzero value reads as true.
			value = cursor.getInt(index) != 0;
		} else if (type == float.class || type == Float.class) {
			value = cursor.getFloat(index);
		} else if (type == double.class || type == Double.class) {
			value = cursor.getDouble(index);
		} else {
			// Only char and Character reach this branch, since columnType admits no other types;
			// an empty string leaves the field unset.
			String text = cursor.getString(index);
			value = text.length() > 0 ? text.charAt(0) : null;
		}
		if (value != null) {
			property.setValue(entity, value);
		}
	}

	/** SQLite 列类型，字段类型不能入库时返回 null */
	private static String columnType(Class<?> type) {
		if (type == String.class || type == char.class || type == Character.class) {
			return "TEXT";
		}
		if (type == int.class || type == Integer.class || type == long.class
				|| type == Long.class || type == short.class || type == Short.class
				|| type == byte.class || type == Byte.class || type == boolean.class
				|| type == Boolean.class) {
			return "INTEGER";
		}
		if (type == float.class || type == Float.class || type == double.class
				|| type == Double.class) {
			return "REAL";
		}
		return null;
	}

	private static TableInfo getTableInfo(Class<?> clazz) {
		synchronized (TABLES) {
			TableInfo table = TABLES.get(clazz);
			if (table == null) {
				table = new TableInfo(clazz);
				TABLES.put(clazz, table);
			}
			return table;
		}
	}

	/** 实体类对应的表结构 */
	private static class TableInfo {
		final String name;
		/** 主键列，没有 id/_id 字段时为 null */
		Id id;
		/** 主键以外的列 */
		final List<Property> properties = new ArrayList<Property>();

		TableInfo(Class<?> clazz) {
			// The table name is the simple class name, so same-named classes in different packages
			// use one table.
			name = clazz.getSimpleName();
			// Fields are collected from the class up through its superclasses, the subclass's
			// fields first.
			for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
				for (Field field : c.getDeclaredFields()) {
					int modifiers = field.getModifiers();
					String type = columnType(field.getType());
					if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers)
							|| field.isSynthetic() || type == null) {
						continue;
					}
					Class<?> t = field.getType();
					boolean integer = t == int.class || t == Integer.class || t == long.class
							|| t == Long.class;
					// Only the first int or long field named id or _id becomes the key; a later
					// one, or a String named id, becomes an ordinary column.
					if (id == null && integer
							&& ("id".equals(field.getName()) || "_id".equals(field.getName()))) {
						id = new Id();
						id.setField(field);
						id.setColumnType("INTEGER");
						continue;
					}
					Property property = new Property();
					property.setField(field);
					property.setColumnType(type);
					properties.add(property);
				}
			}
		}
	}
}
