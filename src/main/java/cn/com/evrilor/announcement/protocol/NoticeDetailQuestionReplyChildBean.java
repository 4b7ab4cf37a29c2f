/*
 * Carries one reply to a notice question as strings with getters and setters: reply text, author,
 * time, avatar and teacher, plus student name, content type and second. Parcelable support writes
 * five of these fields, and CREATOR reads the same five back in the same order into a new
 * instance.
 */
package cn.com.evrilor.announcement.protocol;

import android.os.Parcel;
import android.os.Parcelable;

public class NoticeDetailQuestionReplyChildBean implements Parcelable {

	private String reply;
	private String replyauthor;
	private String replytime;
	private String second;
	private String contenttype;
	private String reply_avatar;
	private String stuname;
	private String teacher;
	
	public String getStuname() {
		return stuname;
	}

	public void setStuname(String stuname) {
		this.stuname = stuname;
	}

	public String getContenttype() {
		return contenttype;
	}

	public void setContenttype(String contenttype) {
		this.contenttype = contenttype;
	}

	public String getSecond() {
		return second;
	}

	public void setSecond(String second) {
		this.second = second;
	}

	public String getReply() {
		return reply;
	}

	public void setReply(String reply) {
		this.reply = reply;
	}

	public String getReplyauthor() {
		return replyauthor;
	}

	public void setReplyauthor(String replyauthor) {
		this.replyauthor = replyauthor;
	}

	public String getReplytime() {
		return replytime;
	}

	public void setReplytime(String replytime) {
		this.replytime = replytime;
	}

	public String getReply_avatar() {
		return reply_avatar;
	}

	public void setReply_avatar(String reply_avatar) {
		this.reply_avatar = reply_avatar;
	}
	
	public String getTeacher() {
		return teacher;
	}

	public void setTeacher(String teacher) {
		this.teacher = teacher;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(reply);
		dest.writeString(replyauthor);
		dest.writeString(replytime);
		dest.writeString(reply_avatar);
		dest.writeString(teacher);
	}

	/**
	 * The Parcelable contract requires this public static final field named CREATOR. Renaming it
	 * breaks unparceling.
	 */
	public static final Parcelable.Creator<NoticeDetailQuestionReplyChildBean> CREATOR = new Creator<NoticeDetailQuestionReplyChildBean>(){

		@Override
		public NoticeDetailQuestionReplyChildBean createFromParcel(Parcel source) {
			NoticeDetailQuestionReplyChildBean sample = new NoticeDetailQuestionReplyChildBean();
			sample.reply = source.readString();
			sample.replyauthor = source.readString();
			sample.replytime = source.readString();
			sample.reply_avatar= source.readString();
			sample.teacher = source.readString();
			
			return sample;
		}

		@Override
		public NoticeDetailQuestionReplyChildBean[] newArray(int size) {
			return null;
		}
	};
	
}
