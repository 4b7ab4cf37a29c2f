/*
 * Holds one cached kindergarten introduction; only pic, title and content have getters, and every
 * other field (code, nurseryid, pid, scopeid, time, uid and uname) can only be set.
 */
package cn.com.evrilor.data_base;

/**
 * 园所介绍缓存表（列名即字段名，表名即类名）
 */
public class ParkIntroductionTable {

	/**
	 * _id is never assigned here and stays 0.
	 */
	private int _id;// 主键
	private String pic;// 图片
	private String title;// 标题
	private String content;// 内容
	private String code;// 缓存标识（按用户/宝贝区分）
	private String nurseryid;// 幼儿园id
	private String pid;// 数据id
	/**
	 * scopeid, nurseryid and pid are separate Strings with no checks tying them together.
	 */
	private String scopeid;// 范围id
	private String time;// 时间
	private String uid;// 用户id
	private String uname;// 姓名

	/** 获取图片 */
	public String getPic() {
		return pic;
	}

	/** 设置图片 */
	public void setPic(String pic) {
		this.pic = pic;
	}

	/** 获取标题 */
	public String getTitle() {
		return title;
	}

	/** 设置标题 */
	public void setTitle(String title) {
		this.title = title;
	}

	/** 获取内容 */
	public String getContent() {
		return content;
	}

	/** 设置内容 */
	public void setContent(String content) {
		// Stores content as passed, with no length limit or null check.
		this.content = content;
	}

	/** 设置缓存标识（按用户/宝贝区分） */
	public void setCode(String code) {
		this.code = code;
	}

	/** 设置幼儿园id */
	public void setNurseryid(String nurseryid) {
		this.nurseryid = nurseryid;
	}

	/** 设置数据id */
	public void setPid(String pid) {
		this.pid = pid;
	}

	/** 设置范围id */
	public void setScopeid(String scopeid) {
		this.scopeid = scopeid;
	}

	/** 设置时间 */
	public void setTime(String time) {
		this.time = time;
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
