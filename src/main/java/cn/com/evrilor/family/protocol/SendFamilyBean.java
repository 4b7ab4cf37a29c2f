/*
 * Describes one family the user can pick when posting; its setters let a picker build and toggle
 * entries, and the selected state is a String, not a boolean.
 */
package cn.com.evrilor.family.protocol;

/** 发布动态时可选的家族 */
public class SendFamilyBean {
	private String id;// 家族id
	private String name;// 家族名称
	private String imgUrl;// 家族头像
	private String isSelect;// 是否选中

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getImgUrl() {
		return imgUrl;
	}
	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
	public String getIsSelect() {
		return isSelect;
	}
	public void setIsSelect(String isSelect) {
		this.isSelect = isSelect;
	}
}
