/*
 * Holds class diary entries plus nextDataList and servertime strings; every field starts null and
 * is replaced wholesale by its setter.
 */
package cn.com.evrilor.baby_classpackage.protocol;

import java.util.List;

public class ClassDiaryDataBean {
	private List<ClassDiaryDataListChildBean> datalist;
	private String nextDataList;

	private String servertime;

	public String getNextDataList() {
		return nextDataList;
	}

	public void setNextDataList(String nextDataList) {
		this.nextDataList = nextDataList;
	}

	/**
	 * Returns the stored list itself, so callers share it with this bean.
	 */
	public List<ClassDiaryDataListChildBean> getDatalist() {
		return datalist;
	}

	public void setDatalist(List<ClassDiaryDataListChildBean> datalist) {
		this.datalist = datalist;
	}

	public String getServertime() {
		return servertime;
	}

	public void setServertime(String servertime) {
		this.servertime = servertime;
	}

}
