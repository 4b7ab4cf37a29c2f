/*
 * Shows the screen for a baby with no bound kindergarten: four entry tiles and a bind button, each
 * opening an activity through XinerWindowManager with the same baby parameters. Fields are wired
 * by the @ViewInject annotations when XinerActivity.initInjectedView runs, which must happen
 * before initView touches them. During creation the four icons are sized from the screen's total
 * pixel count and a count badge is filled from NewMsgUtil. A broadcast receiver registered in
 * initView refreshes that badge on "cn.com.whtxiner.prompt", and onDestroy unregisters it.
 */
package cn.com.evrilor.baby.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.com.evrilor.FragmentDatapost;
import cn.com.evrilor.R;
import cn.com.evrilor.baby_kindergarten.activity.BrandKinderGartenActivity;
import cn.com.evrilor.baby_kindergarten.activity.ChooseKinderGartenActivity;
import cn.com.evrilor.baby_kindergarten.activity.ChooseSignUpActivity;
import cn.com.evrilor.baby_kindergarten.activity.KinderGartenHaveXinerActivity;
import cn.com.evrilor.baby_kindergarten.activity.MyAttentionActivity;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.NewMsgUtil;
import cn.com.evrilor.utils.Utils;

import com.minerix.xiner.uibind.ViewInject;
import com.minerix.xiner.uibind.XinerActivity;
import com.minerix.xiner.window.XinerWindowManager;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("ValidFragment")
public class UnboundedKindergartenFragment extends FragmentDatapost{
	@ViewInject(id=R.id.yellowpages_brand_square_img)
	private ImageView yellowpages_brand_square_img;
	@ViewInject(id=R.id.yellowpages_zepark_registration_img)
	private ImageView yellowpages_zepark_registration_img;
	@ViewInject(id=R.id.yellowpages_garden_havexiner_img)
	private ImageView yellowpages_garden_havexiner_img;
	@ViewInject(id=R.id.yellowpages_my_attention_img)
	private ImageView yellowpages_my_attention_img;
	
	@ViewInject(id=R.id.garden_havexiner_num)
	private MyTextView gardenHavexinerNum;
	
	/**
	 * The click attribute names UnboundedKindergartenClick as the handler for these views, so it
	 * must match that public method's name.
	 */
	@ViewInject(click="UnboundedKindergartenClick",id = R.id.brand_square_layout)
	private LinearLayout brand_square_layout; //品牌幼儿园
	
	@ViewInject(click="UnboundedKindergartenClick",id = R.id.zepark_registration_layout)
	private LinearLayout zepark_registration_layout; //报名
	
	@ViewInject(click="UnboundedKindergartenClick",id = R.id.garden_havexiner_layout)
	private LinearLayout garden_havexiner_layout; //幼儿园精选圈
	
	@ViewInject(click="UnboundedKindergartenClick",id = R.id.my_attention_layout)
	private LinearLayout my_attention_layout; //我关注的幼儿园
	
	@ViewInject(click="UnboundedKindergartenClick",id = R.id.binding_btn)
	private MyTextView binding_btn; //绑定幼儿园按钮
	
	/**
	 * Created in onCreateView and used by windowIntent to open every target screen.
	 */
	private XinerWindowManager xinerWindowManager;
	private Context context;
	/**
	 * Width times height in pixels, used by FitGridView as an exact-match key.
	 */
	private int result_resolution = 0;  //屏幕分辨率（宽*高）
	private float fsize = 0;
	
	public UnboundedKindergartenFragment(){
	}
	
	/**
	 * With the no-arg constructor context stays null until onCreateView falls back to
	 * getActivity().
	 */
	public UnboundedKindergartenFragment(Context ct){
		this.context = ct;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (context == null) {
			context = getActivity();
		}
		View view = inflater.inflate(R.layout.fragment_unbounded_kindergarten, null);
		// Created before injection and initView so that clicks can use it.
		xinerWindowManager  = XinerWindowManager.create(context);
		XinerActivity.initInjectedView(this,view);
		initView(view);
		return view;
	}
	
	private void initView(View view){
		// Runs before the product below reads Constant.WIDTH and Constant.HEIGHT.
		Utils.getResolution(context);
		result_resolution = Constant.WIDTH * Constant.HEIGHT;
		FitGridView();
		registReceiver();
		
		getHaveXinerNum();
	}
	
	/**
	 * 按屏幕像素总数设置图标大小
	 */
	private void FitGridView() {
		// Only exact pixel counts match: 320×480 = 153600 gives 40px icons, 480×800 = 384000 gives
		// 45, 720×1280 = 921600 and 1080×1920 = 2073600 give 70. Any unlisted size, such as
		// 540×960 = 518400 → 60 versus 600×1024 = 614400 → 60, must match exactly, and any other
		// size falls to the default of 45.
		switch (result_resolution) {
		case 153600:
			fsize = 46;
			setParams40();
			break;
		case 294400:
			fsize = 46;
			setParams45();
			break;
		case 375360:
			fsize = 46;
			setParams45();
			break;
		case 384000:
			fsize = 46;
			setParams45();
			break;
		case 409920:
			fsize = 46;
			setParams45();
			break;
		case 518400:
			fsize = 46;
			setParams60();
			break;
		case 614400:
			fsize = 46;
			setParams60();
			break;
		case 921600:
			setParams70();
			break;
		case 1024000:
			fsize = 46;
			setParams70();
			break;
		case 1944000:
			fsize = 46;
			setParams70();
			break;
		case 2073600:
			fsize = 46;
			setParams70();
			break;
		default:
			setParams45();
			fsize = 46;
			break;
		}
	}
	
	/**
	 * Re-applies each tile's existing layout params unchanged, then gives all four icons 40×40.
	 */
	private void setParams40() {
		LinearLayout.LayoutParams l1 = (LinearLayout.LayoutParams) brand_square_layout.getLayoutParams();
		brand_square_layout.setLayoutParams(l1);
		
		LinearLayout.LayoutParams l2 = (LinearLayout.LayoutParams) zepark_registration_layout.getLayoutParams();
		zepark_registration_layout.setLayoutParams(l2);
		
		LinearLayout.LayoutParams l3 = (LinearLayout.LayoutParams) garden_havexiner_layout.getLayoutParams();
		garden_havexiner_layout.setLayoutParams(l3);
		
		LinearLayout.LayoutParams l4 = (LinearLayout.LayoutParams) my_attention_layout.getLayoutParams();
		my_attention_layout.setLayoutParams(l4);
		
		// A single params object is shared by all four icons. These sizes are raw pixels, and new
		// params replace any margins or gravity set in XML.
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(40, 40);
		yellowpages_brand_square_img.setLayoutParams(p);
		yellowpages_zepark_registration_img.setLayoutParams(p);
		yellowpages_garden_havexiner_img.setLayoutParams(p);
		yellowpages_my_attention_img.setLayoutParams(p);
	}

	/**
	 * Same as setParams40 with 45×45 icons.
	 */
	private void setParams45() {
		LinearLayout.LayoutParams l1 = (LinearLayout.LayoutParams) brand_square_layout.getLayoutParams();
		brand_square_layout.setLayoutParams(l1);
		
		LinearLayout.LayoutParams l2 = (LinearLayout.LayoutParams) zepark_registration_layout.getLayoutParams();
		zepark_registration_layout.setLayoutParams(l2);
		
		LinearLayout.LayoutParams l3 = (LinearLayout.LayoutParams) garden_havexiner_layout.getLayoutParams();
		garden_havexiner_layout.setLayoutParams(l3);
		
		LinearLayout.LayoutParams l4 = (LinearLayout.LayoutParams) my_attention_layout.getLayoutParams();
		my_attention_layout.setLayoutParams(l4);
		
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(45, 45);
		yellowpages_brand_square_img.setLayoutParams(p);
		yellowpages_zepark_registration_img.setLayoutParams(p);
		yellowpages_garden_havexiner_img.setLayoutParams(p);
		yellowpages_my_attention_img.setLayoutParams(p);
	}

	/**
	 * Same as setParams40 with 70×70 icons.
	 */
	private void setParams70() {
		LinearLayout.LayoutParams l1 = (LinearLayout.LayoutParams) brand_square_layout.getLayoutParams();
		brand_square_layout.setLayoutParams(l1);
		
		LinearLayout.LayoutParams l2 = (LinearLayout.LayoutParams) zepark_registration_layout.getLayoutParams();
		zepark_registration_layout.setLayoutParams(l2);
		
		LinearLayout.LayoutParams l3 = (LinearLayout.LayoutParams) garden_havexiner_layout.getLayoutParams();
		garden_havexiner_layout.setLayoutParams(l3);
		
		LinearLayout.LayoutParams l4 = (LinearLayout.LayoutParams) my_attention_layout.getLayoutParams();
		my_attention_layout.setLayoutParams(l4);
		
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(70, 70);
		yellowpages_brand_square_img.setLayoutParams(p);
		yellowpages_zepark_registration_img.setLayoutParams(p);
		yellowpages_garden_havexiner_img.setLayoutParams(p);
		yellowpages_my_attention_img.setLayoutParams(p);
	}

	/**
	 * Same as setParams40 with 60×60 icons.
	 */
	private void setParams60() {
		LinearLayout.LayoutParams l1 = (LinearLayout.LayoutParams) brand_square_layout.getLayoutParams();
		brand_square_layout.setLayoutParams(l1);
		
		LinearLayout.LayoutParams l2 = (LinearLayout.LayoutParams) zepark_registration_layout.getLayoutParams();
		zepark_registration_layout.setLayoutParams(l2);
		
		LinearLayout.LayoutParams l3 = (LinearLayout.LayoutParams) garden_havexiner_layout.getLayoutParams();
		garden_havexiner_layout.setLayoutParams(l3);
		
		LinearLayout.LayoutParams l4 = (LinearLayout.LayoutParams) my_attention_layout.getLayoutParams();
		my_attention_layout.setLayoutParams(l4);
		
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(60, 60);
		yellowpages_brand_square_img.setLayoutParams(p);
		yellowpages_zepark_registration_img.setLayoutParams(p);
		yellowpages_garden_havexiner_img.setLayoutParams(p);
		yellowpages_my_attention_img.setLayoutParams(p);
	}
	
	/**
	 * 获取到有感+的数量
	 */
	private void getHaveXinerNum(){
		// The badge is shown only for a non-empty count other than "0"; an empty count or "0"
		// hides it.
		NewMsgUtil newMsgUtil = new NewMsgUtil(context);
		String num = newMsgUtil.getHaveXinerNum();
		if(!TextUtils.isEmpty(num)&& !"0".equals(num)){
			gardenHavexinerNum.setText(num);
			gardenHavexinerNum.setVisibility(View.VISIBLE);
		}else {
			gardenHavexinerNum.setVisibility(View.GONE);
		}		
	}
	
	/**
	 * Public hook that delegates to the inherited writeData.
	 */
	public void upData(){
		writeData();
	}
	
	
	public void UnboundedKindergartenClick(View v) {
		switch (v.getId()) {
		// 品牌园广场
		case R.id.brand_square_layout:
			windowIntent(BrandKinderGartenActivity.class);

			break;
		// 幼儿园报名
		case R.id.zepark_registration_layout:
			windowIntent(ChooseSignUpActivity.class);

			break;
		case R.id.my_attention_layout:
			windowIntent(MyAttentionActivity.class);
			break;
			//选择绑定幼儿园
		case R.id.binding_btn:
			// Only when CID equals UID, or ADMIN is "1", may a kindergarten be bound; anyone else
			// gets a toast.
			if (Constant.CID.equals(Constant.UID)||"1".equals(Constant.ADMIN)) {
				windowIntent(ChooseKinderGartenActivity.class);
			}else {
				Utils.showToast(context, "您没有权限绑定幼儿园");
			}
			break;
		// 幼儿园精选圈
		case R.id.garden_havexiner_layout:
			windowIntent(KinderGartenHaveXinerActivity.class);

			break;
		default:
			break;
		}
	}
	
	/**
	 * Every target receives relation, boxnum and bname from Constant plus an empty nurseryid and
	 * source. The cast requires context to be an Activity.
	 */
	private void windowIntent(Class<?> goalClass){
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("relation", Constant.RELATIONNAME);
		map.put("boxnum", Constant.BOXNUMBER);
		map.put("bname", Constant.BABYNAME);
		map.put("nurseryid", "");
		map.put("source", "");

		xinerWindowManager.WindowIntentForWard((Activity) context, goalClass,
				 XinerWindowManager.ANIMATION_PUSH_LEFT_IN,
		 XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true, map);
	}
	
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Ignores broadcasts that have no intent or an empty action.
			if (intent == null || TextUtils.isEmpty(intent.getAction())) {
				return;
			}

			String action = intent.getAction();

			if ("cn.com.whtxiner.prompt".equals(action)) {
			// 获取到有感+的数量
				getHaveXinerNum();
			}
		}
	};
	
	/**
	 * 接收系统提示通知广播
	 */
	private void registReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("cn.com.whtxiner.prompt");
		// Registered on context during view creation; pairs with the unregisterReceiver call in
		// onDestroy.
		context.registerReceiver(receiver, intentFilter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver so it no longer refreshes the badge after the fragment is
		// destroyed.
		context.unregisterReceiver(receiver);
	}
	
}
