/*
 * Wraps one page of same-city kindergartens with a status and a message. The message is read only
 * through getMag, and getData returns null when no data was filled.
 */
package cn.com.evrilor.baby_kindergarten.protocol;

/**
 * 择园报名、同城幼儿园列表返回数据
 */
public class NearkindergartenListBean {

    /** 状态 */
    private String status;
    /** 提示信息 */
    private String msg;
    /** 一页数据 */
    private NearkindergartenDataBean data;

    /** 获取状态 */
    public String getStatus() {
        return status;
    }

    /** 获取一页数据 */
    public NearkindergartenDataBean getData() {
        return data;
    }

    /** 获取提示信息 */
    public String getMag() {
        return msg;
    }
}
