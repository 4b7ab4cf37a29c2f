/*
 * Holds one cached class diary row as a mutable record with paired getters and setters for most of
 * its text fields. Pictures and voice are each kept as a single string here. weather and code have
 * setters but no getters in this class, and no method touches _id.
 */
package cn.com.evrilor.baby_classpackage.protocol;

/**
 * 班级日记缓存表（列名即字段名，表名即类名）
 */
public class ClassDiaryDB {

	private int _id;// 主键
	private String lid;// 列表数据id
	private String weather;// 天气
	private String content;// 内容
	private String time;// 时间
	private String readstatus;// 阅读状态
	/**
	 * One string, not a list; how several pictures fit into it depends on the code that fills it.
	 */
	private String pic;// 图片
	private String voice;// 语音
	/**
	 * Stored as given with no check of its value; this class gives it no meaning.
	 */
	private String rendomimg;// 随机图片标识
	private String code;// 缓存标识（按用户/宝贝区分）

	/** 获取列表数据id */
	public String getLid() {
		return lid;
	}

	/** 设置列表数据id */
	public void setLid(String lid) {
		this.lid = lid;
	}

	/** 设置天气 */
	public void setWeather(String weather) {
		this.weather = weather;
	}

	/** 获取内容 */
	public String getContent() {
		return content;
	}

	/** 设置内容 */
	public void setContent(String content) {
		this.content = content;
	}

	/** 获取时间 */
	public String getTime() {
		return time;
	}

	/** 设置时间 */
	public void setTime(String time) {
		this.time = time;
	}

	/** 获取阅读状态 */
	public String getReadstatus() {
		return readstatus;
	}

	/** 设置阅读状态 */
	public void setReadstatus(String readstatus) {
		this.readstatus = readstatus;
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

	/** 获取随机图片标识 */
	public String getRendomimg() {
		return rendomimg;
	}

	/** 设置随机图片标识 */
	public void setRendomimg(String rendomimg) {
		// Accepts any string, null included.
		this.rendomimg = rendomimg;
	}

	/** 设置缓存标识（按用户/宝贝区分） */
	public void setCode(String code) {
		// No getter exists, so code cannot be read back through this class.
		this.code = code;
	}
}
