/*
 * Carries status text, a message and a list of GartenIntroduceChildBean pages; getters are the
 * only access, and the list may be null.
 */
package cn.com.evrilor.baby_kindergarten.protocol;

import java.util.List;

/**
 * 园所简介接口返回数据
 */
public class GartenIntroduceBean {

	private String status;// 返回状态
	private String msg;// 返回信息
	private List<GartenIntroduceChildBean> data;// 简介列表

	/** 获取返回状态 */
	public String getStatus() {
		return status;
	}

	/** 获取返回信息 */
	public String getMsg() {
		return msg;
	}

	/** 获取简介列表 */
	public List<GartenIntroduceChildBean> getData() {
		return data;
	}
}
