package cn.com.evrilor.login_register.protocol;

import java.util.List;

/**
 * 登录后获取的宝宝和家庭列表（GET_BABY_LIST_NEW）
 */
public class BabyOrFamilyBean {
	private String status;// 状态 1成功
	private String msg;// 提示信息
	private BabyOrFamilyListBean data;

	/** 获取状态 */
	public String getStatus() {
		return status;
	}

	/** 获取提示信息 */
	public String getMsg() {
		return msg;
	}

	/** 获取宝宝和家庭列表 */
	public BabyOrFamilyListBean getData() {
		return data;
	}

	/**
	 * 宝宝和家庭列表
	 */
	public class BabyOrFamilyListBean {
		private List<BabyListBean> baby;// 宝宝列表
		private List<FamilyListBean> family;// 家庭列表

		/** 获取宝宝列表 */
		public List<BabyListBean> getBaby() {
			return baby;
		}

		/** 获取家庭列表 */
		public List<FamilyListBean> getFamily() {
			return family;
		}

		/**
		 * 单个宝宝
		 */
		public class BabyListBean {
			private String bid;// 宝宝id
			private String cid;// 创建者id
			private String uid;// 用户id
			private String admin;// 是否管理员
			private String bname;// 宝宝名称
			private String sex;// 性别
			private String boxnum;// 邮局编号
			private String year;// 出生年
			private String month;// 出生月
			private String day;// 出生日
			private String relation;// 与宝宝的关系
			private String status;// 状态 1已关联 -1审核中
			private String nurseryid;// 幼儿园id
			private String nurseryname;// 幼儿园名称
			private String nurserystatus;// 幼儿园绑定状态
			private String nurseryurl;// 幼儿园服务器地址

			/** 获取宝宝id */
			public String getBid() {
				return bid;
			}

			/** 获取创建者id */
			public String getCid() {
				return cid;
			}

			/** 获取用户id */
			public String getUid() {
				return uid;
			}

			/** 获取是否管理员 */
			public String getAdmin() {
				return admin;
			}

			/** 获取宝宝名称 */
			public String getBname() {
				return bname;
			}

			/** 获取性别 */
			public String getSex() {
				return sex;
			}

			/** 获取邮局编号 */
			public String getBoxnum() {
				return boxnum;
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

			/** 获取与宝宝的关系 */
			public String getRelation() {
				return relation;
			}

			/** 获取状态 */
			public String getStatus() {
				return status;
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

			/** 获取幼儿园服务器地址 */
			public String getNurseryurl() {
				return nurseryurl;
			}
		}

		/**
		 * 单个家庭
		 */
		public class FamilyListBean {
			private String id;// 家庭id
			private String cid;// 创建者id
			private String boxnum;// 家庭编号
			private String name;// 家庭名称
			private String status;// 状态 1已加入 -1审核中
			private String icon;// 家庭头像
			private String attachment;// 家庭图片

			/** 获取家庭id */
			public String getId() {
				return id;
			}

			/** 获取创建者id */
			public String getCid() {
				return cid;
			}

			/** 获取家庭编号 */
			public String getBoxnum() {
				return boxnum;
			}

			/** 获取家庭名称 */
			public String getName() {
				return name;
			}

			/** 获取状态 */
			public String getStatus() {
				return status;
			}

			/** 获取家庭头像 */
			public String getIcon() {
				return icon;
			}

			/** 获取家庭图片 */
			public String getAttachment() {
				return attachment;
			}
		}
	}
}
