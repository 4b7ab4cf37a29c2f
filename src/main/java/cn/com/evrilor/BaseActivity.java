/*
 * Base activity that, after DataPostActivity's setup in onCreate, runs Utils.initStart when
 * Constant.KEY is empty and then calls NetSwitch on the NetWorkURL singleton.
 */
package cn.com.evrilor;

import android.os.Bundle;
import android.text.TextUtils;

import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.NetWorkURL;
import cn.com.evrilor.utils.Utils;

/**
 * 所有的页面都要继承这个页面
 * 
 * 
 */
public class BaseActivity extends DataPostActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initUserInfo();
	}
	
	/**
	 * 
	 * 获取用户信息
	 * 
	 */
	private void initUserInfo() {
		
		if(TextUtils.isEmpty(Constant.KEY))
			Utils.initStart(BaseActivity.this);
		
		NetWorkURL netWorkURL = NetWorkURL.getInstance();
		netWorkURL.NetSwitch();
		
	}
	
}
