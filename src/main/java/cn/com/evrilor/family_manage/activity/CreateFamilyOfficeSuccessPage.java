/*
 * Shows the confirmation screen after a family has been created. onCreate binds the views, then
 * initView reads the head image path and name from the intent params and fills the labels, and
 * initData loads the head image and fills the share text. Both the label and the share content
 * take the family number from the global Constant.FAMILYBOXNUMBER, not from the intent. One click
 * handler serves six views: it shares through ShareUtils, opens ChooseContactsActivity to invite
 * contacts, or goes back to MainActivity. The back key simply returns to the previous window.
 */
package cn.com.evrilor.family_manage.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import cn.com.evrilor.BaseActivity;
import cn.com.evrilor.MainActivity;
import cn.com.evrilor.R;
import cn.com.evrilor.family.activity.ChooseContactsActivity;
import cn.com.evrilor.in.ActivityInterface;
import cn.com.evrilor.utils.CircleImageViewOptions;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.ShareDataBean;
import cn.com.evrilor.utils.ShareUtils;
import cn.com.evrilor.utils.Utils;

import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.minerix.xiner.bitmap.core.DisplayImageOptions;
import com.minerix.xiner.bitmap.core.ImageLoader;
import com.minerix.xiner.uibind.ViewInject;
import com.minerix.xiner.uibind.XinerActivity;
import com.minerix.xiner.window.XinerWindowManager;

import java.util.HashMap;
import java.util.Map;

public class CreateFamilyOfficeSuccessPage extends BaseActivity implements
		ActivityInterface {
	/**
	 * These fields stay null until XinerActivity.initInjectedView runs in onCreate, so no view may
	 * be touched before that call.
	 */
	@ViewInject(id = R.id.title_main_textView)
	private MyTextView title_main_textView;

	@ViewInject(id = R.id.family_create_success_Head)
	private ImageView create_success_familyHead;
	@ViewInject(id = R.id.family_create_success_hint)
	private MyTextView family_create_success_hint;
	@ViewInject(id = R.id.family_serial_number)
	private MyTextView family_serial_number;
	@ViewInject(id = R.id.family_name_text)
	private MyTextView family_name_text;
	/**
	 * The click attribute names CreatePostOfficeSuccessClick below by string, so renaming that
	 * method means changing every one of these strings too.
	 */
	@ViewInject(click = "CreatePostOfficeSuccessClick", id = R.id.family_micro_letter_img)
	private ImageView family_micro_letter_img;
	@ViewInject(click = "CreatePostOfficeSuccessClick", id = R.id.family_micro_letter_text)
	private MyTextView family_micro_letter_text;
	@ViewInject(click = "CreatePostOfficeSuccessClick", id = R.id.family_koukou_img)
	private ImageView family_koukou_img;
	@ViewInject(click = "CreatePostOfficeSuccessClick", id = R.id.family_koukou_text)
	private MyTextView family_koukou_text;
	@ViewInject(click = "CreatePostOfficeSuccessClick", id = R.id.family_in_post_office_btn)
	private MyTextView family_in_post_office_btn;
	@ViewInject(click = "CreatePostOfficeSuccessClick", id = R.id.title_right_textButton)
	private MyTextView title_right_textButton;

	private XinerWindowManager xinerWindowManager;
	private DisplayImageOptions headOptions;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	protected CircleImageViewOptions circleImageViewOptions = CircleImageViewOptions
			.getInstance();
	/**
	 * After initView neither field is null; each holds an empty string when its intent param is
	 * missing or empty.
	 */
	private String name_edit, head_img;

	/**
	 * 友盟分享控制器
	 */
	private final UMSocialService mController = UMServiceFactory
			.getUMSocialService("my.share");
	/**
	 * initData fills this bean once, and every share click hands the same bean to ShareUtils.
	 */
	private ShareDataBean shareDataBean = new ShareDataBean();
	private ShareUtils shareUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_family_success);
		// This must follow setContentView so the ids resolve, and it must come before initView,
		// which dereferences the injected views.
		XinerActivity.initInjectedView(this);
		xinerWindowManager = XinerWindowManager.create(this);
		initView();
		// initData depends on head_img and headOptions, which initView sets, so the two calls must
		// stay in this order.
		initData();
	}

	@Override
	public void initView() {
		shareUtils = new ShareUtils(this, mController);

		Map<String, Object> map = xinerWindowManager.getIntentParam(this);
		// A missing key yields null, which TextUtils.isEmpty treats as empty, so the field falls
		// back to "". A value that is not a String would throw ClassCastException at the cast.
		if (!TextUtils.isEmpty((String) map.get("head_img"))) {
			head_img = (String) map.get("head_img");
		} else {
			head_img = "";
		}
		if (!TextUtils.isEmpty((String) map.get("name_edit"))) {
			name_edit = (String) map.get("name_edit");
		} else {
			name_edit = "";
		}

		headOptions = circleImageViewOptions.getOptionsHead(false);

		title_main_textView.setVisibility(View.VISIBLE);
		title_main_textView.setText("创建家族");

		family_create_success_hint.setText("恭喜您， 家族创建成功！");
		// For example, a name_edit of "Li" displays "Li家族", and an empty name shows only "家族".
		family_name_text.setText(name_edit + "家族");
		title_right_textButton.setVisibility(View.VISIBLE);
		title_right_textButton.setText("进入家族");
		family_serial_number.setText("家族编号:" + Constant.FAMILYBOXNUMBER);
		family_in_post_office_btn.setText("邀请邮局中的好友");

	}

	@Override
	public void initData() {
		setBabyHead();
		shareDataBean.setTitle("我在“儿童邮局”创建了家族，大家一起来聊个天，组织个活动啥的");
		shareDataBean.setContent("家族编号:" + Constant.FAMILYBOXNUMBER);
	}

	private void setBabyHead() {
		// Builds the full path for an 80 by 80 version of head_img before handing it to the image
		// loader.
		String picUrl = Utils.getWholeResourcePath(this, head_img, 80, 80);
		imageLoader.displayImage(picUrl, create_success_familyHead, headOptions);
	}

	/**
	 * 分享、邀请好友及进入家族的点击事件
	 * */
	public void CreatePostOfficeSuccessClick(View v) {
		switch (v.getId()) {
		case R.id.family_micro_letter_img:
		case R.id.family_micro_letter_text:
			// The second argument picks the share target inside ShareUtils: the micro_letter views
			// pass 0 and the koukou views pass 2.
			shareUtils.initContent(shareDataBean, 0);
			break;
		case R.id.family_koukou_img:
		case R.id.family_koukou_text:
			shareUtils.initContent(shareDataBean, 2);
			break;
		case R.id.family_in_post_office_btn:
			Map<String, Object> map = new HashMap<String, Object>();
			// The invite screen gets the family number together with a source label naming the
			// caller.
			map.put("familynum", Constant.FAMILYBOXNUMBER);
			map.put("source", "FamilyCreateInforActivity");
			xinerWindowManager.WindowIntentForWard(this,
					ChooseContactsActivity.class, XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true, map);
			break;
		case R.id.title_right_textButton:
			Map<String, Object> mpp = new HashMap<String, Object>();
			// The key is spelled "form" here and is passed on as written.
			mpp.put("form", "0");
			mpp.put("haveBabyStatus", Constant.ISHAVEBABY);
			xinerWindowManager.WindowIntentBack(this, MainActivity.class, XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT,
					true, mpp);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed by returning true, so only BackParentDir's own window transition runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			BackParentDir();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void BackParentDir() {
		xinerWindowManager.WindowBack(this, XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT, true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private static final int BINDING_PHONE_BACK_CODE = 0;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// For request code 0 with null data the method returns without calling super. With
		// non-null data it falls through, because that case has no break, into default, which
		// calls super just as it does for every other code.
		switch (requestCode) {
		case BINDING_PHONE_BACK_CODE:
			if (data == null) {
				return;
			}
		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}
}
