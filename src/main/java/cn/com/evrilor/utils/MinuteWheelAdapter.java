/*
 * Serves a list of strings to the wheel by position and reports the longest item, measured in
 * bytes.
 */
package cn.com.evrilor.utils;

import cn.com.selsabex.custom_dateandtime.WheelAdapter;

import java.util.List;

public class MinuteWheelAdapter implements WheelAdapter {
	private List<String> num;

	public  MinuteWheelAdapter(List<String> name) {
		this.num = name;
	}

	public String getItem(int index) {
		return num.get(index);
	}

	public int getItemsCount() {
		return num.size();
	}

	public int getMaximumLength() {
		return findMax();
	}

	/**
	 * Length is counted in bytes of the platform default charset, so in UTF-8 "10分" counts 5, not
	 * 3. The list needs at least one item, because the search starts from numStr[0].
	 */
	public int findMax() {
		int[] numStr = new int[num.size()];
		for (int i = 0; i < num.size(); i++) {
			byte[] data = num.get(i).getBytes();
			numStr[i] = data.length;
		}
		int maxlen = numStr[0];
		for (int i = 0; i < numStr.length; i++) {
			if (numStr[i] > maxlen) {
				maxlen = numStr[i];
			}
		}

		return maxlen;

	}

}
