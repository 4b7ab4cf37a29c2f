/*
 * Hosts seven pages in a swipeable pager with a tab strip and a title bar. Only the garden and
 * class notice pages, 0 and 1, offer search. The search button opens a search box, and
 * searchContent passes the trimmed text to the page that searchCode selects. Cancelling hides the
 * box and, if a search ran, asks that page to restore its list. Changing pages swaps the
 * statistics name and shows or hides the search button. Results coming back from the detail and
 * post screens reach the page fields, which the adapter keeps set, through the "isWho" key.
 */
package cn.com.evrilor.announcement.activity;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.evrilor.FragmentDatapostActivty;
import cn.com.evrilor.R;
import cn.com.evrilor.announcement.fragment.ClassAnnouncementFragment;
import cn.com.evrilor.announcement.fragment.GardenAnnouncementFragment;
import cn.com.evrilor.announcement.fragment.ParkIntroductionFragment;
import cn.com.evrilor.announcement.fragment.TeachersListFragment;
import cn.com.evrilor.announcement.fragment.TodayRecipeFragment;
import cn.com.evrilor.announcement.fragment.WallFragment;
import cn.com.evrilor.announcement.fragment.WorkRestTimeFragment;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.MyViewPager;
import cn.com.evrilor.utils.Utils;
import cn.com.evrilor.utils.VisibleHintPagerAdapter;

import com.minerix.xiner.uibind.ViewInject;
import com.minerix.xiner.uibind.XinerActivity;
import com.minerix.xiner.window.XinerWindowManager;
import com.viewpagerindicator.TabPageIndicator;

import java.util.Map;

/**
 * 公告栏：园所公告、班级公告、留言墙、园所简介、教师风采、每周食谱、一日作息七个页面。
 * 园所公告和班级公告可以搜索；详情页和发布留言页的返回结果在这里转给对应的页面。
 */
public class AnnouncementActivity extends FragmentDatapostActivty implements TextView.OnEditorActionListener {

	@ViewInject(id = R.id.title_main_textView)
	private MyTextView title;

	/**
	 * The click value names the handler announcementClick, whose switch covers this id and the
	 * other clickable ids below.
	 */
	@ViewInject(click = "announcementClick", id = R.id.title_left_imageButton)
	private ImageView backButton;

	@ViewInject(click = "announcementClick", id = R.id.title_right_imageButton)
	private ImageView searchButton;

	@ViewInject(click = "announcementClick", id = R.id.title_right_textButton)
	private MyTextView rightButton;

	@ViewInject(id = R.id.announcement_top_tab)
	private TabPageIndicator tabPageIndicator;

	@ViewInject(id = R.id.announcement_content_viewpager)
	private MyViewPager contentViewPager;

	@ViewInject(id = R.id.announcement_search_layout)
	private RelativeLayout searchLayout;

	@ViewInject(id = R.id.search_editText)
	private EditText searchBox;

	@ViewInject(id = R.id.search_editText_layout)
	private RelativeLayout search_editText_layout;

	@ViewInject(click = "announcementClick", id = R.id.search_background)
	private LinearLayout searchBackground;

	@ViewInject(click = "announcementClick", id = R.id.search_button)
	private MyTextView searchLayoutButton;

	/** 页面标题，顺序即页面序号 */
	private static final String TAB_CONTENT[] = { "园所公告", "班级公告", "留言墙", "园所简介", "教师风采", "每周食谱", "一日作息" };

	/** 每个页面的统计名称 */
	private static final String PAGE_NAME[] = { "GardenNoticeList", "ClassNoticeList", "MessageWall", "GardenIntroduce",
			"TeacherList", "TodayRecipe", "DayPlan" };

	/** 每周食谱页的序号（快捷入口"今日食谱"打开此页） */
	private static final int RECIPE_PAGE = 5;

	/**
	 * The adapter sets this. It stays null until page 0 is instantiated, and searchContent,
	 * cancelSearchContent and onActivityResult dereference it.
	 */
	private GardenAnnouncementFragment gardenFragment;

	private ClassAnnouncementFragment classFragment;

	private WallFragment wallFragment;

	private XinerWindowManager xinerWindowManager;

	/** 当前搜索的页面：0 园所公告，1 班级公告 */
	private int searchCode = 0;

	/** 是否已经执行过搜索 */
	private boolean isSearch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_announcement_board);
		// Must run before initView, which dereferences the injected views.
		XinerActivity.initInjectedView(this);
		xinerWindowManager = XinerWindowManager.create(this);
		// The pager starts on page 0, so its statistics name is the default. initData overrides it
		// when opened from the recipe shortcut.
		initName(PAGE_NAME[0]);
		initView();
		initData();
	}

	/** 初始化标题栏和搜索框 */
	private void initView() {
		title.setVisibility(View.VISIBLE);
		title.setText(R.string.announcement_board_str);
		backButton.setVisibility(View.VISIBLE);
		backButton.setBackgroundResource(R.drawable.back_xiner_click_file);
		searchButton.setVisibility(View.VISIBLE);
		searchButton.setBackgroundResource(R.drawable.search_btn_selector);
		if (Constant.CHINESESIMPLIFIED != null) {
			searchBox.setTypeface(Constant.CHINESESIMPLIFIED);
		}
		searchBox.setOnEditorActionListener(this);
		searchBox.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				search_editText_layout.setBackgroundResource(R.drawable.edit_bg_orange);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				search_editText_layout.setBackgroundResource(R.drawable.edit_bg_grey);
			}

			@Override
			public void afterTextChanged(Editable s) {
				search_editText_layout.setBackgroundResource(R.drawable.edit_bg_orange);
			}
		});
	}

	/** 初始化页面，按来源打开对应页 */
	private void initData() {
		FragmentAdapter fragmentAdapter = new FragmentAdapter(getSupportFragmentManager());
		// 所有页面常驻，搜索和返回结果要用到的页面字段一直指向显示中的页面
		contentViewPager.setOffscreenPageLimit(TAB_CONTENT.length);
		contentViewPager.setAdapter(fragmentAdapter);
		tabPageIndicator.setViewPager(contentViewPager);
		// A caller that passes "source" = "TodayRecipe" lands on page 5. Any other value or no
		// value stays on page 0.
		Map<String, Object> intentMap = xinerWindowManager.getIntentParam(this);
		if ("TodayRecipe".equals(intentMap.get("source"))) {
			// The page listener is attached only after this jump, so no onPageSelected fires for
			// it. That is why the title button and statistics name are set by hand.
			contentViewPager.setCurrentItem(RECIPE_PAGE);
			showTitleButton(RECIPE_PAGE);
			initName(PAGE_NAME[RECIPE_PAGE]);
		}
		tabPageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Closes the statistics period of the page being left before starting one under
				// the new page's name, timed from now.
				end();
				start(PAGE_NAME[position], System.currentTimeMillis());
				showTitleButton(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	/** 园所公告和班级公告显示搜索按钮，其他页面隐藏 */
	private void showTitleButton(int position) {
		// For example, swiping to page 2 hides search and leaves searchCode as it was. Returning
		// to page 1 sets it to 1. The cancel text button is hidden in every case.
		if (position == 0 || position == 1) {
			searchCode = position;
			searchButton.setVisibility(View.VISIBLE);
		} else {
			searchButton.setVisibility(View.GONE);
		}
		rightButton.setVisibility(View.GONE);
	}

	public void announcementClick(View view) {
		// Returns early when Utils.isFastDoubleClick reports a repeated tap, so a double tap
		// cannot open or cancel twice.
		if (Utils.isFastDoubleClick()) {
			return;
		}
		switch (view.getId()) {
		case R.id.title_left_imageButton:
			backParentDir();
			break;
		case R.id.title_right_imageButton:
			// Opening search swaps the search icon for a "cancel" text button, then shows the box
			// and a background layer. Tapping that layer closes the box.
			search_editText_layout.setBackgroundResource(R.drawable.edit_bg_orange);
			Utils.showKeyboard(this);
			searchButton.setVisibility(View.GONE);
			rightButton.setVisibility(View.VISIBLE);
			rightButton.setText(R.string.cancel_name);
			searchLayout.setVisibility(View.VISIBLE);
			searchBackground.setVisibility(View.VISIBLE);
			searchBox.requestFocus();
			break;
		case R.id.title_right_textButton:
			// The cancel button both hides the box and restores the list. Tapping the background,
			// below, only hides the box and keeps any search results shown.
			cancelSearch();
			cancelSearchContent();
			break;
		case R.id.search_background:
			cancelSearch();
			break;
		case R.id.search_button:
			searchContent();
			break;
		default:
			break;
		}
	}

	/** 把搜索内容交给当前页面 */
	private void searchContent() {
		Utils.hideKeyboard(this);
		searchBackground.setVisibility(View.GONE);
		isSearch = true;
		// Trimmed, so input of only spaces counts as no text and haveText is false. The page is
		// still called in that case.
		String searchStr = String.valueOf(searchBox.getText()).trim();
		boolean haveText = !TextUtils.isEmpty(searchStr);
		if (searchCode == 0) {
			gardenFragment.search(searchStr, haveText);
		} else {
			classFragment.search(searchStr, haveText);
		}
		// 搜索期间停留在当前页面
		contentViewPager.setPagingEnabled(false);
	}

	/** 隐藏搜索框 */
	private void cancelSearch() {
		Utils.hideKeyboard(this);
		searchButton.setVisibility(View.VISIBLE);
		rightButton.setVisibility(View.GONE);
		searchLayout.setVisibility(View.GONE);
		searchBackground.setVisibility(View.GONE);
		// Clearing the text fires the TextWatcher, which ends on the orange background. The grey
		// reset on the next line must come after it.
		searchBox.setText("");
		search_editText_layout.setBackgroundResource(R.drawable.edit_bg_grey);
		// Swiping is re-enabled here after searchContent turned it off.
		contentViewPager.setPagingEnabled(true);
	}

	/** 执行过搜索时恢复原来的列表 */
	private void cancelSearchContent() {
		// Does nothing when no search was submitted, so the list is not reloaded needlessly.
		if (isSearch) {
			isSearch = false;
			if (searchCode == 0) {
				gardenFragment.searchCancel(false, "0");
			} else {
				classFragment.searchCancel(false, "0");
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 公告详情返回已读的位置，发布留言返回 sendMsg
		if (data != null) {
			Map<String, Object> map = xinerWindowManager.getIntentParam(data);
			// "position" is parsed with Integer.parseInt, so it must be a decimal string. A
			// missing or non-numeric value throws NumberFormatException. Any other isWho value is
			// ignored.
			String isWho = (String) map.get("isWho");
			if ("garden".equals(isWho)) {
				gardenFragment.upData(Integer.parseInt((String) map.get("position")));
			} else if ("class".equals(isWho)) {
				classFragment.upData(Integer.parseInt((String) map.get("position")));
			} else if ("sendMsg".equals(isWho)) {
				wallFragment.updata();
			}
		}
		// The superclass still receives every result, including null data, after the routing
		// above.
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void backParentDir() {
		xinerWindowManager.WindowBack(this, XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT, true);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key takes the same path as the title back button. Returning true stops
		// the default back handling from also running.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backParentDir();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			searchContent();
		}
		// Returns true for every action, so editor actions other than search are consumed too.
		return true;
	}

	/**
	 * Creates the seven pages in TAB_CONTENT order and records the three pages that the activity
	 * calls back into.
	 */
	class FragmentAdapter extends VisibleHintPagerAdapter {

		public FragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			switch (position) {
			case 0:
				// Each page receives the activity itself as its context.
				gardenFragment = new GardenAnnouncementFragment(AnnouncementActivity.this);
				return gardenFragment;
			case 1:
				classFragment = new ClassAnnouncementFragment(AnnouncementActivity.this);
				return classFragment;
			case 2:
				wallFragment = new WallFragment(AnnouncementActivity.this);
				return wallFragment;
			case 3:
				return new ParkIntroductionFragment(AnnouncementActivity.this);
			case 4:
				return new TeachersListFragment(AnnouncementActivity.this);
			case 5:
				return new TodayRecipeFragment(AnnouncementActivity.this);
			// Covers position 6. getCount limits positions to 0 through 6.
			default:
				return new WorkRestTimeFragment(AnnouncementActivity.this);
			}
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The fields are refreshed from what super.instantiateItem returns, not only from
			// getItem, so they point at the fragment actually placed in the pager.
			Object item = super.instantiateItem(container, position);
			switch (position) {
			case 0:
				gardenFragment = (GardenAnnouncementFragment) item;
				break;
			case 1:
				classFragment = (ClassAnnouncementFragment) item;
				break;
			case 2:
				wallFragment = (WallFragment) item;
				break;
			}
			return item;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return TAB_CONTENT[position];
		}

		@Override
		public int getCount() {
			return TAB_CONTENT.length;
		}
	}
}
