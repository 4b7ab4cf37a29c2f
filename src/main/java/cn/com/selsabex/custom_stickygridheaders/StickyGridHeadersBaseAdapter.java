package cn.com.selsabex.custom_stickygridheaders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * An adapter for a {@link StickyGridHeadersGridView}
 */
public interface StickyGridHeadersBaseAdapter extends ListAdapter {

	/**
	 * Get the headerView for a specified position
	 * @param position position of the header
	 * @param convertView view
	 * @param parent parent
	 * @return a header view
	 */
	public abstract View getHeaderView(int position, View convertView, ViewGroup parent);

	/**
	 * Get the number of headers in the grid
	 * @return the number of headers
	 */
	public abstract int getNumHeaders();

	/**
	 * Get the number of items which the header specified by position contains
	 * @param header the position of the header
	 * @return number of items contained by the header
	 */
	public abstract int getCountForHeader(int header);

}
