/*
 * Keeps the current page and the page count as strings; nothing here parses or compares them, so
 * callers must convert and check them.
 */
package cn.com.evrilor.baby_classpackage.protocol;

public class ClassActionPhotoDataPageBean {

	private String nowpage;
	private String pagecount;
	public String getNowpage() {
		return nowpage;
	}
	public void setNowpage(String nowpage) {
		this.nowpage = nowpage;
	}
	public String getPagecount() {
		return pagecount;
	}
	public void setPagecount(String pagecount) {
		this.pagecount = pagecount;
	}
	
}
