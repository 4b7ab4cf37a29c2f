/*
 * Wraps the weekly recipe reply as a status, a message and a data object; the fields have getters
 * only and stay null when absent.
 */
package cn.com.evrilor.baby_kindergarten.protocol;

/**
 * 每周食谱接口返回数据
 */
public class TodayRecipeBean {

	private String status;// 返回状态
	private String msg;// 返回信息
	private TodayRecipeDataBean data;// 数据

	/** 获取返回状态 */
	public String getStatus() {
		return status;
	}

	/** 获取返回信息 */
	public String getMsg() {
		return msg;
	}

	/** 获取数据 */
	public TodayRecipeDataBean getData() {
		return data;
	}
}
