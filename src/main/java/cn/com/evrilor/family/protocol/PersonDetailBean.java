/*
 * Holds a parsed family-member detail reply: a status and a message, plus a data object that
 * groups the linked babies, the families the person belongs to and the person's own names. Each
 * class exposes only getters over private fields, so nothing here writes them. A bean made with
 * the default constructor returns null from every getter, and lists come back by reference, not
 * copied.
 */
package cn.com.evrilor.family.protocol;

import java.util.List;

/** 家人详细信息 */
public class PersonDetailBean {
	private String status;// 状态
	private String msg;// 提示信息
	private DetailDataBean data;

	public String getStatus() {
		return status;
	}
	public String getMsg() {
		return msg;
	}
	public DetailDataBean getData() {
		return data;
	}

	/** 详细信息数据 */
	public static class DetailDataBean {
		/**
		 * Stays null unless populated, so callers check it before iterating.
		 */
		private List<DetailDataBabyBean> baby;// 宝宝
		private List<DetailDataFamilyBean> family;// 家族
		private DetailDataSelfBean self;// 本人

		public List<DetailDataBabyBean> getBaby() {
			return baby;
		}
		public List<DetailDataFamilyBean> getFamily() {
			return family;
		}
		public DetailDataSelfBean getSelf() {
			return self;
		}
	}

	/** 关联的宝宝 */
	public static class DetailDataBabyBean {
		private String bid;
		private String bname;// 宝宝名称
		private String relation;// 关系

		public String getBid() {
			return bid;
		}
		public String getBname() {
			return bname;
		}
		public String getRelation() {
			return relation;
		}
	}

	/** 所在的家族 */
	public static class DetailDataFamilyBean {
		private String id;
		private String name;// 家族名称

		public String getId() {
			return id;
		}
		public String getName() {
			return name;
		}
	}

	/** 本人信息 */
	public static class DetailDataSelfBean {
		private String username;// 用户名
		private String nickname;// 昵称

		public String getUsername() {
			return username;
		}
		public String getNickname() {
			return nickname;
		}
	}
}
