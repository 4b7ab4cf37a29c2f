/*
 * Creates one file in each of three storage folders and starts MyService with the deleteFiles
 * action. It then checks that the camera and crop files are removed while the one under
 * BIG_IMAGE_PATH_SAVE stays.
 */
package cn.com.evrilor.service;

import static cn.com.evrilor.testing.Screens.app;
import static cn.com.evrilor.testing.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import cn.com.evrilor.utils.Constant;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** 退出应用时 MainActivity 发出的 deleteFiles：删掉拍照、压缩、裁剪留下的临时图片，保存到相册的不动 */
@RunWith(RobolectricTestRunner.class)
public class MyServiceTest {

	@Test
	public void deleteFilesRemovesTheTemporaryImages() throws Exception {
		File photo = new File(Constant.STORAGE_IMAGE_PATH_STR, "camera.jpg");
		File cropped = new File(Constant.STORAGE_PIC_PATH_STR, "crop/head.jpg");
		File kept = new File(Constant.BIG_IMAGE_PATH_SAVE, "album.jpg");
		for (File file : new File[] { photo, cropped, kept }) {
			// The folders may not exist yet; createNewFile returns false for a leftover file,
			// which would fail the assertion.
			file.getParentFile().mkdirs();
			assertTrue(file.createNewFile());
		}

		// MainActivity 收到退出广播时这样启动
		Intent intent = new Intent("cn.com.evrilor.service.MyService.deleteFiles").setPackage(app().getPackageName());
		// Resolving the action first proves that it maps to MyService and not to some other
		// component.
		ResolveInfo info = app().getPackageManager().resolveService(intent, 0);
		assertEquals(MyService.class.getName(), info.serviceInfo.name);
		Robolectric.buildService(MyService.class, intent).create().startCommand(0, 1);

		// Deletion may finish after startCommand returns, so the test polls before checking that
		// the saved image survives.
		until(() -> !photo.exists() && !cropped.exists());
		assertTrue(kept.exists());
	}
}
