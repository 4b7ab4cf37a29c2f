/*
 * Holds one row of the kindergarten letters list, built through setters and read back by a list
 * view. Every field is a String, including counts, so numeric use needs parsing, and unset fields
 * read null.
 */
package cn.com.evrilor.baby_kindergarten.protocol;

/**
 * 园所有信儿列表一行的数据
 */
public class HaveXinerListAdapterBean {

    /** 幼儿园id */
    private String id;
    /** 用户id */
    private String uid;
    /** 幼儿园标志地址 */
    private String logo;
    /** 幼儿园名称 */
    private String name;
    /** 最新一条内容 */
    private String content;
    /** 时间 */
    private String time;
    /** 默认图序号 */
    private String rensoming;
    /** 未读数 */
    private String msgpromop;

    /** 获取幼儿园id */
    public String getId() {
        return id;
    }

    /** 设置幼儿园id */
    public void setId(String id) {
        this.id = id;
    }

    /** 设置用户id */
    public void setUid(String uid) {
        this.uid = uid;
    }

    /** 获取幼儿园标志地址 */
    public String getLogo() {
        return logo;
    }

    /** 设置幼儿园标志地址 */
    public void setLogo(String logo) {
        this.logo = logo;
    }

    /** 获取幼儿园名称 */
    public String getName() {
        return name;
    }

    /** 设置幼儿园名称 */
    public void setName(String name) {
        this.name = name;
    }

    /** 获取最新一条内容 */
    public String getContent() {
        return content;
    }

    /** 设置最新一条内容 */
    public void setContent(String content) {
        this.content = content;
    }

    /** 获取时间 */
    public String getTime() {
        // Kept exactly as set; no unit conversion happens here.
        return time;
    }

    /** 设置时间 */
    public void setTime(String time) {
        this.time = time;
    }

    /** 获取默认图序号 */
    public String getRensoming() {
        // Returned as stored, with no range check on the value.
        return rensoming;
    }

    /** 设置默认图序号 */
    public void setRensoming(String rensoming) {
        this.rensoming = rensoming;
    }

    /** 获取未读数 */
    public String getMsgpromop() {
        // Unread count is text, and Integer.parseInt throws NumberFormatException on null or
        // non-digits, so guard before treating "3" as 3.
        return msgpromop;
    }

    /** 设置未读数 */
    public void setMsgpromop(String msgpromop) {
        this.msgpromop = msgpromop;
    }
}
