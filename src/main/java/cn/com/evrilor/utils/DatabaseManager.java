package cn.com.evrilor.utils;

import android.content.Context;

import com.minerix.xiner.database.XinerDatabase;

/**
 * Every instance opens the same file, minerix_Parents.db, so all managers work on one database.
 */
public class DatabaseManager {
	private static final String DBNAME = "minerix_Parents.db";
	private Context mContext;
	private XinerDatabase xinerDatabase;

	public DatabaseManager(Context context) {
		mContext = context;
		xinerDatabase = XinerDatabase.create(context, DBNAME);
	}

	public XinerDatabase getDBObj() {
		return xinerDatabase;
	}
	
	public void dropAllTable(){
		xinerDatabase.dropDb();
	}

	public String getDBPath() {
		return xinerDatabase.getDbPath();
	}
	
	public long getDBSize(){
		return xinerDatabase.getDbSize();
	}

}
