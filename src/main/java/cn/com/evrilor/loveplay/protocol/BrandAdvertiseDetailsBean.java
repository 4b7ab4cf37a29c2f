/*
 * Topic detail reply whose data pairs a title with a text-and-image introduction, using
 * WhereToDetailsListBean as the list element type.
 */
package cn.com.evrilor.loveplay.protocol;

import java.util.List;

/** 专场详情 */
public class BrandAdvertiseDetailsBean {
	private String status;// 状态
	private String msg;// 提示信息
	private BrandAdvertiseDetailsDataBean data;// 返回的数据

	public String getStatus() {
		return status;
	}
	public String getMsg() {
		return msg;
	}
	public BrandAdvertiseDetailsDataBean getData() {
		return data;
	}

	/** 专场详情数据 */
	public static class BrandAdvertiseDetailsDataBean {
		private String title;// 标题
		/**
		 * Shares its element type with the article content and goods description lists, so one
		 * renderer can serve all three.
		 */
		private List<WhereToDetailsListBean> intro;// 图文介绍

		public String getTitle() {
			return title;
		}
		public List<WhereToDetailsListBean> getIntro() {
			return intro;
		}
	}
}
