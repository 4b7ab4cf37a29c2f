/*
 * Holds one province or city entry with its id, name and area code as read-only strings, and
 * nothing in this class ever assigns them.
 */
package cn.com.evrilor.baby_kindergarten.protocol;

/**
 * 省或市一条
 */
public class CityListDataBean {

    /** id */
    private String id;
    /** 名称 */
    private String name;
    /** 区号 */
    private String areacode;

    /** 获取id */
    public String getId() {
        return id;
    }

    /** 获取名称 */
    public String getName() {
        return name;
    }

    /** 获取区号 */
    public String getAreacode() {
        return areacode;
    }
}
