/*
 * Describes one row of the baby list table, with each field mapping to a column of the same name.
 * Besides the baby's identity it stores the linked user, the class, the kindergarten id, name,
 * address and binding status, the relation, a birthday and a phone number. All of these are
 * Strings with getters and setters; only the int primary key differs.
 */
package cn.com.evrilor.data_base;

/**
 * 宝贝列表表（列名即字段名，表名即类名）
 */
public class BabyListDataBaseBean {

	/**
	 * _id has no accessor here; it is 0 in a new object and only reflection reaches it.
	 */
	private int _id;// 主键
	private String bid;// 宝贝id
	private String bname;// 宝贝姓名
	/**
	 * status and nurserystatus are separate columns; setting one does not change the other.
	 */
	private String status;// 状态
	private String uid;// 用户id
	private String cid;// 班级id
	private String sex;// 性别
	/**
	 * admin is a String, not a boolean, so compare it as text.
	 */
	private String admin;// 管理员
	private String boxnum;// 邮局编号
	private String nurseryid;// 幼儿园id
	/**
	 * nurseryurl is stored per baby, so two babies at the same kindergarten each hold their own
	 * copy.
	 */
	private String nurseryurl;// 幼儿园地址
	private String nurseryname;// 幼儿园名称
	private String relation;// 关系
	private String nurserystatus;// 幼儿园绑定状态
	/**
	 * birthday and phone are named differently from birthtime and telephone in
	 * AddressContactsTable, so copying between the two tables must map them by hand.
	 */
	private String birthday;// 生日
	private String phone;// 电话

	/** 获取宝贝id */
	public String getBid() {
		return bid;
	}

	/** 设置宝贝id */
	public void setBid(String bid) {
		this.bid = bid;
	}

	/** 获取宝贝姓名 */
	public String getBname() {
		return bname;
	}

	/** 设置宝贝姓名 */
	public void setBname(String bname) {
		this.bname = bname;
	}

	/** 获取状态 */
	public String getStatus() {
		return status;
	}

	/** 设置状态 */
	public void setStatus(String status) {
		this.status = status;
	}

	/** 获取用户id */
	public String getUid() {
		return uid;
	}

	/** 设置用户id */
	public void setUid(String uid) {
		this.uid = uid;
	}

	/** 获取班级id */
	public String getCid() {
		return cid;
	}

	/** 设置班级id */
	public void setCid(String cid) {
		this.cid = cid;
	}

	/** 获取性别 */
	public String getSex() {
		return sex;
	}

	/** 设置性别 */
	public void setSex(String sex) {
		this.sex = sex;
	}

	/** 获取管理员 */
	public String getAdmin() {
		return admin;
	}

	/** 设置管理员 */
	public void setAdmin(String admin) {
		this.admin = admin;
	}

	/** 获取邮局编号 */
	public String getBoxnum() {
		return boxnum;
	}

	/** 设置邮局编号 */
	public void setBoxnum(String boxnum) {
		this.boxnum = boxnum;
	}

	/** 获取幼儿园id */
	public String getNurseryid() {
		return nurseryid;
	}

	/** 设置幼儿园id */
	public void setNurseryid(String nurseryid) {
		this.nurseryid = nurseryid;
	}

	/** 获取幼儿园地址 */
	public String getNurseryurl() {
		return nurseryurl;
	}

	/** 设置幼儿园地址 */
	public void setNurseryurl(String nurseryurl) {
		this.nurseryurl = nurseryurl;
	}

	/** 获取幼儿园名称 */
	public String getNurseryname() {
		return nurseryname;
	}

	/** 设置幼儿园名称 */
	public void setNurseryname(String nurseryname) {
		this.nurseryname = nurseryname;
	}

	/** 获取关系 */
	public String getRelation() {
		return relation;
	}

	/** 设置关系 */
	public void setRelation(String relation) {
		this.relation = relation;
	}

	/** 获取幼儿园绑定状态 */
	public String getNurserystatus() {
		return nurserystatus;
	}

	/** 设置幼儿园绑定状态 */
	public void setNurserystatus(String nurserystatus) {
		this.nurserystatus = nurserystatus;
	}

	/** 获取生日 */
	public String getBirthday() {
		return birthday;
	}

	/** 设置生日 */
	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	/** 获取电话 */
	public String getPhone() {
		return phone;
	}

	/** 设置电话 */
	public void setPhone(String phone) {
		this.phone = phone;
	}
}
