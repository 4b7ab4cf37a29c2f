/*
 * Cart reply: data holds a total in both display and numeric forms and a list of cart lines, each
 * with unit price, quantity, stock and formatted prices.
 */
package cn.com.evrilor.loveplay.protocol;

import java.util.List;

/** 购物车 */
public class ShoppingCartBean {
	private String status;// 状态
	private String msg;// 提示信息
	private ShoppingCartDataBean data;// 返回的数据

	public String getStatus() {
		return status;
	}
	public String getMsg() {
		return msg;
	}
	public ShoppingCartDataBean getData() {
		return data;
	}

	/** 购物车数据 */
	public static class ShoppingCartDataBean {
		private ShoppingCartTotalBean total;// 合计
		private List<ShoppingCartListBean> datalist;// 购物车商品

		public ShoppingCartTotalBean getTotal() {
			return total;
		}
		public List<ShoppingCartListBean> getDatalist() {
			return datalist;
		}

		/** 合计 */
		public static class ShoppingCartTotalBean {
			/**
			 * goods_price is the formatted text and goods_amount the numeric value; use
			 * goods_amount for arithmetic.
			 */
			private String goods_price;// 格式化后的商品总价
			private String goods_amount;// 商品总价数值

			public String getGoods_price() {
				return goods_price;
			}
			public String getGoods_amount() {
				return goods_amount;
			}
		}

		/** 购物车商品 */
		public static class ShoppingCartListBean {
			private String rec_id;// 购物车id
			private String goods_id;// 商品id
			private String goods_name;// 商品名称
			private String goods_thumb;// 商品图片
			private String goods_attr;// 商品属性
			/**
			 * goods_price is the line's unit price, while original_goods_price and original_price
			 * are the formatted unit and line totals, e.g. 2 at 10.00 giving a line total of
			 * 20.00.
			 */
			private String goods_price;// 单价
			/**
			 * cart_num is the chosen quantity and goods_num the stock; both are Strings, so
			 * checking that 3 wanted does not exceed 2 in stock needs parsing.
			 */
			private String cart_num;// 购买数量
			private String goods_num;// 库存
			private String original_goods_price;// 格式化后的单价
			private String original_price;// 格式化后的总价

			public String getRec_id() {
				return rec_id;
			}
			public String getGoods_id() {
				return goods_id;
			}
			public String getGoods_name() {
				return goods_name;
			}
			public String getGoods_thumb() {
				return goods_thumb;
			}
			public String getGoods_attr() {
				return goods_attr;
			}
			public String getGoods_price() {
				return goods_price;
			}
			public String getCart_num() {
				return cart_num;
			}
			public String getGoods_num() {
				return goods_num;
			}
			public String getOriginal_goods_price() {
				return original_goods_price;
			}
			public String getOriginal_price() {
				return original_price;
			}
		}
	}
}
