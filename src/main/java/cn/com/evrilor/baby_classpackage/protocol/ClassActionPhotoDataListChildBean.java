package cn.com.evrilor.baby_classpackage.protocol;

/**
 * 相册中的一张照片
 */
public class ClassActionPhotoDataListChildBean {

	private String id;// 照片id
	private String photoid;// 相册id
	private String uid;// 上传者id
	private String cuid;// 上传者用户id
	private String uname;// 上传者名称
	private String title;// 照片标题
	private String content;// 照片说明
	private String pic;// 照片路径
	private String time;// 上传时间
	private String comnum;// 评论数

	/** 获取照片id */
	public String getId() {
		return id;
	}

	/** 获取相册id */
	public String getPhotoid() {
		return photoid;
	}

	/** 获取上传者id */
	public String getUid() {
		return uid;
	}

	/** 获取上传者用户id */
	public String getCuid() {
		return cuid;
	}

	/** 获取上传者名称 */
	public String getUname() {
		return uname;
	}

	/** 获取照片标题 */
	public String getTitle() {
		return title;
	}

	/** 获取照片说明 */
	public String getContent() {
		return content;
	}

	/** 获取照片路径 */
	public String getPic() {
		return pic;
	}

	/** 获取上传时间 */
	public String getTime() {
		return time;
	}

	/** 获取评论数 */
	public String getComnum() {
		return comnum;
	}
}
