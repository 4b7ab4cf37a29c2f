/*
 * Product detail reply: data carries favourite state, stock, prices, shipping and merchant info,
 * plus nested lists for description blocks, images, user experiences and attributes, and a single
 * expert entry. Each nested type is a plain String holder read through getters.
 */
package cn.com.evrilor.loveplay.protocol;

import java.util.List;

/** 商品详情 */
public class ShopDetailsBean {
	private String status;// 状态
	private String msg;// 提示信息
	private ShopDetailsDataBean data;// 返回的数据

	public String getStatus() {
		return status;
	}
	public String getMsg() {
		return msg;
	}
	public ShopDetailsDataBean getData() {
		return data;
	}

	/** 商品详情数据 */
	public static class ShopDetailsDataBean {
		/**
		 * rec_id is the collection id tied to isfav, matching the id AddCollectionBean returns
		 * after adding.
		 */
		private String isfav;// 是否已收藏
		private String rec_id;// 收藏id
		private String goods_name;// 商品名称
		/**
		 * goods_number here is stock, as in GoodsDetailsInventoryBean, not a purchase quantity as
		 * in the order beans.
		 */
		private String goods_number;// 库存
		private String shop_price;// 售价
		private String market_price;// 市场价
		private String is_shipping;// 是否包邮
		private String goods_genuine;// 质检报告图片
		private String provider_name;// 商家名称
		/**
		 * Uses the same block type as WhereToDetailsBean.content, so the description is a sequence
		 * of text and image items.
		 */
		private List<WhereToDetailsListBean> goods_desc;// 图文描述
		private List<GoodsImgBean> goods_img;// 商品图片
		private List<ExperienceBean> experience;// 妈妈体验
		/**
		 * expert is one object while experience is a list, so a product has at most one expert
		 * entry.
		 */
		private ExpertBean expert;// 专家说
		private List<GoodsAttributeBean> attribute;// 商品属性

		public String getIsfav() {
			return isfav;
		}
		public String getRec_id() {
			return rec_id;
		}
		public String getGoods_name() {
			return goods_name;
		}
		public String getGoods_number() {
			return goods_number;
		}
		public String getShop_price() {
			return shop_price;
		}
		public String getMarket_price() {
			return market_price;
		}
		public String getIs_shipping() {
			return is_shipping;
		}
		public String getGoods_genuine() {
			return goods_genuine;
		}
		public String getProvider_name() {
			return provider_name;
		}
		public List<WhereToDetailsListBean> getGoods_desc() {
			return goods_desc;
		}
		public List<GoodsImgBean> getGoods_img() {
			return goods_img;
		}
		public List<ExperienceBean> getExperience() {
			return experience;
		}
		public ExpertBean getExpert() {
			return expert;
		}
		public List<GoodsAttributeBean> getAttribute() {
			return attribute;
		}

		/** 商品图片 */
		public static class GoodsImgBean {
			private String thumb_url;// 图片地址

			public String getThumb_url() {
				return thumb_url;
			}
		}

		/** 妈妈体验 */
		public static class ExperienceBean {
			private String id;// 体验id
			private String uid;// 用户id
			private String author;// 作者
			private String intro;// 体验内容

			public String getId() {
				return id;
			}
			public String getUid() {
				return uid;
			}
			public String getAuthor() {
				return author;
			}
			public String getIntro() {
				return intro;
			}
		}

		/** 专家说 */
		public static class ExpertBean {
			private String id;// 专家id
			private String file_url;// 视频地址
			private String intro;// 简介
			private String cat_id;// 文章id

			public String getId() {
				return id;
			}
			public String getFile_url() {
				return file_url;
			}
			public String getIntro() {
				return intro;
			}
			public String getCat_id() {
				return cat_id;
			}
		}

		/** 商品属性 */
		public static class GoodsAttributeBean {
			/**
			 * Each entry is one value within a group: entries sharing attr_id form a group such as
			 * one option set, and attr_price is the extra cost of picking that value.
			 */
			private String attr_id;// 属性组id
			private String attr_name;// 属性组名称
			private String goods_attr_id;// 属性值id
			private String attr_value;// 属性值
			/**
			 * Kept as a String, so adding it to shop_price, e.g. 10.00 plus 2.00 giving 12.00,
			 * needs both parsed first.
			 */
			private String attr_price;// 属性加价
			private String cat_id;// 分类id

			public String getAttr_id() {
				return attr_id;
			}
			public String getAttr_name() {
				return attr_name;
			}
			public String getGoods_attr_id() {
				return goods_attr_id;
			}
			public String getAttr_value() {
				return attr_value;
			}
			public String getAttr_price() {
				return attr_price;
			}
			public String getCat_id() {
				return cat_id;
			}
		}
	}
}
