package cn.com.evrilor.baby_kindergarten.protocol;

import java.util.List;

import cn.com.evrilor.protocol.AttachBean;

/**
 * 作品详情接口返回数据
 */
public class WorkShowDetailBean {

	private String status;// 返回状态（-1 为作品已删除）
	private String msg;// 返回信息
	private WorkShowDetailDataBean data;// 作品详情

	/** 获取返回状态 */
	public String getStatus() {
		return status;
	}

	/** 获取返回信息 */
	public String getMsg() {
		return msg;
	}

	/** 获取作品详情 */
	public WorkShowDetailDataBean getData() {
		return data;
	}

	/**
	 * 作品详情
	 */
	public static class WorkShowDetailDataBean {

		private String bid;// 宝贝id
		private String sname;// 宝贝名称
		private String classname;// 班级名称
		private String uname;// 发布老师名称
		private String title;// 作品标题
		private String content;// 作品内容
		private String time;// 发布时间
		private List<AttachBean> pic;// 作品图片

		/** 获取宝贝id */
		public String getBid() {
			return bid;
		}

		/** 获取宝贝名称 */
		public String getSname() {
			return sname;
		}

		/** 获取班级名称 */
		public String getClassname() {
			return classname;
		}

		/** 获取发布老师名称 */
		public String getUname() {
			return uname;
		}

		/** 获取作品标题 */
		public String getTitle() {
			return title;
		}

		/** 获取作品内容 */
		public String getContent() {
			return content;
		}

		/** 获取发布时间 */
		public String getTime() {
			return time;
		}

		/** 获取作品图片 */
		public List<AttachBean> getPic() {
			return pic;
		}
	}
}
