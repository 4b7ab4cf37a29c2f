package cn.com.evrilor.baby_classpackage.protocol;

/**
 * 班级相册列表中的一个相册
 */
public class ClassActionPhotoListDataListChildBean {

	private String id;// 相册id
	private String title;// 相册名称
	private String time;// 更新时间
	private String piccount;// 照片数量
	private String pic;// 封面图片路径

	/** 获取相册id */
	public String getId() {
		return id;
	}

	/** 获取相册名称 */
	public String getTitle() {
		return title;
	}

	/** 获取更新时间 */
	public String getTime() {
		return time;
	}

	/** 获取照片数量 */
	public String getPiccount() {
		return piccount;
	}

	/** 获取封面图片路径 */
	public String getPic() {
		return pic;
	}
}
