/*
 * Hosts a three-page pager of kindergarten lists (NearFragment, SameCityFragment, BrandFragment),
 * with a title bar whose right-hand buttons and a search panel change with the current page.
 * initData reads an optional starting page from the intent parameters, and a scroll listener
 * stores the visible page in searchCode and reshapes the title buttons. Title-button clicks, the
 * search button and the keyboard's search action go through ChooseParkSignUpClick or
 * onEditorAction. These open or close the search panel and forward queries to the near or brand
 * fragment. The adapter keeps the fragment fields pointing at the attached instances, so those
 * calls and onActivityResult reach the live pages.
 */
package cn.com.evrilor.baby_kindergarten.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.evrilor.R;
import cn.com.evrilor.baby_kindergarten.fragment.BrandFragment;
import cn.com.evrilor.baby_kindergarten.fragment.NearFragment;
import cn.com.evrilor.baby_kindergarten.fragment.SameCityFragment;
import cn.com.evrilor.in.ActivityInterface;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.MyViewPager;
import cn.com.evrilor.utils.Utils;

import com.viewpagerindicator.TabPageIndicator;
import com.minerix.xiner.uibind.ViewInject;
import com.minerix.xiner.uibind.XinerActivity;
import com.minerix.xiner.window.XinerWindowManager;

import java.util.Map;

/**
 * Implements the editor-action listener so the keyboard's search key runs the same searchContent
 * as the search button.
 */
public class ChooseParkSignUpActivity extends FragmentActivity implements ActivityInterface, TextView.OnEditorActionListener{

	@ViewInject(id=R.id.choose_park_signup_top_tab)
	private TabPageIndicator tabPageIndicator;
	@ViewInject(id=R.id.choose_park_signup_content_viewpager)
	private MyViewPager viewPager;
	/**
	 * Every click attribute in this class names ChooseParkSignUpClick, which receives those clicks
	 * and switches on the view id.
	 */
	@ViewInject(id=R.id.title_right_imageButton, click="ChooseParkSignUpClick")
	private ImageButton title_right_imageButton;
	@ViewInject(id=R.id.title_left_imageButton, click="ChooseParkSignUpClick")
	private ImageButton title_left_imageButton;
	@ViewInject(id=R.id.name_title_main_textView)
	private MyTextView title_text;
	@ViewInject(id=R.id.title_right_textButton, click="ChooseParkSignUpClick")
	private MyTextView title_right_textButton;//取消
	@ViewInject(id=R.id.title_right_before_imageButton, click="ChooseParkSignUpClick")
	private ImageButton title_right_before_imageButton;//搜索
	@ViewInject(id=R.id.search_editText)
	private EditText searchBox;
	@ViewInject(id=R.id.choose_park_search_layout)
	private RelativeLayout mainSearchLayout;
	@ViewInject(id=R.id.search_background, click="ChooseParkSignUpClick")
	private LinearLayout searchBackground;
	@ViewInject(id=R.id.search_button, click="ChooseParkSignUpClick")
	private MyTextView affirmSearch;
	@ViewInject(id=R.id.search_editText_layout)
	private RelativeLayout search_editText_layout;
	
	/**
	 * Set by the adapter when a page is created or restored; each stays null until the pager
	 * builds that page.
	 */
	private NearFragment nearFragment;
	private SameCityFragment sameCityFragment;
	private BrandFragment brandFragment;
	/**
	 * Set by searchContent once a query is submitted; the cancel button passes "0" to searchCancel
	 * when it is true and "1" otherwise, then clears it.
	 */
	private boolean isSearchShow=false;
	private String searchStr="";
	/**
	 * Set by showSearch; the cancel button calls a fragment's searchCancel only while it is true.
	 */
	private boolean isSearch;
	/**
	 * Page index last reported by onPageScrolled (0, 1 or 2, default 0); picks which fragment gets
	 * map, search and result calls.
	 */
	private int searchCode;
	private XinerWindowManager xinerWindowManager;
	/**
	 * Stays 0 unless the caller's source is InformationSubmit.
	 */
	private int mPosition=0;//接收到的页面的index
	/**
	 * Its length is also the page count and the offscreen page limit.
	 */
	private static final String[] TAB_CONTENT = { "附近", "同城", "品牌" };
	/**
	 * Request code matched in onActivityResult.
	 */
	private static final int VOTE_BACK_CODE=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.choose_park_signup);
	    // Must run after setContentView so the annotated ids exist in the inflated layout, and
	    // before initView, which uses the injected fields.
	    XinerActivity.initInjectedView(this);
	    // Created before initData, which reads the intent parameters through it.
	    xinerWindowManager = XinerWindowManager.create(this);
	    initView();
	    initData();
	}

	@Override
	public void initView() {
		title_left_imageButton.setVisibility(View.VISIBLE);
		title_left_imageButton.setBackgroundResource(R.drawable.back_xiner_click_file);
		title_text.setVisibility(View.VISIBLE);
		title_text.setText(R.string.zepark_registrationStr);
		title_right_imageButton.setVisibility(View.VISIBLE);
		title_right_imageButton.setBackgroundResource(R.drawable.go_to_map_selector);
		title_right_before_imageButton.setVisibility(View.VISIBLE);
		title_right_before_imageButton.setBackgroundResource(R.drawable.search_btn_selector);
		if (Constant.CHINESESIMPLIFIED != null) {
			searchBox.setTypeface(Constant.CHINESESIMPLIFIED);
		}
		searchBox.setOnEditorActionListener(this);
		// Each edit turns the box grey in beforeTextChanged, then orange in the later callbacks,
		// so it ends orange.
		searchBox.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				search_editText_layout.setBackgroundResource(R.drawable.edit_bg_orange);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
				search_editText_layout.setBackgroundResource(R.drawable.edit_bg_grey);
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				search_editText_layout.setBackgroundResource(R.drawable.edit_bg_orange);
			}
		});
	}

	@Override
	public void initData() {
		
		Map<String, Object> intentMap=xinerWindowManager.getIntentParam(this);
		// String.valueOf turns a missing key into "null", so equals cannot throw; when the source
		// matches, "position" must parse as an int or parseInt throws NumberFormatException.
		if(String.valueOf(intentMap.get("source")).equals("InformationSubmit")){//从资料提交页面过来的
			mPosition=Integer.parseInt(String.valueOf(intentMap.get("position")));
		}
		FragmentAdapter adapter = new FragmentAdapter(getSupportFragmentManager());
		// A limit of 3 keeps all three pages alive, so the fragment fields are not left pointing
		// at destroyed pages.
		viewPager.setOffscreenPageLimit(TAB_CONTENT.length);
		viewPager.setAdapter(adapter);
		// The pager first selects the last page, then, once the indicator is bound, mPosition;
		// with mPosition 0 it ends on the first page.
		viewPager.setCurrentItem(2);
		tabPageIndicator.setViewPager(viewPager);
		viewPager.setCurrentItem(mPosition);//启动加载页面
		// In onPageScrolled the position is the leftmost visible page, so while dragging from page
		// 1 toward 2 searchCode stays 1 until page 2 fills the screen.
		tabPageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {//搜索框对事件显示
			
			@Override
			public void onPageSelected(int arg0) {
			}
			
			@Override
			public void onPageScrolled(int position, float arg1,int arg2) {
				// Page 0 shows the map and search buttons, page 1 hides both, and page 2 shows
				// only the right button with the search icon, so there it opens search.
				switch (position) {
				case 0:
					searchCode=0;
					title_right_imageButton.setVisibility(View.VISIBLE);
					title_right_imageButton.setBackgroundResource(R.drawable.go_to_map_selector);
					title_right_before_imageButton.setVisibility(View.VISIBLE);
					title_right_before_imageButton.setBackgroundResource(R.drawable.search_btn_selector);
					break;
				case 1:
					searchCode=1;
					title_right_imageButton.setVisibility(View.GONE);
					title_right_before_imageButton.setVisibility(View.GONE);
					break;
				case 2:
					searchCode=2;
					title_right_imageButton.setVisibility(View.VISIBLE);
					title_right_imageButton.setBackgroundResource(R.drawable.search_btn_selector);
					title_right_before_imageButton.setVisibility(View.GONE);
					break;
				}
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}
	
	class FragmentAdapter extends FragmentStatePagerAdapter {
		public FragmentAdapter(FragmentManager fm) {
			super(fm);
		}
		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			switch (position) {
			case 0:
				// A new fragment is built and remembered; a position outside 0–2 returns null.
				fragment = nearFragment = new NearFragment(ChooseParkSignUpActivity.this);
				break;
			case 1:
				fragment = sameCityFragment = new SameCityFragment(ChooseParkSignUpActivity.this);
				break;
			case 2:
				fragment = brandFragment = new BrandFragment(ChooseParkSignUpActivity.this);
				break;
			}
			return fragment;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// super may hand back a fragment restored from saved state without calling getItem, so
			// the field is reassigned from the returned item.
			Object item = super.instantiateItem(container, position);
			switch (position) {
			case 0:
				nearFragment = (NearFragment) item;
				break;
			case 1:
				sameCityFragment = (SameCityFragment) item;
				break;
			case 2:
				brandFragment = (BrandFragment) item;
				break;
			}
			return item;
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			// The modulo keeps the index in range; toUpperCase changes only characters that have
			// case.
			return TAB_CONTENT[position % TAB_CONTENT.length].toUpperCase();
		}
		@Override
		public int getCount() {
			return TAB_CONTENT.length;
		}
	}
	
	private void justBack(){
		xinerWindowManager.WindowBackResult(this, XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT, true);
	}
	
	public void ChooseParkSignUpClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_imageButton://返回按钮
			justBack();
			break;
		case R.id.title_right_imageButton://去地图
			// The right image button acts by page: map on page 0, search on page 2, nothing on
			// page 1, where it is hidden.
			switch (searchCode) {
			case 0:
				nearFragment.justMap();
				break;
			case 1:
				break;
			case 2:
				showSearch();
				break;
			}
			break;
		case R.id.title_right_textButton://取消
			// Paging was turned off by showSearch; only this cancel button turns it back on.
			viewPager.setPagingEnabled(true);//恢复滑动功能
			if(isSearchShow){//点击过搜索按钮
				isSearchShow=false;
				// Any page other than 0 is handled as the brand page.
				if(searchCode==0){//附近
					if(isSearch){
						isSearch=false;
						nearFragment.searchCancel(false,"0");
					}
					cancelSearch();
				}else{//品牌
					if(isSearch){
						isSearch=false;
						brandFragment.searchCancel(false,"0");
					}
					cancelSearchBg();
				}
			}else{
				if(searchCode==0){//附近
					if(isSearch){
						isSearch=false;
						nearFragment.searchCancel(false,"1");
					}
					cancelSearch();
				}else{//品牌
					if(isSearch){
						isSearch=false;
						brandFragment.searchCancel(false,"1");
					}
					cancelSearchBg();
				}
			}
			break;
		case R.id.title_right_before_imageButton:
			showSearch();
			break;
		case R.id.search_background://取消底部背景
			// Closes the panel and clears isSearch without telling the fragment to cancel.
			isSearch = false;
			if(searchCode==0){//附近
				cancelSearch();
			}else{
				cancelSearchBg();
			}
			break;
		case R.id.search_button:
			searchContent();
			break;
		}
	}
	
	/**
	 * An empty box sends search("", false); text such as "abc" sends search("abc", true). Page 0
	 * goes to the near fragment, any other page to the brand fragment, and the panel then stays
	 * open with the query.
	 */
	private void searchContent(){
		isSearchShow = true;
		searchStr = searchBox.getText().toString();
		if(!TextUtils.isEmpty(searchStr)){//不为空
			if(searchCode == 0){//附近
				nearFragment.search(searchStr,true);
			}else{
				brandFragment.search(searchStr,true);
			}
		}else{
			if(searchCode == 0){//附近
				nearFragment.search(searchStr,false);
			}else{
				brandFragment.search(searchStr,false);
			}
		}
		saveSearchState();
		Utils.hideKeyboard(this);
	}
	
	/**
	 * Restores the brand-page title layout (search icon on the right button, left one hidden); the
	 * query is copied to searchStr before the box is cleared.
	 */
	private void cancelSearchBg(){
		Utils.hideKeyboard(this);
		title_right_imageButton.setVisibility(View.VISIBLE);
		title_right_before_imageButton.setVisibility(View.GONE);
		title_right_imageButton.setBackgroundResource(R.drawable.search_btn_selector);
		mainSearchLayout.setVisibility(View.GONE);
		title_right_textButton.setVisibility(View.GONE);
		searchBackground.setVisibility(View.GONE);
		searchStr =String.valueOf(searchBox.getText());
		searchBox.setText("");
	}

	/**
	 * Restores the near-page title layout with both the map and the search icons.
	 */
	private void cancelSearch(){
		Utils.hideKeyboard(this);
		title_right_imageButton.setVisibility(View.VISIBLE);
		title_right_before_imageButton.setVisibility(View.VISIBLE);
		title_right_imageButton.setBackgroundResource(R.drawable.go_to_map_selector);
		title_right_before_imageButton.setBackgroundResource(R.drawable.search_btn_selector);
		mainSearchLayout.setVisibility(View.GONE);
		title_right_textButton.setVisibility(View.GONE);
		searchBackground.setVisibility(View.GONE);
		searchStr =String.valueOf(searchBox.getText());
		searchBox.setText("");
	}
	
	/**
	 * Same layout as cancelSearch but leaves the keyboard alone; used by the back key.
	 */
	private void cancelSearchBackGround(){
		title_right_imageButton.setVisibility(View.VISIBLE);
		title_right_before_imageButton.setVisibility(View.VISIBLE);
		title_right_imageButton.setBackgroundResource(R.drawable.go_to_map_selector);
		title_right_before_imageButton.setBackgroundResource(R.drawable.search_btn_selector);
		mainSearchLayout.setVisibility(View.GONE);
		title_right_textButton.setVisibility(View.GONE);
		searchBackground.setVisibility(View.GONE);
		searchStr =String.valueOf(searchBox.getText());
		searchBox.setText("");
	}
	
	/**
	 * After a search, the title buttons hide and the cancel text shows, while the dim background
	 * hides so the results stay visible.
	 */
	private void saveSearchState(){
		title_right_imageButton.setVisibility(View.GONE);
		title_right_before_imageButton.setVisibility(View.GONE);
		mainSearchLayout.setVisibility(View.VISIBLE);
		title_right_textButton.setVisibility(View.VISIBLE);
		title_right_textButton.setText(getString(R.string.cancel_name));
		title_right_textButton.setClickable(true);
		title_right_textButton.setTextColor(getResources().getColor(R.drawable.title_text_selector));
		searchBackground.setVisibility(View.GONE);
		// Refills the box with the submitted query, since searchStr was taken from it just before.
		searchBox.setText(searchStr);
		searchBox.requestFocus();
	}
	
	/**
	 * Shows the panel with its dim background and the keyboard, and swaps the title buttons for
	 * the cancel text.
	 */
	private void showSearch(){
		isSearch = true;
		search_editText_layout.setBackgroundResource(R.drawable.edit_bg_orange);
		title_right_before_imageButton.setVisibility(View.GONE);
		title_right_imageButton.setVisibility(View.GONE);
		mainSearchLayout.setVisibility(View.VISIBLE);
		searchBackground.setVisibility(View.VISIBLE);
		title_right_textButton.setVisibility(View.VISIBLE);
		title_right_textButton.setTextColor(getResources().getColor(R.drawable.title_text_selector));
		title_right_textButton.setText(R.string.cancel_name);
		searchBox.requestFocus();
		Utils.showKeyboard(this);
		// With paging off, searchCode cannot change while the panel is open.
		viewPager.setPagingEnabled(false);//禁止滑动
	} 
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the stored lat and lng strings in "map_data"; commit writes them synchronously.
		SharedPreferences userInfoShare = getSharedPreferences("map_data", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = userInfoShare.edit();
		editor.putString("lat", "");
		editor.putString("lng", "");
		editor.commit();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the dim background is visible, back closes the panel instead of leaving; true is
		// returned in both cases, so the key is consumed.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			if((searchBackground != null && searchBackground.getVisibility() == View.VISIBLE)){
				cancelSearchBackGround();
			}else{
				justBack();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	//接收返回的数据
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case VOTE_BACK_CODE:
			// Null data returns before super.onActivityResult is reached.
			if(data != null){
				Map<String, Object> map = xinerWindowManager.getIntentParam(data);
				// "ok".equals is null-safe; the mPosition below is a local that shadows the field,
				// and unboxing throws if it is missing.
				String isOk = (String) map.get("ok");
				if ("ok".equals(isOk)) {
					String voteNums = (String) map.get("voteNums");
					int mPosition = (Integer) map.get("mPosition");
					// The result goes to the fragment of the page stored in searchCode.
					switch (searchCode) {
					case 0:
						nearFragment.getBackData(voteNums, mPosition);
						break;
					case 1:
						sameCityFragment.getBackData(voteNums, mPosition);
						break;
					case 2:
						brandFragment.getBackData(voteNums, mPosition);
						break;
					}
				}
			}else{
				return;
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Every editor action is consumed by returning true, but only the search action runs a
		// search.
		switch(actionId){
		case EditorInfo.IME_ACTION_SEARCH:
			searchContent();
			break;
		default:
			break;
		}
		return true;
	}
}
