/*
 * Paged topic list reply: data holds a next-page flag and a list of SuperiorProductTopicsBean
 * entries, the same topic type used elsewhere.
 */
package cn.com.evrilor.loveplay.protocol;

import java.util.List;

/** 分类专场列表 */
public class ProgramBean {
	private String status;// 状态
	private String msg;// 提示信息
	private ProgramDataBean data;// 返回的数据

	public String getStatus() {
		return status;
	}
	public String getMsg() {
		return msg;
	}
	public ProgramDataBean getData() {
		return data;
	}

	/** 专场分页数据 */
	public static class ProgramDataBean {
		/**
		 * A String flag; callers compare its text to decide whether to fetch more.
		 */
		private String nextDataList;// 是否还有下一页
		private List<SuperiorProductTopicsBean> datalist;// 专场列表

		public String getNextDataList() {
			return nextDataList;
		}
		public List<SuperiorProductTopicsBean> getDatalist() {
			return datalist;
		}
	}
}
