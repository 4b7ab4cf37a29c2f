/*
 * Hosts three swipeable category tabs and lets the user filter the visible tab's content by an age
 * range. initView reads the incoming "cateid" to pick the starting tab, and FragmentAdapter builds
 * the three fragments while keeping references to them in fields. Tab changes and age choices from
 * the top popup write fragmentName and age, then upNewData or upData forwards them to whichever
 * fragment fragmentName points at. That fragment must already exist, since a null reference is
 * skipped without notice.
 */
package cn.com.evrilor.happy.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import cn.com.evrilor.FragmentDatapostActivty;
import cn.com.evrilor.R;
import cn.com.evrilor.happy.fragment.GameFragment;
import cn.com.evrilor.happy.fragment.MusicFragment;
import cn.com.evrilor.happy.fragment.StoryFragment;
import cn.com.evrilor.in.ActivityInterface;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.Utils;

import com.viewpagerindicator.TabPageIndicator;
import com.minerix.xiner.uibind.ViewInject;
import com.minerix.xiner.uibind.XinerActivity;
import com.minerix.xiner.window.XinerWindowManager;

import java.util.Map;

public class ParentsChildClassActivity extends FragmentDatapostActivty implements
		ActivityInterface {
	/**
	 * Tab titles in page order; their count is what getCount reports, so the pager always has
	 * three pages.
	 */
	private static final String[] TAB_CONTENT = new String[] { "音乐",
			"故事", "游戏" };
	/**
	 * Category codes read by index rather than tab order: music uses [1] "9", story uses [0] "8"
	 * and game uses [2] "10". This is the same pairing initView uses when it maps "cateid" to a
	 * starting tab.
	 */
	private static final String[] TAB_CONTENT_CODE = new String[]{"8","9","10"};
	private String cateid;
	/**
	 * These three fragment references stay null until the adapter creates or restores the page, so
	 * every forward to a fragment checks for null first.
	 */
	private MusicFragment musicFragment;
	private StoryFragment storyFragment;
	private GameFragment gameFragment;
	/**
	 * Says which fragment should receive filter updates. It starts as "music" to match tab 0 and
	 * is changed by the cateid routing and by tab selection.
	 */
	private String fragmentName = "music";
	@ViewInject(click = "parentsChildClassClick", id = R.id.title_right_textButton)
	private MyTextView allAgeBtn;
	@ViewInject(click = "parentsChildClassClick", id = R.id.title_left_imageButton)
	private ImageButton backBtn;
	@ViewInject(id = R.id.parents_child_main_layout)
	private RelativeLayout parentsChildMainLayout;
	@ViewInject(id = R.id.parents_child_top_tab)
	private TabPageIndicator tabPageIndicator;
	@ViewInject(id = R.id.parents_child_content_viewpager)
	private ViewPager contentViewpager;
	@ViewInject(id = R.id.title_main_textView)
	private MyTextView title;
	@ViewInject(id = R.id.title_bottom_line)
	private View titleLine;
	private XinerWindowManager xinerWindowManager;
	private View view;
	/**
	 * Age filter code: "0" means all ages, and "1" to "4" come from the four age-range rows in the
	 * popup.
	 */
	private String age;
	/**
	 * Created on the first call to showAgePopupWindow and reused after that; upData closes it once
	 * a row is picked.
	 */
	private PopupWindow popupWindow;
	@ViewInject(click = "parentsChildClassClick", id = R.id.all_age_layout)
	private RelativeLayout all_age_layout;
	@ViewInject(click = "parentsChildClassClick", id = R.id.zero_to_one_layout)
	private RelativeLayout zero_to_one_layout;
	@ViewInject(click = "parentsChildClassClick", id = R.id.one_to_three_layout)
	private RelativeLayout one_to_three_layout;
	@ViewInject(click = "parentsChildClassClick", id = R.id.thre_to_six_layout)
	private RelativeLayout thre_to_six_layout;
	@ViewInject(click = "parentsChildClassClick", id = R.id.above_six_layout)
	private RelativeLayout above_six_layout;
	private LayoutInflater mInflater;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_parents_child_class);
		XinerActivity.initInjectedView(this);
		xinerWindowManager = XinerWindowManager.create(this);
		mInflater = (LayoutInflater) this
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		initName("ParentChildClassMisucList");
		initView();
		initData();
	}

	@Override
	public void initView() {
		title.setText(R.string.parents_child_classStr);
		title.setVisibility(View.VISIBLE);
		titleLine
				.setBackgroundColor(getResources().getColor(R.color.gray_background_e1));
		backBtn.setBackgroundResource(R.drawable.back_white_title_selector);
		backBtn.setVisibility(View.VISIBLE);
		allAgeBtn.setText(R.string.all_ageStr);
		allAgeBtn.setVisibility(View.VISIBLE);
		view = mInflater.inflate(R.layout.popupwindow_age_sections, null);
		// Runs the injection a second time with the inflated popup view as root, so the annotated
		// age-range rows can be bound before the popup is ever shown.
		XinerActivity.initInjectedView(this, view);
		Map<String, Object> map = xinerWindowManager.getIntentParam(this);
		// When "cateid" is missing or unknown, the else branch opens tab 0 and fragmentName stays
		// "music".
		cateid = (String) map.get("cateid");
		FragmentAdapter adapter = new FragmentAdapter(
				getSupportFragmentManager());
		contentViewpager.setAdapter(adapter);
		// For example, cateid "8" opens page 1 (story) and renames the session to the story list,
		// while "9" keeps the defaults and opens page 0 (music).
		if("8".equals(cateid)){
			fragmentName = "story";
			initName("ParentChildClassStoryList");
			tabPageIndicator.setViewPager(contentViewpager, 1);
		}else if("9".equals(cateid)){
			tabPageIndicator.setViewPager(contentViewpager, 0);
		}else if("10".equals(cateid)){
			fragmentName = "game";
			initName("ParentChildClassGameList");
			tabPageIndicator.setViewPager(contentViewpager, 2);
		}else{
			tabPageIndicator.setViewPager(contentViewpager, 0);
		}
		// The listener is attached only after the starting page is set, so tab selections from
		// here on drive filtering.
		tabPageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Each tab resets the filter to all ages ("0") and resets the button label before
				// it reloads. A filter picked on one tab therefore never carries over to another
				// tab.
				switch (position) {
				case 0:
					end();
					start("ParentChildClassMisucList",System.currentTimeMillis());
					fragmentName = "music";
					age = "0";
					allAgeBtn.setText(R.string.all_ageStr);
					upNewData(age);
					break;
				case 1:
					end();
					start("ParentChildClassStoryList",System.currentTimeMillis());
					fragmentName = "story";
					age = "0";
					allAgeBtn.setText(R.string.all_ageStr);
					upNewData(age);
					break;
				case 2:
					end();
					start("ParentChildClassGameList",System.currentTimeMillis());
					fragmentName = "game";
					age = "0";
					allAgeBtn.setText(R.string.all_ageStr);
					upNewData(age);
					break;
				default:
					break;
				}

			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	@Override
	public void initData() {

	}

	/**
	 * Shared click handler for the title buttons and the popup rows. Each age row sets a label and
	 * a code, then calls upData.
	 */
	public void parentsChildClassClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_imageButton:
			backToParent();
			break;
		case R.id.title_right_textButton:
			showAgePopupWindow();
			break;
		case R.id.all_age_layout:
			age = "0";
			allAgeBtn.setText(R.string.all_ageStr);
			upData(age);
			break;
		case R.id.zero_to_one_layout:
			allAgeBtn.setText(R.string.zero_to_oneStr);
			age = "1";
			upData(age);
			break;
		case R.id.one_to_three_layout:
			allAgeBtn.setText(R.string.one_to_threeStr);
			age = "2";
			upData(age);
			break;
		case R.id.thre_to_six_layout:
			allAgeBtn.setText(R.string.three_to_sixStr);
			age = "3";
			upData(age);
			break;
		case R.id.above_six_layout:
			allAgeBtn.setText(R.string.above_sixStr);
			age = "4";
			upData(age);
			break;
		default:
			break;
		}

	}

	/**
	 * Sends the reset age to the fragment named by fragmentName through its upNewData* method,
	 * together with that fragment's category code. Nothing happens if that fragment has not been
	 * created yet.
	 */
	private void upNewData(String age) {
		if (musicFragment != null && "music".equals(fragmentName)) {
			musicFragment.upNewDataMusic(age, TAB_CONTENT_CODE[1]);
		} else if (storyFragment != null
				&& "story".equals(fragmentName)) {
			storyFragment.upNewDataStory(age, TAB_CONTENT_CODE[0]);
		} else if (gameFragment != null
				&& "game".equals(fragmentName)) {
			gameFragment.upNewDataGame(age, TAB_CONTENT_CODE[2]);
		}
	}

	/**
	 * Closes the age popup first, then sends the chosen age to the current fragment's updata*
	 * method. The code pairs match getItem, for example story gets "8".
	 */
	private void upData(String age) {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
		if (musicFragment != null && "music".equals(fragmentName)) {
			musicFragment.updataMusic(age, TAB_CONTENT_CODE[1]);
		} else if (storyFragment != null
				&& "story".equals(fragmentName)) {
			storyFragment.updataStory(age, TAB_CONTENT_CODE[0]);
		} else if (gameFragment != null
				&& "game".equals(fragmentName)) {
			gameFragment.updataGame(age, TAB_CONTENT_CODE[2]);
		}
	}

	private void backToParent() {
		xinerWindowManager.WindowBack(this, XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed (true is returned) and handled like the title back button. All
		// other keys go to the superclass.
		boolean ret = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backToParent();
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	private void showAgePopupWindow() {
		// The existing popup is passed in and the returned one is stored, so repeated taps reuse a
		// single window that upData can later close.
		popupWindow = Utils.ShowTopPopupWindow(this, popupWindow, view,
				parentsChildMainLayout, "2");
		Utils.setPopupWindowListener(new Utils.PopupWindowListener() {
			@Override
			public void myDissmiss() {
			}
		});
	}

	/**
	 * Page order here must match TAB_CONTENT: 0 music, 1 story, 2 game.
	 */
	class FragmentAdapter extends FragmentStatePagerAdapter {
		public FragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Any position outside 0 to 2 returns null, but getCount never asks for such a
			// position.
			Fragment f = null;
			switch (position) {
			case 0:
				musicFragment = new MusicFragment(ParentsChildClassActivity.this,
						TAB_CONTENT_CODE[1]);
				f = musicFragment;
				break;
			case 1:
				storyFragment = new StoryFragment(
						ParentsChildClassActivity.this,TAB_CONTENT_CODE[0]);
				f = storyFragment;
				break;
			case 2:
				gameFragment = new GameFragment(ParentsChildClassActivity.this,
						TAB_CONTENT_CODE[2]);
				f = gameFragment;
				break;
			default:
				break;
			}
			return f;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// FragmentStatePagerAdapter can return a fragment restored from saved state without
			// calling getItem. Taking the reference again here keeps the fields pointing at the
			// fragments actually on screen.
			Object item = super.instantiateItem(container, position);
			switch (position) {
			case 0:
				musicFragment = (MusicFragment) item;
				break;
			case 1:
				storyFragment = (StoryFragment) item;
				break;
			case 2:
				gameFragment = (GameFragment) item;
				break;
			}
			return item;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The modulo keeps the index in range even if a larger position is passed.
			return TAB_CONTENT[position % TAB_CONTENT.length].toUpperCase();
		}

		@Override
		public int getCount() {
			return TAB_CONTENT.length;
		}
	}
}
