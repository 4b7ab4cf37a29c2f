/*
 * Holds profile data for a contact: a status with no message, and a data object with three name
 * fields, a birth date split into parts, and a telephone number.
 */
package cn.com.evrilor.protocol;

/**
 * 未知联系人资料返回数据
 */
public class UnKnownContactBean {
	private String status;
	private UnKnownContactDataBean data;

	/** 获取状态 */
	public String getStatus() {
		return status;
	}

	/** 获取联系人资料 */
	public UnKnownContactDataBean getData() {
		return data;
	}

	/**
	 * 联系人资料
	 */
	public class UnKnownContactDataBean {
		private String username;// 用户名
		private String nickname;// 昵称
		private String fnotename;// 备注名
		/**
		 * The birth date arrives as three separate strings, so building a date means parsing year,
		 * month and day one by one.
		 */
		private String year;// 出生年
		private String month;// 出生月
		private String day;// 出生日
		private String telephone;// 电话

		/** 获取用户名 */
		public String getUsername() {
			return username;
		}

		/** 获取昵称 */
		public String getNickname() {
			return nickname;
		}

		/** 获取备注名 */
		public String getFnotename() {
			return fnotename;
		}

		/** 获取出生年 */
		public String getYear() {
			return year;
		}

		/** 获取出生月 */
		public String getMonth() {
			return month;
		}

		/** 获取出生日 */
		public String getDay() {
			return day;
		}

		/** 获取电话 */
		public String getTelephone() {
			return telephone;
		}
	}
}
