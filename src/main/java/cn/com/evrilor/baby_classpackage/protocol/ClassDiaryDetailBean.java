/*
 * Wraps the diary detail response: a status, a message and a nested object with the author's two
 * ids and name, the weather, the text, the time, and the picture and voice attachment lists. Every
 * field is private and reachable only through getters.
 */
package cn.com.evrilor.baby_classpackage.protocol;

import java.util.List;

import cn.com.evrilor.protocol.AttachBean;

/**
 * 班级日记详情接口返回数据
 */
public class ClassDiaryDetailBean {

	private String status;// 返回状态
	private String msg;// 返回信息
	/**
	 * getData returns null until filled, so check it before reading the nested fields.
	 */
	private ClassDiaryDetailDataBean data;// 日记详情

	/** 获取返回状态 */
	public String getStatus() {
		return status;
	}

	/** 获取返回信息 */
	public String getMsg() {
		return msg;
	}

	/** 获取日记详情 */
	public ClassDiaryDetailDataBean getData() {
		return data;
	}

	/**
	 * 日记详情
	 */
	public static class ClassDiaryDetailDataBean {

		private String uid;// 发布人id
		private String cuid;// 发布人用户id
		private String uname;// 发布人姓名
		private String weather;// 天气
		private String content;// 内容
		private String time;// 发布时间
		/**
		 * Attachment getters return the stored list rather than a copy, so changes a caller makes
		 * are seen by every other holder of this object.
		 */
		private List<AttachBean> pic;// 图片
		private List<AttachBean> voice;// 语音

		/** 获取发布人id */
		public String getUid() {
			return uid;
		}

		/** 获取发布人用户id */
		public String getCuid() {
			return cuid;
		}

		/** 获取发布人姓名 */
		public String getUname() {
			return uname;
		}

		/** 获取天气 */
		public String getWeather() {
			return weather;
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

		/** 获取语音 */
		public List<AttachBean> getVoice() {
			return voice;
		}
	}
}
