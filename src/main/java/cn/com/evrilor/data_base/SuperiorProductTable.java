/*
 * Holds one cached featured-topic row: a topic id, a title, two image references, keywords and a
 * cache code, each stored exactly as its setter receives it. No field is derived from another, so
 * changing the title leaves title_pic and topic_img as they were.
 */
package cn.com.evrilor.data_base;

/**
 * 精品专题缓存表（列名即字段名，表名即类名）
 */
public class SuperiorProductTable {

	private int _id;// 主键
	private String topic_id;// 专题id
	private String title;// 标题
	private String topic_img;// 专题图片
	private String title_pic;// 标题图片
	/**
	 * All keywords share one String. Nothing here splits it, so any separator inside the text is a
	 * convention between the code that writes it and the code that reads it.
	 */
	private String keywords;// 关键字
	private String code;// 缓存标识（按用户/宝贝区分）

	/** 获取专题id */
	public String getTopic_id() {
		return topic_id;
	}

	/** 设置专题id */
	public void setTopic_id(String topic_id) {
		this.topic_id = topic_id;
	}

	/** 获取标题 */
	public String getTitle() {
		return title;
	}

	/** 设置标题 */
	public void setTitle(String title) {
		this.title = title;
	}

	/** 获取专题图片 */
	public String getTopic_img() {
		return topic_img;
	}

	/** 设置专题图片 */
	public void setTopic_img(String topic_img) {
		this.topic_img = topic_img;
	}

	/** 获取标题图片 */
	public String getTitle_pic() {
		return title_pic;
	}

	/** 设置标题图片 */
	public void setTitle_pic(String title_pic) {
		this.title_pic = title_pic;
	}

	/** 获取关键字 */
	public String getKeywords() {
		return keywords;
	}

	/** 设置关键字 */
	public void setKeywords(String keywords) {
		this.keywords = keywords;
	}

	/** 设置缓存标识（按用户/宝贝区分） */
	public void setCode(String code) {
		this.code = code;
	}
}
