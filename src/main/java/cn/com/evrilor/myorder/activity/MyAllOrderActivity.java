/*
 * Hosts the five order tabs in a ViewPager. The pager's adapter creates one fragment per
 * TAB_CONTENT entry, and the TabPageIndicator takes its titles from the same array. On start it
 * selects the tab given by the optional "position" intent parameter. The title bar's right button
 * opens DeletedOrderActivity, while the left button and the hardware back key both leave through
 * XinerWindowManager with push-right animations.
 */
package cn.com.evrilor.myorder.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import cn.com.evrilor.FragmentDatapostActivty;
import cn.com.evrilor.R;
import cn.com.evrilor.in.ActivityInterface;
import cn.com.evrilor.myorder.fragment.AllOrderFragment;
import cn.com.evrilor.myorder.fragment.EvaluateFragment;
import cn.com.evrilor.myorder.fragment.ForGoodsFragment;
import cn.com.evrilor.myorder.fragment.ObligationFragment;
import cn.com.evrilor.myorder.fragment.SendGoodsFragment;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.VisibleHintPagerAdapter;

import com.viewpagerindicator.TabPageIndicator;
import com.minerix.xiner.uibind.ViewInject;
import com.minerix.xiner.uibind.XinerActivity;
import com.minerix.xiner.window.XinerWindowManager;

import java.util.Map;

/**
 *  我的全部订单的界面 
 */
public class MyAllOrderActivity extends FragmentDatapostActivty implements ActivityInterface{
	
	/**
	 * The order here must match the cases in getItem, and the array length sets the page count and
	 * the off-screen limit.
	 */
	private static final String[] TAB_CONTENT = new String[] { "全部", "待付款", "待发货", "待收货", "待评价" };
	
	private XinerWindowManager xinerWindowManager;
	
	@ViewInject(id = R.id.all_order_main_layout, click = "")// 全部布局
	private RelativeLayout allOrderMainLayout;
	@ViewInject(id = R.id.title_main_textView, click = "")
	private MyTextView title;// title文字
	@ViewInject(id = R.id.title_bottom_line, click = "")
	private View titleLine;// 底部alpha条
	
	@ViewInject(id = R.id.all_order_content_viewpager, click = "")// 内容的viewpager
	private ViewPager contentViewpager;
	
	@ViewInject(id = R.id.all_order_top_tab, click = "")// 内容的撑控件
	private TabPageIndicator tabPageIndicator;
	
	@ViewInject(id = R.id.title_left_imageButton, click = "myAllOrderClick") // 返回按钮
	private ImageButton backBtn;
	@ViewInject(id = R.id.title_right_imageButton, click = "myAllOrderClick") // 批量删除按钮
	private ImageButton deleteButton;
	
	/**
	 * Stays 0, the "全部" tab, when no intent parameters arrive.
	 */
	private int position = 0;// 标识请求那个TAB
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_all_order);
		// Must follow setContentView and precede initView, since the injected fields are null
		// until this call.
		XinerActivity.initInjectedView(this);
		xinerWindowManager = XinerWindowManager.create(this);
		initName("ParentChildClassMisucList");
		
		initView();
		initData();
	}

	@SuppressWarnings("deprecation")
	@Override
	public void initView() {
		title.setText(R.string.myAllOrder_title_textStr);
		title.setVisibility(View.VISIBLE);
		titleLine.setBackgroundColor(getResources().getColor(R.color.gray_background_e1));
		backBtn.setBackgroundResource(R.drawable.back_white_title_selector);
		backBtn.setVisibility(View.VISIBLE);
		deleteButton.setBackgroundResource(R.drawable.large_image_delete_selector);
		deleteButton.setVisibility(View.VISIBLE);
	}
	
	// 点击事件监听
	public void myAllOrderClick(View v){
		switch (v.getId()){
		case R.id.title_left_imageButton: // 返回按钮
			backToParent();
			break;
		case R.id.title_right_imageButton: // 批量删除按钮
			xinerWindowManager.WindowIntentForWard(this, DeletedOrderActivity.class, XinerWindowManager.ANIMATION_PUSH_LEFT_IN, 
			XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true);
			break;
		default:
			break;
		}
	}

	
	@Override
	public void initData() {
		initGetIntentData();
		initContent();
	}
	
	private void initGetIntentData(){
		Map<String, Object> getMap = xinerWindowManager.getIntentParam(this);
		// A null or empty parameter map leaves position at 0; otherwise the map must hold an
		// Integer under "position".
		if (getMap != null && !getMap.isEmpty()){
			position = (Integer) getMap.get("position");
		}
	}
	
	private void initContent(){// 初始化内容
		FragmentAdapter adapter = new FragmentAdapter(getSupportFragmentManager());
		
        // With the limit equal to the tab count of 5, all five fragments stay alive, so each keeps
        // its state when the user switches tabs.
        contentViewpager.setOffscreenPageLimit(TAB_CONTENT.length);// 设置左右两边都保存x个界面不销毁
        
        contentViewpager.setAdapter(adapter); // 对应内容的ViewPager  
        tabPageIndicator.setViewPager(contentViewpager); // 赋值与TabPageIndicator
        // This has to come after setViewPager so the indicator can move the pager; e.g. position 2
        // opens "待发货".
        tabPageIndicator.setCurrentItem(position);// 显示第几个TAB
		
	}

	@SuppressLint("DefaultLocale")
	private class FragmentAdapter extends VisibleHintPagerAdapter {


		public FragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {// 初始化每个页卡选项
			Fragment fragment;
			// Indexes 0 to 4 follow the order of TAB_CONTENT; any other index falls back to the
			// all-orders fragment.
			switch (position) {
			case 0:
				fragment = new AllOrderFragment();// 所有的订单
				break;
			case 1:
				fragment = new ObligationFragment();// 待付款
				break;
			case 2:
				fragment = new SendGoodsFragment();// 待发货
				break;
			case 3:
				fragment = new ForGoodsFragment();// 待收货
				break;
			case 4:
				fragment = new EvaluateFragment();// 待评价
				break;

			default:
				fragment = new AllOrderFragment();// 所有的订单
				break;
			}
			return fragment;// 返回对应的Fragment
		}

		@Override
		public CharSequence getPageTitle(int position) {// 设置tab标签的名称
			// The modulo keeps the index within 0 to 4; e.g. 7 % 5 gives 2, "待发货". toUpperCase
			// leaves these Chinese titles unchanged, and the DefaultLocale warning for this call
			// without a locale is what the class annotation suppresses.
			return TAB_CONTENT[position % TAB_CONTENT.length].toUpperCase();
		}

		@Override
		public int getCount() {
			return TAB_CONTENT.length;// tab的数量
		}
	}

	private void backToParent() {
		xinerWindowManager.WindowBack(this, XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT);
	}
	
	// 设置点击硬件返回键的监听事件
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key, so the activity closes only through WindowBack
		// with its animations.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backToParent();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Passes the result to FragmentDatapostActivty without any handling of its own.
		super.onActivityResult(requestCode, resultCode, data);
	}
}
