/*
 * Single-order detail reply: data holds the order number and amounts, the delivery address, timing
 * and payment details, the cancellation time and reason, the merchant, and a list of goods lines
 * with price, quantity and attributes.
 */
package cn.com.evrilor.loveplay.protocol;

import java.util.List;

/** 订单详情 */
public class OrderDetailsBean {
	private String status;// 状态
	private String msg;// 提示信息
	private OrderDetailsDataBean data;// 返回的数据

	public String getStatus() {
		return status;
	}
	public String getMsg() {
		return msg;
	}
	public OrderDetailsDataBean getData() {
		return data;
	}

	/** 订单详情数据 */
	public static class OrderDetailsDataBean {
		private String order_sn;// 订单号
		/**
		 * total_fee and shipping_fee are separate Strings; whether total_fee already includes
		 * shipping is not settled by this code, so parse both before any sum.
		 */
		private String total_fee;// 订单金额
		private String shipping_fee;// 运费
		private String consignee;// 收货人
		private String mobile;// 手机
		private String province;// 省
		private String city;// 市
		private String district;// 区
		private String address;// 详细地址
		/**
		 * Each time value is an unparsed String as sent.
		 */
		private String order_time;// 下单时间
		private String provider_name;// 商家名称
		/**
		 * pay_time and payment belong to paid orders, log_time and action_note to cancelled ones;
		 * all sit on one object, so fields that do not apply to an order may be empty or null.
		 */
		private String pay_time;// 付款时间
		private String payment;// 支付方式
		private String log_time;// 取消时间
		private String action_note;// 取消原因
		private List<OrderDetailsListBean> goods;// 订单商品

		public String getOrder_sn() {
			return order_sn;
		}
		public String getTotal_fee() {
			return total_fee;
		}
		public String getShipping_fee() {
			return shipping_fee;
		}
		public String getConsignee() {
			return consignee;
		}
		public String getMobile() {
			return mobile;
		}
		public String getProvince() {
			return province;
		}
		public String getCity() {
			return city;
		}
		public String getDistrict() {
			return district;
		}
		public String getAddress() {
			return address;
		}
		public String getOrder_time() {
			return order_time;
		}
		public String getProvider_name() {
			return provider_name;
		}
		public String getPay_time() {
			return pay_time;
		}
		public String getPayment() {
			return payment;
		}
		public String getLog_time() {
			return log_time;
		}
		public String getAction_note() {
			return action_note;
		}
		public List<OrderDetailsListBean> getGoods() {
			return goods;
		}

		/** 订单商品 */
		public static class OrderDetailsListBean {
			private String goods_id;// 商品id
			private String goods_thumb;// 商品图片
			private String goods_name;// 商品名称
			private String shop_price;// 商品价格
			/**
			 * goods_number is this line's quantity and shop_price is per unit, so two units at
			 * 10.00 make 20.00, a product this code does not compute.
			 */
			private String goods_number;// 购买数量
			private String goods_attr;// 商品属性

			public String getGoods_id() {
				return goods_id;
			}
			public String getGoods_thumb() {
				return goods_thumb;
			}
			public String getGoods_name() {
				return goods_name;
			}
			public String getShop_price() {
				return shop_price;
			}
			public String getGoods_number() {
				return goods_number;
			}
			public String getGoods_attr() {
				return goods_attr;
			}
		}
	}
}
