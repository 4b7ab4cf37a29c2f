/*
 * Holds one cached family-album row: list id, creator, name, attachment, read image, time, a
 * section number and a cache code. Setters store values unchanged and getters return them. The
 * Strings read null until set, while the two ints read 0.
 */
package cn.com.evrilor.family.protocol;

/**
 * 家庭相册缓存表（列名即字段名，表名即类名）
 */
public class FamilyPhotosDB {

	private int _id;// 主键
	private String lid;// 列表数据id
	private String uid;// 用户id
	private String name;// 名称
	private String attachment;// 附件
	/**
	 * The read image is kept separately from the attachment, and setting either one does not
	 * change the other.
	 */
	private String readImg;// 已读图片
	private String time;// 时间
	/**
	 * An int, so it reads 0 rather than null when never set, which means an unset section cannot
	 * be told apart from section 0.
	 */
	private int section;// 分组
	private String code;// 缓存标识（按用户/宝贝区分）

	/** 获取列表数据id */
	public String getLid() {
		return lid;
	}

	/** 设置列表数据id */
	public void setLid(String lid) {
		this.lid = lid;
	}

	/** 获取用户id */
	public String getUid() {
		return uid;
	}

	/** 设置用户id */
	public void setUid(String uid) {
		this.uid = uid;
	}

	/** 获取名称 */
	public String getName() {
		return name;
	}

	/** 设置名称 */
	public void setName(String name) {
		this.name = name;
	}

	/** 获取附件 */
	public String getAttachment() {
		return attachment;
	}

	/** 设置附件 */
	public void setAttachment(String attachment) {
		this.attachment = attachment;
	}

	/** 获取已读图片 */
	public String getReadImg() {
		return readImg;
	}

	/** 设置已读图片 */
	public void setReadImg(String readImg) {
		this.readImg = readImg;
	}

	/** 获取时间 */
	public String getTime() {
		return time;
	}

	/** 设置时间 */
	public void setTime(String time) {
		this.time = time;
	}

	/** 获取分组 */
	public int getSection() {
		return section;
	}

	/** 设置分组 */
	public void setSection(int section) {
		this.section = section;
	}

	/** 设置缓存标识（按用户/宝贝区分） */
	public void setCode(String code) {
		this.code = code;
	}
}
