/*
 * Models a paged favourite-article response. The outer object carries status and msg,
 * ArticleDataBean holds the next-page flag and the page's items, and each ArticleDataListBean is
 * one saved article. Reaching an article takes getData().getDatalist(), and either step can return
 * null, because no code here assigns the fields.
 */
package cn.com.evrilor.family.protocol;

import java.util.List;

/** 好文收藏列表 */
public class ArticleListBean {
	private String status;// 状态
	private String msg;// 提示信息
	private ArticleDataBean data;

	public String getStatus() {
		return status;
	}
	public String getMsg() {
		return msg;
	}
	public ArticleDataBean getData() {
		return data;
	}

	/** 收藏列表数据 */
	public static class ArticleDataBean {
		/**
		 * The next-page indicator is text rather than a boolean, so callers compare its string
		 * value to decide whether to request another page.
		 */
		private String nextDataList;// 是否还有下一页
		/**
		 * Returned as the stored list itself, so changes made by a caller are visible through the
		 * bean.
		 */
		private List<ArticleDataListBean> datalist;

		public String getNextDataList() {
			return nextDataList;
		}
		public List<ArticleDataListBean> getDatalist() {
			return datalist;
		}

		/** 收藏的文章 */
		public static class ArticleDataListBean {
			private String id;// 主键
			private String title;// 标题
			private String time;// 收藏时间
			private String attachment;// 附件
			private String pid;// 文章id
			private String uid;// 收藏者
			private String module;// 模块

			public String getId() {
				return id;
			}
			public String getTitle() {
				return title;
			}
			public String getTime() {
				return time;
			}
			public String getAttachment() {
				return attachment;
			}
			public String getPid() {
				return pid;
			}
			public String getUid() {
				return uid;
			}
			public String getModule() {
				return module;
			}
		}
	}
}
