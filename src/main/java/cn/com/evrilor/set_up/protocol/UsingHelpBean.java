/*
 * One entry type serves both category and question lists. The id is shared, name goes with
 * categories and title with questions, so a reader uses the getter that matches the request it
 * made.
 */
package cn.com.evrilor.set_up.protocol;

import java.util.List;

/**
 * 使用帮助分类和问题列表返回数据（m=explain&a=getCateList、m=explain&a=showList）
 */
public class UsingHelpBean {
	private String status;// 状态 1成功
	private String msg;// 提示信息
	private List<DataBean> data;

	/** 获取状态 */
	public String getStatus() {
		return status;
	}

	/** 获取提示信息 */
	public String getMsg() {
		return msg;
	}

	/** 获取列表数据 */
	public List<DataBean> getData() {
		return data;
	}

	/**
	 * 单条分类或问题
	 */
	public class DataBean {
		private String id;// 分类或问题id
		private String name;// 分类名称
		private String title;// 问题标题

		/** 获取id */
		public String getId() {
			return id;
		}

		/** 获取分类名称 */
		public String getName() {
			return name;
		}

		/** 获取问题标题 */
		public String getTitle() {
			return title;
		}
	}
}
