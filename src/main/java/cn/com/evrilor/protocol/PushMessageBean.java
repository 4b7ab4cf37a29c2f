package cn.com.evrilor.protocol;

/**
 * 推送消息（家庭聊天mod=1、私信mod=2）
 */
public class PushMessageBean {
	private String mod;// 消息模块
	private String notify;// 通知标识
	private String uid;// 发送者id
	private String rid;// 接收者id
	private String bid;// 宝贝id
	private String gid;// 群聊id 0为单聊
	private String uname;// 发送者姓名
	private PushMessageDataBean data;

	/** 获取消息模块 */
	public String getMod() {
		return mod;
	}

	/** 获取通知标识 */
	public String getNotify() {
		return notify;
	}

	/** 获取发送者id */
	public String getUid() {
		return uid;
	}

	/** 获取接收者id */
	public String getRid() {
		return rid;
	}

	/** 获取宝贝id */
	public String getBid() {
		return bid;
	}

	/** 获取群聊id */
	public String getGid() {
		return gid;
	}

	/** 获取发送者姓名 */
	public String getUname() {
		return uname;
	}

	/** 获取消息内容 */
	public PushMessageDataBean getData() {
		return data;
	}

	/**
	 * 消息内容
	 */
	public class PushMessageDataBean {
		private String id;// 消息id
		private String type;// 内容类型 文字、图片、语音
		private String body;// 内容
		private String second;// 语音秒数
		private String time;// 发送时间
		private String uname;// 发送者姓名
		private String title;// 通知标题
		private String extend;// 扩展（私信发送者uid）
		private String fcuid;// 发送者幼儿园用户id

		/** 获取消息id */
		public String getId() {
			return id;
		}

		/** 获取内容类型 */
		public String getType() {
			return type;
		}

		/** 获取内容 */
		public String getBody() {
			return body;
		}

		/** 获取语音秒数 */
		public String getSecond() {
			return second;
		}

		/** 获取发送时间 */
		public String getTime() {
			return time;
		}

		/** 获取发送者姓名 */
		public String getUname() {
			return uname;
		}

		/** 获取通知标题 */
		public String getTitle() {
			return title;
		}

		/** 获取扩展信息 */
		public String getExtend() {
			return extend;
		}

		/** 获取发送者幼儿园用户id */
		public String getFcuid() {
			return fcuid;
		}
	}
}
