/*
 * Wraps the reply to a city-by-coordinates lookup: a string status, a message and one
 * CityListNearDataBean. All three are reachable only through getters and stay null until filled
 * from outside the class.
 */
package cn.com.evrilor.baby_kindergarten.protocol;

/**
 * 按经纬度取所在城市返回数据
 */
public class CityListNearBean {

    /** 状态：1成功，0失败，101未登录 */
    private String status;
    /** 提示信息 */
    private String msg;
    /** 返回数据 */
    private CityListNearDataBean data;

    /** 获取状态：1成功，0失败，101未登录 */
    public String getStatus() {
        return status;
    }

    /** 获取提示信息 */
    public String getMsg() {
        return msg;
    }

    /** 获取返回数据 */
    public CityListNearDataBean getData() {
        return data;
    }
}
