/*
 * Holds one kindergarten entry from the choose-and-enroll and same-city lists: location, contact
 * details, open status, vote state and a sort key. Every field is a String with a getter but no
 * setter or constructor. From outside this class the values can therefore only be filled by
 * reflection, and any field absent from the source stays null.
 */
package cn.com.evrilor.baby_kindergarten.protocol;

/**
 * 择园报名、同城幼儿园一条
 */
public class NearkindergartenBean {

    /** 幼儿园id */
    private String id;
    /** 省 */
    private String provincename;
    /** 市 */
    private String cityname;
    /** 区 */
    private String distname;
    /** 名称 */
    private String name;
    /** 纬度 */
    private String lat;
    /** 经度 */
    private String lng;
    /** 地址 */
    private String address;
    /** 是否已开通：1已开通 */
    private String status;
    /** 距离（米） */
    private String distance;
    /** 标志 */
    private String logo;
    /** 投票数 */
    private String opennum;
    /** 电话 */
    private String telephone;
    /** 幼儿园服务器地址 */
    private String url;
    /** 是否已投票 */
    private String isvote;
    /** 更新时间 */
    private String uptime;
    /** 排序 */
    private String sort;

    /** 获取幼儿园id */
    public String getId() {
        return id;
    }

    /** 获取省 */
    public String getProvincename() {
        return provincename;
    }

    /** 获取市 */
    public String getCityname() {
        return cityname;
    }

    /** 获取区 */
    public String getDistname() {
        return distname;
    }

    /** 获取名称 */
    public String getName() {
        return name;
    }

    /** 获取纬度 */
    public String getLat() {
        // Latitude arrives as text. Double.parseDouble throws NullPointerException on null and
        // NumberFormatException on empty or non-numeric text, so parse it with both cases in mind.
        return lat;
    }

    /** 获取经度 */
    public String getLng() {
        return lng;
    }

    /** 获取地址 */
    public String getAddress() {
        return address;
    }

    /** 获取是否已开通：1已开通 */
    public String getStatus() {
        // Test with "1".equals(getStatus()) so that a null status gives false rather than an
        // exception.
        return status;
    }

    /** 获取距离（米） */
    public String getDistance() {
        // Distance is text in meters, so parse it before comparing: as strings "900" sorts after
        // "1200".
        return distance;
    }

    /** 获取标志 */
    public String getLogo() {
        return logo;
    }

    /** 获取投票数 */
    public String getOpennum() {
        return opennum;
    }

    /** 获取电话 */
    public String getTelephone() {
        return telephone;
    }

    /** 获取幼儿园服务器地址 */
    public String getUrl() {
        return url;
    }

    /** 获取是否已投票 */
    public String getIsvote() {
        return isvote;
    }

    /** 获取更新时间 */
    public String getUptime() {
        return uptime;
    }

    /** 获取排序 */
    public String getSort() {
        return sort;
    }
}
