/*
 * Holds the reply after a chat message is sent. Besides status and message, it returns the id the
 * server gave the stored message and the server's time, both as strings.
 */
package cn.com.evrilor.protocol;

/**
 * 发送聊天消息（家庭聊天、私信）的返回数据
 */
public class FamilyChatReturnBean {
	private String status;
	private String msg;
	private FamilyChatReturnDataBean data;

	/** 获取状态 */
	public String getStatus() {
		return status;
	}

	/** 获取提示信息 */
	public String getMsg() {
		return msg;
	}

	/** 获取返回的消息数据 */
	public FamilyChatReturnDataBean getData() {
		return data;
	}

	/**
	 * 服务器保存的消息
	 */
	public class FamilyChatReturnDataBean {
		private String id;// 消息id
		private String time;// 服务器时间

		/** 获取消息id */
		public String getId() {
			return id;
		}

		/** 获取服务器时间 */
		public String getTime() {
			return time;
		}
	}
}
