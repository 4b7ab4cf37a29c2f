/*
 * Packs raw usage rows from infomationtbl into per-user JSON blobs and uploads them to the server.
 * A timer set up in onCreate runs readDataToWrite every 170 s. That method groups up to 20 ids of
 * rows by user, stores each blob in one of data0–data2 through writeToSqlite, and deletes the
 * packed rows. onStartCommand decides when postData runs. postData starts a thread for
 * readFromSqliteToPost, which posts the oldest row of each data table through post() and removes
 * accepted rows with clear(). The helper and db fields are shared by every path; each path opens
 * them lazily and closes them after use.
 */
package cn.com.evrilor;

import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;

import cn.com.evrilor.protocol.JsonReturnsResultBean;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.Utils;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class ReportService extends Service {
	/**
	 * Set in onCreate; onStartCommand uses it to reach the connectivity service.
	 */
	private static Context mcontext;
	private SQLiteDatabase db;
	private DBOpenHelper helper = null;
	//存储上次使用到的表ID编号对
	private SharedPreferences.Editor editor;
	private SharedPreferences preferences;
	IntentFilter filter;
	private Cursor c;
	private Cursor userIdCursor;
	private Cursor c_id;
	private Gson gson;
	private String appKey;
	private String userid;
	/**
	 * Id returned by the last insert in writeToSqlite; only this last value decides whether the
	 * packed rows are deleted.
	 */
	private long rowid;
	private String viewID;
	private String localTime;
	/**
	 * Exclusive upper _id bound of the current pack, shared by the select in readDataToWrite and
	 * the deletes in writeToSqlite.
	 */
	private int _ID;
	/**
	 * Index 0..2 of the first data table visited by readFromSqliteToPost, persisted as curTableId.
	 */
	private int talNum;
	private String talName;
	private ArrayList<NameValuePair> params;
	private JsonReturnsResultBean resultsBean = new JsonReturnsResultBean();

	private long pauseTime;
	// 任务类型
	private int type;
	// 重复发送时间间隔
	private int time;
	// 打包和定时发送的计时器，服务销毁时取消
	private Timer timer;
	private Timer sendTimer;

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	/**
	 * 第一次启动服务时初始化数据
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		mcontext = getApplicationContext();
		helper = new DBOpenHelper(this, "report.db");
		preferences = getSharedPreferences("startTimes",Context.MODE_PRIVATE);
		editor = preferences.edit();
		talNum = preferences.getInt("curTableId", 0);
		// Values outside 0..2 would name a table other than data0–data2, so they fall back to 0.
		if (talNum < 0 || talNum > 2) {
			talNum = 0;
		}
		editor.putInt("curTableId", talNum);
		editor.commit();//本地数据库上次使用表编号
		TimerTask task;
		task = new TimerTask() {
			@Override
			public void run() {
				readDataToWrite();
			}
		};
		timer = new Timer();
		// First pack after 1 s, then every 170 s, until the service is destroyed.
		timer.schedule(task, 1000, 170 * 1000);
	}

	// 定时读取数据库，打包数据
	protected synchronized void readDataToWrite() {
		if (helper == null) {
			helper = new DBOpenHelper(this, "report.db");
		}
		db = helper.getReadableDatabase();
		try {
			// One blob per user, all stored before the packed rows are deleted.
			List<String> dataResult = new ArrayList<String>();
			// 处理infomationtbl表
			// 首先查询出第一条数据的主键
			c_id = db.rawQuery("select _id,appKey,viewID,localTime "
					+ " from infomationtbl order by _id asc limit 1 ", null);
			// An empty table keeps this default, so the later deletes remove only ids below 20.
			_ID = 20;
			c_id.moveToFirst();
			while (!c_id.isAfterLast()) {
				// Example: oldest _id 105 gives a bound of 125, so at most ids 105..124 are
				// packed; the checksum inputs are also taken from this oldest row.
				_ID = c_id.getInt(0) + 20;
				appKey = c_id.getString(1);
				viewID = c_id.getString(2);
				localTime = c_id.getString(3);
				c_id.moveToNext();
			}
			c_id.close();
			// 从该表中查询出不同的用户ID,最多20个用户ID
			userIdCursor = db.rawQuery(
					"select distinct(userID) as userID from infomationtbl order by _id asc limit 20",
					null);
			userIdCursor.moveToFirst();
			while (!userIdCursor.isAfterLast()) {
				// 获取用户ID
				userid = userIdCursor.getString(0);
				// 声明并初始化返回结果
				Map<String, Object> mapResult = new HashMap<String, Object>();
				// 查询出符合条件的数据集
				String args[] = { String.valueOf(userid), String.valueOf(_ID) };
				// All rows of this user below the bound, oldest first; a user whose rows all lie
				// past the bound yields a blob with empty common data.
				c = db.rawQuery("select * from infomationtbl where userID=?"
						+ " and _id < ? order by _id asc", args);
				// 声明数据list
				List<Map<String, Object>> views = new ArrayList<Map<String, Object>>();
				int rowIndex = 0;
				// 建立公共部分map
				Map<String, Object> mapCommon = new HashMap<String, Object>();
				c.moveToFirst();
				while (!c.isAfterLast()) {
					// 只抽取第一条的公共部分
					if (rowIndex == 0) {
						mapCommon
								.put("loginUser",
										c.getString(c
												.getColumnIndex("loginUser")));
						mapCommon.put("userID",
								c.getString(c.getColumnIndex("userID")));
						mapCommon.put("nurseryID",
								c.getString(c.getColumnIndex("nurseryID")));
						mapCommon.put("softToken",
								c.getString(c.getColumnIndex("softToken")));
						mapCommon.put("appKey",
								c.getString(c.getColumnIndex("appKey")));
						mapCommon.put("channelNumber",
								c.getString(c.getColumnIndex("channelNumber")));
						mapCommon.put("localTime",
								c.getString(c.getColumnIndex("localTime")));
					}
					// 1.抽取每条数据的页面信息
					Map<String, Object> mapViews = new HashMap<String, Object>();
					String mViewID = c
							.getString(c.getColumnIndex("viewID"));
					String startNum = c.getString(c
							.getColumnIndex("startNum"));
					String stayTimes = c.getString(c
							.getColumnIndex("stayTimes"));
					mapViews.put("viewID", mViewID);
					mapViews.put("startNum", startNum);
					mapViews.put("stayTimes", stayTimes);
					views.add(mapViews);
					rowIndex++;
					c.moveToNext();
				}

				// 2.建立数据部分
				Map<String, Object> mapBlock = new HashMap<String, Object>();
				// 校验码部分
				String md5 = appKey + ":" + this.viewID + ":" + localTime;
				// 区块数据装配
				mapBlock.put("common", mapCommon);
				if (views != null && views.size() > 0) {
					mapBlock.put("views", views);
				}
				mapBlock.put("md5Code", Utils.Md5(md5));
				mapBlock.put("view", this.viewID);
				mapResult.put("data", mapBlock);
				// 转json
				gson = new Gson();
				dataResult.add(gson.toJson(mapResult));
				userIdCursor.moveToNext();
			}
			// Closed here because writeToSqlite recreates the helper and opens a writable database
			// itself.
			helper.close();
			helper = null;
			db.close();
			pauseTime = System.currentTimeMillis();
			// The target table is picked by the current time in ms modulo 3, e.g. a time ending in
			// …001 gives 1 and data1.
			switch ((int) (pauseTime % 3)) {
			case 0:
				writeToSqlite("data0", dataResult);
				break;
			case 1:
				writeToSqlite("data1", dataResult);
				break;
			case 2:
				writeToSqlite("data2", dataResult);
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 获取到的数据写进本地数据库中
	private void writeToSqlite(String tabName, List<String> resultData) {
		try {
			if (helper == null) {
				helper = new DBOpenHelper(this, "report.db");
			}
			db = helper.getWritableDatabase();
			ContentValues values = new ContentValues();
			// The same ContentValues is reused; each loop replaces the data key, so there is one
			// row per blob.
			for (String data : resultData) {
				values.put("data", data);
				rowid = db.insert(tabName, null, values);
			}
			// insert returns -1 on failure. When resultData is empty, rowid keeps its value from
			// an earlier call.
			if (rowid > 0) {
				// The same id range is cleared from all three source tables, so rows that were
				// packed are not packed again.
				db.execSQL("delete from infomationtbl where _id<"
						+ String.valueOf(_ID));
				db.execSQL("delete from startNumber where _id<"
						+ String.valueOf(_ID));
				db.execSQL("delete from stayTimes where _id<"
						+ String.valueOf(_ID));
			}
			helper.close();
			helper = null;
			db.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops packing and sending, then saves the table index for the next start.
		timer.cancel();
		if (sendTimer != null) {
			sendTimer.cancel();
		}
		editor.putInt("curTableId", talNum);
		editor.commit();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		try {
			// A restart with a null intent falls back to timed sending every 180000 ms.
			if (intent == null || "".equals(intent)) {
				intent = new Intent();
				//默认模式是定时发送
				intent.putExtra("type", String.valueOf(1));
				//默认三分钟发送一次
				intent.putExtra("time", String.valueOf(180000));
			}
			// 解析传递过来的参数
			type = Integer.parseInt(intent.getExtras().getString("type"));
			time = Integer.parseInt(intent.getExtras().getString("time"));
			// -1 sends once now, 0 sends once only on Wi-Fi, and 1 repeats every time ms. Each
			// type-1 start adds another task to the one send timer.
			switch (type) {
			// 立即发送一次
			case -1:
				postData();
				break;
			// 仅在网络处于wifi情况下发送一次
			case 0:
				ConnectivityManager connectivityManager = (ConnectivityManager) mcontext
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo activeNetInfo = connectivityManager
						.getActiveNetworkInfo();
				if (activeNetInfo != null
						&& activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
					postData();
				}
				break;
			// 按设定的时间间隔定时发送
			case 1:
				TimerTask task = new TimerTask() {
					@Override
					public void run() {
						postData();
					}
				};
				if (sendTimer == null) {
					sendTimer = new Timer();
				}
				// A delay of 0 makes the first upload start at once, then it repeats every time
				// ms.
				sendTimer.schedule(task, 0, time);
				break;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return super.onStartCommand(intent, Service.START_REDELIVER_INTENT,
				startId);
	}

	/**
	 * Uploading runs on a new thread so network work stays off the caller's thread. Overlapping
	 * calls wait on the lock of readFromSqliteToPost.
	 */
	public void postData() {
		try {
			new Thread(new Runnable() {
				@Override
				public void run() {
					readFromSqliteToPost();
				}
			}).start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 提交方法
	 * 
	 * @param list
	 *            参数键值对
	 * @param delId
	 *            提交成功后删除的记录ID
	 * @return true once the server has accepted the row and it is deleted
	 */
	public boolean post(final List<NameValuePair> list, final int delId) {
		String url = Constant.DATA_UPLOAD;
		// 使用post方式提交数据
		HttpPost httpPost = new HttpPost(url);
		try {
			// 设置提交参数的编码格式
			httpPost.setEntity(new UrlEncodedFormEntity(list, "UTF-8"));
			// 创建HttpClient对象
			DefaultHttpClient httpClient = new DefaultHttpClient();
			// 调用HttpClient的execute方法发送请求
			HttpResponse httpResponse = httpClient.execute(httpPost);
			// Any status other than 200 leaves the row in place for the next run.
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				// The body is parsed into JsonReturnsResultBean; only status "1" counts as
				// accepted.
				String postResult = EntityUtils.toString(httpResponse
						.getEntity());
				Gson gson = new Gson();
				resultsBean = gson.fromJson(
						postResult, JsonReturnsResultBean.class);
				String status = resultsBean.getStatus();
				if ("1".equals(status)) {
					clear(delId);
					return true;
				} else {
					try {
						// A rejected row blocks this upload thread for 180 s while it still holds
						// the upload lock, then returns false.
						Thread.sleep(180 * 1000);// 毫秒
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	private synchronized void readFromSqliteToPost() {
		try {
			// Example: talNum 1 visits data1 and data2 only; data0 waits until talNum is back at
			// 0.
			for (int i = talNum; i <= 2; i++) {
				talName = "data" + i;
				boolean status = true;
				// Each pass posts only the oldest row. The loop ends once the table is empty or a row
				// is not accepted, which stays for the next run.
				while (status) {
					if (helper == null) {
						helper = new DBOpenHelper(this, "report.db");
					}
					db = helper.getReadableDatabase();
					Cursor result = db.rawQuery("select _id ,data from "
							+ talName + " order by _id asc limit 1", null);
					// A null cursor is treated like an empty table and ends this table's loop.
					int num = result == null ? 0 : result.getCount();
					if (num < 1) {
						status = false;
					} else {
						result.moveToFirst();
						while (!result.isAfterLast()) {
							// 1.将数据库写入网络数据List
							params = new ArrayList<NameValuePair>();
							params.add(new BasicNameValuePair("data", result
									.getString(result.getColumnIndex("data"))));
							// The query returns at most one row; a false result leaves that row
							// and moves on to the next table.
							status = post(params, result.getInt(0));
							result.moveToNext();
						}
					}
					result.close();
					db.close();
					// The helper is closed and nulled after every use and recreated lazily,
					// because the timer and upload threads share this field. After an accepted
					// row, clear() has already done so.
					if (helper != null) {
						helper.close();
					}
					helper = null;
				}
				// The index advances even when a table was left unfinished.
				talNum = i;
				editor.putInt("curTableId", i);
				editor.commit();
			}
			// The loop always ends with i at 2, so the field wraps to 0, while the stored
			// curTableId stays 2 until onDestroy writes the field back.
			if(talNum ==2){talNum = 0;}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes one uploaded row from the table named by talName, so it must run while
	 * readFromSqliteToPost has that field set to the table being posted.
	 */
	protected void clear(int delId) {
		try {
			String sql = "delete from " + talName + " where _id = " + delId;
			if (helper == null) {
				helper = new DBOpenHelper(this, "report.db");
			}
			db = helper.getWritableDatabase();
			db.execSQL(sql);
			helper.close();
			helper = null;
			db.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
