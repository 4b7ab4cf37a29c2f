/*
 * Describes one address-book contact row: each field maps to a column of the same name, and the
 * class names the table. It stores display, note, nick and user names, a lunar flag, a birth time
 * and a phone number, all mutable through setters.
 */
package cn.com.evrilor.data_base;

/**
 * 通讯录联系人表（列名即字段名，表名即类名）
 */
public class AddressContactsTable {

	/**
	 * _id is the primary-key column and has no getter or setter, so its value can only be reached
	 * by reflection.
	 */
	private int _id;// 主键
	private String uid;// 用户id
	private String showname;// 显示名
	/**
	 * uidcode has a setter but no getter, so outside code can write it but only reflection can
	 * read it back.
	 */
	private String uidcode;// 所属登录用户id
	private String fnotename;// 备注名
	private String nickname;// 昵称
	private String username;// 用户名
	private String islunar;// 是否农历
	private String birthtime;// 生日时间
	private String telephone;// 电话

	/** 获取用户id */
	public String getUid() {
		return uid;
	}

	/** 设置用户id */
	public void setUid(String uid) {
		this.uid = uid;
	}

	/** 获取显示名 */
	public String getShowname() {
		return showname;
	}

	/** 设置显示名 */
	public void setShowname(String showname) {
		this.showname = showname;
	}

	/** 设置所属登录用户id */
	public void setUidcode(String uidcode) {
		this.uidcode = uidcode;
	}

	/** 获取备注名 */
	public String getFnotename() {
		return fnotename;
	}

	/** 设置备注名 */
	public void setFnotename(String fnotename) {
		this.fnotename = fnotename;
	}

	/** 获取昵称 */
	public String getNickname() {
		return nickname;
	}

	/** 设置昵称 */
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	/** 获取用户名 */
	public String getUsername() {
		return username;
	}

	/** 设置用户名 */
	public void setUsername(String username) {
		this.username = username;
	}

	/** 获取是否农历 */
	public String getIslunar() {
		return islunar;
	}

	/** 设置是否农历 */
	public void setIslunar(String islunar) {
		this.islunar = islunar;
	}

	/** 获取生日时间 */
	public String getBirthtime() {
		return birthtime;
	}

	/** 设置生日时间 */
	public void setBirthtime(String birthtime) {
		this.birthtime = birthtime;
	}

	/** 获取电话 */
	public String getTelephone() {
		return telephone;
	}

	/** 设置电话 */
	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}
}
