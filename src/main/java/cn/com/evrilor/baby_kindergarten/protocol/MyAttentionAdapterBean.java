/*
 * Holds one row of the followed-kindergartens list in mutable form, built through setters and read
 * back for display. It mirrors the followed-kindergarten reply row and adds display values: a full
 * logo address beside the plain logo, a name length limit, a vote state and a default image index.
 * Every field is a String, so numbers such as distance and the name limit need parsing before use.
 * Unset fields read null.
 */
package cn.com.evrilor.baby_kindergarten.protocol;

/**
 * 我关注的幼儿园列表一行的数据
 */
public class MyAttentionAdapterBean {

    /** 幼儿园id */
    private String id;
    /** 用户id */
    private String uid;
    /** 幼儿园服务器地址 */
    private String url;
    /** 名称 */
    private String name;
    /** 纬度 */
    private String lat;
    /** 经度 */
    private String lng;
    /** 省 */
    private String provincename;
    /** 市 */
    private String cityname;
    /** 区 */
    private String distname;
    /** 电话 */
    private String telephone;
    /** 标志 */
    private String logo;
    /** 关注时间 */
    private String time;
    /** 留言 */
    private String message;
    /** 距离 */
    private String distance;
    /** 标志完整地址 */
    private String wholelogo;
    /** 名称显示字数 */
    private String nameLimit;
    /** 投票状态 */
    private String voteType;
    /** 地址 */
    private String address;
    /** 默认图序号 */
    private String rendomimg;

    /** 获取幼儿园id */
    public String getId() {
        // Kindergarten id as set, and null until setId runs.
        return id;
    }

    /** 设置幼儿园id */
    public void setId(String id) {
        this.id = id;
    }

    /** 设置用户id */
    public void setUid(String uid) {
        this.uid = uid;
    }

    /** 获取幼儿园服务器地址 */
    public String getUrl() {
        return url;
    }

    /** 设置幼儿园服务器地址 */
    public void setUrl(String url) {
        this.url = url;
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
        // Latitude text as set; parse with Double.parseDouble, guarding null or empty values,
        // which throw.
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

    /** 获取电话 */
    public String getTelephone() {
        return telephone;
    }

    /** 设置电话 */
    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    /** 获取标志 */
    public String getLogo() {
        // Plain logo value as set; the full address lives separately in wholelogo, and the two are
        // not kept in step here.
        return logo;
    }

    /** 设置标志 */
    public void setLogo(String logo) {
        this.logo = logo;
    }

    /** 设置关注时间 */
    public void setTime(String time) {
        this.time = time;
    }

    /** 设置留言 */
    public void setMessage(String message) {
        this.message = message;
    }

    /** 获取距离 */
    public String getDistance() {
        // Distance text as set; parse before comparing, since as strings "900" sorts after "1200".
        return distance;
    }

    /** 设置距离 */
    public void setDistance(String distance) {
        this.distance = distance;
    }

    /** 获取标志完整地址 */
    public String getWholelogo() {
        // Full logo address, set independently of logo, so changing one does not update the other.
        return wholelogo;
    }

    /** 设置标志完整地址 */
    public void setWholelogo(String wholelogo) {
        this.wholelogo = wholelogo;
    }

    /** 获取名称显示字数 */
    public String getNameLimit() {
        // Name length limit as text; "8" must be parsed to 8 before cutting a name with substring,
        // which throws if the limit exceeds the name length.
        return nameLimit;
    }

    /** 设置名称显示字数 */
    public void setNameLimit(String nameLimit) {
        this.nameLimit = nameLimit;
    }

    /** 设置投票状态 */
    public void setVoteType(String voteType) {
        this.voteType = voteType;
    }

    /** 获取地址 */
    public String getAddress() {
        return address;
    }

    /** 设置地址 */
    public void setAddress(String address) {
        this.address = address;
    }

    /** 获取默认图序号 */
    public String getRendomimg() {
        // Default image index text, parsed before use as an array index; for example "0" selects
        // the first image.
        return rendomimg;
    }

    /** 设置默认图序号 */
    public void setRendomimg(String rendomimg) {
        this.rendomimg = rendomimg;
    }
}
