/*
 * Shows the terms-of-use layout under a titled header and lets the user leave by the title back
 * button or the back key.
 */
package cn.com.evrilor.login_register.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.com.evrilor.R;
import cn.com.evrilor.in.ActivityInterface;

import com.minerix.xiner.uibind.ViewInject;
import com.minerix.xiner.uibind.XinerActivity;
import com.minerix.xiner.window.XinerWindowManager;

public class UseClauseActivity extends Activity implements
		ActivityInterface {
	@ViewInject(click="useClauseActivityClick",id=R.id.title_left_imageButton)
	private ImageButton title_left_imageButton;
	private XinerWindowManager xinerWindowManager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_use_clause);
		XinerActivity.initInjectedView(this);
		xinerWindowManager = XinerWindowManager.create(this);
		initView();
		initData();
	}

	@Override
	public void initView() {
		title_left_imageButton
				.setBackgroundResource(R.drawable.back_xiner_click_file);
		// A View holds only one click listener, so this one replaces any set earlier. A title
		// click therefore finishes with push-right animations and does not go through
		// useClauseActivityClick.
		title_left_imageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}
		});
		title_left_imageButton.setVisibility(View.VISIBLE);
		TextView title_main_textView = (TextView) findViewById(R.id.title_main_textView);
		title_main_textView.setText("用户协议");
		title_main_textView.setVisibility(View.VISIBLE);
	}

	@Override
	public void initData() {
	}

	public void useClauseActivityClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_imageButton:
			// 返回
			xinerWindowManager.WindowBack(this, XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT, true);
			break;
		}
		
	}
	/**
	 * The back key is consumed and handled by WindowBack, so the default finish never runs.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 监控/拦截/屏蔽返回键
			// 返回
			xinerWindowManager.WindowBack(this, XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT, true);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
