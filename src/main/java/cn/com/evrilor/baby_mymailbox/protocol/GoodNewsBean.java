/*
 * Models the good-news (red-flower board) reply: a class name, a mybabyred entry, a babylist of
 * entries and a myRedList of records. The entries share GoodNewsDataListBean, and the records
 * reuse the record class from ClassRedListBean, so both replies' records can be handled by the
 * same code.
 */
package cn.com.evrilor.baby_mymailbox.protocol;

import java.util.List;

/** 喜讯（红花榜）返回数据 */
public class GoodNewsBean {
	private String status;
	private String msg;
	private GoodNewsDataBean data;

	public String getStatus() {
		return status;
	}
	public String getMsg() {
		return msg;
	}
	public GoodNewsDataBean getData() {
		return data;
	}

	/** 喜讯数据 */
	public static class GoodNewsDataBean {
		private String classname;
		/**
		 * mybabyred has the same type as the babylist entries, so one row view can show either.
		 */
		private GoodNewsDataListBean mybabyred;
		private List<GoodNewsDataListBean> babylist;
		private List<ClassRedListBean.ClassRedListDataBean.ClassRedListRecordDataListChildBean> myRedList;

		public String getClassname() {
			return classname;
		}
		public GoodNewsDataListBean getMybabyred() {
			return mybabyred;
		}
		public List<GoodNewsDataListBean> getBabylist() {
			return babylist;
		}
		public List<ClassRedListBean.ClassRedListDataBean.ClassRedListRecordDataListChildBean> getMyRedList() {
			return myRedList;
		}
	}

	/** 宝宝红花数 */
	public static class GoodNewsDataListBean {
		private String sid;
		private String bid;
		private String sname;
		private String rednum;
		/**
		 * rednum and allrednum are separate text counts; parse each one before doing arithmetic.
		 */
		private String allrednum;

		public String getSid() {
			return sid;
		}
		public String getBid() {
			return bid;
		}
		public String getSname() {
			return sname;
		}
		public String getRednum() {
			return rednum;
		}
		public String getAllrednum() {
			return allrednum;
		}
	}
}
