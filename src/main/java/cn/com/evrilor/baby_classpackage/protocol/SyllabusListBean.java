/*
 * Holds seven SyllabusWeeKBean slots, w1 through w7, each with morning and afternoon lists of
 * key/value string pairs; the slots and lists are set and read separately, and any of them can be
 * null.
 */
package cn.com.evrilor.baby_classpackage.protocol;

import java.util.List;

public class SyllabusListBean {
	/**
	 * The seven fields are independent; setting one leaves the others as they were, so a partly
	 * filled bean is possible.
	 */
	private SyllabusWeeKBean w1;
	private SyllabusWeeKBean w2;
	private SyllabusWeeKBean w3;
	private SyllabusWeeKBean w4;
	private SyllabusWeeKBean w5;
	private SyllabusWeeKBean w6;
	private SyllabusWeeKBean w7;

	public SyllabusWeeKBean getW1() {
		return w1;
	}

	public void setW1(SyllabusWeeKBean w1) {
		this.w1 = w1;
	}

	public SyllabusWeeKBean getW2() {
		return w2;
	}

	public void setW2(SyllabusWeeKBean w2) {
		this.w2 = w2;
	}

	public SyllabusWeeKBean getW3() {
		return w3;
	}

	public void setW3(SyllabusWeeKBean w3) {
		this.w3 = w3;
	}

	public SyllabusWeeKBean getW4() {
		return w4;
	}

	public void setW4(SyllabusWeeKBean w4) {
		this.w4 = w4;
	}

	public SyllabusWeeKBean getW5() {
		return w5;
	}

	public void setW5(SyllabusWeeKBean w5) {
		this.w5 = w5;
	}

	public SyllabusWeeKBean getW6() {
		return w6;
	}

	public void setW6(SyllabusWeeKBean w6) {
		this.w6 = w6;
	}

	public SyllabusWeeKBean getW7() {
		return w7;
	}

	public void setW7(SyllabusWeeKBean w7) {
		this.w7 = w7;
	}

	/**
	 * Both inner classes are non-static, so each instance needs an enclosing SyllabusListBean, for
	 * example list.new SyllabusWeeKBean().
	 */
	public class SyllabusListDateBean {
		private String key;
		private String value;

		public String getKey() {
			return key;
		}

		public void setKey(String key) {
			this.key = key;
		}

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}
	}

	public class SyllabusWeeKBean {
		/**
		 * These lists allow repeated keys and keep their order; nothing here looks entries up by
		 * key.
		 */
		private List<SyllabusListDateBean> morning;
		private List<SyllabusListDateBean> afternoon;

		public List<SyllabusListDateBean> getMorning() {
			return morning;
		}

		public void setMorning(List<SyllabusListDateBean> morning) {
			this.morning = morning;
		}

		public List<SyllabusListDateBean> getAfternoon() {
			return afternoon;
		}

		public void setAfternoon(List<SyllabusListDateBean> afternoon) {
			this.afternoon = afternoon;
		}

	}

}
