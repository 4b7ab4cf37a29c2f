/*
 * Holds one cached kindergarten announcement; each setter stores its argument as is, and each
 * getter returns what was last stored, or null if nothing was.
 */
package cn.com.evrilor.data_base;

/**
 * 园所公告缓存表（列名即字段名，表名即类名）
 */
public class GardenAnnouncementListDB {

	/**
	 * _id is never assigned here and stays 0.
	 */
	private int _id;// 主键
	private String lid;// 列表数据id
	private String time;// 时间
	private String randomImg;// 随机图片标识
	private String pic;// 图片
	/**
	 * readstatus is a String; the class does not limit it to a fixed set of values.
	 */
	private String readstatus;// 阅读状态
	private String title;// 标题
	private String content;// 内容
	/**
	 * code and uid have setters but no getters in this class.
	 */
	private String code;// 缓存标识（按用户/宝贝区分）
	private String uid;// 用户id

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

	/** 获取随机图片标识 */
	public String getRandomImg() {
		return randomImg;
	}

	/** 设置随机图片标识 */
	public void setRandomImg(String randomImg) {
		this.randomImg = randomImg;
	}

	/** 获取图片 */
	public String getPic() {
		return pic;
	}

	/** 设置图片 */
	public void setPic(String pic) {
		this.pic = pic;
	}

	/** 获取阅读状态 */
	public String getReadstatus() {
		return readstatus;
	}

	/** 设置阅读状态 */
	public void setReadstatus(String readstatus) {
		// Overwrites any earlier value, including with null.
		this.readstatus = readstatus;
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
		this.content = content;
	}

	/** 设置缓存标识（按用户/宝贝区分） */
	public void setCode(String code) {
		this.code = code;
	}

	/** 设置用户id */
	public void setUid(String uid) {
		this.uid = uid;
	}
}
