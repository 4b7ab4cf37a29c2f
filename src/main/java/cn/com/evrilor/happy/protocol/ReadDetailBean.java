/*
 * Holds one article detail reply: status and message, then the author, the category, the comment,
 * praise and read counts, a favourite flag, one recommended product and the article body as
 * ordered segments. Each segment pairs a content type with its content, so rendering walks details
 * in order and chooses the handling for each segment by its type.
 */
package cn.com.evrilor.happy.protocol;

import java.util.List;

/** 文章详情返回数据 */
public class ReadDetailBean {
	/** 状态：1成功，0失败，101未登录 */
	private String status;
	/** 提示信息 */
	private String msg;
	/** 文章详情 */
	private ReadDetailDataBean data;

	/** 获取状态：1成功，0失败，101未登录 */
	public String getStatus() {
		return status;
	}

	/** 获取提示信息 */
	public String getMsg() {
		return msg;
	}

	/** 获取文章详情 */
	public ReadDetailDataBean getData() {
		return data;
	}

	/** 文章详情 */
	public static class ReadDetailDataBean {
		/** 作者uid */
		private String uid;
		/** 作者名称 */
		private String uname;
		/** 所属分类 */
		private String cateid;
		/** 评论数 */
		private String comments;
		/** 赞数 */
		private String praise;
		/** 阅读数 */
		private String readnum;
		/** 是否已收藏：1已收藏，0未收藏 */
		private String isfav;
		/** 推荐商品 */
		private ExplainBean explain;
		/** 图文内容 */
		private List<DetailBean> details;

		/** 获取作者uid */
		public String getUid() {
			return uid;
		}

		/** 获取作者名称 */
		public String getUname() {
			return uname;
		}

		/** 获取所属分类 */
		public String getCateid() {
			return cateid;
		}

		/** 获取评论数 */
		public String getComments() {
			return comments;
		}

		/** 获取赞数 */
		public String getPraise() {
			return praise;
		}

		/** 获取阅读数 */
		public String getReadnum() {
			return readnum;
		}

		/** 获取是否已收藏：1已收藏，0未收藏 */
		public String getIsfav() {
			return isfav;
		}

		/** 获取推荐商品 */
		public ExplainBean getExplain() {
			// Null when the reply carried no product. The price stays a String, so it is shown as
			// sent and is not formatted here.
			return explain;
		}

		/** 获取图文内容 */
		public List<DetailBean> getDetails() {
			// List order is segment order, and the list is returned by reference, not copied.
			return details;
		}

		/** 推荐商品 */
		public static class ExplainBean {
			/** 商品id */
			private String goods_id;
			/** 商品名称 */
			private String goods_name;
			/** 商品价格 */
			private String shop_price;
			/** 商品图片 */
			private String goods_thumb;

			/** 获取商品id */
			public String getGoods_id() {
				return goods_id;
			}

			/** 获取商品名称 */
			public String getGoods_name() {
				return goods_name;
			}

			/** 获取商品价格 */
			public String getShop_price() {
				return shop_price;
			}

			/** 获取商品图片 */
			public String getGoods_thumb() {
				return goods_thumb;
			}
		}

		/** 图文内容一段 */
		public static class DetailBean {
			/** 内容类型：1文字，2图片，3语音 */
			private String contype;
			/** 内容 */
			private String detail;

			/** 获取内容类型：1文字，2图片，3语音 */
			public String getContype() {
				// This is a String code, so compare it with "1", "2" or "3" as text; any other
				// value matches none of them.
				return contype;
			}

			/** 获取内容 */
			public String getDetail() {
				return detail;
			}
		}
	}
}
