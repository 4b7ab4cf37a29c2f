/*
 * Holds one cached postcard row; pid, time, rendomimg, pic, voice, content and readstatus have
 * getters and setters, while code, cuid, uid and uname can only be set.
 */
package cn.com.evrilor.data_base;

/**
 * 明信片缓存表（列名即字段名，表名即类名）
 */
public class PostCardTable {

	/**
	 * Nothing here assigns _id, so it stays 0.
	 */
	private int _id;// 主键
	private String pid;// 数据id
	private String time;// 时间
	private String rendomimg;// 随机图片标识
	private String pic;// 图片
	/**
	 * voice and pic are single Strings stored as given, with no check on format.
	 */
	private String voice;// 语音
	private String content;// 内容
	/**
	 * readstatus is a String, so an unset value is null rather than any read or unread marker.
	 */
	private String readstatus;// 阅读状态
	private String code;// 缓存标识（按用户/宝贝区分）
	/**
	 * cuid and uid are two separate ids; setting one leaves the other unchanged.
	 */
	private String cuid;// 幼儿园用户id
	private String uid;// 用户id
	private String uname;// 姓名

	/** 获取数据id */
	public String getPid() {
		return pid;
	}

	/** 设置数据id */
	public void setPid(String pid) {
		this.pid = pid;
	}

	/** 获取时间 */
	public String getTime() {
		return time;
	}

	/** 设置时间 */
	public void setTime(String time) {
		this.time = time;
	}

	/** 获取随机图片标识 */
	public String getRendomimg() {
		return rendomimg;
	}

	/** 设置随机图片标识 */
	public void setRendomimg(String rendomimg) {
		this.rendomimg = rendomimg;
	}

	/** 获取图片 */
	public String getPic() {
		return pic;
	}

	/** 设置图片 */
	public void setPic(String pic) {
		this.pic = pic;
	}

	/** 获取语音 */
	public String getVoice() {
		return voice;
	}

	/** 设置语音 */
	public void setVoice(String voice) {
		this.voice = voice;
	}

	/** 获取内容 */
	public String getContent() {
		return content;
	}

	/** 设置内容 */
	public void setContent(String content) {
		this.content = content;
	}

	/** 获取阅读状态 */
	public String getReadstatus() {
		return readstatus;
	}

	/** 设置阅读状态 */
	public void setReadstatus(String readstatus) {
		this.readstatus = readstatus;
	}

	/** 设置缓存标识（按用户/宝贝区分） */
	public void setCode(String code) {
		this.code = code;
	}

	/** 设置幼儿园用户id */
	public void setCuid(String cuid) {
		this.cuid = cuid;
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
