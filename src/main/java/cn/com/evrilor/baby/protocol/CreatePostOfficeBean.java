/*
 * Holds the create-post-office (family) response: status, msg and the new entry's id, bid and box
 * number, all strings with getters only.
 */
package cn.com.evrilor.baby.protocol;

/** 创建邮局（家族）返回数据 */
public class CreatePostOfficeBean {
	private String status;
	private String msg;
	private CreatePostOfficeDataBean data;

	public String getStatus() {
		return status;
	}
	public String getMsg() {
		return msg;
	}
	public CreatePostOfficeDataBean getData() {
		return data;
	}

	/** 新建邮局（家族）的编号 */
	public static class CreatePostOfficeDataBean {
		private String id;
		private String bid;
		private String boxnum;

		public String getId() {
			return id;
		}
		public String getBid() {
			return bid;
		}
		public String getBoxnum() {
			return boxnum;
		}
	}
}
