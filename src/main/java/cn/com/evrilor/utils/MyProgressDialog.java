/*
 * Shows my_progress_dialog with no title bar and a transparent window background. The caller
 * decides whether the back key cancels it, and touching outside never dismisses it.
 */
package cn.com.evrilor.utils;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;

import cn.com.evrilor.R;

/**
 * 类说明：加载等待框
 */
public class MyProgressDialog extends Dialog {

	/**
	 * @param activity 所在页面
	 * @param cancelable 是否可用返回键取消
	 */
	public MyProgressDialog(Activity activity, boolean cancelable) {
		super(activity);
		setCancelable(cancelable);
		setCanceledOnTouchOutside(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must run before setContentView; requesting a window feature after content is added
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_progress_dialog);
		if (getWindow() != null) {
			// Colour 0 is fully transparent, which removes the default dialog frame behind the
			// layout.
			getWindow().setBackgroundDrawable(new ColorDrawable(0));
		}
	}
}
