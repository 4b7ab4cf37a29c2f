/*
 * Reply after submitting an order: data gives the order number and the amount as Strings, the
 * amount kept unparsed as sent.
 */
package cn.com.evrilor.loveplay.protocol;

/** 提交订单结果 */
public class SubmitOrderSuccessBean {
	private String status;// 状态
	private String msg;// 提示信息
	private SubmitOrderSuccessDataBean data;// 返回的数据

	public String getStatus() {
		return status;
	}
	public String getMsg() {
		return msg;
	}
	public SubmitOrderSuccessDataBean getData() {
		return data;
	}

	/** 订单数据 */
	public static class SubmitOrderSuccessDataBean {
		private String order_number;// 订单号
		private String price;// 订单金额

		public String getOrder_number() {
			return order_number;
		}
		public String getPrice() {
			return price;
		}
	}
}
