/*
 * Stores one family group-chat record for a logged-in user, moving each String from its setter to
 * its getter without change.
 */
package cn.com.evrilor.data_base;

/**
 * 家庭群聊表（列名即字段名，表名即类名）
 */
public class FamilyGroupTable {

	/**
	 * _id is never assigned here and stays 0.
	 */
	private int _id;// 主键
	private String gid;// 群聊id
	private String name;// 名称
	private String extend;// 扩展信息
	private String uid;// 用户id
	private String icon;// 头像
	/**
	 * issetname is a String rather than a boolean, so any text is accepted and comparing it is the
	 * caller's job; unset, it is null, not false.
	 */
	private String issetname;// 是否设置群名
	private String uidcode;// 所属登录用户id
	/**
	 * uidcode and isselfin have setters only in this class.
	 */
	private String isselfin;// 自己是否在群内

	/** 获取群聊id */
	public String getGid() {
		return gid;
	}

	/** 设置群聊id */
	public void setGid(String gid) {
		this.gid = gid;
	}

	/** 获取名称 */
	public String getName() {
		return name;
	}

	/** 设置名称 */
	public void setName(String name) {
		this.name = name;
	}

	/** 获取扩展信息 */
	public String getExtend() {
		return extend;
	}

	/** 设置扩展信息 */
	public void setExtend(String extend) {
		this.extend = extend;
	}

	/** 获取用户id */
	public String getUid() {
		return uid;
	}

	/** 设置用户id */
	public void setUid(String uid) {
		this.uid = uid;
	}

	/** 获取头像 */
	public String getIcon() {
		return icon;
	}

	/** 设置头像 */
	public void setIcon(String icon) {
		this.icon = icon;
	}

	/** 获取是否设置群名 */
	public String getIssetname() {
		return issetname;
	}

	/** 设置是否设置群名 */
	public void setIssetname(String issetname) {
		this.issetname = issetname;
	}

	/** 设置所属登录用户id */
	public void setUidcode(String uidcode) {
		this.uidcode = uidcode;
	}

	/** 设置自己是否在群内 */
	public void setIsselfin(String isselfin) {
		this.isselfin = isselfin;
	}
}
