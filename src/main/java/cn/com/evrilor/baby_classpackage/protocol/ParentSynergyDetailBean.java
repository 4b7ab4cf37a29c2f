package cn.com.evrilor.baby_classpackage.protocol;

import java.util.List;

import cn.com.evrilor.protocol.AttachBean;

/**
 * 家长协同任务详情接口返回数据
 */
public class ParentSynergyDetailBean {

	private String status;// 返回状态
	private String msg;// 返回信息
	private ParentSynergyDetailDataBean data;// 任务详情

	/** 获取返回状态 */
	public String getStatus() {
		return status;
	}

	/** 获取返回信息 */
	public String getMsg() {
		return msg;
	}

	/** 获取任务详情 */
	public ParentSynergyDetailDataBean getData() {
		return data;
	}

	/**
	 * 任务详情
	 */
	public static class ParentSynergyDetailDataBean {

		private String title;// 标题
		private String content;// 内容
		private String time;// 发布时间
		private String likenum;// 点赞数
		private String likestatus;// 是否已点赞（"0" 未点赞）
		private List<AttachBean> pic;// 图片
		private List<AttachBean> voice;// 语音

		/** 获取标题 */
		public String getTitle() {
			return title;
		}

		/** 获取内容 */
		public String getContent() {
			return content;
		}

		/** 获取发布时间 */
		public String getTime() {
			return time;
		}

		/** 获取点赞数 */
		public String getLikenum() {
			return likenum;
		}

		/** 获取是否已点赞（"0" 未点赞） */
		public String getLikestatus() {
			return likestatus;
		}

		/** 获取图片 */
		public List<AttachBean> getPic() {
			return pic;
		}

		/** 获取语音 */
		public List<AttachBean> getVoice() {
			return voice;
		}
	}
}
