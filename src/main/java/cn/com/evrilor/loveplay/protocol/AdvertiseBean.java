/*
 * Reply carrying the advert list: an outer status and message envelope whose data is a list of
 * AdvertiseDataBean entries, each giving a link, an image and a name as Strings.
 */
package cn.com.evrilor.loveplay.protocol;

import java.util.List;

/** 精品专场广告 */
public class AdvertiseBean {
	private String status;// 状态
	private String msg;// 提示信息
	private List<AdvertiseDataBean> data;// 返回的数据

	public String getStatus() {
		return status;
	}
	public String getMsg() {
		return msg;
	}
	public List<AdvertiseDataBean> getData() {
		return data;
	}

	/** 广告条目 */
	public static class AdvertiseDataBean {
		private String ad_link;// 广告链接
		private String ad_code;// 广告图片
		private String ad_name;// 广告名称

		public String getAd_link() {
			return ad_link;
		}
		public String getAd_code() {
			return ad_code;
		}
		public String getAd_name() {
			return ad_name;
		}
	}
}
