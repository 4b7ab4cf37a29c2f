/*
 * Holds one cached content String and a code; content can be read back, code can only be set, and
 * _id stays 0.
 */
package cn.com.evrilor.data_base;

/**
 * 幼儿园图片缓存表（列名即字段名，表名即类名）
 */
public class KindergartenImageTable {

	private int _id;// 主键
	private String content;// 内容
	private String code;// 缓存标识（按用户/宝贝区分）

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
