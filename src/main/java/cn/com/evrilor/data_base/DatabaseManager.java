/*
 * Opens three databases in separate files from one context and hands out each handle. The default
 * and list databases can also be dropped or sized; the bottom one has only a getter.
 */
package cn.com.evrilor.data_base;

import android.content.Context;

import com.minerix.xiner.database.XinerDatabase;

public class DatabaseManager {

	/**
	 * Each name is a separate file, so dropping one database leaves the other two intact.
	 */
	private final static String DBNAME = "minerix_Parents.db";
	private final static String BOTTOM_DBNAME = "minerix_Parents_bottom.db";
	private final static String LIST_DATA_DBNAME = "minerix_Parents_list.db";
	private XinerDatabase xinerDatabase;
	private XinerDatabase xinerBottomDatabase;
	private XinerDatabase xinerListDatabase;
	@SuppressWarnings("unused")
	private Context mContext;

	public DatabaseManager(Context context) {
		mContext = context;
		xinerDatabase = XinerDatabase.create(context, DBNAME);
		xinerBottomDatabase = XinerDatabase.create(context, BOTTOM_DBNAME);
		xinerListDatabase = XinerDatabase.create(context, LIST_DATA_DBNAME);
	}

	/**
	 * 获取默认数据库操作对象
	 * 
	 * @return
	 */
	public XinerDatabase getDBObj() {

		return xinerDatabase;

	}

	/**
	 * 获取更多数据库操作对象
	 * 
	 * @return
	 */
	public XinerDatabase getBDBObj() {

		return xinerBottomDatabase;

	}

	/**
	 * 列表数据库操作对象
	 * 
	 * @return
	 */
	public XinerDatabase getListDBObj() {

		return xinerListDatabase;

	}

	/**
	 * 非常危险，清除数据库中所有表
	 */
	public void dropAllTable() {

		// Drops the whole default database; the bottom and list databases are untouched.
		xinerDatabase.dropDb();

	}

	public void dropAllListTable() {

		xinerListDatabase.dropDb();

	}

	/**
	 * Path and size refer to the default database only; getListDBSize covers the list one.
	 */
	public String getDBPath() {

		return xinerDatabase.getDbPath();

	}

	public long getDBSize() {

		return xinerDatabase.getDbSize();

	}

	public long getListDBSize() {

		return xinerListDatabase.getDbSize();

	}

}
