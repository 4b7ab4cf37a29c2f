/*
 * Holds one cached class work-show row: the child's name, title, time, picture, a className string
 * and rendomimg. AdapterWorkShow reads pic, title, sname and rendomimg to fill each cell.
 * className and code have setters only, and _id has no accessor.
 */
package cn.com.evrilor.baby_classpackage.protocol;

/**
 * 班级作品展缓存表（列名即字段名，表名即类名）
 */
public class ClassWorkShowDB {

	private int _id;// 主键
	private String lid;// 列表数据id
	private String sname;// 学生姓名
	private String title;// 标题
	private String time;// 时间
	private String pic;// 图片
	/**
	 * A plain String field with no tie to Object.getClass(), and there is no getter for it here.
	 */
	private String className;// 类名（缓存表名）
	/**
	 * The work-show adapter treats only the exact string "0" as the default-placeholder case;
	 * anything else, null included, means the random placeholder.
	 */
	private String rendomimg;// 随机图片标识
	private String code;// 缓存标识（按用户/宝贝区分）

	/** 获取列表数据id */
	public String getLid() {
		return lid;
	}

	/** 设置列表数据id */
	public void setLid(String lid) {
		this.lid = lid;
	}

	/** 设置学生姓名 */
	public void setSname(String sname) {
		this.sname = sname;
	}

	/** 获取标题 */
	public String getTitle() {
		return title;
	}

	/** 设置标题 */
	public void setTitle(String title) {
		this.title = title;
	}

	/** 获取时间 */
	public String getTime() {
		return time;
	}

	/** 设置时间 */
	public void setTime(String time) {
		this.time = time;
	}

	/** 设置图片 */
	public void setPic(String pic) {
		this.pic = pic;
	}

	/** 设置类名（缓存表名） */
	public void setClassName(String className) {
		this.className = className;
	}

	/** 设置随机图片标识 */
	public void setRendomimg(String rendomimg) {
		this.rendomimg = rendomimg;
	}

	/** 设置缓存标识（按用户/宝贝区分） */
	public void setCode(String code) {
		this.code = code;
	}

	/** 获取图片 */
	public String getPic() {
		// Passed to the image loader as the address; a null value gets the chosen set's
		// empty-address placeholder.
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
