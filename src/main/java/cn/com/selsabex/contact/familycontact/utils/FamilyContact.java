/*
 * A plain data holder for one row of the family contact list, with name, avatar, user id, index
 * letter and selection flag all stored as strings. It has only getters and setters and applies no
 * checks or defaults, so any field may stay null until set.
 */
package cn.com.selsabex.contact.familycontact.utils;

/**
 * 具体描述：添加家庭成员时列表中的一个联系人（或一个字母索引项）
 */
public class FamilyContact {

	/** 显示的名字 */
	private String showName;

	/** 头像地址 */
	private String image;

	/** 用户id */
	private String uid;

	/** 名字拼音的首字母，A～Z或# */
	private String sortLetters;

	/** 是否选中，"1"为选中 */
	private String isSelected;

	public String getShowName() {
		return showName;
	}

	public void setShowName(String showName) {
		this.showName = showName;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

	public String getIsSelected() {
		return isSelected;
	}

	public void setIsSelected(String isSelected) {
		this.isSelected = isSelected;
	}
}
