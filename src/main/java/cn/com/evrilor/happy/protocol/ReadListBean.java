/*
 * Holds one page of an article list: status and message, a more-pages flag and the articles, each
 * with id, title, time, picture and comment count. This entry type lacks the author fields of the
 * home-page article type, so the two cannot be swapped.
 */
package cn.com.evrilor.happy.protocol;

import java.util.List;

/** 文章列表返回数据 */
public class ReadListBean {
	/** 状态：1成功，0失败，101未登录 */
	private String status;
	/** 提示信息 */
	private String msg;
	/** 列表数据 */
	private ReadDataBean data;

	/** 获取状态：1成功，0失败，101未登录 */
	public String getStatus() {
		return status;
	}

	/** 获取提示信息 */
	public String getMsg() {
		return msg;
	}

	/** 获取列表数据 */
	public ReadDataBean getData() {
		return data;
	}

	/** 列表数据 */
	public static class ReadDataBean {
		/** 是否还有更多：1有，0没有 */
		private String nextDataList;
		/** 文章列表 */
		private List<ReadDataListBean> datalist;

		/** 获取是否还有更多：1有，0没有 */
		public String getNextDataList() {
			// Stays null if absent. Compare it to "1" as text to decide whether to fetch the next
			// page.
			return nextDataList;
		}

		/** 获取文章列表 */
		public List<ReadDataListBean> getDatalist() {
			return datalist;
		}

		/** 文章一条 */
		public static class ReadDataListBean {
			/** 文章id */
			private String id;
			/** 标题 */
			private String title;
			/** 发布时间 */
			private String time;
			/** 图片 */
			private String attachment;
			/** 评论数 */
			private String comments;

			/** 获取文章id */
			public String getId() {
				return id;
			}

			/** 获取标题 */
			public String getTitle() {
				return title;
			}

			/** 获取发布时间 */
			public String getTime() {
				return time;
			}

			/** 获取图片 */
			public String getAttachment() {
				return attachment;
			}

			/** 获取评论数 */
			public String getComments() {
				return comments;
			}
		}
	}
}
