package com.minerix.xiner.bitmap.core.assist;

/**
 * 图片解码时的缩放方式。
 */
public enum ImageScaleType {
	/** 按 2 的幂缩小到不小于目标尺寸（默认） */
	IN_SAMPLE_POWER_OF_2,
	/** 等比缩放（可放大）到恰好放进目标尺寸 */
	EXACTLY_STRETCHED
}
