/*
 * Outgoing review for one order line, set only through setters; rank is a String, so a score of 5
 * is set as "5".
 */
package cn.com.evrilor.loveplay.protocol;

/** 提交评价时每件商品的评价 */
public class SubmitEvaluateGoodsDataBean {
	private String rec_id;// 订单商品id
	private String goods_id;// 商品id
	private String content;// 评价内容
	private String rank;// 评分(1-5)

	public void setRec_id(String rec_id) {
		this.rec_id = rec_id;
	}
	public void setGoods_id(String goods_id) {
		this.goods_id = goods_id;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public void setRank(String rank) {
		this.rank = rank;
	}
}
