/*
 * Paged order list reply, nested three deep: the envelope's data holds a next-page flag and a list
 * of orders, and each order holds its own status fields and a list of goods lines.
 */
package cn.com.evrilor.loveplay.protocol;

import java.util.List;

/** 订单列表 */
public class AllOrderBean {
	private String status;// 状态
	private String msg;// 提示信息
	private AllOrderDataBean data;// 返回的数据

	public String getStatus() {
		return status;
	}
	public String getMsg() {
		return msg;
	}
	public AllOrderDataBean getData() {
		return data;
	}

	/** 订单分页数据 */
	public static class AllOrderDataBean {
		/**
		 * Kept as a String, not a boolean, so callers must compare its text to decide whether to
		 * request another page; it is null if never set.
		 */
		private String nextDataList;// 是否还有下一页
		private List<AllOrderListBean> datalist;// 订单列表

		public String getNextDataList() {
			return nextDataList;
		}
		public List<AllOrderListBean> getDatalist() {
			return datalist;
		}

		/** 订单 */
		public static class AllOrderListBean {
			private String order_id;// 订单id
			private String order_sn;// 订单号
			private String provider_name;// 商家名称
			/**
			 * Order-level total count, distinct from the per-line goods_number in
			 * AllOrderGoodsListBean below, which is the quantity of one item.
			 */
			private String goods_number;// 商品总数
			/**
			 * The amount stays a String, so any formatting in the reply is kept; parse it before
			 * doing arithmetic.
			 */
			private String total_fee;// 订单金额
			/**
			 * pay_status, shipping_status and order_status are separate String codes, so a screen
			 * needs all three to tell an order's state.
			 */
			private String pay_status;// 支付状态
			private String shipping_status;// 配送状态
			private String order_status;// 订单状态
			private List<AllOrderGoodsListBean> goods;// 订单商品

			public String getOrder_id() {
				return order_id;
			}
			public String getOrder_sn() {
				return order_sn;
			}
			public String getProvider_name() {
				return provider_name;
			}
			public String getGoods_number() {
				return goods_number;
			}
			public String getTotal_fee() {
				return total_fee;
			}
			public String getPay_status() {
				return pay_status;
			}
			public String getShipping_status() {
				return shipping_status;
			}
			public String getOrder_status() {
				return order_status;
			}
			public List<AllOrderGoodsListBean> getGoods() {
				return goods;
			}

			/** 订单商品 */
			public static class AllOrderGoodsListBean {
				private String goods_id;// 商品id
				private String goods_thumb;// 商品图片
				private String goods_name;// 商品名称
				private String shop_price;// 商品价格
				private String goods_number;// 购买数量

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
			}
		}
	}
}
