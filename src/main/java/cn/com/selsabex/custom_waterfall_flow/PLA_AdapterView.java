/*
 * Abstract base view for adapter-driven lists. It holds an item click listener and a helper that
 * subclasses call when they detect a tap. Subclasses provide setAdapter and all layout.
 * performItemClick plays the click sound and forwards the view, position and id, but only when a
 * listener is set.
 */
package cn.com.selsabex.custom_waterfall_flow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

/**
 * 瀑布流列表的基类：由适配器提供各项，点击某项时回调OnItemClickListener
 */
public abstract class PLA_AdapterView<T extends Adapter> extends ViewGroup {

	private OnItemClickListener mOnItemClickListener;

	/**
	 * 点击某项的回调
	 */
	public interface OnItemClickListener {
		/**
		 * @param parent 列表
		 * @param view 被点击的项
		 * @param position 位置（含列表头）
		 * @param id 项的id
		 */
		void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id);
	}

	public PLA_AdapterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 设置适配器 */
	public abstract void setAdapter(T adapter);

	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	/** 点击某项，有监听时回调并返回true */
	protected boolean performItemClick(View view, int position, long id) {
		// With no listener it returns false and plays no sound, so the caller can tell the click
		// was not handled.
		if (mOnItemClickListener != null) {
			playSoundEffect(android.view.SoundEffectConstants.CLICK);
			mOnItemClickListener.onItemClick(this, view, position, id);
			return true;
		}
		return false;
	}
}
