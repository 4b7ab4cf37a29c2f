/*
 * Models a contacts-list response: status and msg describe the outcome, and data carries the
 * contacts. Neither class has setters or constructors, so their fields stay null unless something
 * fills them by reflection.
 */
package cn.com.evrilor.family.protocol;

import java.util.List;

/** 通讯录联系人列表 */
public class AddressBookContactsBean {
	private String status;// 状态
	private String msg;// 提示信息
	/**
	 * getData returns this same list, not a copy, so a caller that edits the list also changes the
	 * bean.
	 */
	private List<AddressBookContactsDataBean> data;

	public String getStatus() {
		return status;
	}
	public String getMsg() {
		return msg;
	}
	public List<AddressBookContactsDataBean> getData() {
		return data;
	}

	/** 一个联系人 */
	public static class AddressBookContactsDataBean {
		private String uid;
		private String username;// 用户名
		private String nickname;// 昵称
		private String fnotename;// 备注名
		/**
		 * The birth date is split across three Strings, for example "2015", "3" and "8". Joining
		 * or parsing them is left to the caller.
		 */
		private String year;// 出生年
		private String month;// 出生月
		private String day;// 出生日
		private String telephone;// 手机号

		public String getUid() {
			return uid;
		}
		public String getUsername() {
			return username;
		}
		public String getNickname() {
			return nickname;
		}
		public String getFnotename() {
			return fnotename;
		}
		public String getYear() {
			return year;
		}
		public String getMonth() {
			return month;
		}
		public String getDay() {
			return day;
		}
		public String getTelephone() {
			return telephone;
		}
	}
}
