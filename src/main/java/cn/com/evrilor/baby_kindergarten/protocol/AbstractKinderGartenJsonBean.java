/*
 * Holds one overview entry with id, publisher, title, picture, content, time, kindergarten id and
 * scope id, all as strings. Only title, pic and content can be read back. id, uid, uname, time,
 * nurseryid and scopeid have setters but no getters here, so once set they are reachable only
 * through reflection on the fields.
 */
package cn.com.evrilor.baby_kindergarten.protocol;

/**
 * 幼儿园概况一页的数据
 */
public class AbstractKinderGartenJsonBean {

    /** id */
    private String id;
    /** 发布者id */
    private String uid;
    /** 发布者 */
    private String uname;
    /** 标题 */
    private String title;
    /** 图片完整地址 */
    private String pic;
    /** 内容 */
    private String content;
    /** 时间 */
    private String time;
    /** 幼儿园id */
    private String nurseryid;
    /** 范围id */
    private String scopeid;

    /** 设置id */
    public void setId(String id) {
        // None of the setters trims or checks its value, and null is stored as given.
        this.id = id;
    }

    /** 设置发布者id */
    public void setUid(String uid) {
        this.uid = uid;
    }

    /** 设置发布者 */
    public void setUname(String uname) {
        this.uname = uname;
    }

    /** 获取标题 */
    public String getTitle() {
        return title;
    }

    /** 设置标题 */
    public void setTitle(String title) {
        this.title = title;
    }

    /** 获取图片完整地址 */
    public String getPic() {
        return pic;
    }

    /** 设置图片完整地址 */
    public void setPic(String pic) {
        this.pic = pic;
    }

    /** 获取内容 */
    public String getContent() {
        return content;
    }

    /** 设置内容 */
    public void setContent(String content) {
        this.content = content;
    }

    /** 设置时间 */
    public void setTime(String time) {
        this.time = time;
    }

    /** 设置幼儿园id */
    public void setNurseryid(String nurseryid) {
        this.nurseryid = nurseryid;
    }

    /** 设置范围id */
    public void setScopeid(String scopeid) {
        this.scopeid = scopeid;
    }
}
