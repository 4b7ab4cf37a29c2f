/*
 * Wraps one page of album photos in a response with a status and a message. Its data holds the
 * page, and the page's datalist holds the photo entries. The nested item type only extends the
 * top-level photo class and adds no members.
 */
package cn.com.evrilor.baby_classpackage.protocol;

import java.util.List;

/**
 * 相册照片列表接口返回数据
 */
public class ClassActionPhotoBean {

	private String status;// 返回状态
	private String msg;// 返回信息
	private ClassActionPhotoDataBean data;// 数据

	/** 获取返回状态 */
	public String getStatus() {
		return status;
	}

	/** 获取返回信息 */
	public String getMsg() {
		return msg;
	}

	/** 获取数据 */
	public ClassActionPhotoDataBean getData() {
		return data;
	}

	/**
	 * 一页照片
	 */
	public static class ClassActionPhotoDataBean {

		/**
		 * null until filled from outside the class, so check it before iterating.
		 */
		private List<ClassActionPhotoDataListChildBean> datalist;// 照片列表

		/** 获取照片列表 */
		public List<ClassActionPhotoDataListChildBean> getDatalist() {
			return datalist;
		}
	}

	/**
	 * 相册中的一张照片
	 */
	public static class ClassActionPhotoDataListChildBean extends
			cn.com.evrilor.baby_classpackage.protocol.ClassActionPhotoDataListChildBean {
	}
}
