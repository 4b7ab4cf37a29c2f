/*
 * Reply listing goods awaiting a review: data wraps a single list, with no next-page flag, of
 * entries giving order-line id, goods id, name and image.
 */
package cn.com.evrilor.loveplay.protocol;

import java.util.List;

/** 待评价商品 */
public class EvaluateGoodsBean {
	private String status;// 状态
	private String msg;// 提示信息
	private EvaluateGoodsDataBean data;// 返回的数据

	public String getStatus() {
		return status;
	}
	public String getMsg() {
		return msg;
	}
	public EvaluateGoodsDataBean getData() {
		return data;
	}

	/** 待评价商品数据 */
	public static class EvaluateGoodsDataBean {
		private List<EvaluateGoodsListBean> datalist;// 商品列表

		public List<EvaluateGoodsListBean> getDatalist() {
			return datalist;
		}

		/** 商品 */
		public static class EvaluateGoodsListBean {
			/**
			 * rec_id and goods_id here are the two ids SubmitEvaluateGoodsDataBean sets when
			 * sending a review for this entry.
			 */
			private String rec_id;// 订单商品id
			private String goods_id;// 商品id
			private String goods_name;// 商品名称
			private String goods_thumb;// 商品图片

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
		}
	}
}
