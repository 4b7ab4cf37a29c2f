/*
 * Declares two setters that hand a view an empty view to show.
 */
package cn.com.selsabex.pull_to_refresh;

import android.view.View;

public interface EmptyViewMethodAccessor {
	
	public void setEmptyViewInternal(View emptyView);
	public void setEmptyView(View emptyView);

}
