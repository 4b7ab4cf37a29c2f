/*
 * Reply describing a payment request: data holds the target address in action and the form field
 * values in fieid, each a String read through a getter, under the usual status and message
 * envelope.
 */
package cn.com.evrilor.loveplay.protocol;

/** 生成支付请求 */
public class BuildOrderPaymentBean {
	private String status;// 状态
	private String msg;// 提示信息
	private BuildOrderPaymentDataBean data;// 返回的数据

	public String getStatus() {
		return status;
	}
	public String getMsg() {
		return msg;
	}
	public BuildOrderPaymentDataBean getData() {
		return data;
	}

	/** 支付请求数据 */
	public static class BuildOrderPaymentDataBean {
		private String action;// 支付地址
		private BuildOrderPaymentFiledBean fieid;// 支付表单字段

		public String getAction() {
			return action;
		}
		public BuildOrderPaymentFiledBean getFieid() {
			return fieid;
		}

		/** 支付表单字段 */
		public static class BuildOrderPaymentFiledBean {
			private String format;
			private String partner;
			private String req_data;
			private String req_id;
			private String sec_id;
			private String service;
			private String v;
			private String sign;

			public String getFormat() {
				return format;
			}
			public String getPartner() {
				return partner;
			}
			public String getReq_data() {
				return req_data;
			}
			public String getReq_id() {
				return req_id;
			}
			public String getSec_id() {
				return sec_id;
			}
			public String getService() {
				return service;
			}
			public String getV() {
				return v;
			}
			public String getSign() {
				return sign;
			}
		}
	}
}
