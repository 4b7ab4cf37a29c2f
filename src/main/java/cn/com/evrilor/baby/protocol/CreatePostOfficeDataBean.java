/*
 * Carries a post office's id, name and bid together with a list of MailBoxDataBean entries, and
 * implements Parcelable. writeToParcel writes only the mailbox list; the id, name and bid are not
 * put into the parcel.
 */
package cn.com.evrilor.baby.protocol;

import android.os.Parcel;
import android.os.Parcelable;

import cn.com.evrilor.baby_kindergarten.protocol.MailBoxDataBean;

import java.util.ArrayList;

public class CreatePostOfficeDataBean implements Parcelable{

    private String postofficeid;
    private String name;
    private String bid;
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
        // Returning 0 tells Android the parcel holds no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only mymailboxlist goes into the parcel, so any reading code must expect just this one
        // list.
        dest.writeList(mymailboxlist);
    }

    public ArrayList<MailBoxDataBean> getMymailboxlist() {
        return mymailboxlist;
    }

    public void setMymailboxlist(ArrayList<MailBoxDataBean> mymailboxlist) {
        this.mymailboxlist = mymailboxlist;
    }
}
