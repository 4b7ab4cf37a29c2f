/*
 * Holds one page of comments: status and message, then a page object with the comment list and a
 * has-next-page flag. Each comment gives ids, a group, a name, a content type, the content, voice
 * seconds and a time.
 */
package cn.com.evrilor.protocol;

import java.util.List;

/**
 * 公共评论列表返回数据
 */
public class PublicCommentBean {
	private String status;
	private String msg;
	private PublicCommentDataBean data;

	/** 获取状态 */
	public String getStatus() {
		return status;
	}

	/** 获取提示信息 */
	public String getMsg() {
		return msg;
	}

	/** 获取评论数据 */
	public PublicCommentDataBean getData() {
		return data;
	}

	/**
	 * 评论分页数据
	 */
	public class PublicCommentDataBean {
		private List<PublicCommentDataListBean> datalist;
		private String nextDataList;// 是否有下一页 1有 0无

		/** 获取评论列表 */
		public List<PublicCommentDataListBean> getDatalist() {
			return datalist;
		}

		/** 获取是否有下一页 */
		public String getNextDataList() {
			return nextDataList;
		}
	}

	/**
	 * 单条评论
	 */
	public class PublicCommentDataListBean {
		private String id;// 评论id
		private String uid;// 评论者id
		private String cuid;// 评论者幼儿园用户id
		private String groupid;// 评论者分组
		private String uname;// 评论者姓名
		private String contenttype;// 内容类型
		/**
		 * Read contenttype before using this field, because the same string holds either text or a
		 * voice path; second only matters in the voice case.
		 */
		private String content;// 内容（文字或语音路径）
		private String second;// 语音秒数
		private String time;// 时间

		/** 获取评论id */
		public String getId() {
			return id;
		}

		/** 获取评论者id */
		public String getUid() {
			return uid;
		}

		/** 获取评论者幼儿园用户id */
		public String getCuid() {
			return cuid;
		}

		/** 获取评论者分组 */
		public String getGroupid() {
			return groupid;
		}

		/** 获取评论者姓名 */
		public String getUname() {
			return uname;
		}

		/** 获取内容类型 */
		public String getContenttype() {
			return contenttype;
		}

		/** 获取内容 */
		public String getContent() {
			return content;
		}

		/** 获取语音秒数 */
		public String getSecond() {
			return second;
		}

		/** 获取时间 */
		public String getTime() {
			return time;
		}
	}
}
