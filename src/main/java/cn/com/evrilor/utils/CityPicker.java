/*
 * Builds a single-wheel picker that fills its parent. init creates a WheelView over the district
 * list with three visible rows and text size 14. Each wheel move stores the index in districtPos
 * and reports it to OnChangeListener. Each measure pass restores districtPos on the wheel, so init
 * must run before layout and a listener must be set before the wheel turns.
 */
package cn.com.evrilor.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import cn.com.selsabex.custom_dateandtime.OnWheelChangedListener;
import cn.com.selsabex.custom_dateandtime.WheelView;

import java.util.List;
import java.util.Map;

public class CityPicker extends LinearLayout {

	private Context mContext;

	private WheelView district;

	private int districtPos = 0;

	public CityPicker(Context context) {
		super(context);
		mContext = context;
	}

	public CityPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public void init(List<Map<String, Object>> districtItem, String[] districtArray) {
		district = new WheelView(mContext);
		LinearLayout.LayoutParams lparams_weeks = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lparams_weeks.setMargins(0, 0, 0, 0);
		district.setLayoutParams(lparams_weeks);

		district.setAdapter(new CityWheelAdapter(districtItem, districtArray, null, 24));
		// Three rows are shown whatever the item count.
		district.setVisibleItems(3);
		
		// With three or more items the wheel wraps from the last item to the first; with fewer it
		// stops at the ends.
		if(districtItem.size()>=3){
			district.setCyclic(true);
			
		}else{
			
			district.setCyclic(false);
			
		}
		
		
		district.setTextSize(14);
		district.addChangingListener(onProvinceChangedListener);
		addView(district);
	}

	private OnChangeListener onChangeListener;

	public void setOnChangeListener(OnChangeListener onChangeListener) {
		this.onChangeListener = onChangeListener;
	}

	public void setCurrentWeek(int index) {
		district.setCurrentItem(index);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The stored position is restored after each measure, so a value given to setDistrictPos
		// before layout shows once the view is measured.
		setCurrentWeek(getDistrictPos());
	}

	/** 滚轮改变监听 */
	private OnWheelChangedListener onProvinceChangedListener = new OnWheelChangedListener() {

		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			// The index is stored before notifying, so getDistrictPos already returns the new
			// value inside the callback.
			setDistrictPos(newValue);
			onChangeListener.onChange(getDistrictPos());
		}
	};

	public interface OnChangeListener {

		void onChange(int pos);

	}

	public int getDistrictPos() {
		return districtPos;
	}

	public void setDistrictPos(int districtPos) {
		this.districtPos = districtPos;
	}

}
