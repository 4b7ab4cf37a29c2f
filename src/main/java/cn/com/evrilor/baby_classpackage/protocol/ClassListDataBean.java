/*
 * Pairs a list of class entries with a selfid string; both stay null until their setters run.
 */
package cn.com.evrilor.baby_classpackage.protocol;

import java.util.ArrayList;

public class ClassListDataBean {

	/**
	 * Typed as ArrayList, so setClasslist rejects other List kinds at compile time.
	 */
	private ArrayList<ClassListClassListChildBean> classlist;
	private String selfid;
	public ArrayList<ClassListClassListChildBean> getClasslist() {
		return classlist;
	}
	public void setClasslist(ArrayList<ClassListClassListChildBean> classlist) {
		this.classlist = classlist;
	}
	public String getSelfid() {
		return selfid;
	}
	public void setSelfid(String selfid) {
		this.selfid = selfid;
	}
	
	
}
