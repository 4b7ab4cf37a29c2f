/*
 * Hosts a four-tab mailbox pager with a title-bar search box whose queries only reach the postcard
 * page. onCreate injects the views, then initView styles the title and search box, and initData
 * builds the pager, picks the first tab from the intent's "source" parameter, and listens for page
 * changes. The click handler, the keyboard search action and the page listener share the search
 * state held in isSearch, isSearchShow, searchStr and fragmentName. onActivityResult sends a
 * returned list position back to the postcard or registered-letter fragment.
 */
package cn.com.evrilor.baby_mymailbox.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.evrilor.FragmentDatapostActivty;
import cn.com.evrilor.R;
import cn.com.evrilor.baby_mymailbox.fragment.GoodNewsFragment;
import cn.com.evrilor.baby_mymailbox.fragment.OtherLetterFragment;
import cn.com.evrilor.baby_mymailbox.fragment.PostCardFragment;
import cn.com.evrilor.baby_mymailbox.fragment.RegisteredLetterFragment;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.MyViewPager;
import cn.com.evrilor.utils.Utils;
import cn.com.evrilor.utils.VisibleHintPagerAdapter;

import com.viewpagerindicator.TabPageIndicator;
import com.minerix.xiner.uibind.ViewInject;
import com.minerix.xiner.uibind.XinerActivity;
import com.minerix.xiner.window.XinerWindowManager;

import java.util.Map;

/**
 * @ClassName: MyMailBoxActivity
 * @Description: 我的信箱
 */
public class MyMailBoxActivity extends FragmentDatapostActivty implements
		TextView.OnEditorActionListener {

	/**
	 * Fields tagged with ViewInject are filled by XinerActivity.initInjectedView in onCreate, so
	 * they are null before that call; those with a click name send taps to myMailBoxClick.
	 */
	@ViewInject(id = R.id.title_main_textView)
	private MyTextView title;
	@ViewInject(id = R.id.my_mailbox_top_tab)
	private TabPageIndicator tabPageIndicator;

	@ViewInject(id = R.id.my_mailbox_content_viewpager)
	private MyViewPager contentViewPager;

	/**
	 * Tab titles in pager order; positions 0 to 3 match the fragments built in getItem, and the
	 * array length sets both the page count and the off-screen limit.
	 */
	private static final String[] TAB_CONTENT = new String[] { "明信片", "挂号信",
			"喜讯", "其他来信" };

	private PostCardFragment postCardFragment;
	private RegisteredLetterFragment registeredLetterFragment;
	private GoodNewsFragment goodNewsFragment;
	private OtherLetterFragment otherLetterFragment;

	@ViewInject(click = "myMailBoxClick", id = R.id.title_left_imageButton)
	private ImageView backButton;

	@ViewInject(click = "myMailBoxClick", id = R.id.title_right_imageButton)
	private ImageButton title_right_imageButton;
	@ViewInject(click = "myMailBoxClick", id = R.id.title_right_textButton)
	private MyTextView title_right_textButton;

	/* 搜索按钮 */
	@ViewInject(click = "myMailBoxClick", id = R.id.search_button)
	private MyTextView affirmSearch;

	@ViewInject(id = R.id.dynamic_search_layout)
	private RelativeLayout mainSearchLayout;

	/** 搜索框编辑 */
	@ViewInject(id = R.id.search_editText)
	private EditText searchBox;

	@ViewInject(click = "myMailBoxClick", id = R.id.search_background)
	private LinearLayout searchBackground;

	@ViewInject(id = R.id.search_editText_layout)
	private RelativeLayout search_editText_layout;

	private XinerWindowManager xinerWindowManager;
	/**
	 * Intent parameters read once in initData; only "source" is used.
	 */
	private Map<String, Object> map;
	/**
	 * Index of the page last reported by onPageScrolled; search and cancel reach a fragment only
	 * when it is 0.
	 */
	private int fragmentName;

	/**
	 * True once a search has been submitted, cleared on cancel or page switch; it picks the "0" or
	 * "1" argument passed to searchCancel.
	 */
	private boolean isSearchShow = false;
	/**
	 * Last text taken from the search box, written back into it by saveSearchState.
	 */
	private String searchStr = "";
	/**
	 * Request code that onActivityResult handles itself.
	 */
	private static final int BACK_POSTCARD_CODE = 0;
	private int pagerPosition = 0;
	/**
	 * True while the search bar is open from the title button; the cancel button only calls
	 * searchCancel on the fragment when it is set.
	 */
	private boolean isSearch;

	/**
	 * Order matters: the layout must be set before injection so the ids resolve, and the window
	 * manager must exist before initData reads intent parameters through it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_mailbox);
		XinerActivity.initInjectedView(this);

		xinerWindowManager = XinerWindowManager.create(this);

		initName("BabyDynamicList");

		initView();
		initData();
	}

	public void initView() {
		title.setVisibility(View.VISIBLE);
		title.setText(R.string.mymailboxStr);
		backButton.setVisibility(View.VISIBLE);
		backButton.setBackgroundResource(R.drawable.back_xiner_click_file);
		title_right_imageButton.setVisibility(View.VISIBLE);
		title_right_imageButton.setBackgroundResource(R.drawable.search_btn_selector);
		// The shared typeface is applied only when it has been loaded.
		if (Constant.CHINESESIMPLIFIED != null) {
			searchBox.setTypeface(Constant.CHINESESIMPLIFIED);
		}
		searchBox.setOnEditorActionListener(this);
		// Each edit turns the frame grey just before the change and orange during and after it, so
		// it ends orange once typing stops.
		searchBox.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				search_editText_layout
						.setBackgroundResource(R.drawable.edit_bg_orange);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				search_editText_layout
						.setBackgroundResource(R.drawable.edit_bg_grey);
			}

			@Override
			public void afterTextChanged(Editable s) {
				search_editText_layout
						.setBackgroundResource(R.drawable.edit_bg_orange);
			}
		});
	}

	private void initData() {
		FragmentAdapter adapter = new FragmentAdapter(
				getSupportFragmentManager());

		// Keeping all four pages off-screen means instantiateItem runs once per tab up front. The
		// fragment fields used by search and onActivityResult are assigned in instantiateItem, so
		// they depend on this.
		contentViewPager.setOffscreenPageLimit(TAB_CONTENT.length);
		contentViewPager.setAdapter(adapter);
		tabPageIndicator.setViewPager(contentViewPager);

		// A missing "source" gives null, which both literal equals checks reject, so the pager
		// stays on page 0 with search shown.
		map = xinerWindowManager.getIntentParam(this);
		String source = (String) map.get("source");

		/* 判断跳转来源 进入相应界面 */
		if ("ExpressMailSyllabus".equals(source)) {
			title_right_imageButton.setVisibility(View.GONE);
			contentViewPager.setCurrentItem(2);
		} else if ("RegisteredMail".equals(source)) {
			title_right_imageButton.setVisibility(View.GONE);
			contentViewPager.setCurrentItem(1);
		}

		// The indicator installs itself as the pager's page-change listener, so page events are
		// subscribed through it rather than the pager.
		tabPageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				// Each selection calls end() and then start() with that page's label and the
				// current time; page 3 only calls end().
				switch (arg0) {
				case 0:
					end();
					start("BabyDynamicList",
							System.currentTimeMillis());
					break;

				case 1:
					end();
					start("RegisterLetter",
							System.currentTimeMillis());
					break;

				case 2:
					end();
					start("HonorDetail",
							System.currentTimeMillis());
					break;

				case 3:
					end();
					break;

				default:
					break;
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				// This fires repeatedly while a page moves, with arg0 the leftmost visible page,
				// so fragmentName follows the drag; swiping from 0 to 1 reports 0 until page 1 has
				// settled.
				switch (arg0) {
				case 0:
					// Only page 0 brings the search button back; the other pages close the search
					// bar through SearchSwitch.
					fragmentName = 0;
					title_right_imageButton.setVisibility(View.VISIBLE);
					title_right_imageButton.setBackgroundResource(R.drawable.search_btn_selector);

					break;
				case 1:
					fragmentName = 1;
					SearchSwitch();
					break;
				case 2:
					fragmentName = 2;
					title_right_imageButton.setVisibility(View.GONE);
					SearchSwitch();
					break;
				case 3:
					fragmentName = 3;
					SearchSwitch();
					break;

				default:
					break;
				}

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}

	public void myMailBoxClick(View v) {
		// Taps that Utils.isFastDoubleClick reports as too quick are dropped.
		if (!Utils.isFastDoubleClick()) {
			switch (v.getId()) {
			/* 搜索 */
			case R.id.search_button:
				searchContent();
				break;

			/* 搜索键盘消失 */
			case R.id.search_background:
				// Tapping the dimmed backdrop closes the bar without telling any fragment.
				isSearch = false;
				cancelSearch();
				break;

			/* 返回上一级 */
			case R.id.title_left_imageButton:
				BackParentDir();
				break;

			/* 搜索键 */
			case R.id.title_right_imageButton:
				showSearch();
				break;

			/* 取消当前页面的搜索 */
			case R.id.title_right_textButton:
				// Paging was turned off by searchContent, so cancelling turns it back on.
				contentViewPager.setPagingEnabled(true);

				if (isSearch) {
					isSearch = false;

					// The postcard page gets "0" after a submitted search and "1" when the bar was
					// opened but nothing was submitted.
					if (isSearchShow == true) {
						isSearchShow = false;
						if (fragmentName == 0) {
							postCardFragment.searchCancel(false, "0");
						}
					} else {
						if (fragmentName == 0) {
							postCardFragment.searchCancel(false, "1");
						}

					}
				}

				cancelSearch();
				break;

			default:
				break;
			}

		}
	}

	/** 搜索信息 */
	private void searchContent() {
		// Empty text is still passed to the postcard page, with false as the flag instead of true.
		isSearchShow = true;
		searchStr = searchBox.getText().toString();
		if (!TextUtils.isEmpty(searchStr)) {
			if (fragmentName == 0) {
				postCardFragment.search(searchStr, true);
			}
		} else {
			if (fragmentName == 0) {
				postCardFragment.search(searchStr, false);
			}
		}

		// The bar stays open with the query and paging is turned off, so the shown results cannot
		// be swiped away until cancel is tapped.
		saveSearchState();
		Utils.hideKeyboard(this);
		contentViewPager.setPagingEnabled(false);
	}

	/** 显示搜索框 */
	private void showSearch() {
		isSearch = true;
		search_editText_layout.setBackgroundResource(R.drawable.edit_bg_orange);
		title_right_imageButton.setVisibility(View.GONE);
		mainSearchLayout.setVisibility(View.VISIBLE);
		searchBackground.setVisibility(View.VISIBLE);
		title_right_textButton.setVisibility(View.VISIBLE);
		title_right_textButton.setTextColor((getResources()
				.getColor(R.drawable.title_text_selector)));
		title_right_textButton.setText(R.string.cancel_name);
		searchBox.requestFocus();
		Utils.showKeyboard(this);
	}

	/**
	 * 保存搜索框状态
	 */
	private void saveSearchState() {
		// Unlike showSearch, this hides the dimmed backdrop so the results list stays visible.
		title_right_imageButton.setVisibility(View.GONE);
		mainSearchLayout.setVisibility(View.VISIBLE);
		title_right_textButton.setVisibility(View.VISIBLE);
		title_right_textButton.setText(getString(R.string.cancel_name));
		title_right_textButton.setClickable(true);
		title_right_textButton.setTextColor(getResources().getColor(
				R.drawable.title_text_selector));
		searchBackground.setVisibility(View.GONE);
		searchBox.setText(searchStr);
		searchBox.requestFocus();
	}

	/** 取消搜索 */
	private void cancelSearch() {
		// The box text is saved to searchStr before the box is cleared.
		Utils.hideKeyboard(this);
		title_right_imageButton.setVisibility(View.VISIBLE);
		title_right_imageButton.setBackgroundResource(R.drawable.search_btn_selector);
		mainSearchLayout.setVisibility(View.GONE);
		title_right_textButton.setVisibility(View.GONE);
		searchBackground.setVisibility(View.GONE);
		searchStr = String.valueOf(searchBox.getText());
		searchBox.setText("");
		search_editText_layout
				.setBackgroundResource(R.drawable.edit_bg_grey);
	}

	/** 返回上一级 */
	private void BackParentDir() {
		xinerWindowManager.WindowBack(this, XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT, true);
	}

	/** 返回键 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;

		// The back key always returns to the parent window and is consumed here; other keys go to
		// the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			BackParentDir();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}

		return flag;
	}

	/** 切换fragment 搜索框消失 */
	private void SearchSwitch() {

		// Unlike cancelSearch, the keyboard is not hidden and the search button stays hidden; only
		// the page 0 branch of the scroll listener shows it again.
		title_right_imageButton.setVisibility(View.GONE);
		isSearchShow = false;

		mainSearchLayout.setVisibility(View.GONE);
		title_right_textButton.setVisibility(View.GONE);
		searchBackground.setVisibility(View.GONE);
		searchStr = String.valueOf(searchBox.getText());
		searchBox.setText("");

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {

		case BACK_POSTCARD_CODE:
			// With data present the case breaks and the superclass also gets the result; with null
			// data the method returns without calling it.
			if (data != null) {
				Map<String, Object> map;
				map = xinerWindowManager.getIntentParam(data);
				String isShow = (String) map.get("isWho");
				// String.valueOf turns a missing position into "null", which leaves position at 0;
				// a value of 5 becomes "5" and then 5.
				String mPosition = String.valueOf(map.get("position"));
				int position = 0;
				if (!mPosition.equals("null")) {
					position = Integer.parseInt(mPosition);
				}
				// Any non-empty "isWho" other than "postCard" updates the registered-letter page.
				if (!TextUtils.isEmpty(isShow)) {
					String isShow1 = (String) map.get("isWho");
					if ("postCard".equals(isShow1)) {
						postCardFragment.upData(position);
					} else {
						registeredLetterFragment.upData(position);
					}
				}

				break;
			}
			return;

		default:
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

		switch (actionId) {
		/* 点击键盘搜索键 */
		case EditorInfo.IME_ACTION_SEARCH:
			searchContent();
			break;
		default:
			break;
		}

		// Returning true marks every editor action as handled, search or not.
		return true;
	}

	/**
	 * Builds the four tab fragments, passing in the activity, and keeps the activity's fragment
	 * fields pointing at the live instances.
	 */
	class FragmentAdapter extends VisibleHintPagerAdapter {

		public FragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			switch (position) {
			case 0:
				// These fields are also set in instantiateItem, which covers restored fragments. The
				// activity calls search, searchCancel and upData through them, so they are null
				// until the pager has created the page.
				fragment = postCardFragment = new PostCardFragment(
						MyMailBoxActivity.this);
				break;
			case 1:
				fragment = registeredLetterFragment = new RegisteredLetterFragment(
						MyMailBoxActivity.this);
				break;
			case 2:
				fragment = goodNewsFragment = new GoodNewsFragment(
						MyMailBoxActivity.this);
				break;
			case 3:
				fragment = otherLetterFragment = new OtherLetterFragment(
						MyMailBoxActivity.this);
				break;
			}
			return fragment;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The superclass may hand back a fragment the FragmentManager already holds instead of
			// calling getItem, so the cast records the instance actually shown.
			Object item = super.instantiateItem(container, position);
			switch (position) {
			case 0:
				postCardFragment = (PostCardFragment) item;
				break;
			case 1:
				registeredLetterFragment = (RegisteredLetterFragment) item;
				break;
			case 2:
				goodNewsFragment = (GoodNewsFragment) item;
				break;
			case 3:
				otherLetterFragment = (OtherLetterFragment) item;
				break;
			}
			return item;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The modulo keeps any position inside the four titles; upper-casing leaves these
			// Chinese titles unchanged.
			return TAB_CONTENT[position % TAB_CONTENT.length].toUpperCase();
		}

		@Override
		public int getCount() {
			return TAB_CONTENT.length;
		}
	}
}
