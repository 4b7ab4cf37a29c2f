/*
 * Groups the strings parentsjob, other and target with an ExDataBean and a SyllabusListBean; no
 * method links the fields, so each can be set, left null or replaced alone.
 */
package cn.com.evrilor.baby_classpackage.protocol;

public class SyllabusDataBean {
	private String parentsjob;
	private String other;
	/**
	 * ExDataBean is a non-static inner class, so building one needs an existing SyllabusDataBean,
	 * as in outer.new ExDataBean().
	 */
	private ExDataBean extenddata;
	/**
	 * Points at the SyllabusListBean that carries the w1 to w7 slots.
	 */
	private SyllabusListBean list;
	private String target;

	public String getParentsjob() {
		return parentsjob;
	}

	public void setParentsjob(String parentsjob) {
		this.parentsjob = parentsjob;
	}

	public String getOther() {
		return other;
	}

	public void setOther(String other) {
		this.other = other;
	}

	public ExDataBean getExtenddata() {
		return extenddata;
	}

	public void setExtenddata(ExDataBean extenddata) {
		this.extenddata = extenddata;
	}

	public SyllabusListBean getList() {
		return list;
	}

	public void setList(SyllabusListBean list) {
		this.list = list;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	/**
	 * Five string fields with plain accessors; none is parsed here, so any format checks fall to
	 * callers.
	 */
	public class ExDataBean {
		private String weektime;
		private String weekday;
		private String showweek;
		private String showy;
		private String semester;
		public String getWeektime() {
			return weektime;
		}
		public void setWeektime(String weektime) {
			this.weektime = weektime;
		}
		public String getWeekday() {
			return weekday;
		}
		public void setWeekday(String weekday) {
			this.weekday = weekday;
		}
		public String getShowweek() {
			return showweek;
		}
		public void setShowweek(String showweek) {
			this.showweek = showweek;
		}
		public String getShowy() {
			return showy;
		}
		public void setShowy(String showy) {
			this.showy = showy;
		}
		public String getSemester() {
			return semester;
		}
		public void setSemester(String semester) {
			this.semester = semester;
		}
	}
}
