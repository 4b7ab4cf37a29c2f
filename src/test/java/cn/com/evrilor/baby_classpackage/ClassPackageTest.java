/*
 * Covers the class package screen, a ViewPager of tabs opened with a source extra that chooses the
 * starting tab: ClassPhotoAlbum for the albums, ClassDiary on page 2, Curriculum on page 3,
 * ParentsAccompany for parent collaboration. Each test answers a list endpoint, reads rows through
 * rows and rowText, taps a row and checks the extras of the detail screen started. search() opens
 * the title's search bar and the word is expected as a wd form field on the visible tab's list
 * request. Two tests check that the diary receives it without a swipe and after the activity is
 * recreated.
 */
package cn.com.evrilor.baby_classpackage;

import static cn.com.evrilor.testing.Screens.baby;
import static cn.com.evrilor.testing.Screens.idle;
import static cn.com.evrilor.testing.Screens.intent;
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
import static cn.com.evrilor.testing.Screens.waitText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;

import cn.com.evrilor.R;
import cn.com.evrilor.baby_classpackage.activity.ClassClassShowActivity;
import cn.com.evrilor.baby_classpackage.activity.ClassDiaryDetailActivity;
import cn.com.evrilor.baby_classpackage.activity.ClassPackageActivity;
import cn.com.evrilor.baby_classpackage.activity.ClassPhotoAlbumDetailActivity;
import cn.com.evrilor.baby_classpackage.activity.ClassWorkShowDetailActivity;
import cn.com.evrilor.baby_classpackage.activity.ParentsAccompanyDetailActivity;
import cn.com.evrilor.baby_classpackage.fragment.ClassPhotoAlbumFragment;

import com.minerix.xiner.serializable.SerializableMap;
import com.minerix.xiner.window.XinerWindowManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServer;

/**
 * The class package, opened by the main screen's quick entries (source ClassPhotoAlbum, ClassDiary, Curriculum,
 * ParentsAccompany): class albums, my child's works, the class diary, the weekly timetable,
 * parent collaboration.
 */
@RunWith(RobolectricTestRunner.class)
public class ClassPackageTest {

	/**
	 * Stub server for one test; answers are registered and requests read back by endpoint key.
	 */
	private StubServer server;

	/**
	 * Runs before each test: user 301 logs in and baby 31 is chosen, the id later expected as bid.
	 */
	@Before
	public void setUp() {
		server = server();
		login("301", "at-301");
		baby("31", "朵朵");
	}

	@Test
	public void classAlbumsOpenTheirPhotos() {
		// The second album has piccount 0; the grid must still list it but refuse to open it.
		server.answer("garden/classphoto/getlist", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"nextDataList\":\"0\",\"datalist\":["
				+ "{\"id\":\"41\",\"title\":\"春游植物园\",\"time\":\"1401000000\",\"piccount\":\"12\",\"pic\":\"\"},"
				+ "{\"id\":\"42\",\"title\":\"新相册\",\"time\":\"1400000000\",\"piccount\":\"0\",\"pic\":\"\"}]}}");
		ClassPackageActivity classes = open(ClassPackageActivity.class, "source", "ClassPhotoAlbum");
		AdapterView<?> grid = rows(classes, R.id.fragment_class_photo_album_gridView, 2);
		// The current baby's id, 31 from setUp, is sent as bid.
		assertEquals("31", server.last("garden/classphoto/getlist").form.get("bid"));
		assertTrue(rowText(grid, 0).contains("春游植物园"));
		assertTrue(rowText(grid, 0).contains("12"));

		// Tapping the empty album gives a toast only; the detail screen is then expected for the
		// album with photos.
		tapItem(grid, 1);
		assertEquals("该相册暂无照片", ShadowToast.getTextOfLatestToast());
		tapItem(grid, 0);
		Map<String, Object> opened = params(started(ClassPhotoAlbumDetailActivity.class));
		assertEquals("41", opened.get("photoId"));
		assertEquals("春游植物园", opened.get("photoName"));
	}

	@Test
	public void myChildsWorksOpenAWorkAndTheClassShow() {
		server.answer("garden/works/getlist", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"nextDataList\":\"0\",\"classname\":\"大一班\",\"datalist\":["
				+ "{\"id\":\"51\",\"sid\":\"31\",\"sname\":\"朵朵\",\"uname\":\"李老师\",\"title\":\"我的家\",\"content\":\"蜡笔画\",\"time\":\"1401000000\",\"pic\":[]},"
				+ "{\"id\":\"52\",\"sid\":\"31\",\"sname\":\"朵朵\",\"uname\":\"李老师\",\"title\":\"小树\",\"content\":\"手工\",\"time\":\"1400000000\",\"pic\":[]}]}}");
		ClassPackageActivity classes = open(ClassPackageActivity.class, "source", "ClassPhotoAlbum");
		((ViewPager) classes.findViewById(R.id.class_package_content_viewpager)).setCurrentItem(1);
		// idle(0) is run after the swipe to page 1 so the works page has loaded before its grid is
		// read.
		idle(0);
		AdapterView<?> grid = rows(classes, R.id.fragment_classworks_show_gridView, 2);
		// The works request carries getMyStudentList 1 and a page size of 6.
		assertEquals("1", server.last("garden/works/getlist").form.get("getMyStudentList"));
		assertEquals("6", server.last("garden/works/getlist").form.get("perpage"));
		assertTrue(rowText(grid, 1).contains("小树"));
		assertTrue(rowText(grid, 1).contains("朵朵"));

		tapItem(grid, 1);
		Map<String, Object> opened = params(started(ClassWorkShowDetailActivity.class));
		assertEquals("52", opened.get("id"));
		assertEquals("小树", opened.get("title"));
		// mPosition is passed as an Integer, and idList has one entry per listed work.
		assertEquals(1, opened.get("mPosition"));
		assertEquals(2, ((List<?>) opened.get("idList")).size());

		// 作品展页标题栏右边的“班级展”
		tap(classes, R.id.title_right_textButton);
		// started() is the check itself: it expects the class show screen to have been launched.
		started(ClassClassShowActivity.class);
	}

	/** An empty album list ends paging: a pull-up afterwards asks for nothing more. */
	@Test
	public void anEmptyAlbumListEndsPaging() throws Exception {
		// An empty datalist with nextDataList 0 leaves the empty text 暂无数据 and must stop further
		// page requests.
		server.answer("garden/classphoto/getlist", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"nextDataList\":\"0\",\"datalist\":[]}}");
		ClassPackageActivity classes = open(ClassPackageActivity.class, "source", "ClassPhotoAlbum");
		waitText(classes, "暂无数据");
		// The album fragment is a private field of the activity, so it is read by reflection to
		// call its pull-up handler directly.
		java.lang.reflect.Field albums = ClassPackageActivity.class.getDeclaredField("photoFragment");
		albums.setAccessible(true);
		((ClassPhotoAlbumFragment) albums.get(classes)).onFooterRefresh(null);
		// Exactly one classphoto request, the initial load, means the pull-up asked for nothing.
		assertEquals(1, server.requests().stream().filter(r -> "garden/classphoto/getlist".equals(r.key)).count());
	}

	/** A work the server sends without a picture list is listed all the same. */
	@Test
	public void aWorkWithoutPicturesIsListed() {
		// This work has no pic key at all, unlike the earlier ones that send an empty array.
		server.answer("garden/works/getlist", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"nextDataList\":\"0\",\"classname\":\"大一班\",\"datalist\":["
				+ "{\"id\":\"51\",\"sid\":\"31\",\"sname\":\"朵朵\",\"uname\":\"李老师\",\"title\":\"我的家\",\"content\":\"蜡笔画\",\"time\":\"1401000000\"}]}}");
		ClassPackageActivity classes = open(ClassPackageActivity.class, "source", "ClassPhotoAlbum");
		((ViewPager) classes.findViewById(R.id.class_package_content_viewpager)).setCurrentItem(1);
		idle(0);
		assertTrue(rowText(rows(classes, R.id.fragment_classworks_show_gridView, 1), 0).contains("我的家"));
	}

	@Test
	public void theClassDiaryOpensAnEntryAndMarksItRead() {
		server.answer("garden/classdiary/getlist", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"nextDataList\":\"0\",\"datalist\":["
				+ "{\"id\":\"61\",\"weather\":\"1\",\"content\":\"今天我们学习了认识颜色\",\"time\":\"1401000000\",\"readstatus\":\"0\",\"pic\":[],\"voice\":[]}]}}");
		ClassPackageActivity classes = open(ClassPackageActivity.class, "source", "ClassDiary");
		// ClassDiary opens straight on page 2 without any swipe.
		assertEquals(2, ((ViewPager) classes.findViewById(R.id.class_package_content_viewpager)).getCurrentItem());
		AdapterView<?> list = rows(classes, R.id.class_diary_ListView, 1);
		assertTrue(rowText(list, 0).contains("今天我们学习了认识颜色"));
		// readstatus 0 shows the unread marker on the row.
		assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.class_diary_read).getVisibility());

		tapItem(list, 0);
		Map<String, Object> opened = params(started(ClassDiaryDetailActivity.class));
		assertEquals("61", opened.get("id"));
		assertEquals("0", opened.get("status"));
		// position goes out as the string "0", while backPosition in the collaboration test is the
		// Integer 0.
		assertEquals("0", opened.get("position"));

		// 日记详情返回时带回位置
		Map<String, Object> back = new HashMap<String, Object>();
		back.put("position", "0");
		SerializableMap extra = new SerializableMap();
		extra.setMap(back);
		// The result is delivered by hand, its map wrapped in a SerializableMap under
		// IntentMapKey; the row at the returned position then hides its unread marker.
		shadowOf(classes).receiveResult(new Intent(classes, ClassDiaryDetailActivity.class), android.app.Activity.RESULT_OK,
				new Intent().putExtra(XinerWindowManager.IntentMapKey, extra));
		assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.class_diary_read).getVisibility());

		// 没滑动过页面，搜索也发给日记
		search(classes, "颜色");
		until(() -> server.last("garden/classdiary/getlist").form.containsKey("wd"));
		assertEquals("颜色", server.last("garden/classdiary/getlist").form.get("wd"));
	}

	@Test
	public void aSearchAfterTheClassPackageIsRecreatedReachesTheDiary() {
		server.answer("garden/classdiary/getlist", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"nextDataList\":\"0\",\"datalist\":["
				+ "{\"id\":\"61\",\"weather\":\"1\",\"content\":\"今天我们学习了认识颜色\",\"time\":\"1401000000\",\"readstatus\":\"1\",\"pic\":[],\"voice\":[]}]}}");
		// Built with an ActivityController instead of open() so the same activity can be
		// recreated, as after a configuration change.
		ActivityController<ClassPackageActivity> classes = Robolectric.buildActivity(ClassPackageActivity.class,
				intent(ClassPackageActivity.class, "source", "ClassDiary")).setup();
		rows(classes.get(), R.id.class_diary_ListView, 1);
		classes.recreate();
		// After recreate() the diary list is read again, confirming the new diary page has loaded
		// before searching.
		rows(classes.get(), R.id.class_diary_ListView, 1);

		search(classes.get(), "颜色");
		// Passing means the search reached the diary page of the recreated activity.
		until(() -> "颜色".equals(server.last("garden/classdiary/getlist").form.get("wd")));
	}

	private static void search(ClassPackageActivity classes, String word) {
		// The search bar sits behind the title's right image button, and its button sends the
		// typed word.
		tap(classes, R.id.title_right_imageButton);
		type(classes, R.id.search_editText, word);
		tap(classes, R.id.search_button);
	}

	@Test
	public void theTimetableShowsTheDaysLessonsAndTasks() {
		// target holds two objectives separated by \r\n, each becoming a row; list gives day w1
		// one morning and one afternoon lesson.
		server.answer("garden/course/getweek", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"target\":\"认识红黄蓝\\r\\n学会洗手\","
				+ "\"parentsjob\":\"和孩子一起找红色的东西\",\"other\":\"周五穿运动鞋\","
				+ "\"extenddata\":{\"weektime\":\"1401033600\",\"weekday\":\"1\",\"showweek\":\"22\",\"showy\":\"2014\",\"semester\":\"1\"},"
				+ "\"list\":{\"w1\":{\"morning\":[{\"key\":\"08:30\",\"value\":\"美术：认识颜色\"}],\"afternoon\":[{\"key\":\"14:30\",\"value\":\"户外游戏\"}]}}}}");
		// 快捷入口“课程表”
		ClassPackageActivity classes = open(ClassPackageActivity.class, "source", "Curriculum");
		// Curriculum opens on page 3 without a swipe.
		assertEquals(3, ((ViewPager) classes.findViewById(R.id.class_package_content_viewpager)).getCurrentItem());
		waitText(classes, "和孩子一起找红色的东西");
		assertEquals("31", server.last("garden/course/getweek").form.get("bid"));
		AdapterView<?> morning = rows(classes, R.id.class_schedule_morning_listView, 1);
		assertTrue(rowText(morning, 0).contains("美术：认识颜色"));
		AdapterView<?> afternoon = rows(classes, R.id.class_schedule_afternoon_listView, 1);
		assertTrue(rowText(afternoon, 0).contains("户外游戏"));
		AdapterView<?> objectives = rows(classes, R.id.class_schedule_teaching_objectives_listView, 2);
		// Row 1 is the second line of target, so the split on the line break yields the two rows.
		assertTrue(rowText(objectives, 1).contains("学会洗手"));
		assertTrue(text(classes).contains("周五穿运动鞋"));

		// 进程在这里被结束（宿主没走到 onDestroy，缓存还在）：再打开时这一周从缓存显示
		server.answer("garden/course/getweek", "{\"status\":\"0\",\"msg\":\"no data\"}");
		ClassPackageActivity again = open(ClassPackageActivity.class, "source", "Curriculum");
		waitText(again, "和孩子一起找红色的东西");
		assertTrue(rowText(rows(again, R.id.class_schedule_morning_listView, 1), 0).contains("美术：认识颜色"));
	}

	@Test
	public void parentCollaborationOpensATask() {
		// readstatus 0 and showweek 22 feed the row text and the detail screen's extras checked
		// below.
		server.answer("garden/synergy/getlist", "{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"nextDataList\":\"0\",\"datalist\":["
				+ "{\"id\":\"81\",\"weektime\":\"1401033600\",\"showweek\":\"22\",\"typename\":\"亲子阅读\",\"title\":\"读一本绘本\","
				+ "\"content\":\"睡前和孩子读《好饿的毛毛虫》\",\"pic\":[],\"voice\":[],\"readstatus\":\"0\",\"time\":\"1401000000\"}]}}");
		ClassPackageActivity classes = open(ClassPackageActivity.class, "source", "ParentsAccompany");
		AdapterView<?> list = rows(classes, R.id.parentsaccompany_listView, 1);
		// typename is shown in 【】 before the title, and showweek 22 as 第 22 周.
		assertTrue(rowText(list, 0).contains("【亲子阅读】读一本绘本"));
		assertTrue(rowText(list, 0).contains("第 22 周"));

		tapItem(list, 0);
		Map<String, Object> opened = params(started(ParentsAccompanyDetailActivity.class));
		assertEquals("parentSynergy", opened.get("source"));
		assertEquals("81", opened.get("id"));
		assertEquals("0", opened.get("readstatus"));
		// backPosition is compared as the Integer 0, the index of the tapped row.
		assertEquals(0, opened.get("backPosition"));

		// With the collaboration tab showing, the search word goes to the synergy list request.
		search(classes, "绘本");
		until(() -> server.last("garden/synergy/getlist").form.containsKey("wd"));
		assertEquals("绘本", server.last("garden/synergy/getlist").form.get("wd"));
	}
}
