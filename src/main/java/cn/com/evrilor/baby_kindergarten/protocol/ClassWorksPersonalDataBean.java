/*
 * Carries a class name, a server time string, a paging marker and a list of
 * ClassWorksDataListChildBean entries, exposed only through getters and setters.
 */
package cn.com.evrilor.baby_kindergarten.protocol;

import java.util.List;

public class ClassWorksPersonalDataBean {

    private String classname;
    private String servertime;
    /**
     * Kept as a string with no conversion or check here, so callers have to compare it as text.
     */
    private String nextDataList;
    private List<ClassWorksDataListChildBean> datalist;

    public String getNextDataList() {
        return nextDataList;
    }

    public void setNextDataList(String nextDataList) {
        this.nextDataList = nextDataList;
    }

    public List<ClassWorksDataListChildBean> getDatalist() {
        return datalist;
    }

    public void setDatalist(List<ClassWorksDataListChildBean> datalist) {
        this.datalist = datalist;
    }

    public String getClassname() {
        return classname;
    }

    public void setClassname(String classname) {
        this.classname = classname;
    }

    public String getServertime() {
        return servertime;
    }

    public void setServertime(String servertime) {
        this.servertime = servertime;
    }
}
