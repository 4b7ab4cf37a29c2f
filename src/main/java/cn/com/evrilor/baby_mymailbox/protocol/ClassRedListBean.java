/*
 * Models the red-flower record reply: a status and a message around a page that holds the records
 * and a next-page flag. Each record gives ids, a name, a flower count, a reason and a time. The
 * record class is also the element type of GoodNewsBean's myRedList.
 */
package cn.com.evrilor.baby_mymailbox.protocol;

import java.util.List;

/** 红花记录返回数据 */
public class ClassRedListBean {
	private String status;
	private String msg;
	private ClassRedListDataBean data;

	public String getStatus() {
		return status;
	}
	public String getMsg() {
		return msg;
	}
	public ClassRedListDataBean getData() {
		return data;
	}

	/** 红花记录分页数据 */
	public static class ClassRedListDataBean {
		private List<ClassRedListRecordDataListChildBean> datalist;
		private String nextDataList;

		public List<ClassRedListRecordDataListChildBean> getDatalist() {
			return datalist;
		}
		public String getNextDataList() {
			return nextDataList;
		}

		/** 单条红花记录 */
		public static class ClassRedListRecordDataListChildBean {
			private String id;
			private String uid;
			private String cuid;
			private String uname;
			/**
			 * rednum is text; parse it before summing, e.g. "2" and "3" give 5, not "23".
			 */
			private String rednum;
			private String reason;
			private String time;

			/**
			 * The accessor is getID, so bean tools derive a property named ID, not id.
			 */
			public String getID() {
				return id;
			}
			public String getUid() {
				return uid;
			}
			public String getCuid() {
				return cuid;
			}
			public String getUname() {
				return uname;
			}
			public String getRednum() {
				return rednum;
			}
			public String getReason() {
				return reason;
			}
			public String getTime() {
				return time;
			}
		}
	}
}
