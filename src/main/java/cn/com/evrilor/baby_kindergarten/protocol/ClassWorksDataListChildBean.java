package cn.com.evrilor.baby_kindergarten.protocol;

import java.util.List;

import cn.com.evrilor.protocol.AttachBean;

/**
 * 作品展列表中的一条作品
 */
public class ClassWorksDataListChildBean {

	private String id;// 作品id
	private String sid;// 宝贝id
	private String sname;// 宝贝名称
	private String uname;// 发布者名称
	private String title;// 作品标题
	private String content;// 作品内容
	private String time;// 发布时间
	private List<AttachBean> pic;// 作品图片

	/** 获取作品id */
	public String getId() {
		return id;
	}

	/** 获取宝贝id */
	public String getSid() {
		return sid;
	}

	/** 获取宝贝名称 */
	public String getSname() {
		return sname;
	}

	/** 获取发布者名称 */
	public String getUname() {
		return uname;
	}

	/** 获取作品标题 */
	public String getTitle() {
		return title;
	}

	/** 获取作品内容 */
	public String getContent() {
		return content;
	}

	/** 获取发布时间 */
	public String getTime() {
		return time;
	}

	/** 获取作品图片 */
	public List<AttachBean> getPic() {
		return pic;
	}
}
