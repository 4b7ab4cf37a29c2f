/*
 * Holds one row of an archive list: a display label, its value and a field-name key, all as
 * mutable Strings that read null until set.
 */
package cn.com.evrilor.family.protocol;

/** 档案列表的一行 */
public class InformArchivesAdapterBean {
	private String name;// 名称
	private String content;// 内容
	private String namecode;// 字段名

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getNamecode() {
		return namecode;
	}
	public void setNamecode(String namecode) {
		this.namecode = namecode;
	}
}
