/*
 * Records per-screen usage in a local SQLite database. onCreate opens "report.db", reads the saved
 * username, and in initParam maps the top activity's simple class name to a viewID and builds
 * softToken as an MD5 of device identifiers. onResume stamps startTime, and onPause (or end) calls
 * writeData. writeData computes elapsed seconds, bumps the open count in startNumber, adds the
 * elapsed time to the stayTimes total, then has update insert or refresh one infomationtbl row per
 * user, view and nursery. Subclasses can set viewID directly with initName before the screen
 * pauses.
 */
package cn.com.evrilor;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;

import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 数据采集
 */

public class DataPostActivity extends Activity {
	
	/**
	 * Created in onCreate and closed in onDestroy; each query method opens and closes its own
	 * database handles through it.
	 */
	private DBOpenHelper helper ;
	int startNum ;
	int stayTimes ;
	String channelNumber ;
	String appKey ;//必有
	String softToken ;//必有
	String localTime ;//必有
	String md5Code ;//必有
	String userID ;
	String loginUser ;//必有，当前用户名称
	String viewID ;//必有
	/**
	 * startTime is set in onResume and pauseTime in writeData, so their difference covers one
	 * visible period.
	 */
	long startTime ;
	long pauseTime ;
	private int curStayTimes ;
	String nurseryID ;//必有，当前用户查询的园所
	
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		helper = new DBOpenHelper(DataPostActivity.this, "report.db");
		SharedPreferences preferences = getSharedPreferences("user_data", Context.MODE_PRIVATE);
		// Falls back to an empty name when "user_data" has no "username".
		String username = preferences.getString("username", "");
		loginUser = username;
		initParam();//初始化viewID、设备标识等
	}

	/**
	 * 初始化viewID、设备标识等
	 */
    private void initParam(){
    	String view_ID = getRunningActivityName();
    	// Keeps the text after the last dot, e.g. "cn.com.evrilor.ToPlayActivity" becomes
    	// "ToPlayActivity", which getViewID maps to "FamilyToPlayList"; with no dot, lastIndexOf
    	// gives -1 and the whole name is kept.
    	String activityName = view_ID.substring(view_ID.lastIndexOf(".")+1, view_ID.length());
    	// Classes missing from the map give a null viewID, which makes writeData skip update.
    	viewID = getViewID(activityName);
    	channelNumber = "1015116";
    	appKey = "YOUR_APP_KEY";
    	String mobileImei = Utils.getImei(this);
    	String macStr = Utils.getMac(this);
    	String bluetooth = Utils.getBluetooth();
    	String packageName = Utils.versionCode(this);
    	// Concatenates IMEI, MAC, Bluetooth value and Utils.versionCode before hashing, so the
    	// token only changes when one of these changes.
    	softToken = Utils.Md5(mobileImei+macStr+bluetooth+packageName);
    }

    /**
     * 手动设置viewID
     * @param frameName
     */
    public void initName(String frameName) {
    	// Sets viewID as given, without going through the getViewID map.
    	viewID = frameName;
	}
    
    /**
     * 写入数据库
     */
    public void end(){
    	writeData();
    }
    
    /*
     * 获取viewID
     */
    private String getViewID(String viewID){
    	Map<String, String> mapVid = new HashMap<String, String>();
    	mapVid.put("TeachersListDetailsActivity", "TeachersDetail");
    	mapVid.put("WallPageDetailsActivity", "MassageDetail");
    	mapVid.put("ClassPhotoAlbumDetailActivity", "AlbumDetail");
    	
    	mapVid.put("ClassClassShowActivity", "ClassShowList");
    	mapVid.put("ClassWorkShowDetailActivity", "ShowDetail");
    	mapVid.put("ClassDiaryDetailActivity", "MyMailBox");
    	
    	mapVid.put("BabyDynamicActivity", "ClassDiaryDetail");
    	mapVid.put("ParentsAccompanyDetailActivity", "SynergyDetail");
    	mapVid.put("ExpressMailActivity", "ExpressMail");
    	
    	mapVid.put("GoodNewsActivity", "HonorList");
    	mapVid.put("PrivateMessageActivity", "PrivateMessage");
    	mapVid.put("FamilyDynamicDetailActivity", "FamilyDynamicDetail");
    	
    	mapVid.put("ToPlayActivity", "FamilyToPlayList");
    	mapVid.put("ToPlayDetailActivity", "FamilyToPlayDetail");
    	mapVid.put("GoodArticleActivity", "ReadArticleList");
    	
    	mapVid.put("BirthdayActivity", "FamilyBirthdayList");
    	mapVid.put("FamilyPhotosActivity", "FamilyAlbumList");
    	mapVid.put("MicroDiaryActivity", "MicrohistoryRecordList");
    	
    	mapVid.put("FamilyPhotosDetailActivity", "FamilyAlbumDetail");
    	mapVid.put("LightGlanceActivity", "LightReadingList");

    	String vID = mapVid.get(viewID);
    	return vID;
    }
    
    /**
     * 获取启动次数
     * @return
     */
    protected int getStartNUmber() {
    	// Reads the startNumber row for the current user, view and nursery and takes column 3
    	// (startNum). If a row exists, it writes back the value plus one; otherwise it inserts 1.
    	// A stored 4 returns 5. Any exception is printed and the current count is returned, which
    	// is 0 if it fails before the read.
    	int curClickNum=0;
    	
		try {
			SQLiteDatabase r_db = helper.getReadableDatabase();
			// String.valueOf turns a null field into the text "null", so the query never receives
			// a null argument.
			String[] args = new String[]{
					String.valueOf(userID),
					String.valueOf(viewID),
					String.valueOf(nurseryID)
				};
			Cursor c_number = r_db.rawQuery
					("select * from startNumber where userID = ?" +
							" and viewID = ? and nurseryID =?" +
							" limit 1",args);
			if( c_number.moveToFirst()) {
				c_number.moveToFirst();
				while (!c_number.isAfterLast()) {
					curClickNum = c_number.getInt(3);
					c_number.moveToNext();
				}
				
				//点击次数增加，并且存入数据库
				curClickNum++;
				SQLiteDatabase w_db = helper.getWritableDatabase();
				ContentValues cv = new ContentValues();
				cv.put("startNum", curClickNum);
				String whereClause = "userID = ? and viewID=? and nurseryID =?";
				String[] whereArgs = {
						String.valueOf(userID),
						String.valueOf(viewID),
						String.valueOf(nurseryID)
				};
				w_db.update("startNumber", cv, whereClause, whereArgs);
				w_db.close();
			}else {
				curClickNum=1;
				SQLiteDatabase w_db = helper.getWritableDatabase();
				ContentValues values = new ContentValues();
				values.put("userID", userID);
				values.put("viewID", viewID);
				values.put("nurseryID",nurseryID);
				values.put("startNum", curClickNum);
				w_db.insert("startNumber", null, values);
				w_db.close();
			}
			c_number.close();
			r_db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return curClickNum;
	}

    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	helper.close();
    }
    
    @Override
    protected void onStart() {
    	super.onStart();
    	
    }
    
	@Override
	protected void onResume() {
		super.onResume();
		// Reset on every resume, so each visible period is timed on its own.
		startTime = System.currentTimeMillis();
    	
    }
	
	@Override
	protected void onPause() {
		super.onPause();
		//执行插入数据方法
		if (!TextUtils.isEmpty(viewID)||viewID!=null) {
			writeData();
		}
		
		
	}
	
	/**
	 * 写入数据
	 */
	protected void writeData(){
		try {
			// Takes the user and nursery from Constant at write time rather than at creation.
			userID = Constant.UID;
	    	nurseryID = Constant.GARDENID;
	    	pauseTime = System.currentTimeMillis();//计算时间
			// Whole seconds, truncated: startTime 10,000 ms and pauseTime 13,500 ms give 3;
			// localTime is the pause time in epoch seconds.
			stayTimes = (int) ((pauseTime-startTime)/1000);
			localTime = String.valueOf(pauseTime / 1000);
				
			//获取点击次数
			int curClickNum = getStartNUmber();
				
			startNum = curClickNum;
			// Replaces this visit's seconds with the accumulated total, so infomationtbl stores
			// the running sum: a stored 20 plus 3 now gives 23.
			stayTimes = getStayTime();
				
			// A total of 0 seconds is recorded as 1.
			if (stayTimes==0) {//停留时间至少记为1
				stayTimes=1;
			}
				
			//开始写入数据库
			if (!TextUtils.isEmpty(nurseryID) 
					&&!TextUtils.isEmpty(userID)
					&&!TextUtils.isEmpty(viewID)) {
				update();
			}
				
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
     * 计算总时间
     * @return
     */
    protected int getStayTime() {
    	// Same read-then-write pattern as getStartNUmber, using column 3 (stayTimes) and adding
    	// this visit's seconds. It has no try block of its own, so failures reach writeData's
    	// catch.
    	SQLiteDatabase r_db = helper.getReadableDatabase();
    	
			String[] args = new String[]{
					String.valueOf(userID),
					String.valueOf(viewID),
					String.valueOf(nurseryID)
				};
			Cursor c_number = r_db.rawQuery
					("select * from stayTimes where userID = ?" +
							" and viewID = ? and nurseryID =?" +
							"limit 1",args);
			// Cleared so a missing row yields just this visit's seconds.
			curStayTimes = 0;
			if( c_number.moveToFirst()) {
				c_number.moveToFirst();
				while (!c_number.isAfterLast()) {
					curStayTimes = c_number.getInt(3);
					c_number.moveToNext();
				}
				
				//累加停留时间，并且存入数据库
				curStayTimes =curStayTimes+stayTimes;
				SQLiteDatabase w_db = helper.getWritableDatabase();
				ContentValues cv = new ContentValues();
				cv.put("stayTimes", curStayTimes);
				String whereClause = "userID = ? and viewID=? and nurseryID =?";
				String[] whereArgs = {
						String.valueOf(userID),
						String.valueOf(viewID),
						String.valueOf(nurseryID)
				};
				w_db.update("stayTimes", cv, whereClause, whereArgs);
				w_db.close();
			}else {
				curStayTimes = stayTimes;
				SQLiteDatabase w_db = helper.getWritableDatabase();
				ContentValues val = new ContentValues();
				val.put("userID", userID);
				val.put("viewID", viewID);
				val.put("nurseryID", nurseryID);
				val.put("stayTimes", curStayTimes);
				w_db.insert("stayTimes", null, val);
				w_db.close();
			}
			c_number.close();
			r_db.close();
		 
		
		return curStayTimes;
	}

    /**
     * 不是重复添加点击事件的时候添加数据，否则更新数据
     */
    private void update() {
    	try {
    		SQLiteDatabase db= helper.getWritableDatabase();
        	ContentValues val = new ContentValues();
        	
        	String[] args = new String[]{
        			String.valueOf(userID),
        			String.valueOf(viewID),
        			String.valueOf(nurseryID)
        	};
        	//查询数据库有没有这一条记录
        	Cursor c = db.rawQuery
        			("select * from infomationtbl where userID = ?" +
        					" and viewID = ?and nurseryID =?" +
        					" limit 1",args);
        	// No matching row inserts a complete record through writeToSqlite. An existing row
        	// gets only stayTimes, startNum and localTime, so identity fields such as loginUser
        	// and softToken keep their first values.
        	int num = c == null ? 0 : c.getCount();
        	if (num<1) {
        		writeToSqlite();
    		}else {
    			val.put("stayTimes", stayTimes);
    			val.put("startNum", startNum);
    			val.put("localTime", localTime);
    			//更新
    			db.update("infomationtbl", val,
    					"userID= ? and viewID = ?and nurseryID =? "
    					,new String[]{String.valueOf(userID),viewID,String.valueOf(nurseryID)});
    		}
        	c.close();
    		
    		db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
	}
    
    /**
     * Inserts the full report row with device, channel and user fields, using its own writable
     * handle and printing any insert failure.
     */
    private void writeToSqlite() {
        SQLiteDatabase db = helper.getWritableDatabase();
        try {
        	ContentValues values = new ContentValues();
        	values.put("loginUser", loginUser);
        	values.put("userID", userID);
        	values.put("nurseryID", nurseryID);
        	values.put("softToken", softToken);
			values.put("appKey", appKey);
			values.put("channelNumber", channelNumber);
			values.put("localTime", localTime);
			values.put("viewID", viewID);
			values.put("startNum", startNum);
			values.put("stayTimes", stayTimes);
			db.insert("infomationtbl", null, values);
		} catch (Exception e) {
			e.printStackTrace();
		}
        
        db.close();
    }
    
    /**
     *  当前运行的Activity类名
     *  @return
     */
    private String getRunningActivityName(){
    	// Takes the class name of the top activity in the most recent task returned by
    	// ActivityManager.getRunningTasks(1).
    	String runningActivity = ((ActivityManager)getSystemService(ACTIVITY_SERVICE))
    			.getRunningTasks(1).get(0).topActivity.getClassName();
		return runningActivity; 
    }

}
