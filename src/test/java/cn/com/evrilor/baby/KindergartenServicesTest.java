/*
 * Drives the kindergarten service screens under Robolectric against a stub server. Each test
 * registers a canned JSON answer for an endpoint key, opens one screen and taps through it. It
 * then checks the form the screen posted under that key, and what the screen shows, stores or
 * starts. Answers are registered before the screen that calls them is opened, and requests are
 * read back by the same key after the taps.
 */
package cn.com.evrilor.baby;

import static cn.com.evrilor.testing.Screens.dialogText;
import static cn.com.evrilor.testing.Screens.form;
import static cn.com.evrilor.testing.Screens.open;
import static cn.com.evrilor.testing.Screens.params;
import static cn.com.evrilor.testing.Screens.popup;
import static cn.com.evrilor.testing.Screens.request;
import static cn.com.evrilor.testing.Screens.server;
import static cn.com.evrilor.testing.Screens.tap;
import static cn.com.evrilor.testing.Screens.tapInDialog;
import static cn.com.evrilor.testing.Screens.tapItem;
import static cn.com.evrilor.testing.Screens.text;
import static cn.com.evrilor.testing.Screens.type;
import static cn.com.evrilor.testing.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.evrilor.R;
import cn.com.evrilor.baby.activity.AKeyCommunicationActivity;
import cn.com.evrilor.baby.activity.AddContactActivity;
import cn.com.evrilor.baby.activity.AskForLeaveActivity;
import cn.com.evrilor.baby.activity.BindingKindergartenReviewingActivity;
import cn.com.evrilor.baby.activity.LeaveRecordActivity;
import cn.com.evrilor.baby_kindergarten.activity.ChooseKinderGartenActivity;
import cn.com.evrilor.baby_kindergarten.protocol.LinkmanListDataBean;
import cn.com.evrilor.data_base.DatabaseManager;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServer;

/** Ask for leave, the leave history, one-key contact, add a contact, a baby's binding. */
@RunWith(RobolectricTestRunner.class)
public class KindergartenServicesTest {

	/**
	 * Stub server shared by one test's steps: answers are registered on it by endpoint key, and
	 * the requests the screens made are read back from it by the same key.
	 */
	private StubServer server;

	/**
	 * Runs before each test, so every test starts from the server returned here and the session
	 * BabyScreens sets up, before any screen is opened.
	 */
	@Before
	public void setUp() {
		server = server();
		BabyScreens.session();
	}

	/** Today, cold and fever, confirmed: the kindergarten server gets the leave of the current baby. */
	@Test
	public void askForLeaveSendsTheLeave() {
		// Registered before open() because the screen posts to this key once the confirmation
		// dialog is accepted, and the form is read back afterwards.
		server.answer("garden/leave/add", "{\"status\":\"1\",\"msg\":\"ok\"}");
		// The intent carries just the baby name, yet bid 77 and ogroupid 20 are expected below, so
		// the screen has to take them from state set up before it opens.
		AskForLeaveActivity leave = open(AskForLeaveActivity.class, "babyName", "朵朵");
		assertEquals("朵朵", text(leave, R.id.askForLeave_showName_textView));
		// Tapping 今天 picks the whole day: the timetype checked below is "4", against "2" for the
		// default 今天上午 in the next test.
		tap(leave, R.id.askForLeave_toDay_textView);
		// Fever is added to the default cold rather than replacing it, which is why the label
		// below is "感冒,发烧", cold first, the two joined by a comma.
		tap(leave, R.id.askForLeave_fever_textView);
		tap(leave, R.id.askForLeave_affirm_ImageButton);
		// The affirm button opens a confirmation dialog, and the form is only read after its 确定 is
		// tapped.
		tapInDialog("确定");

		Map<String, String> sent = form(server, "garden/leave/add");
		assertEquals("77", sent.get("bid"));
		assertEquals("20", sent.get("ogroupid"));
		assertEquals("感冒,发烧", sent.get("label"));
		assertEquals("4", sent.get("timetype"));
		// The success toast is waited for before checking that the screen has closed itself.
		until(() -> "请假成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(leave.isFinishing());
	}

	/** The form opens with 感冒 and 今天上午 shown chosen, and sends them when nothing else is picked. */
	@Test
	public void askForLeaveShowsTheDefaultsItSends() {
		server.answer("garden/leave/add", "{\"status\":\"1\",\"msg\":\"ok\"}");
		AskForLeaveActivity leave = open(AskForLeaveActivity.class, "babyName", "豆豆");
		// A chosen option is shown in white text, so comparing both views against the white colour
		// resource checks which options start selected.
		int white = leave.getResources().getColor(R.color.white_color);
		assertEquals(white, ((TextView) leave.findViewById(R.id.askForLeave_clod_textView)).getCurrentTextColor());
		assertEquals(white, ((TextView) leave.findViewById(R.id.askForLeave_today_morning_textView)).getCurrentTextColor());
		// Nothing is tapped between opening and confirming, so the form below carries the defaults
		// alone: label 感冒 and timetype 2.
		tap(leave, R.id.askForLeave_affirm_ImageButton);
		tapInDialog("确定");

		Map<String, String> sent = form(server, "garden/leave/add");
		assertEquals("感冒", sent.get("label"));
		assertEquals("2", sent.get("timetype"));
	}

	/** 其他时间, then the start's date/time popup confirmed untouched, keeps the start shown. */
	@Test
	public void askForLeavePickerConfirmsTheShownStart() {
		AskForLeaveActivity leave = open(AskForLeaveActivity.class, "babyName", "豆豆");
		// 其他时间 switches to free start and end times; the shown start date and time are captured
		// first so the popup's confirm can be compared against them.
		tap(leave, R.id.askForLeave_others_textView);
		String date = text(leave, R.id.askForLeave_time_start_date);
		String time = text(leave, R.id.askForLeave_time_start_time);
		tap(leave, R.id.askForLeave_time_start_date);
		// The popup is confirmed without turning any wheel, so both start fields must keep their
		// values rather than being reset or shifted.
		tap(popup().findViewById(R.id.dateandtime_sure));
		assertEquals(date, text(leave, R.id.askForLeave_time_start_date));
		assertEquals(time, text(leave, R.id.askForLeave_time_start_time));
	}

	/** The history lists each leave with its reply. */
	@Test
	public void leaveHistoryShowsTheReplies() {
		// Two records: the first has status "1" and an affirmname, the second status "0" and an
		// empty affirmname; the first content "感冒," ends in a comma.
		server.answer("garden/leave/getlist", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"nextDataList\":\"0\",\"datalist\":["
				+ "{\"id\":\"31\",\"sname\":\"朵朵\",\"uname\":\"朵朵妈妈\",\"content\":\"感冒,\",\"starttime\":\"1700000000\","
				+ "\"endtime\":\"1700030000\",\"time\":\"1699990000\",\"status\":\"1\",\"affirmname\":\"王老师\"},"
				+ "{\"id\":\"30\",\"sname\":\"朵朵\",\"uname\":\"朵朵妈妈\",\"content\":\"发烧\",\"starttime\":\"1690000000\","
				+ "\"endtime\":\"1690030000\",\"time\":\"1689990000\",\"status\":\"0\",\"affirmname\":\"\"}]}}");
		LeaveRecordActivity history = open(LeaveRecordActivity.class);
		ListView list = (ListView) history.findViewById(R.id.leave_record_listview);
		// The adapter is checked for null before getCount because the list has none until the
		// reply has been handled.
		until(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 2);
		assertEquals("77", form(server, "garden/leave/getlist").get("bid"));
		// Header views come before data rows in the adapter, so positions are offset by
		// getHeaderViewsCount to reach the first record.
		int first = list.getHeaderViewsCount();
		// Status "1" with affirmname 王老师 renders as the name plus 已确认, while the status "0" record
		// renders as 审批中.
		assertEquals("王老师已确认", text(list.getAdapter().getView(first, null, list), R.id.leave_reply_result));
		// The stored content "感冒," is shown without its trailing comma.
		assertEquals("感冒", text(list.getAdapter().getView(first, null, list), R.id.leave_course_date));
		assertEquals("审批中", text(list.getAdapter().getView(first + 1, null, list), R.id.leave_reply_result));
	}

	/** The grid holds the class teachers and the add-contact cell; a teacher's call dials the number. */
	@Test
	public void oneKeyContactCallsTheTeacher() {
		server.answer("garden/member/getlistMyContact", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":["
				+ "{\"cuid\":\"801\",\"uname\":\"王\",\"mobile\":\"13912345678\"}]}");
		AKeyCommunicationActivity contact = open(AKeyCommunicationActivity.class);
		GridView grid = (GridView) contact.findViewById(R.id.key_gridview);
		// One contact comes back, yet the grid must hold two cells: the teacher at 0 and the
		// add-contact cell after it.
		until(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
		assertEquals("77", form(server, "garden/member/getlistMyContact").get("bid"));

		tapItem(grid, 0);
		// The dialog text is split on '|' and its first part names the teacher: uname 王 with 老师
		// appended, after 给.
		assertEquals("给王老师", dialogText().split("\\|")[0]);
		tapInDialog("拨打电话");
		// The call is started directly with ACTION_CALL and the contact's mobile as a tel: URI.
		Intent call = shadowOf(contact).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13912345678", call.getDataString());

		// Cell 1, the one after the last contact, opens AddContactActivity instead of a call
		// dialog.
		tapItem(grid, 1);
		assertEquals(AddContactActivity.class.getName(),
				shadowOf(contact).getNextStartedActivity().getComponent().getClassName());
	}

	/** A new contact with a name and a number is stored for the one-key grid. */
	@Test
	public void addContactStoresTheContact() {
		AddContactActivity add = open(AddContactActivity.class);
		type(add, R.id.content_name, "外婆");
		type(add, R.id.content_phone, "02788886666");
		// No server answer is registered here; the contact is checked in the local database
		// instead.
		tap(add, R.id.addContact_submit_layout);

		// A new DatabaseManager on the same context reads what the screen stored; a size of
		// exactly 1 means the submit stored the contact once.
		List<LinkmanListDataBean> saved = new DatabaseManager(add).getDBObj().findAll(LinkmanListDataBean.class);
		assertEquals(1, saved.size());
		assertEquals("外婆", saved.get(0).getName());
		assertEquals("02788886666", saved.get(0).getPhone());
		assertEquals("添加联系人成功", ShadowToast.getTextOfLatestToast());
	}

	/** A bound baby's binding (from the post office's information) offers to choose the kindergarten again. */
	@Test
	public void boundBindingOffersRebinding() {
		// bindInfo status "1", together with statusStr "1" in the intent, is the bound case this
		// test covers.
		server.answer("api/nursery/bindInfo", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"bindname\":\"朵朵\",\"status\":\"1\","
				+ "\"nurseryname\":\"阳光幼儿园\",\"birth\":\"2013-03-08\",\"gender\":\"2\",\"mobile\":\"13800000000\","
				+ "\"relation\":\"妈妈\",\"telephone\":\"\"}}");
		// Extras are given as key/value pairs: bid 77 becomes the id in the bindInfo query, and
		// nurseryid 9 is carried on to the kindergarten chooser.
		BindingKindergartenReviewingActivity binding = open(BindingKindergartenReviewingActivity.class, "bid", "77",
				"boxnum", "100077", "bname", "朵朵", "relation", "妈妈", "nurseryname", "阳光幼儿园", "statusStr", "1",
				"nurseryid", "9");
		// The bottom button reads 重新绑定 once the binding info is handled, so the test waits for
		// that text before reading the request and the title.
		until(() -> "重新绑定".equals(text(binding, R.id.binding_garten_bottom_btn)));
		assertTrue(request(server, "api/nursery/bindInfo").query.contains("id=77"));
		assertEquals("已绑定：阳光幼儿园", text(binding, R.id.baby_data_submit_title));
		tap(binding, R.id.binding_garten_bottom_btn);
		Intent choose = shadowOf(binding).getNextStartedActivity();
		assertEquals(ChooseKinderGartenActivity.class.getName(), choose.getComponent().getClassName());
		// The chooser receives the nurseryid from this screen's intent, since the bindInfo reply
		// carries no nursery id.
		assertEquals("9", params(choose).get("nurseryid"));
	}
}
