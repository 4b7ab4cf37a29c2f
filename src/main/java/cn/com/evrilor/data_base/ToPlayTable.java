/*
 * Holds one cached activity entry: the activity and user ids, a title, three time values, an
 * expiry flag and a cache code. Each setter stores its argument as given. Every column except the
 * int key is a String that stays null until set.
 */
package cn.com.evrilor.data_base;

/**
 * 去哪玩缓存表（列名即字段名，表名即类名）
 */
public class ToPlayTable {

	private int _id;// 主键
	private String tid;// 活动id
	private String uid;// 用户id
	private String title;// 标题
	private String time;// 时间
	/**
	 * The start and end times are independent Strings. Nothing checks that the end comes after the
	 * start, or that both use the same format.
	 */
	private String starttime;// 开始时间
	private String endtime;// 结束时间
	/**
	 * The expiry flag is stored text and is not recomputed from the end time, so the caller must
	 * update it whenever the end time changes.
	 */
	private String expire;// 是否过期
	private String code;// 缓存标识（按用户/宝贝区分）

	/** 获取活动id */
	public String getTid() {
		return tid;
	}

	/** 设置活动id */
	public void setTid(String tid) {
		this.tid = tid;
	}

	/** 获取用户id */
	public String getUid() {
		return uid;
	}

	/** 设置用户id */
	public void setUid(String uid) {
		this.uid = uid;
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

	/** 获取开始时间 */
	public String getStarttime() {
		return starttime;
	}

	/** 设置开始时间 */
	public void setStarttime(String starttime) {
		this.starttime = starttime;
	}

	/** 获取结束时间 */
	public String getEndtime() {
		return endtime;
	}

	/** 设置结束时间 */
	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}

	/** 获取是否过期 */
	public String getExpire() {
		return expire;
	}

	/** 设置是否过期 */
	public void setExpire(String expire) {
		this.expire = expire;
	}

	/** 设置缓存标识（按用户/宝贝区分） */
	public void setCode(String code) {
		this.code = code;
	}
}
