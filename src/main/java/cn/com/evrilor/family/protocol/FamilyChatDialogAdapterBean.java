/*
 * Mutable holder for one chat message row in a dialog list: text, voice or image data, sender
 * details and several display-state flags, each set and read through a paired accessor with no
 * logic between them. Every field except width and height is a String, so flags and counts hold
 * whatever text the caller stores and start as null.
 */
package cn.com.evrilor.family.protocol;

/**
 * 家人聊天，对话列表适配器model
 */
public class FamilyChatDialogAdapterBean {
    private String uid;//uid
    private String rid;//rid
    private String content;//内容
    private String contenttype;//内容类型
    /**
     * Voice length is kept as text; nothing here parses it, so callers that convert it to a number
     * must handle null or non-numeric values.
     */
    private String second;//秒数
    /**
     * prevUrl and localurl are independent fields; setting one never updates the other.
     */
    private String prevUrl;//语音文件
    private String localurl;//本地语音文件
    /**
     * The flag fields here and below (isdisplay, isread, isPlaying, localexit, isload) are
     * Strings, and this class enforces no fixed set of values for them.
     */
    private String isdisplay;//秒显示隐藏标志
    private String progress;//进度条
    private String sectime;//时间
    private String formattime;//时间
    private String msgid;//MSGID
    private String uname;//uname
    private String lHeadUrl;//左侧头像
    private String gid;//gid
    private String isread;//是否已读
    private String isPlaying;//点击播放动画
    private String localexit;//文件是否存在
    /**
     * width and height are ints, so unlike the String fields they read as 0, not null, until set.
     */
    private int width;
    private int height;
    private String isload;//是否已经加载了图片本地地址

    public String getUid() {
        return uid;
    }
    public void setUid(String uid) {
        this.uid = uid;
    }
    public String getRid() {
        return rid;
    }
    public void setRid(String rid) {
        this.rid = rid;
    }
    public String getContent() {
        return content;
    }
    public void setContent(String content) {
        this.content = content;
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
    public String getLocalurl() {
        return localurl;
    }
    public void setLocalurl(String localurl) {
        this.localurl = localurl;
    }
    public String getFormattime() {
        return formattime;
    }
    public void setFormattime(String formattime) {
        this.formattime = formattime;
    }
    public String getPrevUrl() {
        return prevUrl;
    }
    public void setPrevUrl(String prevUrl) {
        this.prevUrl = prevUrl;
    }
    public String getIsdisplay() {
        return isdisplay;
    }
    /**
     * The localexit accessors sit between getIsdisplay and setIsdisplay; their position in the
     * class has no effect on behaviour.
     */
    public String getLocalexit() {
        return localexit;
    }
    public void setLocalexit(String localexit) {
        this.localexit = localexit;
    }
    public void setIsdisplay(String isdisplay) {
        this.isdisplay = isdisplay;
    }
    public String getProgress() {
        return progress;
    }
    public void setProgress(String progress) {
        this.progress = progress;
    }
    public String getSectime() {
        return sectime;
    }
    public void setSectime(String sectime) {
        this.sectime = sectime;
    }
    public String getMsgid() {
        return msgid;
    }
    public void setMsgid(String msgid) {
        this.msgid = msgid;
    }
    public String getUname() {
        return uname;
    }
    public void setUname(String uname) {
        this.uname = uname;
    }
    /**
     * Accessor names keep the field's lowercase first letter, so any lookup by method name must
     * spell them getlHeadUrl and setlHeadUrl.
     */
    public String getlHeadUrl() {
        return lHeadUrl;
    }
    public void setlHeadUrl(String lHeadUrl) {
        this.lHeadUrl = lHeadUrl;
    }
    public String getGid() {
        return gid;
    }
    public void setGid(String gid) {
        this.gid = gid;
    }
    public String getIsread() {
        return isread;
    }
    public void setIsread(String isread) {
        this.isread = isread;
    }
    public int getWidth() {
        return width;
    }
    public void setWidth(int width) {
        this.width = width;
    }
    public int getHeight() {
        return height;
    }
    public void setHeight(int height) {
        this.height = height;
    }
    public String getIsPlaying() {
        return isPlaying;
    }
    public void setIsPlaying(String isPlaying) {
        this.isPlaying = isPlaying;
    }
    public String getIsload() {
        return isload;
    }
    public void setIsload(String isload) {
        this.isload = isload;
    }

}
