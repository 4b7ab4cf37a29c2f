/*
 * Names one class in the class list by its id and display name, both strings read through getters.
 */
package cn.com.evrilor.baby_classpackage.protocol;

/**
 * 班级列表中的一个班级
 */
public class ClassListClassListChildBean {

	private String classid;// 班级id
	private String classname;// 班级名称

	/** 获取班级id */
	public String getClassid() {
		return classid;
	}

	/** 获取班级名称 */
	public String getClassname() {
		return classname;
	}
}
