/*
 * Paged comments reply: data carries an average score, a next-page flag and the comment list for
 * the current page.
 */
package cn.com.evrilor.loveplay.protocol;

import java.util.List;

/** 商品评论 */
public class GoodsCommentBean {
	private String status;// 状态
	private String msg;// 提示信息
	private GoodsCommentDataBean data;// 返回的数据

	public String getStatus() {
		return status;
	}
	public String getMsg() {
		return msg;
	}
	public GoodsCommentDataBean getData() {
		return data;
	}

	/** 评论分页数据 */
	public static class GoodsCommentDataBean {
		/**
		 * average is a String, so a value such as "4.5" must be parsed before it can be compared
		 * or drawn as stars.
		 */
		private String average;// 平均分
		private String nextDataList;// 是否还有下一页
		private List<GoodsCommentListBean> datalist;// 评论列表

		public String getAverage() {
			return average;
		}
		public String getNextDataList() {
			return nextDataList;
		}
		public List<GoodsCommentListBean> getDatalist() {
			return datalist;
		}

		/** 评论 */
		public static class GoodsCommentListBean {
			private String comment_id;// 评论id
			private String user_name;// 用户名
			/**
			 * comment_rank and add_time are kept as the reply's Strings; nothing here limits the
			 * rank range or converts the time.
			 */
			private String comment_rank;// 评分
			private String add_time;// 时间
			private String content;// 内容

			public String getComment_id() {
				return comment_id;
			}
			public String getUser_name() {
				return user_name;
			}
			public String getComment_rank() {
				return comment_rank;
			}
			public String getAdd_time() {
				return add_time;
			}
			public String getContent() {
				return content;
			}
		}
	}
}
