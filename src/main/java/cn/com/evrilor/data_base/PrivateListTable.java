/*
 * Holds one cached row of a private-message contact list as a plain mutable object. Callers fill
 * it through the setters and read it through the getters, and nothing is checked or derived along
 * the way. Every column except the int key is a String, so a column that was never set reads as
 * null.
 */
package cn.com.evrilor.data_base;

/**
 * 私信列表缓存表（列名即字段名，表名即类名）
 */
public class PrivateListTable {

	/**
	 * An int, so it is 0 on a new object, unlike the String columns, which start as null.
	 */
	private int _id;// 主键
	private String cuid;// 幼儿园用户id
	private String uid;// 用户id
	private String uname;// 姓名
	private String position;// 职位
	private String groupid;// 分组
	private String code;// 缓存标识（按用户/宝贝区分）

	/** 获取幼儿园用户id */
	public String getCuid() {
		return cuid;
	}

	/** 设置幼儿园用户id */
	public void setCuid(String cuid) {
		this.cuid = cuid;
	}

	/** 获取用户id */
	public String getUid() {
		return uid;
	}

	/** 设置用户id */
	public void setUid(String uid) {
		this.uid = uid;
	}

	/** 获取姓名 */
	public String getUname() {
		return uname;
	}

	/** 设置姓名 */
	public void setUname(String uname) {
		this.uname = uname;
	}

	/** 获取职位 */
	public String getPosition() {
		return position;
	}

	/** 设置职位 */
	public void setPosition(String position) {
		this.position = position;
	}

	/** 获取分组 */
	public String getGroupid() {
		return groupid;
	}

	/** 设置分组 */
	public void setGroupid(String groupid) {
		this.groupid = groupid;
	}

	/** 设置缓存标识（按用户/宝贝区分） */
	public void setCode(String code) {
		this.code = code;
	}
}
