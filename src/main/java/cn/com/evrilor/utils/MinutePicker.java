/*
 * Builds a horizontal picker row made of an optional prefix label, one scroll wheel and an
 * optional suffix label. The wheel shows either a list of strings or a numeric range, depending on
 * which constructor is used. Construction runs init, which adds the views in order. Wheel changes
 * update the stored position and are passed on to the registered OnChangeListener.
 */
package cn.com.evrilor.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.selsabex.custom_dateandtime.NumericWheelAdapter;
import cn.com.selsabex.custom_dateandtime.OnWheelChangedListener;
import cn.com.selsabex.custom_dateandtime.WheelView;
import cn.com.evrilor.R;

import java.util.ArrayList;
import java.util.List;

public class MinutePicker extends LinearLayout {
	private WheelView weekWheel;

	private Context context;
	/**
	 * The last wheel position passed to setWeek, starting at 0; it is a position, not the label
	 * text or number shown.
	 */
	private int itemAge = 0;
	private int type = 0;
	private String preStr = "";
	private String afterStr = "";
	private List<String> name;
	private OnChangeListener onChangeListener;
	private boolean isNum = false;
	private int maxNum = 0;
	private int minNum = 0;

	public MinutePicker(Context context, List<String> name, int vtype,
			String preStr, String afterStr) {
		super(context);
		isNum = false;
		this.context = context;
		this.name = name;
		this.type = vtype;
		this.preStr = preStr;
		this.afterStr = afterStr;
		init();
	}

	public MinutePicker(Context context, int vtype, String preStr,
			String afterStr) {
		super(context);
		isNum = false;
		this.context = context;
		this.name = new ArrayList<String>();
		this.type = vtype;
		this.preStr = preStr;
		this.afterStr = afterStr;
		init();
	}

	/**
	 * The bounds are put in order, so min 10 and max 1 give the range 1 to 10.
	 */
	public MinutePicker(Context context, int vtype, String preStr,
			String afterStr, int min, int max) {
		super(context);
		isNum = true;
		this.context = context;
		this.type = vtype;
		this.preStr = preStr;
		this.afterStr = afterStr;
		if (min > max) {
			this.minNum = max;
			this.maxNum = min;
		} else {
			this.minNum = min;
			this.maxNum = max;
		}
		init();
	}

	/**
	 * 按类型添加前缀、滚轮和后缀视图
	 */
	private void init() {
		// Type 0 adds the wheel only, 1 adds prefix and wheel, 2 adds prefix, wheel and suffix,
		// and 3 adds wheel and suffix. Any other value adds nothing and leaves weekWheel null, so
		// setWeek would then fail.
		switch (type) {
		case 0:
			addMiddleView(context);
			break;
		case 1:
			addFirstView(context);
			addMiddleView(context);
			break;
		case 2:
			addFirstView(context);
			addMiddleView(context);
			addEndView(context);
			break;
		case 3:
			addMiddleView(context);
			addEndView(context);
			break;
		default:
			break;
		}

	}

	private void addEndView(Context context) {
		TextView weekTextView = new TextView(context);
		weekTextView.setText(afterStr);
		weekTextView.setTextSize(18);
		// The font is applied only after MyTextView has loaded it into Constant.CHINESESIMPLIFIED;
		// otherwise the default typeface stays.
		if (Constant.CHINESESIMPLIFIED != null) {
			weekTextView.setTypeface(Constant.CHINESESIMPLIFIED);
		}
		weekTextView.setTextColor(this.getResources().getColor(
				R.color.orange_backgroup_ff));
		LinearLayout.LayoutParams weekTextParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		weekTextParams.gravity = Gravity.CENTER;
		weekTextParams.setMargins(0, 0, 0, 0);
		this.addView(weekTextView, weekTextParams);

	}

	private void addFirstView(Context context) {
		TextView weekTextView = new TextView(context);
		weekTextView.setText(preStr);
		weekTextView.setTextSize(18);
		if (Constant.CHINESESIMPLIFIED != null) {
			weekTextView.setTypeface(Constant.CHINESESIMPLIFIED);
		}
		weekTextView.setTextColor(this.getResources().getColor(
				R.color.orange_backgroup_ff));
		LinearLayout.LayoutParams weekTextParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		weekTextParams.gravity = Gravity.CENTER;
		weekTextParams.setMargins(0, 0, 0, 0);
		this.addView(weekTextView, weekTextParams);

	}

	private void addMiddleView(Context context) {
		if (!isNum) {
			weekWheel = new WheelView(context);
			LinearLayout.LayoutParams lparams_hours = new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lparams_hours.setMargins(0, 0, 0, 0);
			weekWheel.setLayoutParams(lparams_hours);
			weekWheel.setAdapter(new MinuteWheelAdapter(name));
			weekWheel.setVisibleItems(3);
			// A list of 4 items already scrolls endlessly.
			if (name.size() > 3) {// 当数据量大于三个，允许无限滚动
				weekWheel.setCyclic(true);
			} else {
				weekWheel.setCyclic(false);
			}
			weekWheel.setTextSize(18);
			weekWheel.addChangingListener(onWeekChangedListener);
			this.addView(weekWheel);
		} else {
			weekWheel = new WheelView(context);
			LinearLayout.LayoutParams lparams_num = new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lparams_num.setMargins(0, 0, 0, 0);
			weekWheel.setLayoutParams(lparams_num);
			weekWheel.setAdapter(new NumericWheelAdapter(minNum, maxNum,
					"%2d"));
			weekWheel.setVisibleItems(3);
			// This checks the difference of the bounds, not the count: 0 to 3 (four values,
			// difference 3) does not wrap, while 0 to 4 does.
			if (maxNum - minNum > 3) {// 当数据量大于三个，允许无限滚动
				weekWheel.setCyclic(true);
			} else {
				weekWheel.setCyclic(false);
			}
			weekWheel.setTextSize(18);
			weekWheel.addChangingListener(onWeekChangedListener);
			this.addView(weekWheel);
		}
	}

	private OnWheelChangedListener onWeekChangedListener = new OnWheelChangedListener() {
		@Override
		public void onChanged(WheelView week, int oldValue, int newValue) {
			// newValue is the wheel position and is passed on unchanged. A listener must be set
			// before the user can scroll, because it is called without a null check.
			setWeek(newValue);
			onChangeListener.onChange(getWeek());
		}
	};

	public void setOnChangeListener(OnChangeListener onChangeListener) {
		this.onChangeListener = onChangeListener;
	}

	public static interface OnChangeListener {
		public void onChange(int week);
	}

	/**
	 * Records the position and moves the wheel to it; this needs the wheel that init creates for
	 * types 0 to 3.
	 */
	public void setWeek(int nWeek) {
		this.itemAge = nWeek;
		weekWheel.setCurrentItem(nWeek);
	}

	public int getWeek() {
		return itemAge;
	}

}
