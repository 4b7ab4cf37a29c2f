/*
 * Holds one cell of a group-information member grid, which is either a member or an add or remove
 * control, along with a flag for delete mode. All fields are mutable Strings with setters and
 * start as null.
 */
package cn.com.evrilor.family.protocol;

/** 群信息页成员格子 */
public class GroupInformAdapterBean {
	private String uid;
	private String uname;// 名称
	private String uhead;// 头像地址
	/**
	 * A String, so test it with equals, for example "-1".equals(addDel), rather than with ==,
	 * which compares references.
	 */
	private String addDel;// 0成员 1添加按钮 -1删除按钮
	/**
	 * The delete-mode flag is text too, and a null value must be treated by callers as an unknown
	 * state.
	 */
	private String isCancel;// 是否处于删除状态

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
	public String getUhead() {
		return uhead;
	}
	public void setUhead(String uhead) {
		this.uhead = uhead;
	}
	public String getAddDel() {
		return addDel;
	}
	public void setAddDel(String addDel) {
		this.addDel = addDel;
	}
	public String getIsCancel() {
		return isCancel;
	}
	public void setIsCancel(String isCancel) {
		this.isCancel = isCancel;
	}
}
