/*
 * Describes one diary in the list response: id, weather, text, time and read status as strings,
 * plus picture and voice attachments as lists of AttachBean, all read through getters only.
 */
package cn.com.evrilor.baby_classpackage.protocol;

import java.util.List;

import cn.com.evrilor.protocol.AttachBean;

/**
 * 班级日记列表中的一篇日记
 */
public class ClassDiaryDataListChildBean {

	private String id;// 日记id
	private String weather;// 天气
	private String content;// 内容
	private String time;// 发布时间
	/**
	 * The lists are null until filled from outside the class, so check them before iterating.
	 */
	private List<AttachBean> pic;// 图片
	private List<AttachBean> voice;// 语音
	private String readstatus;// 阅读状态

	/** 获取日记id */
	public String getId() {
		return id;
	}

	/** 获取天气 */
	public String getWeather() {
		return weather;
	}

	/** 获取内容 */
	public String getContent() {
		return content;
	}

	/** 获取发布时间 */
	public String getTime() {
		return time;
	}

	/** 获取图片 */
	public List<AttachBean> getPic() {
		// Returns the stored list itself, so a caller's changes to it affect this object.
		return pic;
	}

	/** 获取语音 */
	public List<AttachBean> getVoice() {
		return voice;
	}

	/** 获取阅读状态 */
	public String getReadstatus() {
		return readstatus;
	}
}
