/*
 * Holds one page of the family activity list: status and message, a more-pages flag, and that
 * page's activities, each with its creator, title, times, remind, repeat and expiry values. Paging
 * code reads nextDataList to decide whether to ask for another page. All values are Strings, so
 * flags are compared as text.
 */
package cn.com.evrilor.family.protocol;

import java.util.List;

/** 家庭活动列表 */
public class ToPlayListBean {
	private String status;// 状态
	private String msg;// 提示信息
	private ToPlayDataBean data;

	public String getStatus() {
		return status;
	}
	public String getMsg() {
		return msg;
	}
	public ToPlayDataBean getData() {
		return data;
	}

	/** 活动列表数据 */
	public static class ToPlayDataBean {
		private String nextDataList;// 是否还有下一页
		/**
		 * Null when the page carried no list, so callers check it before iterating.
		 */
		private List<ToPlayDataListBean> datalist;

		public String getNextDataList() {
			return nextDataList;
		}
		public List<ToPlayDataListBean> getDatalist() {
			return datalist;
		}

		/** 一个活动 */
		public static class ToPlayDataListBean {
			private String id;
			private String uid;// 创建者
			private String title;// 标题
			private String starttime;// 开始时间
			private String endtime;// 结束时间
			private String remind;// 提醒时间
			private String repeat;// 重复
			private String expire;// 是否过期
			private String time;// 时间

			public String getId() {
				return id;
			}
			public String getUid() {
				return uid;
			}
			public String getTitle() {
				return title;
			}
			public String getStarttime() {
				return starttime;
			}
			public String getEndtime() {
				return endtime;
			}
			public String getRemind() {
				return remind;
			}
			public String getRepeat() {
				return repeat;
			}
			public String getExpire() {
				return expire;
			}
			public String getTime() {
				return time;
			}
		}
	}
}
