/*
 * Models a birthday response. status and msg describe the outcome, and the nested DataBean carries
 * the server time together with the birthday list, so the list is reached with
 * getData().getData(). Nothing here assigns the fields, so each reads null until filled by
 * reflection.
 */
package cn.com.evrilor.family.protocol;

import java.util.List;

/** 家人生日列表 */
public class BirthDayBean {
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

	/** 生日数据 */
	public static class DataBean {
		/**
		 * Seconds held as text; parse it before comparing it with dates built from the year, month
		 * and day strings.
		 */
		private String time;// 服务器当前时间(秒)
		private List<BirthDayDataBean> data;

		public String getTime() {
			return time;
		}
		public List<BirthDayDataBean> getData() {
			return data;
		}

		/** 家人生日 */
		public static class BirthDayDataBean {
			private String uid;
			private String year;
			private String month;
			private String day;

			public String getUid() {
				return uid;
			}
			public String getYear() {
				return year;
			}
			public String getMonth() {
				return month;
			}
			public String getDay() {
				return day;
			}
		}
	}
}
