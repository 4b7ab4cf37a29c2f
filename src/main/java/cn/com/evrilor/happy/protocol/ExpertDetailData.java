/*
 * Holds the reply for one expert's profile: status and message, then the expert's uid, name,
 * title, subscriber count, introduction and subscribed flag. The subscriber count and the flag are
 * Strings, so a caller that shows or toggles them converts or compares text. With no setters,
 * nothing in this class changes a value once it is filled.
 */
package cn.com.evrilor.happy.protocol;

/** 专家详情返回数据 */
public class ExpertDetailData {
	/** 状态：1成功，0失败，101未登录 */
	private String status;
	/** 提示信息 */
	private String msg;
	/** 专家详情 */
	private ExpertDataBean data;

	/** 获取状态：1成功，0失败，101未登录 */
	public String getStatus() {
		return status;
	}

	/** 获取提示信息 */
	public String getMsg() {
		return msg;
	}

	/** 获取专家详情 */
	public ExpertDataBean getData() {
		return data;
	}

	/** 专家详情 */
	public static class ExpertDataBean {
		/** 专家uid */
		private String uid;
		/** 专家名称 */
		private String uname;
		/** 专家头衔 */
		private String title;
		/** 订阅人数 */
		private String subs;
		/** 专家简介 */
		private String intro;
		/** 是否已订阅：1已订阅，0未订阅 */
		private String issub;

		/** 获取专家uid */
		public String getUid() {
			return uid;
		}

		/** 获取专家名称 */
		public String getUname() {
			return uname;
		}

		/** 获取专家头衔 */
		public String getTitle() {
			return title;
		}

		/** 获取订阅人数 */
		public String getSubs() {
			return subs;
		}

		/** 获取专家简介 */
		public String getIntro() {
			return intro;
		}

		/** 获取是否已订阅：1已订阅，0未订阅 */
		public String getIssub() {
			return issub;
		}
	}
}
