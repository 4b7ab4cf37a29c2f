/*
 * Holds one address-book contact as a mutable object: identity fields (uid, names, telephone,
 * birthday) alongside display and sorting fields (display name, pinyin, sort letter, index flag)
 * and selection state. Every field is a String with a plain getter and setter, and none is
 * computed from another, so changing the nickname or note name does not update showname,
 * pinYinName or sortLetters. Callers that change a name must set the dependent fields too, or
 * sorting and display will fall out of step.
 */
package cn.com.evrilor.family.protocol;

/** 通讯录联系人 */
public class Person {
	private String uid;
	private String username;// 用户名
	private String nickname;// 昵称
	private String fnotename;// 备注名
	/**
	 * The display name is kept apart from username, nickname and fnotename. Whichever of those the
	 * caller chooses to show must be copied here explicitly.
	 */
	private String showname;// 显示名
	private String telephone;// 手机号
	/**
	 * The birthday is text in whatever format the caller writes. islunartime says whether to read
	 * it as a lunar date, so both must be set together.
	 */
	private String birthtime;// 生日
	private String islunartime;// 是否农历生日
	private String isIndexName;// 单个大写字母名
	private String image;// 头像地址
	/**
	 * A count held as text, so it must be parsed before arithmetic.
	 */
	private String num;// 数量
	private String pinYinName;// 拼音
	/**
	 * Not derived from pinYinName here. Set it whenever the pinyin changes so the letter index and
	 * the sort order stay consistent.
	 */
	private String sortLetters;// 首字母
	/**
	 * The selection state is a String rather than a boolean, so compare it with equals, and treat
	 * null as its state before it is first set.
	 */
	private String isSelected;// 是否选中

	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public String getFnotename() {
		return fnotename;
	}
	public void setFnotename(String fnotename) {
		this.fnotename = fnotename;
	}
	public String getShowname() {
		return showname;
	}
	public void setShowname(String showname) {
		this.showname = showname;
	}
	public String getTelephone() {
		return telephone;
	}
	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}
	public String getBirthtime() {
		return birthtime;
	}
	public void setBirthtime(String birthtime) {
		this.birthtime = birthtime;
	}
	public String getIslunartime() {
		return islunartime;
	}
	public void setIslunartime(String islunartime) {
		this.islunartime = islunartime;
	}
	public String getIsIndexName() {
		return isIndexName;
	}
	public void setIsIndexName(String isIndexName) {
		this.isIndexName = isIndexName;
	}
	public String getImage() {
		return image;
	}
	public void setImage(String image) {
		this.image = image;
	}
	public String getNum() {
		return num;
	}
	public void setNum(String num) {
		this.num = num;
	}
	public String getPinYinName() {
		return pinYinName;
	}
	public void setPinYinName(String pinYinName) {
		this.pinYinName = pinYinName;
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
