/*
 * Wraps the class list response: a status string, a message and a ClassListDataBean, available
 * only through getters.
 */
package cn.com.evrilor.baby_classpackage.protocol;

/**
 * 班级列表接口返回数据
 */
public class ClassListBean {

	private String status;// 返回状态
	private String msg;// 返回信息
	private ClassListDataBean data;// 数据

	/** 获取返回状态 */
	public String getStatus() {
		return status;
	}

	/** 获取返回信息 */
	public String getMsg() {
		return msg;
	}

	/** 获取数据 */
	public ClassListDataBean getData() {
		return data;
	}
}
