/*
 * Mutable mixed-content item: contentType says how to read content, which holds text or an image
 * or audio address.
 */
package cn.com.evrilor.loveplay.protocol;

/** 图文混排条目 */
public class GraphicTextMixedBean {
	private String contentType;// 内容类型
	private String content;// 内容(文字、图片或语音地址)

	public String getContentType() {
		return contentType;
	}
	public void setContentType(String contentType) {
		this.contentType = contentType;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
}
