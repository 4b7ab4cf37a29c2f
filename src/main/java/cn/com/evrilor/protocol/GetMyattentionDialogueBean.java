/*
 * Holds the dialogue with a followed kindergarten. It has status and message, then a data object
 * that wraps a list of messages; each message has an id, sender uid, receiver rid, content and
 * time.
 */
package cn.com.evrilor.protocol;

import java.util.List;

/**
 * 与关注幼儿园的对话列表返回数据
 */
public class GetMyattentionDialogueBean {
	private String status;
	private String msg;
	private GetMyattentionDialogueDataBean data;

	/** 获取状态 */
	public String getStatus() {
		return status;
	}

	/** 获取提示信息 */
	public String getMsg() {
		return msg;
	}

	/** 获取对话数据 */
	public GetMyattentionDialogueDataBean getData() {
		return data;
	}

	/**
	 * 对话数据
	 */
	public class GetMyattentionDialogueDataBean {
		/**
		 * This page object holds only the list and has no next-page flag.
		 */
		private List<GetMyattentionDialogueListBean> datalist;

		/** 获取对话列表 */
		public List<GetMyattentionDialogueListBean> getDatalist() {
			return datalist;
		}
	}

	/**
	 * 单条对话
	 */
	public class GetMyattentionDialogueListBean {
		/**
		 * Declared beside the data class, not inside it; like that class, it is non-static and
		 * needs an enclosing GetMyattentionDialogueBean.
		 */
		private String id;
		private String uid;// 发送者id
		private String rid;// 接收者id
		private String content;// 内容
		private String time;// 时间

		/** 获取id */
		public String getId() {
			return id;
		}

		/** 获取发送者id */
		public String getUid() {
			return uid;
		}

		/** 获取接收者id */
		public String getRid() {
			return rid;
		}

		/** 获取内容 */
		public String getContent() {
			return content;
		}

		/** 获取时间 */
		public String getTime() {
			return time;
		}
	}
}
