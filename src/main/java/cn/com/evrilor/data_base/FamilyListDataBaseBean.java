/*
 * Holds one family entry with a getter and setter for every field except _id, storing values as
 * given with no validation.
 */
package cn.com.evrilor.data_base;

/**
 * 家庭列表表（列名即字段名，表名即类名）
 */
public class FamilyListDataBaseBean {

	/**
	 * Nothing here reads or writes _id, so it stays 0.
	 */
	private int _id;// 主键
	private String icon;// 头像
	private String name;// 名称
	/**
	 * status is free text; the class defines no allowed values.
	 */
	private String status;// 状态
	private String fid;// 家庭id
	/**
	 * cid and fid are independent Strings; nothing here checks that they belong together.
	 */
	private String cid;// 班级id
	private String fanilynum;// 家庭编号
	/**
	 * attachment is one String; nothing here splits or parses it.
	 */
	private String attachment;// 附件

	/** 获取头像 */
	public String getIcon() {
		return icon;
	}

	/** 设置头像 */
	public void setIcon(String icon) {
		this.icon = icon;
	}

	/** 获取名称 */
	public String getName() {
		return name;
	}

	/** 设置名称 */
	public void setName(String name) {
		this.name = name;
	}

	/** 获取状态 */
	public String getStatus() {
		return status;
	}

	/** 设置状态 */
	public void setStatus(String status) {
		this.status = status;
	}

	/** 获取家庭id */
	public String getFid() {
		return fid;
	}

	/** 设置家庭id */
	public void setFid(String fid) {
		this.fid = fid;
	}

	/** 获取班级id */
	public String getCid() {
		return cid;
	}

	/** 设置班级id */
	public void setCid(String cid) {
		this.cid = cid;
	}

	/** 获取家庭编号 */
	public String getFanilynum() {
		return fanilynum;
	}

	/** 设置家庭编号 */
	public void setFanilynum(String fanilynum) {
		this.fanilynum = fanilynum;
	}

	/** 获取附件 */
	public String getAttachment() {
		return attachment;
	}

	/** 设置附件 */
	public void setAttachment(String attachment) {
		this.attachment = attachment;
	}
}
