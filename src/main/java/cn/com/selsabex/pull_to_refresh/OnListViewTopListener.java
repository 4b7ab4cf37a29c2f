/*
 * Asks a list whether it has scrolled to its top.
 */
package cn.com.selsabex.pull_to_refresh;

public interface OnListViewTopListener {
	
	/**
	 * 判断该list是否已经滚动到顶部
	 */
	public boolean getIsListViewToTop();

}
