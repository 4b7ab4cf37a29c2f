/*
 * Describes one row of the local subscription table, holding an expert's uid, title, name, avatar
 * address, introduction and subscriber count. It mirrors the fields of the subscription reply
 * entry and adds headUrl, which that reply type lacks. A row built from a reply entry therefore
 * leaves headUrl null unless it is set separately.
 */
package cn.com.evrilor.happy.protocol;

/**
 * 我的订阅表（列名即字段名，表名即类名）
 */
public class MySubscibeTable {

	private int _id;// 主键
	private String uid;// 用户id
	private String title;// 标题
	private String uname;// 姓名
	private String headUrl;// 头像地址
	private String intro;// 简介
	private String subs;// 订阅数

	/** 获取用户id */
	public String getUid() {
		return uid;
	}

	/** 设置用户id */
	public void setUid(String uid) {
		this.uid = uid;
	}

	/** 获取标题 */
	public String getTitle() {
		return title;
	}

	/** 设置标题 */
	public void setTitle(String title) {
		this.title = title;
	}

	/** 获取姓名 */
	public String getUname() {
		return uname;
	}

	/** 设置姓名 */
	public void setUname(String uname) {
		this.uname = uname;
	}

	/** 获取头像地址 */
	public String getHeadUrl() {
		return headUrl;
	}

	/** 设置头像地址 */
	public void setHeadUrl(String headUrl) {
		this.headUrl = headUrl;
	}

	/** 获取简介 */
	public String getIntro() {
		return intro;
	}

	/** 设置简介 */
	public void setIntro(String intro) {
		this.intro = intro;
	}

	/** 获取订阅数 */
	public String getSubs() {
		return subs;
	}

	/** 设置订阅数 */
	public void setSubs(String subs) {
		this.subs = subs;
	}
}
