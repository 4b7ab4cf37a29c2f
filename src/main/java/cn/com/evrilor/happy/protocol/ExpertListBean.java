/*
 * Holds one page of the expert list: status and message, a more-pages flag, and entries carrying
 * each expert's uid, title, introduction, name, subscribed flag and subscriber count. The nested
 * types repeat the field set of the single-expert reply but are separate classes, so one cannot be
 * passed where the other is expected.
 */
package cn.com.evrilor.happy.protocol;

import java.util.List;

/** 专家列表返回数据 */
public class ExpertListBean {
	/** 状态：1成功，0失败，101未登录 */
	private String status;
	/** 提示信息 */
	private String msg;
	/** 列表数据 */
	private ExpertDataBean data;

	/** 获取状态：1成功，0失败，101未登录 */
	public String getStatus() {
		return status;
	}

	/** 获取提示信息 */
	public String getMsg() {
		return msg;
	}

	/** 获取列表数据 */
	public ExpertDataBean getData() {
		return data;
	}

	/** 列表数据 */
	public static class ExpertDataBean {
		/** 是否还有更多：1有，0没有 */
		private String nextDataList;
		/** 专家列表 */
		private List<DataListBean> datalist;

		/** 获取是否还有更多：1有，0没有 */
		public String getNextDataList() {
			return nextDataList;
		}

		/** 获取专家列表 */
		public List<DataListBean> getDatalist() {
			// Returned by reference, and null when the reply had no list.
			return datalist;
		}

		/** 专家一条 */
		public static class DataListBean {
			/** 专家uid */
			private String uid;
			/** 专家头衔 */
			private String title;
			/** 专家简介 */
			private String intro;
			/** 专家名称 */
			private String uname;
			/** 是否已订阅：1已订阅，0未订阅 */
			private String issub;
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

			/** 获取专家简介 */
			public String getIntro() {
				return intro;
			}

			/** 获取专家名称 */
			public String getUname() {
				return uname;
			}

			/** 获取是否已订阅：1已订阅，0未订阅 */
			public String getIssub() {
				return issub;
			}

			/** 获取订阅人数 */
			public String getSubs() {
				return subs;
			}
		}
	}
}
