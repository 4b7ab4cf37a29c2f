/*
 * One content entry of a detail reply; WhereToDetailModel copies contype and details, in order,
 * into display blocks.
 */
package cn.com.evrilor.loveplay.protocol;

public class WhereToDetailsListBean {

    private String contype;
    private String details;

    public String getContype() {
        return contype;
    }

    public void setContype(String contype) {
        this.contype = contype;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }
}
