/*
 * Holds one album's name and the image list that callers add to through getImages, which returns
 * the stored list itself rather than a copy.
 */
package com.minerix.xiner.album.multiplechoice;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个相册（图片所在的目录）及其图片。
 */
public class Bucket {

	private String name;
	private List<Images> images = new ArrayList<Images>();

	public Bucket(String name) {
		this.name = name;
	}

	/** 获取相册名 */
	public String getName() {
		return name;
	}

	/** 获取相册中的图片 */
	public List<Images> getImages() {
		return images;
	}
}
