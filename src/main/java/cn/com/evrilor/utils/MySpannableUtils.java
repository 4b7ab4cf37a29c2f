/*
 * Builds a SpannableString of the stored content in which the range from startPos to endPos is
 * clickable, drawn in textColor and not underlined. Callers set the listener, range and color
 * through the setters, then call getClickableSpan.
 */
package cn.com.evrilor.utils;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class MySpannableUtils{
	
	private Context mContext;
	private View.OnClickListener listener;
	private int startPos=0,endPos=0;
	private int textColor=0xff000000;
	
	private String content;
	
	/**
	 * Non-static, so it reads the outer textColor each time it draws, and a later setTextColor
	 * affects redraws. The listener is fixed when the span is built, and a later setListener does
	 * not change it.
	 */
	private class NoLineClickSpan extends ClickableSpan {
		private View.OnClickListener myListener;
		public NoLineClickSpan(View.OnClickListener inLinsterner){
			super();
			myListener=inLinsterner;
		}
		@Override
		public void updateDrawState(TextPaint ds) {// 改变文字颜色      
			ds.setColor(textColor);
			ds.setUnderlineText(false); // 去掉下横线
		} 
		@Override
		public void onClick(View widget) {
			myListener.onClick(widget);
		}     
	  }
	
	
	public MySpannableUtils(Context contex){
		mContext=contex;
	}
	
	
	
	
    public MySpannableUtils(Context context,String inContent){
    	mContext=context;
    	content=inContent;
    }
	public View.OnClickListener getListener() {
		return listener;
	}
	public void setListener(View.OnClickListener listener) {
		this.listener = listener;
	}
	public int getStartPos() {
		return startPos;
	}
	public void setStartPos(int startPos) {
		this.startPos = startPos;
	}
	public int getEndPos() {
		return endPos;
	}
	public void setEndPos(int endPos) {
		this.endPos = endPos;
	}
    public int getTextColor() {
		return textColor;
	}
	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}
	
	/**
	 * Returns null if building fails, for example when content was never given or the range lies
	 * outside it. With both positions left at 0, the clickable range is empty.
	 */
	public SpannableString getClickableSpan(){
		SpannableString spanableInfo=null;
		try {
			spanableInfo = new SpannableString(content); 
			spanableInfo.setSpan(new NoLineClickSpan(listener),startPos, endPos,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); //最后一个参数是用来表示你输入的开始结束位置的两个点，是在内部还是在外部
		} catch (Exception e) {
			e.printStackTrace();
		}
		return spanableInfo;
	}
}
