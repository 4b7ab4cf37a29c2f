/*
 * Shows one kindergarten's detail screen. It reads the kindergarten's id, name, logo and phone
 * from the kinder_data preferences, builds six tab pages in a view pager, and opens on a tab
 * chosen from the launching intent's source. A bottom bar offers follow, address, sign-up,
 * messages and dialing. Follow is the only action that makes a request, through the detail model,
 * whose result comes back through OnSuccessResponse or OnFailedResponse. onCreate must bind the
 * injected views and create the window manager before initView, and initView must settle mPosition
 * before initData selects the tab.
 */
package cn.com.evrilor.baby_kindergarten.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import cn.com.evrilor.R;
import cn.com.evrilor.baby_kindergarten.adapter.KinderGartenDetailFragmentAdapter;
import cn.com.evrilor.baby_kindergarten.model.KinderGartenDetailModel;
import cn.com.evrilor.in.ActivityInterface;
import cn.com.evrilor.in.ServerResponse;
import cn.com.evrilor.utils.MyProgressDialog;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.Utils;

import com.viewpagerindicator.TabPageIndicator;
import com.minerix.xiner.uibind.ViewInject;
import com.minerix.xiner.uibind.XinerActivity;
import com.minerix.xiner.window.XinerWindowManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * 幼儿园详情界面：概况、公告、宝宝动态、食谱、作品、评价六个标签，<br>
 * 以及关注、地址、报名、园所有信儿、拨打电话。幼儿园数据从"kinder_data"中读取。
 */
public class KinderGartenDetailActivity extends FragmentActivity implements ActivityInterface, ServerResponse {

	/**
	 * The order matters: index 1 must stay the announcement tab to match ANNOUNCEMENT_TAB, and the
	 * adapter builds its pages from this array.
	 */
	private static final String[] TAB_CONTENT = { "概况", "公告", "宝宝动态", "食谱", "作品", "评价" };
	/** 公告标签的位置 */
	private static final int ANNOUNCEMENT_TAB = 1;

	/**
	 * initInjectedView in onCreate binds each ViewInject field. The click value is the handler's
	 * method name, so renaming kinderGartenDetailClick detaches every button that names it.
	 */
	@ViewInject(id = R.id.title_main_textView)
	private MyTextView title;
	@ViewInject(id = R.id.title_left_imageButton, click = "kinderGartenDetailClick")
	private ImageView backButton;
	@ViewInject(id = R.id.kinder_garten_detail_top_tab)
	private TabPageIndicator tabPageIndicator;
	@ViewInject(id = R.id.kinder_garten_detail_viewpager)
	private ViewPager contentViewPager;
	@ViewInject(id = R.id.kinder_garten_detail_attention_text, click = "kinderGartenDetailClick")
	private MyTextView attentionText;
	@ViewInject(id = R.id.kinder_garten_detail_address_text, click = "kinderGartenDetailClick")
	private MyTextView addressText;
	@ViewInject(id = R.id.kinder_garten_detail_signup_text, click = "kinderGartenDetailClick")
	private MyTextView signUpText;
	@ViewInject(id = R.id.kinder_garten_detail_xiner_text, click = "kinderGartenDetailClick")
	private MyTextView xinerText;
	@ViewInject(id = R.id.kinder_garten_detail_call_text, click = "kinderGartenDetailClick")
	private MyTextView callText;

	private XinerWindowManager xinerWindowManager;
	private KinderGartenDetailModel kinderGartenDetailModel;
	private MyProgressDialog myProgressDialog;
	/**
	 * These are read from kinder_data in initView, and each defaults to an empty string, never
	 * null, when its key is absent.
	 */
	private String nid, nname, logo, telephone;
	/** 打开本页的来源 */
	private String source;
	/** 打开时显示的标签 */
	private int mPosition = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kinder_garten_detail);
		XinerActivity.initInjectedView(this);
		xinerWindowManager = XinerWindowManager.create(this);
		initView();
		initData();
	}

	@Override
	public void initView() {
		SharedPreferences kinderData = getSharedPreferences("kinder_data", MODE_PRIVATE);
		nid = kinderData.getString("nid", "");
		nname = kinderData.getString("nname", "");
		logo = kinderData.getString("logo", "");
		telephone = kinderData.getString("telephone", "");

		Map<String, Object> intentMap = xinerWindowManager.getIntentParam(this);
		// String.valueOf turns a missing source into the text "null". The equals checks below then
		// fall through and tab 0 stays selected.
		source = String.valueOf(intentMap.get("source"));
		// mPosition is read as text and parsed. If the key is missing, String.valueOf yields
		// "null" and parseInt throws NumberFormatException.
		if ("InformationSubmit".equals(source)) {
			// 报名提交后回到报名时所在的标签
			mPosition = Integer.parseInt(String.valueOf(intentMap.get("mPosition")));
		} else if ("KindergartenEventRegistration".equals(source)) {
			// 开放日报名从公告进入，回到公告
			mPosition = ANNOUNCEMENT_TAB;
		}

		title.setVisibility(View.VISIBLE);
		title.setText(nname);
		backButton.setVisibility(View.VISIBLE);
		backButton.setBackgroundResource(R.drawable.back_xiner_click_file);
		// 从我的关注进入的幼儿园已经关注
		if ("myAttention".equals(source)) {
			attentionText.setVisibility(View.GONE);
		}

		// The model is created only after the views exist and registers this activity as its
		// listener, so attention() depends on initView having run.
		kinderGartenDetailModel = new KinderGartenDetailModel(this);
		kinderGartenDetailModel.addResponseListener(this);
	}

	@Override
	public void initData() {
		// The indicator is attached only after setAdapter gives the pager its pages, and
		// setCurrentItem then uses the mPosition settled in initView.
		KinderGartenDetailFragmentAdapter adapter = new KinderGartenDetailFragmentAdapter(
				getSupportFragmentManager(), this, TAB_CONTENT);
		contentViewPager.setAdapter(adapter);
		tabPageIndicator.setViewPager(contentViewPager);
		tabPageIndicator.setCurrentItem(mPosition);
	}

	/** 点击事件 */
	public void kinderGartenDetailClick(View v) {
		// When Utils.isFastDoubleClick reports true, the tap is ignored for every button.
		if (Utils.isFastDoubleClick()) {
			return;
		}
		switch (v.getId()) {
		case R.id.title_left_imageButton:
			BackParentDir();
			break;
		case R.id.kinder_garten_detail_attention_text:
			attention();
			break;
		case R.id.kinder_garten_detail_address_text:
			xinerWindowManager.WindowIntentForWard(this, KindergartenAddressActivity.class, XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true);
			break;
		case R.id.kinder_garten_detail_signup_text:
			Map<String, Object> signUpMap = new HashMap<String, Object>();
			signUpMap.put("name", nname);
			signUpMap.put("nid", nid);
			signUpMap.put("activityStr", "KinderGartenDetailActivity");
			// Passes the index of the tab currently shown under the key position, alongside the
			// kindergarten's name and nid.
			signUpMap.put("position", contentViewPager.getCurrentItem());
			xinerWindowManager.WindowIntentForWard(this, SignUpActivity.class, XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true, signUpMap);
			break;
		case R.id.kinder_garten_detail_xiner_text:
			Map<String, Object> xinerMap = new HashMap<String, Object>();
			xinerMap.put("nid", nid);
			xinerMap.put("logo", logo);
			xinerMap.put("name", nname);
			xinerWindowManager.WindowIntentForWard(this, KinderGartenHaveXinerDialogueActivity.class, XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true, xinerMap);
			break;
		case R.id.kinder_garten_detail_call_text:
			// An empty number, which is also what a missing telephone preference gives, shows a
			// toast instead of opening the dialer.
			if (TextUtils.isEmpty(telephone)) {
				Utils.showToast(this, R.string.kinder_no_telephone_str);
			} else {
				// ACTION_DIAL only opens the dialer with the number filled in, so it needs no call
				// permission.
				startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + telephone)));
			}
			break;
		}
	}

	/** 关注幼儿园 */
	private void attention() {
		// The dialog is created on the first follow tap and reused for later ones.
		if (myProgressDialog == null) {
			myProgressDialog = new MyProgressDialog(this, true);
		}
		myProgressDialog.show();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("nid", nid);
		// Only nid is sent, and the outcome returns through the listener methods below, which both
		// close the dialog.
		kinderGartenDetailModel.StartRequest(map);
	}

	private void dismissDialog() {
		if (myProgressDialog != null && myProgressDialog.isShowing()) {
			myProgressDialog.dismiss();
		}
	}

	@Override
	public void OnSuccessResponse(String code) throws JSONException {
		// On success the label changes and clicks are turned off, so the same kindergarten cannot
		// be followed twice from this screen.
		dismissDialog();
		Utils.showToast(this, R.string.kinder_attention_success_str);
		attentionText.setText(R.string.already_attention_str);
		attentionText.setClickable(false);
	}

	@Override
	public void OnFailedResponse(int errorNo, String strMsg, String code) throws JSONException {
		// Failure closes the dialog and shows the server message, and the follow button stays
		// clickable for another try.
		dismissDialog();
		Utils.requestFailedToast(this, strMsg);
	}

	/** 返回上级界面 */
	private void BackParentDir() {
		xinerWindowManager.WindowBack(this, XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT, true);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key takes the same animated WindowBack path as the title button. It returns
		// false instead of passing the key to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			BackParentDir();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
