/*
 * Envelope for the province and city list response: status and message strings plus a list of
 * entries, exposed only through getters. The list reads null when the key is absent.
 */
package cn.com.evrilor.baby_kindergarten.protocol;

import java.util.List;

/**
 * 省、市列表返回数据
 */
public class CityListBean {

    /** 状态：1成功，0失败，101未登录 */
    private String status;
    /** 提示信息 */
    private String msg;
    /** 返回数据 */
    private List<CityListDataBean> data;

    /** 获取状态：1成功，0失败，101未登录 */
    public String getStatus() {
        return status;
    }

    /** 获取提示信息 */
    public String getMsg() {
        return msg;
    }

    /** 获取返回数据 */
    public List<CityListDataBean> getData() {
        return data;
    }
}
