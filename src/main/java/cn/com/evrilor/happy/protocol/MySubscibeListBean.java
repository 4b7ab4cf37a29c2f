/*
 * Holds the reply listing the experts the user subscribes to: status, message and a flat list,
 * with no paging flag, giving each expert's uid, title, name, introduction and subscriber count.
 * The entries declare no subscribed flag field.
 */
package cn.com.evrilor.happy.protocol;

import java.util.List;

/** 我的订阅返回数据 */
public class MySubscibeListBean {
	/** 状态：1成功，0失败，101未登录 */
	private String status;
	/** 提示信息 */
	private String msg;
	/** 订阅的专家 */
	private List<MySubscibeDataBean> data;

	/** 获取状态：1成功，0失败，101未登录 */
	public String getStatus() {
		return status;
	}

	/** 获取提示信息 */
	public String getMsg() {
		return msg;
	}

	/** 获取订阅的专家 */
	public List<MySubscibeDataBean> getData() {
		return data;
	}

	/** 订阅的专家一条 */
	public static class MySubscibeDataBean {
		/** 专家uid */
		private String uid;
		/** 专家头衔 */
		private String title;
		/** 专家名称 */
		private String uname;
		/** 专家简介 */
		private String intro;
		/** 订阅人数 */
		private String subs;

		/** 获取专家uid */
		public String getUid() {
			return uid;
		}

		/** 获取专家头衔 */
		public String getTitle() {
			return title;
		}

		/** 获取专家名称 */
		public String getUname() {
			return uname;
		}

		/** 获取专家简介 */
		public String getIntro() {
			return intro;
		}

		/** 获取订阅人数 */
		public String getSubs() {
			return subs;
		}
	}
}
