/*
 * Holds an upload response whose data carries the single URL of the stored file, next to status
 * and msg.
 */
package cn.com.evrilor.baby.protocol;

/** 上传文件返回数据 */
public class DownLoadImgResultBean {
	private String status;
	private String msg;
	private DownLoadImgResultDataBean data;

	public String getStatus() {
		return status;
	}
	public String getMsg() {
		return msg;
	}
	public DownLoadImgResultDataBean getData() {
		return data;
	}

	/** 上传后的文件地址 */
	public static class DownLoadImgResultDataBean {
		private String url;

		public String getUrl() {
			return url;
		}
	}
}
