/*
 * Supplies a wheel picker from a list of maps. Each label is the value under itemArray[1],
 * optionally passed through String.format.
 */
package cn.com.evrilor.myorder.adapter;

import cn.com.selsabex.custom_dateandtime.WheelAdapter;

import java.util.List;
import java.util.Map;

public class RegionWheelAdapter implements WheelAdapter {
	private List<Map<String, Object>> listItem;
	private String[] itemArray = new String[0];
	private String format;

	public RegionWheelAdapter(List<Map<String, Object>> listItem,String[] itemArray) {
		this(listItem,itemArray, null);
	}

	public RegionWheelAdapter(List<Map<String, Object>> listItem,String[] itemArray,String format) {
		super();
		this.listItem = listItem;
		this.itemArray = itemArray;
		this.format = format;
	}
	@Override
	public String getItem(int index) {
		String item = null;
		// An index outside 0 to size minus 1 returns null.
		if (index >= 0 && index < listItem.size()) {
			item = (String) listItem.get(index).get(itemArray[1]);
			if (format != null) {
				// For example, format "<%s>" turns item "A" into "<A>".
				item = String.format(format, item);
			}
		}
		return item;
	}

	@Override
	public int getItemsCount() {
		return listItem.size();
	}

	@Override
	public int getMaximumLength() {
		// This requires a non-empty list. It returns the Integer stored under itemArray[2] in the
		// last map.
		int maxLen = (Integer) listItem.get(listItem.size() - 1).get(itemArray[2]);
		return maxLen;
	}

}
