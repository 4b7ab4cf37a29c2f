/*
 * Opens the announcement board against a stub server and switches to the wall tab. It checks that
 * the wall loads one page of notes and that the search button is hidden there. A pull down
 * requests again with op "new" and an empty startID. A pull up asks for older notes with op "old"
 * and the id and time of the last note shown. Drags are raw touch events sent to the list view,
 * and the test polls the server's request log to see each load.
 */
package cn.com.selsabex.custom_waterfall_flow;

import static cn.com.evrilor.testing.Screens.baby;
import static cn.com.evrilor.testing.Screens.find;
import static cn.com.evrilor.testing.Screens.login;
import static cn.com.evrilor.testing.Screens.open;
import static cn.com.evrilor.testing.Screens.server;
import static cn.com.evrilor.testing.Screens.tap;
import static cn.com.evrilor.testing.Screens.until;
import static cn.com.evrilor.testing.Screens.waitText;
import static org.junit.Assert.assertEquals;

import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import cn.com.evrilor.R;
import cn.com.evrilor.announcement.activity.AnnouncementActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.StubServer;

/** 公告栏的标签（TabPageIndicator）点开留言墙，瀑布流（XListView）下拉刷新、上拉加载更早的留言。 */
@RunWith(RobolectricTestRunner.class)
public class WaterfallWallTest {

	/**
	 * Key under which the stub server records and answers the wall list request.
	 */
	private static final String WALL = "garden/leaveword/getlist";

	/** 手指在 view 上拖动 dy 像素（分十步）后松开 */
	private static void drag(View view, int dy) {
		long t = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f;
		// A pull down starts near the top edge and a pull up starts near the bottom, so a drag of
		// -3000 still begins inside the view.
		float y = dy > 0 ? 10 : view.getHeight() - 10;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			// Ten moves 300 ms apart and the up at 3100 ms, so the gesture lasts about three
			// seconds.
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 300, MotionEvent.ACTION_MOVE, x, y + dy * i / 10f, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 3100, MotionEvent.ACTION_UP, x, y + dy, 0));
	}

	private static long count(StubServer server) {
		return server.requests().stream().filter(request -> WALL.equals(request.key)).count();
	}

	private static String asked(StubServer server, String name) {
		// The recorded query has no host, so a placeholder URL is put in front to let Uri parse
		// its parameters.
		return Uri.parse("http://x/?" + server.last(WALL).query).getQueryParameter(name);
	}

	@Test
	public void theWallTabLoadsNotesThatRefreshAndPageOnPulls() {
		StubServer server = server();
		login("301", "at-301");
		baby("31", "朵朵");
		// Ten notes with ids 40 down to 31 and times 1401000000 down to 1400999991. The last note
		// is id 31 with time 1400999991, which is what the pull up must send.
		StringBuilder page = new StringBuilder("{\"status\":\"1\",\"msg\":\"ok\",\"data\":{\"nextDataList\":\"1\",\"datalist\":[");
		for (int i = 0; i < 10; i++) {
			page.append(i == 0 ? "" : ",").append("{\"id\":\"").append(40 - i).append("\",\"sname\":\"朵朵\",\"uname\":\"妈妈\",")
					.append("\"content\":\"留言").append(i).append("\",\"contenttype\":\"1\",\"time\":\"").append(1401000000 - i)
					.append("\",\"color_nail\":\"2\",\"color_wall\":\"3\"}");
		}
		server.answer(WALL, page.append("]}}").toString());
		AnnouncementActivity board = open(AnnouncementActivity.class);
		assertEquals(View.VISIBLE, board.findViewById(R.id.title_right_imageButton).getVisibility());

		tap(find(board.findViewById(R.id.announcement_top_tab), "留言墙"));
		waitText(board, "留言9");
		// 翻页转给了公告栏：留言墙没有搜索
		assertEquals(View.GONE, board.findViewById(R.id.title_right_imageButton).getVisibility());
		// Number of wall requests after the first page, so the pull down can be seen as a new
		// request.
		long loads = count(server);

		View wall = board.findViewById(R.id.wall_list);
		drag(wall, 600);
		until(() -> count(server) > loads);
		assertEquals("new", asked(server, "op"));
		assertEquals("", asked(server, "startID"));
		waitText(board, "留言9");

		drag(wall, -3000);
		until(() -> "old".equals(asked(server, "op")));
		assertEquals("31", asked(server, "startID"));
		assertEquals("1400999991", asked(server, "startTime"));
		// bid is the baby id 31 set by baby() above and sent as a form field.
		assertEquals("31", server.last(WALL).form.get("bid"));
	}
}
