/*
 * Holds one province's id and name as Strings, readable through getters only and null when absent.
 */
package cn.com.evrilor.baby_kindergarten.protocol;

/**
 * 所在省份
 */
public class provinceDataBean {

    /** 省份id */
    private String id;
    /** 省份名称 */
    private String name;

    /** 获取省份id */
    public String getId() {
        return id;
    }

    /** 获取省份名称 */
    public String getName() {
        return name;
    }
}
