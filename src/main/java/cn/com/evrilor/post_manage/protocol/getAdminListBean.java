/*
 * Holds the reply that lists post office admins. It has a status and message, plus a list of
 * entries that each give a uid, a user name and a relation.
 */
package cn.com.evrilor.post_manage.protocol;

import java.util.List;

/** 邮局管理员列表返回数据 */
public class getAdminListBean {
	/** 状态：1成功，0失败，101未登录 */
	private String status;
	/** 提示信息 */
	private String msg;
	/** 管理员列表 */
	private List<getAdminListDataBean> data;

	/** 获取状态：1成功，0失败，101未登录 */
	public String getStatus() {
		return status;
	}

	/** 获取提示信息 */
	public String getMsg() {
		return msg;
	}

	/** 获取管理员列表 */
	public List<getAdminListDataBean> getData() {
		// The list stays null unless the reply set it, so check before iterating.
		return data;
	}

	/** 管理员一条 */
	public static class getAdminListDataBean {
		/** 管理员uid */
		private String uid;
		/** 管理员名称 */
		private String username;
		/** 与宝宝的关系 */
		private String relation;

		/** 获取管理员uid */
		public String getUid() {
			return uid;
		}

		/** 获取管理员名称 */
		public String getUsername() {
			return username;
		}

		/** 获取与宝宝的关系 */
		public String getRelation() {
			return relation;
		}
	}
}
