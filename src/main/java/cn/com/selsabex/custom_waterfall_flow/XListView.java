/*
 * Lays out adapter views in two columns between a pull-down header and a load-more footer, all
 * held as direct children, and scrolls the whole content itself with scrollTo. fillItems asks the
 * adapter for every item at once and rebuilds them on each data change. onMeasure and onLayout
 * place each item in whichever column is shorter so far, so both passes must make the same
 * choices. Touches go through onInterceptTouchEvent and onTouchEvent to onDrag, which stretches
 * the header at the top, stretches the footer at the bottom, or scrolls. onRelease then starts a
 * refresh or load-more and flings. The caller ends these with stopRefresh or stopLoadMore, which
 * clear the busy flags that block a second trigger.
 */
package cn.com.selsabex.custom_waterfall_flow;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;
import android.widget.OverScroller;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.evrilor.R;

/**
 * 两列瀑布流列表：每项放进当前较短的一列。顶部是下拉刷新的列表头（位置0），底部是加载更多的列表尾；
 * 到顶后下拉超过列表头高度松手回调IXListViewListener.onRefresh，到底后上拉超过一定距离松手
 * （或点击列表尾）回调onLoadMore。数据项的位置从1开始。
 */
public class XListView extends PLA_AdapterView<ListAdapter> {

	/** 列数 */
	private static final int COLUMN_COUNT = 2;

	/** 手指移动距离与列表头（尾）拉开距离之比 */
	private static final float OFFSET_RADIO = 1.8f;

	/** 列表尾拉开超过此距离（dp）松手即加载更多 */
	private static final int PULL_LOAD_MORE_DELTA = 50;

	private ListAdapter mAdapter;
	private IXListViewListener mListViewListener;

	private final XListViewHeader mHeaderView;
	/**
	 * Natural height of the header content, measured once in the constructor. It is the pull
	 * threshold for refresh and the height the header holds while refreshing.
	 */
	private int mHeaderViewHeight;
	private boolean mEnablePullRefresh = true;
	/**
	 * Set when a release passes the threshold and stays true until stopRefresh. While set, onDrag
	 * leaves the header state alone and no second onRefresh is sent.
	 */
	private boolean mPullRefreshing = false;
	/** 列表头被拉开的高度 */
	private int mHeaderPull = 0;

	private final View mFooterView;
	private final View mFooterContent;
	private final ProgressBar mFooterProgress;
	private final TextView mFooterHint;
	/**
	 * Off by default, so the footer is hidden until setPullLoadEnable(true).
	 */
	private boolean mEnablePullLoad = false;
	private boolean mPullLoading = false;
	/** 列表尾被拉开的高度 */
	private int mFooterPull = 0;

	/**
	 * Index i holds adapter position i, which is reported to click listeners as position i + 1.
	 */
	private View[] mItemViews = new View[0];

	private final OverScroller mScroller;
	/**
	 * Obtained lazily on the first touch event and recycled on up or cancel.
	 */
	private VelocityTracker mVelocityTracker;
	private final int mTouchSlop;
	private float mLastY;
	private float mDownX;
	private float mDownY;
	private boolean mIsBeingDragged = false;

	/**
	 * 下拉刷新、加载更多的回调
	 */
	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}

	/**
	 * Any data change or invalidation rebuilds every item view.
	 */
	private final DataSetObserver mDataSetObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			fillItems();
		}

		@Override
		public void onInvalidated() {
			fillItems();
		}
	};

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new OverScroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		mHeaderView = new XListViewHeader(context);
		View mHeaderViewContent = mHeaderView.findViewById(R.id.xlistview_header_content);
		// Measured with unspecified specs to get the header content's natural height before any
		// layout pass, because drags compare against it right away.
		mHeaderViewContent.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mHeaderViewHeight = mHeaderViewContent.getMeasuredHeight();
		// Header and footer are added here, and item views are added after both by fillItems.
		addView(mHeaderView);

		mFooterView = LayoutInflater.from(context).inflate(R.layout.xlistview_footer, this, false);
		mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		mFooterProgress = (ProgressBar) mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		// A GONE footer counts toward neither the content height nor the maximum scroll.
		mFooterView.setVisibility(View.GONE);
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the footer starts a load the same way a long enough pull does.
				startLoadMore();
			}
		});
		addView(mFooterView);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Unregisters from the old adapter so its changes no longer rebuild this view.
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataSetObserver);
		}
		mAdapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(mDataSetObserver);
		}
		// Also runs for a null adapter, which clears all items.
		fillItems();
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListViewListener = listener;
	}

	/** 设置是否可以上拉加载更多 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (enable) {
			// Enabling clears any earlier loading flag, so the footer shows the normal hint and
			// accepts a new load.
			mPullLoading = false;
			mFooterView.setVisibility(View.VISIBLE);
			setFooterState(XListViewHeader.STATE_NORMAL);
		} else {
			mFooterView.setVisibility(View.GONE);
		}
	}

	/** 没有更多数据：去掉列表尾，不再加载更多 */
	public void removeFooterView() {
		// The footer stays a child but becomes GONE, and pulling no longer loads more.
		setPullLoadEnable(false);
	}

	/** 下拉刷新结束，收起列表头 */
	public void stopRefresh() {
		// Only acts while refreshing. The header collapses straight to 0 without animation.
		if (mPullRefreshing) {
			mPullRefreshing = false;
			mHeaderView.setState(XListViewHeader.STATE_NORMAL);
			setHeaderHeight(0);
		}
	}

	/** 加载更多结束 */
	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			setFooterState(XListViewHeader.STATE_NORMAL);
		}
	}

	/** 按适配器重新生成数据项，旧的项作为convertView复用 */
	private void fillItems() {
		// Old views are removed first and then offered back to the adapter as convertView by
		// index. If the adapter returns the same view, it can be re-added without already having a
		// parent. When the count shrinks from 5 to 3, only slots 0 to 2 are offered.
		View[] oldViews = mItemViews;
		for (View view : oldViews) {
			removeViewInLayout(view);
		}
		// A null adapter gives zero items.
		int count = mAdapter != null ? mAdapter.getCount() : 0;
		mItemViews = new View[count];
		for (int i = 0; i < count; i++) {
			View view = mAdapter.getView(i, i < oldViews.length ? oldViews[i] : null, this);
			mItemViews[i] = view;
			// Adding in layout skips a request per child; one requestLayout follows the loop.
			addViewInLayout(view, -1, generateDefaultLayoutParams(), true);
		}
		requestLayout();
		invalidate();
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Width comes from the spec in every mode. Height comes from the content through
		// resolveSize, which takes the spec size if EXACTLY, caps at it if AT_MOST, and uses the
		// content height if UNSPECIFIED.
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int fullWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		// Column width excludes horizontal padding and uses integer division. A width of 721 with
		// no padding gives two 360-pixel columns and leaves 1 pixel unused.
		int columnWidth = MeasureSpec.makeMeasureSpec(
				(width - getPaddingLeft() - getPaddingRight()) / COLUMN_COUNT, MeasureSpec.EXACTLY);
		// Header and footer span the full width. Items get an unspecified height so they report
		// their natural height.
		mHeaderView.measure(fullWidth, unspecified);
		for (View view : mItemViews) {
			view.measure(columnWidth, unspecified);
		}
		mFooterView.measure(fullWidth, unspecified);
		setMeasuredDimension(width, resolveSize(getContentHeight(), heightMeasureSpec));
	}

	/** 列表头、两列数据和列表尾的总高度 */
	private int getContentHeight() {
		// Repeats onLayout's column choice using measured heights. Items of 300, 200 and 150 go to
		// column 0, column 1 and column 1, giving columns of 300 and 350 and an item height of
		// 350.
		int[] columns = new int[COLUMN_COUNT];
		for (View view : mItemViews) {
			int column = shortestColumn(columns);
			columns[column] += view.getMeasuredHeight();
		}
		int itemsHeight = 0;
		for (int height : columns) {
			itemsHeight = Math.max(itemsHeight, height);
		}
		int footerHeight = mFooterView.getVisibility() == View.GONE ? 0 : mFooterView.getMeasuredHeight();
		return mHeaderView.getMeasuredHeight() + itemsHeight + footerHeight;
	}

	private int shortestColumn(int[] columns) {
		// Only a strictly shorter column wins, so ties go to the lower index and the first item
		// goes left.
		int shortest = 0;
		for (int i = 1; i < columns.length; i++) {
			if (columns[i] < columns[shortest]) {
				shortest = i;
			}
		}
		return shortest;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		// Items start below the header's current measured height, so pulling the header down
		// pushes every item down.
		int headerHeight = mHeaderView.getMeasuredHeight();
		mHeaderView.layout(0, 0, width, headerHeight);
		int columnWidth = (width - getPaddingLeft() - getPaddingRight()) / COLUMN_COUNT;
		int[] columns = new int[COLUMN_COUNT];
		for (View view : mItemViews) {
			int column = shortestColumn(columns);
			int left = getPaddingLeft() + column * columnWidth;
			int top = headerHeight + columns[column];
			view.layout(left, top, left + columnWidth, top + view.getMeasuredHeight());
			columns[column] += view.getMeasuredHeight();
		}
		// Starting from headerHeight keeps the footer below the header even with no items.
		int itemsBottom = headerHeight;
		for (int height : columns) {
			itemsBottom = Math.max(itemsBottom, headerHeight + height);
		}
		// The footer is laid out even when GONE, because getMaxScrollY then uses its top as the
		// end of the content.
		mFooterView.layout(0, itemsBottom, width, itemsBottom + mFooterView.getMeasuredHeight());
		// Clamps the scroll after layout so that shrinking content never leaves the view scrolled
		// past its end.
		scrollTo(0, Math.min(getScrollY(), getMaxScrollY()));
	}

	/** 最大滚动距离 */
	private int getMaxScrollY() {
		// The content ends at the footer's top when it is GONE and at its bottom otherwise. With
		// content ending at 2000 and a view 800 tall, the maximum scroll is 1200; shorter content
		// gives 0.
		int footerBottom = mFooterView.getVisibility() == View.GONE ? mFooterView.getTop() : mFooterView.getBottom();
		return Math.max(0, footerBottom - getHeight());
	}

	private void setHeaderHeight(int height) {
		// Negative heights are clamped to 0. A relayout is requested because the header height
		// moves every item.
		mHeaderPull = Math.max(0, height);
		mHeaderView.setVisiableHeight(mHeaderPull);
		requestLayout();
	}

	private void setFooterPull(int pull) {
		// The footer stretches by growing its content's bottom padding, which also raises the
		// maximum scroll after the next layout.
		mFooterPull = Math.max(0, pull);
		mFooterContent.setPadding(mFooterContent.getPaddingLeft(), mFooterContent.getPaddingTop(),
				mFooterContent.getPaddingRight(), mFooterPull);
		requestLayout();
	}

	/**
	 * Reuses the header's state constants. REFRESHING shows the spinner, READY shows the ready
	 * hint, and any other state shows the normal hint.
	 */
	private void setFooterState(int state) {
		if (state == XListViewHeader.STATE_REFRESHING) {
			mFooterProgress.setVisibility(View.VISIBLE);
			mFooterHint.setVisibility(View.INVISIBLE);
		} else {
			mFooterProgress.setVisibility(View.INVISIBLE);
			mFooterHint.setVisibility(View.VISIBLE);
			mFooterHint.setText(state == XListViewHeader.STATE_READY ? R.string.xlistview_footer_hint_ready
					: R.string.xlistview_footer_hint_normal);
		}
	}

	private void startLoadMore() {
		// Does nothing while disabled or already loading. The state switches to loading even
		// without a listener, and only stopLoadMore or setPullLoadEnable clears it.
		if (mEnablePullLoad && !mPullLoading) {
			mPullLoading = true;
			setFooterState(XListViewHeader.STATE_REFRESHING);
			if (mListViewListener != null) {
				mListViewListener.onLoadMore();
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getY();
			mDownX = ev.getX();
			mDownY = ev.getY();
			// A touch that lands during a fling is intercepted at once, so it stops the fling
			// instead of reaching a child.
			mIsBeingDragged = !mScroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			// Only vertical movement past the touch slop is intercepted. From then on children get
			// no more events from this gesture.
			if (Math.abs(ev.getY() - mDownY) > mTouchSlop) {
				mIsBeingDragged = true;
				mLastY = ev.getY();
			}
			break;
		default:
			break;
		}
		return mIsBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			mLastY = ev.getY();
			mDownX = ev.getX();
			mDownY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Checks the slop again because when no child took the down event, events come
			// straight here without passing through onInterceptTouchEvent.
			if (!mIsBeingDragged && Math.abs(ev.getY() - mDownY) > mTouchSlop) {
				mIsBeingDragged = true;
				// mLastY restarts at the slop crossing so the slop distance itself does not jump
				// the content.
				mLastY = ev.getY();
			}
			if (mIsBeingDragged) {
				float deltaY = ev.getY() - mLastY;
				mLastY = ev.getY();
				onDrag(deltaY);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mIsBeingDragged) {
				onRelease();
			} else {
				// A gesture that never passed the slop counts as a tap at the down position.
				performTap(mDownX, mDownY);
			}
			recycleVelocityTracker();
			mIsBeingDragged = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			if (mIsBeingDragged) {
				onRelease();
			}
			recycleVelocityTracker();
			mIsBeingDragged = false;
			break;
		default:
			break;
		}
		// Always consumes the event so the rest of the gesture keeps arriving.
		return true;
	}

	/** 拖动：到顶下拉时拉开列表头，到底上拉时拉开列表尾，否则滚动 */
	private void onDrag(float deltaY) {
		int headerHeight = mHeaderPull;
		// The header stretches only at scroll 0 and only while it is already pulled or the finger
		// moves down. Dividing by OFFSET_RADIO damps the pull: a 90-pixel finger move adds 50
		// pixels. With a threshold of 60, a 120-pixel pull gives 66 and shows the ready state.
		if (mEnablePullRefresh && getScrollY() == 0 && (headerHeight > 0 || deltaY > 0)) {
			int height = (int) (headerHeight + deltaY / OFFSET_RADIO);
			setHeaderHeight(Math.max(0, height));
			if (!mPullRefreshing) {
				mHeaderView.setState(height > mHeaderViewHeight ? XListViewHeader.STATE_READY
						: XListViewHeader.STATE_NORMAL);
			}
		} else if (mEnablePullLoad && getScrollY() >= getMaxScrollY() && (mFooterPull > 0 || deltaY < 0)) {
			setFooterPull((int) (mFooterPull - deltaY / OFFSET_RADIO));
			scrollTo(0, getMaxScrollY() + mFooterPull);
			if (!mPullLoading) {
				setFooterState(mFooterPull > dp(PULL_LOAD_MORE_DELTA) ? XListViewHeader.STATE_READY
						: XListViewHeader.STATE_NORMAL);
			}
		} else {
			// A finger moving down (positive delta) lowers the scroll toward the top, clamped
			// between 0 and the maximum.
			int target = (int) (getScrollY() - deltaY);
			scrollTo(0, Math.max(0, Math.min(target, getMaxScrollY())));
		}
	}

	/** 松手：决定是否刷新、加载更多，收回拉开的部分，按速度继续滚动 */
	private void onRelease() {
		// The pull is read before any reset, so the fling check below still sees whether the
		// header was pulled at release.
		int headerHeight = mHeaderPull;
		if (headerHeight > 0) {
			if (mEnablePullRefresh && headerHeight > mHeaderViewHeight && !mPullRefreshing) {
				mPullRefreshing = true;
				mHeaderView.setState(XListViewHeader.STATE_REFRESHING);
				if (mListViewListener != null) {
					mListViewListener.onRefresh();
				}
			}
			// While refreshing, the header holds its full natural height; otherwise it collapses
			// to 0.
			setHeaderHeight(mPullRefreshing ? mHeaderViewHeight : 0);
		}
		if (mFooterPull > 0) {
			// A long enough footer pull starts loading, which still checks the enabled and busy
			// flags. The footer collapses either way.
			if (mFooterPull > dp(PULL_LOAD_MORE_DELTA)) {
				startLoadMore();
			}
			setFooterPull(0);
		}
		// Flings only when the header was not pulled. Velocity is in pixels per second and is
		// negated because a downward finger lowers scrollY. The fling stays between 0 and the
		// maximum scroll.
		if (mVelocityTracker != null && headerHeight == 0) {
			mVelocityTracker.computeCurrentVelocity(1000);
			int velocityY = (int) mVelocityTracker.getYVelocity();
			mScroller.fling(0, getScrollY(), 0, -velocityY, 0, 0, 0, getMaxScrollY());
			// Schedules computeScroll for the next frame so the fling keeps moving.
			postInvalidateOnAnimation();
		}
	}

	/** 点击：找到手指下的数据项，回调点击 */
	private void performTap(float x, float y) {
		// Adds the scroll to get content coordinates. x is unchanged because this view never
		// scrolls sideways.
		float contentY = y + getScrollY();
		for (int i = 0; i < mItemViews.length; i++) {
			View view = mItemViews[i];
			if (x >= view.getLeft() && x < view.getRight() && contentY >= view.getTop() && contentY < view.getBottom()) {
				// Items are checked before the header, which is reported as position 0, so the
				// item at index i is reported as i + 1. Items only exist while an adapter is set,
				// so mAdapter is not null here.
				performItemClick(view, i + 1, mAdapter.getItemId(i));
				return;
			}
		}
		// The header is reported with id -1, and only when it has height and the tap falls inside
		// it.
		if (mHeaderView.getHeight() > 0 && contentY < mHeaderView.getBottom()) {
			performItemClick(mHeaderView, 0, -1);
		}
	}

	private void recycleVelocityTracker() {
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			// Clamps each fling step to the current maximum, because content can shrink mid-fling.
			// Invalidating again keeps frames coming until the scroller finishes.
			scrollTo(0, Math.max(0, Math.min(mScroller.getCurrY(), getMaxScrollY())));
			postInvalidateOnAnimation();
		}
	}

	private int dp(int value) {
		// Rounds to the nearest pixel by adding 0.5 before truncating: 50 dp at density 2 gives
		// 100 pixels.
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}
}
