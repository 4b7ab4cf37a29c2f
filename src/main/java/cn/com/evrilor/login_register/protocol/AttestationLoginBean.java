/*
 * Holds the login authentication reply: status, message and a data object with a single token
 * string. The data class is non-static, so it needs an enclosing reply instance.
 */
package cn.com.evrilor.login_register.protocol;

/**
 * 登录认证返回数据（m=users&a=authorize）
 */
public class AttestationLoginBean {
	private String status;// 状态 1成功
	private String msg;// 提示信息
	private AttestationDataBean data;

	/** 获取状态 */
	public String getStatus() {
		return status;
	}

	/** 获取提示信息 */
	public String getMsg() {
		return msg;
	}

	/** 获取认证数据 */
	public AttestationDataBean getData() {
		return data;
	}

	/**
	 * 认证数据
	 */
	public class AttestationDataBean {
		private String token;// 换取accesstoken用的令牌

		/** 获取令牌 */
		public String getToken() {
			return token;
		}
	}
}
