/*
 * Carries one message record as plain strings with getters and setters: text, author, class,
 * parent, send time, colour values, avatar and related ids. It implements Parcelable so a record
 * can travel in an Android Intent or Bundle. writeToParcel flattens a fixed set of fields in
 * order, and CREATOR builds a new instance by reading them back in that same order.
 */
package cn.com.evrilor.announcement.protocol;

import android.os.Parcel;
import android.os.Parcelable;

public class ClassLeaveWordsDataListChildBean implements Parcelable {

	private String realname;
	private String ID;
	private String class_id;
	private String author_id;
	private String parent_id;
	private String messages;
	private String sendtime;
	private String color_nail;
	private String color_wall;
	private String second;
	private String groupid;
	private String stuname;
	private String avatar;
	
	public String getStuname() {
		return stuname;
	}

	public void setStuname(String stuname) {
		this.stuname = stuname;
	}

	public String getGroupid() {
		return groupid;
	}

	public void setGroupid(String groupid) {
		this.groupid = groupid;
	}

	public String getSecond() {
		return second;
	}

	public void setSecond(String second) {
		this.second = second;
	}

	private String contenttype;
	
	
	
	public String getContenttype() {
		return contenttype;
	}

	public void setContenttype(String contenttype) {
		this.contenttype = contenttype;
	}

	public String getRealname() {
		return realname;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public String getID() {
		return ID;
	}

	/**
	 * The parameter is named iD and the field ID, so the names differ and no this qualifier is
	 * needed.
	 */
	public void setID(String iD) {
		ID = iD;
	}

	public String getClass_id() {
		return class_id;
	}

	public void setClass_id(String class_id) {
		this.class_id = class_id;
	}

	public String getAuthor_id() {
		return author_id;
	}

	public void setAuthor_id(String author_id) {
		this.author_id = author_id;
	}

	public String getParent_id() {
		return parent_id;
	}

	public void setParent_id(String parent_id) {
		this.parent_id = parent_id;
	}

	public String getMessages() {
		return messages;
	}

	public void setMessages(String messages) {
		this.messages = messages;
	}

	public String getSendtime() {
		return sendtime;
	}

	public void setSendtime(String sendtime) {
		this.sendtime = sendtime;
	}

	public String getColor_nail() {
		return color_nail;
	}

	public void setColor_nail(String color_nail) {
		this.color_nail = color_nail;
	}

	public String getColor_wall() {
		return color_wall;
	}

	public void setColor_wall(String color_wall) {
		this.color_wall = color_wall;
	}
	
	

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(realname);
		dest.writeString(ID);
		dest.writeString(class_id);
		dest.writeString(author_id);
		dest.writeString(parent_id);
		dest.writeString(messages);
		dest.writeString(sendtime);
		dest.writeString(color_nail);
		dest.writeString(color_wall);
		dest.writeString(avatar);
	}

	/**
	 * Android looks up a public static field named CREATOR to rebuild Parcelable objects, so its
	 * name and modifiers must stay as they are.
	 */
	public static final Parcelable.Creator<ClassLeaveWordsDataListChildBean> CREATOR = new Creator<ClassLeaveWordsDataListChildBean>(){

		@Override
		public ClassLeaveWordsDataListChildBean createFromParcel(Parcel source) {
			// Fields are assigned directly on a new instance. Any field that has no read here
			// keeps its default null.
			ClassLeaveWordsDataListChildBean sample = new ClassLeaveWordsDataListChildBean();
			sample.realname = source.readString();
			sample.ID = source.readString();
			sample.class_id = source.readString();
			sample.author_id = source.readString();
			sample.parent_id = source.readString();
			sample.messages = source.readString();
			sample.sendtime = source.readString();
			sample.color_nail = source.readString();
			sample.color_wall = source.readString();
			sample.avatar = source.readString();
			return sample;
		}

		@Override
		public ClassLeaveWordsDataListChildBean[] newArray(int size) {
			return null;
		}
	};
	
}
