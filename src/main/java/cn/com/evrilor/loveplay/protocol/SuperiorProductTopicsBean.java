/*
 * One topic entry, used as the list element in ProgramBean; keywords holds the offer text, and
 * title_pic and topic_img are two separate images.
 */
package cn.com.evrilor.loveplay.protocol;

/** 专场 */
public class SuperiorProductTopicsBean {
	private String topic_id;// 专场id
	private String title;// 标题
	private String title_pic;// 标题图片
	private String keywords;// 关键字(优惠信息)
	private String topic_img;// 专场图片

	public String getTopic_id() {
		return topic_id;
	}
	public String getTitle() {
		return title;
	}
	public String getTitle_pic() {
		return title_pic;
	}
	public String getKeywords() {
		return keywords;
	}
	public String getTopic_img() {
		return topic_img;
	}
}
