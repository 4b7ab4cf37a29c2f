/*
 * Holds one cached feed entry as a plain mutable record: a key, then text fields for the author,
 * body, time, like and comment counts, attachment, voice clip, like flag and cache code. Each text
 * field except code has a paired getter and setter. code can be written but not read back through
 * this class, and no method here reads or writes _id.
 */
package cn.com.evrilor.baby.protocol;

/**
 * 我的动态缓存表（列名即字段名，表名即类名）
 */
public class MyDynamicDB {

	private int _id;// 主键
	private String lid;// 列表数据id
	private String uid;// 用户id
	private String content;// 内容
	private String uname;// 姓名
	private String time;// 时间
	/**
	 * praise, comments and second are Strings, so callers must parse them before any arithmetic or
	 * numeric comparison.
	 */
	private String praise;// 赞数
	private String comments;// 评论数
	private String attachment;// 附件
	private String second;// 语音秒数
	private String voice;// 语音
	/**
	 * ispraise is text, not a boolean, and nothing here checks which values it may hold.
	 */
	private String ispraise;// 是否已赞
	private String code;// 缓存标识（按用户/宝贝区分）

	/** 获取列表数据id */
	public String getLid() {
		return lid;
	}

	/** 设置列表数据id */
	public void setLid(String lid) {
		this.lid = lid;
	}

	/** 获取用户id */
	public String getUid() {
		return uid;
	}

	/** 设置用户id */
	public void setUid(String uid) {
		this.uid = uid;
	}

	/** 获取内容 */
	public String getContent() {
		return content;
	}

	/** 设置内容 */
	public void setContent(String content) {
		this.content = content;
	}

	/** 获取姓名 */
	public String getUname() {
		return uname;
	}

	/** 设置姓名 */
	public void setUname(String uname) {
		this.uname = uname;
	}

	/** 获取时间 */
	public String getTime() {
		return time;
	}

	/** 设置时间 */
	public void setTime(String time) {
		this.time = time;
	}

	/** 获取赞数 */
	public String getPraise() {
		return praise;
	}

	/** 设置赞数 */
	public void setPraise(String praise) {
		this.praise = praise;
	}

	/** 获取评论数 */
	public String getComments() {
		return comments;
	}

	/** 设置评论数 */
	public void setComments(String comments) {
		this.comments = comments;
	}

	/** 获取附件 */
	public String getAttachment() {
		return attachment;
	}

	/** 设置附件 */
	public void setAttachment(String attachment) {
		this.attachment = attachment;
	}

	/** 获取语音秒数 */
	public String getSecond() {
		return second;
	}

	/** 设置语音秒数 */
	public void setSecond(String second) {
		this.second = second;
	}

	/** 获取语音 */
	public String getVoice() {
		return voice;
	}

	/** 设置语音 */
	public void setVoice(String voice) {
		this.voice = voice;
	}

	/** 获取是否已赞 */
	public String getIspraise() {
		return ispraise;
	}

	/** 设置是否已赞 */
	public void setIspraise(String ispraise) {
		this.ispraise = ispraise;
	}

	/** 设置缓存标识（按用户/宝贝区分） */
	public void setCode(String code) {
		this.code = code;
	}
}
