/*
 * Holds one page of the message-wall list response. The outer object carries status, msg and data,
 * and data pairs a list of messages with a next-page flag. Each message holds ids, names, content
 * with its type, time, and pin and note colour codes. All fields are strings with getters only.
 */
package cn.com.evrilor.announcement.protocol;

import java.util.List;

/**
 * 留言墙列表接口返回数据（园所评价、家长心愿也使用此结构）
 */
public class ClassLeaveWordsBean {

	private String status;// 返回状态
	private String msg;// 返回信息
	private ClassLeaveWordsDataBean data;// 数据

	/** 获取返回状态 */
	public String getStatus() {
		return status;
	}

	/** 获取返回信息 */
	public String getMsg() {
		return msg;
	}

	/** 获取数据 */
	public ClassLeaveWordsDataBean getData() {
		return data;
	}

	/**
	 * 一页留言
	 */
	public static class ClassLeaveWordsDataBean {

		private List<ClassLeaveWordsDataListChildBean> datalist;// 留言列表
		/**
		 * Kept as text, so callers compare it as a string, not as a number or boolean.
		 */
		private String nextDataList;// 是否还有下一页（"1" 有，"0" 没有）

		/** 获取留言列表 */
		public List<ClassLeaveWordsDataListChildBean> getDatalist() {
			return datalist;
		}

		/** 获取是否还有下一页 */
		public String getNextDataList() {
			return nextDataList;
		}
	}

	/**
	 * 一条留言
	 */
	public static class ClassLeaveWordsDataListChildBean {

		private String id;// 留言id
		private String uid;// 留言人id
		private String sname;// 宝贝名称
		private String uname;// 留言人名称
		private String content;// 留言内容
		private String contenttype;// 内容类型
		private String time;// 留言时间
		/**
		 * Both colour codes are strings, so a caller using them to index six colours has to parse
		 * them first.
		 */
		private String color_nail;// 图钉颜色（0-5）
		private String color_wall;// 便签颜色（0-5）

		/** 获取留言id */
		public String getId() {
			return id;
		}

		/** 获取留言人id */
		public String getUid() {
			return uid;
		}

		/** 获取宝贝名称 */
		public String getSname() {
			return sname;
		}

		/** 获取留言人名称 */
		public String getUname() {
			return uname;
		}

		/** 获取留言内容 */
		public String getContent() {
			return content;
		}

		/** 获取内容类型 */
		public String getContenttype() {
			return contenttype;
		}

		/** 获取留言时间 */
		public String getTime() {
			return time;
		}

		/** 获取图钉颜色 */
		public String getColor_nail() {
			return color_nail;
		}

		/** 获取便签颜色 */
		public String getColor_wall() {
			return color_wall;
		}
	}
}
