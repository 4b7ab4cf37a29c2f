package cn.com.evrilor.in;

/**
 * Receives the page index reached by scrolling.
 */
public interface OnScrollPageListener {
	/**
	 * 传递当前值
	 *
	 * @param currentPage
	 */
	void currentPage(int currentPage);
}
