package cn.com.evrilor.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import cn.com.evrilor.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** 通用对话框：确定把 what（和 obj）发给 handler，取消发 -1；类型决定按钮 */
@RunWith(RobolectricTestRunner.class)
public class CommonDialogTest {

	private final List<Message> messages = new ArrayList<Message>();
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			messages.add(Message.obtain(msg));
		}
	};

	@Test
	public void buttonsPostTheirMessages() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

		CommonDialog twoButtons = new CommonDialog(activity, handler, 7, "", "删除这条记录？", 3, Integer.valueOf(4));
		twoButtons.show();
		View root = twoButtons.getWindow().getDecorView();
		assertEquals(View.GONE, root.findViewById(R.id.common_dialog_title).getVisibility());
		root.findViewById(R.id.confirm).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(7, messages.get(0).what);
		assertEquals(4, messages.get(0).obj);
		assertFalse(twoButtons.isShowing());

		CommonDialog cancelled = new CommonDialog(activity, handler, 7, "标题", "内容", 4, "解散", "");
		cancelled.show();
		MyTextView cancel = (MyTextView) cancelled.getWindow().getDecorView().findViewById(R.id.cancel);
		assertEquals("取消", cancel.getText().toString());
		cancel.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(-1, messages.get(1).what);

		CommonDialog forced = new CommonDialog(activity, handler, 9, "", "发现新版本", 1, "确定", "");
		forced.show();
		View forcedRoot = forced.getWindow().getDecorView();
		assertEquals(View.GONE, forcedRoot.findViewById(R.id.cancel).getVisibility());
		forced.onBackPressed();
		assertEquals(true, forced.isShowing());
	}
}
