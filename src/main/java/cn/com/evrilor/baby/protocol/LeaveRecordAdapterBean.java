/*
 * One row of the leave-record list. Unlike the response beans it has setters, so code can build
 * rows field by field. It holds the record and child ids, child name, reason, start and end times,
 * request time, status, requester and confirmer names. Every field is a string, with no checks on
 * format or on start being before end.
 */
package cn.com.evrilor.baby.protocol;

/** 请假记录列表项 */
public class LeaveRecordAdapterBean {
	private String id;
	private String sname;
	private String sid;
	private String content;
	private String starttime;
	private String endtime;
	private String time;
	private String status;
	private String uname;
	private String affirmname;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getSname() {
		return sname;
	}
	public void setSname(String sname) {
		this.sname = sname;
	}
	public String getSid() {
		return sid;
	}
	public void setSid(String sid) {
		this.sid = sid;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getStarttime() {
		return starttime;
	}
	public void setStarttime(String starttime) {
		this.starttime = starttime;
	}
	public String getEndtime() {
		return endtime;
	}
	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getUname() {
		return uname;
	}
	public void setUname(String uname) {
		this.uname = uname;
	}
	public String getAffirmname() {
		return affirmname;
	}
	public void setAffirmname(String affirmname) {
		this.affirmname = affirmname;
	}
}
