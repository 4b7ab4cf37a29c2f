/*
 * Reply whose data is a single payment token String, with status and message beside it.
 */
package cn.com.evrilor.loveplay.protocol;

/** 支付令牌 */
public class OrderPaymentBean {
	private String status;// 状态
	private String msg;// 提示信息
	private String data;// 支付令牌(token)

	public String getStatus() {
		return status;
	}
	public String getMsg() {
		return msg;
	}
	public String getData() {
		return data;
	}
}
