/*
 * Works as a started service only; onBind returns null, so nothing can bind to it. When the delete
 * action arrives, it passes three storage paths from Constant to Utils.deleteFile on a new thread
 * and then stops itself. Any other start stops at once.
 */
package cn.com.evrilor.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.Utils;

import java.io.File;

/**
 * 类说明：退出应用时删除临时文件（拍照、压缩、裁剪的图片），由 action cn.com.evrilor.service.MyService.deleteFiles 启动
 */
public class MyService extends Service {

	/** 删除临时文件 */
	public static final String ACTION_DELETE_FILES = "cn.com.evrilor.service.MyService.deleteFiles";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		if (intent != null && ACTION_DELETE_FILES.equals(intent.getAction())) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					deleteFiles();
					// stopSelf(startId) stops the service only if no newer start request has
					// arrived, so a request received during the deletion keeps the service
					// running.
					stopSelf(startId);
				}
			}).start();
		} else {
			stopSelf(startId);
		}
		// Not sticky: if the process is killed, the system does not restart the service, so an
		// unfinished deletion is not resumed.
		return START_NOT_STICKY;
	}

	/** 删除临时图片目录中的文件 */
	void deleteFiles() {
		Utils.deleteFile(new File(Constant.STORAGE_IMAGE_PATH_STR));
		Utils.deleteFile(new File(Constant.STORAGE_IMAGE_PATH_SAVE));
		Utils.deleteFile(new File(Constant.STORAGE_PIC_PATH_STR));
	}
}
