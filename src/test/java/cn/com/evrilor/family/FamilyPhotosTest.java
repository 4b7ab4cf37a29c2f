/*
 * Drives the family-album screens under Robolectric against a stub server. Each test registers
 * canned JSON answers by endpoint key, opens a screen with an extras map and taps views. It then
 * reads back the form fields the screen sent, or the extras of the activity it started. setUp
 * gives every test a fresh server, a logged-in user 501 and a local contact 503, so album rows
 * owned by 503 belong to someone else. Several tests chain screens by hand: a started intent's
 * extras open the next screen, and that screen's result intent is fed back with receiveResult.
 */
package cn.com.evrilor.family;

import static cn.com.evrilor.testing.Screens.app;
import static cn.com.evrilor.testing.Screens.longPressItem;
import static cn.com.evrilor.testing.Screens.open;
import static cn.com.evrilor.testing.Screens.params;
import static cn.com.evrilor.testing.Screens.popup;
import static cn.com.evrilor.testing.Screens.quiet;
import static cn.com.evrilor.testing.Screens.request;
import static cn.com.evrilor.testing.Screens.server;
import static cn.com.evrilor.testing.Screens.started;
import static cn.com.evrilor.testing.Screens.tap;
import static cn.com.evrilor.testing.Screens.tapInDialog;
import static cn.com.evrilor.testing.Screens.tapItem;
import static cn.com.evrilor.testing.Screens.text;
import static cn.com.evrilor.testing.Screens.type;
import static cn.com.evrilor.testing.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import cn.com.evrilor.R;
import cn.com.evrilor.family.activity.FamilyPhotosActivity;
import cn.com.evrilor.family.activity.FamilyPhotosCommentActivity;
import cn.com.evrilor.family.activity.FamilyPhotosDetailActivity;
import cn.com.evrilor.family.activity.FamilyPhotosListActivity;
import cn.com.evrilor.family.activity.FamilySinglePhotoDetailActivity;
import cn.com.evrilor.family.activity.FamilyUploadPhotoActivity;
import cn.com.selsabex.view_larger_image.MultipointImageViewActivity;
import cn.com.selsabex.view_larger_image.MultipointMultiImageViewActivity;

import com.minerix.xiner.bitmap.core.ImageLoader;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.StubServer;

/** 家庭相册：相册列表（21）、相册里的照片（22）、看一张并评论（23）、上传照片（24） */
@RunWith(RobolectricTestRunner.class)
public class FamilyPhotosTest {

	/**
	 * Two albums, one owned by the logged-in user (uid 501) and one by contact 503. This owner
	 * split matters twice: on long press only album 601 gets a visible delete icon, and the upload
	 * chooser is expected to list only album 601.
	 */
	private static final String ALBUMS = "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"nextDataList\":\"0\",\"datalist\":["
			+ "{\"id\":\"601\",\"name\":\"春游\",\"attachment\":\"photo/601.jpg\",\"time\":\"1700000000\",\"uid\":\"501\"},"
			+ "{\"id\":\"602\",\"name\":\"外婆的生日\",\"attachment\":\"photo/602.jpg\",\"time\":\"1690000000\",\"uid\":\"503\"}]}}";

	/**
	 * Replaced in setUp before each test, so answers and recorded requests never carry over
	 * between tests.
	 */
	private StubServer server;

	@Before
	public void setUp() {
		// Each test registers answers on this stub before the action that triggers the call.
		// Registering a key again later replaces its reply, which the retry tests rely on.
		server = server();
		FamilyScreens.login();
		// Stores 503 in the local address book; the single-photo test expects that name to be
		// shown as the uploader.
		FamilyScreens.contact("503", "外婆");
	}

	@Test
	public void albumsAreListedOpenedAndDeleted() {
		// Both answers are registered up front: the list is requested once the screen opens, and
		// remove only fires after the delete is confirmed.
		server.answer("api/photo/showList", ALBUMS);
		server.answer("api/photo/remove", "{\"status\":\"1\",\"msg\":\"ok\"}");
		FamilyPhotosActivity albums = open(FamilyPhotosActivity.class);

		// Taking the showList request confirms the screen asked for albums; its form is not
		// checked here.
		request(server, "api/photo/showList");
		GridView grid = (GridView) albums.findViewById(R.id.family_photos_gridView);
		// The adapter is null-checked before counting, since the grid has no adapter until the
		// album list has been applied.
		until(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
		// getView(1, null, grid) builds a fresh row for position 1, the second album, without
		// relying on on-screen layout.
		assertTrue(text(grid.getAdapter().getView(1, null, grid)).contains("外婆的生日"));
		// Tapping the first album must start the album detail screen with photoId and photoName
		// extras, the same keys the next test feeds in by hand.
		tapItem(grid, 0);
		Map<String, Object> detail = params(started(FamilyPhotosDetailActivity.class));
		assertEquals("601", detail.get("photoId"));
		assertEquals("春游", detail.get("photoName"));

		// After a long press the rows are rebuilt through getView. The delete icon shows on album
		// 601 (uid 501, the logged-in user) but stays GONE on 602, which is owned by 503.
		longPressItem(grid, 0);
		View mine = grid.getAdapter().getView(0, null, grid).findViewById(R.id.listitem_family_photos_item_delete_img);
		assertEquals(View.VISIBLE, mine.getVisibility());
		assertEquals(View.GONE, grid.getAdapter().getView(1, null, grid)
				.findViewById(R.id.listitem_family_photos_item_delete_img).getVisibility());
		// Delete goes through a confirm dialog. The remove request carries the album id as pid,
		// and the grid then shrinks from 2 rows to 1.
		tap(mine);
		tapInDialog(R.id.confirm);
		assertEquals("601", request(server, "api/photo/remove").form.get("pid"));
		until(() -> grid.getAdapter().getCount() == 1);
	}

	@Test
	public void albumContentsAreListedAndOpenOnePhoto() {
		// Album contents come back as a flat data array: photo 7001 by 503 with a caption, and
		// 7002 by 501 with an empty caption.
		server.answer("api/photo/view", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":["
				+ "{\"id\":\"7001\",\"uid\":\"503\",\"time\":\"1700000000\",\"attachment\":\"photo/7001.jpg\",\"extend\":\"外婆种的花\"},"
				+ "{\"id\":\"7002\",\"uid\":\"501\",\"time\":\"1700000100\",\"attachment\":\"photo/7002.jpg\",\"extend\":\"\"}]}");
		// The same extras the album grid passes to this screen: the id and name of album 601, plus
		// the viewer's uid.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("photoId", "601");
		map.put("photoName", "春游");
		map.put("uid", "501");
		FamilyPhotosDetailActivity album = open(FamilyPhotosDetailActivity.class, map);

		// The album id goes out as form field id, not photoId.
		assertEquals("601", request(server, "api/photo/view").form.get("id"));
		GridView grid = (GridView) album.findViewById(R.id.family_photos_detail_gridView);
		until(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
		// Tapping the second photo passes its index as the string "1" under mPosition, and the
		// whole two-photo list rather than just the tapped row.
		tapItem(grid, 1);
		Map<String, Object> photo = params(started(FamilySinglePhotoDetailActivity.class));
		assertEquals("1", photo.get("mPosition"));
		assertEquals(2, ((List<?>) photo.get("list")).size());
	}

	@Test
	public void photoShowsItsTextAndTakesAComment() throws ClassNotFoundException {
		// An empty comment page and a successful add reply, which returns a new comment id, are
		// both answered in advance.
		server.answer("api/comment/showList", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"nextDataList\":\"0\",\"datalist\":[]}}");
		server.answer("api/comment/add", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"id\":\"901\",\"time\":\"1700000300\"}}");
		// One photo row shaped like the album-content rows but with a full attachment URL. The
		// cast gives the list the static type Serializable for the extras map.
		Map<String, Object> row = new HashMap<String, Object>();
		row.put("id", "7001");
		row.put("uid", "503");
		row.put("attachment", "http://oss.service.example/photo/7001.jpg");
		row.put("extend", "外婆种的花");
		row.put("time", "1700000000");
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		list.add(row);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("mPosition", "0");
		map.put("photoId", "601");
		map.put("list", (Serializable) list);
		FamilySinglePhotoDetailActivity photo = open(FamilySinglePhotoDetailActivity.class, map);
		// Both the caption and the uploader's name must appear on screen; the name comes from
		// contact 503, added in setUp.
		assertTrue(text(photo).contains("外婆种的花"));
		assertTrue(text(photo).contains("外婆"));

		// The comments button starts the comment screen. open(started(...)) launches the very
		// intent that was produced, so its extras carry over.
		tap(photo, R.id.single_photo_detail_comments);
		FamilyPhotosCommentActivity comment = open(started(FamilyPhotosCommentActivity.class));
		// Photo comments are listed and posted with module "4". The pid is the photo id 7001, not
		// the album id 601.
		assertEquals("4", request(server, "api/comment/showList").form.get("module"));
		type(comment, R.id.comment_editText, "真好看");
		tap(comment, R.id.comment_send_textView);
		StubServer.Request sent = request(server, "api/comment/add");
		assertEquals("7001", sent.form.get("pid"));
		assertEquals("4", sent.form.get("module"));
		assertEquals("真好看", sent.form.get("content"));
	}

	@Test
	public void photosAreUploadedToTheChosenAlbum() throws IOException {
		// Three endpoints, in the order they are hit: the album list for the chooser, the file
		// upload under key oss, then photo/add.
		server.answer("api/photo/showList", ALBUMS);
		server.answer("oss", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"url\":\"photo/2024/b2.jpg\"}}");
		server.answer("api/photo/add", "{\"status\":\"1\",\"msg\":\"ok\"}");
		// An empty album name is passed because the album is picked through the chooser below.
		Map<String, Object> map = uploadParams("");
		FamilyUploadPhotoActivity upload = open(FamilyUploadPhotoActivity.class, map);

		// Next opens the album chooser. The started intent is kept so the chooser's result can be
		// delivered back under it.
		tap(upload, R.id.family_upload_photo_next_layout);
		Intent toAlbums = started(FamilyPhotosListActivity.class);
		FamilyPhotosListActivity chooser = open(FamilyPhotosListActivity.class, params(toAlbums));
		// The chooser asks for albums by family id 5001, sent as form field id.
		assertEquals(FamilyScreens.FID, request(server, "api/photo/showList").form.get("id"));
		ListView list = (ListView) chooser.findViewById(R.id.family_photos_list_ListView);
		// 只能往自己建的相册里传
		until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		// Picking the only row sets the chooser's result. receiveResult hands that intent back to
		// the upload screen, after which the album name must be shown.
		tapItem(list, 0);
		shadowOf(upload).receiveResult(toAlbums, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
		assertTrue(text(upload).contains("春游"));

		// Sending must upload exactly one file first. It then posts albumid 601, the typed
		// description as explain, and an attachment containing the path the upload returned.
		type(upload, R.id.family_upload_photo_editText_describe, "路边的花");
		tap(upload, R.id.family_upload_photo_uploading_layout);
		assertEquals(1, request(server, "oss").files.size());
		StubServer.Request add = request(server, "api/photo/add");
		assertEquals("601", add.form.get("albumid"));
		assertEquals("路边的花", add.form.get("explain"));
		assertTrue(add.form.get("attachment").contains("photo/2024/b2.jpg"));
	}

	/** 保存失败后再点上传：照片重新上传后照样提交 */
	@Test
	public void uploadIsSentAgainAfterAFailedSave() throws IOException {
		server.answer("oss", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"url\":\"photo/2024/b2.jpg\"}}");
		// The first save fails with status 0; the answer is switched to success before the second
		// tap.
		server.answer("api/photo/add", "{\"status\":\"0\",\"msg\":\"保存失败\"}");
		Map<String, Object> map = uploadParams("春游");
		map.put("familyPhotoID", "601");
		FamilyUploadPhotoActivity upload = open(FamilyUploadPhotoActivity.class, map);

		tap(upload, R.id.family_upload_photo_uploading_layout);
		// The failed add is consumed before the reply is switched, so only the second tap can see
		// the success answer.
		request(server, "api/photo/add");
		quiet();
		server.answer("api/photo/add", "{\"status\":\"1\",\"msg\":\"ok\"}");
		tap(upload, R.id.family_upload_photo_uploading_layout);
		// Counts add requests across the whole server log. Exactly two shows that the retry went
		// out after the failure, and the retry must still carry albumid 601.
		until(() -> server.requests().stream().filter(r -> "api/photo/add".equals(r.key)).count() == 2);
		assertEquals("601", request(server, "api/photo/add").form.get("albumid"));
	}

	/** 打开时没带相册 ID：照片按相册名提交，不把 "null" 当相册 ID */
	@Test
	public void withoutAnAlbumIdTheAlbumNameIsSent() throws IOException {
		// With no familyPhotoID extra, the name "新相册" must be sent as albumname and albumid must
		// be absent from the form.
		server.answer("oss", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"url\":\"photo/2024/b2.jpg\"}}");
		server.answer("api/photo/add", "{\"status\":\"1\",\"msg\":\"ok\"}");
		Map<String, Object> map = uploadParams("新相册");
		FamilyUploadPhotoActivity upload = open(FamilyUploadPhotoActivity.class, map);

		tap(upload, R.id.family_upload_photo_uploading_layout);
		StubServer.Request add = request(server, "api/photo/add");
		assertEquals("新相册", add.form.get("albumname"));
		assertEquals(null, add.form.get("albumid"));
	}

	/** 聊天里的大图（按聊天打开它的方式）长按“保存到家人相册”、选家庭：上传页收到这张图缓存文件的路径 */
	@Test
	public void aLargeImageGoesToTheUploadScreenOfTheChosenFamily() {
		// The family row must exist locally so that the family picker in the popup has a first
		// entry to tap.
		FamilyScreens.family(FamilyScreens.FID, "朵朵一家");
		String url = "http://oss.service.example/chat/b3.jpg";
		// Opened with the extras a private chat uses for a single remote image.
		MultipointImageViewActivity large = open(new Intent(app(), MultipointImageViewActivity.class)
				.putExtra("source", "PrivateChat").putExtra("imageFlag", "imageurl").putExtra("imageURL", url));
		// A long press opens a popup. After choosing save-to-album, tapping the first child of the
		// gallery's first child picks the first listed family, the one stored above.
		large.findViewById(R.id.viewLargeImage_pic_imageView).performLongClick();
		tap(popup().findViewById(R.id.save_to_family_album_text));
		tap(((ViewGroup) ((ViewGroup) popup().findViewById(R.id.save_send_window_gallery)).getChildAt(0)).getChildAt(0));

		// The upload screen must receive the family id and a one-item list. That item's image is
		// the loader's cache file path for the URL, not the URL itself.
		Map<String, Object> upload = params(started(FamilyUploadPhotoActivity.class));
		assertEquals(FamilyScreens.FID, upload.get("FamilyID"));
		List<?> images = (List<?>) upload.get("list");
		assertEquals(ImageLoader.getInstance().getPicFile(url).getAbsolutePath(), ((Map<?, ?>) images.get(0)).get("image"));
	}

	/** 上传页的多图大图（本地照片）长按第一张“保存到家人相册”：上传页收到的是这一张，不是最后一张 */
	@Test
	public void theLongPressedLocalPhotoGoesToTheFamilyUploadScreen() throws IOException {
		FamilyScreens.family(FamilyScreens.FID, "朵朵一家");
		// Two local files, a1 and a2, are shown starting at position 0 with source
		// FamilyUploadPhoto.
		List<Map<String, Object>> pictures = new ArrayList<Map<String, Object>>();
		for (String name : new String[] { "a1.jpg", "a2.jpg" }) {
			Map<String, Object> image = new HashMap<String, Object>();
			image.put("image", FamilyScreens.picture(name));
			pictures.add(image);
		}
		// Long-presses the image view inside the first page of the scroll layout. The upload
		// screen must get a1, the pressed picture, not a2.
		MultipointMultiImageViewActivity large = open(MultipointMultiImageViewActivity.class, "picListItem", pictures,
				"imageInfoArray", new String[] { "image" }, "position", 0, "source", "FamilyUploadPhoto");
		((ViewGroup) large.findViewById(R.id.large_image_scrollLayout)).getChildAt(0)
				.findViewById(R.id.multi_viewLargeImage_pic_imageView).performLongClick();
		tap(popup().findViewById(R.id.save_to_family_album_text));
		tap(((ViewGroup) ((ViewGroup) popup().findViewById(R.id.save_send_window_gallery)).getChildAt(0)).getChildAt(0));

		List<?> images = (List<?>) params(started(FamilyUploadPhotoActivity.class)).get("list");
		assertEquals(pictures.get(0).get("image"), ((Map<?, ?>) images.get(0)).get("image"));
	}

	/** What the multi-picture chooser hands the upload page: one picture file and the album name */
	private static Map<String, Object> uploadParams(String albumName) throws IOException {
		// Besides the one-picture list under key image, the map carries sourse=Multipoint, family
		// id 5001 and the caller's album name. An album id is left for callers to add.
		List<Map<String, Object>> images = new ArrayList<Map<String, Object>>();
		Map<String, Object> image = new HashMap<String, Object>();
		image.put("image", FamilyScreens.picture("flower.jpg"));
		images.add(image);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("sourse", "Multipoint");
		map.put("FamilyID", FamilyScreens.FID);
		map.put("list", (Serializable) images);
		map.put("familyPhotoName", albumName);
		return map;
	}
}
