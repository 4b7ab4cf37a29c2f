/*
 * Plain holder for one group's details as used by an address-list adapter; the class only stores
 * and returns String fields and does no checking or conversion.
 */
package cn.com.evrilor.family.protocol;

/**
 * 群组适配器model
 * 
 */
public class AddressGroupAdapterBean {

    private String gid;//群组编号
    private String createid;//创建人用户编号
    private String gname;//群组名称
    private String gicon;//群组头像
    /**
     * Members are kept as a single String, not a list; any splitting into separate user numbers
     * happens outside this class.
     */
    private String uidarr;//群用户编号数组
    private String issetname;//群名称是否设置

    public String getGid() {
        return gid;
    }
    public void setGid(String gid) {
        this.gid = gid;
    }
    public String getCreateid() {
        return createid;
    }
    public void setCreateid(String createid) {
        this.createid = createid;
    }
    public String getGname() {
        return gname;
    }
    public void setGname(String gname) {
        this.gname = gname;
    }
    public String getGicon() {
        return gicon;
    }
    public void setGicon(String gicon) {
        this.gicon = gicon;
    }
    public String getUidarr() {
        return uidarr;
    }
    public void setUidarr(String uidarr) {
        this.uidarr = uidarr;
    }
    public String getIssetname() {
        return issetname;
    }
    public void setIssetname(String issetname) {
        this.issetname = issetname;
    }
}
