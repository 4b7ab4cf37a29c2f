package cn.com.evrilor.announcement.protocol;

import java.util.List;

import cn.com.evrilor.protocol.AttachBean;

/**
 * 园内公告、班级公告列表接口返回数据
 */
public class NoticeBean {

	private String status;// 返回状态
	private String msg;// 返回信息
	private NoticeDataBean data;// 数据

	/** 获取返回状态 */
	public String getStatus() {
		return status;
	}

	/** 获取返回信息 */
	public String getMsg() {
		return msg;
	}

	/** 获取数据 */
	public NoticeDataBean getData() {
		return data;
	}

	/**
	 * 一页公告
	 */
	public static class NoticeDataBean {

		private List<NoticeDataListBean> datalist;// 公告列表
		private String nextDataList;// 是否还有下一页（"1" 有，"0" 没有）

		/** 获取公告列表 */
		public List<NoticeDataListBean> getDatalist() {
			return datalist;
		}

		/** 获取是否还有下一页 */
		public String getNextDataList() {
			return nextDataList;
		}
	}

	/**
	 * 一条公告
	 */
	public static class NoticeDataListBean {

		private String id;// 公告id
		private String uid;// 发布者id
		private String title;// 标题
		private String content;// 内容
		private String time;// 发布时间
		private String readstatus;// 阅读状态
		private List<AttachBean> pic;// 图片

		/** 获取公告id */
		public String getId() {
			return id;
		}

		/** 获取发布者id */
		public String getUid() {
			return uid;
		}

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

		/** 获取阅读状态 */
		public String getReadstatus() {
			return readstatus;
		}

		/** 获取图片 */
		public List<AttachBean> getPic() {
			return pic;
		}
	}
}
