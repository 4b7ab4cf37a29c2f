/*
 * Shipment tracking reply: data gives the receiver's address split into province, city, district
 * and detail, the carrier and waybill number, and delv, a list of tracking steps with a time and a
 * description.
 */
package cn.com.evrilor.loveplay.protocol;

import java.util.List;

/** 物流详情 */
public class LogisticsDetailsBean {
	private String status;// 状态
	private String msg;// 提示信息
	private LogisticsDetailsDataBean data;// 返回的数据

	public String getStatus() {
		return status;
	}
	public String getMsg() {
		return msg;
	}
	public LogisticsDetailsDataBean getData() {
		return data;
	}

	/** 物流数据 */
	public static class LogisticsDetailsDataBean {
		private String consignee;// 收件人
		private String mobile;// 手机
		private String province;// 省
		private String city;// 市
		private String district;// 区
		private String address;// 详细地址
		private String shipping_name;// 快递公司
		private String invoice_no;// 运单号
		/**
		 * The steps keep whatever order the reply sends; nothing here sorts them by time.
		 */
		private List<LogisticsDetailsInfoBean> delv;// 物流跟踪

		public String getConsignee() {
			return consignee;
		}
		public String getMobile() {
			return mobile;
		}
		public String getProvince() {
			return province;
		}
		public String getCity() {
			return city;
		}
		public String getDistrict() {
			return district;
		}
		public String getAddress() {
			return address;
		}
		public String getShipping_name() {
			return shipping_name;
		}
		public String getInvoice_no() {
			return invoice_no;
		}
		public List<LogisticsDetailsInfoBean> getDelv() {
			return delv;
		}

		/** 物流跟踪条目 */
		public static class LogisticsDetailsInfoBean {
			/**
			 * time stays a String as sent, so comparing two steps needs parsing; text order only
			 * matches time order for fixed-width formats.
			 */
			private String time;// 时间
			private String context;// 描述

			public String getTime() {
				return time;
			}
			public String getContext() {
				return context;
			}
		}
	}
}
