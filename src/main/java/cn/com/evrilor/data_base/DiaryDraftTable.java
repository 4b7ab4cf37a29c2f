/*
 * Holds one saved diary draft as text fields plus an int key; callers fill it with setters and
 * read it back with getters, and unlike the other tables in this package it exposes _id through
 * get_id.
 */
package cn.com.evrilor.data_base;

/**
 * 日记草稿表（列名即字段名，表名即类名）
 */
public class DiaryDraftTable {

	/**
	 * Nothing in this class writes _id, so get_id returns 0 on any instance built only with new
	 * and the setters.
	 */
	private int _id;// 主键
	private String content;// 内容
	private String pubname;// 发布对象名称
	private String time;// 时间
	private String date;// 日期
	private String voice;// 语音
	/**
	 * picarr is one String; nothing in this class splits it into separate images.
	 */
	private String picarr;// 图片数组
	private String draftid;// 草稿id
	/**
	 * second is text, not a number: for a 15-second clip the caller passes "15" and gets the same
	 * String back, with no parsing or range check.
	 */
	private String second;// 语音秒数
	private String weather;// 天气
	private String pubid;// 发布对象id
	private String cateid;// 分类id
	/**
	 * modifyid and uid have setters but no getters here.
	 */
	private String modifyid;// 修改的日记id
	private String uid;// 用户id

	/** 获取主键 */
	public int get_id() {
		return _id;
	}

	/** 获取内容 */
	public String getContent() {
		return content;
	}

	/** 设置内容 */
	public void setContent(String content) {
		this.content = content;
	}

	/** 获取发布对象名称 */
	public String getPubname() {
		return pubname;
	}

	/** 设置发布对象名称 */
	public void setPubname(String pubname) {
		this.pubname = pubname;
	}

	/** 获取时间 */
	public String getTime() {
		return time;
	}

	/** 设置时间 */
	public void setTime(String time) {
		this.time = time;
	}

	/** 获取日期 */
	public String getDate() {
		return date;
	}

	/** 设置日期 */
	public void setDate(String date) {
		this.date = date;
	}

	/** 获取语音 */
	public String getVoice() {
		return voice;
	}

	/** 设置语音 */
	public void setVoice(String voice) {
		this.voice = voice;
	}

	/** 获取图片数组 */
	public String getPicarr() {
		return picarr;
	}

	/** 设置图片数组 */
	public void setPicarr(String picarr) {
		this.picarr = picarr;
	}

	/** 获取草稿id */
	public String getDraftid() {
		return draftid;
	}

	/** 设置草稿id */
	public void setDraftid(String draftid) {
		this.draftid = draftid;
	}

	/** 获取语音秒数 */
	public String getSecond() {
		return second;
	}

	/** 设置语音秒数 */
	public void setSecond(String second) {
		this.second = second;
	}

	/** 获取天气 */
	public String getWeather() {
		return weather;
	}

	/** 设置天气 */
	public void setWeather(String weather) {
		this.weather = weather;
	}

	/** 获取发布对象id */
	public String getPubid() {
		return pubid;
	}

	/** 设置发布对象id */
	public void setPubid(String pubid) {
		this.pubid = pubid;
	}

	/** 获取分类id */
	public String getCateid() {
		return cateid;
	}

	/** 设置分类id */
	public void setCateid(String cateid) {
		this.cateid = cateid;
	}

	/** 设置修改的日记id */
	public void setModifyid(String modifyid) {
		this.modifyid = modifyid;
	}

	/** 设置用户id */
	public void setUid(String uid) {
		this.uid = uid;
	}
}
