/*
 * Models a paged chat-history response: status and msg, then a data object holding the next-page
 * flag and the list of messages. Each message carries sender, receiver, group, content type, voice
 * length, time, text and sender name, all as Strings that stay null unless filled by reflection.
 */
package cn.com.evrilor.family.protocol;

import java.util.List;

/** 聊天记录 */
public class FamilyChatDialogBean {
	private String status;// 状态
	private String msg;// 提示信息
	private FamilyChatDialogDataBean data;

	public String getStatus() {
		return status;
	}
	public String getMsg() {
		return msg;
	}
	public FamilyChatDialogDataBean getData() {
		return data;
	}

	/** 聊天记录数据 */
	public static class FamilyChatDialogDataBean {
		/**
		 * The next-page flag is text, so compare its string value to decide whether to load more.
		 */
		private String nextDataList;// 是否还有下一页
		private List<FamilyChatDialogDataListBean> datalist;

		public String getNextDataList() {
			return nextDataList;
		}
		public List<FamilyChatDialogDataListBean> getDatalist() {
			return datalist;
		}
	}

	/** 一条聊天消息 */
	public static class FamilyChatDialogDataListBean {
		private String id;// 消息id
		private String uid;// 发送者
		private String rid;// 接收者
		private String gid;// 群组id
		/**
		 * The type is a String, so branch on it with equals, for example equals("3"), rather than
		 * with a numeric switch, and guard against null.
		 */
		private String type;// 内容类型 1文字 2图片 3语音
		private String second;// 语音秒数
		private String time;// 发送时间
		private String content;// 内容
		private String uname;// 发送者名称

		public String getId() {
			return id;
		}
		public String getUid() {
			return uid;
		}
		public String getRid() {
			return rid;
		}
		public String getGid() {
			return gid;
		}
		public String getType() {
			return type;
		}
		public String getSecond() {
			return second;
		}
		public String getTime() {
			return time;
		}
		public String getContent() {
			return content;
		}
		public String getUname() {
			return uname;
		}
	}
}
