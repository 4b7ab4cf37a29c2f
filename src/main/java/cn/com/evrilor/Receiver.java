/*
 * Restarts background services on each minute tick. When a TIME_TICK broadcast arrives, it scans
 * the running services by class name. If ReportService is missing, it starts it with type 1 and a
 * three-minute interval; if PushService is missing, it starts that too. Any exception, including
 * one from a null action, is printed and the tick is ignored.
 */
package cn.com.evrilor;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.com.evrilor.service.PushService;

/**
 * 时间广播接收者，检查服务是否在运行，未运行则重新开启
 */
public class Receiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
		boolean isServiceRunning = false;
		boolean isIMServiceRunning = false;
		if (intent.getAction().equals("android.intent.action.TIME_TICK")) {
			ActivityManager manager = (ActivityManager) UILApplication.getContext().getSystemService(Context.ACTIVITY_SERVICE); 
			// Integer.MAX_VALUE asks for every running service the list can hold.
			for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) { 
			    if ("cn.com.evrilor.ReportService".equals(service.service.getClassName()))  { 
			    	isServiceRunning = true;
			    }
				if ("cn.com.evrilor.service.PushService".equals(service.service.getClassName())) {
					isIMServiceRunning = true;
				}
			}
			if (!isServiceRunning) {
				reStartService(context, 1, 3);
			}
			if (!isIMServiceRunning) {
				// 开启推送服务
				PushService.actionStart(context);
			}
		}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
    /**
	 * 重新开启service
	 * @param context	上下文对象
	 * @param actionType 	执行操作的类型
	 * @param time			循环时间间隔（分钟）
	 */
	protected void reStartService(Context context,int actionType,int time){
		try{
			Intent intent = new Intent(context,ReportService.class);  
			intent.putExtra("type", String.valueOf(actionType));
			// Minutes are converted to milliseconds and sent as text, so 3 becomes "180000".
			intent.putExtra("time", String.valueOf(time*60*1000));		
			context.startService(intent); 
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
