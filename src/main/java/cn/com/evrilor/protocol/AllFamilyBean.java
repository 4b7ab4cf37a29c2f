/*
 * Holds the list of families a user belongs to, with a status but no message field. Each family
 * entry gives ids, a number, a name, a status, a picture and an icon, all as strings.
 */
package cn.com.evrilor.protocol;

import java.util.List;

/**
 * 用户所在家庭列表返回数据
 */
public class AllFamilyBean {
	private String status;
	private List<AllFamilyDataBean> data;

	/** 获取状态 */
	public String getStatus() {
		return status;
	}

	/** 获取家庭列表 */
	public List<AllFamilyDataBean> getData() {
		return data;
	}

	/**
	 * 单个家庭
	 */
	public class AllFamilyDataBean {
		private String id;// 家庭id
		private String cid;
		private String boxnum;// 家庭编号
		private String name;// 家庭名称
		private String status;// 状态
		private String attachment;// 家庭图片
		private String icon;// 家庭头像

		/** 获取家庭id */
		public String getId() {
			return id;
		}

		/** 获取cid */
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

		/** 获取家庭图片 */
		public String getAttachment() {
			return attachment;
		}

		/** 获取家庭头像 */
		public String getIcon() {
			return icon;
		}
	}
}
