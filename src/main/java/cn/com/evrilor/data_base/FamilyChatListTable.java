/*
 * Plain row object for a chat-list record: private fields, each with a matching getter and setter,
 * and no validation, defaults or other logic. The group fields (gicon, gcuid, guidArr, gsetname,
 * gname) sit in the same object as the per-user and per-message fields, so one class serves every
 * row.
 */
package cn.com.evrilor.data_base;

public class FamilyChatListTable {

	/**
	 * The only numeric field; its accessors keep the underscore, as get_id and set_id.
	 */
	private int _id; // key sql_id
	private String chatid; // key chatid
	private String myuid; // key 登陆用户uid
	private String gid; // chatlist Id
	private String bid; // babyId
	private String time; // 上传时间
	private String content; // 要说的话
	private String type; // 类型
	/**
	 * These fields have no comments; like the others, they are plain Strings, including msgnum and
	 * deletetime, which are stored as text and passed through unchanged.
	 */
	private String second;
	private String uname;
	private String notename;
	private String nickname;
	private String msgnum;
	private String deletetime;
	private String gicon;//群聊头像
	private String gcuid;//该群聊所属的用户id
	private String guidArr;
	private String gsetname;
	private String gname;//群名称
	private String uidcode;//云推送 对应极推的唯一id
	
	/**
	 * Each setter stores exactly what it is given, null included, with no checks or copying; each
	 * getter returns the stored reference.
	 */
	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public String getChatid() {
		return chatid;
	}

	public void setChatid(String chatid) {
		this.chatid = chatid;
	}

	public String getMyuid() {
		return myuid;
	}

	public void setMyuid(String myuid) {
		this.myuid = myuid;
	}

	public String getGid() {
		return gid;
	}

	public void setGid(String gid) {
		this.gid = gid;
	}

	public String getBid() {
		return bid;
	}

	public void setBid(String bid) {
		this.bid = bid;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getSecond() {
		return second;
	}

	public void setSecond(String second) {
		this.second = second;
	}

	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	public String getNotename() {
		return notename;
	}

	public void setNotename(String notename) {
		this.notename = notename;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getMsgnum() {
		return msgnum;
	}

	public void setMsgnum(String msgnum) {
		this.msgnum = msgnum;
	}

	public String getDeletetime() {
		return deletetime;
	}

	public void setDeletetime(String deletetime) {
		this.deletetime = deletetime;
	}

	public String getGicon() {
		return gicon;
	}

	public void setGicon(String gicon) {
		this.gicon = gicon;
	}

	public String getGcuid() {
		return gcuid;
	}

	public void setGcuid(String gcuid) {
		this.gcuid = gcuid;
	}

	public String getGuidArr() {
		return guidArr;
	}

	public void setGuidArr(String guidArr) {
		this.guidArr = guidArr;
	}

	public String getGsetname() {
		return gsetname;
	}

	public void setGsetname(String gsetname) {
		this.gsetname = gsetname;
	}

	public String getGname() {
		return gname;
	}

	public void setGname(String gname) {
		this.gname = gname;
	}
	
	public String getUidcode() {
		return uidcode;
	}

	public void setUidcode(String uidcode) {
		this.uidcode = uidcode;
	}

}
