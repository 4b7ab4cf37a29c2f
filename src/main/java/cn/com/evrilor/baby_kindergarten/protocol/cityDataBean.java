/*
 * Holds one city's id and name as Strings, readable through getters only and null when absent.
 */
package cn.com.evrilor.baby_kindergarten.protocol;

/**
 * 所在城市
 */
public class cityDataBean {

    /** 城市id */
    private String id;
    /** 城市名称 */
    private String name;

    /** 获取城市id */
    public String getId() {
        return id;
    }

    /** 获取城市名称 */
    public String getName() {
        return name;
    }
}
