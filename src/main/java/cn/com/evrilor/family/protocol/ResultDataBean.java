/*
 * Wraps a generic server reply of status, message and one data object whose only field is a URL or
 * id string.
 */
package cn.com.evrilor.family.protocol;

/** 接口返回结果 */
public class ResultDataBean {
	private String status;// 状态
	private String msg;// 提示信息
	private DataBean data;

	public String getStatus() {
		return status;
	}
	public String getMsg() {
		return msg;
	}
	public DataBean getData() {
		return data;
	}

	/** 返回的数据 */
	public static class DataBean {
		private String url;// 新记录的地址或id

		public String getUrl() {
			return url;
		}
	}
}
