package cn.com.evrilor.announcement.protocol;

import java.util.List;

/**
 * 公告提问列表接口返回数据（老师的回复在 extenddata 中）
 */
public class NoticeDetailQuestionBean {

	private String status;// 返回状态
	private String msg;// 返回信息
	private NoticeDetailQuestionDataBean data;// 数据

	/** 获取返回状态 */
	public String getStatus() {
		return status;
	}

	/** 获取返回信息 */
	public String getMsg() {
		return msg;
	}

	/** 获取数据 */
	public NoticeDetailQuestionDataBean getData() {
		return data;
	}

	/**
	 * 一页提问
	 */
	public static class NoticeDetailQuestionDataBean {

		private List<NoticeDetailQuestionDataListBean> datalist;// 提问列表
		private String nextDataList;// 是否还有下一页（"1" 有，"0" 没有）

		/** 获取提问列表 */
		public List<NoticeDetailQuestionDataListBean> getDatalist() {
			return datalist;
		}

		/** 获取是否还有下一页 */
		public String getNextDataList() {
			return nextDataList;
		}
	}

	/**
	 * 一条提问
	 */
	public static class NoticeDetailQuestionDataListBean {

		private String id;// 提问id
		private String cuid;// 提问者id
		private String content;// 内容（文字或语音路径）
		private String contenttype;// 内容类型
		private String second;// 语音秒数
		private String uname;// 提问者名称
		private String sname;// 宝贝名称
		private String time;// 提问时间
		private List<NoticeDetailQuestionExtendDataListBean> extenddata;// 老师的回复

		/** 获取提问id */
		public String getId() {
			return id;
		}

		/** 获取提问者id */
		public String getCuid() {
			return cuid;
		}

		/** 获取内容 */
		public String getContent() {
			return content;
		}

		/** 获取内容类型 */
		public String getContenttype() {
			return contenttype;
		}

		/** 获取语音秒数 */
		public String getSecond() {
			return second;
		}

		/** 获取提问者名称 */
		public String getUname() {
			return uname;
		}

		/** 获取宝贝名称 */
		public String getSname() {
			return sname;
		}

		/** 获取提问时间 */
		public String getTime() {
			return time;
		}

		/** 获取老师的回复 */
		public List<NoticeDetailQuestionExtendDataListBean> getExtenddata() {
			return extenddata;
		}
	}

	/**
	 * 一条回复
	 */
	public static class NoticeDetailQuestionExtendDataListBean {

		private String id;// 回复id
		private String cuid;// 回复者id
		private String content;// 内容（文字或语音路径）
		private String contenttype;// 内容类型
		private String second;// 语音秒数
		private String uname;// 回复者名称
		private String time;// 回复时间

		/** 获取回复id */
		public String getId() {
			return id;
		}

		/** 获取回复者id */
		public String getCuid() {
			return cuid;
		}

		/** 获取内容 */
		public String getContent() {
			return content;
		}

		/** 获取内容类型 */
		public String getContenttype() {
			return contenttype;
		}

		/** 获取语音秒数 */
		public String getSecond() {
			return second;
		}

		/** 获取回复者名称 */
		public String getUname() {
			return uname;
		}

		/** 获取回复时间 */
		public String getTime() {
			return time;
		}
	}
}
