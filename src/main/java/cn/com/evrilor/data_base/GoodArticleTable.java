/*
 * Holds one cached article row with a getter and setter for each field except _id and code; values
 * move through unchanged.
 */
package cn.com.evrilor.data_base;

/**
 * 好文章缓存表（列名即字段名，表名即类名）
 */
public class GoodArticleTable {

	/**
	 * No method assigns _id, so it keeps 0.
	 */
	private int _id;// 主键
	/**
	 * articleId and pid are separate fields; nothing here relates or checks them against each
	 * other.
	 */
	private String articleId;// 文章id
	private String title;// 标题
	private String time;// 时间
	/**
	 * attachment is one String stored as given; nothing here splits it.
	 */
	private String attachment;// 附件
	private String pid;// 数据id
	private String uname;// 姓名
	private String uid;// 用户id
	/**
	 * module is free text with no fixed set of values defined here.
	 */
	private String module;// 模块
	private String pic;// 图片
	/**
	 * code can be set but not read through this class.
	 */
	private String code;// 缓存标识（按用户/宝贝区分）

	/** 获取文章id */
	public String getArticleId() {
		return articleId;
	}

	/** 设置文章id */
	public void setArticleId(String articleId) {
		this.articleId = articleId;
	}

	/** 获取标题 */
	public String getTitle() {
		return title;
	}

	/** 设置标题 */
	public void setTitle(String title) {
		this.title = title;
	}

	/** 获取时间 */
	public String getTime() {
		return time;
	}

	/** 设置时间 */
	public void setTime(String time) {
		this.time = time;
	}

	/** 获取附件 */
	public String getAttachment() {
		return attachment;
	}

	/** 设置附件 */
	public void setAttachment(String attachment) {
		this.attachment = attachment;
	}

	/** 获取数据id */
	public String getPid() {
		return pid;
	}

	/** 设置数据id */
	public void setPid(String pid) {
		this.pid = pid;
	}

	/** 获取姓名 */
	public String getUname() {
		return uname;
	}

	/** 设置姓名 */
	public void setUname(String uname) {
		this.uname = uname;
	}

	/** 获取用户id */
	public String getUid() {
		return uid;
	}

	/** 设置用户id */
	public void setUid(String uid) {
		this.uid = uid;
	}

	/** 获取模块 */
	public String getModule() {
		return module;
	}

	/** 设置模块 */
	public void setModule(String module) {
		this.module = module;
	}

	/** 获取图片 */
	public String getPic() {
		return pic;
	}

	/** 设置图片 */
	public void setPic(String pic) {
		this.pic = pic;
	}

	/** 设置缓存标识（按用户/宝贝区分） */
	public void setCode(String code) {
		this.code = code;
	}
}
