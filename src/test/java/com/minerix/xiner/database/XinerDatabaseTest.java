/*
 * Checks XinerDatabase against a table per entity class. The operations covered are saving rows,
 * finding with a raw where string and order, finding with name/value pairs, updating only the
 * fields that are set, deleting by id, by where or all, and dropping a table or the whole
 * database. NoteTable shows which kinds of fields become columns and that long, boolean and
 * generated ids survive a round trip. setUp opens the database file by name before each test.
 */
package com.minerix.xiner.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.com.evrilor.data_base.FamilyChatListTable;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** 实体库：表名为类名、列名为字段名，where 原样使用，值以参数绑定。 */
@RunWith(RobolectricTestRunner.class)
public class XinerDatabaseTest {

	/** 有 static、transient 字段的表 */
	public static class NoteTable {
		/**
		 * The static and transient fields must not appear among the columns read back below.
		 */
		static String shared = "x";
		transient String scratch = "y";
		/**
		 * Never set by the test; save fills it, and the first row reads back as 1.
		 */
		private int id;
		private String text;
		private long stamp;
		private boolean read;
	}

	private XinerDatabase db;

	@Before
	public void setUp() {
		db = XinerDatabase.create(RuntimeEnvironment.getApplication(), "minerix_test.db");
	}

	private static FamilyChatListTable chat(String gid, String time, String content) {
		FamilyChatListTable row = new FamilyChatListTable();
		row.setGid(gid);
		row.setTime(time);
		row.setContent(content);
		// Every row gets uidcode u1, so the g1 query below matches both g1 rows.
		row.setUidcode("u1");
		return row;
	}

	@Test
	public void roundTripWithWhereOrderUpdateAndDelete() {
		db.save(chat("g1", "100", "早上好"));
		db.save(chat("g1", "300", "it's late"));
		db.save(chat("g2", "200", "other"));

		List<FamilyChatListTable> rows = db.findAllByWhere(FamilyChatListTable.class,
				"gid = 'g1' and uidcode='u1'", " time desc");
		assertEquals(2, rows.size());
		assertEquals("it's late", rows.get(0).getContent());
		assertEquals("早上好", rows.get(1).getContent());
		int lateId = rows.get(0).get_id();
		// save assigned a positive _id, which is used below to find and delete this row.
		assertTrue(lateId > 0);

		// 只写入不为 null 的字段
		FamilyChatListTable change = new FamilyChatListTable();
		change.setContent("changed");
		// Only content is set on change, so the row with time '100' gets new content and keeps gid
		// g1.
		db.update(change, "time = '100'");
		FamilyChatListTable updated = db.findAllByWhere(FamilyChatListTable.class, "time='100'").get(0);
		assertEquals("changed", updated.getContent());
		assertEquals("g1", updated.getGid());

		List<NameValuePair> where = new ArrayList<NameValuePair>();
		where.add(new BasicNameValuePair("gid", "g2"));
		where.add(new BasicNameValuePair("uidcode", "u1"));
		// A value holding both quote kinds is written and read back unchanged through the
		// pair-based update and query.
		change.setContent("a'b\"c");
		db.update(change, where);
		assertEquals("a'b\"c", db.findAllByWhere(FamilyChatListTable.class, where).get(0).getContent());

		assertEquals("it's late", db.findById(lateId, FamilyChatListTable.class).getContent());
		db.deleteById(FamilyChatListTable.class, lateId);
		assertNull(db.findById(lateId, FamilyChatListTable.class));
		db.deleteByWhere(FamilyChatListTable.class, "gid = 'g2'");
		// Three rows, minus the deleted late row and the g2 row, leaves one.
		assertEquals(1, db.findAll(FamilyChatListTable.class).size());
		db.deleteAll(FamilyChatListTable.class);
		assertEquals(0, db.findAll(FamilyChatListTable.class).size());
	}

	@Test
	public void tableIsClassNameAndStaticOrTransientFieldsAreNoColumns() {
		NoteTable note = new NoteTable();
		note.text = "t";
		note.stamp = 1234567890123L;
		note.read = true;
		db.save(note);
		NoteTable back = db.findAll(NoteTable.class).get(0);
		assertEquals(1234567890123L, back.stamp);
		assertTrue(back.read);
		assertEquals(1, back.id);

		// Opens the file directly, read-only, to list the table's real column names.
		SQLiteDatabase raw = SQLiteDatabase.openDatabase(db.getDbPath(), null,
				SQLiteDatabase.OPEN_READONLY);
		Cursor cursor = raw.rawQuery("SELECT * FROM NoteTable", null);
		assertEquals(new HashSet<String>(Arrays.asList("id", "text", "stamp", "read")),
				new HashSet<String>(Arrays.asList(cursor.getColumnNames())));
		cursor.close();
		raw.close();
		assertTrue(db.getDbSize() > 0);

		db.dropTable(NoteTable.class);
		// After dropTable, findAll returns an empty list instead of failing.
		assertEquals(0, db.findAll(NoteTable.class).size());
		db.save(chat("g", "1", "c"));
		db.dropDb();
		// After dropDb the table is gone, yet findAll still returns empty and the path is still
		// set.
		assertEquals(0, db.findAll(FamilyChatListTable.class).size());
		assertFalse(db.getDbPath().isEmpty());
	}
}
