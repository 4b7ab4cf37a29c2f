/*
 * Holds the list of relation names a user can choose toward a baby. Each entry has its own status
 * string, separate from the reply's own status and message.
 */
package cn.com.evrilor.protocol;

import java.util.List;

/**
 * 与宝贝的关系列表返回数据
 */
public class GetRelationBean {
	private String status;
	private String msg;
	private List<GetRelationListBean> data;

	/** 获取状态 */
	public String getStatus() {
		return status;
	}

	/** 获取提示信息 */
	public String getMsg() {
		return msg;
	}

	/** 获取关系列表 */
	public List<GetRelationListBean> getData() {
		return data;
	}

	/**
	 * 单个关系
	 */
	public class GetRelationListBean {
		private String status;// 关系状态
		private String relation;// 关系名称

		/** 获取关系状态 */
		public String getStatus() {
			return status;
		}

		/** 获取关系名称 */
		public String getRelation() {
			return relation;
		}
	}
}
