/*
 * Models a family-post detail response: status and msg, then one data object with the author,
 * text, time, counters, an optional voice clip with its length, and a list of attachments. All
 * fields stay null unless filled by reflection, so callers check data and piclist before use.
 */
package cn.com.evrilor.family.protocol;

import cn.com.evrilor.protocol.AttachBean;
import java.util.List;

/** 家人动态详情 */
public class FamilyDynamicDetailBean {
	private String status;// 状态
	private String msg;// 提示信息
	private FamilyDynamicDetailDataBean data;

	public String getStatus() {
		return status;
	}
	public String getMsg() {
		return msg;
	}
	public FamilyDynamicDetailDataBean getData() {
		return data;
	}

	/** 动态详情数据 */
	public static class FamilyDynamicDetailDataBean {
		private String uid;// 发布者
		private String uname;// 发布者名称
		private String content;// 内容
		private String time;// 时间
		/**
		 * The like and comment counts arrive as text and must be parsed before any arithmetic.
		 */
		private String praise;// 赞数
		private String comments;// 评论数
		private String voice;// 语音路径
		private String second;// 语音秒数
		/**
		 * Returned as the stored list, not a copy, so changes made by a caller show through the
		 * bean.
		 */
		private List<AttachBean> piclist;// 图片列表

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
		public String getPraise() {
			return praise;
		}
		public String getComments() {
			return comments;
		}
		public String getVoice() {
			return voice;
		}
		public String getSecond() {
			return second;
		}
		public List<AttachBean> getPiclist() {
			return piclist;
		}
	}
}
