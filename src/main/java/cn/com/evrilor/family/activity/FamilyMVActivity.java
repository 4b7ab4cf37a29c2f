/*
 * Shows a placeholder page whose title, two lines of text and background depend on the "source"
 * intent parameter. Back navigation is available from both the title button and the hardware back
 * key. onCreate binds the annotated views and creates the window manager before initView and
 * initData use them.
 */
package cn.com.evrilor.family.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;

import cn.com.evrilor.BaseActivity;
import cn.com.evrilor.R;
import cn.com.evrilor.in.ActivityInterface;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.Utils;

import com.minerix.xiner.uibind.ViewInject;
import com.minerix.xiner.uibind.XinerActivity;
import com.minerix.xiner.window.XinerWindowManager;

public class FamilyMVActivity extends BaseActivity implements ActivityInterface {
	
	@ViewInject(click="familyMVClick", id=R.id.title_left_imageButton)
	private ImageButton backBtn;
	@ViewInject(id=R.id.title_main_textView)
	private MyTextView title;
	@ViewInject(id=R.id.family_mv_onetext)
	private MyTextView family_mv_onetext;
	@ViewInject(id=R.id.family_mv_twotext)
	private MyTextView family_mv_twotext;
	
	@ViewInject(id=R.id.family_mv_main_bg)
	private View main_bg;
	private XinerWindowManager xinerWindowManager;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_family_mv);
    	XinerActivity.initInjectedView(this);
        xinerWindowManager = XinerWindowManager.create(this);
        this.initView();
        initData();
    }

	@Override
	public void initView() {
		title.setVisibility(View.VISIBLE);
		backBtn.setBackgroundResource(R.drawable.back_xiner_click_file);
		backBtn.setVisibility(View.VISIBLE);
	}

	@Override
	public void initData() {
		// String.valueOf turns a missing value into "null", so anything other than exactly "MV",
		// including no parameter at all, shows the smart-home page.
		String str = String.valueOf(xinerWindowManager.getIntentParam(FamilyMVActivity.this).get("source"));
		if("MV".equals(str)) {
			title.setText("MV");
			family_mv_onetext.setText("即将开放  敬请期待");
			family_mv_twotext.setText("");
			main_bg.setBackgroundResource(R.drawable.family_mv_bg);
		} else {
			title.setText("智慧家居");
			family_mv_onetext.setText("便捷、安全、环保、节能的生活");
			family_mv_twotext.setText("即将到来");
			main_bg.setBackgroundResource(R.drawable.family_wisdom_house_bg);
		}
	}

	public void familyMVClick(View v){
    	// Clicks that Utils.isFastDoubleClick reports as coming too soon after the previous one
    	// are dropped, so a double tap triggers only one back navigation.
    	if(!Utils.isFastDoubleClick()){
			switch (v.getId()){
				case R.id.title_left_imageButton:
					backToParent();
					break;
			}
		}
    }
	 
	 @Override  
     public boolean onKeyDown(int keyCode, KeyEvent event) {  
         boolean bool = true;  
         // The back key is consumed and true is returned, so the animated return used by the title
         // button replaces the default finish.
         if (keyCode == KeyEvent.KEYCODE_BACK) {  
             backToParent();  
         } else {  
             bool = super.onKeyDown(keyCode, event);  
         }  
         return bool;  
    } 
	 
	 private void backToParent(){
	    	// Closes this screen with the push-right enter and exit animations.
	    	xinerWindowManager.WindowBack(FamilyMVActivity.this, XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT);
	    }
}
