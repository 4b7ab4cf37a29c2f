/*
 * Carries a status string, a message and a single data object, reachable only through getters, so
 * the fields are never assigned within this class.
 */
package cn.com.evrilor.baby_kindergarten.protocol;

/**
 * 作品展列表（个人作品、班级作品、园所作品）接口返回数据
 */
public class ClassWorksPersonalBean {

	private String status;// 返回状态
	private String msg;// 返回信息
	private ClassWorksPersonalDataBean data;// 数据

	/** 获取返回状态 */
	public String getStatus() {
		return status;
	}

	/** 获取返回信息 */
	public String getMsg() {
		return msg;
	}

	/** 获取数据 */
	public ClassWorksPersonalDataBean getData() {
		return data;
	}
}
