/*
 * Drives the personal-centre screens under Robolectric: the archive list and its item editor, the
 * birthday item's solar/lunar date popup, the list of my family posts and the families a post went
 * to. Each test registers canned JSON answers on the stub server and opens a screen, in one test
 * reaching it from the main screen through the title menu. It then checks what was sent under an
 * endpoint key and what the lists show. Item editors are opened with a map extra holding name,
 * content and namecode, and the data sent on finishing carries that namecode. turnWheel sets a
 * popup wheel by index.
 */
package cn.com.evrilor.baby;

import static cn.com.evrilor.testing.Screens.app;
import static cn.com.evrilor.testing.Screens.find;
import static cn.com.evrilor.testing.Screens.form;
import static cn.com.evrilor.testing.Screens.open;
import static cn.com.evrilor.testing.Screens.params;
import static cn.com.evrilor.testing.Screens.popup;
import static cn.com.evrilor.testing.Screens.quiet;
import static cn.com.evrilor.testing.Screens.request;
import static cn.com.evrilor.testing.Screens.server;
import static cn.com.evrilor.testing.Screens.started;
import static cn.com.evrilor.testing.Screens.tap;
import static cn.com.evrilor.testing.Screens.tapInDialog;
import static cn.com.evrilor.testing.Screens.text;
import static cn.com.evrilor.testing.Screens.type;
import static cn.com.evrilor.testing.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.com.evrilor.MainActivity;
import cn.com.evrilor.R;
import cn.com.evrilor.baby.activity.AddRecordActivity;
import cn.com.evrilor.baby.activity.FamilyListActivity;
import cn.com.evrilor.baby.activity.MyDynamicActivity;
import cn.com.evrilor.baby.activity.MyRecordActivity;
import cn.com.evrilor.family.activity.FamilyDynamicCommentActivity;
import cn.com.evrilor.post_manage.activity.PersonalCenterActivity;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.Utils;
import cn.com.selsabex.custom_dateandtime.WheelView;

import com.minerix.xiner.bitmap.core.ImageLoader;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.StubServer;

/** From the personal centre: my archive, add or edit an item, my family posts, the families of a post. */
@RunWith(RobolectricTestRunner.class)
public class PersonalCenterTest {

	/**
	 * Stub server for one test: answers are registered by endpoint key and the screens' requests
	 * are read back by the same key.
	 */
	private StubServer server;

	/**
	 * Runs before each test, giving it the stub server and the session BabyScreens sets up before
	 * any screen opens.
	 */
	@Before
	public void setUp() {
		server = server();
		BabyScreens.session();
	}

	/** The archive lists the filled items; deleting one blanks it on the server. */
	@Test
	public void archiveListsAndDeletesAnItem() {
		// Of the fields returned, height and favorite are archive items and uid is not, which is
		// why the list settles at two rows.
		server.answer("api/users/archives", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"uid\":\"501\",\"height\":\"165\","
				+ "\"favorite\":\"画画\"}}");
		server.answer("api/users/editArchives", "{\"status\":\"1\",\"msg\":\"ok\"}");
		MyRecordActivity record = open(MyRecordActivity.class);
		ListView list = (ListView) record.findViewById(R.id.my_record_list);
		until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		// The archive request carries uid 501 in the query string rather than in a form body.
		assertTrue(server.last("api/users/archives").query.contains("uid=501"));
		// Height 165 is shown with a cm unit appended, and it is row 0, so height is listed before
		// favorite.
		assertEquals("165cm", text(list.getAdapter().getView(0, null, list), R.id.my_record_content));

		// The long press is made by calling the list's listener directly with row 0's view and
		// position 0, as a real long press on the first row would.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(0, null, list), 0, 0);
		// The delete menu is a PopupWindow, so it is fetched from the application's shadow rather
		// than found among the activity's views.
		PopupWindow menu = shadowOf(app()).getLatestPopupWindow();
		tap((View) menu.getContentView().findViewById(R.id.popupWindow_delete_textView));
		// Deleting is sent as an editArchives call with the item named in data; the list then
		// drops from two rows to one.
		assertTrue(form(server, "api/users/editArchives").get("data").contains("height"));
		until(() -> list.getAdapter().getCount() == 1);
	}

	/** Editing an item (opened from the archive's long press) sends the new value. */
	@Test
	public void editArchiveItemSendsTheValue() {
		server.answer("api/users/editArchives", "{\"status\":\"1\",\"msg\":\"ok\"}");
		// Modify mode is fed the map a long-pressed archive row would carry: label, current
		// content and namecode.
		Map<String, Object> item = new HashMap<String, Object>();
		item.put("name", "兴趣爱好：");
		item.put("content", "画画");
		item.put("namecode", "favorite");
		AddRecordActivity add = open(AddRecordActivity.class, "source", "modify", "recodeMap", item);
		type(add, R.id.item_add_input_editText, "唱歌");
		tap(add, R.id.add_finished_button);

		String data = form(server, "api/users/editArchives").get("data");
		// data doubles as the assertion message, so a failure prints the whole payload that was
		// sent.
		assertTrue(data, data.contains("favorite") && data.contains("唱歌"));
	}

	/** A lunar birthday: the solar date shows as its lunar month, and a leap month is stored as its own solar date. */
	@Test
	public void lunarBirthdayInALeapYear() {
		server.answer("api/users/editArchives", "{\"status\":\"1\",\"msg\":\"ok\"}");
		Map<String, Object> item = new HashMap<String, Object>();
		item.put("name", "生日：");
		// Solar 2020-07-01 falls on lunar 2020, fifth month, day eleven, the first text expected
		// once the lunar switch is confirmed.
		item.put("content", "2020年07月01日");
		item.put("namecode", "birthday");
		AddRecordActivity add = open(AddRecordActivity.class, "source", "modify", "recodeMap", item);
		tap(add, R.id.item_add_click_layout);
		// Switching the popup to lunar before confirming is what turns the stored solar date into
		// its lunar form.
		tap(popup().findViewById(R.id.record_select_lunar_layout));
		tap(popup().findViewById(R.id.record_select_confirm));
		assertEquals("农历2020年五月十一", text(add, R.id.item_add_click_nature));

		tap(add, R.id.item_add_click_layout);
		// Lunar 2020 has a leap fourth month listed right after the fourth, so month index 4
		// (indices 0 to 3 being months one to four) is 闰四月, and day index 0 is 初一.
		turnWheel(1, 4);
		turnWheel(2, 0);
		tap(popup().findViewById(R.id.record_select_confirm));
		assertEquals("农历2020年闰四月初一", text(add, R.id.item_add_click_nature));
		tap(add, R.id.add_finished_button);
		String data = form(server, "api/users/editArchives").get("data");
		// The first day of the leap fourth month of 2020 is solar 23 May 2020, and that solar date
		// is what goes into data, with month and day unpadded.
		assertTrue(data, data.contains("'year':'2020','month':'5','day':'23'"));
	}

	/** The last lunar month of a year with a leap month, then a year without one: the last month of that year. */
	@Test
	public void lunarBirthdayLastMonthIntoAYearWithoutALeapMonth() {
		Map<String, Object> item = new HashMap<String, Object>();
		item.put("name", "生日：");
		item.put("content", "2020年07月01日");
		item.put("namecode", "birthday");
		AddRecordActivity add = open(AddRecordActivity.class, "source", "modify", "recodeMap", item);
		tap(add, R.id.item_add_click_layout);
		tap(popup().findViewById(R.id.record_select_lunar_layout));
		// In a year with a leap month the month wheel has thirteen entries, so index 12 is the
		// last, 腊月.
		turnWheel(1, 12);
		// The new year has no leap month and so only twelve months; the test expects the last
		// month, 腊月, to stay chosen instead of the index running past the end.
		turnWheel(0, 120);
		tap(popup().findViewById(R.id.record_select_confirm));
		assertEquals("农历2021年腊月十一", text(add, R.id.item_add_click_nature));
	}

	/** While editing an item, "exchange a batch" offers nine other items. */
	@Test
	public void editArchiveItemThenExchangeABatch() {
		Map<String, Object> item = new HashMap<String, Object>();
		item.put("name", "兴趣爱好：");
		item.put("content", "画画");
		item.put("namecode", "favorite");
		AddRecordActivity add = open(AddRecordActivity.class, "source", "modify", "recodeMap", item);
		// After exchanging the batch, item_add_nine_button must not be left blank.
		tap(add, R.id.exchange_a_batch);
		assertFalse(text(add, R.id.item_add_nine_button).isEmpty());
	}

	/** My family posts; a post opens its comments with its author; it is deleted after the confirmation. */
	@Test
	public void myPostsDeleteOne() {
		server.answer("api/trends/mgShowList", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"nextDataList\":\"0\",\"datalist\":["
				+ "{\"id\":\"4401\",\"uid\":\"501\",\"uname\":\"朵朵妈妈\",\"content\":\"周末去爬山\",\"time\":\"1700000000\","
				+ "\"praise\":\"2\",\"comments\":\"1\",\"ispraise\":\"0\"}]}}");
		server.answer("api/trends/mgRemove", "{\"status\":\"1\",\"msg\":\"ok\"}");
		MyDynamicActivity posts = open(MyDynamicActivity.class);
		ListView list = (ListView) posts.findViewById(R.id.baby_dynamic_list);
		until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("周末去爬山", text(row, R.id.my_dynamic_lititem_content));
		tap(row.findViewById(R.id.my_dynamic_comments_img));
		// The comments screen receives the post id and its author's uid from the row, as given in
		// the mgShowList reply.
		Map<String, Object> comments = params(started(FamilyDynamicCommentActivity.class));
		assertEquals("4401", comments.get("id"));
		assertEquals("501", comments.get("uid"));

		// The delete control asks for confirmation first; mgRemove is sent after 确定, with the post
		// id in its query string.
		tap(row.findViewById(R.id.my_mydynamic_detele_right));
		tapInDialog("确定");
		assertTrue(request(server, "api/trends/mgRemove").query.contains("id=4401"));
	}

	/** My family posts from the main screen (家族 tab never opened): 个人中心 → 我的动态, a post deleted, the app keeps running. */
	@Test
	public void deletingAPostLeavesTheMainScreenRunning() {
		server.answer("api/trends/mgShowList", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"nextDataList\":\"0\",\"datalist\":["
				+ "{\"id\":\"4403\",\"uid\":\"501\",\"uname\":\"朵朵妈妈\",\"content\":\"包饺子\",\"time\":\"1700000000\"}]}}");
		server.answer("api/trends/mgRemove", "{\"status\":\"1\",\"msg\":\"ok\"}");
		// The main screen is opened with empty baby and family lists and the family tab is never
		// opened, the state in which deleting a post must not end the app.
		MainActivity main = BabyScreens.main(server, "{\"baby\":[],\"family\":[]}");
		tap(main, R.id.title_right_imageButton);
		// The parent of the 个人中心 text is tapped, as the menu entry's click target is the row
		// holding that text.
		tap((View) find(popup(), "个人中心").getParent());
		// started() takes the intent the previous screen launched and open() builds that screen
		// from it, so the path follows real navigation.
		PersonalCenterActivity centre = open(started(PersonalCenterActivity.class));
		tap(centre, R.id.my_dynamic_RelativeLayout);
		MyDynamicActivity posts = open(started(MyDynamicActivity.class));
		ListView list = (ListView) posts.findViewById(R.id.baby_dynamic_list);
		until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		tap(list.getAdapter().getView(0, null, list).findViewById(R.id.my_mydynamic_detele_right));
		tapInDialog("确定");
		// Once the removal reply empties the list, isFinishing being false confirms the main
		// screen is still running.
		until(() -> list.getAdapter().getCount() == 0);
		assertTrue(request(server, "api/trends/mgRemove").query.contains("id=4403"));
		assertFalse(main.isFinishing());
	}

	/** A post's picture that the image cache already holds (seen before) is laid out at its own shape. */
	@Test
	public void myPostsPictureTakesTheShapeOfTheCachedImage() throws Exception {
		server.answer("api/trends/mgShowList", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"nextDataList\":\"0\",\"datalist\":["
				+ "{\"id\":\"4402\",\"uid\":\"501\",\"uname\":\"朵朵妈妈\",\"content\":\"看日出\",\"time\":\"1700000000\","
				+ "\"praise\":\"0\",\"comments\":\"0\",\"ispraise\":\"0\",\"attachment\":\"trends/4402.jpg,1\"}]}}");
		MyDynamicActivity posts = open(MyDynamicActivity.class);
		ListView list = (ListView) posts.findViewById(R.id.baby_dynamic_list);
		until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		quiet(); // the loader's own try at the picture is over
		// The cache file is located from the attachment path before the comma, made into a full
		// resource path at Constant.WIDTH, so it matches the file the row looks for.
		File cached = ImageLoader.getInstance().getPicFile(Utils.getWholeResourcePath(app(), "trends/4402.jpg", Constant.WIDTH, 0));
		cached.getParentFile().mkdirs();
		// A 400 by 300 image is written as PNG despite the .jpg name; its 4:3 shape is what the
		// check below depends on.
		ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "png", cached);

		// A new row view is built after the file exists, so the adapter now finds the image in the
		// cache and sizes the picture from it.
		ViewGroup.LayoutParams picture = list.getAdapter().getView(0, null, list).findViewById(R.id.my_dynamic_lititem_bigImg)
				.getLayoutParams();
		// Height must equal width times 3/4 in integer arithmetic, matching 300/400; a laid-out
		// width of 720, for example, needs a height of 540.
		assertEquals(picture.width * 3 / 4, picture.height);
	}

	/** The families a post went to, named from the local family table. */
	@Test
	public void familiesOfAPost() {
		// Two local families are stored but the reply names only rid 5002, so the list must hold
		// just 外婆家, its name taken from the local table since the reply carries none.
		BabyScreens.family("5001", "朵朵一家");
		BabyScreens.family("5002", "外婆家");
		server.answer("api/trends/mgGetFamily", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":[{\"rid\":\"5002\"}]}");
		FamilyListActivity families = open(FamilyListActivity.class, "id", "4401");
		ListView list = (ListView) families.findViewById(R.id.family_dynamic_praise_listView);
		until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		// The post id passed as the id extra travels as pid in the query string.
		assertTrue(server.last("api/trends/mgGetFamily").query.contains("pid=4401"));
		assertEquals("外婆家", text(list.getAdapter().getView(0, null, list), R.id.family_dynamic_praise_baby_name));
	}

	/** Turns the date popup's year (0), month (1) or day (2) wheel to item */
	private static void turnWheel(int column, int item) {
		ViewGroup pickers = (ViewGroup) popup().findViewById(R.id.record_select_picker_layout);
		((WheelView) ((ViewGroup) pickers.getChildAt(column)).getChildAt(0)).setCurrentItem(item);
	}
}
