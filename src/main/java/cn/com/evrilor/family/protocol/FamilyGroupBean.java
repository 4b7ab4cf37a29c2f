/*
 * Models a group-list response: status and msg, plus a list of groups with id, name, icon, creator
 * and member string. The fields have no setters and stay null unless filled by reflection.
 */
package cn.com.evrilor.family.protocol;

import java.util.List;

/** 群组列表 */
public class FamilyGroupBean {
	private String status;// 状态
	private String msg;// 提示信息
	private List<FamilyGroupDataBean> data;

	public String getStatus() {
		return status;
	}
	public String getMsg() {
		return msg;
	}
	public List<FamilyGroupDataBean> getData() {
		return data;
	}

	/** 一个群组 */
	public static class FamilyGroupDataBean {
		private String id;// 群组id
		private String name;// 群名称
		private String icon;// 群头像
		private String uid;// 创建者
		/**
		 * All member uids share one String. Nothing here splits it, so the separator is a
		 * convention between the server and the caller.
		 */
		private String extend;// 成员uid串

		public String getId() {
			return id;
		}
		public String getName() {
			return name;
		}
		public String getIcon() {
			return icon;
		}
		public String getUid() {
			return uid;
		}
		public String getExtend() {
			return extend;
		}
	}
}
