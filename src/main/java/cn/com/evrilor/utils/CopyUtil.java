/*
 * Shows a popup with copy, select and paste buttons next to a text view or an edit text, and
 * carries out the chosen button through the system clipboard. The constructor inflates the layout,
 * hides buttons according to code and opens the popup at once. Every click first dismisses the
 * popup and then acts. The static copy and paste helpers wrap the clipboard and can also be called
 * on their own.
 */
package cn.com.evrilor.utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;

import cn.com.evrilor.R;

@SuppressLint("NewApi")
public class CopyUtil implements View.OnClickListener {
	
	private Context context;
	private PopupWindow popupWindow;
	private LayoutInflater inflater;
	private MyTextView textview;
	private EditText edittext;
	/**
	 * Chooses the visible buttons: "1" makes select visible, "2" leaves only copy, and any other
	 * value hides select but keeps paste.
	 */
	private String code;
	private View view;
	
	public CopyUtil(Context context,MyTextView textview,EditText edittext,View view,String code) {
		this.context = context;
		this.textview = textview;
		this.edittext = edittext;
		this.view = view;
		this.code = code;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		init();
	}
	private void init() {
		View select_view = inflater.inflate(R.layout.copy_text_layout, null);
        MyTextView copy = (MyTextView) select_view.findViewById(R.id.copy_text);
        copy.setOnClickListener(this);
        //全选功能，编辑框无法实现
        MyTextView selsect = (MyTextView) select_view.findViewById(R.id.selsect_text);
        selsect.setOnClickListener(this);
        MyTextView paste = (MyTextView) select_view.findViewById(R.id.paste_text);
        paste.setOnClickListener(this);
        if("1".equals(code)){  //code=1文本框  
        	selsect.setVisibility(View.VISIBLE);
        }else if("2".equals(code)){  //code=2编辑框 
        	selsect.setVisibility(View.GONE);
        	paste.setVisibility(View.GONE);
        }else{  //其他
        	selsect.setVisibility(View.GONE);
        }
		
		//设置popupwindow
		popupWindow = Utils.ShowCopyPopupWindow(context, popupWindow,
				select_view, ViewGroup.LayoutParams.WRAP_CONTENT, 40, view, textview);  
		// Registers with Utils a dismiss callback that clears popupWindow, so finishPopwindow
		// skips a popup that is already gone.
		Utils.setPopupWindowListener(new Utils.PopupWindowListener() {
			@Override  
			public void myDissmiss() {
				popupWindow = null;
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.copy_text:
			finishPopwindow();
			// Copies from textview when one was given and from edittext otherwise, after passing
			// the text through Constant.formatSmilesReturnNull; the clipboard is reached through
			// the application context.
			if(textview == null){
				copy(Constant.formatSmilesReturnNull(edittext.getText().toString(), context), context.getApplicationContext());
			}else{
				copy(Constant.formatSmilesReturnNull(textview.getText().toString(), context), context.getApplicationContext());
			}
			break;
		case R.id.selsect_text:
			finishPopwindow(); 
			// Select selects nothing itself; it turns on text selection in textview so the user
			// can mark a range.
			textview.setTextIsSelectable(true);
			break;
		case R.id.paste_text:
			finishPopwindow(); 
			// Paste acts only in the edit-text case and replaces the whole content of edittext
			// with the clipboard text instead of inserting it at the cursor.
			if(textview == null){
				String edoitStr = paste(context);
				edittext.setText(edoitStr);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Dismisses only a popup that still exists and is showing; each click branch calls this before
	 * touching the clipboard or the text.
	 */
	private void finishPopwindow() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}
	
	/**
	 * 实现文本复制功能
	 * @param content
	 */
	@SuppressWarnings("deprecation")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static void copy(String content, Context mcontext) {
		// Uses android.text.ClipboardManager, which holds plain text only; the content is trimmed,
		// so " ab " is stored as "ab".
		ClipboardManager cmb = (ClipboardManager) mcontext.getSystemService(Context.CLIPBOARD_SERVICE);
		cmb.setText(content.trim());
	}

	/**
	 * 实现文本粘贴功能
	 * @param context
	 */
	@SuppressWarnings("deprecation")
	public static String paste(Context context) {
		ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		CharSequence text = cmb.getText();
		// 剪贴板为空时返回空串
		if (text == null) {
			return "";
		}
		// Surrounding whitespace is trimmed here too, the same as copy does when storing.
		return text.toString().trim();
	}
}
