/*
 * A TextView whose XML attributes chineseImplified, englishImplified and numberStyle choose one of
 * three asset fonts. The fonts are loaded once into static fields on Constant and shared by every
 * instance and by other views that read them.
 */
package cn.com.evrilor.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import cn.com.evrilor.R;

public class MyTextView extends TextView{

	//  中文简体
	private boolean chineseImplified = false;
	
	//  英文简体
	private boolean englishImplified = false;
	
	//  数字样式
	private boolean  numberStyle = false;
	
	/**
	 * 兼容类型
	 * @param context
	 */
	public MyTextView(Context context) {
		// Skips init, so views created in code keep the default typeface and do not trigger
		// loading the fonts.
		super(context);
	}

	public MyTextView(Context context,AttributeSet attrs){
		super(context,attrs);
		init(context,attrs);
	}
	/**
	 * 初始化
	 * @param context
	 */
	private void init(Context context,AttributeSet attrs){
			TypedArray ta=context.obtainStyledAttributes(attrs, R.styleable.myTextView);
			chineseImplified=ta.getBoolean(R.styleable.myTextView_chineseImplified, false);
			englishImplified=ta.getBoolean(R.styleable.myTextView_englishImplified, false);
			numberStyle=ta.getBoolean(R.styleable.myTextView_numberStyle, false);
			// Each font is loaded on the first inflation whether or not its flag is set, so after
			// one inflated instance all three Constant fields are filled.
			if(Constant.CHINESESIMPLIFIED!=null){
				if (chineseImplified) {
					setTypeface(Constant.CHINESESIMPLIFIED);
				} 
			}else{
				Constant.CHINESESIMPLIFIED=Typeface.createFromAsset(context.getAssets(),"fonts/FZXTJW.TTF");
				  if (chineseImplified) {
						setTypeface(Constant.CHINESESIMPLIFIED);
					} 
			}
			   
			if(Constant.ENGLISHSIMPLIFIED!=null){
				if(englishImplified){
					setTypeface(Constant.ENGLISHSIMPLIFIED);
				}
			}else{
				Constant.ENGLISHSIMPLIFIED=Typeface.createFromAsset(context.getAssets(),"fonts/FZHTJW.TTF");
				if(englishImplified){
					setTypeface(Constant.ENGLISHSIMPLIFIED);
				}
			}
			
			// Applied last, so it overrides the others; with chineseImplified and numberStyle both
			// true the number font is shown.
			if(Constant.NUMBERSTYLE!=null){
				if(numberStyle){
					setTypeface(Constant.NUMBERSTYLE);
				}
			}else{
				Constant.NUMBERSTYLE=Typeface.createFromAsset(context.getAssets(), "fonts/Number_style.otf");
				if(numberStyle){
					setTypeface(Constant.NUMBERSTYLE);
				}
			}
	}
}
