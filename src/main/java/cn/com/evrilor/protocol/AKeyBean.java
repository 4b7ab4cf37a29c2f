/*
 * Holds the one-key contact reply: status, message and a list whose entries reuse the announcement
 * package's teacher detail type.
 */
package cn.com.evrilor.protocol;

import cn.com.evrilor.announcement.protocol.TeacherListDetailBean;
import java.util.List;

/** 一键通联系人返回数据 */
public class AKeyBean {
	private String status;
	private String msg;
	private List<TeacherListDetailBean> data;

	public String getStatus() {
		return status;
	}
	public String getMsg() {
		return msg;
	}
	public List<TeacherListDetailBean> getData() {
		return data;
	}
}
