/*
 * Holds one page of light-reading subscription articles: status and message, a more-pages flag and
 * the articles, each with id, expert uid and name, title and time. Unlike the other article
 * entries, this entry type declares no picture field.
 */
package cn.com.evrilor.happy.protocol;

import java.util.List;

/** 轻阅读（订阅号文章）列表返回数据 */
public class LightGlanceBean {
	/** 状态：1成功，0失败，101未登录 */
	private String status;
	/** 提示信息 */
	private String msg;
	/** 列表数据 */
	private DataBean data;

	/** 获取状态：1成功，0失败，101未登录 */
	public String getStatus() {
		return status;
	}

	/** 获取提示信息 */
	public String getMsg() {
		return msg;
	}

	/** 获取列表数据 */
	public DataBean getData() {
		return data;
	}

	/** 列表数据 */
	public static class DataBean {
		/** 是否还有更多：1有，0没有 */
		private String nextDataList;
		/** 文章列表 */
		private List<DataListBean> datalist;

		/** 获取是否还有更多：1有，0没有 */
		public String getNextDataList() {
			// Text flag; comparing it with "1" avoids parsing and treats a null value as no more
			// pages.
			return nextDataList;
		}

		/** 获取文章列表 */
		public List<DataListBean> getDatalist() {
			return datalist;
		}

		/** 文章一条 */
		public static class DataListBean {
			/** 文章id */
			private String id;
			/** 专家uid */
			private String uid;
			/** 标题 */
			private String title;
			/** 发布时间 */
			private String time;
			/** 专家名称 */
			private String uname;

			/** 获取文章id */
			public String getId() {
				return id;
			}

			/** 获取专家uid */
			public String getUid() {
				return uid;
			}

			/** 获取标题 */
			public String getTitle() {
				return title;
			}

			/** 获取发布时间 */
			public String getTime() {
				return time;
			}

			/** 获取专家名称 */
			public String getUname() {
				return uname;
			}
		}
	}
}
