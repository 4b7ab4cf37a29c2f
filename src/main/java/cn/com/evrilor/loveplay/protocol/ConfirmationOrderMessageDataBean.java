/*
 * Outgoing note for one cart line, set only through setters; each instance pairs a rec_id with its
 * content.
 */
package cn.com.evrilor.loveplay.protocol;

/** 确认订单时每件商品的留言 */
public class ConfirmationOrderMessageDataBean {
	private String rec_id;// 购物车id
	private String content;// 留言内容

	public void setRec_id(String rec_id) {
		this.rec_id = rec_id;
	}
	public void setContent(String content) {
		this.content = content;
	}
}
