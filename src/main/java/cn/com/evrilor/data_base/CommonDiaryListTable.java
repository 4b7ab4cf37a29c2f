/*
 * Holds one cached diary entry from another user's list, filled field by field through setters and
 * read back through getters; values pass through unchanged, and any field never set reads as null.
 */
package cn.com.evrilor.data_base;

/**
 * 他人日记列表缓存表（列名即字段名，表名即类名）
 */
public class CommonDiaryListTable {

	/**
	 * _id has no accessor here and is never assigned, so it keeps 0.
	 */
	private int _id;// 主键
	/**
	 * cateid, type, formattime and code have setters only, so this class gives no way to read them
	 * back.
	 */
	private String cateid;// 分类id
	private String type;// 类型
	private String lid;// 列表数据id
	private String content;// 内容
	private String mytime;// 日记时间
	private String pic;// 图片
	private String voice;// 语音
	private String uid;// 用户id
	/**
	 * ridArr is a single String stored as given; nothing here splits or parses it.
	 */
	private String ridArr;// 可见对象id
	private String randomimg;// 随机图片标识
	/**
	 * formattime is set independently of mytime; setting one never updates the other.
	 */
	private String formattime;// 格式化后的时间
	private String pupName;// 发布对象名称
	private String code;// 缓存标识（按用户/宝贝区分）

	/** 设置分类id */
	public void setCateid(String cateid) {
		this.cateid = cateid;
	}

	/** 设置类型 */
	public void setType(String type) {
		this.type = type;
	}

	/** 获取列表数据id */
	public String getLid() {
		return lid;
	}

	/** 设置列表数据id */
	public void setLid(String lid) {
		this.lid = lid;
	}

	/** 获取内容 */
	public String getContent() {
		return content;
	}

	/** 设置内容 */
	public void setContent(String content) {
		this.content = content;
	}

	/** 获取日记时间 */
	public String getMytime() {
		return mytime;
	}

	/** 设置日记时间 */
	public void setMytime(String mytime) {
		this.mytime = mytime;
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

	/** 获取用户id */
	public String getUid() {
		return uid;
	}

	/** 设置用户id */
	public void setUid(String uid) {
		// Keeps the reference passed in; since String is immutable, a caller cannot alter the
		// stored value afterward.
		this.uid = uid;
	}

	/** 获取可见对象id */
	public String getRidArr() {
		return ridArr;
	}

	/** 设置可见对象id */
	public void setRidArr(String ridArr) {
		this.ridArr = ridArr;
	}

	/** 获取随机图片标识 */
	public String getRandomimg() {
		return randomimg;
	}

	/** 设置随机图片标识 */
	public void setRandomimg(String randomimg) {
		this.randomimg = randomimg;
	}

	/** 设置格式化后的时间 */
	public void setFormattime(String formattime) {
		this.formattime = formattime;
	}

	/** 获取发布对象名称 */
	public String getPupName() {
		return pupName;
	}

	/** 设置发布对象名称 */
	public void setPupName(String pupName) {
		this.pupName = pupName;
	}

	/** 设置缓存标识（按用户/宝贝区分） */
	public void setCode(String code) {
		this.code = code;
	}
}
