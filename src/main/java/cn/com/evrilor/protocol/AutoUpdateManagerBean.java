/*
 * Holds a version check reply: status, message and a data object with the upgrade status and the
 * download address, both strings. DataList is a non-static inner class and belongs to one reply
 * instance.
 */
package cn.com.evrilor.protocol;

/**
 * 版本检测返回数据
 */
public class AutoUpdateManagerBean {
	private String status;
	private String msg;
	private DataList data;

	/** 获取状态 */
	public String getStatus() {
		return status;
	}

	/** 获取提示信息 */
	public String getMsg() {
		return msg;
	}

	/** 获取版本数据 */
	public DataList getData() {
		return data;
	}

	/**
	 * 版本数据
	 */
	public class DataList {
		private String updatestatus;// 当前版本是否可升级 1强制升级
		private String dowurl;// 安装包下载地址

		/** 获取升级状态 */
		public String getUpdatestatus() {
			return updatestatus;
		}

		/** 获取下载地址 */
		public String getDowurl() {
			return dowurl;
		}
	}
}
