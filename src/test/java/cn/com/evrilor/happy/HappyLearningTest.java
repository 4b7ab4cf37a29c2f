/*
 * Drives the learning screens under Robolectric against a stub server. Each test registers canned
 * JSON answers per API path, then builds a screen, taps views, and checks both what is shown and
 * what was sent. Sent requests are read back from the server through last, asked and form, which
 * give query strings and posted fields. Screens the code under test starts are checked through the
 * extras of the started intent, and most are not run. An answer is registered before the action
 * that makes its request.
 */
package cn.com.evrilor.happy;

import static cn.com.evrilor.testing.Screens.app;
import static cn.com.evrilor.testing.Screens.asked;
import static cn.com.evrilor.testing.Screens.form;
import static cn.com.evrilor.testing.Screens.intent;
import static cn.com.evrilor.testing.Screens.login;
import static cn.com.evrilor.testing.Screens.open;
import static cn.com.evrilor.testing.Screens.params;
import static cn.com.evrilor.testing.Screens.popup;
import static cn.com.evrilor.testing.Screens.server;
import static cn.com.evrilor.testing.Screens.started;
import static cn.com.evrilor.testing.Screens.startedAction;
import static cn.com.evrilor.testing.Screens.tap;
import static cn.com.evrilor.testing.Screens.tapItem;
import static cn.com.evrilor.testing.Screens.text;
import static cn.com.evrilor.testing.Screens.type;
import static cn.com.evrilor.testing.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import cn.com.evrilor.MainActivity;
import cn.com.evrilor.R;
import cn.com.evrilor.baby.BabyScreens;
import cn.com.evrilor.happy.activity.CommentDetailActivity;
import cn.com.evrilor.happy.activity.ParentsChildClassActivity;
import cn.com.evrilor.happy.activity.ReadBeforeBedActivity;
import cn.com.evrilor.happy.activity.ReadDetailActivity;
import cn.com.evrilor.utils.CacheUtil;
import cn.com.selsabex.pull_to_refresh.PullToRefreshView;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.StubServer;

/** The learning tab, bedtime reading, the parent-child class, reading an article, all comments. */
@RunWith(RobolectricTestRunner.class)
public class HappyLearningTest {

	/**
	 * One-item list answer shared by the bedtime and class tests. nextDataList is 0, as in the
	 * other last-page answers here, and item id 12 is what the bedtime test expects to open.
	 */
	private static final String LIST = "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"nextDataList\":\"0\",\"datalist\":["
			+ "{\"id\":\"12\",\"title\":\"月亮船\",\"time\":\"1400000000\",\"attachment\":\"\",\"comments\":\"2\"}]}}";

	/**
	 * Assigned in setUp before each test; every test registers its answers on it before the
	 * request they serve is made.
	 */
	private StubServer server;

	@Before
	public void setUp() {
		server = server();
	}

	/** The tab loads the home page; a bedtime story opens its article as category 4. */
	@Test
	public void learningTabShowsHomeAndOpensAStory() {
		// The home answer has one item in each of its three sections, so each section can be
		// checked. reading fills the bedtime title, teaching fills the first parent-child title,
		// and subscribe fills the subscription list.
		server.answer("api/knowledge/index", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{"
				+ "\"reading\":[{\"id\":\"11\",\"title\":\"小熊睡觉\",\"time\":\"1400000000\",\"attachment\":\"\",\"comments\":\"3\"}],"
				+ "\"teaching\":[{\"id\":\"21\",\"title\":\"拍手歌\",\"time\":\"1400000000\",\"attachment\":\"\",\"comments\":\"0\"}],"
				+ "\"subscribe\":[{\"id\":\"31\",\"title\":\"辅食添加\",\"time\":\"1400000000\",\"uid\":\"701\",\"uname\":\"王医生\"}]}}");
		// BabyScreens.main builds the main screen on this server with a family answer holding a
		// single baby.
		MainActivity main = BabyScreens.main(server, "{\"baby\":[{\"bid\":\"77\",\"uid\":\"501\",\"cid\":\"501\",\"bname\":\"朵朵\","
				+ "\"status\":\"1\",\"nurserystatus\":\"0\",\"relation\":\"妈妈\",\"year\":\"2013\",\"month\":\"3\",\"day\":\"8\"}],\"family\":[]}");
		tap(main, R.id.happy_button);
		// The test waits for the bedtime title to show that the home answer has been applied
		// before the other views are read.
		until(() -> "小熊睡觉".equals(text(main, R.id.bedtime_reading_title)));
		assertEquals("拍手歌", text(main, R.id.parents_children_title1));
		// Checks that the home answer is also kept in the string cache under the key
		// HappyActivity, not only shown.
		assertTrue(new CacheUtil(1, -1, app()).getCacheForString("HappyActivity").contains("小熊睡觉"));
		// Subscription rows are inflated straight from the adapter at position 0 and their title
		// view is read, instead of being searched for on screen.
		ListView subscriptions = (ListView) main.findViewById(R.id.light_subscription_list);
		assertEquals("辅食添加", text(subscriptions.getAdapter().getView(0, null, subscriptions), R.id.title_text));

		// Tapping the bedtime layout starts the article screen for the first reading item, id 11,
		// with category 4.
		tap(main, R.id.bedtime_reading_layout);
		Map<String, Object> extras = params(started(ReadDetailActivity.class));
		assertEquals("11", extras.get("id"));
		assertEquals("4", extras.get("cateid"));
	}

	/** A pull-down that brings fewer stories hides the lines of the stories gone, and a tap there no longer crashes. */
	@Test
	public void refreshWithFewerStoriesHidesTheLinesOfTheStoriesGone() {
		// home has empty teaching and subscribe sections and an open reading array, so each answer
		// below only appends its stories and closes the JSON.
		String home = "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"teaching\":[],\"subscribe\":[],\"reading\":[";
		// Three stories fill three reading lines; the third title lands in reading_title_three,
		// which the wait below relies on.
		server.answer("api/knowledge/index", home + "{\"id\":\"11\",\"title\":\"小熊睡觉\",\"time\":\"1400000000\",\"attachment\":\"\"},"
				+ "{\"id\":\"12\",\"title\":\"小兔乖乖\",\"time\":\"1400000000\",\"attachment\":\"\"},"
				+ "{\"id\":\"13\",\"title\":\"小猪盖房\",\"time\":\"1400000000\",\"attachment\":\"\"}]}}");
		MainActivity main = BabyScreens.main(server, "{\"baby\":[{\"bid\":\"77\",\"uid\":\"501\",\"cid\":\"501\",\"bname\":\"朵朵\","
				+ "\"status\":\"1\",\"nurserystatus\":\"0\",\"relation\":\"妈妈\",\"year\":\"2013\",\"month\":\"3\",\"day\":\"8\"}],\"family\":[]}");
		tap(main, R.id.happy_button);
		until(() -> "小猪盖房".equals(text(main, R.id.reading_title_three)));

		// The refreshed answer holds a single story, id 14, so the second and third lines have no
		// story behind them after the reload.
		server.answer("api/knowledge/index", home + "{\"id\":\"14\",\"title\":\"小猫钓鱼\",\"time\":\"1400000000\",\"attachment\":\"\"}]}}");
		((PullToRefreshView) main.findViewById(R.id.happy_pulltorefreshview)).setDown();
		// The new first title confirms the refresh was applied before visibility is checked.
		until(() -> "小猫钓鱼".equals(text(main, R.id.bedtime_reading_title)));
		// The third line must be hidden. The tap that follows has no assertion after it, so
		// reaching the end of the test is the check.
		assertEquals(View.GONE, main.findViewById(R.id.reading_title_three).getVisibility());
		tap(main, R.id.reading_title_three);
	}

	/** Bedtime reading lists category 4 and opens a story. */
	@Test
	public void bedtimeReadingListsAndOpensAStory() {
		// Registered before open, since the list is requested as the screen starts.
		server.answer("api/knowledge/showList", LIST);
		login("501", "at-501");
		ReadBeforeBedActivity list = open(ReadBeforeBedActivity.class);
		ListView stories = (ListView) list.findViewById(R.id.read_before_bed_list);
		// Waits until the adapter exists and holds the single item from LIST.
		until(() -> stories.getAdapter() != null && stories.getAdapter().getCount() == 1);
		// The bedtime list asks for category 4.
		assertTrue(server.last("api/knowledge/showList").query.contains("catid=4"));
		assertEquals("月亮船", text(stories.getAdapter().getView(0, null, stories), R.id.read_content));
		tapItem(stories, 0);
		Map<String, Object> extras = params(started(ReadDetailActivity.class));
		assertEquals("12", extras.get("id"));
		// The source marker differs from the happyActivity value the article tests pass in.
		assertEquals("readBeforeBedActivity", extras.get("sourcePage"));
	}

	/** An empty bedtime list ends paging: a pull-up afterwards asks for nothing and does not crash. */
	@Test
	public void anEmptyBedtimeListEndsPaging() {
		// An empty datalist with nextDataList 0 is expected to show the no-data layer.
		server.answer("api/knowledge/showList", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"nextDataList\":\"0\",\"datalist\":[]}}");
		login("501", "at-501");
		ReadBeforeBedActivity list = open(ReadBeforeBedActivity.class);
		// The layer must be visible before the pull-up, so the pull-up follows the empty first
		// page.
		until(() -> list.findViewById(R.id.data_null_layer).getVisibility() == View.VISIBLE);
		// Calls the pull-up handler directly with the screen's own refresh view, in place of a
		// gesture.
		list.onFooterRefresh((PullToRefreshView) list.findViewById(R.id.read_before_bed_pulltorefreshview));
		// op=old marks a next-page request in these queries, as the expert paging test shows, so
		// its absence means no further page was asked for.
		assertFalse(asked(server, "api/knowledge/showList", "op=old"));
	}

	/** The music tab lists category 3 / sub 9; the age filter reloads it; an item opens as category 3. */
	@Test
	public void parentChildClassFiltersByAgeAndOpensAnItem() {
		server.answer("api/knowledge/showList", LIST);
		login("501", "at-501");
		ParentsChildClassActivity classes = open(ParentsChildClassActivity.class);
		ListView music = (ListView) classes.findViewById(R.id.music_story_game_list_view);
		until(() -> music.getAdapter() != null && music.getAdapter().getCount() == 1);
		// The music tab is the one loaded on open here, asking with subid 9 and catid 3.
		assertTrue(asked(server, "api/knowledge/showList", "subid=9&catid=3"));

		// The title's right button opens the age popup; choosing the one-to-three option reloads
		// the list.
		tap(classes, R.id.title_right_textButton);
		tap(popup().findViewById(R.id.one_to_three_layout));
		// The reload restarts paging with op=new and empty startID and startTime, and adds ageid=2
		// for that age band.
		until(() -> asked(server, "api/knowledge/showList", "subid=9&catid=3&op=new&startID=&startTime=&ageid=2"));
		// The button text then shows the chosen age band.
		assertEquals("1-3岁", text(classes, R.id.title_right_textButton));
		// The reload gets LIST again, so the count stays at 1.
		until(() -> music.getAdapter().getCount() == 1);
		tapItem(music, 0);
		Map<String, Object> extras = params(started(ReadDetailActivity.class));
		// Items from the music tab open as category 3 with sub 9.
		assertEquals("3", extras.get("cateid"));
		assertEquals("9", extras.get("subid"));
	}

	/** When the system recreates the screen, the restored class tabs load their lists again and the age filter reloads them. */
	@Test
	public void parentChildClassRecreatedLoadsItsListAgain() {
		server.answer("api/knowledge/showList", LIST);
		login("501", "at-501");
		// Built through a controller instead of open so the same screen can be recreated later.
		// setup runs it through creation, start and resume.
		ActivityController<ParentsChildClassActivity> controller = Robolectric.buildActivity(ParentsChildClassActivity.class,
				intent(ParentsChildClassActivity.class)).setup();
		ListView first = (ListView) controller.get().findViewById(R.id.music_story_game_list_view);
		until(() -> first.getAdapter() != null && first.getAdapter().getCount() == 1);

		// recreate destroys the activity and builds a new one from its saved state, so views must
		// be looked up again through controller.get().
		controller.recreate();
		ListView music = (ListView) controller.get().findViewById(R.id.music_story_game_list_view);
		// The restored tab must fetch and fill its list again rather than keep an empty adapter.
		until(() -> music.getAdapter() != null && music.getAdapter().getCount() == 1);

		tap(controller.get(), R.id.title_right_textButton);
		tap(popup().findViewById(R.id.one_to_three_layout));
		until(() -> asked(server, "api/knowledge/showList", "subid=9&catid=3&op=new&startID=&startTime=&ageid=2"));
	}

	/** The parent-child class opened from a story article (cateid 8, as ReadDetailActivity opens it): the age filter reloads the stories. */
	@Test
	public void parentChildClassOpenedOnStoriesFiltersTheStories() {
		server.answer("api/knowledge/showList", LIST);
		login("501", "at-501");
		// cateid 8 selects the story tab, which asks with subid 8 instead of 9.
		ParentsChildClassActivity classes = open(ParentsChildClassActivity.class, "cateid", "8");
		until(() -> asked(server, "api/knowledge/showList", "subid=8&catid=3"));

		tap(classes, R.id.title_right_textButton);
		tap(popup().findViewById(R.id.one_to_three_layout));
		// The age filter must reload the story tab, keeping subid 8, and not fall back to the
		// music tab.
		until(() -> asked(server, "api/knowledge/showList", "subid=8&catid=3&op=new&startID=&startTime=&ageid=2"));
	}

	/** An empty list on a class tab ends paging: a pull-up afterwards asks for nothing and does not crash. */
	@Test
	public void anEmptyClassListEndsPaging() throws Exception {
		server.answer("api/knowledge/showList", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"nextDataList\":\"0\",\"datalist\":[]}}");
		login("501", "at-501");
		ParentsChildClassActivity classes = open(ParentsChildClassActivity.class, "cateid", "8");
		// The three tab fragments are reached through the activity's private fields by these
		// names, so renaming a field breaks this test.
		for (String tab : new String[] {"storyFragment", "musicFragment", "gameFragment"}) {
			java.lang.reflect.Field field = ParentsChildClassActivity.class.getDeclaredField(tab);
			field.setAccessible(true);
			Fragment page = (Fragment) field.get(classes);
			// Each tab must show its no-data layer before its pull-up is fired.
			until(() -> page.getView().findViewById(R.id.data_null_layer).getVisibility() == View.VISIBLE);
			((PullToRefreshView.OnFooterRefreshListener) page).onFooterRefresh(
					(PullToRefreshView) page.getView().findViewById(R.id.music_story_game_pulltorefreshview));
		}
		// After their empty first answers, none of the three tabs may have asked for an older
		// page.
		assertFalse(asked(server, "api/knowledge/showList", "op=old"));
	}

	/** An article with its first comments; commenting, praising, favouriting and sharing reach the server. */
	@Test
	public void articleIsCommentedPraisedFavouredAndShared() {
		// Article answer with one comment, five praises, twenty reads, not favourited, and one
		// text detail that is later expected in the share text.
		server.answer("api/knowledge/view", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"cateid\":\"4\",\"comments\":\"1\","
				+ "\"praise\":\"5\",\"readnum\":\"20\",\"isfav\":\"0\",\"details\":[{\"contype\":\"1\",\"detail\":\"从前有只小熊\"}]}}");
		server.answer("api/comment/showList", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"nextDataList\":\"0\",\"datalist\":["
				+ "{\"id\":\"91\",\"uid\":\"502\",\"uname\":\"朵朵爸爸\",\"contenttype\":\"1\",\"content\":\"好故事\",\"time\":\"1400000000\"}]}}");
		// Comment, praise and favourite all answer plain success.
		server.answer("api/comment/add", "{\"status\":\"1\",\"msg\":\"ok\"}");
		server.answer("api/praise/add", "{\"status\":\"1\",\"msg\":\"ok\"}");
		server.answer("api/favorite/add", "{\"status\":\"1\",\"msg\":\"ok\"}");
		login("501", "at-501");
		ReadDetailActivity read = open(ReadDetailActivity.class, "id", "11", "cateid", "4", "comments", "1", "title", "小熊睡觉",
				"attachment", "", "time", "1400000000", "sourcePage", "happyActivity");
		// The read count label is the first sign that the article answer has been applied.
		until(() -> "阅读 20".equals(text(read, R.id.read_number)));
		// The view request carries both the category and the article id.
		assertTrue(server.last("api/knowledge/view").query.contains("catid=4") && server.last("api/knowledge/view").query.contains("id=11"));
		assertEquals("小熊睡觉", text(read, R.id.read_detail_title));
		until(() -> "好故事".equals(text(read, R.id.comment_content1)));
		// Comments are fetched by article id with module 36, the same module later posted with a
		// new comment and a favourite.
		assertTrue(server.last("api/comment/showList").query.contains("pid=11&module=36"));

		type(read, R.id.post_comment, "真好听");
		tap(read, R.id.send_btn);
		// form gives the fields posted to comment/add, so content and module can be checked one by
		// one.
		Map<String, String> comment = form(server, "api/comment/add");
		assertEquals("真好听", comment.get("content"));
		assertEquals("36", comment.get("module"));
		// The comment counter in the title goes from 1 to 2 once the post succeeds.
		until(() -> "2评".equals(text(read, R.id.title_right_before_textBtn)));

		tap(read, R.id.praise_icon);
		// Praise is posted with the article id as pid.
		assertEquals("11", form(server, "api/praise/add").get("pid"));
		// The praise count goes from 5 to 6.
		until(() -> "6".equals(text(read, R.id.praise_number)));

		// The image button before the share button sends the favourite.
		tap(read, R.id.title_right_before_imageButton);
		Map<String, String> favourite = form(server, "api/favorite/add");
		assertEquals("11", favourite.get("pid"));
		assertEquals("36", favourite.get("module"));

		tap(read, R.id.title_right_imageButton);
		// Choosing the messaging target in the share popup is expected to start an ACTION_SEND
		// intent. Its subject is the title, and its text holds the article's detail.
		tap(popup().findViewById(R.id.share_to_micro_letter));
		Intent share = startedAction(Intent.ACTION_SEND);
		assertEquals("小熊睡觉", share.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("从前有只小熊"));
	}

	/** The article's comment count opens all its comments; a new one is posted there. */
	@Test
	public void allCommentsAreListedAndOneIsPosted() {
		// details is empty, so the body shows nothing; only the read count and the comments matter
		// here.
		server.answer("api/knowledge/view", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"cateid\":\"4\",\"comments\":\"1\","
				+ "\"praise\":\"0\",\"readnum\":\"1\",\"isfav\":\"0\",\"details\":[]}}");
		server.answer("api/comment/showList", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"nextDataList\":\"0\",\"datalist\":["
				+ "{\"id\":\"91\",\"uid\":\"502\",\"uname\":\"朵朵爸爸\",\"contenttype\":\"1\",\"content\":\"好故事\",\"time\":\"1400000000\"}]}}");
		server.answer("api/comment/add", "{\"status\":\"1\",\"msg\":\"ok\"}");
		login("501", "at-501");
		ReadDetailActivity read = open(ReadDetailActivity.class, "id", "11", "cateid", "4", "comments", "1", "title", "小熊睡觉",
				"attachment", "", "time", "1400000000", "sourcePage", "happyActivity");
		until(() -> "阅读 1".equals(text(read, R.id.read_number)));
		// The comment counter in the title opens the all-comments screen.
		tap(read, R.id.title_right_before_textBtn);
		Intent all = started(CommentDetailActivity.class);
		// The all-comments screen gets the same module 36.
		assertEquals("36", params(all).get("module"));
		// The started intent is opened as a real screen so the flow continues on it.
		CommentDetailActivity comments = open(all);
		ListView list = (ListView) comments.findViewById(R.id.comment_detail_list);
		until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		assertEquals("好故事", text(list.getAdapter().getView(0, null, list), R.id.healthy_baly_context));
		type(comments, R.id.post_comment, "谢谢分享");
		tap(comments, R.id.send_btn);
		Map<String, String> form = form(server, "api/comment/add");
		// A post from the comments screen still carries the article id 11 as pid.
		assertEquals("11", form.get("pid"));
		assertEquals("谢谢分享", form.get("content"));
		// The new comment is added to the list, giving two rows.
		until(() -> list.getAdapter().getCount() == 2);
	}
}
