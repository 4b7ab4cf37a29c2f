package cn.com.selsabex.custom_dateandtime;

/**
 * The listener interface for receiving wheel scroll events.
 */
public interface OnWheelScrollListener
{
	
	/**
	 * Called when scrolling begins.
	 *
	 * @param wheel the wheel view whose state has changed
	 */
	public void onScrollingStarted(WheelView wheel);
	
	/**
	 * Called when scrolling ends.
	 *
	 * @param wheel the wheel view whose state has changed
	 */
	public void onScrollingFinished(WheelView wheel);

}
