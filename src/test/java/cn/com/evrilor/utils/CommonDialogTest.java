/*
 * Tests two things on a bare Activity: the messages CommonDialog's buttons post, and the rows
 * ShowClassListPopupWindow shows. A Handler on the main looper keeps a copy of each message it
 * receives. The dialogs post through that handler, so each click is followed by idling the main
 * looper before the messages are read. The second test checks that the class popup lists the class
 * names from a bean parsed with Gson.
 */
package cn.com.evrilor.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import cn.com.evrilor.R;
import cn.com.evrilor.baby_classpackage.protocol.ClassListBean;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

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
			// A copy is kept because the looper recycles the original after handleMessage returns,
			// clearing its what and obj.
			messages.add(Message.obtain(msg));
		}
	};

	@Test
	public void buttonsPostTheirMessages() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

		// With an empty title the title view is gone; confirm should post what 7 with obj 4.
		CommonDialog twoButtons = new CommonDialog(activity, handler, 7, "", "删除这条记录？", 3, Integer.valueOf(4));
		twoButtons.show();
		View root = twoButtons.getWindow().getDecorView();
		assertEquals(View.GONE, root.findViewById(R.id.common_dialog_title).getVisibility());
		root.findViewById(R.id.confirm).performClick();
		// The click only posts the message; idling the looper delivers it to the handler.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(7, messages.get(0).what);
		assertEquals(4, messages.get(0).obj);
		// Confirm also dismisses the dialog.
		assertFalse(twoButtons.isShowing());

		CommonDialog cancelled = new CommonDialog(activity, handler, 7, "标题", "内容", 4, "解散", "");
		cancelled.show();
		MyTextView cancel = (MyTextView) cancelled.getWindow().getDecorView().findViewById(R.id.cancel);
		assertEquals("取消", cancel.getText().toString());
		cancel.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Cancel posts what -1 rather than the dialog's what 7.
		assertEquals(-1, messages.get(1).what);

		CommonDialog forced = new CommonDialog(activity, handler, 9, "", "发现新版本", 1, "确定", "");
		forced.show();
		View forcedRoot = forced.getWindow().getDecorView();
		// This dialog has no cancel button, and pressing back leaves it showing.
		assertEquals(View.GONE, forcedRoot.findViewById(R.id.cancel).getVisibility());
		forced.onBackPressed();
		assertEquals(true, forced.isShowing());
	}

	@Test
	public void theClassPopupShowsTheBeansClassNames() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		View anchor = activity.getWindow().getDecorView();
		List<Map<String, Object>> weeks = new ArrayList<Map<String, Object>>();
		weeks.add(Collections.<String, Object>singletonMap("week", "第一周"));
		new ShowClassListPopupWindow(activity, weeks, new String[] { "week" }, handler, anchor);

		ClassListBean classes = new Gson().fromJson("{\"status\":\"1\",\"msg\":\"\",\"data\":{\"classlist\":["
				+ "{\"classid\":\"11\",\"classname\":\"大一班\"},{\"classid\":\"12\",\"classname\":\"大二班\"}]}}",
				ClassListBean.class);
		// The class list comes from the bean's classlist: two classes, so two rows, with row 1
		// being 大二班.
		new ShowClassListPopupWindow(activity, Arrays.asList(classes), handler, anchor).showCourseWeekList();
		shadowOf(Looper.getMainLooper()).idle();
		ListView rows = (ListView) shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.listitem_choiceclass_listview);
		assertEquals(2, rows.getAdapter().getCount());
		// getView builds row 1 from the adapter; the class name is read from its text view.
		assertEquals("大二班", ((MyTextView) rows.getAdapter().getView(1, null, rows)
				.findViewById(R.id.listitem_showclasslist_textview)).getText().toString());
	}
}
