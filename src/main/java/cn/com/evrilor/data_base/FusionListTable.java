/*
 * Holds one cached timeline entry; most fields have a getter and a setter, while audio, bname and
 * code can only be set. Values pass through unchanged, and every unset field reads as null except
 * _id, which is never assigned and stays 0.
 */
package cn.com.evrilor.data_base;

/**
 * 宝贝时光轴缓存表（列名即字段名，表名即类名）
 */
public class FusionListTable {

	private int _id;// 主键
	/**
	 * module is free text; the class defines no allowed values and does not change which fields
	 * apply based on it.
	 */
	private String module;// 模块
	private String fid;// 家庭id
	private String bid;// 宝贝id
	private String pid;// 数据id
	private String uid;// 用户id
	private String time;// 时间
	private String uname;// 姓名
	/**
	 * aspectRatio is a boxed Double, so it can be null; unboxing a null, as in double r =
	 * getAspectRatio() on a fresh instance, throws NullPointerException.
	 */
	private Double aspectRatio;// 图片宽高比
	private String pic;// 图片
	private String headimg;// 头像
	/**
	 * myTime and time are separate fields with separate accessors; setting one does not change the
	 * other.
	 */
	private String myTime;// 时间
	private String explain;// 说明
	private String relation;// 关系
	private String content;// 内容
	private String source;// 来源
	private String audio;// 音频
	private String bname;// 宝贝姓名
	private String code;// 缓存标识（按用户/宝贝区分）

	/** 获取模块 */
	public String getModule() {
		return module;
	}

	/** 设置模块 */
	public void setModule(String module) {
		this.module = module;
	}

	/** 获取家庭id */
	public String getFid() {
		return fid;
	}

	/** 设置家庭id */
	public void setFid(String fid) {
		this.fid = fid;
	}

	/** 获取宝贝id */
	public String getBid() {
		return bid;
	}

	/** 设置宝贝id */
	public void setBid(String bid) {
		this.bid = bid;
	}

	/** 获取数据id */
	public String getPid() {
		return pid;
	}

	/** 设置数据id */
	public void setPid(String pid) {
		this.pid = pid;
	}

	/** 获取用户id */
	public String getUid() {
		return uid;
	}

	/** 设置用户id */
	public void setUid(String uid) {
		this.uid = uid;
	}

	/** 获取时间 */
	public String getTime() {
		return time;
	}

	/** 设置时间 */
	public void setTime(String time) {
		this.time = time;
	}

	/** 获取姓名 */
	public String getUname() {
		return uname;
	}

	/** 设置姓名 */
	public void setUname(String uname) {
		this.uname = uname;
	}

	/** 获取图片宽高比 */
	public Double getAspectRatio() {
		return aspectRatio;
	}

	/** 设置图片宽高比 */
	public void setAspectRatio(Double aspectRatio) {
		this.aspectRatio = aspectRatio;
	}

	/** 获取图片 */
	public String getPic() {
		return pic;
	}

	/** 设置图片 */
	public void setPic(String pic) {
		this.pic = pic;
	}

	/** 获取头像 */
	public String getHeadimg() {
		return headimg;
	}

	/** 设置头像 */
	public void setHeadimg(String headimg) {
		this.headimg = headimg;
	}

	/** 获取时间 */
	public String getMyTime() {
		return myTime;
	}

	/** 设置时间 */
	public void setMyTime(String myTime) {
		this.myTime = myTime;
	}

	/** 获取说明 */
	public String getExplain() {
		return explain;
	}

	/** 设置说明 */
	public void setExplain(String explain) {
		this.explain = explain;
	}

	/** 获取关系 */
	public String getRelation() {
		return relation;
	}

	/** 设置关系 */
	public void setRelation(String relation) {
		this.relation = relation;
	}

	/** 获取内容 */
	public String getContent() {
		return content;
	}

	/** 设置内容 */
	public void setContent(String content) {
		this.content = content;
	}

	/** 获取来源 */
	public String getSource() {
		return source;
	}

	/** 设置来源 */
	public void setSource(String source) {
		this.source = source;
	}

	/** 设置音频 */
	public void setAudio(String audio) {
		this.audio = audio;
	}

	/** 设置宝贝姓名 */
	public void setBname(String bname) {
		this.bname = bname;
	}

	/** 设置缓存标识（按用户/宝贝区分） */
	public void setCode(String code) {
		this.code = code;
	}
}
