/*
 * Shows a bottom popup with two quality options and a cancel button, and reports the choice to a
 * SelectDefinitionListener as the string "high" or "standard". showDefinitionPopupWindow builds a
 * new popup on every call and records a background view that the popup's dismiss listener hides.
 * onClick maps the tapped view to a definition, dismisses the popup and only then calls the
 * listener, so cancel just closes the popup. The listener is read when a tap happens, not when the
 * popup opens.
 */
package cn.com.selsabex.custom_photo_album;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import cn.com.evrilor.R;
import cn.com.evrilor.in.SelectDefinitionListener;

/**
 * 具体描述：选择上传图片画质的底部弹出框，选项为高清（"high"）和标清（"standard"），
 * 选中后回调SelectDefinitionListener；弹出框显示期间显示半透明背景
 */
public class SelectDefinition implements View.OnClickListener {

	private Context context;
	private PopupWindow popupWindow;
	private View backgroundView;
	private SelectDefinitionListener selectDefinitionListener;

	public SelectDefinition(Context context) {
		this.context = context;
	}

	public void setSelectDefinitionListener(SelectDefinitionListener listener) {
		this.selectDefinitionListener = listener;
	}

	/**
	 * 在底部弹出画质选择框
	 *
	 * @param backgroundView 弹出期间显示的半透明背景，关闭时隐藏
	 * @param parentView 弹出框所在的界面
	 */
	public void showDefinitionPopupWindow(View backgroundView, View parentView) {
		// Kept in a field so the dismiss listener can hide it. This method never makes it visible,
		// so the caller shows it.
		this.backgroundView = backgroundView;
		// A popup's content has no parent view, so it is inflated with null. Every call creates
		// new content and a new popup.
		View contentView = LayoutInflater.from(context).inflate(R.layout.popupwindow_select_definition, null);
		contentView.findViewById(R.id.select_definition_high).setOnClickListener(this);
		contentView.findViewById(R.id.select_definition_standard).setOnClickListener(this);
		contentView.findViewById(R.id.select_definition_cancel).setOnClickListener(this);
		// The final true makes the popup focusable, so it takes input focus and the back key
		// dismisses it.
		popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background drawable is set together with setOutsideTouchable so that a touch outside
		// the popup dismisses it.
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow.setOutsideTouchable(true);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Null check because the caller may pass no background view.
				if (SelectDefinition.this.backgroundView != null) {
					SelectDefinition.this.backgroundView.setVisibility(View.GONE);
				}
			}
		});
		// Anchored to the bottom of parentView's window with no offset.
		popupWindow.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
	}

	@Override
	public void onClick(View v) {
		// Stays null for cancel or any other id, and then the listener is not called.
		String definition = null;
		switch (v.getId()) {
		case R.id.select_definition_high:
			definition = "high";
			break;
		case R.id.select_definition_standard:
			definition = "standard";
			break;
		default:
			break;
		}
		// Dismissed first, so the dismiss listener hides the background before the listener
		// callback runs.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
		if (definition != null && selectDefinitionListener != null) {
			selectDefinitionListener.selectDefinition(definition);
		}
	}
}
