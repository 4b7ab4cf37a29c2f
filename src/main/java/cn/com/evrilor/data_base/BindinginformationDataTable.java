/*
 * Holds one kindergarten binding record as plain mutable fields: a caller makes it with the
 * implicit no-argument constructor, fills it through the setters and reads it back through the
 * getters, with no validation or conversion between the two.
 */
package cn.com.evrilor.data_base;

/**
 * 绑定幼儿园信息表（列名即字段名，表名即类名）
 */
public class BindinginformationDataTable {

	/**
	 * No method in this class assigns _id, so an instance made with new and the setters keeps the
	 * int default 0 here.
	 */
	private int _id;// 主键
	private String nurseryname;// 幼儿园名称
	private String bindname;// 绑定宝贝姓名
	private String birth;// 生日
	private String relation;// 关系
	private String mobile;// 手机
	private String gender;// 性别
	private String telephone;// 电话
	private String status;// 状态
	/**
	 * code has a setter but no getter in this class; like every String field here it is null until
	 * set.
	 */
	private String code;// 缓存标识（按用户/宝贝区分）

	/** 获取幼儿园名称 */
	public String getNurseryname() {
		return nurseryname;
	}

	/** 设置幼儿园名称 */
	public void setNurseryname(String nurseryname) {
		this.nurseryname = nurseryname;
	}

	/** 获取绑定宝贝姓名 */
	public String getBindname() {
		return bindname;
	}

	/** 设置绑定宝贝姓名 */
	public void setBindname(String bindname) {
		this.bindname = bindname;
	}

	/** 获取生日 */
	public String getBirth() {
		return birth;
	}

	/** 设置生日 */
	public void setBirth(String birth) {
		this.birth = birth;
	}

	/** 获取关系 */
	public String getRelation() {
		return relation;
	}

	/** 设置关系 */
	public void setRelation(String relation) {
		this.relation = relation;
	}

	/** 获取手机 */
	public String getMobile() {
		return mobile;
	}

	/** 设置手机 */
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	/** 获取性别 */
	public String getGender() {
		return gender;
	}

	/** 设置性别 */
	public void setGender(String gender) {
		this.gender = gender;
	}

	/** 获取电话 */
	public String getTelephone() {
		return telephone;
	}

	/** 设置电话 */
	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	/** 获取状态 */
	public String getStatus() {
		return status;
	}

	/** 设置状态 */
	public void setStatus(String status) {
		this.status = status;
	}

	/** 设置缓存标识（按用户/宝贝区分） */
	public void setCode(String code) {
		this.code = code;
	}
}
