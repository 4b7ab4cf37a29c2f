/*
 * Holds one self-added contact as a mutable record with a setter and a getter for each column;
 * values are copied in and read back with no checks.
 */
package cn.com.evrilor.baby_kindergarten.protocol;

/**
 * 一键沟通中自己添加的联系人（本地表，列名即字段名）
 */
public class LinkmanListDataBean {

    /** 主键 */
    private int _id;
    /** 姓名 */
    private String name;
    /** 电话 */
    private String phone;
    /** 联系人id */
    private String person_id;
    /** 头像 */
    private String img_url;
    /** 添加者 */
    private String create_username;

    /** 获取主键 */
    public int get_id() {
        // _id is a primitive int, so an object whose id was never set reads 0 rather than null.
        return _id;
    }

    /** 设置主键 */
    public void set_id(int _id) {
        this._id = _id;
    }

    /** 获取姓名 */
    public String getName() {
        return name;
    }

    /** 设置姓名 */
    public void setName(String name) {
        this.name = name;
    }

    /** 获取电话 */
    public String getPhone() {
        // Phone is kept as raw text, with no format check or normalisation.
        return phone;
    }

    /** 设置电话 */
    public void setPhone(String phone) {
        this.phone = phone;
    }

    /** 获取联系人id */
    public String getPerson_id() {
        // The contact id stays text, unlike the numeric _id key.
        return person_id;
    }

    /** 设置联系人id */
    public void setPerson_id(String person_id) {
        this.person_id = person_id;
    }

    /** 获取头像 */
    public String getImg_url() {
        return img_url;
    }

    /** 设置头像 */
    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }

    /** 获取添加者 */
    public String getCreate_username() {
        return create_username;
    }

    /** 设置添加者 */
    public void setCreate_username(String create_username) {
        this.create_username = create_username;
    }
}
