/*
 * Drives the class-photo screens under Robolectric against a stub server. setUp logs in, selects a
 * baby and stubs the album's photo list. Each test then opens the album, the viewer or the comment
 * screen with the extras the previous screen would pass. Assertions check what each screen shows
 * and the form fields each request sent, read back with server.last. Answers for the comment
 * endpoints are registered before the screen that first requests them is opened.
 */
package cn.com.evrilor.baby_classpackage;

import static cn.com.evrilor.testing.Screens.baby;
import static cn.com.evrilor.testing.Screens.form;
import static cn.com.evrilor.testing.Screens.login;
import static cn.com.evrilor.testing.Screens.open;
import static cn.com.evrilor.testing.Screens.params;
import static cn.com.evrilor.testing.Screens.rowText;
import static cn.com.evrilor.testing.Screens.rows;
import static cn.com.evrilor.testing.Screens.server;
import static cn.com.evrilor.testing.Screens.started;
import static cn.com.evrilor.testing.Screens.tap;
import static cn.com.evrilor.testing.Screens.tapItem;
import static cn.com.evrilor.testing.Screens.text;
import static cn.com.evrilor.testing.Screens.type;
import static cn.com.evrilor.testing.Screens.until;
import static cn.com.evrilor.testing.Screens.untilDrawn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.AdapterView;

import cn.com.evrilor.R;
import cn.com.evrilor.baby_classpackage.activity.ClassPhotoAlbumDetailActivity;
import cn.com.evrilor.baby_classpackage.activity.ClassPhotoCommentActivity;
import cn.com.evrilor.baby_classpackage.activity.ClassPhotoDetailActivity;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.StubServer;

/** An album's photos, the photo viewer, comment on a class photo: clicked through from the album. */
@RunWith(RobolectricTestRunner.class)
public class ClassPhotoTest {

	/**
	 * Stub server from setUp. Tests register canned JSON per endpoint key and read back the last
	 * request made to that key.
	 */
	private StubServer server;

	@Before
	public void setUp() {
		server = server();
		login("301", "at-301");
		baby("31", "朵朵");
		// The album holds two photos that share photoid 41. The first has comnum 2, so a later
		// test can check that the count is carried to the comment screen and comes back as 3.
		server.answer("garden/classphoto/getinfo", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"datalist\":["
				+ "{\"id\":\"401\",\"photoid\":\"41\",\"uid\":\"91\",\"cuid\":\"901\",\"uname\":\"李老师\",\"title\":\"\","
				+ "\"content\":\"在植物园门口合影\",\"pic\":\"\",\"time\":\"1401000000\",\"comnum\":\"2\"},"
				+ "{\"id\":\"402\",\"photoid\":\"41\",\"uid\":\"91\",\"cuid\":\"901\",\"uname\":\"李老师\",\"title\":\"\","
				+ "\"content\":\"看郁金香\",\"pic\":\"\",\"time\":\"1401000500\",\"comnum\":\"0\"}]}}");
	}

	/** 点一个相册时传的参数 */
	private ClassPhotoAlbumDetailActivity album() {
		// photoId 41 must equal the photoid asserted in the getinfo request. photoName is what the
		// title shows.
		return open(ClassPhotoAlbumDetailActivity.class, "photoId", "41", "photoName", "春游植物园");
	}

	@Test
	public void anAlbumShowsItsPhotosAndOpensTheViewer() {
		ClassPhotoAlbumDetailActivity album = album();
		// The expected row count 2 matches the two datalist entries stubbed in setUp.
		AdapterView<?> grid = rows(album, R.id.class_photo_album_detail_gridView, 2);
		Map<String, String> asked = server.last("garden/classphoto/getinfo").form;
		assertEquals("41", asked.get("photoid"));
		assertEquals("1", asked.get("ifpicinfo"));
		assertEquals("100", asked.get("perpage"));
		assertEquals("春游植物园", text(album, R.id.title_main_textView));

		// Tapping index 1 must hand the viewer its position as the string "1" together with the
		// whole two-item list, not just the tapped photo.
		tapItem(grid, 1);
		Map<String, Object> opened = params(started(ClassPhotoDetailActivity.class));
		assertEquals("1", opened.get("mPosition"));
		assertEquals(2, ((List<?>) opened.get("list")).size());
	}

	@Test
	public void theViewerShowsThePhotoAndItsCommentsTakeANewOne() {
		ClassPhotoAlbumDetailActivity album = album();
		tapItem(rows(album, R.id.class_photo_album_detail_gridView, 2), 0);
		Intent toViewer = started(ClassPhotoDetailActivity.class);

		ClassPhotoDetailActivity viewer = open(toViewer);
		// The viewer title is position plus one over the list size: tapping item 0 of 2 gives 1/2.
		assertEquals("1/2", text(viewer, R.id.title_main_textView));
		assertTrue(text(viewer).contains("在植物园门口合影"));
		assertTrue(text(viewer).contains("李老师"));
		ViewGroup pages = (ViewGroup) viewer.findViewById(R.id.class_photo_detail_scrollLayout);
		// Pages are children of the scroll layout, and child 0 is the tapped photo. Its comments
		// button passes id 401, comnum 2 and the photo content as titleContent.
		tap(pages.getChildAt(0).findViewById(R.id.activity_photo_comments));
		Intent toComments = started(ClassPhotoCommentActivity.class);
		Map<String, Object> opened = params(toComments);
		assertEquals("401", opened.get("id"));
		assertEquals("2", opened.get("comnum"));
		assertEquals("在植物园门口合影", opened.get("titleContent"));

		// nextDataList is 0 here and 1 in the paging test below. The add answer is registered
		// before the send button is tapped.
		server.answer("garden/comment/getlist", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"nextDataList\":\"0\",\"datalist\":["
				+ "{\"id\":\"501\",\"cuid\":\"302\",\"content\":\"真漂亮\",\"contenttype\":\"1\",\"second\":\"0\",\"uname\":\"爸爸\","
				+ "\"time\":\"1401000100\"}]}}");
		server.answer("garden/comment/add", "{\"status\":\"1\",\"msg\":\"ok\"}");
		ClassPhotoCommentActivity comments = open(toComments);
		AdapterView<?> list = rows(comments, R.id.activity_photo_commtent_list, 1);
		assertEquals("4", server.last("garden/comment/getlist").form.get("module"));
		assertEquals("401", server.last("garden/comment/getlist").form.get("pid"));
		assertTrue(rowText(list, 0).contains("真漂亮"));
		// The header shows the comnum passed in (2), not the single row returned, so the count
		// comes from the extras.
		assertEquals("2条评论", text(comments, R.id.name_title_main_textView));

		type(comments, R.id.comment_editText, "孩子们玩得真开心");
		tap(comments, R.id.comment_send_textView);
		// The comment is posted with the same pid and module as the list request that loaded the
		// screen.
		Map<String, String> sent = form(server, "garden/comment/add");
		assertEquals("401", sent.get("pid"));
		assertEquals("4", sent.get("module"));
		assertEquals("孩子们玩得真开心", sent.get("content"));
		// The new comment must appear at row 0, ahead of the loaded one.
		untilDrawn(() -> rowText(list, 0).contains("孩子们玩得真开心"));

		// After one sent comment, going back returns comnum raised from 2 to 3, together with
		// position 0 for the photo.
		tap(comments, R.id.title_left_imageButton);
		Map<String, Object> back = params(shadowOf(comments).getResultIntent());
		assertEquals("3", back.get("comnum"));
		assertEquals("0", back.get("position"));
	}

	/** A photo with more comments than one page loads the older ones from its oldest comment on. */
	@Test
	public void olderCommentsOfAPhotoAreLoaded() {
		// The first page has nextDataList 1 and a single comment with id 502. The footer refresh
		// must then ask for op=old starting at that id.
		server.answer("garden/comment/getlist", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"nextDataList\":\"1\",\"datalist\":["
				+ "{\"id\":\"502\",\"cuid\":\"302\",\"content\":\"真漂亮\",\"contenttype\":\"1\",\"second\":\"0\",\"uname\":\"爸爸\","
				+ "\"time\":\"1401000200\"}]}}");
		ClassPhotoCommentActivity comments = open(ClassPhotoCommentActivity.class, "id", "401", "comnum", "2",
				"titleContent", "在植物园门口合影", "position", "0");
		AdapterView<?> list = rows(comments, R.id.activity_photo_commtent_list, 1);

		server.answer("garden/comment/getlist", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"nextDataList\":\"0\",\"datalist\":["
				+ "{\"id\":\"501\",\"cuid\":\"303\",\"content\":\"好多花\",\"contenttype\":\"1\",\"second\":\"0\",\"uname\":\"妈妈\","
				+ "\"time\":\"1401000100\"}]}}");
		// The handler is driven directly, with null in place of the pull-to-refresh view.
		comments.onFooterRefresh(null);
		until(() -> server.last("garden/comment/getlist").query.contains("op=old&startID=502"));
		// The older comment is appended after the existing one, at index 1.
		rows(list, 2);
		assertTrue(rowText(list, 1).contains("好多花"));
	}
}
