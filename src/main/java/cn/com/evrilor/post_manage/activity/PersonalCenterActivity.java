package cn.com.evrilor.post_manage.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.com.evrilor.BaseActivity;
import cn.com.evrilor.R;
import cn.com.evrilor.baby.activity.MyDynamicActivity;
import cn.com.evrilor.baby.activity.MyOtherDiaryActivity;
import cn.com.evrilor.baby.activity.MyRecordActivity;
import cn.com.evrilor.draft_box.activity.DraftBoxActivtiy;
import cn.com.evrilor.family_manage.activity.FamilyManageActivity;
import cn.com.evrilor.in.ActivityInterface;
import cn.com.evrilor.myorder.activity.MyOrderActivity;
import cn.com.evrilor.personal_manage.activity.PersonalDataActivity;
import cn.com.evrilor.utils.CircleImageViewOptions;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.ContastUtil;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.NewMsgUtil;
import cn.com.evrilor.utils.Utils;

import com.minerix.xiner.bitmap.core.DisplayImageOptions;
import com.minerix.xiner.bitmap.core.ImageLoader;
import com.minerix.xiner.uibind.ViewInject;
import com.minerix.xiner.uibind.XinerActivity;
import com.minerix.xiner.window.XinerWindowManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 个人中心
 * 
 */
public class PersonalCenterActivity extends BaseActivity implements
		ActivityInterface {
	@ViewInject(id = R.id.title_main_textView)
	private MyTextView title;
	@ViewInject(click = "personalCenterClick", id = R.id.title_left_imageButton)
	private ImageView backButton;
	@ViewInject(click = "personalCenterClick", id = R.id.account_RelativeLayout)
	private RelativeLayout account_RelativeLayout;
	@ViewInject(id = R.id.account_name)
	private MyTextView account_name;
	@ViewInject(id = R.id.account_bhead)
	private ImageView account_bhead;
	@ViewInject(click = "personalCenterClick", id = R.id.post_manage_RelativeLayout)
	private RelativeLayout post_manage_RelativeLayout;
	@ViewInject(click = "personalCenterClick", id = R.id.family_management_RelativeLayout)
	private RelativeLayout mailbox_management_RelativeLayout;
	@ViewInject(click = "personalCenterClick", id = R.id.baby_diary_RelativeLayout)
	private RelativeLayout baby_diary_RelativeLayout;
	@ViewInject(click = "personalCenterClick", id = R.id.my_dynamic_RelativeLayout)
	private RelativeLayout my_dynamic_RelativeLayout;
	@ViewInject(click = "personalCenterClick", id = R.id.family_history_RelativeLayout)
	private RelativeLayout family_history_RelativeLayout;
	@ViewInject(click = "personalCenterClick", id = R.id.my_file_RelativeLayout)
	private RelativeLayout my_file_RelativeLayout;
	@ViewInject(click = "personalCenterClick", id = R.id.my_drafts_RelativeLayout)
	private RelativeLayout my_drafts_RelativeLayout;
	@ViewInject(click = "personalCenterClick", id = R.id.my_order_RelativeLayout)
	private RelativeLayout my_order_RelativeLayout;
	@ViewInject(id = R.id.post_manage_num)
	private MyTextView postManagNum;// 投递管理提示数目
	@ViewInject(id = R.id.family_management_num)
	private MyTextView familyManagementNum;// 家庭管理通知数目
	private Map<String, Object> intentMap = new HashMap<String, Object>();
	private String username = "";
	private static DisplayImageOptions options;// 图片加载设置
	protected static ImageLoader imageLoader = ImageLoader.getInstance();// 显示头像方法
	protected CircleImageViewOptions circleImageViewOptions = CircleImageViewOptions
			.getInstance();
	private XinerWindowManager xinerWindowManager;

	private ContastUtil contastUtil;// 获取配置文件方法类
	private final int EDIT_PERSON_DATA_CODE = 0x00;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_center);
		// Must follow setContentView, because the injected views are looked up in that layout, and
		// must precede initView, which uses them.
		XinerActivity.initInjectedView(this);
		xinerWindowManager = XinerWindowManager.create(this);
		initView();
		initData();

	}

	@Override
	public void initView() {
		backButton.setVisibility(View.VISIBLE);
		backButton.setBackgroundResource(R.drawable.back_xiner_click_file);
		title.setVisibility(View.VISIBLE);
		title.setText(R.string.personal_center_textStr);

		// Must be created before changeContent, which reads the display name through it.
		contastUtil = new ContastUtil(this);
		// This field is static, so each new instance overwrites the head image options used by
		// every instance.
		options = circleImageViewOptions.getOptionsHead(true);
		initManageNum();
		changeContent();
	}

	/**
	 * 更新头像，姓名，等内容
	 */
	private void changeContent() {
		username = this.getSharedPreferences("user_data", Context.MODE_PRIVATE)
				.getString("username", "");
		// The name from the config info for the current UID takes priority; the saved login
		// username is shown only when that value is empty.
		if (TextUtils.isEmpty(contastUtil.getContastInfo(Constant.UID,
				3))) {
			account_name.setText(username);
		} else {
			account_name.setText(contastUtil.getContastInfo(Constant.UID,
					3));
		}
		// The avatar is requested at 120 by 120 for the current UID.
		String imgUrl = Utils.getAvatarUrl(PersonalCenterActivity.this,
				Constant.UID, 120, 120);
		imageLoader.displayImage(imgUrl, account_bhead, options);
		// The receiver is registered here, and onDestroy unregisters it.
		registReceiver();
	}

	@Override
	public void initData() {

	}

	public void personalCenterClick(View v) {
		// Clicks that come too soon after the previous one are ignored, so a double tap cannot
		// open a screen twice.
		if (!Utils.isFastDoubleClick()) {
			switch (v.getId()) {
			case R.id.account_RelativeLayout:// 账号管理

				// The request code is set before forwarding so the result comes back to
				// onActivityResult as EDIT_PERSON_DATA_CODE.
				xinerWindowManager.setRequestCode(EDIT_PERSON_DATA_CODE);
				xinerWindowManager.WindowIntentForWard(this,
						PersonalDataActivity.class, XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true);

				break;
			case R.id.post_manage_RelativeLayout:// 投递管理
				xinerWindowManager.WindowIntentForWard(this,
						PostManageActivity.class, XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true);
				break;
			case R.id.family_management_RelativeLayout:// 家庭管理
				xinerWindowManager.WindowIntentForWard(this,
						FamilyManageActivity.class, XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true);
				break;
			case R.id.baby_diary_RelativeLayout:// 宝宝日记
				// Baby diary and family history open the same screen and differ only by "cate":
				// "grow" here, "micro" below.
				intentMap.put("source", "personalCenter");
				intentMap.put("cate", "grow");
				windowIntent(MyOtherDiaryActivity.class);
				break;

			case R.id.my_dynamic_RelativeLayout:// 我的动态
				xinerWindowManager.WindowIntentForWard(this,
						MyDynamicActivity.class, XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true);
				break;

			case R.id.family_history_RelativeLayout:// 亲情大事件
				intentMap.put("source", "personalCenter");
				intentMap.put("cate", "micro");
				windowIntent(MyOtherDiaryActivity.class);
				break;

			case R.id.my_file_RelativeLayout:// 我的档案
				xinerWindowManager.WindowIntentForWard(this,
						MyRecordActivity.class, XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true);
				break;
			case R.id.my_drafts_RelativeLayout:// 草稿箱
				xinerWindowManager.WindowIntentForWard(this,
						DraftBoxActivtiy.class, XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true);
				break;
			case R.id.my_order_RelativeLayout:// 我的订单
			// Orders open only when this check passes; otherwise the click does nothing.
			if(Utils.experienceAccountcommon(this)){
				xinerWindowManager.WindowIntentForWard(this,MyOrderActivity.class, XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true);
			}
				break;
			case R.id.title_left_imageButton:

				BackParentDir();
				break;
			default:
				break;
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case EDIT_PERSON_DATA_CODE:
			if (data != null) {// 修改完个人资料返回数据
				changeContent();
				break;
			}
			return;

		default:
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	private void windowIntent(Class<?> goalClass) {
		xinerWindowManager.WindowIntentForWard(this, goalClass, XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true,
				intentMap);
		// Cleared after each forward so the "source"/"cate" extras of one click never carry into
		// the next.
		intentMap.clear();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back is routed to BackParentDir, and super is not called for this key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			BackParentDir();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * 返回上级界面
	 */
	private void BackParentDir() {
		xinerWindowManager
				.WindowBack(PersonalCenterActivity.this, XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT, true);
	}
	private void registReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.com.whtxiner.prompt");
		registerReceiver(centerReceiver, filter);
	}
	
	private BroadcastReceiver centerReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Any broadcast with a non-empty action redraws the badges, and the filter admits only
			// the prompt action.
			if (intent != null
					&& !TextUtils.isEmpty(intent.getAction())) {// 接收通知
				initManageNum();
			}

		}
	};
	
	private void initManageNum(){
		// A count is shown only when it is non-empty and not "0"; otherwise its badge is hidden.
		if (!TextUtils.isEmpty(Constant.MAIL_MANAGER_NUM)
				&& !"0".equals(Constant.MAIL_MANAGER_NUM)) {
			postManagNum.setText(Constant.MAIL_MANAGER_NUM);
			postManagNum.setVisibility(View.VISIBLE);
		} else {
			postManagNum.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(Constant.FAMILY_MANAGER_NUM)
				&& !"0".equals(Constant.FAMILY_MANAGER_NUM)) {
			familyManagementNum.setVisibility(View.VISIBLE);
			familyManagementNum.setText(Constant.FAMILY_MANAGER_NUM);
		} else {
			familyManagementNum.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(centerReceiver);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// The counts are fetched again before the badges are redrawn, so returning to this screen
		// shows current numbers.
		NewMsgUtil newMsgUtil=new NewMsgUtil(this);
		newMsgUtil.getManageNum();
		initManageNum();
		
	}
}
