/*
 * Holds a family activity detail reply: status and message, then one data object with the title,
 * place, start and end, note, remind and repeat settings, and the participants. Only getters
 * exist, so an unfilled bean returns null, and times and settings stay as unparsed Strings.
 */
package cn.com.evrilor.family.protocol;

import java.util.List;

/** 家庭活动详情 */
public class ToPlayDetailBean {
	private String status;// 状态
	private String msg;// 提示信息
	private DataBean data;

	public String getStatus() {
		return status;
	}
	public String getMsg() {
		return msg;
	}
	public DataBean getData() {
		return data;
	}

	/** 活动详情数据 */
	public static class DataBean {
		private String title;// 标题
		private String place;// 地点
		private String starttime;// 开始时间
		private String endtime;// 结束时间
		private String extend;// 备注
		private String remind;// 提醒时间
		private String repeat;// 重复
		/**
		 * Each participant carries only an rid, and the list is returned by reference.
		 */
		private List<ActorBean> actor;// 参与人

		public String getTitle() {
			return title;
		}
		public String getPlace() {
			return place;
		}
		public String getStarttime() {
			return starttime;
		}
		public String getEndtime() {
			return endtime;
		}
		public String getExtend() {
			return extend;
		}
		public String getRemind() {
			return remind;
		}
		public String getRepeat() {
			return repeat;
		}
		public List<ActorBean> getActor() {
			return actor;
		}

		/** 参与人 */
		public static class ActorBean {
			private String rid;

			public String getRid() {
				return rid;
			}
		}
	}
}
