/*
 * Provides a base activity for screens that show network images in a scrolling list. On each
 * resume it attaches a PauseOnScrollListener to mainListView, so the shared ImageLoader pauses
 * during scrolls or flings as the two flags say. The flags survive activity recreation through the
 * saved-state bundle. AnimateFirstDisplayListener fades an image in the first time its URI
 * finishes loading and leaves later displays as they are.
 */
package cn.com.evrilor.utils;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;

import cn.com.evrilor.BaseActivity;

import com.minerix.xiner.bitmap.core.ImageLoader;
import com.minerix.xiner.bitmap.core.display.FadeInBitmapDisplayer;
import com.minerix.xiner.bitmap.core.listener.ImageLoadingListener;
import com.minerix.xiner.bitmap.core.listener.PauseOnScrollListener;
import com.minerix.xiner.bitmap.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class AbsListViewBaseActivity extends BaseActivity {

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Subclasses must assign this before onResume runs, because applyScrollListener calls it
	 * directly.
	 */
	protected AbsListView mainListView;

	/**
	 * By default loading continues during slow scrolls and pauses during flings; the same defaults
	 * apply when the bundle lacks the keys.
	 */
	protected boolean pauseOnScroll = false;
	protected boolean pauseOnFling = true;

	protected static final String STATE_PAUSE_ON_SCROLL = "STATE_PAUSE_ON_SCROLL";
	protected static final String STATE_PAUSE_ON_FLING = "STATE_PAUSE_ON_FLING";

	protected ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		pauseOnScroll = savedInstanceState.getBoolean(STATE_PAUSE_ON_SCROLL,
				false);
		pauseOnFling = savedInstanceState.getBoolean(STATE_PAUSE_ON_FLING, true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The listener is rebuilt on every resume so that it uses the flags restored in
		// onRestoreInstanceState, which runs before onResume.
		applyScrollListener();
	}

	private void applyScrollListener() {
		mainListView
				.setOnScrollListener(new PauseOnScrollListener(imageLoader,
						pauseOnScroll, pauseOnFling));
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(STATE_PAUSE_ON_SCROLL, pauseOnScroll);
		outState.putBoolean(STATE_PAUSE_ON_FLING, pauseOnFling);
	}

	public static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * This list is static, so every listener instance shares one record of shown URIs, and no
		 * entry is removed here. Wrapping it in a synchronized list makes each contains and add
		 * lock the list.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				// The view passed in must be an ImageView, or this cast throws ClassCastException.
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					// The fade lasts 500 ms. A URI already in the list is not animated again.
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

}
