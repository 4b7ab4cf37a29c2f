/*
 * setAdapter moves the data observer to the new adapter and rebuilds at once. The observer then
 * rebuilds on every change or invalidation through fillItems, which is the only place children are
 * added to the inner row.
 */
package cn.com.evrilor.baseui;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * 横向滚动的列表：由适配器生成每一项并横向排开，点击某项时回调OnItemClickListener
 * （parent参数为null），适配器数据改变时重新生成
 */
public class EScrollView extends HorizontalScrollView {

	private final LinearLayout container;
	private BaseAdapter adapter;
	private AdapterView.OnItemClickListener onItemClickListener;

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			fillItems();
		}

		@Override
		public void onInvalidated() {
			fillItems();
		}
	};

	public EScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		container = new LinearLayout(context);
		container.setOrientation(LinearLayout.HORIZONTAL);
		// HorizontalScrollView accepts a single direct child, so every item goes into this row
		// instead.
		addView(container, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	public void setAdapter(BaseAdapter adapter) {
		if (this.adapter != null) {
			// Unregistering first stops the old adapter's changes from rebuilding the row after it
			// has been replaced.
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		fillItems();
	}

	public BaseAdapter getAdapter() {
		return adapter;
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		this.onItemClickListener = listener;
	}

	/** 滚动到最后一项 */
	public void scrollToEnd() {
		post(new Runnable() {
			@Override
			public void run() {
				// Posting defers the scroll until after pending layout, so the row's new width is
				// known when it runs.
				fullScroll(FOCUS_RIGHT);
			}
		});
	}

	/** 按适配器重新生成全部项，旧的项作为convertView复用 */
	private void fillItems() {
		// The old children are saved before removeAllViews because a view that is still attached
		// cannot be added again. With 5 old views and 3 items, views 0-2 are reused and views 3-4
		// are dropped; with 7 items, positions 5 and 6 get a null convertView.
		int oldCount = container.getChildCount();
		View[] oldViews = new View[oldCount];
		for (int i = 0; i < oldCount; i++) {
			oldViews[i] = container.getChildAt(i);
		}
		container.removeAllViews();
		if (adapter == null) {
			return;
		}
		for (int i = 0; i < adapter.getCount(); i++) {
			final int position = i;
			View item = adapter.getView(i, i < oldCount ? oldViews[i] : null, container);
			// This replaces any click listener the adapter set on the item's root view.
			item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onItemClickListener != null) {
						// The adapter field is read at click time, so after setAdapter the id
						// comes from the current adapter.
						onItemClickListener.onItemClick(null, v, position, adapter.getItemId(position));
					}
				}
			});
			container.addView(item);
		}
	}
}
