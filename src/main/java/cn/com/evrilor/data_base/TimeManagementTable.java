/*
 * Pairs a cache table's class name with the expiry time, in seconds, that applies to that table's
 * cached rows. Both values are Strings stored unchanged.
 */
package cn.com.evrilor.data_base;

/**
 * 缓存过期时间表（列名即字段名，表名即类名）
 */
public class TimeManagementTable {

	private int _id;// 主键
	private String className;// 类名（缓存表名）
	/**
	 * Held as text, so a value such as "600" must be parsed before it is added to a timestamp, and
	 * parsing null fails.
	 */
	private String expirationTime;// 过期时间（秒）

	/** 设置类名（缓存表名） */
	public void setClassName(String className) {
		this.className = className;
	}

	/** 获取过期时间（秒） */
	public String getExpirationTime() {
		return expirationTime;
	}

	/** 设置过期时间（秒） */
	public void setExpirationTime(String expirationTime) {
		this.expirationTime = expirationTime;
	}
}
