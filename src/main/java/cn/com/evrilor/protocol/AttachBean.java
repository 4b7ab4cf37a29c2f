/*
 * Both values are plain strings, and extend has no fixed format here; its meaning depends on the
 * kind of attachment.
 */
package cn.com.evrilor.protocol;

/**
 * 附件（图片、语音）：attachment为资源路径，extend为扩展信息（如语音秒数）
 */
public class AttachBean {
	private String attachment;// 附件路径
	private String extend;// 扩展信息

	/** 获取附件路径 */
	public String getAttachment() {
		return attachment;
	}

	/** 获取扩展信息 */
	public String getExtend() {
		return extend;
	}
}
