/*
 * Holds a bid, a postofficeid, a name and a list of MailBoxDataBean with getters and setters, and
 * implements Android's Parcelable so it can be written into a Parcel.
 */
package cn.com.evrilor.protocol;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class CreatePostOfficeDataBean implements Parcelable{
	private String bid;
	private String postofficeid;
	private String name;
	private ArrayList<MailBoxDataBean> mymailboxlist;
	public String getBid() {
		return bid;
	}
	public void setBid(String bid) {
		this.bid = bid;
	}
	public String getPostofficeid() {
		return postofficeid;
	}
	public void setPostofficeid(String postofficeid) {
		this.postofficeid = postofficeid;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	@Override
	public int describeContents() {
		// Returns 0, so no special content such as file descriptors is reported.
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// writeList records the list's size and then each element; a null list is written as a
		// null marker.
		dest.writeList(mymailboxlist);	
	}
	public ArrayList<MailBoxDataBean> getMymailboxlist() {
		return mymailboxlist;
	}
	public void setMymailboxlist(ArrayList<MailBoxDataBean> mymailboxlist) {
		this.mymailboxlist = mymailboxlist;
	}

	
}
