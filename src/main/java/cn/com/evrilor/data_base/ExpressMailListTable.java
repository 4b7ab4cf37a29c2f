/*
 * Holds one cached parcel-list row as Strings moved unchanged from setters to getters, with no
 * checks on content or format.
 */
package cn.com.evrilor.data_base;

/**
 * 快递列表缓存表（列名即字段名，表名即类名）
 */
public class ExpressMailListTable {

	/**
	 * _id has no accessor and keeps its default 0.
	 */
	private int _id;// 主键
	private String lid;// 列表数据id
	private String time;// 时间
	private String uname;// 姓名
	private String pid;// 数据id
	private String content;// 内容
	/**
	 * sname and uname are separate fields; setting one leaves the other as it was, null if never
	 * set.
	 */
	private String sname;// 学生姓名
	private String module;// 模块
	/**
	 * uid and code have setters only, so their values cannot be read back through this class.
	 */
	private String uid;// 用户id
	/**
	 * formattime is independent of time; nothing here formats one from the other.
	 */
	private String formattime;// 格式化后的时间
	private String code;// 缓存标识（按用户/宝贝区分）

	/** 获取列表数据id */
	public String getLid() {
		return lid;
	}

	/** 设置列表数据id */
	public void setLid(String lid) {
		this.lid = lid;
	}

	/** 获取时间 */
	public String getTime() {
		return time;
	}

	/** 设置时间 */
	public void setTime(String time) {
		this.time = time;
	}

	/** 获取姓名 */
	public String getUname() {
		return uname;
	}

	/** 设置姓名 */
	public void setUname(String uname) {
		this.uname = uname;
	}

	/** 获取数据id */
	public String getPid() {
		return pid;
	}

	/** 设置数据id */
	public void setPid(String pid) {
		this.pid = pid;
	}

	/** 获取内容 */
	public String getContent() {
		return content;
	}

	/** 设置内容 */
	public void setContent(String content) {
		this.content = content;
	}

	/** 获取学生姓名 */
	public String getSname() {
		return sname;
	}

	/** 设置学生姓名 */
	public void setSname(String sname) {
		this.sname = sname;
	}

	/** 获取模块 */
	public String getModule() {
		return module;
	}

	/** 设置模块 */
	public void setModule(String module) {
		this.module = module;
	}

	/** 设置用户id */
	public void setUid(String uid) {
		this.uid = uid;
	}

	/** 获取格式化后的时间 */
	public String getFormattime() {
		return formattime;
	}

	/** 设置格式化后的时间 */
	public void setFormattime(String formattime) {
		this.formattime = formattime;
	}

	/** 设置缓存标识（按用户/宝贝区分） */
	public void setCode(String code) {
		this.code = code;
	}
}
