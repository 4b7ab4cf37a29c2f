/*
 * Shows either a caller-supplied view or a prompt built from the common layout, with a title, a
 * message and one or two buttons chosen by the type. The prompt's buttons dismiss the dialog and
 * then report the choice to the caller's Handler as a message. The constructors chain into two
 * base constructors, one for each mode, and onCreate picks the mode by whether contentView is set.
 */
package cn.com.evrilor.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import cn.com.evrilor.R;

/**
 * 类说明：通用对话框。
 * 提示类型：1 只有确定（不可取消）；2 只有一个按钮（文字取 cancelText）；3 内容 + 确定、取消；
 * 4 标题 + 内容 + 确定、取消；5 标题 + 内容 + 确定。
 * 点击确定（或唯一的按钮）向 handler 发送 what（obj 随消息带回），点击取消发送 -1。
 */
public class CommonDialog extends Dialog {

	/** 取消按钮发送的消息 */
	public static final int CANCEL_MSG = -1;

	/**
	 * When this is non-null, onCreate uses custom-content mode and none of the prompt fields are
	 * read.
	 */
	private View contentView;
	/**
	 * A value of zero or less keeps the window's default width.
	 */
	private int width;
	private Handler handler;
	private int what;
	private Object obj;
	private String title = "";
	private String message = "";
	private int type;
	private String confirmText = "";
	private String cancelText = "";

	/** 自定义内容的对话框 */
	public CommonDialog(Context context, View contentView) {
		this(context, contentView, 0);
	}

	/** 自定义内容的对话框，width 为宽度（像素） */
	public CommonDialog(Context context, View contentView, int width) {
		super(context);
		this.contentView = contentView;
		this.width = width;
	}

	/** 提示对话框，按钮为“确定”“取消” */
	public CommonDialog(Context context, Handler handler, int what, String title, String message, int type) {
		// Passing "" for both button texts makes the base constructor fall back to the string
		// resources.
		this(context, handler, what, title, message, type, null, "", "");
	}

	/** 提示对话框，确定时 obj 随消息带回 */
	public CommonDialog(Context context, Handler handler, int what, String title, String message, int type,
			Object obj) {
		this(context, handler, what, title, message, type, obj, "", "");
	}

	/** 提示对话框，自定按钮文字（为空时用“确定”“取消”） */
	public CommonDialog(Context context, Handler handler, int what, String title, String message, int type,
			String confirmText, String cancelText) {
		this(context, handler, what, title, message, type, null, confirmText, cancelText);
	}

	private CommonDialog(Context context, Handler handler, int what, String title, String message, int type,
			Object obj, String confirmText, String cancelText) {
		super(context);
		this.handler = handler;
		this.what = what;
		this.title = title;
		this.message = message;
		this.type = type;
		this.obj = obj;
		// TextUtils.isEmpty treats null and "" alike, so either one gives the default label.
		this.confirmText = TextUtils.isEmpty(confirmText) ? context.getString(R.string.confirm_name) : confirmText;
		this.cancelText = TextUtils.isEmpty(cancelText) ? context.getString(R.string.cancel_name) : cancelText;
		if (type == 1) {
			// With type 1 neither the back key nor a tap outside closes the dialog, so the single
			// button is the only way out.
			setCancelable(false);
		}
	}

	@Override
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, which is why it comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (contentView != null) {
			setContentView(contentView);
		} else {
			View view = LayoutInflater.from(getContext()).inflate(R.layout.common_dialog, null);
			initPrompt(view);
			setContentView(view);
		}
		Window window = getWindow();
		if (window != null) {
			// A transparent background means only the layout's own background is drawn.
			window.setBackgroundDrawable(new ColorDrawable(0));
			if (width > 0) {
				WindowManager.LayoutParams params = window.getAttributes();
				params.width = width;
				window.setAttributes(params);
			}
		}
	}

	private void initPrompt(View view) {
		MyTextView titleView = (MyTextView) view.findViewById(R.id.common_dialog_title);
		MyTextView messageView = (MyTextView) view.findViewById(R.id.common_dialog_message);
		MyTextView confirm = (MyTextView) view.findViewById(R.id.confirm);
		MyTextView cancel = (MyTextView) view.findViewById(R.id.cancel);
		View boundary = view.findViewById(R.id.boundary);

		// Whether the title shows depends only on whether title is empty, not on the type.
		titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
		titleView.setText(title);
		messageView.setText(message);

		// Types 1, 2 and 5 show one button; 3, 4 and any other value, for example 0, show two
		// buttons and the divider.
		boolean twoButtons = type != 1 && type != 2 && type != 5;
		// Type 2's single button takes the cancel label but still sends what, not CANCEL_MSG.
		confirm.setText(type == 2 ? cancelText : confirmText);
		confirm.setVisibility(View.VISIBLE);
		cancel.setText(cancelText);
		cancel.setVisibility(twoButtons ? View.VISIBLE : View.GONE);
		boundary.setVisibility(twoButtons ? View.VISIBLE : View.GONE);

		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog closes first, so it is gone whatever the handler goes on to do.
				dismiss();
				if (handler != null) {
					// obj is null unless the constructor that takes obj was used.
					handler.obtainMessage(what, obj).sendToTarget();
				}
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (handler != null) {
					// Because cancel sends -1, callers should not use -1 as their own what value.
					handler.sendEmptyMessage(CANCEL_MSG);
				}
			}
		});
	}
}
