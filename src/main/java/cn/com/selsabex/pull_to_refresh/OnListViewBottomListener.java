/*
 * Asks a list whether it has scrolled to its bottom.
 */
package cn.com.selsabex.pull_to_refresh;

public interface OnListViewBottomListener {
	
	/**
	 * 判断该list是否已经滚动到底部
	 */
	public boolean getIsListViewToBottom();

}
