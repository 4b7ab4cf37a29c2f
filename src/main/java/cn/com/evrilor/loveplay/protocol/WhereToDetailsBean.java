/*
 * Article detail reply: data gives a title, a contact phone and content, an ordered list of
 * WhereToDetailsListBean blocks shared with the topic and product description replies.
 */
package cn.com.evrilor.loveplay.protocol;

import java.util.List;

/** 文章详情 */
public class WhereToDetailsBean {
	private String status;// 状态
	private String msg;// 提示信息
	private WhereToDetailsDataBean data;// 返回的数据

	public String getStatus() {
		return status;
	}
	public String getMsg() {
		return msg;
	}
	public WhereToDetailsDataBean getData() {
		return data;
	}

	/** 文章详情数据 */
	public static class WhereToDetailsDataBean {
		private String title;// 标题
		private String telephone;// 联系电话
		private List<WhereToDetailsListBean> content;// 图文内容

		public String getTitle() {
			return title;
		}
		public String getTelephone() {
			return telephone;
		}
		public List<WhereToDetailsListBean> getContent() {
			return content;
		}
	}
}
