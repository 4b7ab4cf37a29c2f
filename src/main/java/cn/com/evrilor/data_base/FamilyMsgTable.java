/*
 * Holds one chat message for a family group, with a getter and setter for every field except _id;
 * callers fill it field by field and read it back, and the class adds no logic between the two, so
 * values such as type, isread and second come back exactly as stored.
 */
package cn.com.evrilor.data_base;

/**
 * 家庭聊天记录表（列名即字段名，表名即类名）
 */
public class FamilyMsgTable {

	/**
	 * No method assigns _id, so it keeps 0.
	 */
	private int _id;// 主键
	private String content;// 内容
	private String type;// 类型
	private String time;// 时间
	private String uid;// 用户id
	private String rid;// 接收者id
	private String bid;// 宝贝id
	private String gid;// 群聊id
	/**
	 * second is text: a 3-second clip is stored as "3" and returned as "3", never converted to a
	 * number.
	 */
	private String second;// 语音秒数
	private String localurl;// 本地文件路径
	private String uname;// 姓名
	/**
	 * displaytime and isread are Strings, not booleans, so an unset value is null rather than
	 * false.
	 */
	private String displaytime;// 是否显示时间
	/**
	 * The class keeps Object's equals and hashCode, so two beans with the same msgid are not equal
	 * and both stay in a HashSet.
	 */
	private String msgid;// 消息id
	private String uidcode;// 所属登录用户id
	private String isread;// 是否已读

	/** 获取内容 */
	public String getContent() {
		return content;
	}

	/** 设置内容 */
	public void setContent(String content) {
		this.content = content;
	}

	/** 获取类型 */
	public String getType() {
		return type;
	}

	/** 设置类型 */
	public void setType(String type) {
		this.type = type;
	}

	/** 获取时间 */
	public String getTime() {
		return time;
	}

	/** 设置时间 */
	public void setTime(String time) {
		this.time = time;
	}

	/** 获取用户id */
	public String getUid() {
		return uid;
	}

	/** 设置用户id */
	public void setUid(String uid) {
		this.uid = uid;
	}

	/** 获取接收者id */
	public String getRid() {
		return rid;
	}

	/** 设置接收者id */
	public void setRid(String rid) {
		this.rid = rid;
	}

	/** 获取宝贝id */
	public String getBid() {
		return bid;
	}

	/** 设置宝贝id */
	public void setBid(String bid) {
		this.bid = bid;
	}

	/** 获取群聊id */
	public String getGid() {
		return gid;
	}

	/** 设置群聊id */
	public void setGid(String gid) {
		this.gid = gid;
	}

	/** 获取语音秒数 */
	public String getSecond() {
		return second;
	}

	/** 设置语音秒数 */
	public void setSecond(String second) {
		this.second = second;
	}

	/** 获取本地文件路径 */
	public String getLocalurl() {
		return localurl;
	}

	/** 设置本地文件路径 */
	public void setLocalurl(String localurl) {
		this.localurl = localurl;
	}

	/** 获取姓名 */
	public String getUname() {
		return uname;
	}

	/** 设置姓名 */
	public void setUname(String uname) {
		this.uname = uname;
	}

	/** 获取是否显示时间 */
	public String getDisplaytime() {
		return displaytime;
	}

	/** 设置是否显示时间 */
	public void setDisplaytime(String displaytime) {
		this.displaytime = displaytime;
	}

	/** 获取消息id */
	public String getMsgid() {
		return msgid;
	}

	/** 设置消息id */
	public void setMsgid(String msgid) {
		this.msgid = msgid;
	}

	/** 获取所属登录用户id */
	public String getUidcode() {
		return uidcode;
	}

	/** 设置所属登录用户id */
	public void setUidcode(String uidcode) {
		this.uidcode = uidcode;
	}

	/** 获取是否已读 */
	public String getIsread() {
		return isread;
	}

	/** 设置是否已读 */
	public void setIsread(String isread) {
		this.isread = isread;
	}
}
