/*
 * Mutable holder for one row of the chat list, with fields for a one-to-one chat (chatid, uname,
 * headurl), fields for a group chat (gid, gicon, guidArr, createid) and a summary of the latest
 * message; every accessor stores or returns its value unchanged.
 */
package cn.com.evrilor.family.protocol;

/**
 * 聊天列表适配器model
 */
public class FamilyChatListAdapterBean {
    private String chatid;//聊天用户id
    private String uname;//聊天对方用户名
    private String content;//最近一条聊天信息内容
    /**
     * The message count is a String; callers doing arithmetic must parse it and handle null.
     */
    private String num;//消息数量
    /**
     * formattime and sectime are set separately and the class never derives one from the other, so
     * they can disagree if only one is updated.
     */
    private String formattime;//最近一条聊天信息时间格式
    private String headurl;//对方头像地址
    private String sectime;//最近一条聊天信息时间
    private String gicon;//群头像url
    /**
     * pregicon is its own field; setGicon does not copy into it, so keeping the copy in step is up
     * to the caller.
     */
    private String pregicon;//群头像url副本
    private String gid;//群组GID
    /**
     * Group member ids are held as one String, not a list.
     */
    private String guidArr;//群用户id数组
    private String createid;//群创建者id
    private String isgsetname;//群名称是否设置

    public String getChatid() {
        return chatid;
    }
    public void setChatid(String chatid) {
        this.chatid = chatid;
    }

    public String getUname() {
        return uname;
    }
    public void setUname(String uname) {
        this.uname = uname;
    }

    public String getContent() {
        return content;
    }
    public void setContent(String content) {
        this.content = content;
    }
    public String getNum() {
        return num;
    }
    public void setNum(String num) {
        this.num = num;
    }
    public String getFormattime() {
        return formattime;
    }
    public void setFormattime(String formattime) {
        this.formattime = formattime;
    }
    public String getHeadurl() {
        return headurl;
    }
    public void setHeadurl(String headurl) {
        this.headurl = headurl;
    }
    public String getSectime() {
        return sectime;
    }
    public void setSectime(String sectime) {
        this.sectime = sectime;
    }
    public String getGid() {
        return gid;
    }
    public void setGid(String gid) {
        this.gid = gid;
    }
    public String getGicon() {
        return gicon;
    }
    public void setGicon(String gicon) {
        this.gicon = gicon;
    }
    public String getGuidArr() {
        return guidArr;
    }
    public void setGuidArr(String guidArr) {
        this.guidArr = guidArr;
    }
    public String getCreateid() {
        return createid;
    }
    public void setCreateid(String createid) {
        this.createid = createid;
    }
    public String getIsgsetname() {
        return isgsetname;
    }
    public void setIsgsetname(String isgsetname) {
        this.isgsetname = isgsetname;
    }
    public String getPregicon() {
        return pregicon;
    }
    public void setPregicon(String pregicon) {
        this.pregicon = pregicon;
    }
}
