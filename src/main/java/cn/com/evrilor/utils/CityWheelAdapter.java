/*
 * Feeds a wheel from a list of row maps, showing each row's value under the second key, optionally
 * run through a format string.
 */
package cn.com.evrilor.utils;

import cn.com.selsabex.custom_dateandtime.WheelAdapter;

import java.util.List;
import java.util.Map;

public class CityWheelAdapter implements WheelAdapter {
	private List<Map<String, Object>> listItem;
	private String[] itemArray = new String[0];
	private String format;
	private int max;

	public CityWheelAdapter(List<Map<String, Object>> list, String[] items, String format, int max) {
		this.listItem = list;
		this.itemArray =items;
		this.format = format;
		this.max = max;
	}

	public String getItem(int index) {
		// Indexes outside the list yield null.
		if (index >= 0 && index < listItem.size()) {
			String item = (String) listItem.get(index).get(itemArray[1]);
			return format != null ? String.format(format, item) : item;
		}
		return null;
	}

	public int getItemsCount() {
		return listItem.size();
	}

	public int getMaximumLength() {
		// The maximum length comes from the caller; it is not computed from the items.
		return max;
	}
}
