/*
 * Holds one cached teacher record: the teacher's ids, name, class, photo, role and contact and
 * profile text, plus a group id and a cache code. Each setter stores its value unchanged, and each
 * getter returns the stored reference. Apart from the int key, all columns are Strings that read
 * as null until set, and nothing is validated, so empty or malformed values pass through as they
 * are.
 */
package cn.com.evrilor.data_base;

/**
 * 教师列表缓存表（列名即字段名，表名即类名）
 */
public class TeacherListTable {

	/**
	 * An int, so it reads 0 on a new object rather than null.
	 */
	private int _id;// 主键
	private String cuid;// 幼儿园用户id
	private String uid;// 用户id
	private String uname;// 姓名
	/**
	 * The class id and the class name are separate columns. Setting one does not update the other,
	 * so a caller that changes a teacher's class must set both.
	 */
	private String classid;// 班级id
	private String pic;// 图片
	/**
	 * The type is free text with no range check, so compare it with equals against the expected
	 * value.
	 */
	private String type;// 类型
	private String motto;// 格言
	private String positionname;// 职位名称
	private String classname;// 班级名称
	/**
	 * Kept as a String, so leading zeros or a leading plus sign survive, which a numeric type
	 * would drop.
	 */
	private String mobile;// 手机
	private String intro;// 简介
	private String education;// 学历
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

	/** 设置班级id */
	public void setClassid(String classid) {
		this.classid = classid;
	}

	/** 获取图片 */
	public String getPic() {
		return pic;
	}

	/** 设置图片 */
	public void setPic(String pic) {
		this.pic = pic;
	}

	/** 获取类型 */
	public String getType() {
		return type;
	}

	/** 设置类型 */
	public void setType(String type) {
		this.type = type;
	}

	/** 获取格言 */
	public String getMotto() {
		return motto;
	}

	/** 设置格言 */
	public void setMotto(String motto) {
		this.motto = motto;
	}

	/** 获取职位名称 */
	public String getPositionname() {
		return positionname;
	}

	/** 设置职位名称 */
	public void setPositionname(String positionname) {
		this.positionname = positionname;
	}

	/** 设置班级名称 */
	public void setClassname(String classname) {
		this.classname = classname;
	}

	/** 获取手机 */
	public String getMobile() {
		return mobile;
	}

	/** 设置手机 */
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	/** 获取简介 */
	public String getIntro() {
		return intro;
	}

	/** 设置简介 */
	public void setIntro(String intro) {
		this.intro = intro;
	}

	/** 获取学历 */
	public String getEducation() {
		return education;
	}

	/** 设置学历 */
	public void setEducation(String education) {
		this.education = education;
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
