/*
 * Builds a picker with one wheel. init creates a non-cyclic WheelView over the given region list,
 * and each wheel move stores the new index in cityPos and reports it to the registered
 * OnChangeListener. Every measure pass scrolls the wheel back to cityPos. So init must run before
 * the view is measured, and a listener must be set before the user turns the wheel.
 */
package cn.com.evrilor.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import cn.com.selsabex.custom_dateandtime.OnWheelChangedListener;
import cn.com.selsabex.custom_dateandtime.WheelView;
import cn.com.evrilor.myorder.adapter.RegionWheelAdapter;

import java.util.List;
import java.util.Map;

public class AddressCityPicker extends LinearLayout {

	private Context mContext;

	private WheelView city;

	private int cityPos = 0;

	public AddressCityPicker(Context context) {
		super(context);
		mContext = context;
	}

	public AddressCityPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public void init(List<Map<String, Object>> mapList, String[] provinceStr) {
		city = new WheelView(mContext);
		LinearLayout.LayoutParams lparams_weeks = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lparams_weeks.setMargins(0, 0, 0, 0);
		city.setLayoutParams(lparams_weeks);
		city.setAdapter(new RegionWheelAdapter(mapList, provinceStr));
		// At most three rows are shown. With two entries both are visible; with none, zero rows
		// are set.
		if (mapList.size() >= 3) {
			city.setVisibleItems(3);
		} else {
			city.setVisibleItems(mapList.size());
		}
		city.setCyclic(false);
		city.addChangingListener(onProvinceChangedListener);
		addView(city);
	}

	private OnChangeListener onChangeListener;

	public void setOnChangeListener(OnChangeListener onChangeListener) {
		this.onChangeListener = onChangeListener;
	}

	public void setCurrentWeek(int index) {
		city.setCurrentItem(index);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The stored position is re-applied after each measure, so a value given to setCityPos
		// before layout shows once the view is measured.
		setCurrentWeek(getCityPos());
	}

	/** 滚轮改变监听 */
	private OnWheelChangedListener onProvinceChangedListener = new OnWheelChangedListener() {

		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			// The index is stored before notifying, so getCityPos already returns the new value
			// inside the callback.
			setCityPos(newValue);
			onChangeListener.onChange(getCityPos());
		}
	};

	public interface OnChangeListener {

		void onChange(int pos);

	}

	public int getCityPos() {
		return cityPos;
	}

	public void setCityPos(int cityPos) {
		this.cityPos = cityPos;
	}

}
