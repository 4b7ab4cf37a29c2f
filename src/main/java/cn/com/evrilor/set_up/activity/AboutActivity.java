/*
 * Shows the about page of the settings module. onCreate inflates the layout, creates the window
 * manager, then sets up the title bar and writes the app version with a "V" prefix. Both the
 * title-bar back button and the hardware back key go through justBack, which leaves the screen
 * through XinerWindowManager with push-right animations.
 */
package cn.com.evrilor.set_up.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.com.evrilor.R;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.Utils;

import com.minerix.xiner.window.XinerWindowManager;

/**
 * @description : 设置模块-关于页
 */

public class AboutActivity extends Activity implements View.OnClickListener {

	private XinerWindowManager xinerWindowManager;
	private MyTextView about_version;
	private String appVersion;//版本号
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		// Created before initView registers the click listener, so justBack never finds this field
		// null.
		xinerWindowManager = XinerWindowManager.create(this);
		
		initView();
		initData();
	}

	private void initView() {
		
		ImageButton title_left_imageButton = (ImageButton) findViewById(R.id.title_left_imageButton);
		title_left_imageButton.setBackgroundResource(R.drawable.back_xiner_click_file);
		title_left_imageButton.setOnClickListener(this);
		title_left_imageButton.setVisibility(View.VISIBLE);

		TextView title_main_textView=(TextView) findViewById(R.id.title_main_textView);
		title_main_textView.setText("关于");
		title_main_textView.setVisibility(View.VISIBLE);
		
		about_version = (MyTextView) findViewById(R.id.about_version);
		// Read once when the screen is built; for a version name of 1.2.0 the label shows
		// "V1.2.0".
		appVersion = Utils.versionName(this);
		about_version.setText("V"+appVersion);
	}

	private void initData() {
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_imageButton:
			justBack();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Keeps the exit animation the same whether the title button or the hardware key is used.
	 */
	private void justBack(){
		xinerWindowManager.WindowBack(this, XinerWindowManager.ANIMATION_PUSH_RIGHT_IN,XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT, true);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK){
			justBack();
			// Returning true consumes the key, so the default back handling in super does not also
			// run.
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
}
