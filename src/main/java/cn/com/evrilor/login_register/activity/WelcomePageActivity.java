/*
 * Shows a paged intro built from the images array before login, and sends the user on to the login
 * screen. onCreate sets the layout and creates the window manager used for the page transition. It
 * then runs initView before initData, because initScrollLayout needs the inflater and the dot
 * container that initView fills in. Each page is inflated from a shared item layout, and only the
 * last page shows a start button leading forward to LoginXinerActivity. A dot indicator is tied to
 * the page container, one dot per page.
 */
package cn.com.evrilor.login_register.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import cn.com.evrilor.R;
import cn.com.evrilor.in.ActivityInterface;
import cn.com.evrilor.in.OnScrollPageListener;
import cn.com.evrilor.utils.CustomIndicatorStart;
import cn.com.evrilor.utils.MyScrollLayoutForStart;

import com.minerix.xiner.window.XinerWindowManager;

public class WelcomePageActivity extends Activity implements View.OnClickListener, ActivityInterface {
	// 滚动显示图片
	private int[] images = { R.drawable.befor_start_page_01, R.drawable.befor_start_page_02, R.drawable.befor_start_page_03, R.drawable.befor_start_page_04 };

	private LinearLayout scrollIdentifying;// 滚动显示图片是标识点
	private LayoutInflater mInflater;// 用于加载滚动显示的图片布局
	private XinerWindowManager xinerWindowManager;
	private String activityStr;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome_page);
		// Must exist before any page is built, since the start button's click handler reads this
		// field.
		xinerWindowManager=XinerWindowManager.create(this);
		initView();
		initData();
	}
	@Override
	public void initView() {
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The extra is stored only when non-empty, so activityStr stays null when the extra is
		// absent or blank.
		if (!TextUtils.isEmpty(getIntent().getStringExtra("activityStr"))) {
			activityStr=getIntent().getStringExtra("activityStr");
		}
	scrollIdentifying = (LinearLayout) findViewById(R.id.before_start_viewIndentifier); // 显示滚动标识
	}

	@Override
	public void initData() {
		initScrollLayout();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}
	}
	/** 滚动显示图片的显示布局 */
	protected void initScrollLayout() {

		MyScrollLayoutForStart ClassDiaryLayout = (MyScrollLayoutForStart) findViewById(R.id.before_start_img_scrollLayout);
		ClassDiaryLayout.setIsScroll(false);
		// With the four images shown the count is 4; the fallback of 1 applies only to an empty
		// array.
		int scrollLayoutAcount = 1;
		if (images.length > 0) {
			scrollLayoutAcount = images.length;
		}
		// 加载滚动显示图片
		for (int index = 0; index < scrollLayoutAcount; index++) {
			View view = mInflater.inflate(R.layout.activity_babydynamicdetails_content, null);
			ProgressBar babyDynamicDetails_bar=(ProgressBar) view.findViewById(R.id.babyDynamicDetails_bar);
			// The shared item layout carries a progress bar that intro pages do not use, so it is
			// hidden.
			babyDynamicDetails_bar.setVisibility(View.GONE);
			ImageView imageView = (ImageView) view.findViewById(R.id.babyDynamicDetails_scrollContent);
			ImageView before_start_btn=(ImageView) view.findViewById(R.id.before_start_btn);
			// For four images only index 3 shows the start button; every other page hides it.
			if (index==images.length-1) {
				before_start_btn.setVisibility(View.VISIBLE);
			}else {
				before_start_btn.setVisibility(View.GONE);
			}
			
			before_start_btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Moves forward to the login screen with push-left in and out animations.
					xinerWindowManager.WindowIntentForWard(WelcomePageActivity.this, LoginXinerActivity.class, XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, false);
					
				}
			});
			imageView.setBackgroundResource(images[index]);
			ClassDiaryLayout.addView(view);
		}

		// 引导点
		CustomIndicatorStart customIndicator = new CustomIndicatorStart(WelcomePageActivity.this, scrollLayoutAcount, ClassDiaryLayout, scrollIdentifying);
		// The page listener body is empty, so a page change triggers nothing here.
		customIndicator.initIndicator(90, R.drawable.list_indicator, new OnScrollPageListener() {
			@Override
			public void currentPage(int currPage) {
			}
		});
	}
}
