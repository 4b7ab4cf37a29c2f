package cn.com.evrilor.service;

import static cn.com.evrilor.testing.Screens.until;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import cn.com.evrilor.utils.Constant;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** 退出时启动的服务删除拍照、压缩、裁剪留下的临时图片，录音保留 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MyServiceTest {

	@Test
	public void deleteFilesActionRemovesTemporaryImages() throws Exception {
		File photo = touch(Constant.STORAGE_IMAGE_PATH_STR + "1.jpg");
		File compressed = touch(Constant.STORAGE_IMAGE_PATH_SAVE + "2.jpg");
		File crop = touch(Constant.STORAGE_PIC_PATH_STR + "3.jpg");
		File record = touch(Constant.STORAGE_RECORD_PATH_SRT + "4.amr");

		Intent intent = new Intent("cn.com.evrilor.service.MyService.deleteFiles");
		Robolectric.buildService(MyService.class, intent).create().startCommand(0, 1);

		until(() -> !photo.exists() && !compressed.exists() && !crop.exists());
		assertTrue(record.exists());
		assertFalse(new File(Constant.STORAGE_IMAGE_PATH_STR).listFiles().length > 0);
	}

	private static File touch(String path) throws Exception {
		File file = new File(path);
		file.getParentFile().mkdirs();
		new FileOutputStream(file).close();
		return file;
	}
}
