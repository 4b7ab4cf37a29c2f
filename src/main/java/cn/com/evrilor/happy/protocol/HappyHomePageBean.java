/*
 * Holds the learning home page reply: status and message, then three article lists for the bedtime
 * reading, parent-child class and subscription sections. All three lists share one article type
 * carrying id, title, time, picture, comment count and author uid and name as Strings. Code that
 * handles one section's rows therefore works for the other two.
 */
package cn.com.evrilor.happy.protocol;

import java.util.List;

/** 乐学首页返回数据 */
public class HappyHomePageBean {
	/** 状态：1成功，0失败，101未登录 */
	private String status;
	/** 提示信息 */
	private String msg;
	/** 首页各栏目 */
	private ListDataBean data;

	/** 获取状态：1成功，0失败，101未登录 */
	public String getStatus() {
		return status;
	}

	/** 获取提示信息 */
	public String getMsg() {
		return msg;
	}

	/** 获取首页各栏目 */
	public ListDataBean getData() {
		return data;
	}

	/** 首页各栏目 */
	public static class ListDataBean {
		/** 睡前阅读 */
		private List<DataBean> reading;
		/** 亲子课堂 */
		private List<DataBean> teaching;
		/** 订阅号文章 */
		private List<DataBean> subscribe;

		/** 获取睡前阅读 */
		public List<DataBean> getReading() {
			// Each section list is independent and may be null while another is filled, so check
			// each one before use.
			return reading;
		}

		/** 获取亲子课堂 */
		public List<DataBean> getTeaching() {
			return teaching;
		}

		/** 获取订阅号文章 */
		public List<DataBean> getSubscribe() {
			return subscribe;
		}

		/** 文章一条 */
		public static class DataBean {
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
			/** 作者uid */
			private String uid;
			/** 作者名称 */
			private String uname;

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

			/** 获取作者uid */
			public String getUid() {
				return uid;
			}

			/** 获取作者名称 */
			public String getUname() {
				return uname;
			}
		}
	}
}
