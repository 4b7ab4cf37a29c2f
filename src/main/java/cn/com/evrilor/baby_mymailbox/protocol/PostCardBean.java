/*
 * Models the postcard list reply: a status and a message around a page with postcards and a
 * next-page flag. Each postcard holds sender fields, content, a time, a read flag, and picture and
 * voice attachment lists, all with getters only.
 */
package cn.com.evrilor.baby_mymailbox.protocol;

import cn.com.evrilor.protocol.AttachBean;
import java.util.List;

/** 明信片列表返回数据 */
public class PostCardBean {
	private String status;
	private String msg;
	private PostCardDataBean data;

	public String getStatus() {
		return status;
	}
	public String getMsg() {
		return msg;
	}
	public PostCardDataBean getData() {
		return data;
	}

	/** 明信片分页数据 */
	public static class PostCardDataBean {
		private List<PostCardDataListBean> datalist;
		private String nextDataList;

		public List<PostCardDataListBean> getDatalist() {
			return datalist;
		}
		public String getNextDataList() {
			return nextDataList;
		}

		/** 单张明信片 */
		public static class PostCardDataListBean {
			private String id;
			private String cuid;
			private String uid;
			private String uname;
			private String content;
			private String time;
			/**
			 * readstatus is text and is null when absent; test it with the constant on the left.
			 */
			private String readstatus;
			/**
			 * pic and voice are separate lists of AttachBean, each null when the source had none.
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
			public String getContent() {
				return content;
			}
			public String getTime() {
				return time;
			}
			public String getReadstatus() {
				return readstatus;
			}
			public List<AttachBean> getPic() {
				return pic;
			}
			public List<AttachBean> getVoice() {
				return voice;
			}
		}
	}
}
