/*
 * Shows a nursery's sign-up information as a ViewPager of four tabs titled from TAB_CONTENT, with
 * a TabPageIndicator bound to it. The nursery name, id and source come from the window manager's
 * intent parameters and are passed with a start position to SignUpFragmentAdapter. The back button
 * and the back key both return through the window manager.
 */
package cn.com.evrilor.baby_kindergarten.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import cn.com.evrilor.R;
import cn.com.evrilor.baby_kindergarten.adapter.SignUpFragmentAdapter;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.Utils;

import com.viewpagerindicator.TabPageIndicator;
import com.minerix.xiner.uibind.ViewInject;
import com.minerix.xiner.uibind.XinerActivity;
import com.minerix.xiner.window.XinerWindowManager;

import java.util.Map;

public class SignUpActivity extends FragmentActivity {
	private static final String[] TAB_CONTENT = { "新生申请", "入园须知", "招生简章","预留学位" };
	@ViewInject(id = R.id.title_main_textView)
	private MyTextView title;
	@ViewInject(id = R.id.sign_up_top_tab)
	private TabPageIndicator tabPageIndicator;
	@ViewInject(id = R.id.sign_up_content_viewpager)
	private ViewPager contentViewPager;
	@ViewInject(click = "signUpClick", id = R.id.title_left_imageButton)
	private ImageView backButton;
	private XinerWindowManager xinerWindowManager;
	private String nurseryName, source, nurseryid;
	private int mPosition = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_up);
		// View injection and the window manager must be ready before initView sets the views and
		// reads the intent parameters.
		XinerActivity.initInjectedView(this);
		xinerWindowManager = XinerWindowManager.create(this);
		initView();
		initData();
	}

	private void initView() {
		Map<String, Object> intentMap = xinerWindowManager
				.getIntentParam(this);
		nurseryName = String.valueOf(intentMap.get("name"));
		source = String.valueOf(intentMap.get("activityStr"));
		nurseryid = String.valueOf(intentMap.get("nid"));
		// The position is parsed for every source except "MyAttentionActivity", so those callers
		// must pass an integer string; that source keeps position 0.
		if (!"MyAttentionActivity".equals(source)) {
			mPosition = Integer.parseInt(String.valueOf(intentMap
					.get("position")));
		}
		title.setVisibility(View.VISIBLE);
		title.setText(nurseryName);
		backButton.setVisibility(View.VISIBLE);
		backButton.setBackgroundResource(R.drawable.back_xiner_click_file);
	}

	private void initData() {
		SignUpFragmentAdapter adapter = new SignUpFragmentAdapter(
				getSupportFragmentManager(), this, TAB_CONTENT, nurseryid,
				nurseryName, source, mPosition);
		contentViewPager.setAdapter(adapter);
		tabPageIndicator.setViewPager(contentViewPager);
	}

	public void signUpClick(View v) {
		// Clicks that Utils treats as fast double clicks are ignored.
		if (!Utils.isFastDoubleClick()) {
			switch (v.getId()) {
			case R.id.title_left_imageButton:
				BackParentDir();
				break;
			}
		}
	}

	/**
	 * 返回上级界面
	 */
	private void BackParentDir() {
		xinerWindowManager.WindowBack(this, XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT, true);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flg = false;
		// flg stays false for the back key, so that event is reported as not consumed, while other
		// keys return super's result.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			BackParentDir();
		} else {
			flg = super.onKeyDown(keyCode, event);
		}
		return flg;
	}

}
