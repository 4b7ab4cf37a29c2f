/*
 * Envelope of the weekly timetable response: status and message strings plus a data object, all
 * exposed through getters only.
 */
package cn.com.evrilor.baby_classpackage.protocol;

/**
 * 周课程表接口返回数据
 */
public class SyllabusBean {

	private String status;// 返回状态
	private String msg;// 返回信息
	private SyllabusDataBean data;// 数据

	/** 获取返回状态 */
	public String getStatus() {
		return status;
	}

	/** 获取返回信息 */
	public String getMsg() {
		return msg;
	}

	/** 获取数据 */
	public SyllabusDataBean getData() {
		return data;
	}
}
