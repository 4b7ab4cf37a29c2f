/*
 * Header for a pulled list: the caller grows or shrinks it through setVisiableHeight and drives
 * setState as the pull passes stages. The inner container starts at zero height and is kept at the
 * bottom, so content shows from the bottom up as it grows. READY hides the arrow, shows the ring
 * and runs its frame animation; REFRESHING hides the ring, shows the arrow and stops the
 * animation; each state sets its own hint text.
 */
package cn.com.selsabex.custom_waterfall_flow;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.evrilor.R;

public class XListViewHeader extends LinearLayout {
	
	public static final int STATE_NORMAL = 0;
	public static final int STATE_READY = 1;
	public static final int STATE_REFRESHING = 2;
	
	private LinearLayout mContainer;
	private ImageView mArrowImageView;
	private TextView mHintTextView;
	private int mState = STATE_NORMAL;
	
	private final int ROTATE_ANIM_DURATION = 200;
	private ImageView xlistview_static_ring;
	private AnimationDrawable animationDrawable;
	
	public XListViewHeader(Context context) {
		super(context);
		initView(context);
	}
	
	public XListViewHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	private void initView(Context context) {
		LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT,
				0);
		mContainer = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.xlistview_header, null);
		addView(mContainer, lp);
		setGravity(Gravity.BOTTOM);

		mArrowImageView = (ImageView) findViewById(R.id.xlistview_header_arrow);
		xlistview_static_ring = (ImageView) findViewById(R.id.xlistview_static_ring);
		mHintTextView = (TextView) findViewById(R.id.xlistview_header_hint_textview);
	}
	
	public void setState(int state) {
		// Passing the current state again changes nothing.
		if (state == mState) return ;
		
		if (state == STATE_REFRESHING) {	// 显示进度				
			mArrowImageView.clearAnimation();
			mArrowImageView.setVisibility(View.INVISIBLE);
		} else {	// 显示箭头
			mArrowImageView.setVisibility(View.VISIBLE);
		}
		
		switch(state){
		case STATE_NORMAL:
			mHintTextView.setText(R.string.xlistview_header_hint_normal);
			break;
		case STATE_READY:
			if (mState != STATE_READY) {
				mArrowImageView.setVisibility(View.GONE);
				xlistview_static_ring.setVisibility(View.VISIBLE);
				startAnimation();
				mHintTextView.setText(R.string.xlistview_header_hint_ready);
			}
			break;
		case STATE_REFRESHING:
			xlistview_static_ring.setVisibility(View.GONE);
			mArrowImageView.setVisibility(View.VISIBLE);
			stopLoadAnimation();
			mHintTextView.setText(R.string.xlistview_header_hint_loading);
			break;
		default:
			// Any other value only stops the animation, yet is still stored as the state.
			stopLoadAnimation();
		}
		
		mState = state;
	}
	
	public void setVisiableHeight(int height) {
		// Negative heights are clamped to 0, which fully hides the header.
		if (height < 0)
			height = 0;
		LayoutParams lp = (LayoutParams) mContainer
				.getLayoutParams();
		lp.height = height;
		mContainer.setLayoutParams(lp);
	}

	public int getVisiableHeight() {
		// Returns the height from the last layout pass, so it can lag behind a value just passed
		// to setVisiableHeight.
		return mContainer.getHeight();
	}
	
	/** 
	 * 开始动画
	 */
	private void startAnimation(){
		xlistview_static_ring.setImageResource(R.drawable.drop_down_refresh_animation);
		// The resource is set again each time so the cast gets its AnimationDrawable; the resource
		// must be an animation-list or the cast fails.
		animationDrawable = (AnimationDrawable)xlistview_static_ring.getDrawable();
		animationDrawable.start();
	}
	
	private void stopLoadAnimation(){
		// Null until READY has run once.
		if(animationDrawable != null)
			animationDrawable.stop();
	}
}
