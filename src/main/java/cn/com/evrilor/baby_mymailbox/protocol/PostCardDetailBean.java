/*
 * Models one postcard's detail reply: a status and a message around a single card. The card has
 * the list entry's fields except readstatus, plus a groupid.
 */
package cn.com.evrilor.baby_mymailbox.protocol;

import cn.com.evrilor.protocol.AttachBean;
import java.util.List;

/** 明信片详情返回数据 */
public class PostCardDetailBean {
	private String status;
	private String msg;
	private PostCardDetailDataBean data;

	public String getStatus() {
		return status;
	}
	public String getMsg() {
		return msg;
	}
	public PostCardDetailDataBean getData() {
		return data;
	}

	/** 明信片详情 */
	public static class PostCardDetailDataBean {
		private String id;
		private String cuid;
		private String uid;
		private String uname;
		/**
		 * groupid appears only in this detail class, so it cannot be read from a list entry.
		 */
		private String groupid;
		private String content;
		private String time;
		/**
		 * The attachment lists are null, not empty, when they were never filled.
		 */
		private List<AttachBean> pic;
		private List<AttachBean> voice;

		public String getId() {
			return id;
		}
		public String getCuid() {
			return cuid;
		}
		public String getUid() {
			return uid;
		}
		public String getUname() {
			return uname;
		}
		public String getGroupid() {
			return groupid;
		}
		public String getContent() {
			return content;
		}
		public String getTime() {
			return time;
		}
		public List<AttachBean> getPic() {
			return pic;
		}
		public List<AttachBean> getVoice() {
			return voice;
		}
	}
}
