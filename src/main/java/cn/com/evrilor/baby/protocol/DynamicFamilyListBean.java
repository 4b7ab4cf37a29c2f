/*
 * Holds the response listing the families a post was sent to. data is a plain list, and each entry
 * exposes only rid.
 */
package cn.com.evrilor.baby.protocol;

import java.util.List;

/** 动态发送到的家族列表返回数据 */
public class DynamicFamilyListBean {
	private String status;
	private String msg;
	private List<DynamicFamilyListDataBean> data;

	public String getStatus() {
		return status;
	}
	public String getMsg() {
		return msg;
	}
	public List<DynamicFamilyListDataBean> getData() {
		return data;
	}

	/** 动态发送到的家族 */
	public static class DynamicFamilyListDataBean {
		private String rid;

		public String getRid() {
			return rid;
		}
	}
}
