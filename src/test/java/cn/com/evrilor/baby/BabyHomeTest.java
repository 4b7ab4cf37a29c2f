/*
 * Drives the baby tab of the main screen under Robolectric. Each test queues JSON answers on a
 * stub server, then either logs in through BabyScreens.main or sets a session and opens a screen
 * directly. It waits with until for the screen to load, then checks which request the server got
 * and which screen was started with which extras. The babies helper builds the login's baby list,
 * and its one varying value, nurserystatus, picks the bound, unbound or under-review kindergarten
 * page. Answers are always queued before the screen that requests them is opened.
 */
package cn.com.evrilor.baby;

import static cn.com.evrilor.testing.Screens.GARDEN;
import static cn.com.evrilor.testing.Screens.app;
import static cn.com.evrilor.testing.Screens.form;
import static cn.com.evrilor.testing.Screens.idle;
import static cn.com.evrilor.testing.Screens.open;
import static cn.com.evrilor.testing.Screens.params;
import static cn.com.evrilor.testing.Screens.request;
import static cn.com.evrilor.testing.Screens.row;
import static cn.com.evrilor.testing.Screens.server;
import static cn.com.evrilor.testing.Screens.started;
import static cn.com.evrilor.testing.Screens.tap;
import static cn.com.evrilor.testing.Screens.tapInDialog;
import static cn.com.evrilor.testing.Screens.tapItem;
import static cn.com.evrilor.testing.Screens.text;
import static cn.com.evrilor.testing.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import cn.com.evrilor.MainActivity;
import cn.com.evrilor.R;
import cn.com.evrilor.baby.activity.AllBabyActivity;
import cn.com.evrilor.baby.activity.AskForLeaveActivity;
import cn.com.evrilor.baby.activity.GrowDiaryDetailActivity;
import cn.com.evrilor.baby.activity.WriteDiaryActivity;
import cn.com.evrilor.baby_kindergarten.activity.ChooseKinderGartenActivity;
import cn.com.evrilor.baby_mymailbox.activity.GoodNewsActivity;
import cn.com.evrilor.post_manage.activity.CreatePostOfficeActivity;
import cn.com.evrilor.utils.Constant;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import stubs.StubServer;

/** The baby tab of the main screen, from the login on. */
@RunWith(RobolectricTestRunner.class)
public class BabyHomeTest {

	/**
	 * A stub server for each test, set in setUp. Answers are queued on it per endpoint path, and
	 * the requests it recorded are read back through last, request and form.
	 */
	private StubServer server;

	@Before
	public void setUp() {
		server = server();
	}

	/** The login's baby list: one baby 77 whose kindergarten binding has the given status. */
	private static String babies(String nurserystatus) {
		// Only nurserystatus varies. As the tests below show, "1" gives the bound page with the
		// leave button, "0" the unbound page with the binding button, and "-1" the page for a
		// binding under review. The family array is always empty.
		return "{\"baby\":[{\"bid\":\"77\",\"uid\":\"501\",\"cid\":\"501\",\"bname\":\"朵朵\",\"status\":\"1\",\"nurseryid\":\"9\","
				+ "\"nurserystatus\":\"" + nurserystatus + "\",\"nurseryname\":\"阳光幼儿园\","
				+ "\"nurseryurl\":\"http://garden1.service.example\",\"relation\":\"妈妈\","
				+ "\"year\":\"2013\",\"month\":\"3\",\"day\":\"8\"}],\"family\":[]}";
	}

	/**
	 * The main screen's tab pager. Its adapter's page titles give the tab order, and
	 * setCurrentItem switches tabs without a swipe.
	 */
	private static ViewPager pager(MainActivity main) {
		return (ViewPager) main.findViewById(R.id.content_viewpager);
	}

	/** A bound baby's second tab is the kindergarten page; on the diary tab the title button writes a diary. */
	@Test
	public void tabsFollowTheBinding() {
		// Waiting for the leave button covers the login and the building of the kindergarten tab
		// before any tab title is read.
		MainActivity main = BabyScreens.main(server, babies("1"));
		until(() -> main.findViewById(R.id.ask_leave_layout) != null);
		assertEquals("时光轴", pager(main).getAdapter().getPageTitle(0));
		assertEquals("幼儿园", pager(main).getAdapter().getPageTitle(1));
		assertEquals("成长日记", pager(main).getAdapter().getPageTitle(2));
		tap(main, R.id.ask_leave_layout);
		// The leave screen must get the baby's name from the login's baby list as its babyName
		// extra.
		assertEquals("朵朵", params(started(AskForLeaveActivity.class)).get("babyName"));

		// idle(0) lets the tab change settle before the title button is tapped.
		pager(main).setCurrentItem(2);
		idle(0);
		// Checks that the shared Constant.TITLE_COMMON_BTN holds 3 once the diary tab is current,
		// before its title button is tapped.
		assertEquals(3, Constant.TITLE_COMMON_BTN);
		tap(main, R.id.title_right_imageButton);
		// The diary tab's title button opens the writer in category "1".
		assertEquals("1", params(started(WriteDiaryActivity.class)).get("cateid"));
	}

	/** With no baby the prompt offers to create a post office. */
	@Test
	public void noBabyPromptOpensCreatePostOffice() {
		// An empty baby array shows the no-baby prompt instead of the tabs.
		MainActivity main = BabyScreens.main(server, "{\"baby\":[],\"family\":[]}");
		until(() -> main.findViewById(R.id.nobaby_linearLayout).isShown());
		assertEquals("时时刻刻关注宝宝动向", text(main, R.id.succeed_hint_bigtext));
		tap(main, R.id.create_post_office_btn);
		// The create screen must get the prompt's name as its ActivityStr extra.
		assertEquals("NobabyTipsActivity", params(started(CreatePostOfficeActivity.class)).get("ActivityStr"));
	}

	/** A request to join a post office turns the prompt to waiting; its receiver stays registered once. */
	@Test
	public void noBabyPromptTakesEachBroadcastOnce() {
		MainActivity main = BabyScreens.main(server, "{\"baby\":[],\"family\":[]}");
		until(() -> main.findViewById(R.id.nobaby_linearLayout).isShown());
		// The same intent is sent twice, so the checks below see the state after a repeated
		// broadcast.
		Intent related = new Intent("cn.com.whtxiner.relate_first_post_family").putExtra("type", "post");
		main.sendBroadcast(related);
		// idle(0) after each send lets the receiver run before the next broadcast goes out.
		idle(0);
		main.sendBroadcast(related);
		idle(0);
		assertTrue(text(main, R.id.succeed_hint_bigtext).startsWith("您已经申请关联"));
		// Reads the prompt's receiver out of the main screen's nobabyTipsActivity field by
		// reflection, so the count below can compare that exact instance.
		BroadcastReceiver tips = ReflectionHelpers.getField(ReflectionHelpers.getField(main, "nobabyTipsActivity"),
				"noBabyTipReceiver");
		// Counts the registrations Robolectric holds for this intent that are this same receiver.
		// A count of 1 means two broadcasts did not register it again.
		assertEquals(1, shadowOf(app()).getReceiversForIntent(related).stream().filter(r -> r == tips).count());
	}

	/** The timeline of the baby lists the feed; a diary row opens the diary with its baby. */
	@Test
	public void timelineOpensADiary() {
		// Queued before login so the timeline's first load gets one diary row. The row has pid
		// 3301, author uid 601 and baby 77.
		server.answer("api/trends/fusionList", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"nextDataList\":\"0\",\"datalist\":["
				+ "{\"id\":\"901\",\"pid\":\"3301\",\"bid\":\"77\",\"uid\":\"601\",\"bname\":\"朵朵\",\"relation\":\"爸爸\","
				+ "\"module\":\"30\",\"content\":\"第一次去公园\",\"time\":\"1700000000\",\"source\":\"1\"}]}}");
		MainActivity main = BabyScreens.main(server, babies("1"));
		ListView fusion = (ListView) main.findViewById(R.id.fusion_list);
		// The adapter counts 2 for the single feed row, so the wait is on 2, not 1.
		until(() -> fusion.getAdapter() != null && fusion.getAdapter().getCount() == 2);
		// The timeline asks for the current baby by its bid, 77, as the id parameter.
		assertTrue(server.last("api/trends/fusionList").query.contains("id=77"));
		assertEquals("第一次去公园", text(row(fusion, 0), R.id.fusion_lititem_content));

		tapItem(fusion, 0);
		// The row's pid 3301 goes to the detail as id, not the row's own id 901. The author uid,
		// the baby's bid as rid and category "1" go along with it.
		Map<String, Object> diary = params(started(GrowDiaryDetailActivity.class));
		assertEquals("3301", diary.get("id"));
		assertEquals("601", diary.get("uid"));
		assertEquals("77", diary.get("rid"));
		assertEquals("1", diary.get("cateid"));
	}

	/** All babies' timeline (the title menu's 全部宝宝); a good-news row opens that baby's good news. */
	@Test
	public void allBabiesTimelineOpensGoodNews() {
		// A single row for baby 78, not the session's baby 77. The good news opened below must
		// follow the row's bid.
		server.answer("api/trends/fusionList", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"nextDataList\":\"0\",\"datalist\":["
				+ "{\"id\":\"902\",\"pid\":\"0\",\"bid\":\"78\",\"uid\":\"801\",\"uname\":\"王\",\"module\":\"5\","
				+ "\"explain\":\"1\",\"time\":\"1700000000\",\"source\":\"2\"}]}}");
		// No login here. The session makes 77 the current baby, the local table gets baby 78, and
		// the all-babies screen is opened directly.
		BabyScreens.session();
		BabyScreens.baby("78", "豆豆", GARDEN);
		AllBabyActivity babies = open(AllBabyActivity.class);
		ListView list = (ListView) babies.findViewById(R.id.all_baby_list);
		// Waits past the list's header views, so at least one real row is in the adapter.
		until(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount());
		// The request carries the current baby 77 as bid, although the row shown belongs to 78.
		assertTrue(server.last("api/trends/fusionList").query.contains("bid=77"));
		tapItem(list, 0);
		assertEquals("78", params(started(GoodNewsActivity.class)).get("bid"));
	}

	/** The diary tab lists the diaries; a search from the title bar asks with the words. */
	@Test
	public void diaryListAndSearch() {
		// One diary for the diary tab's list. The same answer also serves the search request
		// below.
		server.answer("api/diary/showList", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"nextDataList\":\"0\",\"datalist\":["
				+ "{\"id\":\"3301\",\"uid\":\"501\",\"content\":\"会叫妈妈了\",\"mytime\":\"1700000000\",\"time\":\"1700000000\"}]}}");
		MainActivity main = BabyScreens.main(server, babies("1"));
		// Switching to the third tab is what starts its list loading.
		pager(main).setCurrentItem(2);
		ListView diaries = (ListView) main.findViewById(R.id.grow_diary_ListView);
		until(() -> diaries.getAdapter() != null && diaries.getAdapter().getCount() == 1);
		// The list is requested for category 1.
		assertTrue(server.last("api/diary/showList").query.contains("cateid=1"));

		// The title bar's search reaches the diary list as this broadcast, carrying the words in
		// searchStr.
		Intent search = new Intent("cn.com.evrilor.diaryfragemnt").putExtra("searchStr", "公园");
		main.sendBroadcast(search);
		// The words arrive URL-encoded as UTF-8 in the wd parameter; the escapes are the UTF-8
		// bytes of 公园.
		until(() -> server.last("api/diary/showList").query.contains("wd=%E5%85%AC%E5%9B%AD"));

		// After the search the row still opens its diary, id 3301.
		tapItem(diaries, 0);
		assertEquals("3301", params(started(GrowDiaryDetailActivity.class)).get("id"));
	}

	/** An unbound baby's kindergarten page lets the post office's creator bind a kindergarten. */
	@Test
	public void unboundHubOpensBinding() {
		// Status "0" gives the unbound kindergarten page.
		MainActivity main = BabyScreens.main(server, babies("0"));
		until(() -> main.findViewById(R.id.binding_btn) != null);
		// The leave button exists only on the bound page, so here it must be absent.
		assertNull(main.findViewById(R.id.ask_leave_layout));
		tap(main, R.id.binding_btn);
		// Only the start of the binding screen is checked, without its extras.
		assertNotNull(started(ChooseKinderGartenActivity.class));
	}

	/** A binding under review shows the submitted data and can be cancelled. */
	@Test
	public void reviewedBindingCanBeCancelled() {
		// The bind info shown on the review page. Its status "-1" matches the nurserystatus in the
		// baby list.
		server.answer("api/nursery/bindInfo", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"bindname\":\"朵朵\",\"status\":\"-1\","
				+ "\"nurseryname\":\"阳光幼儿园\",\"birth\":\"2013-03-08\",\"gender\":\"2\",\"mobile\":\"13800000000\","
				+ "\"relation\":\"妈妈\",\"telephone\":\"02788880000\"}}");
		server.answer("api/nursery/unbind", "{\"status\":\"1\",\"msg\":\"ok\"}");
		MainActivity main = BabyScreens.main(server, babies("-1"));
		// The wait is on both the cancel button and the kindergarten name, because the name is
		// filled in from the bindInfo answer.
		until(() -> main.findViewById(R.id.binding_garten_bottom_btn) != null
				&& "阳光幼儿园".equals(text(main, R.id.kindergarten_name)));
		// bindInfo is requested with baby 77 as id.
		assertTrue(request(server, "api/nursery/bindInfo").query.contains("id=77"));
		// The phone line joins the relation and the mobile number from the bind info.
		assertEquals("妈妈电话:13800000000", text(main, R.id.binding_garten_reviewing_phone));

		// Cancelling goes through a confirm dialog. Only after 确定 is unbind posted with the baby's
		// bid.
		tap(main, R.id.binding_garten_bottom_btn);
		tapInDialog("确定");
		assertEquals("77", form(server, "api/nursery/unbind").get("bid"));
	}
}
