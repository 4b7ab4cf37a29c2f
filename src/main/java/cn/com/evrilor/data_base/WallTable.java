/*
 * Holds one cached message-wall note: its id, time, the two colours used to draw it, the student's
 * and the poster's names, the text and a cache code. Each setter stores its argument unchanged,
 * and each getter returns it. Every column except the int key is a String and reads as null until
 * set.
 */
package cn.com.evrilor.data_base;

/**
 * 留言墙缓存表（列名即字段名，表名即类名）
 */
public class WallTable {

	private int _id;// 主键
	private String wallid;// 留言id
	private String time;// 时间
	/**
	 * The wall and pin colours are plain text with no format check, so a caller that turns them
	 * into colour values must handle malformed or null input.
	 */
	private String color_wall;// 留言墙颜色
	private String color_nail;// 图钉颜色
	/**
	 * The student name and the poster name are kept separately. Setting one never fills in the
	 * other.
	 */
	private String sname;// 学生姓名
	private String uname;// 姓名
	private String content;// 内容
	private String code;// 缓存标识（按用户/宝贝区分）

	/** 获取留言id */
	public String getWallid() {
		return wallid;
	}

	/** 设置留言id */
	public void setWallid(String wallid) {
		this.wallid = wallid;
	}

	/** 获取时间 */
	public String getTime() {
		return time;
	}

	/** 设置时间 */
	public void setTime(String time) {
		this.time = time;
	}

	/** 获取留言墙颜色 */
	public String getColor_wall() {
		return color_wall;
	}

	/** 设置留言墙颜色 */
	public void setColor_wall(String color_wall) {
		this.color_wall = color_wall;
	}

	/** 获取图钉颜色 */
	public String getColor_nail() {
		return color_nail;
	}

	/** 设置图钉颜色 */
	public void setColor_nail(String color_nail) {
		this.color_nail = color_nail;
	}

	/** 获取学生姓名 */
	public String getSname() {
		return sname;
	}

	/** 设置学生姓名 */
	public void setSname(String sname) {
		this.sname = sname;
	}

	/** 获取姓名 */
	public String getUname() {
		return uname;
	}

	/** 设置姓名 */
	public void setUname(String uname) {
		this.uname = uname;
	}

	/** 获取内容 */
	public String getContent() {
		return content;
	}

	/** 设置内容 */
	public void setContent(String content) {
		this.content = content;
	}

	/** 设置缓存标识（按用户/宝贝区分） */
	public void setCode(String code) {
		this.code = code;
	}
}
