/*
 * Holds one record about fetching offline messages, all as Strings; num, time and ishave can be
 * read back, the other fields only set.
 */
package cn.com.evrilor.data_base;

/**
 * 离线消息获取记录表（列名即字段名，表名即类名）
 */
public class NoNetMsgTable {

	private int _id;// 主键
	/**
	 * num is text, so a count of 20 is stored as "20"; nothing here parses or bounds it.
	 */
	private String num;// 条数
	private String time;// 时间
	private String ishave;// 是否有离线消息
	/**
	 * nextTime, time and lasttime are independent; no method computes one from another.
	 */
	private String nextTime;// 下次获取时间
	private String gid;// 群聊id
	private String lastid;// 最后一条id
	private String lasttime;// 最后时间
	private String mode;// 模式

	/** 获取条数 */
	public String getNum() {
		return num;
	}

	/** 设置条数 */
	public void setNum(String num) {
		this.num = num;
	}

	/** 获取时间 */
	public String getTime() {
		return time;
	}

	/** 设置时间 */
	public void setTime(String time) {
		this.time = time;
	}

	/** 获取是否有离线消息 */
	public String getIshave() {
		return ishave;
	}

	/** 设置是否有离线消息 */
	public void setIshave(String ishave) {
		this.ishave = ishave;
	}

	/** 设置下次获取时间 */
	public void setNextTime(String nextTime) {
		this.nextTime = nextTime;
	}

	/** 设置群聊id */
	public void setGid(String gid) {
		this.gid = gid;
	}

	/** 设置最后一条id */
	public void setLastid(String lastid) {
		this.lastid = lastid;
	}

	/** 设置最后时间 */
	public void setLasttime(String lasttime) {
		this.lasttime = lasttime;
	}

	/** 设置模式 */
	public void setMode(String mode) {
		this.mode = mode;
	}
}
