/*
 * Adds nothing to MyScrollLayout. It only provides the two-argument constructor that XML inflation
 * calls.
 */
package cn.com.evrilor.utils;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 详情页图片的左右滑动翻页布局
 */
public class DetailsScrollLayout extends MyScrollLayout {

	public DetailsScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
