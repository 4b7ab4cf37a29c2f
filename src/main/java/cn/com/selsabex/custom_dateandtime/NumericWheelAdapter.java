package cn.com.selsabex.custom_dateandtime;

/**
 * 具体描述：数字滚轮的数据适配器，显示从最小值到最大值的连续整数
 */
public class NumericWheelAdapter implements WheelAdapter {

	/** 最小值 */
	private int minValue;

	/** 最大值 */
	private int maxValue;

	/** 显示格式，为空时直接显示数字 */
	private String format;

	/**
	 * 构造方法
	 *
	 * @param minValue 最小值
	 * @param maxValue 最大值
	 */
	public NumericWheelAdapter(int minValue, int maxValue) {
		this(minValue, maxValue, null);
	}

	/**
	 * 构造方法
	 *
	 * @param minValue 最小值
	 * @param maxValue 最大值
	 * @param format 格式，如"%02d"
	 */
	public NumericWheelAdapter(int minValue, int maxValue, String format) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	/** 获取第index项显示的文字，越界时返回null */
	@Override
	public String getItem(int index) {
		if (index >= 0 && index < getItemsCount()) {
			int value = minValue + index;
			return format != null ? String.format(format, value) : Integer.toString(value);
		}
		return null;
	}

	/** 获取数字个数 */
	@Override
	public int getItemsCount() {
		return maxValue - minValue + 1;
	}

	/** 获取显示的最大位数 */
	@Override
	public int getMaximumLength() {
		int max = Math.max(Math.abs(maxValue), Math.abs(minValue));
		int maxLen = Integer.toString(max).length();
		if (minValue < 0) {
			maxLen++;
		}
		return maxLen;
	}
}
