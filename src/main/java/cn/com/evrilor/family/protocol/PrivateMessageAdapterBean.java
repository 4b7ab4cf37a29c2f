/*
 * Carries one row of the private message list: the sender and how to show them, the last message
 * and its times, and an unread count. Unlike the reply beans it has setters, so list-building code
 * fills it field by field. Every value, counts and times included, is kept as a String.
 */
package cn.com.evrilor.family.protocol;

/** 私信列表的一行 */
public class PrivateMessageAdapterBean {
	private String uid;// 发信人
	private String uname;// 名称
	private String position;// 职位
	private String distime;// 显示的时间
	private String headimg;// 头像地址
	private String content;// 最后一条内容
	private String contenttype;// 内容类型
	/**
	 * Held as a String such as "3", so it must be parsed before any numeric comparison.
	 */
	private String num;// 未读数
	private String cuid;
	/**
	 * Comparing this field as text orders by characters, not by value: "99" sorts after "100".
	 */
	private String sectime;// 最后一条的时间(秒)
	private String groupid;

	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getUname() {
		return uname;
	}
	public void setUname(String uname) {
		this.uname = uname;
	}
	public String getPosition() {
		return position;
	}
	public void setPosition(String position) {
		this.position = position;
	}
	public String getDistime() {
		return distime;
	}
	public void setDistime(String distime) {
		this.distime = distime;
	}
	public String getHeadimg() {
		return headimg;
	}
	public void setHeadimg(String headimg) {
		this.headimg = headimg;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public void setContenttype(String contenttype) {
		this.contenttype = contenttype;
	}
	public String getNum() {
		return num;
	}
	public void setNum(String num) {
		this.num = num;
	}
	public String getCuid() {
		return cuid;
	}
	public void setCuid(String cuid) {
		this.cuid = cuid;
	}
	public String getSectime() {
		return sectime;
	}
	public void setSectime(String sectime) {
		this.sectime = sectime;
	}
	public String getGroupid() {
		return groupid;
	}
	public void setGroupid(String groupid) {
		this.groupid = groupid;
	}
}
