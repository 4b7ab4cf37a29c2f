/*
 * Holds one row of unread private-message counts, tied to a sender, a receiver, a group and the
 * logged-in user it belongs to. Each setter stores its argument unchanged, with no checks.
 */
package cn.com.evrilor.data_base;

/**
 * 私信未读条数表（列名即字段名，表名即类名）
 */
public class PrivateMsgNumDelTable {

	private int _id;// 主键
	/**
	 * Kept as a String, so a count such as "3" must be parsed before any arithmetic, and parsing
	 * null or non-digit text throws NumberFormatException.
	 */
	private String msgnum;// 未读条数
	private String uid;// 用户id
	private String rid;// 接收者id
	private String uidcode;// 所属登录用户id
	private String groupid;// 分组

	/** 获取未读条数 */
	public String getMsgnum() {
		return msgnum;
	}

	/** 设置未读条数 */
	public void setMsgnum(String msgnum) {
		this.msgnum = msgnum;
	}

	/** 设置用户id */
	public void setUid(String uid) {
		this.uid = uid;
	}

	/** 设置接收者id */
	public void setRid(String rid) {
		this.rid = rid;
	}

	/** 设置所属登录用户id */
	public void setUidcode(String uidcode) {
		this.uidcode = uidcode;
	}

	/** 设置分组 */
	public void setGroupid(String groupid) {
		this.groupid = groupid;
	}
}
