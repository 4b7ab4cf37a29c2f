/*
 * Holds one page of growth diary entries: status and message, then a page with the entries and a
 * next-page flag. Each entry carries ids, text, two time strings, voice and attachment references,
 * and a list of rid holders. Every nested type is static, so entries can be built without an outer
 * instance.
 */
package cn.com.evrilor.protocol;

import java.util.List;

/** 成长日记列表返回数据 */
public class GrowDiaryBean {
	private String status;
	private String msg;
	private GrowDiaryDataBean data;

	public String getStatus() {
		return status;
	}
	public String getMsg() {
		return msg;
	}
	public GrowDiaryDataBean getData() {
		return data;
	}

	/** 成长日记分页数据 */
	public static class GrowDiaryDataBean {
		private List<GrowDiaryDataListBean> datalist;
		private String nextDataList;

		public List<GrowDiaryDataListBean> getDatalist() {
			return datalist;
		}
		public String getNextDataList() {
			return nextDataList;
		}

		/** 单条日记 */
		public static class GrowDiaryDataListBean {
			private String id;
			private String uid;
			private String content;
			private String mytime;
			private String time;
			private String voice;
			private String attachment;
			/**
			 * Each IdList wraps a single rid string, so collecting the ids means calling getRid on
			 * every element.
			 */
			private List<IdList> rids;

			public String getId() {
				return id;
			}
			public String getUid() {
				return uid;
			}
			public String getContent() {
				return content;
			}
			public String getMytime() {
				return mytime;
			}
			public String getTime() {
				return time;
			}
			public String getVoice() {
				return voice;
			}
			public String getAttachment() {
				return attachment;
			}
			public List<IdList> getRids() {
				return rids;
			}
		}

		/** 日记可见对象 */
		public static class IdList {
			private String rid;

			public String getRid() {
				return rid;
			}
		}
	}
}
