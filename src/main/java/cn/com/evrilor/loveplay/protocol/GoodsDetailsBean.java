/*
 * Paged list of goods within a topic: data holds a next-page flag and goods entries carrying ids,
 * text, image, prices, a discount and a hot flag.
 */
package cn.com.evrilor.loveplay.protocol;

import java.util.List;

/** 专场商品列表 */
public class GoodsDetailsBean {
	private String status;// 状态
	private String msg;// 提示信息
	private GoodsDetailsDataBean data;// 返回的数据

	public String getStatus() {
		return status;
	}
	public String getMsg() {
		return msg;
	}
	public GoodsDetailsDataBean getData() {
		return data;
	}

	/** 商品分页数据 */
	public static class GoodsDetailsDataBean {
		private String nextDataList;// 是否还有下一页
		private List<GoodsDetailsListBean> datalist;// 商品列表

		public String getNextDataList() {
			return nextDataList;
		}
		public List<GoodsDetailsListBean> getDatalist() {
			return datalist;
		}

		/** 商品 */
		public static class GoodsDetailsListBean {
			/**
			 * A separate id from goods_id; each entry carries both.
			 */
			private String tg_id;// 分页id
			private String goods_id;// 商品id
			private String goods_name;// 商品名称
			private String goods_brief;// 商品简介
			private String goods_thumb;// 商品图片
			/**
			 * market_price, shop_price and discount all come as Strings from the reply; discount
			 * is not derived from the two prices in this code, so a reply with 100 and 80 still
			 * shows whatever discount text it sent.
			 */
			private String market_price;// 市场价
			private String shop_price;// 售价
			private String discount;// 折扣
			/**
			 * is_hot is a String flag, so callers compare its text rather than test a boolean.
			 */
			private String is_hot;// 是否热卖

			public String getTg_id() {
				return tg_id;
			}
			public String getGoods_id() {
				return goods_id;
			}
			public String getGoods_name() {
				return goods_name;
			}
			public String getGoods_brief() {
				return goods_brief;
			}
			public String getGoods_thumb() {
				return goods_thumb;
			}
			public String getMarket_price() {
				return market_price;
			}
			public String getShop_price() {
				return shop_price;
			}
			public String getDiscount() {
				return discount;
			}
			public String getIs_hot() {
				return is_hot;
			}
		}
	}
}
