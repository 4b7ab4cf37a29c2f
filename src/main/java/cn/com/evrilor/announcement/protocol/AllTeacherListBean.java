/*
 * Holds a staff-list response in the shape Gson maps it to. It has status and msg strings plus a
 * data object with three separate lists of TeacherListDetailBean: principal, class and nursery.
 */
package cn.com.evrilor.announcement.protocol;

import java.util.List;

public class AllTeacherListBean {

	private String status;
	private String msg;
	private AllTeacherListDataBean data;
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getMsg() {
		return msg;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	public AllTeacherListDataBean getData() {
		return data;
	}
	public void setData(AllTeacherListDataBean data) {
		this.data = data;
	}
	
	
	
	/**
	 * A non-static inner class, so each instance belongs to an enclosing AllTeacherListBean. Any
	 * of its lists is null when the JSON omits that key.
	 */
	public class AllTeacherListDataBean {
		private List<TeacherListDetailBean> principallist;
		private List<TeacherListDetailBean> classlist;
		private List<TeacherListDetailBean> nurserylist;
		public List<TeacherListDetailBean> getPrincipallist() {
			return principallist;
		}

		public void setPrincipallist(List<TeacherListDetailBean> principallist) {
			this.principallist = principallist;
		}

		public List<TeacherListDetailBean> getClasslist() {
			return classlist;
		}

		public void setClasslist(List<TeacherListDetailBean> classlist) {
			this.classlist = classlist;
		}

		public List<TeacherListDetailBean> getNurserylist() {
			return nurserylist;
		}

		public void setNurserylist(List<TeacherListDetailBean> nurserylist) {
			this.nurserylist = nurserylist;
		}

	}
}
