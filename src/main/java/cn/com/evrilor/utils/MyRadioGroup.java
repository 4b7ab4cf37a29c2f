/*
 * Gives single-choice behaviour to RadioButtons nested at any depth inside this LinearLayout.
 * Whenever a direct child is added, its subtree is walked and every RadioButton gets the shared
 * checkedChangeListener. When one of them becomes checked, that listener walks the whole group,
 * unchecks the others, then reports the new id to OnCheckedChangeListener.
 */
package cn.com.evrilor.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * 单选组：RadioButton可以放在任意层级的子布局里，同组内只有一个被选中，选中改变时回调
 * OnCheckedChangeListener
 */
public class MyRadioGroup extends LinearLayout {

	private OnCheckedChangeListener onCheckedChangeListener;
	private boolean isChanging = false;

	/**
	 * 选中改变的回调
	 */
	public interface OnCheckedChangeListener {
		/**
		 * @param group 单选组
		 * @param checkedId 被选中的RadioButton的id
		 */
		public void onCheckedChanged(MyRadioGroup group, int checkedId);
	}

	public MyRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnHierarchyChangeListener(new OnHierarchyChangeListener() {
			@Override
			public void onChildViewAdded(View parent, View child) {
				// This fires for each direct child, for example during XML inflation, so buttons
				// inside a nested layout are bound when that layout is added.
				bindRadioButtons(child);
			}

			@Override
			public void onChildViewRemoved(View parent, View child) {
			}
		});
	}

	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		this.onCheckedChangeListener = listener;
	}

	/** 选中某个RadioButton，同组其它的取消选中 */
	public void setRadioChecked(RadioButton radioButton) {
		// This only checks the button. The others are cleared by checkedChangeListener, which is
		// attached to the buttons found when their top-level child was added.
		radioButton.setChecked(true);
	}

	/** 给view及其子孙中的RadioButton加上单选监听 */
	private void bindRadioButtons(View view) {
		if (view instanceof RadioButton) {
			((RadioButton) view).setOnCheckedChangeListener(checkedChangeListener);
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				bindRadioButtons(group.getChildAt(i));
			}
		}
	}

	/** 取消view及其子孙中除checked以外的RadioButton */
	private void uncheckOthers(View view, View checked) {
		if (view instanceof RadioButton) {
			// The newly checked button is skipped so that it stays checked.
			if (view != checked) {
				((RadioButton) view).setChecked(false);
			}
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				uncheckOthers(group.getChildAt(i), checked);
			}
		}
	}

	private final CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Calls caused by uncheckOthers report false and return here. isChanging stops any
			// check made during that walk from starting a second walk.
			if (!isChecked || isChanging) {
				return;
			}
			isChanging = true;
			uncheckOthers(MyRadioGroup.this, buttonView);
			// isChanging is reset before the callback, so the user's listener may itself check
			// another button.
			isChanging = false;
			if (onCheckedChangeListener != null) {
				// Reports the view id; a button without an id reports View.NO_ID, which is -1.
				onCheckedChangeListener.onCheckedChanged(MyRadioGroup.this, buttonView.getId());
			}
		}
	};
}
