package cn.com.evrilor.protocol;

/**
 * 提交绑定幼儿园的返回结果
 */
public class BinDingBean {
	private String status;// 状态 1成功 -1已绑定或失败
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
