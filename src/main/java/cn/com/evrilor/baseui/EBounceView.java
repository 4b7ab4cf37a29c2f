/*
 * A ListView with a pull-down header: while the first item is visible, a downward drag grows the
 * header, and releasing past its full height calls the refresh listener. onTouchEvent moves mState
 * between pull, release, refreshing and done, and updateHeaderViewState changes the arrow,
 * progress and text for each state and starts Scroller animations. computeScroll copies the
 * Scroller's position into the header's top padding. onScroll records the first visible index,
 * which decides whether a drag can start a pull. After a refresh, callers must call
 * releaseRefresh, because the refreshing state swallows every touch until then.
 */
package cn.com.evrilor.baseui;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

import cn.com.evrilor.R;

import java.lang.reflect.Method;

/**
 * 可以下拉刷新的ListView
 */
public class EBounceView extends ListView implements AbsListView.OnScrollListener {

    /**
     * Animates the header's top padding; computeScroll reads its current Y each frame.
     */
    public Scroller mScroller; //用于完成滚动操作的实例  
    public OnRefreshListener mRefreshListener;//刷新监听器  

    /**
     * Set only by setOnRefreshListener and cleared by removeOnRefreshListener; when false,
     * onTouchEvent hands every event straight to ListView.
     */
    public boolean mIsRefreshable; //标志是否可以下拉刷新

    public static final int F_STATE_RELEASE_TO_REFRESH = 0;//松开刷新
    public static final int F_STATE_PULL_TO_REFRESH = 1;//下拉刷新
    public static final int F_STATE_REFRESHING = 2;//正在刷新
    public static final int F_STATE_DONE = 3;//刷新完毕
    public static final int F_STATE_LOADING = 4;//加载中
    
    /**
     * Starts as F_STATE_DONE; F_STATE_LOADING, when set, blocks pull handling in both MOVE and UP.
     */
    public int mState;//刷新状态 

    /**
     * True once the current gesture has recorded its start Y with the list at the top; reset on
     * ACTION_UP.
     */
    public boolean mFromTouchDown;
    /**
     * Set when a pull passes the threshold, so a later drop back to pull plays the reverse arrow
     * rotation; updateHeaderViewState clears it after use.
     */
    public boolean mIsBack;
    /**
     * Its top padding is the pull offset: -mHeadContentHeight hides it, 0 shows it fully, and
     * positive values add space above it.
     */
    public View mBounceHeader;//下拉刷新控件

    /**
     * Both keep their end rotation (fillAfter), so the arrow stays turned after each animation.
     */
    public RotateAnimation mHeaderPullAnimation, mHeaderReverseAnimation; //松开刷新时的向上动画、返回刷新时的向下动画
    
    /**
     * Measured once in init; used both as the hidden padding and as the drag threshold.
     */
    public int mHeadContentHeight;//下拉刷新控件高度  
    /**
     * A pull can only begin while this is 0.
     */
    public int mFirstItemIndex;//第一个可见的Item索引值  
    
    public TextView mHeaderContent;
    /**
     * Second line, hidden until setLevContent first shows it.
     */
    public TextView mHeaderLevContent;
    public ImageView mHeaderArrow;
    public ProgressBar mHeaderProgress;
    

    /**
     * Pixel sizes filled by computeDefaultValue before the header is built.
     */
    public int mDefaultFontSize;
    public int mDefaultLevFontSize;
    public int mDefaultBounceHeight;
    
    /**
     * 把ListView的默认的后边样式这去掉
     * @param context
     */
    public EBounceView(Context context) {
    	super(context);
    	init(context);
    }
    
    public EBounceView(Context context, AttributeSet attrs) {
    	super(context, attrs);
    	init(context); 
    }
    
    /**
     * 初始化各种控件
     * @param ctx
     */
    private void init(Context ctx) {
        // Starting in DONE makes the first downward drag go DONE to PULL.
        mState = F_STATE_DONE;//设置状态  
        // Must run before the header is built, since the icon box and text sizes use these values;
        // it casts the context to Activity, so a non-Activity context throws.
        computeDefaultValue(ctx);
    	
        //生成Scroller实例用于滚动控制
        mScroller = new Scroller(ctx);
        // Registers itself so onScroll keeps mFirstItemIndex current.
        setOnScrollListener(this);
        setCacheColorHint(ctx.getResources().getColor(R.color.transparent));
        // 生成下拉刷新控件：箭头与进度条叠在左边，右边是提示文字和上次刷新时间，大小取自computeDefaultValue
        LinearLayout header = new LinearLayout(ctx);
        header.setGravity(Gravity.CENTER);
        FrameLayout icon = new FrameLayout(ctx);
        mHeaderArrow = new ImageView(ctx);
        mHeaderArrow.setImageResource(R.drawable.xlistview_arrow);
        icon.addView(mHeaderArrow, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        mHeaderProgress = new ProgressBar(ctx, null, android.R.attr.progressBarStyleSmall);
        mHeaderProgress.setVisibility(View.GONE);
        icon.addView(mHeaderProgress, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // The icon box is a square of mDefaultBounceHeight pixels, with the arrow and the hidden
        // progress bar stacked in its centre.
        header.addView(icon, new LinearLayout.LayoutParams(mDefaultBounceHeight, mDefaultBounceHeight));
        LinearLayout texts = new LinearLayout(ctx);
        texts.setOrientation(LinearLayout.VERTICAL);
        mHeaderContent = new TextView(ctx);
        mHeaderContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, mDefaultFontSize);
        mHeaderContent.setText("下拉刷新");
        texts.addView(mHeaderContent);
        mHeaderLevContent = new TextView(ctx);
        mHeaderLevContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, mDefaultLevFontSize);
        mHeaderLevContent.setVisibility(View.GONE);
        texts.addView(mHeaderLevContent);
        header.addView(texts);
        mBounceHeader = header;
        // The header has no parent yet, so it is measured by hand to learn its height.
        measureView(mBounceHeader);
        mHeadContentHeight = mBounceHeader.getMeasuredHeight();
        // Negative top padding equal to its height pushes the header fully out of view.
        mBounceHeader.setPadding(0, -mHeadContentHeight, 0, 0);
        // Added as a non-selectable header, so it stays above every list item.
        addHeaderView(mBounceHeader, null, false);
        
        // Turns the arrow 180 degrees about its centre over 250 ms when the pull passes the
        // threshold; the reverse turn takes 200 ms.
        mHeaderPullAnimation = new RotateAnimation(0, -180, 
        		RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        mHeaderPullAnimation.setDuration(250);
        mHeaderPullAnimation.setFillAfter(true);
        
        mHeaderReverseAnimation = new RotateAnimation(-180, 0, 
        		RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        mHeaderReverseAnimation.setDuration(200);
        mHeaderReverseAnimation.setFillAfter(true);
        // Calls setOverScrollMode by reflection with mode 2; any exception is printed and
        // construction continues.
        try {
			Method mMethod = AbsListView.class.getDeclaredMethod("setOverScrollMode",
					new Class[] { int.class });
			mMethod.invoke(this, 2);  
		} catch (Exception e) {
			e.printStackTrace();
		}
        setFadingEdgeLength(0);
      }
    /**
     * 滚动监听器 
     */
    @Override
    public void onScroll(AbsListView view, int firstVisiableItem, int visibleItemCount, int totalItemCount) {
        // Only the first visible index is kept; the other arguments are ignored.
        mFirstItemIndex = firstVisiableItem;// 获得第一个可见Item索引值  
        
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        
    }
    /**
     * 触屏监听器  
     */
    public int mY;
    @Override 
    public boolean onTouchEvent(MotionEvent event) {
    	// With no listener registered, the list behaves as a plain ListView.
    	if(!mIsRefreshable)//不用来下拉刷新
    		return super.onTouchEvent(event);
    	
        // While refreshing, every touch, scrolling included, is consumed here and never reaches
        // ListView.
        if (mState == F_STATE_REFRESHING) {
        	//正在刷新时消费掉触摸事件
        	return true;
        }
        
    	boolean isHandled = false;
    	// mY holds the Y where the pull started; all offsets below are y - mY.
    	int y = (int) event.getY();
    	switch (event.getAction()) {
	    	case MotionEvent.ACTION_DOWN:
	            // The start point is recorded only once per gesture and only while the first item
	            // is visible.
	            if (mFirstItemIndex == 0 && mFromTouchDown==false) {
	                mFromTouchDown=true;
	                mY = y;
	            }
	    		break;
	    	case MotionEvent.ACTION_MOVE:
	            // MOVE can also start the gesture, which covers a drag that scrolls the list to
	            // the top or a missed DOWN.
	            if (mFromTouchDown==false && mFirstItemIndex == 0) { 
	            	mFromTouchDown=true;
	                mY = y;
	            }
	            // Worked example with RATIO 3 and a 90 px header: a 150 px drag gives 50, so PULL
	            // with padding -40; a 270 px drag gives 90 >= 90, so RELEASE with padding 0; 330
	            // px gives padding 20.
	            if (mState != F_STATE_REFRESHING && mFromTouchDown && mState != F_STATE_LOADING) {
	            	//判断mY是否存在，规避应该先down再move的规则
	                if (mState == F_STATE_RELEASE_TO_REFRESH) {
	                	
	                    // Keeps the list pinned at its first item while the header grows.
	                    setSelection(0);
	                    // 往上推了一次
	                    if (((y - mY) / RATIO < mHeadContentHeight) && (y - mY) > 0) {
	                        mState = F_STATE_PULL_TO_REFRESH;
	                        updateHeaderViewState();
	
	                    } else if (y - mY <= 0) {
	                        mState = F_STATE_DONE;
	                        updateHeaderViewState();
	                    }
	                }
	
	                // 还没有被推大一次  
	                if (mState == F_STATE_PULL_TO_REFRESH) {
	                   setSelection(0);
	                    // 下推大于一次
	                    if (((y - mY) / RATIO >= mHeadContentHeight)) {
	                        mState = F_STATE_RELEASE_TO_REFRESH;
	                        mIsBack = true;
	                        updateHeaderViewState();
	
	                    } else if (y - mY <= 0) {
	                        //因为任然没有被下拉大一次，所以设定为done状态
	                        mState = F_STATE_DONE;
	                        updateHeaderViewState();
	                    }
	                }
	                // done状态下
	                if (mState == F_STATE_DONE) {
	                    // The three state blocks run in order within one event, so a state set by
	                    // an earlier block is tested again by the later ones.
	                    if (y - mY > 0) {
	                        mState = F_STATE_PULL_TO_REFRESH;
	                        updateHeaderViewState();
	                    }
	                }
	
	                // 更新header的padding  
	                if (mState == F_STATE_PULL_TO_REFRESH) {
	                    // The header tracks a third of the drag, offset from its hidden position.
	                    mBounceHeader.setPadding(0, -1 * mHeadContentHeight + (y - mY) / RATIO, 0, 0);
	
	                }
	
	                // 更新header的padding  
	                if (mState == F_STATE_RELEASE_TO_REFRESH) {
	                    mBounceHeader.setPadding(0, (y - mY) / RATIO - mHeadContentHeight, 0, 0);
	                }
	            }
	    		break;
	    	case MotionEvent.ACTION_UP:
	            // Releasing below the threshold animates the header away; releasing past it
	            // switches to refreshing first and then calls the listener.
	            if (mState != F_STATE_REFRESHING && mState != F_STATE_LOADING) {
	                if (mState == F_STATE_DONE) {     }
	                if (mState == F_STATE_PULL_TO_REFRESH) {
	                    mState = F_STATE_DONE;
	                    updateHeaderViewState();
	                }
	
	                if (mState == F_STATE_RELEASE_TO_REFRESH) {
	                    mState = F_STATE_REFRESHING;
	                    updateHeaderViewState();
	                    onRefresh();
	                }
	            }
	            // Gesture flags reset on every UP, so the next DOWN starts a new pull.
	            mFromTouchDown = false;
	            mIsBack = false;
	            break;
    	}
    	// Events not consumed above still go to ListView, so scrolling and clicks keep working.
    	isHandled = super.onTouchEvent(event);
        return isHandled;   
    }
    /**
     * Called by the framework during drawing; while the Scroller runs, its Y becomes the header
     * padding and another frame is requested.
     */
    public void computeScroll() { 
        //滚动的时候调用  
        if (mScroller.computeScrollOffset()) { 
            int paddingTop = mScroller.getCurrY();
            mBounceHeader.setPadding(0, paddingTop, 0, 0);
            postInvalidate();
        }
    }
    //根据当前的状态更新界面  
	private void updateHeaderViewState() {
		switch (mState) {
		case F_STATE_RELEASE_TO_REFRESH:
			mHeaderArrow.setVisibility(View.VISIBLE);
			mHeaderProgress.setVisibility(View.GONE);
			mHeaderContent.setVisibility(View.VISIBLE);
			mHeaderArrow.clearAnimation();
			mHeaderArrow.startAnimation(mHeaderPullAnimation);
			mHeaderContent.setText("松开刷新");
			break;

		case F_STATE_PULL_TO_REFRESH:
			mHeaderProgress.setVisibility(View.GONE);
			mHeaderContent.setVisibility(View.VISIBLE);
			mHeaderArrow.clearAnimation();
			mHeaderArrow.setVisibility(View.VISIBLE);
			// The reverse rotation plays only when coming back from RELEASE; otherwise the arrow
			// just loses its rotation.
			if (mIsBack) {
				mIsBack = false;
				mHeaderArrow.clearAnimation();
				mHeaderArrow.startAnimation(mHeaderReverseAnimation);
				mHeaderContent.setText("下拉刷新");
				
			} else {
				mHeaderContent.setText("下拉刷新");
			}
			break;
		case F_STATE_REFRESHING: // 正在刷新  
			int currentPadding = mBounceHeader.getPaddingTop();
			// Scrolls from the current padding to 0: from 20, dy is -20, so the header ends fully
			// shown while refreshing.
			mScroller.startScroll(0, currentPadding, 0, 0 - currentPadding);
			mHeaderProgress.setVisibility(View.VISIBLE);
			mHeaderArrow.clearAnimation();
			mHeaderArrow.setVisibility(View.GONE);
			mHeaderContent.setText("正在刷新...");
			break;

		case F_STATE_DONE: // 刷新完毕
			int minPadding = -mHeadContentHeight; //隐藏下拉控件
			currentPadding = mBounceHeader.getPaddingTop();
			// A partly visible header scrolls by -mHeadContentHeight from where it is; otherwise
			// the scroll starts at 0 and ends at -mHeadContentHeight, the hidden position.
			if (currentPadding > minPadding && currentPadding < 0) {
				mScroller.startScroll(0, currentPadding, 0, minPadding);
			} else {
				mScroller.startScroll(0, 0, 0, minPadding);
			}
			mHeaderProgress.setVisibility(View.GONE);
			mHeaderArrow.clearAnimation();
			mHeaderContent.setText("下拉刷新");
			break;
		}
	}
    /**
     * 请求刷新回调接口
     */
	private void onRefresh() { 
		// Without a listener, the list still enters refreshing and stays there until
		// releaseRefresh.
		if (mRefreshListener != null) {
			mRefreshListener.onRefresh();
		}
	}

    /**
     * Measures a view that has no parent: the width spec is derived from its layout width against
     * a size of 0, and the height is exact only for a positive fixed height, otherwise
     * unspecified, so it measures to its natural height.
     */
    private void measureView(View child) {  
        ViewGroup.LayoutParams p = child.getLayoutParams();  
        // The header built in init has no layout params yet, so MATCH_PARENT by WRAP_CONTENT is
        // assumed.
        if (p == null) {  
            p = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);  
        } 
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);  
        int lpHeight = p.height;  
        int childHeightSpec;  
        if (lpHeight > 0) {  
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);  
        } else {  
            childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);  
        }  
        
        child.measure(childWidthSpec, childHeightSpec);  
    }  
  
    /**
     * 根据分辨率获得部分值
     * @param ctx
     */
    private void computeDefaultValue(Context ctx) {
    	mDefaultBounceHeight = 60;
    	mDefaultFontSize = 24;
    	DisplayMetrics dispm = new DisplayMetrics();
    	((Activity)ctx).getWindowManager().getDefaultDisplay().getMetrics(dispm);
    	int densits = dispm.densityDpi;
    	// Each density bucket maps to a font size and header height in pixels; any other density,
    	// such as higher ones, gets 32 and 80.
    	switch (densits) {
        	case DisplayMetrics.DENSITY_LOW:
        		mDefaultFontSize = 14;
        		mDefaultBounceHeight = 40;
        		break;
        	case DisplayMetrics.DENSITY_MEDIUM:
        		mDefaultFontSize = 16;
        		mDefaultBounceHeight = 50;
        		break;
        	case DisplayMetrics.DENSITY_HIGH:
        		mDefaultFontSize = 20;
        		mDefaultBounceHeight = 60;
        		break;
        	case DisplayMetrics.DENSITY_TV:
        		mDefaultFontSize = 32;
        		mDefaultBounceHeight = 70;
        		break;
        	case DisplayMetrics.DENSITY_XHIGH:
        		mDefaultFontSize = 32;
        		mDefaultBounceHeight = 70;
        		break;
        	default:
        		mDefaultFontSize = 32;
        		mDefaultBounceHeight = 80;
			break;
		}
    	// Half the main size, truncated: 32 gives 16.
    	mDefaultLevFontSize  = (int)(mDefaultFontSize * 0.5);
    }
    
	/**
     * 在头部显示上次刷新时间
     */
    public void setLevContent(String lastUpdatedTime) {
    	// The first call makes the line visible; it then stays visible.
    	if(!mHeaderLevContent.isShown()) {
    		mHeaderLevContent.setVisibility(View.VISIBLE);
    	}
    	mHeaderLevContent.setText(lastUpdatedTime);
    }
    /**
     * 下拉刷新完成之后进行UI恢复（将下拉控件隐藏）
     */
    public void releaseRefresh() {
    	// Hides the header with an animation and leaves refreshing, which lets touches through
    	// again.
    	mState = F_STATE_DONE;
    	if (mHeaderLevContent.isShown()) {
			mHeaderLevContent.setText("");
		}
    	updateHeaderViewState();
	}
    /**
     * 设置下拉刷新回调监听器
     * @param refreshListener
     */
    public void setOnRefreshListener(OnRefreshListener refreshListener) {
        mRefreshListener = refreshListener;
        mIsRefreshable = true;
    } 
    
    public void removeOnRefreshListener() {
    	mRefreshListener = null;
    	mIsRefreshable = false;
    }
	
	/**
	 * Drag distance is divided by 3 with integer division, so a 100 px drag moves the header 33
	 * px.
	 */
	public static final int RATIO = 3;//实际拉动的距离与显示距离的比率  

}
