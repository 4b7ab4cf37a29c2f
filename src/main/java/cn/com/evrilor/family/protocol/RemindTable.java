/*
 * Describes one reminder-table row that pairs an activity id with its remind flag and a cache
 * code; of these row fields, only tid has a getter here.
 */
package cn.com.evrilor.family.protocol;

/**
 * 活动提醒表（列名即字段名，表名即类名）
 */
public class RemindTable {

	private int _id;// 主键
	private String tid;// 活动id
	private String isremind;// 是否提醒
	private String code;// 缓存标识（按用户/宝贝区分）

	/** 获取活动id */
	public String getTid() {
		return tid;
	}

	/** 设置活动id */
	public void setTid(String tid) {
		this.tid = tid;
	}

	/** 设置是否提醒 */
	public void setIsremind(String isremind) {
		this.isremind = isremind;
	}

	/** 设置缓存标识（按用户/宝贝区分） */
	public void setCode(String code) {
		this.code = code;
	}
}
