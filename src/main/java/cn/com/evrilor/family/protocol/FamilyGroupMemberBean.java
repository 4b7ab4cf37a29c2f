/*
 * Models a group-member response: status, msg and a list of members, each with a uid and a display
 * name, stored as Strings that stay null until filled.
 */
package cn.com.evrilor.family.protocol;

import java.util.List;

/** 群成员列表 */
public class FamilyGroupMemberBean {
	private String status;// 状态
	private String msg;// 提示信息
	private List<FamilyGroupMemberDataBean> data;

	public String getStatus() {
		return status;
	}
	public String getMsg() {
		return msg;
	}
	public List<FamilyGroupMemberDataBean> getData() {
		return data;
	}

	/** 一个群成员 */
	public static class FamilyGroupMemberDataBean {
		private String uid;
		private String uname;// 名称

		public String getUid() {
			return uid;
		}
		public String getUname() {
			return uname;
		}
	}
}
