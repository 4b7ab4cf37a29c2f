/*
 * A base activity that finishes when the app broadcasts the exit action and then ends the whole
 * process. The receiver registered in onCreate sets a static flag, starts a service by its action
 * within this package, and finishes the activity. onDestroy unregisters the receiver and, once the
 * flag is set, kills the process. Because the flag is static, any MyActivity destroyed later also
 * kills the process.
 */
package cn.com.evrilor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

/**
 * Activity的基类
 */
public class MyActivity extends BaseActivity {
    public static final String MAIN_ACTIVITY_EXIT_ACTION = "cn.com.evrilor.MyActivity.exitApp";
    private static boolean bExitApp = false;
	private final BroadcastReceiver broadCastReceive = new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			if(MAIN_ACTIVITY_EXIT_ACTION.equals(intent.getAction())) {
			    MyActivity.bExitApp = true;
			    
			    Intent i = new Intent("cn.com.evrilor.service.MyService.deleteFiles");
			    // setPackage makes the service intent explicit to this app; Android 5.0 and later
			    // reject implicit service intents.
			    i.setPackage(getPackageName());
                startService(i);
				finish();
			}
			"android.intent.action.PACKAGE_REMOVED".equals(intent.getAction());
			"android.intent.action.PACKAGE_ADDED".equals(intent.getAction());
		}
		
	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initReceiver();
	}
	
	public void initReceiver() {
		IntentFilter intentFilter = new IntentFilter(MAIN_ACTIVITY_EXIT_ACTION);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			// On Android 13 and later the receiver is registered as not exported, so broadcasts
			// from other apps are not delivered to it.
			registerReceiver(broadCastReceive, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(broadCastReceive, intentFilter);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if(broadCastReceive != null) {
            unregisterReceiver(broadCastReceive);
        }
		if (bExitApp){
		    android.os.Process.killProcess(android.os.Process.myPid());
		}
	}
}
