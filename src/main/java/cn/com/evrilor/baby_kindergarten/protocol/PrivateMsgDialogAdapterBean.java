/*
 * Holds one message as a conversation screen shows it: sender, receiver, content and time, plus
 * client-side state such as the local file path and the read, downloaded, playing and
 * send-progress flags. Unlike the reply beans, every field has both a getter and a setter, so
 * callers build the object and update it in place. Flags are Strings, so unset ones are null,
 * while the image width and height are ints that start at 0.
 */
package cn.com.evrilor.baby_kindergarten.protocol;

/**
 * 私信对话中的一条消息
 */
public class PrivateMsgDialogAdapterBean {

    /** 消息id */
    private String msgid;
    /** 发送者id */
    private String uid;
    /** 接收者id */
    private String rid;
    /** 宝宝id */
    private String bid;
    /** 发送者群组 */
    private String groupid;
    /** 接收者群组 */
    private String rgroupid;
    /** 内容类型 */
    private String contentType;
    /** 内容 */
    private String content;
    /** 原始地址 */
    private String preUrl;
    /** 本地文件 */
    private String localurl;
    /** 本地文件是否存在 */
    private String localexit;
    /** 语音秒数 */
    private String second;
    /** 时间（秒） */
    private String sectime;
    /** 显示的时间 */
    private String formattime;
    /** 是否显示时间 */
    private String isdisplay;
    /** 是否已读 */
    private String isread;
    /** 是否已下载 */
    private String isload;
    /** 是否正在播放 */
    private String isPlaying;
    /** 发送状态 */
    private String progress;
    /** 图片宽 */
    private int width;
    /** 图片高 */
    private int height;

    /** 获取消息id */
    public String getMsgid() {
        return msgid;
    }

    /** 设置消息id */
    public void setMsgid(String msgid) {
        // Field names differ from PrivateChatListDataItemBean: msgid for id, contentType for
        // contenttype and sectime for time. A copy that matches fields by name would leave these
        // three null.
        this.msgid = msgid;
    }

    /** 获取发送者id */
    public String getUid() {
        return uid;
    }

    /** 设置发送者id */
    public void setUid(String uid) {
        this.uid = uid;
    }

    /** 获取接收者id */
    public String getRid() {
        return rid;
    }

    /** 设置接收者id */
    public void setRid(String rid) {
        this.rid = rid;
    }

    /** 获取宝宝id */
    public String getBid() {
        return bid;
    }

    /** 设置宝宝id */
    public void setBid(String bid) {
        this.bid = bid;
    }

    /** 获取发送者群组 */
    public String getGroupid() {
        return groupid;
    }

    /** 设置发送者群组 */
    public void setGroupid(String groupid) {
        this.groupid = groupid;
    }

    /** 获取接收者群组 */
    public String getRgroupid() {
        return rgroupid;
    }

    /** 设置接收者群组 */
    public void setRgroupid(String rgroupid) {
        this.rgroupid = rgroupid;
    }

    /** 获取内容类型 */
    public String getContentType() {
        return contentType;
    }

    /** 设置内容类型 */
    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    /** 获取内容 */
    public String getContent() {
        return content;
    }

    /** 设置内容 */
    public void setContent(String content) {
        this.content = content;
    }

    /** 获取原始地址 */
    public String getPreUrl() {
        return preUrl;
    }

    /** 设置原始地址 */
    public void setPreUrl(String preUrl) {
        this.preUrl = preUrl;
    }

    /** 获取本地文件 */
    public String getLocalurl() {
        return localurl;
    }

    /** 设置本地文件 */
    public void setLocalurl(String localurl) {
        // localurl and preUrl are separate fields, so setting a local file path leaves the
        // original address intact.
        this.localurl = localurl;
    }

    /** 获取本地文件是否存在 */
    public String getLocalexit() {
        return localexit;
    }

    /** 设置本地文件是否存在 */
    public void setLocalexit(String localexit) {
        // This flag is a String rather than a boolean, so an unset flag is null; put the constant
        // on the left when comparing, so null yields false instead of an exception.
        this.localexit = localexit;
    }

    /** 获取语音秒数 */
    public String getSecond() {
        return second;
    }

    /** 设置语音秒数 */
    public void setSecond(String second) {
        this.second = second;
    }

    /** 获取时间（秒） */
    public String getSectime() {
        return sectime;
    }

    /** 设置时间（秒） */
    public void setSectime(String sectime) {
        this.sectime = sectime;
    }

    /** 获取显示的时间 */
    public String getFormattime() {
        return formattime;
    }

    /** 设置显示的时间 */
    public void setFormattime(String formattime) {
        // formattime is set separately from sectime; changing sectime does not update it.
        this.formattime = formattime;
    }

    /** 获取是否显示时间 */
    public String getIsdisplay() {
        return isdisplay;
    }

    /** 设置是否显示时间 */
    public void setIsdisplay(String isdisplay) {
        this.isdisplay = isdisplay;
    }

    /** 获取是否已读 */
    public String getIsread() {
        return isread;
    }

    /** 设置是否已读 */
    public void setIsread(String isread) {
        this.isread = isread;
    }

    /** 获取是否已下载 */
    public String getIsload() {
        return isload;
    }

    /** 设置是否已下载 */
    public void setIsload(String isload) {
        this.isload = isload;
    }

    /** 获取是否正在播放 */
    public String getIsPlaying() {
        return isPlaying;
    }

    /** 设置是否正在播放 */
    public void setIsPlaying(String isPlaying) {
        // Each flag setter only stores its value; nothing here keeps isPlaying, isload or isread
        // consistent with each other or with the local file fields.
        this.isPlaying = isPlaying;
    }

    /** 获取发送状态 */
    public String getProgress() {
        return progress;
    }

    /** 设置发送状态 */
    public void setProgress(String progress) {
        this.progress = progress;
    }

    /** 获取图片宽 */
    public int getWidth() {
        return width;
    }

    /** 设置图片宽 */
    public void setWidth(int width) {
        // Width and height are ints, so before setWidth and setHeight are called both read as 0,
        // not null.
        this.width = width;
    }

    /** 获取图片高 */
    public int getHeight() {
        return height;
    }

    /** 设置图片高 */
    public void setHeight(int height) {
        this.height = height;
    }
}
