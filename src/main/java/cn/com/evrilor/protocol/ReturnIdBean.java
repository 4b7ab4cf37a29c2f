/*
 * Response holder with status and msg strings plus a nested data object carrying id, trendsid and
 * gid strings, all reached through plain getters and setters.
 */
package cn.com.evrilor.protocol;

public class ReturnIdBean {
	private String status;
	private String msg;
	private ReturnIdDataBean data;
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getMsg() {
		return msg;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	public ReturnIdDataBean getData() {
		return data;
	}
	public void setData(ReturnIdDataBean data) {
		this.data = data;
	}
	/**
	 * Non-static inner class, so outside code creates it as bean.new ReturnIdDataBean() from an
	 * existing ReturnIdBean.
	 */
	public class ReturnIdDataBean{
		private String id;
		private String trendsid;
		private String gid;
		public String getId() {
			return id;
		}
		public void setId(String id) {
			this.id = id;
		}
		public String getTrendsid() {
			return trendsid;
		}
		public void setTrendsid(String trendsid) {
			this.trendsid = trendsid;
		}
		public String getGid() {
			return gid;
		}
		public void setGid(String gid) {
			this.gid = gid;
		}
		
	}
}
