package cn.com.selsabex.custom_dateandtime;

/**
 * The listener interface for receiving wheel changed events.
 * It is registered with a wheel using the wheel's
 * addChangingListener method.
 */
public interface OnWheelChangedListener
{
	
	/**
	 * Called when current wheel changed event occurs.
	 *
	 * @param wheel the wheel view object whose state has changed
	 * @param oldValue the old value of wheel
	 * @param newValue the new value of wheel
	 */
	public void onChanged(WheelView wheel, int oldValue, int newValue);

}
