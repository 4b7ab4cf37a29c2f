package cn.com.evrilor.set_up.protocol;

import java.util.List;

/**
 * 使用帮助详情返回数据（m=explain&a=view）
 */
public class UseHelpDetailBean {
	private String status;// 状态 1成功
	private String msg;// 提示信息
	private DetailDataBean data;

	/** 获取状态 */
	public String getStatus() {
		return status;
	}

	/** 获取提示信息 */
	public String getMsg() {
		return msg;
	}

	/** 获取详情数据 */
	public DetailDataBean getData() {
		return data;
	}

	/**
	 * 详情数据
	 */
	public class DetailDataBean {
		private String title;// 文章标题
		private List<DetailBean> details;// 图文内容

		/** 获取文章标题 */
		public String getTitle() {
			return title;
		}

		/** 获取图文内容 */
		public List<DetailBean> getDetails() {
			return details;
		}

		/**
		 * 单段图文内容
		 */
		public class DetailBean {
			private String contype;// 内容类型 2图片，其他为文字
			private String detail;// 文字内容或图片路径

			/** 获取内容类型 */
			public String getContype() {
				return contype;
			}

			/** 获取内容 */
			public String getDetail() {
				return detail;
			}
		}
	}
}
