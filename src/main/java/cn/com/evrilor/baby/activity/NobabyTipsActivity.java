/*
 * Binds the tips shown inside a parent view when the user has no baby, and keeps them in step with
 * broadcasts. It is a plain helper object, not an Activity subclass. The constructor injects the
 * views, sets texts for the current state and registers a broadcast receiver on the supplied
 * context. The caller must later call unregistReceiver. The buttons open the create or relate post
 * office screens, and the receiver switches between the no-baby state and the waiting-for-approval
 * state by re-running initView.
 */
package cn.com.evrilor.baby.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.View;

import cn.com.evrilor.R;
import cn.com.evrilor.post_manage.activity.CreatePostOfficeActivity;
import cn.com.evrilor.post_manage.activity.RelatePostOfficeActivity;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.MyTextView;

import com.minerix.xiner.uibind.ViewInject;
import com.minerix.xiner.uibind.XinerActivity;
import com.minerix.xiner.window.XinerWindowManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 没有宝宝时FamilyTabhostActivity提示信息设置
 */
public class NobabyTipsActivity {

	//申请关联后等待通过的提示信息
	@ViewInject(id = R.id.succeed_hint_text)
	private MyTextView succeed_hint_text;
	//提示信息无宝宝时大标题；申请关联后的标题
	@ViewInject(id = R.id.succeed_hint_bigtext)
	private MyTextView succeed_hint_bigtext;
	//创建邮局的提示信息
	@ViewInject(id = R.id.create_post_text)
	private MyTextView create_post_text;
	//无宝宝时关联邮局的提示信息；申请关联后在此位置提示继续关联其他宝宝的邮局
	@ViewInject(id = R.id.relevance_post_text)
	private MyTextView relevance_post_text;
	//创建邮局按钮
	@ViewInject(click = "NobabyTipsClick", id = R.id.create_post_office_btn)
	private MyTextView create_post_office_btn;
	//关联邮局按钮
	@ViewInject(click = "NobabyTipsClick", id = R.id.parallel_post_office_btn)
	private MyTextView parallel_post_office_btn;

	private View view;
	private Context context;
	private XinerWindowManager xinerWindowManager;
	/**
	 * "-1" selects the waiting-for-approval texts; "0" and any other value show the no-baby texts.
	 */
	private String haveBabyStatus;
	private String nameStr;

	/**
	 * 无宝宝时FamilyTabhostActivity提示信息设置
	 * @param context
	 * @param view :父界面
	 * @param haveBabyStatus:区别无宝宝状态和申请关联状态
	 * @param nameStr:宝宝姓名
	 */
	public NobabyTipsActivity(Context context, View view, String haveBabyStatus, String nameStr) {
		super();
		this.context = context;
		this.view = view;
		this.haveBabyStatus = haveBabyStatus;
		this.nameStr = nameStr;
		// Injection must come before initView, which writes to the injected views.
		XinerActivity.initInjectedView(this, view);
		xinerWindowManager = XinerWindowManager.create(context);
		initView();
		registNoBabyReceiver();
	}

	/**
	 * 初始化界面显示状态
	 */
	private void initView() {
		if ("0".equals(haveBabyStatus)) {
			succeed_hint_bigtext.setText("时时刻刻关注宝宝动向");
			succeed_hint_text.setVisibility(View.GONE);
			create_post_text.setText("宝宝还没有自己的专属邮局，您可以");
			relevance_post_text.setText("宝宝已经有了邮局，您可以");
		}else if ("-1".equals(haveBabyStatus)) {
			// The baby name comes from Constant.RELAVANCE_BABYNAME each time this runs, not from
			// the constructor argument.
			succeed_hint_bigtext.setText("您已经申请关联"+Constant.RELAVANCE_BABYNAME+"邮局");
			succeed_hint_text.setVisibility(View.VISIBLE);
			succeed_hint_text.setText("请耐心等待"+Constant.RELAVANCE_BABYNAME+"邮局创建者通过");
			create_post_text.setText("为自己的宝宝创建专属邮局");
			relevance_post_text.setText("继续关联其他宝宝的邮局");
		}else {
			succeed_hint_bigtext.setText("时时刻刻关注宝宝动向");
			succeed_hint_text.setVisibility(View.GONE);
			create_post_text.setText("宝宝还没有自己的专属邮局，您可以");
			relevance_post_text.setText("宝宝已经有了邮局，您可以");
		}
	}

	/**
	 * Both buttons tag the target screen with "ActivityStr" so it knows where it was opened from;
	 * the context must be an Activity for the cast to succeed.
	 */
	public void NobabyTipsClick(View v) {

		switch (v.getId()) {
		case R.id.parallel_post_office_btn:// 关联其他人的post
			Map<String, Object> RelatePostOfficeMap = new HashMap<String, Object>();
			RelatePostOfficeMap.put("ActivityStr", "NobabyTipsActivity");
			xinerWindowManager.WindowIntentForWard((Activity) context,
					RelatePostOfficeActivity.class,
					XinerWindowManager.ANIMATION_PUSH_LEFT_IN,
					XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true, RelatePostOfficeMap);
			break;
		case R.id.create_post_office_btn:// 创建自己的post
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("ActivityStr", "NobabyTipsActivity");
			xinerWindowManager.WindowIntentForWard((Activity) context,
					CreatePostOfficeActivity.class,
					XinerWindowManager.ANIMATION_PUSH_LEFT_IN,
					XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true, map);
			break;
		}
	}

	private BroadcastReceiver noBabyTipReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null && !TextUtils.isEmpty(intent.getAction())) {
				String action = intent.getAction();

				if ("cn.com.whtxiner.relate_first_post_family".equals(action)) {
					String type = intent.getStringExtra("type");
					if ("post".equals(type)) {						
						// A relate broadcast of type "post" moves the tips into the
						// waiting-for-approval state.
						haveBabyStatus = "-1";
						initView();
					}
				}else if("cn.com.whtxiner.system.messages".equals(action)){
					String type = intent.getStringExtra("type");
					if ("1".equals(type)) {
						String staus = intent.getStringExtra("status");
						// A system message of type "1" with status "0" returns the tips to the
						// no-baby state.
						if (!TextUtils.isEmpty(staus) && "0".equals(staus)) {
							haveBabyStatus = "0";
							initView();
						}
					}
				}else if (Constant.REFRESH_DATA.equals(action)) {
					// A refresh of type "baby" also restores the no-baby texts.
					String type = intent.getStringExtra("havebabyfamily");
					if ("baby".equals(type)) {
						haveBabyStatus = "0";
						initView();
					}
				}
			}
		}
	};
	
	/**
	 * 注册广播
	 */
	private void registNoBabyReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("cn.com.whtxiner.relate_first_post_family");
		intentFilter.addAction("cn.com.whtxiner.system.messages");
		intentFilter.addAction(Constant.REFRESH_DATA);
		
		// Registered on the supplied context, so it stays active until unregistReceiver is called
		// on that same context.
		context.registerReceiver(noBabyTipReceiver, intentFilter);
	}

	/**
	 * Must be called exactly once per registration; Android throws IllegalArgumentException for a
	 * receiver that is not registered.
	 */
	public void unregistReceiver() {
		context.unregisterReceiver(noBabyTipReceiver);
	}
}
