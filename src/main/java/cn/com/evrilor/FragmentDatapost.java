/*
 * Records per-page usage statistics for a fragment in a local SQLite database named report.db.
 * onCreate loads the saved login name and builds a device token, and onResume stamps the start
 * time. writeData, when called, turns the elapsed time into seconds and runs the counters in a
 * fixed order: getStartNUmber bumps the open count, getStayTime adds the seconds to a running
 * total, and update copies both into infomationtbl. The three IDs and the timing fields are shared
 * state that writeData sets and every later step reads, so those steps rely on writeData having
 * set them first.
 */
package cn.com.evrilor;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.Utils;

import com.minerix.xiner.http.XinerHttp;

/**
 * 父类对于Fragment的页面所需要填充数据的类
 */

public class FragmentDatapost extends Fragment{
	private DBOpenHelper helper;
	private Context context;
	private XinerHttp xinerHttp;
	
	String softToken,loginUser,userID,nurseryID,channelNumber,appKey,localTime,viewID,md5Code; 
	/**
	 * startTime is stamped in onResume in milliseconds, and writeData measures the stay against
	 * it.
	 */
	long startTime,pauseTime;
	int startNum,stayTimes;
	private int curStayTimes;

	   @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        // getActivity must be non-null here, so the fragment has to be attached; the helper,
	        // HTTP client and preferences all use the application context.
	        context=this.getActivity().getApplicationContext();
			xinerHttp=new XinerHttp(context);
			helper=new DBOpenHelper(context, "report.db");
			SharedPreferences shared=context.getSharedPreferences("user_data", Context.MODE_PRIVATE);
			// When no username was saved, loginUser becomes an empty string.
			String username = shared.getString("username", "");
			loginUser = username;
	       initParam();
	       
	    }
	   
	   protected void initParam(){
		    channelNumber = "1015116";
			appKey = "YOUR_APP_KEY";
		    String imei = Utils.getImei(context);
			String mac = Utils.getMac(context);
			String bluetoothMac = Utils.getBluetooth();
			String version = Utils.versionCode(context);
			// softToken is the Md5 helper applied to IMEI, MAC, Bluetooth address and version
			// joined in that order, so changing the order changes the token.
			softToken = Utils.Md5(imei + mac + bluetoothMac + version);
		}
	   
	   /**
	    * Returns the new open count for the current user, view and nursery key. An existing row in
	    * startNumber is read, incremented and written back; otherwise a row with count 1 is
	    * inserted. An exception is printed and the value reached so far is returned, which is 0 if
	    * the read failed.
	    */
	   protected int getStartNUmber(){
		   int curClickNum=0;
		   try{
				SQLiteDatabase r_db = helper.getReadableDatabase();			
				// String.valueOf turns a null ID into the text "null", and that text is what the
				// query matches.
				String[] params={String.valueOf(userID),String.valueOf(viewID),String.valueOf(nurseryID)};
				Cursor c_number=r_db.rawQuery("select * from startNumber where userID = ? and viewID = ? and nurseryID =? limit 1", params);	
				if(c_number.moveToFirst()==true)
				{
					c_number.moveToFirst();
					while(!c_number.isAfterLast()){
						// Column index 3 is read by position, so the count must stay the fourth
						// column of startNumber. Because of limit 1 the loop reads one row; for
						// example, a stored 4 becomes 5 and is written back.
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
					// The first visit for this key starts the count at 1.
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
	   public void onDestroy() {
	        super.onDestroy();
	    // The helper is closed here, so writeData must not run after onDestroy.
	    helper.close();
	   }
	   
	   @Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		 // The time is restamped on each resume, so a stay measured by writeData covers only the
		 // time since the latest resume.
		 startTime=System.currentTimeMillis();
	}
	
	 /**
	  * Example: a start of 10000 ms and a pause of 25500 ms give 15 seconds; with 40 seconds
	  * already stored, the total becomes 55. Any exception is printed and the rest of the save is
	  * skipped.
	  */
	 protected void writeData() {
	    	try{
				 viewID=Constant.FRAGMENT_VIEWID;
				 userID=Constant.UID;
				 nurseryID=Constant.GARDENID;
				 pauseTime=System.currentTimeMillis();
				 // Integer division truncates to whole seconds, so a stay under one second adds 0.
				 stayTimes=(int)((pauseTime-startTime)/1000);
				 localTime=String.valueOf(pauseTime/1000);
				 int curClickNum=getStartNUmber();
				 startNum=curClickNum;
				 int totalStayTimes=getStayTime();
				 stayTimes=totalStayTimes;
				 // A zero total is stored as 1 in infomationtbl, while the stayTimes table keeps
				 // the 0 already written.
				 if(stayTimes==0){
					 stayTimes=1;
				 }
				 // Both counters above are written even when an ID is empty; only the summary row
				 // waits for all three IDs.
				 if(!TextUtils.isEmpty(nurseryID)&&!TextUtils.isEmpty(userID)&&!TextUtils.isEmpty(viewID)){
					 update();
				 } 
	    	}catch(Exception e){
	    		e.printStackTrace();
	    	}
	    }
	 
	 /**
	  * Adds the current stay, set in seconds by writeData, to the stored total for this key and
	  * returns the new total, inserting the first total when no row exists. It catches no
	  * exceptions, so they reach writeData's handler.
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
					// The total is read from the fourth column by position, as in the start
					// counter.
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
			c_number.close();
			r_db.close();
					
			return curStayTimes;
		}
	 
	 /**
	  * The first time a key is seen, writeToSqlite inserts a full summary row. After that only
	  * stayTimes, startNum and localTime are refreshed, so the login user, token and channel
	  * fields keep their first values.
	  */
	 private void update(){
		try{
			SQLiteDatabase db = helper.getWritableDatabase();
			ContentValues values = new ContentValues();
			 String[] params={String.valueOf(userID),String.valueOf(viewID),String.valueOf(nurseryID)};
			 Cursor count = db.rawQuery("select * from infomationtbl where userID = ? and viewID = ?and nurseryID =? limit 1", params);
			 // A null cursor counts as no existing row and leads to an insert.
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
  * Writes the complete summary row from the current fields; an insert failure is printed and the
  * database is still closed.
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
