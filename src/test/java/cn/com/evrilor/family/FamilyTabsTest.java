/*
 * Robolectric tests for the family tab of the main screen. They cover the no-family and
 * pending-link prompts, the posts feed with likes and reloads, the chat list, the housework page
 * with its cover, and the smart-home page. Each test registers canned answers on the StubServer
 * and saves the rows it needs before FamilyScreens.familyTab opens the tab. It then checks the
 * form fields sent, what the lists show, the rows left in the tables and the activities started.
 * FamilyScreens.tab picks the page by index: 1 is the chat list, 2 the housework tiles and cover,
 * 3 the smart-home tile.
 */
package cn.com.evrilor.family;

import static cn.com.evrilor.testing.Screens.app;
import static cn.com.evrilor.testing.Screens.db;
import static cn.com.evrilor.testing.Screens.idle;
import static cn.com.evrilor.testing.Screens.longPressItem;
import static cn.com.evrilor.testing.Screens.open;
import static cn.com.evrilor.testing.Screens.params;
import static cn.com.evrilor.testing.Screens.popup;
import static cn.com.evrilor.testing.Screens.request;
import static cn.com.evrilor.testing.Screens.saved;
import static cn.com.evrilor.testing.Screens.server;
import static cn.com.evrilor.testing.Screens.started;
import static cn.com.evrilor.testing.Screens.tap;
import static cn.com.evrilor.testing.Screens.tapItem;
import static cn.com.evrilor.testing.Screens.text;
import static cn.com.evrilor.testing.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import cn.com.evrilor.R;
import cn.com.evrilor.data_base.DatabaseManager;
import cn.com.evrilor.data_base.FamilyChatListTable;
import cn.com.evrilor.data_base.FamilyGroupTable;
import cn.com.evrilor.data_base.FamilyListDataBaseBean;
import cn.com.evrilor.family.activity.BirthdayActivity;
import cn.com.evrilor.family.activity.FamilyChatDialogActivity;
import cn.com.evrilor.family.activity.FamilyDynamicDetailActivity;
import cn.com.evrilor.family.activity.FamilyDynamicPraiseActivity;
import cn.com.evrilor.family.activity.FamilyMVActivity;
import cn.com.evrilor.family.activity.FamilyPhotosActivity;
import cn.com.evrilor.family.activity.GoodArticleActivity;
import cn.com.evrilor.family.activity.MicroDiaryActivity;
import cn.com.evrilor.family.activity.ToPlayActivity;
import cn.com.evrilor.family.protocol.FamilyDynamicDB;
import cn.com.evrilor.family_manage.activity.CreateFamilyActivity;
import cn.com.evrilor.family_manage.activity.RelevanceFamilyActivity;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.Utils;
import cn.com.selsabex.custom_photo_album.BucketListActivity;
import cn.com.selsabex.view_larger_image.MultipointImageViewActivity;

import com.minerix.xiner.album.multiplechoice.Images;
import com.minerix.xiner.bitmap.core.ImageLoader;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBitmapFactory;

import stubs.StubServer;

/** 主界面的家庭页：没有家族时的提示（1）、浏览家人动态（2）、点赞和取消（3）、聊天列表与群消息推送（9）、家事与封面（19）、智慧家居（20） */
@RunWith(RobolectricTestRunner.class)
public class FamilyTabsTest {

	/**
	 * A one-post feed: post 31 with praise "5" and ispraise "0", so the like test expects "6赞"
	 * after liking and "5赞" after cancelling. The attachment path trends/31.jpg is the one the
	 * feed test puts into the image cache.
	 */
	private static final String FEED = "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"nextDataList\":\"0\",\"datalist\":["
			+ "{\"id\":\"31\",\"uid\":\"502\",\"uname\":\"朵朵爸爸\",\"content\":\"周末去爬山了\",\"time\":\"1700000000\","
			+ "\"praise\":\"5\",\"comments\":\"2\",\"ispraise\":\"0\",\"attachment\":\"trends/31.jpg,3\",\"second\":\"0\",\"voice\":\"\"}]}}";

	/**
	 * Assigned anew in setUp before each test; tests register answers on it and read back the
	 * requests it received.
	 */
	private StubServer server;

	@Before
	public void setUp() {
		server = server();
		FamilyScreens.login();
	}

	@Test
	public void noFamilyShowsThePromptAndOpensCreateOrLink() {
		// Both the in-memory family id and the stored "fid" preference are cleared, so neither
		// still names a family when the tab opens.
		Constant.FAMILYID = "";
		app().getSharedPreferences("user_data", 0).edit().putString("fid", "").commit();
		FragmentActivity host = FamilyScreens.familyTab();
		assertTrue(text(host).contains("您还没有家族"));

		tap(host, R.id.create_family_office_btn);
		started(CreateFamilyActivity.class);
		tap(host, R.id.parallel_family_office_btn);
		// Linking from this prompt passes ActivityStr holding the prompt fragment's name to
		// RelevanceFamilyActivity.
		assertEquals("NoFamilyDynamicFragment", params(started(RelevanceFamilyActivity.class)).get("ActivityStr"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // 启动程序保存截图时的模式：已缓存的图片在这里也要量得出
	public void feedListsTheFamilysPostsAndOpensOne() throws Exception {
		server.answer("api/trends/Showlist", FEED);
		Utils.getResolution(app()); // 启动时量过屏幕，且显示过图片（有了缓存目录）
		ImageLoader.getInstance().displayImage("", new ImageView(app()), null);
		// The cache file is named after the full resource path the feed row uses for trends/31.jpg
		// at Constant.WIDTH by Constant.WIDTH, so a 40 by 30 picture is already cached when the
		// row asks for it.
		File cached = ImageLoader.getInstance().getPicFile(Utils.getWholeResourcePath(app(), "trends/31.jpg", Constant.WIDTH, Constant.WIDTH));
		// The cache directory may not exist yet, and ImageIO.write does not create it.
		cached.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", cached);
		FragmentActivity host = FamilyScreens.familyTab();

		// The feed request sends the current family id as the "id" form field.
		assertEquals(FamilyScreens.FID, request(server, "api/trends/Showlist").form.get("id"));
		ListView list = (ListView) host.findViewById(R.id.family_dynamic_list);
		// The list may have no adapter yet, so the wait checks for null before counting the one
		// post in FEED.
		until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		// getView with a null convertView inflates a fresh row bound to position 0, which the test
		// reads without laying out the list.
		View row = list.getAdapter().getView(0, null, list);
		assertTrue(text(row).contains("朵朵爸爸"));
		assertTrue(text(row).contains("周末去爬山了"));
		// The post is also stored in FamilyDynamicDB under a code made of the family id followed
		// directly by the user id.
		assertEquals(1, new DatabaseManager(app()).getListDBObj().findAllByWhere(FamilyDynamicDB.class, "code='" + FamilyScreens.FID + FamilyScreens.UID + "'").size());

		// The big image opens the post's detail screen and the praise area below opens the list of
		// likes, both with the post id "31".
		tap(row.findViewById(R.id.family_dynamic_lititem_bigImg));
		assertEquals("31", params(started(FamilyDynamicDetailActivity.class)).get("id"));
		tap(row.findViewById(R.id.family_dynamic_praise_downimg_layout));
		assertEquals("31", params(started(FamilyDynamicPraiseActivity.class)).get("id"));
	}

	@Test
	public void likeThenUnlike() {
		server.answer("api/trends/Showlist", FEED);
		server.answer("api/praise/add", "{\"status\":\"1\",\"msg\":\"ok\"}");
		server.answer("api/praise/cancel", "{\"status\":\"1\",\"msg\":\"ok\"}");
		FragmentActivity host = FamilyScreens.familyTab();
		ListView list = (ListView) host.findViewById(R.id.family_dynamic_list);
		until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);

		// A fresh row is built for each tap and check, so each read reflects the adapter's current
		// data.
		tap(list.getAdapter().getView(0, null, list).findViewById(R.id.family_dynamic_praise_layout));
		StubServer.Request like = request(server, "api/praise/add");
		// A like sends the post id as pid, with type "1" and module "1".
		assertEquals("31", like.form.get("pid"));
		assertEquals("1", like.form.get("type"));
		assertEquals("1", like.form.get("module"));
		// The shown count rises from FEED's praise "5" to "6赞" once the like is answered.
		until(() -> text(list.getAdapter().getView(0, null, list)).contains("6赞"));

		// Tapping the same area again on a liked post sends a cancel instead of another add.
		tap(list.getAdapter().getView(0, null, list).findViewById(R.id.family_dynamic_praise_layout));
		assertEquals("31", request(server, "api/praise/cancel").form.get("pid"));
		// Cancelling brings the shown count back to "5赞".
		until(() -> text(list.getAdapter().getView(0, null, list)).contains("5赞"));
	}

	@Test
	public void chatListOpensAConversationAndDeletesOne() {
		// A one-to-one conversation row (gid "0") with one unread message from user 502. It is
		// saved before the tab opens so the chat list loads it from the table.
		FamilyChatListTable row = new FamilyChatListTable();
		row.setChatid("502");
		row.setMyuid(FamilyScreens.UID);
		row.setUidcode(FamilyScreens.UID);
		row.setGid("0");
		row.setUname("朵朵爸爸");
		row.setContent("晚上回家吃饭吗");
		row.setType("1");
		row.setTime("1700000000");
		row.setMsgnum("1");
		new DatabaseManager(app()).getDBObj().save(row);
		FragmentActivity host = FamilyScreens.familyTab();
		FamilyScreens.tab(host, 1);

		ListView list = (ListView) host.findViewById(R.id.family_chat_list_view);
		until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		String shown = text(list.getAdapter().getView(0, null, list));
		assertTrue(shown.contains("朵朵爸爸"));
		assertTrue(shown.contains("晚上回家吃饭吗"));

		// Tapping a conversation opens the dialog screen with the other user's id as rid.
		tapItem(list, 0);
		assertEquals("502", params(started(FamilyChatDialogActivity.class)).get("rid"));

		// The long press brings up a popup whose save_to_phone_text entry must remove the
		// conversation from both the list and FamilyChatListTable.
		longPressItem(list, 0);
		tap(popup().findViewById(R.id.save_to_phone_text));
		until(() -> list.getAdapter().getCount() == 0);
		assertTrue(new DatabaseManager(app()).getDBObj()
				.findAllByWhere(FamilyChatListTable.class, "chatid='502'").isEmpty());
	}

	/** 两个群的群号一个是另一个的一部分（188 与 88）：聊天列表里两个群都有 */
	@Test
	public void chatListShowsAGroupWhoseIdIsPartOfAnother() {
		// Group 88's id is the tail of 188's, so matching one id inside the other would fold the
		// two groups into one row. Each group gets its own group row and chat row, with members
		// 501 and 502.
		for (String gid : new String[] { "188", "88" }) {
			FamilyGroupTable group = new FamilyGroupTable();
			group.setGid(gid);
			group.setName("群" + gid);
			group.setIssetname("1");
			group.setUid(FamilyScreens.UID);
			group.setExtend("501,502");
			group.setUidcode(FamilyScreens.UID);
			new DatabaseManager(app()).getDBObj().save(group);
			FamilyChatListTable row = new FamilyChatListTable();
			row.setChatid("502");
			row.setMyuid(FamilyScreens.UID);
			row.setUidcode(FamilyScreens.UID);
			row.setGid(gid);
			row.setContent("出发了");
			row.setType("1");
			// The times differ by id length: "170000003" for 188 and "170000002" for 88.
			row.setTime("17000000" + gid.length());
			row.setMsgnum("0");
			new DatabaseManager(app()).getDBObj().save(row);
		}
		FragmentActivity host = FamilyScreens.familyTab();
		FamilyScreens.tab(host, 1);

		ListView list = (ListView) host.findViewById(R.id.family_chat_list_view);
		// The wait only needs a filled list. The exact count of 2 is checked after it, so a list
		// holding only one of the groups fails the assertion.
		until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		assertEquals(2, list.getAdapter().getCount());
	}

	/** 推送来的群消息属于本地不知道的群：向服务器要来群信息后，聊天列表里出现这个群 */
	@Test
	public void groupPushOfAnUnknownGroupFetchesTheGroup() {
		// A chat row for group 88 is saved with no FamilyGroupTable row, so the group's name is
		// known only from the getInfo answer.
		FamilyChatListTable row = new FamilyChatListTable();
		row.setChatid("502");
		row.setMyuid(FamilyScreens.UID);
		row.setUidcode(FamilyScreens.UID);
		row.setGid("88");
		row.setUname("朵朵爸爸");
		row.setContent("出发了");
		row.setType("1");
		row.setTime("1700000000");
		row.setMsgnum("1");
		new DatabaseManager(app()).getDBObj().save(row);
		server.answer("api/group/getInfo", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":["
				+ "{\"id\":\"88\",\"name\":\"周末聚餐\",\"icon\":\"\",\"uid\":\"502\",\"extend\":\"501,502\"}]}");
		FragmentActivity host = FamilyScreens.familyTab();
		FamilyScreens.tab(host, 1);
		ListView list = (ListView) host.findViewById(R.id.family_chat_list_view);

		// The group push arrives as a broadcast whose pushMessage JSON carries the group id; the
		// tab must ask getInfo for gid 88.
		app().sendBroadcast(new Intent("cn.com.whtxiner.family.group.show.dialog").putExtra("pushMessage", "{\"gid\":\"88\"}"));
		assertEquals("88", request(server, "api/group/getInfo").form.get("gid"));
		until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		// The row shows the group name from the getInfo answer, which no local table held.
		assertTrue(text(list.getAdapter().getView(0, null, list)).contains("周末聚餐"));
	}

	@Test
	public void houseworkTilesOpenTheirScreensAndTheCreatorChangesTheCover() throws Exception {
		// Seeds the current family with its name. The oss answer gives the uploaded cover path
		// that the edit request must carry.
		FamilyScreens.family(FamilyScreens.FID, "朵朵一家");
		server.answer("oss", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"url\":\"family/cover.jpg\"}}");
		server.answer("api/family/edit", "{\"status\":\"1\",\"msg\":\"ok\"}");
		FragmentActivity host = FamilyScreens.familyTab();
		// Page 2 holds the housework tiles; each tap must start its own screen.
		FamilyScreens.tab(host, 2);

		tap(host, R.id.to_paly_layout);
		started(ToPlayActivity.class);
		tap(host, R.id.photo_album_layout);
		started(FamilyPhotosActivity.class);
		tap(host, R.id.micro_records_layout);
		started(MicroDiaryActivity.class);
		tap(host, R.id.mv_layout);
		// The MV tile passes source "MV" to FamilyMVActivity, the same activity the smart-home
		// tile opens.
		assertEquals("MV", params(started(FamilyMVActivity.class)).get("source"));
		tap(host, R.id.good_article_layout);
		started(GoodArticleActivity.class);
		tap(host, R.id.brithday_layout);
		started(BirthdayActivity.class);

		// A real 40 by 30 PNG in the cache dir. Robolectric's ShadowBitmapFactory is given the
		// same size for that path, so decoding it yields those dimensions.
		File picture = new File(app().getCacheDir(), "cover.png");
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", picture);
		ShadowBitmapFactory.provideWidthAndHeightHints(picture.getPath(), 40, 30);
		// A long press on the header brings up the cover popup, and its photo-album entry starts
		// the album picker.
		host.findViewById(R.id.details_scrollContent).performLongClick();
		tap(popup().findViewById(R.id.setBabyRunwayHeadImg_photoAlbum));
		Intent album = started(BucketListActivity.class);
		// The picker's answer is a backResult list holding one Images entry for the picture,
		// delivered to the tab's activity as RESULT_OK.
		Intent chosen = new Intent();
		ArrayList<Images> images = new ArrayList<Images>();
		images.add(new Images(picture.getPath()));
		chosen.putExtra("backResult", images);
		shadowOf(host).receiveResult(album, Activity.RESULT_OK, chosen);
		// The picture goes to oss first. The edit request then sends the family id, with the oss
		// path as attachment.
		request(server, "oss");
		StubServer.Request edit = request(server, "api/family/edit");
		assertEquals(FamilyScreens.FID, edit.form.get("id"));
		assertEquals("family/cover.jpg", edit.form.get("attachment"));
		// The local family row's attachment becomes the new path once the edit is answered.
		until(() -> "family/cover.jpg".equals(saved(FamilyListDataBaseBean.class).get(0).getAttachment()));
	}

	/** 家族创建者长按有封面的头图：只弹出换封面的窗口，手指抬起时不再打开大图 */
	@Test
	public void longPressOnTheCoverOnlyOffersToChangeIt() {
		// The user is the creator (cid equals the logged-in uid) and the family already has a
		// cover: the case where a long press must only offer the change.
		FamilyListDataBaseBean row = new FamilyListDataBaseBean();
		row.setFid(FamilyScreens.FID);
		row.setName("朵朵一家");
		row.setStatus("1");
		row.setCid(FamilyScreens.UID);
		row.setAttachment("family/cover.jpg");
		db().save(row);
		FragmentActivity host = FamilyScreens.familyTab();
		FamilyScreens.tab(host, 2);

		View cover = host.findViewById(R.id.details_scrollContent);
		// Down and up are one second apart on the same point, with idle time between them, so the
		// press lasts past the platform's long-press timeout before the finger lifts.
		long t = SystemClock.uptimeMillis();
		cover.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		idle(1000);
		cover.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 5, 5, 0));
		idle(0);
		assertTrue(popup().findViewById(R.id.setBabyRunwayHeadImg_photoAlbum).isShown());
		// Drains every started activity and checks that none is the large-image viewer.
		for (Intent next; (next = shadowOf(app()).getNextStartedActivity()) != null;) {
			assertNotEquals(MultipointImageViewActivity.class.getName(), next.getComponent().getClassName());
		}
	}

	@Test
	public void smartHomeTileShowsTheComingSoonPage() throws ClassNotFoundException {
		FragmentActivity host = FamilyScreens.familyTab();
		FamilyScreens.tab(host, 3);

		tap(host, R.id.ehome_security_layout);
		// The smart-home tile reuses FamilyMVActivity, which here shows the coming-soon text.
		FamilyMVActivity page = open(started(FamilyMVActivity.class));
		assertTrue(text(page).contains("智慧家居"));
		assertTrue(text(page).contains("即将到来"));
	}

	@Test
	public void pendingLinkShowsTheWaitingText() {
		Constant.FAMILYID = "";
		// ISHAVEFAMILY "-1" with no family id gives the waiting text for a link request instead of
		// the no-family prompt.
		Constant.ISHAVEFAMILY = "-1";
		app().getSharedPreferences("user_data", 0).edit().putString("fid", "").commit();
		FragmentActivity host = FamilyScreens.familyTab();
		assertTrue(text(host).contains("您已经申请关联朵朵一家家族"));
		assertTrue(text(host).contains("请耐心等待家族创建者通过"));
	}

	@Test
	public void feedThatFailsToLoadShowsTheRetryLayer() {
		// A status "0" answer makes the feed load fail, which must show the failure layer inside
		// the loading layout.
		server.answer("api/trends/Showlist", "{\"status\":\"0\",\"msg\":\"服务器忙\"}");
		FragmentActivity host = FamilyScreens.familyTab();
		request(server, "api/trends/Showlist");
		View retry = host.findViewById(R.id.choose_park_loading_layout).findViewById(R.id.loading_failure_layer);
		until(() -> retry.getVisibility() == View.VISIBLE);

		// The good answer is registered before tapping retry, so the reload it triggers gets the
		// one-post feed.
		server.answer("api/trends/Showlist", FEED);
		tap(retry);
		ListView list = (ListView) host.findViewById(R.id.family_dynamic_list);
		until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
	}
}
