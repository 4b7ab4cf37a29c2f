/*
 * Holds the login-authorization or registration reply: status, message and, on success, the access
 * token with its expiry, the user's id and name and the bound phone number. Its data class is
 * non-static, so each data instance belongs to an enclosing reply object.
 */
package cn.com.evrilor.login_register.protocol;

/**
 * 登录授权、注册返回数据（m=users&a=accessToken、m=users&a=register）
 */
public class AccreditLoginBean {
	private String status;// 状态 1成功
	private String msg;// 提示信息
	private AccreditDataBean data;

	/** 获取状态 */
	public String getStatus() {
		return status;
	}

	/** 获取提示信息 */
	public String getMsg() {
		return msg;
	}

	/** 获取授权数据 */
	public AccreditDataBean getData() {
		return data;
	}

	/**
	 * 授权数据
	 */
	public class AccreditDataBean {
		private String accesstoken;// 访问令牌
		/**
		 * Held as text, so computing an expiry moment requires parsing it to a number first.
		 */
		private String expires;// 过期时间（秒）
		private String uid;// 用户id
		private String username;// 用户名
		private String telephone;// 绑定的手机号

		/** 获取访问令牌 */
		public String getAccesstoken() {
			return accesstoken;
		}

		/** 获取过期时间 */
		public String getExpires() {
			return expires;
		}

		/** 获取用户id */
		public String getUid() {
			return uid;
		}

		/** 获取用户名 */
		public String getUsername() {
			return username;
		}

		/** 获取手机号 */
		public String getTelephone() {
			return telephone;
		}
	}
}
