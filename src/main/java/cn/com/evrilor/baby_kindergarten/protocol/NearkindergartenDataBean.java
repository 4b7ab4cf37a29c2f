/*
 * Wraps a list of NearkindergartenBean entries together with a string paging marker. Both are
 * plain stored values, and the marker field is declared after its accessors.
 */
package cn.com.evrilor.baby_kindergarten.protocol;

import java.util.List;

public class NearkindergartenDataBean {
    private List<NearkindergartenBean> datalist;

    public List<NearkindergartenBean> getDatalist() {
        return datalist;
    }

    public void setDatalist(List<NearkindergartenBean> datalist) {
        this.datalist = datalist;
    }

    public String getNextDataList() {
        return nextDataList;
    }

    public void setNextDataList(String nextDataList) {
        this.nextDataList = nextDataList;
    }

    private String nextDataList;
}
