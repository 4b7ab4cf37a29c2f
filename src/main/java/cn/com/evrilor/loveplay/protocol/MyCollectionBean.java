/*
 * Paged collection list reply: data holds a next-page flag and entries, each pairing a collection
 * rec_id with the goods' id, name, image and price.
 */
package cn.com.evrilor.loveplay.protocol;

import java.util.List;

/** 我的收藏 */
public class MyCollectionBean {
	private String status;// 状态
	private String msg;// 提示信息
	private MyCollectionDataBean data;// 返回的数据

	public String getStatus() {
		return status;
	}
	public String getMsg() {
		return msg;
	}
	public MyCollectionDataBean getData() {
		return data;
	}

	/** 收藏分页数据 */
	public static class MyCollectionDataBean {
		private String nextDataList;// 是否还有下一页
		private List<MyCollectionListBean> datalist;// 收藏列表

		public String getNextDataList() {
			return nextDataList;
		}
		public List<MyCollectionListBean> getDatalist() {
			return datalist;
		}

		/** 收藏 */
		public static class MyCollectionListBean {
			/**
			 * This rec_id is the collection record id, the same kind AddCollectionBean returns in
			 * data and ShopDetailsBean gives with isfav; it is not a cart or order-line id.
			 */
			private String rec_id;// 收藏id
			private String goods_id;// 商品id
			private String goods_name;// 商品名称
			private String goods_thumb;// 商品图片
			private String shop_price;// 商品价格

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
			public String getShop_price() {
				return shop_price;
			}
		}
	}
}
