/*
 * Holds one page of the timeline response: status, msg and a data object pairing entries with a
 * next-page flag. Each entry carries ids, poster and child names, module, content, time,
 * explanation, relation, attachment and source. All fields are strings with getters only.
 */
package cn.com.evrilor.baby.protocol;

import java.util.List;

/** 时光轴返回数据 */
public class FusionBean {
	private String status;
	private String msg;
	private FusionDataBean data;

	public String getStatus() {
		return status;
	}
	public String getMsg() {
		return msg;
	}
	public FusionDataBean getData() {
		return data;
	}

	/** 时光轴分页数据 */
	public static class FusionDataBean {
		private List<FusionDateListBean> datalist;
		/**
		 * A string flag, like the other paged responses here, so callers compare it as text.
		 */
		private String nextDataList;

		public List<FusionDateListBean> getDatalist() {
			return datalist;
		}
		public String getNextDataList() {
			return nextDataList;
		}
	}

	/** 时光轴单条动态 */
	public static class FusionDateListBean {
		private String id;
		private String pid;
		private String bid;
		private String uid;
		private String uname;
		private String bname;
		private String module;
		private String content;
		private String time;
		private String explain;
		private String relation;
		/**
		 * One string field, so any list of attachments has to be split or parsed by the caller.
		 */
		private String attachment;
		private String source;

		public String getId() {
			return id;
		}
		public String getPid() {
			return pid;
		}
		public String getBid() {
			return bid;
		}
		public String getUid() {
			return uid;
		}
		public String getUname() {
			return uname;
		}
		public String getBname() {
			return bname;
		}
		public String getModule() {
			return module;
		}
		public String getContent() {
			return content;
		}
		public String getTime() {
			return time;
		}
		public String getExplain() {
			return explain;
		}
		public String getRelation() {
			return relation;
		}
		public String getAttachment() {
			return attachment;
		}
		public String getSource() {
			return source;
		}
	}
}
