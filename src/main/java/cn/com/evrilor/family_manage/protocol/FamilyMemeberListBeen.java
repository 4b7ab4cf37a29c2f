/*
 * Holds a family's member list reply: status, message and a list in which each entry gives the
 * member's uid and name, whether they have joined or await review, their request note and who
 * acted on them. The entry's status is a separate field from the reply's status, though both are
 * named status and both are Strings.
 */
package cn.com.evrilor.family_manage.protocol;

import java.util.List;

/** 家族成员列表返回数据 */
public class FamilyMemeberListBeen {
	/** 状态：1成功，0失败，101未登录 */
	private String status;
	/** 提示信息 */
	private String msg;
	/** 成员列表 */
	private List<memeberListDataBean> data;

	/** 获取状态：1成功，0失败，101未登录 */
	public String getStatus() {
		return status;
	}

	/** 获取提示信息 */
	public String getMsg() {
		return msg;
	}

	/** 获取成员列表 */
	public List<memeberListDataBean> getData() {
		return data;
	}

	/** 家族成员一条 */
	public static class memeberListDataBean {
		/** 成员uid */
		private String uid;
		/** 成员名称 */
		private String username;
		/** 加入状态：1已加入，-1待审核 */
		private String status;
		/** 申请附言 */
		private String relation;
		/** 操作人uid */
		private String operatorid;

		/** 获取成员uid */
		public String getUid() {
			return uid;
		}

		/** 获取成员名称 */
		public String getUsername() {
			return username;
		}

		/** 获取加入状态：1已加入，-1待审核 */
		public String getStatus() {
			return status;
		}

		/** 获取申请附言 */
		public String getRelation() {
			return relation;
		}

		/** 获取操作人uid */
		public String getOperatorid() {
			return operatorid;
		}
	}
}
