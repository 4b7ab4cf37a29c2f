/*
 * Holds one page of leave records: status and message, then a page object with the records and a
 * next-page flag. Each record keeps eleven string fields, including ids, names, content, start,
 * end and record times, a status and a group id.
 */
package cn.com.evrilor.protocol;

import java.util.List;

/** 请假记录返回数据 */
public class LeaveRecordBean {
	private String status;
	private String msg;
	private DataBean data;

	public String getStatus() {
		return status;
	}
	public String getMsg() {
		return msg;
	}
	public DataBean getData() {
		return data;
	}

	/** 请假记录分页数据 */
	public static class DataBean {
		private List<DataListBean> datalist;
		private String nextDataList;

		public List<DataListBean> getDatalist() {
			return datalist;
		}
		public String getNextDataList() {
			return nextDataList;
		}

		/** 请假记录 */
		public static class DataListBean {
			private String id;
			private String sname;
			private String sid;
			private String content;
			private String starttime;
			private String endtime;
			private String time;
			/**
			 * This per-record status is separate from the reply-level status on the outer bean.
			 */
			private String status;
			private String uname;
			private String affirmname;
			private String groupid;

			public String getId() {
				return id;
			}
			public String getSname() {
				return sname;
			}
			public String getSid() {
				return sid;
			}
			public String getContent() {
				return content;
			}
			public String getStarttime() {
				return starttime;
			}
			public String getEndtime() {
				return endtime;
			}
			public String getTime() {
				return time;
			}
			public String getStatus() {
				return status;
			}
			public String getUname() {
				return uname;
			}
			public String getAffirmname() {
				return affirmname;
			}
			public String getGroupid() {
				return groupid;
			}
		}
	}
}
