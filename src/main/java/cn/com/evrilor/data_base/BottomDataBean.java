/*
 * Holds one quick-entry position and its user id; location is an int, so on a bean where it was
 * never set it reads as 0.
 */
package cn.com.evrilor.data_base;

/**
 * 首页快捷入口表（列名即字段名，表名即类名）
 */
public class BottomDataBean {

	private int _id;// 主键
	private int location;// 位置
	private String uid;// 用户id

	/** 获取位置 */
	public int getLocation() {
		return location;
	}

	/** 设置位置 */
	public void setLocation(int location) {
		this.location = location;
	}

	/** 设置用户id */
	public void setUid(String uid) {
		this.uid = uid;
	}
}
