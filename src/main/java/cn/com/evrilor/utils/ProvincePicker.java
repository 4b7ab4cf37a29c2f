/*
 * A LinearLayout that wraps one province WheelView, built by init with a RegionWheelAdapter from
 * an item list and a parallel string array. The wheel never wraps, shows at most three rows and
 * uses 14-size text. Each scroll stores the new index in provincePos and then calls the registered
 * OnChangeListener with it. Every measure pass moves the wheel back to provincePos, and init must
 * run before the first measure because onMeasure uses the wheel it creates.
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
 * 类说明：省份滚轮选择控件
 */

public class ProvincePicker extends LinearLayout {

	private Context mContext;
	/**
	 * Null until init runs, and onMeasure and setCurrentWeek depend on it.
	 */
	private WheelView province;
	// 当前选中的省份位置
	private int provincePos = 0;

	public ProvincePicker(Context context) {
		super(context);
		this.mContext = context;
	}

	public ProvincePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
	}

	public void init(List<Map<String, Object>> provinceListItem,String[] itemArray) {

		// Each call creates and adds another wheel, so init is meant to run once per view.
		province = new WheelView(mContext);

		// Sized to its content, unlike a picker that fills its parent.
		LayoutParams lparams_weeks = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lparams_weeks.setMargins(0, 0, 0, 0);
		province.setLayoutParams(lparams_weeks);
		province.setAdapter(new RegionWheelAdapter(provinceListItem,itemArray));
		// Shows min(size, 3) rows. For example, two provinces give two rows, and an empty list
		// gives zero.
		if (provinceListItem.size() >= 3) {
			province.setVisibleItems(3);
		} else {
			province.setVisibleItems(provinceListItem.size());
		}
		// Never cyclic, whatever the item count, so scrolling stops at the first and last
		// province.
		province.setCyclic(false);
		province.setTextSize(14);
		province.addChangingListener(onProvinceChangedListener);
		addView(province);
	}

	private OnWheelChangedListener onProvinceChangedListener = new OnWheelChangedListener() {
		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			setProvincePos(newValue);
			// Calls the listener with no null check, so setOnChangeListener must have been called
			// before the user can scroll. provincePos is already updated when this call is made.
			onChangeListener.onChange(getProvincePos());
		}
	};


	/**
	 * Required before the wheel can change; see onChanged.
	 */
	private OnChangeListener onChangeListener;

	public void setOnChangeListener(OnChangeListener onChangeListener) {
		this.onChangeListener = onChangeListener;
	}

	public interface OnChangeListener {
		void onChange(int week);
	}


	/**
	 * Moves the wheel without writing provincePos. The next measure pass returns the wheel to the
	 * stored index.
	 */
	public void setCurrentWeek(int pos) {
		province.setCurrentItem(pos);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// Runs on every measure pass, keeping the wheel at the stored index after each layout.
		setCurrentWeek(getProvincePos());
	}



	/**
	 * @return the provincePos
	 */
	public int getProvincePos() {
		return provincePos;
	}

	/**
	 * @param provincePos the provincePos to set
	 */
	public void setProvincePos(int provincePos) {
		// Stores the index only. The wheel follows on the next measure pass.
		this.provincePos = provincePos;
	}

}
