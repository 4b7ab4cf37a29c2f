/*
 * Hosts the class package screen: a pager of five fragment tabs under a title bar whose buttons
 * change as pages are dragged. The caller's "source" parameter picks the starting tab. searchCode
 * records which of the three searchable fragments (tabs 0, 2 and 4) a search goes to. Text from
 * the search box or search button passes through searchContent to that fragment and locks paging
 * until cancelSearch unlocks it. The adapter keeps references to those three fragments, which also
 * receive results returned from child screens through onActivityResult.
 */
package cn.com.evrilor.baby_classpackage.activity;

import android.annotation.SuppressLint;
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
import cn.com.evrilor.baby_classpackage.fragment.ClassDiaryFragment;
import cn.com.evrilor.baby_classpackage.fragment.ClassPersonWorkFragment;
import cn.com.evrilor.baby_classpackage.fragment.ClassPhotoAlbumFragment;
import cn.com.evrilor.baby_classpackage.fragment.ClassScheduleFragment;
import cn.com.evrilor.baby_classpackage.fragment.ParentsAccompanyFragment;
import cn.com.evrilor.utils.CacheUtil;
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
 * Implements OnEditorActionListener so the keyboard's search key in searchBox runs the same path
 * as the on-screen search button.
 */
public class ClassPackageActivity extends FragmentDatapostActivty implements TextView.OnEditorActionListener{

	@ViewInject(id = R.id.title_main_textView)
	private MyTextView title;
	
	@ViewInject(id = R.id.class_package_top_tab)
	private TabPageIndicator tabPageIndicator;
	
	@ViewInject(id = R.id.class_package_content_viewpager)
	private MyViewPager contentViewPager;
	
	@ViewInject(id = R.id.class_package_search_layout)
	private RelativeLayout searchLayout;
	
	@ViewInject(id = R.id.search_editText)
	private EditText searchBox;
	
	@ViewInject(id = R.id.search_editText_layout)
	private RelativeLayout search_editText_layout;
	
	@ViewInject(click = "classPackageClick", id = R.id.title_left_imageButton)
	private ImageView backButton;
	
	@ViewInject(click = "classPackageClick", id = R.id.title_right_imageButton)
	private ImageView searchButton;
	
	@ViewInject(click = "classPackageClick", id = R.id.title_right_textButton)
	private MyTextView rightButton;
	
	@ViewInject(click = "classPackageClick", id = R.id.search_background)
	private LinearLayout searchBackground;
	
	@ViewInject(click = "classPackageClick", id = R.id.search_button)
	private MyTextView searchLayoutButton;
	
	private ClassPhotoAlbumFragment photoFragment;
	
	private ClassDiaryFragment diaryFragment;
	
	private ParentsAccompanyFragment accompanyFragment; 
		
	/**
	 * Parameters handed in by the caller; only "source" is read, to choose the opening tab.
	 */
	private Map<String,Object> intentMap;
	
	/**
	 * Tab titles; the array length also sets the page count and the offscreen limit, so pages and
	 * titles stay in step.
	 */
	private static final String TAB_CONTENT[] = { "班级相册", "作品展", "班级日记", 
		"课程表", "家长协同"}; 
	private XinerWindowManager xinerWindowManager;
	
	/**
	 * Index of the tab a search goes to; only 0, 2 and 4 are acted on, matching the fragment
	 * fields. It is set from source and again while pages scroll.
	 */
	private int searchCode = 0;
	
	/**
	 * Becomes true once a search has run, so cancelling restores the unfiltered data only when
	 * something was actually filtered.
	 */
	private boolean isSearch;
	
	//搜索
	private String searchStr = "";
	
	/**
	 * Request code whose returned data is forwarded to the diary fragment.
	 */
	private static final int HAVE_READ=0;
	
	/**
	 * Request code whose returned data is forwarded to the parents accompany fragment.
	 */
	private final int PARENTS_ACCOMPANY_BACK_CODE = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_class_package);
		// Binds the @ViewInject fields and their click handlers; this must follow setContentView,
		// and every later step uses those fields.
		XinerActivity.initInjectedView(this);
		xinerWindowManager = XinerWindowManager.create(this);
		// Uses the same name that onPageSelected passes to start for page 0.
		initName("AlbumList");
		initView();
		initData();
	}
	
	/**
	 * 恢复原来的标题栏
	 */
	private void changTitle(){
		//隐藏软键盘
		Utils.hideKeyboard(this);
		searchButton.setVisibility(View.VISIBLE);
		rightButton.setText("");
		searchBox.setText("");
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		switch (requestCode) {
		case HAVE_READ:
			// With no data, the fragment is not updated and the method returns before calling
			// super. The base class therefore sees only other request codes, or results that carry
			// data.
			if(null != data){
				Map<String, Object> map = xinerWindowManager.getIntentParam(data);
				diaryFragment.upData(map);
				break;
			}
			return;
		case PARENTS_ACCOMPANY_BACK_CODE:
			if(null != data){
				Map<String,Object> map = xinerWindowManager.getIntentParam(data);
				accompanyFragment.upData(map);
				break;
			}
			return;
		default:
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void initView() {
		try{
			intentMap = xinerWindowManager.getIntentParam(this);
		}catch (Exception e) {
			e.printStackTrace();
		}
		title.setVisibility(View.VISIBLE);
		title.setText(R.string.class_packageStr);
		backButton.setVisibility(View.VISIBLE);
		backButton.setBackgroundResource(R.drawable.back_xiner_click_file);
		
		searchButton.setVisibility(View.VISIBLE);
		searchButton.setBackgroundResource(R.drawable.search_btn_selector);
		
		rightButton.setVisibility(View.VISIBLE);
		
		if(Constant.CHINESESIMPLIFIED!=null){			
			searchBox.setTypeface(Constant.CHINESESIMPLIFIED);
		}
		searchBox.setOnEditorActionListener(this);
		// beforeTextChanged sets the frame grey and the two later callbacks set it orange, so
		// after every edit, even one that clears the box, the frame ends up orange.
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
	
	private void initData() {
		FragmentAdapter fragmentAdapter = new FragmentAdapter(getSupportFragmentManager());
		// A limit equal to the tab count keeps all five pages alive, so the fragment fields set in
		// instantiateItem keep pointing at the pages on screen.
		contentViewPager.setOffscreenPageLimit(TAB_CONTENT.length);
		contentViewPager.setAdapter(fragmentAdapter);
		tabPageIndicator.setViewPager(contentViewPager);
		intentMap = xinerWindowManager.getIntentParam(this);
		// If source is absent or matches none of these, the pager stays on tab 0 and searchCode
		// keeps its initial 0.
		String source = (String) intentMap.get("source");
		if("ExpressMailSyllabus".equals(source)){
			contentViewPager.setCurrentItem(3);
		}else if("ClassDiary".equals(source)){
		    contentViewPager.setCurrentItem(2);
		    searchCode = 2;
		}else if("ClassPhotoAlbum".equals(source)){
			contentViewPager.setCurrentItem(0);
		}else if("Curriculum".equals(source)){
			// Arriving from "Curriculum" hides the search icon on the schedule tab.
			searchButton.setVisibility(View.GONE);
			contentViewPager.setCurrentItem(3);
		}else if("ParentsAccompany".equals(source)){
			contentViewPager.setCurrentItem(4);
			searchCode = 4;
		}
	
		tabPageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int arg0) {
				// Each change of tab calls end() and then start with that tab's name and the
				// current time.
				switch (arg0) {
				case 0:
					end();
					start("AlbumList", System.currentTimeMillis());
					break;
				case 1:
					end();
					start("PersonalShowList", System.currentTimeMillis());
					break;
				case 2:
					end();
					start("ClassDiaryList", System.currentTimeMillis());
					break;
				case 3:
					end();
					start("Syllabus", System.currentTimeMillis());
					break;
				case 4:
					end();
					start("SynergyList", System.currentTimeMillis());
					break;
				default:
					break;
				}
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				// ViewPager passes the index of the left-hand visible page here, many times during
				// a drag. The title bar therefore follows the left page and these steps are
				// repeated as the pager moves.
				switch (arg0) {
				case 0:
					searchCode = 0;
					changTitle();
					break;
				case 1:
					title.setText(R.string.class_packageStr);
					searchButton.setVisibility(View.GONE);
					rightButton.setVisibility(View.VISIBLE);
					// With this label the right button opens ClassClassShowActivity rather than
					// cancelling, because classPackageClick compares the text with "取消".
					rightButton.setText("班级展");
					rightButton.setTextColor(getResources().getColor(R.color.white_color));
					break;
				case 2:
					searchCode = 2;
					changTitle();
					break;
				case 3:
					title.setText(R.string.class_packageStr);
					searchButton.setVisibility(View.GONE);
					// The schedule tab has neither search nor a right button.
					rightButton.setVisibility(View.GONE);
					rightButton.setText(R.string.cancel_name);
					rightButton.setTextColor(getResources().getColor(R.color.white_color));
					break;
				case 4:
					searchCode = 4;
					changTitle();
					break;
				}
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		
	}
	
	public void classPackageClick(View view){
		// Every button is ignored when Utils.isFastDoubleClick reports a repeated tap.
		if(!Utils.isFastDoubleClick()){
			switch (view.getId()) {
			case R.id.title_left_imageButton:
				BackParentDir();
				break;
			case R.id.title_right_textButton:
				// The cancel branch runs only when the button shows exactly "取消". It hides the
				// search bar, then restores the fragment's data if a search had run.
				if(String.valueOf(rightButton.getText()).equals("取消")){
					cancelSearch();
					cancelSearchContent();
				}else{
					xinerWindowManager.WindowIntentForWard(this, ClassClassShowActivity.class, XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true);
				}
				break;
			case R.id.title_right_imageButton:
				// Opens the search bar: the icon gives way to a cancel button, the dimmed
				// background appears, and the box takes focus with the keyboard shown.
				search_editText_layout.setBackgroundResource(R.drawable.edit_bg_orange);
				Utils.showKeyboard(this);
				searchButton.setVisibility(View.GONE);
				rightButton.setVisibility(View.VISIBLE);
				rightButton.setText(R.string.cancel_name);
				rightButton.setTextColor(getResources().getColor(R.drawable.title_text_selector));
				searchLayout.setVisibility(View.VISIBLE);
				searchBackground.setVisibility(View.VISIBLE);
				searchBox.requestFocus();
				break;
			case 	R.id.search_background:
				cancelSearch();
				break;
			case R.id.search_button:
				// Setting isSearch before searching lets a later cancel restore the original list.
				isSearch = true;
				Utils.hideKeyboard(this);
				cancelSearchBackGround();
				searchContent();
				break;
			default:
				break;
			}
		}
	}

	
	/**
	 * 调用取消搜索结果，还显示原数据
	 */
	private void cancelSearchContent(){
		Utils.hideKeyboard(this);
		if(isSearch){
			//如果已经执行过搜索
			isSearch = false;
			switch (searchCode) {
			case 0:
				photoFragment.cancelSearch(false,"0");
				break;
			case 2:
				diaryFragment.cancelSearch(false,"0");
				break;
			case 4:
				accompanyFragment.cancelSearch(false,"0");
			}
		}
	}
	
	/**
	 * 搜索
	 */
	private void searchContent(){
		Utils.hideKeyboard(this);
		searchStr = String.valueOf(searchBox.getText()).trim();
		if(!TextUtils.isEmpty(searchStr)){
			switch (searchCode) {
			case 0:
				photoFragment.search(searchStr,true);
				break;
			case 2:
				diaryFragment.search(searchStr, true);
				break;
			case 4:
				accompanyFragment.search(searchStr,true);
			}
		}else{
			switch (searchCode) {
			case 0:
				photoFragment.search(searchStr,false);
				break;
			case 2:
				diaryFragment.search(searchStr, false);
				break;
			case 4:
				accompanyFragment.search(searchStr,false);
			}
		}
		// Paging stays locked while results are shown, so the user cannot swipe to a tab
		// searchCode does not match; cancelSearch unlocks it.
		contentViewPager.setPagingEnabled(false);
	}
	
	/**
	 * 隐藏搜索
	 */
	private void cancelSearch(){
		
		Utils.hideKeyboard(this);
		searchButton.setVisibility(View.VISIBLE);
		rightButton.setVisibility(View.GONE);
		searchLayout.setVisibility(View.GONE);
		searchBackground.setVisibility(View.VISIBLE);
		searchBox.setText("");
		search_editText_layout.setBackgroundResource(R.drawable.edit_bg_grey);
		contentViewPager.setPagingEnabled(true);
		
		
	}
	
	private void cancelSearchBackGround(){
		searchBackground.setVisibility(View.GONE);
	}
	
	private void BackParentDir() {
		xinerWindowManager.WindowBack(this, XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT, true);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// The back key is consumed here, so it always leaves through BackParentDir with the
		// push-right animation.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			BackParentDir();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@SuppressLint("DefaultLocale")
	class FragmentAdapter extends VisibleHintPagerAdapter{

		public FragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			switch (position) {
			case 0:
				photoFragment = new ClassPhotoAlbumFragment(ClassPackageActivity.this);
				return photoFragment;
			case 1:
				ClassPersonWorkFragment personWorkFragment = new ClassPersonWorkFragment(ClassPackageActivity.this);
				return personWorkFragment;
			case 2:
				diaryFragment = new ClassDiaryFragment(ClassPackageActivity.this);
				return diaryFragment;
			case 3:
				ClassScheduleFragment scheduleFragment = new ClassScheduleFragment(ClassPackageActivity.this);
				return scheduleFragment;
			case 4:
				accompanyFragment = new ParentsAccompanyFragment(ClassPackageActivity.this);
				return accompanyFragment;
			}
			return null;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The fields are reassigned from whatever super returns, so they track the instance
			// the pager actually holds, however super obtained it.
			Object item = super.instantiateItem(container, position);
			switch (position) {
			case 0:
				photoFragment = (ClassPhotoAlbumFragment) item;
				break;
			case 2:
				diaryFragment = (ClassDiaryFragment) item;
				break;
			case 4:
				accompanyFragment = (ParentsAccompanyFragment) item;
				break;
			}
			return item;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			
			// The modulo keeps any position in range; for example, position 5 maps to 0, "班级相册".
			// toUpperCase leaves these Chinese titles unchanged.
			return TAB_CONTENT[position % TAB_CONTENT.length].toUpperCase();
		}

		@Override
		public int getCount() {
			return TAB_CONTENT.length;
		}
		
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		switch (actionId) {
		// Does the same as tapping the search_button view.
		case EditorInfo.IME_ACTION_SEARCH:
			isSearch = true;
			Utils.hideKeyboard(this);
			cancelSearchBackGround();
			searchContent();
			break;

		default:
			break;
		}
		// Returns true for every action, so the editor reports each action as handled.
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Deletes three cached curriculum lists when the screen is destroyed.
		CacheUtil cacheUtil = new CacheUtil(1, -1,
				this);
		cacheUtil.dalateCacheForlist("YellowPagesCurriculumOther");
		cacheUtil.dalateCacheForlist("YellowPagesCurriculumTeachingObjectives");
		cacheUtil.dalateCacheForlist("YellowPagesCurriculumPecipte");
	}
}
