/*
 * Checks that the quick-entry customisation screen saves the user's picks in order. setUp starts
 * the server, logs in user 501 and stores two slots for that user: location 13 and location -1.
 * The test opens the screen with the same map extra the main screen sends, taps grid positions 0
 * and 8, and confirms with the title button. It then reads back the result flag and every saved
 * slot location for uid 501.
 */
package cn.com.evrilor;

import static cn.com.evrilor.testing.Screens.app;
import static cn.com.evrilor.testing.Screens.login;
import static cn.com.evrilor.testing.Screens.open;
import static cn.com.evrilor.testing.Screens.params;
import static cn.com.evrilor.testing.Screens.server;
import static cn.com.evrilor.testing.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;

import cn.com.evrilor.data_base.BottomDataBean;
import cn.com.evrilor.data_base.DatabaseManager;

import com.minerix.xiner.serializable.SerializableMap;
import com.minerix.xiner.window.XinerWindowManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Customise the quick entries: picked entries are saved in order, the "+" slot stays last. */
@RunWith(RobolectricTestRunner.class)
public class CustomQuickEntryTest {

	/**
	 * Built on the application context in setUp; both the seeding and the final read go through
	 * its getBDBObj().
	 */
	private DatabaseManager database;

	@Before
	public void setUp() {
		server();
		login("501", "at-501");
		database = new DatabaseManager(app());
		// Order matters: 13 is saved before -1, and the final assertion expects -1 to still come
		// after everything the screen adds.
		for (int location : new int[] { 13, -1 }) {
			BottomDataBean slot = new BottomDataBean();
			slot.setLocation(location);
			slot.setUid("501");
			database.getBDBObj().save(slot);
		}
	}

	@Test
	public void pickedEntriesAreSavedBeforeThePlusSlot() {
		// 主界面点“+”格时传的参数
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("plus_sign", "gone");
		SerializableMap extra = new SerializableMap();
		extra.setMap(map);
		Intent intent = new Intent(app(), CustomQuickEntryActivity.class)
				.putExtra(XinerWindowManager.IntentMapKey, extra);
		CustomQuickEntryActivity custom = open(intent);
		GridView grid = (GridView) custom.findViewById(R.id.custom_quick_gridview);
		// The grid must hold 14 cells, so positions 0 and 8 tapped below are inside the adapter's
		// range.
		assertEquals(14, grid.getAdapter().getCount());
		// The view is taken from the adapter so the click carries a real cell; position and id are
		// passed as the same number.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		grid.performItemClick(grid.getAdapter().getView(8, null, grid), 8, 8);
		// Confirming here must finish the screen with a result intent whose isSave parameter is
		// "1".
		tap(custom, R.id.title_right_textButton);

		assertEquals("1", params(shadowOf(custom).getResultIntent()).get("isSave"));
		List<Integer> saved = new ArrayList<Integer>();
		for (BottomDataBean slot : database.getBDBObj().findAllByWhere(BottomDataBean.class, "uid='501'")) {
			saved.add(slot.getLocation());
		}
		// Expected trace: the seeded 13 stays first, the picks follow in tap order (0, then 8),
		// and -1 is moved to the end, giving 13, 0, 8, -1.
		assertEquals(java.util.Arrays.asList(13, 0, 8, -1), saved);
	}
}
