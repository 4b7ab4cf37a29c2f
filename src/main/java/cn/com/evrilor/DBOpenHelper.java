/*
 * SQLite helper for the usage-report database at schema version 2. onCreate creates infomationtbl
 * for one report row per user, view and nursery, plus data0 to data2 and the startNumber and
 * stayTimes counter tables. onUpgrade reruns the same "if not exists" statements, so existing
 * tables and their rows are kept and only missing tables are added.
 */
package cn.com.evrilor;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBOpenHelper extends SQLiteOpenHelper {
	
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on databases created at a lower
	 * version.
	 */
	private static int DBVersion = 2;
	private Context context ;
	private String dbName;

	
	public DBOpenHelper(Context context, String name) {
		super(context, name, null, DBVersion);
		this.context = context;
		this.dbName = name;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Apart from _id, the columns are declared without types, so SQLite accepts any value in
		// them.
		db.execSQL("create table if not exists infomationtbl(_id integer primary key autoincrement,loginUser ," +
						"userID ,nurseryID ,"
						+ "softToken ,appKey ,channelNumber ,localTime "
						+ ",viewID ,startNum ,stayTimes )");
		db.execSQL("create table if not exists data0(_id integer primary key autoincrement,data)");
		db.execSQL("create table if not exists data1(_id integer primary key autoincrement,data)");
		db.execSQL("create table if not exists data2(_id integer primary key autoincrement,data)");
		// With _id first, startNum and stayTimes sit at column index 3 in their tables;
		// DataPostActivity reads them by that index.
		db.execSQL("create table if not exists startNumber(_id integer primary key autoincrement,userID ,viewID ,startNum ,nurseryID )");
		db.execSQL("create table if not exists stayTimes(_id integer primary key autoincrement,userID ,viewID ,stayTimes,nurseryID )");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		//版本变更时，创建缺少的表
		onCreate(db);
	}

}
