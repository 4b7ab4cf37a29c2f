/*
 * Models a response listing the photos in one album: status, msg, and per photo an id, uploader,
 * time, file path and caption text. All are Strings that stay null until filled.
 */
package cn.com.evrilor.family.protocol;

import java.util.List;

/** 相册内的照片 */
public class FamilyPhotosDetailBean {
	private String status;// 状态
	private String msg;// 提示信息
	private List<FamilyPhotosDetailDataBean> data;

	public String getStatus() {
		return status;
	}
	public String getMsg() {
		return msg;
	}
	public List<FamilyPhotosDetailDataBean> getData() {
		return data;
	}

	/** 一张照片 */
	public static class FamilyPhotosDetailDataBean {
		private String id;// 照片id
		private String uid;// 上传者
		private String time;// 时间
		private String attachment;// 照片路径
		/**
		 * The caption can be absent, so check for null or empty text before showing it.
		 */
		private String extend;// 说明

		public String getId() {
			return id;
		}
		public String getUid() {
			return uid;
		}
		public String getTime() {
			return time;
		}
		public String getAttachment() {
			return attachment;
		}
		public String getExtend() {
			return extend;
		}
	}
}
