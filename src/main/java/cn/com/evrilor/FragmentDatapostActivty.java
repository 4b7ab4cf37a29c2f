/*
 * Records per-screen usage statistics for an activity in the local report.db SQLite database.
 * onResume stamps the start time and onPause calls writeData. writeData bumps the open counter,
 * adds the elapsed seconds to the stored stay total, and then inserts or refreshes the summary row
 * in infomationtbl. The view ID is not read from Constant; it comes from start or initName. Until
 * one of them sets it, the view ID is empty and no summary row is written, though both counters
 * still are.
 */
package cn.com.evrilor;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.Utils;

/**
 * 父类对于Activity的页面所需要填充数据的类
 */
public class FragmentDatapostActivty extends FragmentActivity{
	 private DBOpenHelper helper;
	 private  Context mcontext;
	String softToken,loginUser,userID,nurseryID,channelNumber,appKey,localTime,md5Code,viewID;
	long startTime,pauseTime;
	int startNum,stayTimes;
	private int curStayTimes;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 // The helper is built on the activity itself, and preferences and the Utils calls also
		 // use the activity as context.
		 helper=new DBOpenHelper(this, "report.db");
		 mcontext =this.getApplicationContext();
		SharedPreferences shared=getSharedPreferences("user_data", Context.MODE_PRIVATE);
		String username = shared.getString("username", "");
		loginUser = username;
		initParam();
	}
	private void initParam(){
		 channelNumber = "1015116";
		 appKey = "YOUR_APP_KEY";
		 String imei = Utils.getImei(this);
		 String mac = Utils.getMac(this);
		 String bluetoothMac = Utils.getBluetooth();
		 String version = Utils.versionCode(this);
		 // The token is the Md5 helper over IMEI, MAC, Bluetooth address and version in that
		 // order.
		 softToken = Utils.Md5(imei + mac + bluetoothMac + version);
		 
		
	}
	 /**
	  * Replaces both the view ID and the start time; a later onResume restamps the time.
	  */
	 protected void start(String viewIDname,long time) {
		 
		 this.viewID=viewIDname;
		 this.startTime=time;
	    } 
	 /**
	  * Saves at once, and onPause saves again from the same start time, so that second save adds a
	  * further stay and bumps the open count again.
	  */
	 protected void end(){
		 writeData();
	 }
	 
	 /**
	  * Sets only the view ID and keeps the start time set by onResume.
	  */
	 protected void initName(String name){
		 this.viewID=name;
	 }
  @Override
  protected void onResume() {
	  super.onResume();
	   startTime=System.currentTimeMillis();
  }
  
  @Override
  protected void onPause() {
  	super.onPause();
   // Every pause records a visit, so leaving the screen and returning counts twice.
   writeData();
  }
  
  /**
   * Returns the new open count for the key: an existing startNumber row is incremented and written
   * back, otherwise a row with count 1 is inserted. On an exception the value reached so far is
   * returned, which is 0 if the read failed.
   */
  protected int getStartNUmber(){
   int	 curClickNum=0;
   try{
		SQLiteDatabase r_db = helper.getReadableDatabase();			
		String[] params={String.valueOf(userID),String.valueOf(viewID),String.valueOf(nurseryID)};
		Cursor c_number=r_db.rawQuery("select * from startNumber where userID = ? and viewID = ? and nurseryID =? limit 1", params);	
		if(c_number.moveToFirst()==true)
		{
			c_number.moveToFirst();
			while(!c_number.isAfterLast()){
				// The count is read from column index 3 by position, and limit 1 makes the loop
				// read one row; for example, 7 becomes 8.
				curClickNum=c_number.getInt(3);//表头特别注意！！
				c_number.moveToNext();
			}
				curClickNum++;	
				SQLiteDatabase w_db=helper.getWritableDatabase();
				ContentValues cv=new ContentValues();
				cv.put("startNum", curClickNum);
				String whereClause = "userID = ? and viewID=? and nurseryID =?";
				String[] whereArgs={String.valueOf(userID),String.valueOf(viewID),String.valueOf(nurseryID)};
				w_db.update("startNumber", cv, whereClause, whereArgs);
				w_db.close();
				}
		else  
		{
			// The first visit for this key starts at 1.
			curClickNum=1;
			SQLiteDatabase w_db=helper.getWritableDatabase();
			
			ContentValues values=new ContentValues();
			values.put("userID", userID);
			values.put("viewID", viewID);
			values.put("nurseryID", nurseryID);
			values.put("startNum", curClickNum);
			w_db.insert("startNumber", null, values);
			w_db.close();
				
		}
		c_number.close();
		r_db.close();
   }catch(Exception e){
	   e.printStackTrace();
   }
   return curClickNum;
  }
  
  @Override
  protected void onDestroy() {
       super.onDestroy();
   // The helper is closed here, so no save may follow onDestroy.
   helper.close();
  }
  
  @Override
  protected void onStart() {
  	super.onStart();
  }
  
  /**
   * Example: a start of 60000 ms and a pause of 62900 ms give 2 seconds, with the 0.9 truncated.
   * That is added to the stored total before the summary row is written. Exceptions are printed
   * and end the save.
   */
  protected void writeData() {
  try{
	   userID=Constant.UID;
	   nurseryID=Constant.GARDENID;
	   pauseTime=System.currentTimeMillis();
	   stayTimes=(int)((pauseTime-startTime)/1000);
	   localTime=String.valueOf(pauseTime/1000);
	   int curClickNum=getStartNUmber();
	   startNum=curClickNum;
	   int totalStayTimes=getStayTime();
	   stayTimes=totalStayTimes;
			 // A zero total becomes 1 only in infomationtbl; the stayTimes table keeps the 0.
			 if(stayTimes==0){
				 stayTimes=1;
			 }
			 // Only the summary row needs all three IDs; the counters are already written.
			 if(!TextUtils.isEmpty(nurseryID)&&!TextUtils.isEmpty(userID)&&!TextUtils.isEmpty(viewID)){
				 update();
			 } 
  }catch(Exception e){
	  e.printStackTrace();
  }
 }
  
  /**
   * Adds the current stay in seconds to the stored total, or inserts it as the first total, and
   * returns the result. Exceptions propagate to writeData.
   */
  protected int getStayTime() {		
		SQLiteDatabase r_db = helper.getReadableDatabase();			
		String[] params={String.valueOf(userID),String.valueOf(viewID),String.valueOf(nurseryID)};
		Cursor c_number=r_db.rawQuery("select * from stayTimes where userID = ? and viewID = ? and nurseryID =?limit 1", params);	
		curStayTimes=0;
		if(c_number.moveToFirst()==true)
		{
			c_number.moveToFirst();
			while(!c_number.isAfterLast()){
				// The total is read from the fourth column by position.
				curStayTimes=c_number.getInt(3);//表头特别注意！！
				c_number.moveToNext();
			}
				curStayTimes=curStayTimes+stayTimes;	
				SQLiteDatabase w_db=helper.getWritableDatabase();
				ContentValues cv=new ContentValues();
				cv.put("stayTimes", curStayTimes);
				String whereClause = "userID = ? and viewID=? and nurseryID =?";
				String[] whereArgs={String.valueOf(userID),String.valueOf(viewID),String.valueOf(nurseryID)};
				w_db.update("stayTimes", cv, whereClause, whereArgs);
				w_db.close();
				}
		else  
		{
			
			curStayTimes=stayTimes;
			SQLiteDatabase w_db=helper.getWritableDatabase();
			
			ContentValues values=new ContentValues();
			values.put("userID", userID);
			values.put("viewID", viewID);
			values.put("nurseryID", nurseryID);
			values.put("stayTimes", curStayTimes);
			w_db.insert("stayTimes", null, values);
			w_db.close();
			
		}
		r_db.close();
				
		c_number.close();
		return curStayTimes;
	}
  
  /**
   * An unseen key gets a full row from writeToSqlite; a known key has only stayTimes, startNum and
   * localTime updated, so the identity and token fields keep their first values.
   */
  private void update(){
		try{
			SQLiteDatabase db = helper.getWritableDatabase();
			ContentValues values = new ContentValues();
			 String[] params={String.valueOf(userID),String.valueOf(viewID),String.valueOf(nurseryID)};
			 Cursor count = db.rawQuery("select * from infomationtbl where userID = ? and viewID = ?and nurseryID =? limit 1", params);
			 int result=count == null ? 0 : count.getCount();
			 if(result < 1){		 		
				 writeToSqlite();
			 } else{				
				values.put("stayTimes", stayTimes);
				values.put("startNum", startNum);
				values.put("localTime", localTime);
				db.update("infomationtbl", values, "userID= ? and viewID = ?and nurseryID =? ", new String[]{String.valueOf(userID),viewID,String.valueOf(nurseryID)});
			}
			count.close();
			db.close();
		}catch(Exception e){
			e.printStackTrace();
		}
	 }
	 
  /**
   * Inserts the full summary row; a failure is printed and the database is still closed.
   */
  private void writeToSqlite(){
		  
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

}
