/*
 * Holds the parsed notice-detail response: status and msg beside one data object with title,
 * content, publish time and picture attachments. There are only getters, so every field stays null
 * unless something fills it.
 */
package cn.com.evrilor.announcement.protocol;

import java.util.List;

import cn.com.evrilor.protocol.AttachBean;

/**
 * 公告详情接口返回数据
 */
public class AnnouncementBean {

	private String status;// 返回状态
	private String msg;// 返回信息
	private AnnouncementDataBean data;// 公告详情

	/** 获取返回状态 */
	public String getStatus() {
		return status;
	}

	/** 获取返回信息 */
	public String getMsg() {
		return msg;
	}

	/** 获取公告详情 */
	public AnnouncementDataBean getData() {
		return data;
	}

	/**
	 * 公告详情
	 */
	public static class AnnouncementDataBean {

		private String title;// 标题
		private String content;// 内容
		private String time;// 发布时间
		private List<AttachBean> pic;// 图片

		/** 获取标题 */
		public String getTitle() {
			return title;
		}

		/** 获取内容 */
		public String getContent() {
			return content;
		}

		/** 获取发布时间 */
		public String getTime() {
			return time;
		}

		/** 获取图片 */
		public List<AttachBean> getPic() {
			return pic;
		}
	}
}
