/*
 * Shows a prompt screen for a user with no family, with one button that opens CreateFamilyActivity
 * and another that opens RelevanceFamilyActivity. initView binds the labels and fills them from
 * the shared Constant.ISHAVEFAMILY, then registers noFamilyReceiver on the constructor context.
 * Two broadcast actions can switch the labels between the pending-application state and the
 * default state. The fragment calls writeData from FragmentDatapost depending on the shared
 * Constant.FRAGMENT_VIEWID.
 */
package cn.com.evrilor.family.activity;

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

import cn.com.evrilor.FragmentDatapost;
import cn.com.evrilor.R;
import cn.com.evrilor.family_manage.activity.CreateFamilyActivity;
import cn.com.evrilor.family_manage.activity.RelevanceFamilyActivity;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.MyTextView;

import com.minerix.xiner.uibind.XinerActivity;
import com.minerix.xiner.window.XinerWindowManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 没有家族时的提示界面
 */
@SuppressLint("ValidFragment")
public class NoFamilyDynamicFragment extends FragmentDatapost implements
		View.OnClickListener {
	/**
	 * initView binds these labels and initNoFamilyData rewrites them, so they must be set before
	 * noFamilyReceiver handles any broadcast.
	 */
	private MyTextView succeed_hint_bigtext;
	private MyTextView succeed_hint_text;
	private MyTextView create_family_text;
	private MyTextView relevance_family_text;

	private XinerWindowManager xinerWindowManager;
	/**
	 * The constructor context creates the window manager and is used to register and unregister
	 * the receiver. It is cast to Activity for navigation, so it must be an Activity.
	 */
	private Context context;
	/**
	 * 初始化
	 */
	public NoFamilyDynamicFragment(Context context) {
		this.context = context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated with a null parent, so layout params from the container are not
		// applied to the root view.
		View view = inflater.inflate(R.layout.activity_nofamily_tips, null);
		xinerWindowManager = XinerWindowManager.create(context);
		// Injection runs first; initView then looks up each view itself with findViewById.
		XinerActivity.initInjectedView(this, view);
		initView(view);

		return view;
	}

	@Override
	public void onPause() {
		super.onPause();
		// On pause, data is written only while Constant.FRAGMENT_VIEWID equals
		// "FamilyDynamicList".
		dynamicUpdata();
	}

	/**
	 * 刷新界面
	 */
	public void dynamicUpdata() {
		if ("FamilyDynamicList".equals(Constant.FRAGMENT_VIEWID)) {
			writeData();
		}
	}

	/**
	 * 刷新界面
	 */
	public void upData() {
		// Unlike dynamicUpdata, any non-empty view id triggers writeData; a null or empty id skips
		// it.
		if (!TextUtils.isEmpty(Constant.FRAGMENT_VIEWID)) {
			writeData();
		}
	}

	/**
	 * 初始化界面
	 */
	private void initView(View view) {
		succeed_hint_bigtext = (MyTextView) view
				.findViewById(R.id.succeed_hint_bigtext);
		succeed_hint_text = (MyTextView) view
				.findViewById(R.id.succeed_hint_text);
		create_family_text = (MyTextView) view
				.findViewById(R.id.create_family_text);
		MyTextView create_family_office_btn = (MyTextView) view
				.findViewById(R.id.create_family_office_btn);
		create_family_office_btn.setOnClickListener(this);
		relevance_family_text = (MyTextView) view
				.findViewById(R.id.relevance_family_text);
		MyTextView parallel_family_office_btn = (MyTextView) view
				.findViewById(R.id.parallel_family_office_btn);
		parallel_family_office_btn.setOnClickListener(this);
		// The labels are seeded from the shared flag before the receiver is registered and can
		// change them.
		initNoFamilyData(Constant.ISHAVEFAMILY);
		registNoBabyReceiver();
	}

	/**
	 * 布局change
	 * 
	 * @param ishaveFamily
	 */
	private void initNoFamilyData(String ishaveFamily) {
		// "-1" selects the pending-application state: the headline names Constant.FAMILY_NAME in
		// gray and the second hint is shown. Any other value, including null, gives the default
		// green headline with the hint hidden. Both branches set the same two button labels.
		if ("-1".equals(ishaveFamily)) {
			succeed_hint_bigtext.setText("您已经申请关联" + Constant.FAMILY_NAME
					+ "家族");
			succeed_hint_bigtext.setTextColor(getResources().getColor(
					R.color.gray_background_61));
			succeed_hint_text.setVisibility(View.VISIBLE);
			succeed_hint_text.setText("请耐心等待家族创建者通过");
			create_family_text.setText(R.string.create_family_textStr);
			relevance_family_text.setText(R.string.relevance_family_textStr);
		} else {
			succeed_hint_bigtext.setText(R.string.succeed_hint_bigtextStr);
			succeed_hint_bigtext.setTextColor(getResources().getColor(
					R.color.green_backgroup_54));
			succeed_hint_text.setVisibility(View.GONE);
			create_family_text.setText(R.string.create_family_textStr);
			relevance_family_text.setText(R.string.relevance_family_textStr);
		}
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 创建家族
		case R.id.create_family_office_btn:
			// The cast throws ClassCastException if the fragment was built with a context that is
			// not an Activity.
			xinerWindowManager.WindowIntentForWard((Activity) context,
					CreateFamilyActivity.class, XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true);
			break;
		// 关联家族
		case R.id.parallel_family_office_btn:
			Map<String, Object> map = new HashMap<String, Object>();
			// The "ActivityStr" parameter tells the opened screen which screen launched it.
			map.put("ActivityStr", "NoFamilyDynamicFragment");
			xinerWindowManager.WindowIntentForWard((Activity) context,
					RelevanceFamilyActivity.class, XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true, map);
			break;
		default:
			break;
		}
	}

	/**
	 * 注册监听器
	 */
	private void registNoBabyReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("cn.com.whtxiner.relate_first_post_family");
		intentFilter.addAction("cn.com.whtxiner.system.messages");
		// onDestroy unregisters this same receiver instance from the same context.
		context.registerReceiver(noFamilyReceiver, intentFilter);
	}

	private BroadcastReceiver noFamilyReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Intents with a null or empty action are ignored.
			if (intent != null && !TextUtils.isEmpty(intent.getAction())) {
				String action = intent.getAction();
				if ("cn.com.whtxiner.relate_first_post_family".equals(action)) {
					String type = intent.getStringExtra("type");
					if ("family".equals(type)) {
						
						// This switches only the labels to the pending state;
						// Constant.ISHAVEFAMILY is left unchanged.
						initNoFamilyData("-1");
					}
				} else if ("cn.com.whtxiner.system.messages".equals(action)) {
					String type = intent.getStringExtra("type");
					// For type "2", a non-empty status of "0" restores the default layout. When
					// status is null or empty, an "add" value of "0" restores the layout and also
					// stores "0" in Constant.ISHAVEFAMILY, so a later initView starts in the
					// default state.
					if ("2".equals(type)) {
						
						String staus = intent.getStringExtra("status");
						if(!TextUtils.isEmpty(staus)){
							if ("0".equals(staus)) {
								initNoFamilyData("0");
							} 
						}else{
							String addDel = intent.getStringExtra("add");
							if("0".equals(addDel)){
								initNoFamilyData("0");
								Constant.ISHAVEFAMILY = "0";
							}
						}
					}
				}
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		context.unregisterReceiver(noFamilyReceiver);
	}
}
