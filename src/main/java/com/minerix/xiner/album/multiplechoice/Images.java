package com.minerix.xiner.album.multiplechoice;

import java.io.Serializable;

/**
 * 相册中的一张图片，_data 为图片文件路径（同 MediaStore 的 _data 列）。
 */
public class Images implements Serializable {

	private static final long serialVersionUID = 1L;

	private String _data;

	public Images(String _data) {
		this._data = _data;
	}

	/** 获取图片文件路径 */
	public String get_data() {
		return _data;
	}
}
