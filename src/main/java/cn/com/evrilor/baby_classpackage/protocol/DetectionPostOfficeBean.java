/*
 * Holds the response of a post-office lookup: a status string, a message, and a nested object
 * describing the baby who owns the post office and its kindergarten binding. Nothing in either
 * class assigns a field. The fields therefore hold values only if they are filled reflectively,
 * for example by a JSON parser. A getter returns null for any key the payload lacked. Every value
 * stays a string, including the birth date parts and the sex flag, so any conversion is left to
 * the caller.
 */
package cn.com.evrilor.baby_classpackage.protocol;

/** 按邮局号查询宝宝邮局返回数据 */
public class DetectionPostOfficeBean {
	/** 状态：1成功，0失败，101未登录 */
	private String status;
	/** 提示信息 */
	private String msg;
	/** 宝宝信息 */
	private DetectionPostOfficeDataBean data;

	/** 获取状态：1成功，0失败，101未登录 */
	public String getStatus() {
		// Status is text, so compare it with equals("1") rather than parsing it; a null status
		// fails that test without throwing.
		return status;
	}

	/** 获取提示信息 */
	public String getMsg() {
		return msg;
	}

	/** 获取宝宝信息 */
	public DetectionPostOfficeDataBean getData() {
		return data;
	}

	/** 邮局所属的宝宝 */
	public static class DetectionPostOfficeDataBean {
		/** 宝宝id */
		private String uid;
		/** 宝宝名称 */
		private String username;
		/** 邮局创建人uid */
		private String cid;
		/** 性别：1男，其他女 */
		private String sex;
		/** 出生年 */
		private String year;
		/** 出生月 */
		private String month;
		/** 出生日 */
		private String day;
		/** 所在城市 */
		private String cityname;
		/** 绑定手机号 */
		private String telephone;
		/** 幼儿园id */
		private String nurseryid;
		/** 幼儿园名称 */
		private String nurseryname;
		/** 幼儿园绑定状态 */
		private String nurserystatus;
		/** 幼儿园接口地址 */
		private String nurseryurl;

		/** 获取宝宝id */
		public String getUid() {
			return uid;
		}

		/** 获取宝宝名称 */
		public String getUsername() {
			return username;
		}

		/** 获取邮局创建人uid */
		public String getCid() {
			return cid;
		}

		/** 获取性别：1男，其他女 */
		public String getSex() {
			return sex;
		}

		/** 获取出生年 */
		public String getYear() {
			// Year, month and day arrive as three separate strings, any of which may be null, so a
			// full date needs all three checked before they are combined.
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

		/** 获取所在城市 */
		public String getCityname() {
			return cityname;
		}

		/** 获取绑定手机号 */
		public String getTelephone() {
			return telephone;
		}

		/** 获取幼儿园id */
		public String getNurseryid() {
			return nurseryid;
		}

		/** 获取幼儿园名称 */
		public String getNurseryname() {
			return nurseryname;
		}

		/** 获取幼儿园绑定状态 */
		public String getNurserystatus() {
			return nurserystatus;
		}

		/** 获取幼儿园接口地址 */
		public String getNurseryurl() {
			return nurseryurl;
		}
	}
}
