package cn.com.evrilor.protocol;

/**
 * 服务器通用返回结果：只含状态和提示信息
 */
public class JsonReturnsResultBean {
	private String status;// 状态 1成功 0失败 101未登录 102账号不可用
	private String msg;// 提示信息

	/** 获取状态 */
	public String getStatus() {
		return status;
	}

	/** 获取提示信息 */
	public String getMsg() {
		return msg;
	}
}
