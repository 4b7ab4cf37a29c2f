/*
 * Holds the daily-schedule response, where data is a plain list of time-range and activity pairs
 * rather than a paged object with a next-page flag.
 */
package cn.com.evrilor.announcement.protocol;

import java.util.List;

/**
 * 一日作息接口返回数据
 */
public class TodayPlanBean {

	private String status;// 返回状态
	private String msg;// 返回信息
	private List<TodayPlanDataBean> data;// 作息列表

	/** 获取返回状态 */
	public String getStatus() {
		return status;
	}

	/** 获取返回信息 */
	public String getMsg() {
		return msg;
	}

	/** 获取作息列表 */
	public List<TodayPlanDataBean> getData() {
		return data;
	}

	/**
	 * 一项作息
	 */
	public static class TodayPlanDataBean {

		private String showtime;// 时间段
		private String content;// 活动内容

		/** 获取时间段 */
		public String getShowtime() {
			return showtime;
		}

		/** 获取活动内容 */
		public String getContent() {
			return content;
		}
	}
}
