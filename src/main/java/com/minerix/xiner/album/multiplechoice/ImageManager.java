package com.minerix.xiner.album.multiplechoice;

import java.util.ArrayList;
import java.util.List;

/**
 * 手机相册列表，由 Utils.initImageManager 扫描填充，相册选择界面按位置读取。
 */
public class ImageManager {

	/** 相册列表 */
	public static List<Bucket> bucketList = new ArrayList<Bucket>();
}
