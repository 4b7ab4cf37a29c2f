/*
 * Holds one cached registered-mail row, linking a receiver, a sender, a student and a class to one
 * piece of content from a named module. Every column except the int key is a String that its
 * setter stores unchanged, so any column never set reads as null. Nothing is computed from other
 * columns, so related values such as the sender id and name must be written together by the
 * caller.
 */
package cn.com.evrilor.data_base;

/**
 * 挂号信缓存表（列名即字段名，表名即类名）
 */
public class RegisteredMailTable {

	/**
	 * An int, so it is 0 on a new object rather than null.
	 */
	private int _id;// 主键
	private String rid;// 接收者id
	/**
	 * The time and the title time are independent Strings, so setting one never updates the other,
	 * and their formats are not checked here.
	 */
	private String time;// 时间
	private String pic;// 图片
	private String titletime;// 标题时间
	private String module;// 模块
	private String pid;// 数据id
	/**
	 * The read status is text, so callers compare it with equals against the agreed value. It
	 * changes only through setReadstatus.
	 */
	private String readstatus;// 阅读状态
	private String content;// 内容
	private String classid;// 班级id
	private String code;// 缓存标识（按用户/宝贝区分）
	private String groupid;// 分组
	/**
	 * The display type is stored as text, with no range check, so any string is accepted.
	 */
	private String showindextype;// 显示类型
	private String sid;// 学生id
	private String sname;// 学生姓名
	private String uid;// 用户id
	private String uname;// 姓名

	/** 获取接收者id */
	public String getRid() {
		return rid;
	}

	/** 设置接收者id */
	public void setRid(String rid) {
		this.rid = rid;
	}

	/** 获取时间 */
	public String getTime() {
		return time;
	}

	/** 设置时间 */
	public void setTime(String time) {
		this.time = time;
	}

	/** 获取图片 */
	public String getPic() {
		return pic;
	}

	/** 设置图片 */
	public void setPic(String pic) {
		this.pic = pic;
	}

	/** 获取标题时间 */
	public String getTitletime() {
		return titletime;
	}

	/** 设置标题时间 */
	public void setTitletime(String titletime) {
		this.titletime = titletime;
	}

	/** 获取模块 */
	public String getModule() {
		return module;
	}

	/** 设置模块 */
	public void setModule(String module) {
		this.module = module;
	}

	/** 获取数据id */
	public String getPid() {
		return pid;
	}

	/** 设置数据id */
	public void setPid(String pid) {
		this.pid = pid;
	}

	/** 获取阅读状态 */
	public String getReadstatus() {
		return readstatus;
	}

	/** 设置阅读状态 */
	public void setReadstatus(String readstatus) {
		this.readstatus = readstatus;
	}

	/** 获取内容 */
	public String getContent() {
		return content;
	}

	/** 设置内容 */
	public void setContent(String content) {
		this.content = content;
	}

	/** 设置班级id */
	public void setClassid(String classid) {
		this.classid = classid;
	}

	/** 设置缓存标识（按用户/宝贝区分） */
	public void setCode(String code) {
		this.code = code;
	}

	/** 设置分组 */
	public void setGroupid(String groupid) {
		this.groupid = groupid;
	}

	/** 设置显示类型 */
	public void setShowindextype(String showindextype) {
		this.showindextype = showindextype;
	}

	/** 设置学生id */
	public void setSid(String sid) {
		this.sid = sid;
	}

	/** 设置学生姓名 */
	public void setSname(String sname) {
		this.sname = sname;
	}

	/** 设置用户id */
	public void setUid(String uid) {
		this.uid = uid;
	}

	/** 设置姓名 */
	public void setUname(String uname) {
		this.uname = uname;
	}
}
