package cn.com.evrilor.baby_kindergarten.protocol;

/**
 * 园所简介中的一页
 */
public class GartenIntroduceChildBean {

	private String id;// 简介id
	private String uid;// 发布者id
	private String uname;// 发布者名称
	private String title;// 标题
	private String pic;// 图片路径
	private String content;// 内容
	private String time;// 发布时间
	private String nurseryid;// 园所id
	private String scopeid;// 范围id

	/** 获取简介id */
	public String getId() {
		return id;
	}

	/** 获取发布者id */
	public String getUid() {
		return uid;
	}

	/** 获取发布者名称 */
	public String getUname() {
		return uname;
	}

	/** 获取标题 */
	public String getTitle() {
		return title;
	}

	/** 获取图片路径 */
	public String getPic() {
		return pic;
	}

	/** 获取内容 */
	public String getContent() {
		return content;
	}

	/** 获取发布时间 */
	public String getTime() {
		return time;
	}

	/** 获取园所id */
	public String getNurseryid() {
		return nurseryid;
	}

	/** 获取范围id */
	public String getScopeid() {
		return scopeid;
	}
}
