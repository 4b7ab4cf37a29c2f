/*
 * Holds the reply to an admin count request. The count comes back as a string in data and has to
 * be parsed before it can be used as a number.
 */
package cn.com.evrilor.post_manage.protocol;

/** 邮局管理员人数返回数据 */
public class AdminNumBean {
	/** 状态：1成功，0失败，101未登录 */
	private String status;
	/** 提示信息 */
	private String msg;
	/** 管理员人数 */
	private String data;

	/** 获取状态：1成功，0失败，101未登录 */
	public String getStatus() {
		return status;
	}

	/** 获取提示信息 */
	public String getMsg() {
		return msg;
	}

	/** 获取管理员人数 */
	public String getData() {
		return data;
	}
}
