/*
 * Holds one page of an article list reply. Status and message sit at the top, then a page object
 * with a next-page flag and the article entries; every field is a string.
 */
package cn.com.evrilor.loveplay.protocol;

import java.util.List;

/** 去哪玩文章列表 */
public class WhereToPlayContentBean {
	private String status;// 状态
	private String msg;// 提示信息
	private WhereToPlayContentDataBean data;// 返回的数据

	public String getStatus() {
		return status;
	}
	public String getMsg() {
		return msg;
	}
	public WhereToPlayContentDataBean getData() {
		return data;
	}

	/** 文章分页数据 */
	public static class WhereToPlayContentDataBean {
		/**
		 * The next-page flag is text rather than a boolean, so any check on it must compare
		 * strings.
		 */
		private String nextDataList;// 是否还有下一页
		private List<WhereToPlayContentListBean> datalist;// 文章列表

		public String getNextDataList() {
			return nextDataList;
		}
		public List<WhereToPlayContentListBean> getDatalist() {
			return datalist;
		}

		/** 文章 */
		public static class WhereToPlayContentListBean {
			private String article_id;// 文章id
			private String title;// 标题
			private String file_url;// 图片地址
			/**
			 * The read count also arrives as text and must be parsed before any arithmetic.
			 */
			private String readnum;// 阅读数

			public String getArticle_id() {
				return article_id;
			}
			public String getTitle() {
				return title;
			}
			public String getFile_url() {
				return file_url;
			}
			public String getReadnum() {
				return readnum;
			}
		}
	}
}
