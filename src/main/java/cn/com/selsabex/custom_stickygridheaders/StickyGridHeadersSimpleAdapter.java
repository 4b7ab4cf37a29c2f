package cn.com.selsabex.custom_stickygridheaders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * A {@link ListAdapter} whose items are grouped under headers by header id.
 */
public interface StickyGridHeadersSimpleAdapter extends ListAdapter {

	/**
	 * Get a View that displays the header data at the specified position in the data set.
	 * @param position position the position of the header item within the adapter's data set
	 * whose header view we want.
	 * @param convertView the old view to reuse, if possible. Note: You should check that this view
	 * is non-null and of an appropriate type before using. If it is not possible to convert this view
	 * to display the correct data, this method can create a new view.
	 * @param parent The parent that this view will eventually be attached to.
	 * @return A View corresponding to the data at the specified position.
	 */
	public abstract View getHeaderView(int position, View convertView, ViewGroup parent);

	/**
	 * Get the header id associated with the specified position in the list.
	 * @param position position The position of the item within the adapter's data set whose header id we want.
	 * @return The id of the header at the specified position.
	 */
	public abstract long getHeaderId(int position);

}
