/*
 * Holds one grid cell of the brand-kindergarten list in mutable form. Callers copy values in one
 * by one through setters and read them back for display. It carries the kindergarten details also
 * found in the list reply rows, plus a paging time and a default image index. Every value, numeric
 * or not, is a String, and unset fields read null.
 */
package cn.com.evrilor.baby_kindergarten.protocol;

/**
 * 品牌幼儿园列表一格的数据
 */
public class KinderGartenJsonDataBean {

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
    /** 赞数 */
    private String praise;
    /** 是否品牌园 */
    private String isbrand;
    /** 电话 */
    private String telephone;
    /** 标志完整地址 */
    private String logo;
    /** 幼儿园服务器地址 */
    private String url;
    /** 投票数 */
    private String opennum;
    /** 分页时间 */
    private String startTime;
    /** 排序 */
    private String sort;
    /** 是否已投票 */
    private String isvote;
    /** 默认图序号 */
    private String rendomimg;

    /** 获取幼儿园id */
    public String getId() {
        return id;
    }

    /** 设置幼儿园id */
    public void setId(String id) {
        this.id = id;
    }

    /** 获取省 */
    public String getProvincename() {
        return provincename;
    }

    /** 设置省 */
    public void setProvincename(String provincename) {
        this.provincename = provincename;
    }

    /** 获取市 */
    public String getCityname() {
        return cityname;
    }

    /** 设置市 */
    public void setCityname(String cityname) {
        this.cityname = cityname;
    }

    /** 获取区 */
    public String getDistname() {
        return distname;
    }

    /** 设置区 */
    public void setDistname(String distname) {
        this.distname = distname;
    }

    /** 获取名称 */
    public String getName() {
        return name;
    }

    /** 设置名称 */
    public void setName(String name) {
        this.name = name;
    }

    /** 获取纬度 */
    public String getLat() {
        // Latitude as text; parse with Double.parseDouble before any distance calculation,
        // guarding null or empty input, which throws.
        return lat;
    }

    /** 设置纬度 */
    public void setLat(String lat) {
        this.lat = lat;
    }

    /** 获取经度 */
    public String getLng() {
        return lng;
    }

    /** 设置经度 */
    public void setLng(String lng) {
        this.lng = lng;
    }

    /** 设置地址 */
    public void setAddress(String address) {
        this.address = address;
    }

    /** 获取是否已开通：1已开通 */
    public String getStatus() {
        // Opening state text where "1" marks opened; compare it as a string, since no conversion
        // happens here.
        return status;
    }

    /** 设置是否已开通：1已开通 */
    public void setStatus(String status) {
        this.status = status;
    }

    /** 设置赞数 */
    public void setPraise(String praise) {
        this.praise = praise;
    }

    /** 设置是否品牌园 */
    public void setIsbrand(String isbrand) {
        this.isbrand = isbrand;
    }

    /** 获取电话 */
    public String getTelephone() {
        return telephone;
    }

    /** 设置电话 */
    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    /** 获取标志完整地址 */
    public String getLogo() {
        // Returned as set, with no host or path prefix added.
        return logo;
    }

    /** 设置标志完整地址 */
    public void setLogo(String logo) {
        this.logo = logo;
    }

    /** 获取幼儿园服务器地址 */
    public String getUrl() {
        // Server address returned verbatim from setUrl, with no trimming or validation.
        return url;
    }

    /** 设置幼儿园服务器地址 */
    public void setUrl(String url) {
        this.url = url;
    }

    /** 获取投票数 */
    public String getOpennum() {
        // Vote count as text; parse before arithmetic, since "10" + 1 on strings gives "101".
        return opennum;
    }

    /** 设置投票数 */
    public void setOpennum(String opennum) {
        this.opennum = opennum;
    }

    /** 获取分页时间 */
    public String getStartTime() {
        // Returns whatever the last setStartTime call stored, or null if it was never set.
        return startTime;
    }

    /** 设置分页时间 */
    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    /** 获取排序 */
    public String getSort() {
        // Sort key as text; lexical order puts "10" before "9", so parse for numeric ordering.
        return sort;
    }

    /** 设置排序 */
    public void setSort(String sort) {
        this.sort = sort;
    }

    /** 获取是否已投票 */
    public String getIsvote() {
        // Vote state as text, returned exactly as set, and null until setIsvote is called.
        return isvote;
    }

    /** 设置是否已投票 */
    public void setIsvote(String isvote) {
        this.isvote = isvote;
    }

    /** 获取默认图序号 */
    public String getRendomimg() {
        // Default image index as text; parse it before picking from an array, so "2" becomes index
        // 2.
        return rendomimg;
    }

    /** 设置默认图序号 */
    public void setRendomimg(String rendomimg) {
        this.rendomimg = rendomimg;
    }
}
