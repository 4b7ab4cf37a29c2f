/*
 * Holds the reply to a lookup of a family by its number: the status string, a message and, on
 * success, the matching family's id, name and icon. Only getters exist, so a bean that was never
 * populated returns null throughout.
 */
package cn.com.evrilor.family_manage.protocol;

/** 按家族号查询家族返回数据 */
public class DetectionFamilyBean {
	/** 状态：1成功，0失败，101未登录 */
	private String status;
	/** 提示信息 */
	private String msg;
	/** 家族信息 */
	private DetectionFamilyDataBean data;

	/** 获取状态：1成功，0失败，101未登录 */
	public String getStatus() {
		return status;
	}

	/** 获取提示信息 */
	public String getMsg() {
		return msg;
	}

	/** 获取家族信息 */
	public DetectionFamilyDataBean getData() {
		return data;
	}

	/** 查到的家族 */
	public static class DetectionFamilyDataBean {
		/** 家族id */
		private String id;
		/** 家族名称 */
		private String name;
		/** 家族头像 */
		private String icon;

		/** 获取家族id */
		public String getId() {
			return id;
		}

		/** 获取家族名称 */
		public String getName() {
			return name;
		}

		/** 获取家族头像 */
		public String getIcon() {
			return icon;
		}
	}
}
