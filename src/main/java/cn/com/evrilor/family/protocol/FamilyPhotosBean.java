/*
 * Models a paged album-list response nested three levels deep. The outer object holds status and
 * msg, FamilyPhotosDataBean holds the next-page flag and the items, and each
 * FamilyPhotosDataListBean is one album.
 */
package cn.com.evrilor.family.protocol;

import java.util.List;

/** 家庭相册列表 */
public class FamilyPhotosBean {
	private String status;// 状态
	private String msg;// 提示信息
	private FamilyPhotosDataBean data;

	public String getStatus() {
		return status;
	}
	public String getMsg() {
		return msg;
	}
	public FamilyPhotosDataBean getData() {
		return data;
	}

	/** 相册列表数据 */
	public static class FamilyPhotosDataBean {
		/**
		 * The next-page indicator is text, so compare its string value to decide whether to fetch
		 * another page.
		 */
		private String nextDataList;// 是否还有下一页
		private List<FamilyPhotosDataListBean> datalist;

		public String getNextDataList() {
			return nextDataList;
		}
		public List<FamilyPhotosDataListBean> getDatalist() {
			return datalist;
		}

		/** 一个相册 */
		public static class FamilyPhotosDataListBean {
			private String id;// 相册id
			private String name;// 相册名称
			/**
			 * The cover is one String, and nothing checks whether it is empty.
			 */
			private String attachment;// 封面
			private String time;// 时间
			private String uid;// 创建者

			public String getId() {
				return id;
			}
			public String getName() {
				return name;
			}
			public String getAttachment() {
				return attachment;
			}
			public String getTime() {
				return time;
			}
			public String getUid() {
				return uid;
			}
		}
	}
}
