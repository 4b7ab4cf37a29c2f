/*
 * Saved-address list reply: each entry gives the receiver, a phone, a detail address and a default
 * flag, and for province, city and district both an id and a display name.
 */
package cn.com.evrilor.loveplay.protocol;

import java.util.List;

/** 收货地址列表 */
public class ShippingAddressBean {
	private String status;// 状态
	private String msg;// 提示信息
	private List<ShippingAddressDataBean> data;// 返回的数据

	public String getStatus() {
		return status;
	}
	public String getMsg() {
		return msg;
	}
	public List<ShippingAddressDataBean> getData() {
		return data;
	}

	/** 收货地址 */
	public static class ShippingAddressDataBean {
		private String address_id;// 地址id
		private String username;// 收货人
		private String mobile;// 手机
		/**
		 * Each area appears as an id and as a separate *_name text; the code does not tie one to
		 * the other.
		 */
		private String province;// 省id
		private String province_name;// 省名
		private String city;// 市id
		private String city_name;// 市名
		private String district;// 区id
		private String district_name;// 区名
		private String address;// 详细地址
		/**
		 * selected is a String flag rather than a boolean; the list may contain several entries
		 * marked or none, since nothing here enforces one default.
		 */
		private String selected;// 是否默认地址

		public String getAddress_id() {
			return address_id;
		}
		public String getUsername() {
			return username;
		}
		public String getMobile() {
			return mobile;
		}
		public String getProvince() {
			return province;
		}
		public String getProvince_name() {
			return province_name;
		}
		public String getCity() {
			return city;
		}
		public String getCity_name() {
			return city_name;
		}
		public String getDistrict() {
			return district;
		}
		public String getDistrict_name() {
			return district_name;
		}
		public String getAddress() {
			return address;
		}
		public String getSelected() {
			return selected;
		}
	}
}
