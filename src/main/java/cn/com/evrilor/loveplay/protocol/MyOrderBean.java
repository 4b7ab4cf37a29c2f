/*
 * Reply for the order home screen: data gives the user id and name, per-state counts for cart,
 * unpaid, unshipped, unreceived and unreviewed orders, and a service phone number.
 */
package cn.com.evrilor.loveplay.protocol;

/** 我的订单首页 */
public class MyOrderBean {
	private String status;// 状态
	private String msg;// 提示信息
	private MyOrderDataBean data;// 返回的数据

	public String getStatus() {
		return status;
	}
	public String getMsg() {
		return msg;
	}
	public MyOrderDataBean getData() {
		return data;
	}

	/** 我的订单数据 */
	public static class MyOrderDataBean {
		private String uid;// 用户id
		private String uname;// 用户名
		/**
		 * The five counts are Strings; parse each, e.g. "3" to 3, before comparing it with zero.
		 */
		private String cart;// 购物车数量
		private String pay;// 待付款数量
		private String ship;// 待发货数量
		private String receipt;// 待收货数量
		private String evaluation;// 待评价数量
		private String telephone;// 客服电话

		public String getUid() {
			return uid;
		}
		public String getUname() {
			return uname;
		}
		public String getCart() {
			return cart;
		}
		public String getPay() {
			return pay;
		}
		public String getShip() {
			return ship;
		}
		public String getReceipt() {
			return receipt;
		}
		public String getEvaluation() {
			return evaluation;
		}
		public String getTelephone() {
			return telephone;
		}
	}
}
