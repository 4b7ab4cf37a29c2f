/*
 * Models the paged parent-collaboration task list response. The envelope carries status and
 * message, and its data holds one page of tasks plus a next-page flag. Each task carries its week,
 * type, text, attachments and read state. The classes expose only getters, so values appear only
 * through reflective filling such as JSON parsing, and absent keys read as null.
 */
package cn.com.evrilor.baby_classpackage.protocol;

import java.util.List;

import cn.com.evrilor.protocol.AttachBean;

/**
 * 家长协同列表接口返回数据
 */
public class ParentsAccompanyBean {

	private String status;// 返回状态
	private String msg;// 返回信息
	private ParentsAccompanyListBean data;// 数据

	/** 获取返回状态 */
	public String getStatus() {
		return status;
	}

	/** 获取返回信息 */
	public String getMsg() {
		return msg;
	}

	/** 获取数据 */
	public ParentsAccompanyListBean getData() {
		return data;
	}

	/**
	 * 一页家长协同任务
	 */
	public static class ParentsAccompanyListBean {

		private List<ParentsAccompanyListDataBean> datalist;// 任务列表
		/**
		 * This is a string flag, not a boolean. Test it with "1".equals(...) so that "0" and null
		 * both end paging.
		 */
		private String nextDataList;// 是否还有下一页（"1" 有，"0" 没有）

		/** 获取任务列表 */
		public List<ParentsAccompanyListDataBean> getDatalist() {
			return datalist;
		}

		/** 获取是否还有下一页 */
		public String getNextDataList() {
			return nextDataList;
		}

		/**
		 * 一项家长协同任务
		 */
		public static class ParentsAccompanyListDataBean {

			private String id;// 任务id
			private String weektime;// 所在周的时间
			private String showweek;// 第几周
			private String typename;// 类型名称
			private String title;// 标题
			private String content;// 内容
			/**
			 * Pictures and voice clips share the attachment type, and either list may be null or
			 * empty when a task has none.
			 */
			private List<AttachBean> pic;// 图片
			private List<AttachBean> voice;// 语音
			private String readstatus;// 阅读状态
			private String time;// 发布时间

			/** 获取任务id */
			public String getId() {
				return id;
			}

			/** 获取所在周的时间 */
			public String getWeektime() {
				return weektime;
			}

			/** 获取第几周 */
			public String getShowweek() {
				return showweek;
			}

			/** 获取类型名称 */
			public String getTypename() {
				return typename;
			}

			/** 获取标题 */
			public String getTitle() {
				return title;
			}

			/** 获取内容 */
			public String getContent() {
				return content;
			}

			/** 获取图片 */
			public List<AttachBean> getPic() {
				return pic;
			}

			/** 获取语音 */
			public List<AttachBean> getVoice() {
				return voice;
			}

			/** 获取阅读状态 */
			public String getReadstatus() {
				return readstatus;
			}

			/** 获取发布时间 */
			public String getTime() {
				return time;
			}
		}
	}
}
