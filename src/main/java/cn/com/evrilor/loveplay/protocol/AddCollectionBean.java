/*
 * Reply to adding a collection entry: three String fields, read through getters and never set in
 * this code.
 */
package cn.com.evrilor.loveplay.protocol;

/** 添加收藏返回结果 */
public class AddCollectionBean {
	private String status;// 状态
	private String msg;// 提示信息
	private String data;// 收藏记录id(rec_id)

	public String getStatus() {
		return status;
	}
	public String getMsg() {
		return msg;
	}
	public String getData() {
		return data;
	}
}
