/*
 * Order-confirmation reply: data combines one consignee address, an overall total and a list of
 * per-merchant groups, each group holding its own totals, postage flags and goods lines. Every
 * value is a String read through a getter, so prices arrive already formatted for display and
 * counts must be parsed before use.
 */
package cn.com.evrilor.loveplay.protocol;

import java.util.List;

/** 确认订单 */
public class ConfirmationOrderBean {
	private String status;// 状态
	private String msg;// 提示信息
	private ConfirmationOrderDataBean data;// 返回的数据

	public String getStatus() {
		return status;
	}
	public String getMsg() {
		return msg;
	}
	public ConfirmationOrderDataBean getData() {
		return data;
	}

	/** 确认订单数据 */
	public static class ConfirmationOrderDataBean {
		/**
		 * A single address for the whole order, while goods are split by merchant in datalist.
		 */
		private ComfirmationOrderConsigneeBean consignee;// 收货人
		private ConfirmationOrderTotalBean total;// 合计
		private List<ConfirmationOrderCartListBean> datalist;// 按商家分组的商品

		public ComfirmationOrderConsigneeBean getConsignee() {
			return consignee;
		}
		public ConfirmationOrderTotalBean getTotal() {
			return total;
		}
		public List<ConfirmationOrderCartListBean> getDatalist() {
			return datalist;
		}

		/** 收货人 */
		public static class ComfirmationOrderConsigneeBean {
			/**
			 * address_id identifies the chosen address; province, city and district sit beside it
			 * as separate Strings.
			 */
			private String address_id;// 地址id
			private String consignee;// 收货人姓名
			private String mobile;// 手机
			private String province;// 省
			private String city;// 市
			private String district;// 区
			private String address;// 详细地址

			public String getAddress_id() {
				return address_id;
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
		}

		/** 合计 */
		public static class ConfirmationOrderTotalBean {
			/**
			 * Only the formatted total is carried, with no numeric counterpart, unlike the cart's
			 * total bean, which also has goods_amount.
			 */
			private String formated_goods_price;// 格式化后的商品总价

			public String getFormated_goods_price() {
				return formated_goods_price;
			}
		}

		/** 商家 */
		public static class ConfirmationOrderCartListBean {
			private String suppliers_name;// 商家名称
			private String goods_count;// 商品数量
			private String formated_goods_count_price;// 格式化后的商家总价
			/**
			 * postage, freepostage and postagestatus are three separate String values; the code
			 * here does not combine them, so display logic has to read each.
			 */
			private String postage;// 运费
			private String freepostage;// 是否满足包邮条件
			private String postagestatus;// 是否显示包邮
			private List<ConfirmationOrderGoodsListBean> goods;// 商品

			public String getSuppliers_name() {
				return suppliers_name;
			}
			public String getGoods_count() {
				return goods_count;
			}
			public String getFormated_goods_count_price() {
				return formated_goods_count_price;
			}
			public String getPostage() {
				return postage;
			}
			public String getFreepostage() {
				return freepostage;
			}
			public String getPostagestatus() {
				return postagestatus;
			}
			public List<ConfirmationOrderGoodsListBean> getGoods() {
				return goods;
			}

			/** 商品 */
			public static class ConfirmationOrderGoodsListBean {
				/**
				 * The same cart id as ConfirmationOrderMessageDataBean.rec_id, which pairs a buyer
				 * note with this line.
				 */
				private String rec_id;// 购物车id
				private String goods_id;// 商品id
				private String goods_thumb;// 商品图片
				private String goods_name;// 商品名称
				private String goods_attr;// 商品属性
				private String goods_number;// 购买数量
				/**
				 * formated_goods_price is the unit price and subtotal the line total; for 2 items
				 * at 10.00 the subtotal would read 20.00, but it comes from the reply and is not
				 * computed here.
				 */
				private String formated_goods_price;// 格式化后的单价
				private String subtotal;// 小计

				public String getRec_id() {
					return rec_id;
				}
				public String getGoods_id() {
					return goods_id;
				}
				public String getGoods_thumb() {
					return goods_thumb;
				}
				public String getGoods_name() {
					return goods_name;
				}
				public String getGoods_attr() {
					return goods_attr;
				}
				public String getGoods_number() {
					return goods_number;
				}
				public String getFormated_goods_price() {
					return formated_goods_price;
				}
				public String getSubtotal() {
					return subtotal;
				}
			}
		}
	}
}
