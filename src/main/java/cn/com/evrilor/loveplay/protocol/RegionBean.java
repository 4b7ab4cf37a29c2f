/*
 * Region list reply: data is a flat list of id and name pairs, with no parent link in the entries,
 * each read through getters as a String.
 */
package cn.com.evrilor.loveplay.protocol;

import java.util.List;

/** 省市区列表 */
public class RegionBean {
	private String status;// 状态
	private String msg;// 提示信息
	private List<RegionDataBean> data;// 返回的数据

	public String getStatus() {
		return status;
	}
	public String getMsg() {
		return msg;
	}
	public List<RegionDataBean> getData() {
		return data;
	}

	/** 地区 */
	public static class RegionDataBean {
		private String region_id;// 地区id
		private String region_name;// 地区名称

		public String getRegion_id() {
			return region_id;
		}
		public String getRegion_name() {
			return region_name;
		}
	}
}
