/*
 * Wraps one non-cyclic wheel for choosing a district from a list and reports each change of
 * selection to a listener as a position. init must run once before the view is measured, because
 * it creates the wheel that onMeasure and setCurrentWeek use. The selected position is kept in
 * districtPos and is applied to the wheel again on every measure pass.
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

/**
 * 选择园区控件。
 * 
 */
public class DistrictPicker extends LinearLayout{
	private Context mContext;
	private WheelView district;
	/**
	 * Position last reported by the wheel; it starts at 0, the first entry.
	 */
	private int districtPos=0;//园区位置

	private OnChangeListener onChangeListener;

	public DistrictPicker(Context context) {
		super(context);
		mContext = context;
	}

	public DistrictPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}
	
	public void init(List<Map<String, Object>> districtListItem,String []itemArray){
		district = new WheelView(mContext);
		LayoutParams lparams_weeks = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lparams_weeks.setMargins(0, 0, 0, 0);
		district.setLayoutParams(lparams_weeks);
		district.setAdapter(new RegionWheelAdapter(districtListItem, itemArray));
		//如果显示条目大于三条
		if (districtListItem.size()>=3)
		{
			district.setVisibleItems(3);
		}else
		{
			district.setVisibleItems(districtListItem.size());
		}
		district.setCyclic(false);
		district.addChangingListener(onProvinceChangedListener);
		addView(district);
	}
	
	/**
	 * Stores the new position and then calls onChangeListener, which must already be set because
	 * it is called without a null check.
	 */
	private OnWheelChangedListener onProvinceChangedListener = new OnWheelChangedListener(){

		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			setDistrictPos(newValue);
			onChangeListener.onChange(getDistrictPos());
		}
		
	};
	
	public void setOnChangeListener(OnChangeListener onChangeListener) {
		this.onChangeListener = onChangeListener;
	}

	public interface OnChangeListener {
		public void onChange(int position);
	}
 
	/**
	 * 设置当前选中位置
	 */
	public void setCurrentWeek(int position) {
		// Moves the wheel only. districtPos is not changed here, and onMeasure later calls this
		// method with districtPos.
		district.setCurrentItem(position);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Applies the stored position again after each measure, so the wheel keeps showing
		// districtPos across layouts.
		setCurrentWeek(getDistrictPos());
	}

	public int getDistrictPos() {
		return districtPos;
	}

	public void setDistrictPos(int position) {
		this.districtPos = position;
	}

}
