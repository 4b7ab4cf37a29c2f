/*
 * A LinearLayout that hosts a single province WheelView, created and filled by init from a list of
 * items and a parallel string array. Scrolling the wheel stores the new index in provincePos and
 * then passes it to an optional OnChangeListener. On every measure pass the wheel is moved back to
 * provincePos, so setProvincePos takes visible effect on the next layout. init must run before the
 * view is measured, because onMeasure uses the wheel that init creates.
 */
package cn.com.evrilor.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import cn.com.selsabex.custom_dateandtime.OnWheelChangedListener;
import cn.com.selsabex.custom_dateandtime.WheelView;

import java.util.List;
import java.util.Map;

/**
 * 类说明：省份滚轮选择控件
 */

public class ProPicker extends LinearLayout {

	private Context mContext;
	/**
	 * Null until init runs. Every method that touches the wheel depends on init having been
	 * called.
	 */
	private WheelView province;
	// 当前选中的省份位置
	private int provincePos = 0;

	public ProPicker(Context context) {
		super(context);
		this.mContext = context;
	}

	public ProPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
	}

	/**
	 * @param provinceListItem 省的item
	 * @param itemArray 省的item数组
	 */
	public void init(List<Map<String, Object>> provinceListItem,String[] itemArray) {

		// A new wheel is built on every call. Calling init twice adds a second wheel to this
		// layout rather than replacing the first.
		province = new WheelView(mContext);

		// The wheel fills the whole layout in both directions.
		LayoutParams lparams_weeks = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lparams_weeks.setMargins(0, 0, 0, 0);
		province.setLayoutParams(lparams_weeks);
		province.setAdapter(new CityWheelAdapter(provinceListItem, itemArray,null,24));
		province.setVisibleItems(3);
		// Wraps around only when there are at least three items, the same number as the visible
		// rows. With fewer items, for example two, the wheel stops at both ends.
		if (provinceListItem.size() >= 3) {
			province.setCyclic(true);
		} else {
			province.setCyclic(false);
		}
		province.addChangingListener(onProvinceChangedListener);
		addView(province);
	}

	/**
	 * Records the new index before notifying, so a listener that calls getProvincePos sees the
	 * updated value.
	 */
	private OnWheelChangedListener onProvinceChangedListener = new OnWheelChangedListener() {
		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			setProvincePos(newValue);

			if (onChangeListener != null) {
				onChangeListener.onChange(newValue);
			}
		}
	};


	/**
	 * Optional. When it is null, changes are still recorded in provincePos but nobody is told.
	 */
	private OnChangeListener onChangeListener;

	public void setOnChangeListener(OnChangeListener onChangeListener) {
		this.onChangeListener = onChangeListener;
	}

	public interface OnChangeListener {
		/**
		 * Receives the wheel's new item index.
		 */
		void onChange(int week);
	}


	/**
	 * Moves the wheel directly and does not write provincePos. The next measure pass resets the
	 * wheel to provincePos unless the wheel's change listener updates it.
	 */
	public void setCurrentWeek(int pos) {
		province.setCurrentItem(pos);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// Runs on every measure, so the wheel keeps snapping to the stored position. This requires
		// init to have run already.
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
		// Stores the index only. The wheel moves to it on the next measure pass.
		this.provincePos = provincePos;
	}

}
