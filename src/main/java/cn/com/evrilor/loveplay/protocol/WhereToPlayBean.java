/*
 * Holds a parsed reply for the city category request. It carries a status string, a message and a
 * list of categories, and each category has only an id and a name as strings.
 */
package cn.com.evrilor.loveplay.protocol;

import java.util.List;

/** 去哪玩城市分类 */
public class WhereToPlayBean {
	private String status;// 状态
	private String msg;// 提示信息
	private List<WhereToPlayDataBean> data;// 返回的数据

	public String getStatus() {
		return status;
	}
	public String getMsg() {
		return msg;
	}
	public List<WhereToPlayDataBean> getData() {
		return data;
	}

	/** 城市分类 */
	public static class WhereToPlayDataBean {
		private String cat_id;// 分类id
		private String cat_name;// 分类名称

		public String getCat_id() {
			return cat_id;
		}
		public String getCat_name() {
			return cat_name;
		}
	}
}
