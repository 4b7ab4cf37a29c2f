/*
 * Holds the diary-detail response. Its data carries author ids and name, text, a voice path with
 * its seconds, a weather picture, the diary time and a list of picture entries. Everything is a
 * string with getters only.
 */
package cn.com.evrilor.baby.protocol;

import java.util.List;

/** 日记详情返回数据 */
public class DiaryDetailBean {
	private String status;
	private String msg;
	private DiaryDetailDataBean data;

	public String getStatus() {
		return status;
	}
	public String getMsg() {
		return msg;
	}
	public DiaryDetailDataBean getData() {
		return data;
	}

	/** 日记详情 */
	public static class DiaryDetailDataBean {
		private String id;
		private String uid;
		private String uname;
		private String content;
		private String voice;
		/**
		 * Text like every other field, so a duration display has to parse it.
		 */
		private String second;
		private String weatherpic;
		private String mytime;
		/**
		 * Each entry pairs a picture id with its path.
		 */
		private List<DiaryPicList> piclist;

		public String getId() {
			return id;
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
		public String getVoice() {
			return voice;
		}
		public String getSecond() {
			return second;
		}
		public String getWeatherpic() {
			return weatherpic;
		}
		public String getMytime() {
			return mytime;
		}
		public List<DiaryPicList> getPiclist() {
			return piclist;
		}

		/** 日记图片 */
		public static class DiaryPicList {
			private String id;
			private String pic;

			public String getId() {
				return id;
			}
			public String getPic() {
				return pic;
			}
		}
	}
}
