/*
 * Holds the same nine fields as FamilyGroupTable, with isselfin and issetname in swapped order,
 * but offers setters only, so values go in and are not read back through this class.
 */
package cn.com.evrilor.data_base;

/**
 * 家庭群聊临时表（列名即字段名，表名即类名）
 */
public class FamilyGroupTempTable {

	/**
	 * No method assigns _id, so it keeps the default 0.
	 */
	private int _id;// 主键
	private String gid;// 群聊id
	private String name;// 名称
	private String extend;// 扩展信息
	private String uid;// 用户id
	private String icon;// 头像
	/**
	 * isselfin is free text, not a boolean.
	 */
	private String isselfin;// 自己是否在群内
	private String issetname;// 是否设置群名
	private String uidcode;// 所属登录用户id

	/** 设置群聊id */
	public void setGid(String gid) {
		this.gid = gid;
	}

	/** 设置名称 */
	public void setName(String name) {
		this.name = name;
	}

	/** 设置扩展信息 */
	public void setExtend(String extend) {
		this.extend = extend;
	}

	/** 设置用户id */
	public void setUid(String uid) {
		this.uid = uid;
	}

	/** 设置头像 */
	public void setIcon(String icon) {
		this.icon = icon;
	}

	/** 设置自己是否在群内 */
	public void setIsselfin(String isselfin) {
		this.isselfin = isselfin;
	}

	/** 设置是否设置群名 */
	public void setIssetname(String issetname) {
		this.issetname = issetname;
	}

	/** 设置所属登录用户id */
	public void setUidcode(String uidcode) {
		this.uidcode = uidcode;
	}
}
