/*
 * Holds one message in a kindergarten conversation. Unlike the reply beans, it is filled field by
 * field through setters and read back for display. Sender, content and time are readable, and all
 * values stay text.
 */
package cn.com.evrilor.baby_kindergarten.protocol;

/**
 * 园所有信儿对话中的一条消息
 */
public class HaveXinerDialogAdapterBean {

    /** 消息id */
    private String id;
    /** 发送者id */
    private String uid;
    /** 接收者id */
    private String rid;
    /** 内容 */
    private String content;
    /** 时间（秒） */
    private String time;

    /** 设置消息id */
    public void setId(String id) {
        this.id = id;
    }

    /** 获取发送者id */
    public String getUid() {
        return uid;
    }

    /** 设置发送者id */
    public void setUid(String uid) {
        this.uid = uid;
    }

    /** 设置接收者id */
    public void setRid(String rid) {
        this.rid = rid;
    }

    /** 获取内容 */
    public String getContent() {
        return content;
    }

    /** 设置内容 */
    public void setContent(String content) {
        this.content = content;
    }

    /** 获取时间（秒） */
    public String getTime() {
        // Seconds as text; for example "90" becomes 90000 ms after scaling by 1000.
        return time;
    }

    /** 设置时间（秒） */
    public void setTime(String time) {
        this.time = time;
    }
}
