/*
 * A flat row for the local cache of parent-collaboration tasks. It mirrors the list item fields as
 * plain strings and adds a cache key in code. Pictures and voice are single strings here rather
 * than attachment lists, so whoever writes a row must turn the lists into text, and whoever reads
 * one must turn the text back. voice and code have setters but no getters in this class, and _id
 * has no accessor at all.
 */
package cn.com.evrilor.baby_classpackage.protocol;

/**
 * 家园共育缓存表（列名即字段名，表名即类名）
 */
public class ParentsAccompanyDB {

	/**
	 * No method reads or writes this key, so only code that touches fields reflectively can fill
	 * it or see it.
	 */
	private int _id;// 主键
	private String rendomimg;// 随机图片标识
	private String pic;// 图片
	private String voice;// 语音
	private String lid;// 列表数据id
	private String time;// 时间
	private String readstatus;// 阅读状态
	private String weektime;// 周时间
	private String showweek;// 显示的周
	private String typename;// 类型名称
	private String title;// 标题
	private String content;// 内容
	private String code;// 缓存标识（按用户/宝贝区分）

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

	/** 设置语音 */
	public void setVoice(String voice) {
		this.voice = voice;
	}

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

	/** 获取阅读状态 */
	public String getReadstatus() {
		return readstatus;
	}

	/** 设置阅读状态 */
	public void setReadstatus(String readstatus) {
		this.readstatus = readstatus;
	}

	/** 获取周时间 */
	public String getWeektime() {
		return weektime;
	}

	/** 设置周时间 */
	public void setWeektime(String weektime) {
		this.weektime = weektime;
	}

	/** 获取显示的周 */
	public String getShowweek() {
		return showweek;
	}

	/** 设置显示的周 */
	public void setShowweek(String showweek) {
		this.showweek = showweek;
	}

	/** 获取类型名称 */
	public String getTypename() {
		return typename;
	}

	/** 设置类型名称 */
	public void setTypename(String typename) {
		this.typename = typename;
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
}
