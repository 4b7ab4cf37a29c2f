/*
 * Wraps one reflected entity field as a table column and reads or writes its value on any entity
 * instance through that field; setField must run before the other accessors, because it also sets
 * the column name.
 */
package com.minerix.xiner.db.table;

import java.lang.reflect.Field;

/**
 * 表中的一列：对应实体类的一个字段，列名即字段名。
 */
public class Property {

	private Field field;
	private String column;
	/** SQLite 列类型：TEXT、INTEGER 或 REAL */
	private String columnType;

	public Field getField() {
		return field;
	}

	public void setField(Field field) {
		this.field = field;
		// Making the field accessible here lets getValue and setValue reach private fields without
		// an IllegalAccessException.
		this.field.setAccessible(true);
		this.column = field.getName();
	}

	public String getColumn() {
		return column;
	}

	public String getColumnType() {
		return columnType;
	}

	public void setColumnType(String columnType) {
		this.columnType = columnType;
	}

	/** 读取实体中该列的值 */
	public Object getValue(Object entity) {
		try {
			return field.get(entity);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	/** 设置实体中该列的值 */
	public void setValue(Object entity, Object value) {
		try {
			field.set(entity, value);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}
}
