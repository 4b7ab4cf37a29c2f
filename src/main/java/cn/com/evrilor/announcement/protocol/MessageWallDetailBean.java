/*
 * Holds the parsed message-wall detail response: status, msg and one message with child and poster
 * names, time, content, and pin and note colour codes. All fields are strings with getters only.
 */
package cn.com.evrilor.announcement.protocol;

/**
 * 留言墙详情接口返回数据
 */
public class MessageWallDetailBean {

	private String status;// 返回状态
	private String msg;// 返回信息
	private MessageWallDetailDataBean data;// 留言详情

	/** 获取返回状态 */
	public String getStatus() {
		return status;
	}

	/** 获取返回信息 */
	public String getMsg() {
		return msg;
	}

	/** 获取留言详情 */
	public MessageWallDetailDataBean getData() {
		return data;
	}

	/**
	 * 留言详情
	 */
	public static class MessageWallDetailDataBean {

		private String sname;// 宝贝名称
		private String uname;// 留言人名称
		private String time;// 留言时间
		private String content;// 留言内容
		/**
		 * Same colour coding as the list item, so a detail view can repeat the note's look.
		 */
		private String color_nail;// 图钉颜色（0-5）
		private String color_wall;// 便签颜色（0-5）

		/** 获取宝贝名称 */
		public String getSname() {
			return sname;
		}

		/** 获取留言人名称 */
		public String getUname() {
			return uname;
		}

		/** 获取留言时间 */
		public String getTime() {
			return time;
		}

		/** 获取留言内容 */
		public String getContent() {
			return content;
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
