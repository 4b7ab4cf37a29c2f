/*
 * Wraps the throwable behind a failed image load so a loading listener can inspect it.
 */
package com.minerix.xiner.bitmap.core.assist;

/**
 * 图片加载失败的原因。
 */
public class FailReason {

	private final Throwable cause;

	public FailReason(Throwable cause) {
		this.cause = cause;
	}

	/** 获取失败的异常，图片无法解码时为 null */
	public Throwable getCause() {
		return cause;
	}
}
