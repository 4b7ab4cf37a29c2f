/*
 * A flat row for the local cache of personal works, holding a list id, picture, title, time,
 * student name, random image flag and cache key as strings. code can be set but not read back
 * through this class. _id has no accessor, so only reflective access reaches it.
 */
package cn.com.evrilor.baby_classpackage.protocol;

/**
 * 个人作品缓存表（列名即字段名，表名即类名）
 */
public class PersonWorkShowDB {

	private int _id;// 主键
	private String rendomimg;// 随机图片标识
	private String pic;// 图片
	private String lid;// 列表数据id
	private String time;// 时间
	private String title;// 标题
	private String code;// 缓存标识（按用户/宝贝区分）
	private String sname;// 学生姓名

	/** 设置随机图片标识 */
	public void setRendomimg(String rendomimg) {
		this.rendomimg = rendomimg;
	}

	/** 设置图片 */
	public void setPic(String pic) {
		this.pic = pic;
	}

	/** 获取列表数据id */
	public String getLid() {
		return lid;
	}

	/** 设置列表数据id */
	public void setLid(String lid) {
		this.lid = lid;
	}

	/** 获取时间 */
	public String getTime() {
		return time;
	}

	/** 设置时间 */
	public void setTime(String time) {
		this.time = time;
	}

	/** 获取标题 */
	public String getTitle() {
		return title;
	}

	/** 设置标题 */
	public void setTitle(String title) {
		this.title = title;
	}

	/** 设置缓存标识（按用户/宝贝区分） */
	public void setCode(String code) {
		this.code = code;
	}

	/** 设置学生姓名 */
	public void setSname(String sname) {
		this.sname = sname;
	}

	/** 获取图片 */
	public String getPic() {
		return pic;
	}

	/** 获取随机图片标识 */
	public String getRendomimg() {
		return rendomimg;
	}

	/** 获取学生姓名 */
	public String getSname() {
		return sname;
	}
}
