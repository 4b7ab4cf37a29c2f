/*
 * Shows a bottom menu with modify, delete and cancel items for one list entry and reports the
 * choice to a Handler. The show style decides which items stay visible and sets the popup height.
 * Tapping modify or delete dismisses the popup and sends a Message whose what is MODIFY_MSG or
 * DELETE_MSG and whose obj is the stored position. Cancel only dismisses.
 */
package cn.com.evrilor.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import cn.com.evrilor.R;

/**
 * modify 和 delect
 */
public class CommonModifyAndDelete implements View.OnClickListener{
	
	private PopupWindow popupWindow;
	private LayoutInflater mInflater;
	private Context mContext;
	private View mainView;
	private View backGroundView;
	private Handler mHandler;
	private int MODIFY_MSG = 0;
	private int DELETE_MSG = 0;
	/**
	 * 1 shows both items, 2 only modify, 3 only delete; any other value behaves like 1.
	 */
	private int myShowStyle = 0;
	/**
	 * Sent back as Message.obj, so the caller knows which list entry the choice applies to.
	 */
	private int myPosition = 0;
	
	/**
	 * Sets only the context and inflater; the handler, message codes, views and position keep
	 * their defaults.
	 */
	public CommonModifyAndDelete(Context mContext){
		this.mContext = mContext;
		this.mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public CommonModifyAndDelete(Context mContext,Handler mHandler,int Modiyf_msg,int Delete_msg,int showStyle,View mView,View bView,int position){
		this.mContext = mContext;
		this.mHandler = mHandler;
		this.MODIFY_MSG = Modiyf_msg;
		this.DELETE_MSG = Delete_msg;
		myShowStyle 	= showStyle;
		mainView 		= mView;
		backGroundView	= bView;
		myPosition      = position;
		this.mInflater  = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public void Show(){
		View headImageView = mInflater.inflate(R.layout.popupwindow_modifyanddelete_view,null);
		MyTextView modifyTextView = (MyTextView) headImageView.findViewById(R.id.popupWindow_modify_textView);
		modifyTextView.setOnClickListener(this);
		View modifyBoundary =  headImageView.findViewById(R.id.popupWindow_modify_boundary);
		
		MyTextView deleteTextView = (MyTextView) headImageView.findViewById(R.id.popupWindow_delete_textView);
		deleteTextView.setOnClickListener(this);
		View deleteBoundary =  headImageView.findViewById(R.id.popupWindow_delete_boundary);
		
		MyTextView cancelTextView = (MyTextView) headImageView.findViewById(R.id.popupWindow_cancel_textView);
		cancelTextView.setOnClickListener(this);
		
		int pHeight = 0;//popuwindow的高度
		
		// Hiding one item also hides its divider and shrinks the height, for example style 2 gives
		// 110 and then 120 after the 10 added below.
		switch (myShowStyle) {
		case 1:{//都显示,不做改变
			pHeight = 160;
			break;
		}
		case 2:{//显示修改
			deleteTextView.setVisibility(View.GONE);
			deleteBoundary.setVisibility(View.GONE);
			pHeight = 110;
			break;
		}
		case 3:{//显示删除
			modifyTextView.setVisibility(View.GONE);
			modifyBoundary.setVisibility(View.GONE);
			pHeight = 110;
			break;
		}
		default:{
			pHeight = 160;
			break;
		}
		}
		int WIDTH    = Constant.WIDTH;//获取屏幕的宽度
		int pWidth   = WIDTH;
		
		popupWindow = Utils.ShowBottomPopupWindow(mContext, popupWindow, headImageView,pWidth,pHeight+10, mainView);
		// Only the background is hidden on dismissal; popupWindow keeps its reference and is
		// passed to Utils again on the next Show.
		Utils.setPopupWindowListener(new Utils.PopupWindowListener() {
			@Override
			public void myDissmiss() {
				backGroundView.setVisibility(View.GONE);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.popupWindow_modify_textView:{
			if(popupWindow!=null&&popupWindow.isShowing()){
				popupWindow.dismiss();
			}
			Message modifyMsg = new Message();
			// The int position is autoboxed to an Integer, so the receiver must cast obj to
			// Integer.
			modifyMsg.obj = myPosition;
			modifyMsg.what = MODIFY_MSG;
			mHandler.sendMessage(modifyMsg);
			break;
		}
		case R.id.popupWindow_delete_textView:{
			if(popupWindow!=null&&popupWindow.isShowing()){
				popupWindow.dismiss();
			}
			Message deleteMsg = new Message();
			deleteMsg.obj = myPosition;
			deleteMsg.what = DELETE_MSG;
			mHandler.sendMessage(deleteMsg);
			break;
		}
		case R.id.popupWindow_cancel_textView:{
			if(popupWindow!=null&&popupWindow.isShowing()){
				popupWindow.dismiss();
			}
			break;
		}
		default:
			break;
		}
	}
}
