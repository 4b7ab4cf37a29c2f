/*
 * Models a response listing who liked a post. Each entry has a record id, the liker's uid and
 * name, and a time.
 */
package cn.com.evrilor.family.protocol;

import java.util.List;

/** 点赞的家人列表 */
public class FamilyDynamicPraiseBean {
	private String status;// 状态
	private String msg;// 提示信息
	/**
	 * Stays null unless filled, so check for null before iterating.
	 */
	private List<FamilyDynamicPraiseDataBean> data;

	public String getStatus() {
		return status;
	}
	public String getMsg() {
		return msg;
	}
	public List<FamilyDynamicPraiseDataBean> getData() {
		return data;
	}

	/** 一个点赞记录 */
	public static class FamilyDynamicPraiseDataBean {
		private String id;// 主键
		private String uid;// 点赞者
		private String uname;// 点赞者名称
		private String time;// 时间

		public String getId() {
			return id;
		}
		public String getUid() {
			return uid;
		}
		public String getUname() {
			return uname;
		}
		public String getTime() {
			return time;
		}
	}
}
