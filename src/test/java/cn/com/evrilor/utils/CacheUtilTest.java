/*
 * Tests CacheUtil in the constructor setups the app uses. The table-backed list cache saves rows,
 * queries them by where clause with ordering, updates only the fields that are set, and deletes by
 * condition; TimeManagementTable tracks its expiry. The keyed cache stores strings and lists that
 * expire by seconds or until removed. Each test builds its own CacheUtil over the application
 * context. Results are read back through CacheUtil or straight from DatabaseManager.
 */
package cn.com.evrilor.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import cn.com.evrilor.data_base.AddressContactsTable;
import cn.com.evrilor.data_base.DatabaseManager;
import cn.com.evrilor.data_base.SuperiorProductTable;
import cn.com.evrilor.data_base.TimeManagementTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** 缓存工具：表行经 DatabaseManager 存入、按条件查出、更新和删除，列表缓存按 TimeManagementTable 过期 */
@RunWith(RobolectricTestRunner.class)
public class CacheUtilTest {

	private Context context;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
	}

	/** 像 SuperiorProductModel 那样：按用户存入列表缓存，按 code 查出并排序，再按条件删除 */
	@Test
	public void listCacheSavesFindsOrderedAndDeletesByWhere() {
		CacheUtil cacheUtil = new CacheUtil(0, 1, context);
		cacheUtil.saveCache(product("3", "春游", "u7"), Constant.EXPIRATION_TIME);
		cacheUtil.saveCache(product("5", "亲子营", "u7"), Constant.EXPIRATION_TIME);
		// A third row under another code shows that both the where query and the delete leave it
		// alone.
		cacheUtil.saveCache(product("4", "别人的", "u8"), Constant.EXPIRATION_TIME);

		// Utils.quote wraps the value for the SQL where text, so the clause keeps only rows with
		// code u7.
		String where = "code=" + Utils.quote("u7");
		@SuppressWarnings("unchecked")
		List<SuperiorProductTable> rows = (List<SuperiorProductTable>) cacheUtil.getForWhereOrder(
				SuperiorProductTable.class, new SuperiorProductTable(), where, " topic_id desc");
		// " topic_id desc" puts 5 before 3, and the u8 row with topic 4 is filtered out.
		assertEquals(2, rows.size());
		assertEquals("5", rows.get(0).getTopic_id());
		assertEquals("亲子营", rows.get(0).getTitle());
		assertEquals("3", rows.get(1).getTopic_id());

		// The delete removes only rows matching the clause; the u8 row survives, hence size 1 from
		// the unfiltered getCache below.
		cacheUtil.dalateCacheForWhere(SuperiorProductTable.class, where);
		assertTrue(cacheUtil.getCacheForWhere(SuperiorProductTable.class, new SuperiorProductTable(), where).isEmpty());
		assertEquals(1, cacheUtil.getCache(SuperiorProductTable.class, new SuperiorProductTable()).size());
	}

	/** 过期时间已到：列表表被清空，读取返回 null；过期记录以类名为键存在默认库 */
	@Test
	public void expiredListCacheIsClearedAndReadAsNull() {
		CacheUtil cacheUtil = new CacheUtil(0, 1, context);
		// An expiry of 0 makes the entry already due when it is read.
		cacheUtil.saveCache(product("1", "过期专题", "u7"), 0);

		DatabaseManager db = new DatabaseManager(context);
		// The expiry record lives in the default database (getDBObj) under the simple class name,
		// while the rows live in the list database (getListDBObj).
		List<TimeManagementTable> times = db.getDBObj().findAllByWhere(TimeManagementTable.class,
				"className=" + Utils.quote("SuperiorProductTable"));
		assertEquals(1, times.size());

		// Reading an expired table returns null and also empties it, which the next line checks in
		// the list database directly.
		assertNull(cacheUtil.getCache(SuperiorProductTable.class, new SuperiorProductTable()));
		assertTrue(db.getListDBObj().findAll(SuperiorProductTable.class).isEmpty());
	}

	/** 像 AddRecordModel 那样：只写要改的列，按条件更新，其余列保持不变 */
	@Test
	public void updateByWhereKeepsColumnsNotSet() {
		CacheUtil cacheUtil = new CacheUtil(0, 0, context);
		AddressContactsTable contact = new AddressContactsTable();
		contact.setUid("42");
		contact.setUidcode("u7");
		contact.setShowname("外婆");
		contact.setBirthtime("100");
		cacheUtil.saveCache(contact, 0);

		String where = "uid=" + Utils.quote("42") + " and uidcode=" + Utils.quote("u7");
		AddressContactsTable change = new AddressContactsTable();
		change.setBirthtime("200");
		// Only birthtime is set on the change object; fields left unset are not written, so
		// showname stays "外婆".
		cacheUtil.updataCache(change, where);

		@SuppressWarnings("unchecked")
		List<AddressContactsTable> rows = (List<AddressContactsTable>) cacheUtil.getCacheForWhere(
				AddressContactsTable.class, new AddressContactsTable(), where);
		assertEquals(1, rows.size());
		assertEquals("200", rows.get(0).getBirthtime());
		assertEquals("外婆", rows.get(0).getShowname());
	}

	/** 像 GoodNewsFragmentModel、FamilyUploadPhotoActivity 那样存在缓存（XinerCache）中：按键取回，到期或删除后取不到 */
	@Test
	public void keyedCacheKeepsStringsAndListsUntilExpiryOrRemoval() throws Exception {
		// A second instance built the same way reads what the first one wrote, so the entries
		// outlive the instance that saved them.
		CacheUtil cacheUtil = new CacheUtil(1, -1, context);
		// This string is saved with expiry 1, which the 1100 ms sleep below passes.
		cacheUtil.saveCacheForString("{\"status\":\"1\"}", "goodNews77", 1);
		List<Map<String, Object>> photos = new ArrayList<Map<String, Object>>();
		Map<String, Object> photo = new HashMap<String, Object>();
		photo.put("path", "/sdcard/DCIM/p1.jpg");
		photos.add(photo);
		// The list is saved with no expiry argument.
		cacheUtil.saveCache(photos, "FamilyUploadPhoto");

		CacheUtil again = new CacheUtil(1, -1, context);
		assertEquals("{\"status\":\"1\"}", again.getCacheForString("goodNews77"));
		assertEquals("/sdcard/DCIM/p1.jpg", again.getCache("FamilyUploadPhoto").get(0).get("path"));

		// After the sleep, only the string is checked for expiry; the list is then removed
		// explicitly and read as null.
		Thread.sleep(1100);
		assertNull(again.getCacheForString("goodNews77"));
		again.dalateCacheForlist("FamilyUploadPhoto");
		assertNull(again.getCache("FamilyUploadPhoto"));
	}

	private static SuperiorProductTable product(String topicId, String title, String code) {
		SuperiorProductTable row = new SuperiorProductTable();
		row.setTopic_id(topicId);
		row.setTitle(title);
		row.setCode(code);
		return row;
	}
}
