/*
 * Models a profile response as a status, a message and one nested record of personal details, all
 * exposed through getters only. Neither class declares setters or constructors, so a fresh
 * instance returns null from every getter until its fields are filled from outside the class.
 */
package cn.com.evrilor.baby.protocol;

/** 个人档案 */
public class MyRecordBean {
	private String status;// 状态
	private String msg;// 提示信息
	/**
	 * getData can return null, for example on a freshly built instance, so check it before calling
	 * the nested getters.
	 */
	private MyRecordDataBean data;

	public String getStatus() {
		return status;
	}
	public String getMsg() {
		return msg;
	}
	public MyRecordDataBean getData() {
		return data;
	}

	/** 档案数据 */
	public static class MyRecordDataBean {
		/**
		 * Every detail is a String, including height, weight and the clothing and shoe sizes, so
		 * numbers come back as text and need parsing before comparison.
		 */
		private String uid;
		private String height;// 身高
		private String weight;// 体重
		private String occupation;// 职业
		private String company;// 单位
		private String constellation;// 星座
		private String zodiac;// 生肖
		private String homeadress;// 家庭住址
		private String homephone;// 家庭电话
		private String favorite;// 兴趣爱好
		private String bloodtype;// 血型
		private String disease;// 慢性病
		private String allergic;// 过敏史
		private String dresscode;// 衣码
		private String shoescode;// 鞋码
		private String specialty;// 特长
		private String motto;// 座右铭
		/**
		 * memorial is free text; no date format is enforced here.
		 */
		private String memorial;// 纪念日

		public String getUid() {
			return uid;
		}
		public String getHeight() {
			return height;
		}
		public String getWeight() {
			return weight;
		}
		public String getOccupation() {
			return occupation;
		}
		public String getCompany() {
			return company;
		}
		public String getConstellation() {
			return constellation;
		}
		public String getZodiac() {
			return zodiac;
		}
		public String getHomeadress() {
			return homeadress;
		}
		public String getHomephone() {
			return homephone;
		}
		public String getFavorite() {
			return favorite;
		}
		public String getBloodtype() {
			return bloodtype;
		}
		public String getDisease() {
			return disease;
		}
		public String getAllergic() {
			return allergic;
		}
		public String getDresscode() {
			return dresscode;
		}
		public String getShoescode() {
			return shoescode;
		}
		public String getSpecialty() {
			return specialty;
		}
		public String getMotto() {
			return motto;
		}
		public String getMemorial() {
			return memorial;
		}
	}
}
