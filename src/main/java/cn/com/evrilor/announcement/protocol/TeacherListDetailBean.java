/*
 * Describes one staff member as listed in AllTeacherListBean. Every field is a string: ids, name,
 * class and parent class ids, position, class name, motto, mobile number, introduction, education
 * and group id. It implements Parcelable so a record can be passed between Android components.
 * writeToParcel and CREATOR move eleven fields in one shared order.
 */
package cn.com.evrilor.announcement.protocol;

import android.os.Parcel;
import android.os.Parcelable;

public class TeacherListDetailBean implements Parcelable {

	private String cuid;
	private String uid;
	private String uname;
	private String classid;
	private String classpid;
	private String positionname;
	private String classname;
	private String motto;
	private String mobile;
	private String intro;
	private String education;
	private String groupid;
	
	
	
	public String getGroupid() {
		return groupid;
	}

	public void setGroupid(String groupid) {
		this.groupid = groupid;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getEducation() {
		return education;
	}

	public void setEducation(String education) {
		this.education = education;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getCuid() {
		return cuid;
	}

	public void setCuid(String cuid) {
		this.cuid = cuid;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	public String getClassid() {
		return classid;
	}

	public void setClassid(String classid) {
		this.classid = classid;
	}

	public String getMotto() {
		return motto;
	}

	public void setMotto(String motto) {
		this.motto = motto;
	}

	public String getClasspid() {
		return classpid;
	}

	public void setClasspid(String classpid) {
		this.classpid = classpid;
	}

	public String getPositionname() {
		return positionname;
	}

	public void setPositionname(String positionname) {
		this.positionname = positionname;
	}

	public String getClassname() {
		return classname;
	}

	public void setClassname(String classname) {
		this.classname = classname;
	}
	/**
	 * Returns the same CREATOR instance, for callers that use a getter instead of the field.
	 */
	public static Parcelable.Creator<TeacherListDetailBean> getCreator() {
		return CREATOR;
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(cuid);
		dest.writeString(uid);
		dest.writeString(uname);
		dest.writeString(classid);
		dest.writeString(motto);
		dest.writeString(classpid);
		dest.writeString(positionname);
		dest.writeString(classname);
		dest.writeString(mobile);
		dest.writeString(intro);
		dest.writeString(education);
	}
	
	/**
	 * Must stay public, static and named CREATOR, because Android finds it by that name when
	 * unparceling.
	 */
	public static final Parcelable.Creator<TeacherListDetailBean> CREATOR = new Creator<TeacherListDetailBean>() {

		@Override
		public TeacherListDetailBean createFromParcel(Parcel source) {
			TeacherListDetailBean sample = new TeacherListDetailBean();
			sample.cuid = source.readString();
			sample.uid = source.readString();
			sample.uname = source.readString();
			sample.classid = source.readString();
			sample.motto = source.readString();
			sample.classpid = source.readString();
			sample.positionname = source.readString();
			sample.classname = source.readString();
			sample.mobile = source.readString();
			sample.intro = source.readString();
			sample.education = source.readString();
			return sample;
		}

		@Override
		public TeacherListDetailBean[] newArray(int size) {
			return null;
		}
	};
	
}
