/*
 * Holds the reply to a request to link a post office; it carries only the status code and message.
 */
package cn.com.evrilor.post_manage.protocol;

/** 申请关联邮局（家族）返回数据 */
public class RelatePostOfficeBean {
	/** 状态：1成功，0失败，101未登录 */
	private String status;
	/** 提示信息 */
	private String msg;

	/** 获取状态：1成功，0失败，101未登录 */
	public String getStatus() {
		return status;
	}

	/** 获取提示信息 */
	public String getMsg() {
		return msg;
	}
}
