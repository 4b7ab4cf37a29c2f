/*
 * Stores a list of class activity photo entries, their paging record and a server time string,
 * with no checks or defaults.
 */
package cn.com.evrilor.baby_classpackage.protocol;

import java.util.ArrayList;

public class ClassActionPhotoDataBean {
	
	/**
	 * The getter hands back this same list object, so edits made through it change the bean's
	 * contents.
	 */
	private ArrayList<ClassActionPhotoDataListChildBean> datalist;	
	private ClassActionPhotoDataPageBean datapage;
	private String servertime;
	public ArrayList<ClassActionPhotoDataListChildBean> getDatalist() {
		return datalist;
	}
	public void setDatalist(ArrayList<ClassActionPhotoDataListChildBean> datalist) {
		this.datalist = datalist;
	}
	public ClassActionPhotoDataPageBean getDatapage() {
		return datapage;
	}
	public void setDatapage(ClassActionPhotoDataPageBean datapage) {
		this.datapage = datapage;
	}
	public String getServertime() {
		return servertime;
	}
	public void setServertime(String servertime) {
		this.servertime = servertime;
	}
	
	
}
