/*
 * Stores a list of class activity photo list entries, a server time string and a nextDataList
 * string, each set and read on its own.
 */
package cn.com.evrilor.baby_classpackage.protocol;

import java.util.List;

public class ClassActionPhotoListDataBean {

	private List<ClassActionPhotoListDataListChildBean> datalist;
	private String servertime;
	/**
	 * Held as a plain string, apart from datalist; setting one never changes the other.
	 */
	private String nextDataList;
	
	public String getNextDataList() {
		return nextDataList;
	}
	public void setNextDataList(String nextDataList) {
		this.nextDataList = nextDataList;
	}
	public List<ClassActionPhotoListDataListChildBean> getDatalist() {
		return datalist;
	}
	public void setDatalist(List<ClassActionPhotoListDataListChildBean> datalist) {
		this.datalist = datalist;
	}
	public String getServertime() {
		return servertime;
	}
	public void setServertime(String servertime) {
		this.servertime = servertime;
	}
	
	
}
