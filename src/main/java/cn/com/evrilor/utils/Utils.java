/*
 * Static helper methods shared across the app, covering server and resource addresses, session and
 * device identity, toasts and popups, voice playback, image and file handling, time formatting and
 * text measuring. Session state lives in static fields of Constant and in the "user_data"
 * preferences. initStart fills empty Constant fields from preferences, ClearAllData wipes both,
 * and setRequestHeaders keeps requestHeaders in step with the current token and uid. Voice
 * playback uses one static MediaPlayer gated by playState: playVoice must run first, start only
 * works after the prepared callback, and destoryMedia releases it. Every popup shares one static
 * dismiss listener, and both sorting helpers order values through compareValues.
 */
package cn.com.evrilor.utils;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupWindow;
import android.widget.Toast;

import cn.com.evrilor.R;
import cn.com.evrilor.data_base.AddressContactsTable;
import cn.com.evrilor.data_base.BabyListDataBaseBean;
import cn.com.evrilor.data_base.DatabaseManager;
import cn.com.evrilor.login_register.activity.LoginXinerActivity;
import cn.com.evrilor.protocol.AttachBean;
import cn.com.evrilor.service.PushService;

import com.minerix.xiner.album.multiplechoice.Bucket;
import com.minerix.xiner.album.multiplechoice.ImageManager;
import com.minerix.xiner.album.multiplechoice.Images;
import com.minerix.xiner.bitmap.core.ImageLoader;
import com.minerix.xiner.cache.XinerCache;
import com.minerix.xiner.serializable.SerializableMap;
import com.minerix.xiner.window.XinerWindowManager;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 类说明：公共工具方法（接口地址、会话与体验账号、提示与弹窗、语音播放、图片与文件、时间与文字）
 */
public class Utils {

	/** 裁剪头像时传给 handler 的 map 键：[0] 裁剪输出的 Uri，[1] 裁剪 Intent */
	public static String[] cropArray = { "cropUri", "cropIntent" };

	/** 默认的时间格式（formatTime 与 dateToS 共用） */
	private static final String DEFAULT_TIME_FORMAT = "yyyy-MM-dd HH:mm";

	/** 聊天中两条消息相隔超过此秒数才显示时间 */
	private static final int DISPLAY_TIME_INTERVAL = 5 * 60;

	/** 快速双击的判定间隔（毫秒） */
	private static final long DOUBLE_CLICK_INTERVAL = 500;

	/** 聊天图片缩略图的最长边（dp） */
	private static final int CHAT_IMAGE_MAX_DP = 120;

	/** 头像缓存时间所在的配置 */
	private static final String HEAD_IMAGE_PREFS = "head_image_data";

	/**
	 * Elapsed-realtime milliseconds of the last click that isFastDoubleClick accepted. 0 means no
	 * click yet, so the first click is never treated as a double click.
	 */
	private static long lastClickTime;
	/** 当前登录身份的请求头 */
	private static final Map<String, String> requestHeaders = new HashMap<String, String>();

	/**
	 * Every popup built in preparePopup reads this field only when it is dismissed, so setting a
	 * new listener also affects popups that were created earlier.
	 */
	private static PopupWindowListener popupWindowListener;
	/**
	 * Both voice listeners are single static slots read inside the player callbacks, so a later
	 * caller setting one replaces the earlier caller's listener for all playback that follows.
	 */
	private static CompletionListener completionListener;
	private static PreparedListener preparedListener;
	/**
	 * The only live player. It is replaced in playVoice and nulled in destoryMedia. Callbacks
	 * compare their player against this field, so events from a player that has been replaced or
	 * released are ignored.
	 */
	private static MediaPlayer mediaPlayer;
	/** 播放状态：0 已就绪（播放中或暂停），1 未就绪 */
	private static int playState = 1;

	/*----------------------------- 接口地址 -----------------------------*/

	/** 判断是否有可用网络 */
	public static boolean IsHaveInternet(Context context) {
		// A missing connectivity service, no active network, or an active network that is not
		// connected all give false.
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null) {
			return false;
		}
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** 获取当前宝宝所在幼儿园的接口地址：GARDENURL + 片段，其后可直接接参数 */
	public static String getActualUrl(String fragment) {
		return gardenUrl(Constant.GARDENURL, fragment);
	}

	/** 获取黄页幼儿园的接口地址：YELLOW_PAGE_PUBLIC + 片段，其后可直接接参数 */
	public static String YellowPagesgetActualUrl(String fragment) {
		return gardenUrl(Constant.YELLOW_PAGE_PUBLIC, fragment);
	}

	/** 获取指定幼儿园服务器的接口地址（全部宝宝页面用） */
	public static String allBabyGetActualUrl(String fragment, String gardeurl) {
		return gardenUrl(gardeurl, fragment);
	}

	/** 幼儿园服务器地址 + index.php? + 片段 + & */
	private static String gardenUrl(String base, String fragment) {
		// A null base becomes empty, and an empty base still gets a slash added: fragment "a=b"
		// then yields "/index.php?a=b&".
		String url = base == null ? "" : base;
		// A base that already ends with "?" is used as is, so the entry script is not appended
		// twice. Otherwise a slash is added only when it is missing: base "S" and base "S/" both
		// give "S/index.php?a=b&" for fragment "a=b".
		if (!url.endsWith("?")) {
			url = url + (url.endsWith("/") ? "" : "/") + "index.php?";
		}
		// The trailing "&" lets callers append more parameters directly, without checking for a
		// separator.
		return url + fragment + "&";
	}

	/** 获取宝宝所在幼儿园的服务器地址 */
	public static String getGardeurl(String bid, Context context) {
		// Returns an empty string, not null, when the baby is unknown or has no stored address, so
		// callers always get a string back.
		BabyListDataBaseBean baby = findBaby(context, bid);
		if (baby == null || baby.getNurseryurl() == null) {
			return "";
		}
		return baby.getNurseryurl();
	}

	/** 根据宝宝 id 获取宝宝名字 */
	public static String getBabyNameForId(Context context, String bid) {
		BabyListDataBaseBean baby = findBaby(context, bid);
		if (baby == null || baby.getBname() == null) {
			return "";
		}
		return baby.getBname();
	}

	/**
	 * Returns the first stored baby row whose bid matches, with bid escaped through quote. A
	 * database exception is printed and treated as not found, so callers see null in both cases.
	 */
	private static BabyListDataBaseBean findBaby(Context context, String bid) {
		try {
			List<BabyListDataBaseBean> list = new DatabaseManager(context).getDBObj()
					.findAllByWhere(BabyListDataBaseBean.class, "bid = " + quote(bid));
			if (list != null && list.size() > 0) {
				return list.get(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/** 由群成员 id（逗号分隔）计算群名称：除自己外的成员显示名，以“、”连接 */
	public static String getGroupName(Context context, String uidExtend) {
		StringBuilder name = new StringBuilder();
		if (!TextUtils.isEmpty(uidExtend)) {
			DatabaseManager db = new DatabaseManager(context);
			// Each id is trimmed, and blank entries and the signed-in user's own id are skipped.
			// For user "3", the list "3, ,5" looks up only "5".
			for (String uid : uidExtend.split(",")) {
				uid = uid.trim();
				if (uid.length() == 0 || uid.equals(Constant.UID)) {
					continue;
				}
				try {
					// Contacts are stored per owner, so the row must match both the member uid and
					// a uidcode equal to the current user. Members with no row or an empty show
					// name are left out without error.
					List<AddressContactsTable> list = db.getDBObj().findAllByWhere(AddressContactsTable.class,
							"uid = " + quote(uid) + " and uidcode = " + quote(Constant.UID));
					if (list != null && list.size() > 0 && !TextUtils.isEmpty(list.get(0).getShowname())) {
						if (name.length() > 0) {
							name.append("、");
						}
						name.append(list.get(0).getShowname());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// Used when no member produced a name, which includes a null or empty id list.
		if (name.length() == 0) {
			return context.getString(R.string.group_chat_default_name);
		}
		return name.toString();
	}

	/** 分享跳转链接：source 0 总部内容，1 幼儿园内容；module 为模块编号 */
	public static String getShareTargetUrl(String source, String module, String id) {
		// Values are concatenated as given, with no encoding. Source "1", module "3" and id "9"
		// add the suffix "&source=1&module=3&id=9".
		return Constant.SHARE_TARGETURL_PRE + "&source=" + source + "&module=" + module + "&id=" + id;
	}

	/** 分享用的资源地址：有宽高时取 PC 端缩略图，否则为原文件 */
	public static String getShareWholeResourcePath(Context context, String path, int width, int height) {
		if (TextUtils.isEmpty(path)) {
			return "";
		}
		// The original file is used only when both sizes are zero or negative. One positive size
		// is enough to request a thumbnail: width 200 with height 0 ends in "&w=200&h=0".
		if (width <= 0 && height <= 0) {
			return getWholeResourcePath(path);
		}
		// Leading slashes are stripped, so "/a/b.jpg" and "a/b.jpg" produce the same path
		// parameter.
		return Constant.PC_SHARE_URL + "path=" + trimPath(path) + "&w=" + width + "&h=" + height;
	}

	/** 资源的完整地址（原图/原文件） */
	public static String getWholeResourcePath(String path) {
		if (TextUtils.isEmpty(path)) {
			return "";
		}
		// Absolute http, https and file addresses pass through unchanged. Any other path is
		// treated as relative to PICTUREHOST.
		if (path.startsWith("http://") || path.startsWith("https://") || path.startsWith("file://")) {
			return path;
		}
		return Constant.PICTUREHOST + trimPath(path);
	}

	/** 资源的完整地址：宽高都为 0 时为原文件，否则为该尺寸的缩略图 */
	public static String getWholeResourcePath(Context context, String path, int width, int height) {
		if (TextUtils.isEmpty(path)) {
			return "";
		}
		// Absolute and file addresses are returned unchanged even when a size is given, because
		// only host-relative paths can be routed through the thumbnail endpoint.
		if ((width <= 0 && height <= 0) || path.startsWith("http://") || path.startsWith("https://")
				|| path.startsWith("file://")) {
			return getWholeResourcePath(path);
		}
		// For example, path "/up/x.jpg" at 100 by 80 yields PICTUREHOST +
		// "thumb?path=up/x.jpg&w=100&h=80".
		return Constant.PICTUREHOST + "thumb?path=" + trimPath(path) + "&w=" + width + "&h=" + height;
	}

	private static String trimPath(String path) {
		// Removes every leading slash, not just one, so "//a" becomes "a". The path must be
		// non-null; each caller rejects empty and null paths before calling this.
		while (path.startsWith("/")) {
			path = path.substring(1);
		}
		return path;
	}

	/** 用户头像地址，带上本机最近一次换头像的时间，换头像后不再取到旧图 */
	public static String getAvatarUrl(Context context, String uid, int width, int height) {
		SharedPreferences prefs = context.getSharedPreferences(HEAD_IMAGE_PREFS, Context.MODE_PRIVATE);
		// The stored time acts as a cache-busting parameter. It stays "0" until an avatar change
		// is recorded, and then becomes that change's epoch seconds, so a new avatar gets a new
		// address.
		String time = prefs.getString("cache_time", "0");
		return getAvatarDataUrl(context, uid, width, height) + "&t=" + time;
	}

	/** 用户头像地址（不带缓存时间） */
	public static String getAvatarDataUrl(Context context, String uid, int width, int height) {
		// Width and height are inserted unchanged. The zero-means-original rule of
		// getWholeResourcePath does not apply here.
		return Constant.PICTUREHOST + "avatar?uid=" + uid + "&w=" + width + "&h=" + height;
	}

	/** 换头像后更新头像缓存时间 */
	public static void upDataHeadImageCacheTime(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(HEAD_IMAGE_PREFS, Context.MODE_PRIVATE);
		// Stored as a string of epoch seconds, to match the "0" default read in getAvatarUrl.
		// commit writes synchronously, so the next getAvatarUrl call sees the new value.
		prefs.edit().putString("cache_time", String.valueOf(System.currentTimeMillis() / 1000)).commit();
	}

	/**
	 * 附件列表转为 map 列表：attachment 完整地址，extend 扩展信息（语音秒数），prevPath 原路径
	 */
	public static List<Map<String, Object>> getAttachList(Context context, List<AttachBean> attachList,
			int width, int height) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		// Always returns a list, which is empty for null input, so callers can iterate without a
		// null check. Null beans inside the list are skipped below.
		if (attachList == null) {
			return list;
		}
		for (AttachBean bean : attachList) {
			if (bean == null) {
				continue;
			}
			Map<String, Object> map = new HashMap<String, Object>();
			// "attachment" holds the display address at the requested size. "prevPath" keeps the
			// raw server path, so it can be sent back or resolved again at another size.
			map.put("attachment", getWholeResourcePath(context, bean.getAttachment(), width, height));
			map.put("extend", bean.getExtend());
			map.put("prevPath", bean.getAttachment());
			list.add(map);
		}
		return list;
	}

	/** 第一个附件的完整地址 */
	public static String getAttachString(Context context, List<AttachBean> attachList, int width, int height) {
		// Builds the full list only to take its first entry. Null input, empty input, or a list
		// holding only null beans all give an empty string.
		List<Map<String, Object>> list = getAttachList(context, attachList, width, height);
		if (list.size() == 0) {
			return "";
		}
		return (String) list.get(0).get("attachment");
	}

	/** 记录当前登录身份的请求头（accesstoken、uid） */
	public static void setRequestHeaders(Context context, String key, String uid) {
		// Locking on the map makes the token and uid a single update for any code that holds the
		// same lock. A null argument is stored as an empty string.
		synchronized (requestHeaders) {
			requestHeaders.put(Constant.ACCESSTOKEN, key == null ? "" : key);
			requestHeaders.put("uid", uid == null ? "" : uid);
		}
	}

	/** SQL 字符串值：加单引号，值中的单引号双写；null 为 NULL */
	public static String quote(Object value) {
		// For example, O'Neil becomes 'O''Neil'. Null becomes the bare keyword NULL with no
		// quotes, so a condition like "bid = NULL" matches no rows in SQL.
		if (value == null) {
			return "NULL";
		}
		return "'" + String.valueOf(value).replace("'", "''") + "'";
	}

	/** 去掉加密串中的换行和空白，以便作为一个表单字段发送 */
	public static String replaceNamePass(String str) {
		if (str == null) {
			return "";
		}
		// The pattern \s matches spaces, tabs and line breaks, so a value wrapped across lines
		// becomes one continuous token. Null gives an empty string.
		return str.replaceAll("\\s", "");
	}

	/** MD5（32 位小写） */
	public static String Md5(String str) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			// The hash is taken over the UTF-8 bytes, and null is hashed like the empty string.
			byte[] bytes = digest.digest((str == null ? "" : str).getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				// Each byte is masked to 0–255 and printed as two lowercase hex digits, so the
				// 16-byte digest always produces 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure returns an empty string rather than null.
			return "";
		}
	}

	/** 上传图片地址 map（键为序号）转为 JSON：{"0":"url0","1":"url1"}；没有图片为空串 */
	public static String uploadJsonUtil(Map<String, Object> map) {
		if (map == null || map.isEmpty()) {
			return "";
		}
		List<String> keys = new ArrayList<String>(map.keySet());
		// compareValues orders numeric keys by value, so "10" comes after "2" even though plain
		// string order would put it first.
		Collections.sort(keys, new Comparator<String>() {
			@Override
			public int compare(String lhs, String rhs) {
				return compareValues(lhs, rhs);
			}
		});
		// The sorted keys are copied into a LinkedHashMap, which keeps that insertion order when
		// the map is handed to JSONObject.
		Map<String, Object> sorted = new LinkedHashMap<String, Object>();
		for (String key : keys) {
			sorted.put(key, map.get(key));
		}
		return new JSONObject(sorted).toString();
	}

	/*----------------------------- 会话与账号 -----------------------------*/

	/** 未登录或登录过期（状态 101）：清除登录数据，停止推送，回到登录页 */
	public static void userLogined(Context context) {
		// Local session data is cleared before the login screen starts, so that screen does not
		// find a leftover token.
		ClearAllData(context);
		context.stopService(new Intent(context, PushService.class));
		Intent intent = new Intent(context, LoginXinerActivity.class);
		// NEW_TASK allows starting from a non-Activity context such as a service. CLEAR_TOP closes
		// the activities above an existing login screen in the task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}

	/** 未登录或登录过期（状态 101）：提示服务器消息，清除登录数据，回到登录页 */
	public static void userLogined(Context context, String msg) {
		// An empty or null server message falls back to the fixed expiry text.
		if (TextUtils.isEmpty(msg)) {
			showToast(context, R.string.logindateStr);
		} else {
			showToast(context, msg);
		}
		userLogined(context);
	}

	/** 获取未过期的 accesstoken；没有登录或已过期返回空串 */
	public static String LoginPastDue(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("user_data", Context.MODE_PRIVATE);
		String token = prefs.getString("accesstoken", "");
		String expires = prefs.getString("expires", "");
		if (TextUtils.isEmpty(token) || TextUtils.isEmpty(expires)) {
			return "";
		}
		try {
			// expires holds epoch seconds, and the token survives while expires is not earlier
			// than now. With expires 1000, the token is kept at now 999 and at 1000, and dropped
			// at 1001.
			if (Long.parseLong(expires.trim()) < System.currentTimeMillis() / 1000) {
				return "";
			}
		} catch (NumberFormatException e) {
			// A non-numeric expiry is treated like a missing one. Every failure path returns an
			// empty string, never null.
			return "";
		}
		return token;
	}

	/** 是否体验账号（登录时选了体验，或 uid 为 "1"） */
	private static boolean isExperienceAccount() {
		// Either the stored experience flag or the uid "1" marks the session as an experience
		// account.
		return Constant.ISEXPERIENCE || "1".equals(Constant.UID);
	}

	/**
	 * 体验账号权限：体验账号（且未开放权限）时弹出去注册的提示并返回 false，其他账号返回 true
	 */
	public static boolean experienceAccountcommon(Context context) {
		if (!isExperienceAccount()) {
			return true;
		}
		SharedPreferences prefs = context.getSharedPreferences("experience_account_data", Context.MODE_PRIVATE);
		// A flag value of "1" in experience_account_data lifts the restriction. An absent flag
		// reads as "0".
		if ("1".equals(prefs.getString("flag", "0"))) {
			return true;
		}
		// ExperienceAccountUtil is constructed with the hint text and the instance is not kept.
		new ExperienceAccountUtil(context, context.getString(R.string.experience_hint));
		return false;
	}

	/** 清除登录数据（本地登录信息与当前会话） */
	public static void ClearAllData(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("user_data", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		// Only the keys listed here are removed. Any other entries in user_data stay after logout.
		String[] keys = { "accesstoken", "expires", "uid", "bid", "mid", "fid", "fnum", "gardenId", "gardenUrl",
				"babyName", "boxnumber", "ishave_baby", "nname", "user_phone" };
		for (String key : keys) {
			editor.remove(key);
		}
		// commit writes synchronously, so the removals are stored before the in-memory fields are
		// reset.
		editor.commit();
		// The in-memory copies are reset to empty strings rather than null, which is what restore
		// treats as missing.
		Constant.KEY = "";
		Constant.EXPIRES = "";
		Constant.UID = "";
		Constant.BID = "";
		Constant.MID = "";
		Constant.CID = "";
		Constant.FAMILYID = "";
		Constant.FAMILYBOXNUMBER = "";
		Constant.GARDENID = "";
		Constant.GARDENURL = "";
		Constant.GARDENNAME = "";
		Constant.BOXNUMBER = "";
		Constant.NAME = "";
		Constant.BABYNAME = "";
		Constant.NNAME = "";
		Constant.PHONE = "";
		Constant.ISHAVEBABY = "";
		Constant.ISHAVEFAMILY = "";
		Constant.ISEXPERIENCE = false;
		// Keeps the request headers in step with the cleared session: both become empty strings.
		setRequestHeaders(context, "", "");
	}

	/** 清除缓存（缓存文件与列表数据库） */
	public static void clearCache(Context context) {
		try {
			// Each step has its own try, so a failure while clearing the file cache still lets the
			// list tables be dropped.
			XinerCache.get(context).clear();
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			new DatabaseManager(context).dropAllListTable();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 进程重启后从本地恢复登录信息：只补上内存中为空（随进程丢失）的值，不覆盖当前会话里已设的值
	 * （登录、切换宝宝或家庭后，本地保存可能晚于内存）
	 */
	public static void initStart(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("user_data", Context.MODE_PRIVATE);
		// A non-empty value in memory is kept and only an empty one is filled from storage. For
		// example, if UID is "7" in memory and "5" on disk, "7" stays.
		Constant.KEY = restore(Constant.KEY, prefs, "accesstoken");
		Constant.EXPIRES = restore(Constant.EXPIRES, prefs, "expires");
		Constant.UID = restore(Constant.UID, prefs, "uid");
		Constant.USERNAME = restore(Constant.USERNAME, prefs, "username");
		Constant.PHONE = restore(Constant.PHONE, prefs, "user_phone");
		Constant.BID = restore(Constant.BID, prefs, "bid");
		Constant.MID = restore(Constant.MID, prefs, "mid");
		Constant.FAMILYID = restore(Constant.FAMILYID, prefs, "fid");
		Constant.FAMILYBOXNUMBER = restore(Constant.FAMILYBOXNUMBER, prefs, "fnum");
		Constant.GARDENID = restore(Constant.GARDENID, prefs, "gardenId");
		Constant.GARDENURL = restore(Constant.GARDENURL, prefs, "gardenUrl");
		Constant.NAME = restore(Constant.NAME, prefs, "babyName");
		Constant.BOXNUMBER = restore(Constant.BOXNUMBER, prefs, "boxnumber");
		Constant.NNAME = restore(Constant.NNAME, prefs, "nname");
		Constant.ISHAVEBABY = restore(Constant.ISHAVEBABY, prefs, "ishave_baby");
		// The headers are rebuilt from the merged values, so they match what Constant holds after
		// the restore.
		setRequestHeaders(context, Constant.KEY, Constant.UID);
		getResolution(context);
	}

	/** 内存中的值为空时取本地保存的值 */
	private static String restore(String current, SharedPreferences prefs, String key) {
		// A missing key reads as an empty string, so a field that is null in memory with nothing
		// stored becomes an empty string.
		return TextUtils.isEmpty(current) ? prefs.getString(key, "") : current;
	}

	/** 设备标识：IMEI，取不到时用 ANDROID_ID */
	public static String getImei(Context context) {
		String imei = null;
		// Any exception from the telephony service, such as a refused permission, is treated as
		// having no IMEI.
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				imei = tm.getDeviceId();
			}
		} catch (Exception e) {
			imei = null;
		}
		// Falls back to ANDROID_ID when the IMEI is null or empty. The result is never null.
		if (TextUtils.isEmpty(imei)) {
			imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return imei == null ? "" : imei;
	}

	/** WLAN MAC 地址 */
	public static String getMac(Context context) {
		try {
			// Gets the WLAN service through the application context. A failure, no connection
			// info, or a null address all yield an empty string.
			WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
			if (info != null && info.getMacAddress() != null) {
				return info.getMacAddress();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/** 蓝牙地址 */
	public static String getBluetooth() {
		try {
			// Returns an empty string when there is no adapter, no address, or any exception.
			BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
			if (adapter != null && adapter.getAddress() != null) {
				return adapter.getAddress();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/** 运营商名称 */
	public static String getProvidersName(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String operator = tm == null ? null : tm.getSimOperator();
			if (operator == null) {
				return "";
			}
			// Matches on the prefix of the SIM operator code. The listed prefixes map to fixed
			// names, and any other code falls back to the operator name reported by the SIM.
			if (operator.startsWith("46000") || operator.startsWith("46002") || operator.startsWith("46007")) {
				return "中国移动";
			} else if (operator.startsWith("46001")) {
				return "中国联通";
			} else if (operator.startsWith("46003")) {
				return "中国电信";
			}
			// tm is not null here, because a null tm made operator null and returned earlier.
			return tm.getSimOperatorName() == null ? "" : tm.getSimOperatorName();
		} catch (Exception e) {
			return "";
		}
	}

	/** 本机软件标识：设备标识、MAC、蓝牙地址与版本号的 MD5 */
	public static String getSoftTokenStr(Context context) {
		// The four values are joined without separators before hashing, so an unavailable value
		// simply adds nothing. The result changes whenever versionCode changes.
		return Md5(getImei(context) + getMac(context) + getBluetooth() + versionCode(context));
	}

	/** 版本号 */
	public static String versionCode(Context context) {
		PackageInfo info = packageInfo(context);
		return info == null ? "" : String.valueOf(info.versionCode);
	}

	/** 版本名 */
	public static String versionName(Context context) {
		PackageInfo info = packageInfo(context);
		return info == null || info.versionName == null ? "" : info.versionName;
	}

	private static PackageInfo packageInfo(Context context) {
		try {
			// Flags of 0 request only the basic package fields. Any lookup failure returns null,
			// which both version methods turn into an empty string.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (Exception e) {
			return null;
		}
	}

	/*----------------------------- 界面 -----------------------------*/

	/** 提示 */
	public static void showToast(Context context, String text) {
		// The display duration comes from Constant.TOAST_TIME for both overloads.
		Toast.makeText(context, text, Constant.TOAST_TIME).show();
	}

	/** 提示 */
	public static void showToast(Context context, int resId) {
		Toast.makeText(context, resId, Constant.TOAST_TIME).show();
	}

	/** 请求失败的提示：无网络、服务器消息或连接失败 */
	public static void requestFailedToast(Context context, String strMsg) {
		// The literal "NetworkNotConnect" is checked first as a marker. An empty or null message
		// shows the generic connection failure, and any other text is shown as it is.
		if ("NetworkNotConnect".equals(strMsg)) {
			showToast(context, R.string.no_net_connection);
		} else if (TextUtils.isEmpty(strMsg)) {
			showToast(context, R.string.connection_fail);
		} else {
			showToast(context, strMsg);
		}
	}

	/** 是否快速双击（与上次点击相隔不到 500 毫秒） */
	public static boolean isFastDoubleClick() {
		// elapsedRealtime does not change when the wall clock is adjusted.
		long time = SystemClock.elapsedRealtime();
		long interval = time - lastClickTime;
		// lastClickTime moves only when a click is accepted. Clicks at 1000, 1300 and 1600 ms give
		// false, true, false: the third click is measured from 1000, not 1300.
		if (lastClickTime != 0 && interval >= 0 && interval < DOUBLE_CLICK_INTERVAL) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

	/** 隐藏软键盘 */
	public static void hideKeyboard(Context context) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm == null) {
			return;
		}
		// A window token needs an Activity, so nothing is hidden for other contexts. With no
		// focused view, the decor view's token is used, so the keyboard can still be closed.
		if (context instanceof Activity) {
			View focus = ((Activity) context).getCurrentFocus();
			if (focus == null) {
				focus = ((Activity) context).getWindow().getDecorView();
			}
			imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}

	/** 显示软键盘 */
	public static void showKeyboard(Context context) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			// SHOW_FORCED keeps the keyboard up until it is hidden explicitly, and
			// HIDE_IMPLICIT_ONLY is passed as the hide flag.
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
		}
	}

	/** 获取屏幕分辨率，存入 Constant.WIDTH / HEIGHT / screenWidth */
	public static void getResolution(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Stores the pixel size from the current display metrics. WIDTH and screenWidth receive
		// the same value.
		Constant.WIDTH = dm.widthPixels;
		Constant.HEIGHT = dm.heightPixels;
		Constant.screenWidth = dm.widthPixels;
	}

	/** 弹窗关闭时的回调 */
	public interface PopupWindowListener {
		void myDissmiss();
	}

	/** 设置弹窗关闭时的回调（对之后关闭的弹窗生效） */
	public static void setPopupWindowListener(PopupWindowListener listener) {
		// There is only one static slot, so the last listener set applies to every popup,
		// including popups already on screen.
		popupWindowListener = listener;
	}

	private static PopupWindow preparePopup(Context context, PopupWindow popupWindow, View view, int width,
			int height) {
		// An existing popup is returned untouched. The view, width and height arguments only shape
		// a newly created popup, so a reused popup keeps its first content and size.
		if (popupWindow == null) {
			popupWindow = new PopupWindow(view, width, height);
			// A focusable, outside-touchable popup with a background drawable can be dismissed by
			// outside touches and the back key. ColorDrawable(0) gives that background with no
			// visible color.
			popupWindow.setFocusable(true);
			popupWindow.setOutsideTouchable(true);
			popupWindow.setBackgroundDrawable(new ColorDrawable(0));
			popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					// The listener is read when the popup is dismissed, not when it is created.
					if (popupWindowListener != null) {
						popupWindowListener.myDissmiss();
					}
				}
			});
		}
		return popupWindow;
	}

	private static int dpHeight(Context context, int height) {
		// Zero and negative values pass through unconverted, because WRAP_CONTENT and MATCH_PARENT
		// are negative layout constants. Positive values are dp and are converted to pixels.
		if (height <= 0) {
			return height;
		}
		return DisplayUtil.dip2px(height, context.getResources().getDisplayMetrics().density);
	}

	/** 底部弹窗（离底部留出间距），高度为内容高度 */
	public static PopupWindow ShowBottomPopupWindow(Context context, PopupWindow popupWindow, View view,
			int width, View parent) {
		// Delegates with WRAP_CONTENT, which dpHeight leaves unconverted.
		return ShowBottomPopupWindow(context, popupWindow, view, width, ViewGroup.LayoutParams.WRAP_CONTENT, parent);
	}

	/** 底部弹窗（离底部留出间距），高度单位 dp */
	public static PopupWindow ShowBottomPopupWindow(Context context, PopupWindow popupWindow, View view,
			int width, int height, View parent) {
		popupWindow = preparePopup(context, popupWindow, view, width, dpHeight(context, height));
		// An already visible popup is left in place, so repeated calls do not show it a second
		// time.
		if (!popupWindow.isShowing()) {
			// With BOTTOM gravity, y is measured upward from the bottom edge, so this 10 dp offset
			// lifts the popup off the edge.
			int bottom = DisplayUtil.dip2px(10, context.getResources().getDisplayMetrics().density);
			popupWindow.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, bottom);
		}
		return popupWindow;
	}

	/** 底部弹窗（贴着底部），高度单位 dp */
	public static PopupWindow ShowBottomNoPaddingPopupWindow(Context context, PopupWindow popupWindow,
			View view, int width, int height, View parent) {
		popupWindow = preparePopup(context, popupWindow, view, width, dpHeight(context, height));
		if (!popupWindow.isShowing()) {
			popupWindow.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		}
		return popupWindow;
	}

	/** 顶部弹窗（标题栏下方）：type "2" 靠右，其他居中 */
	public static PopupWindow ShowTopPopupWindow(Context context, PopupWindow popupWindow, View view,
			View parent, String type) {
		popupWindow = preparePopup(context, popupWindow, view, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		if (!popupWindow.isShowing()) {
			// Only the exact string "2" aligns the popup right; null and any other value center
			// it. The 48 dp offset puts it below the title bar.
			int gravity = "2".equals(type) ? Gravity.TOP | Gravity.RIGHT : Gravity.TOP | Gravity.CENTER_HORIZONTAL;
			int top = DisplayUtil.dip2px(48, context.getResources().getDisplayMetrics().density);
			popupWindow.showAtLocation(parent, gravity, 0, top);
		}
		return popupWindow;
	}

	/** 复制/粘贴弹窗，显示在文字上方 */
	public static PopupWindow ShowCopyPopupWindow(Context context, PopupWindow popupWindow, View view,
			int width, int height, View anchor, MyTextView textview) {
		int h = dpHeight(context, height);
		popupWindow = preparePopup(context, popupWindow, view, width, h);
		if (!popupWindow.isShowing()) {
			// The text view is preferred over the anchor when both are given.
			View target = textview != null ? textview : anchor;
			// A negative y of the target height plus the popup height moves the drop-down above
			// the target instead of below it. A 40 px text with a 60 px popup uses y = -100.
			popupWindow.showAsDropDown(target, 0, -(target.getHeight() + h));
		}
		return popupWindow;
	}

	/** 带参数跳转页面 */
	public static void justPage(Context context, Class<?> goalClass, Map<String, Object> map) {
		if (context instanceof Activity) {
			// Activity contexts navigate through XinerWindowManager with the push-left animation
			// pair, and the map is passed along unchanged.
			XinerWindowManager.create(context).WindowIntentForWard((Activity) context, goalClass, XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true, map);
		} else {
			// A non-Activity context has no task of its own, which is why NEW_TASK is added. The
			// map travels wrapped in a SerializableMap under XinerWindowManager.IntentMapKey.
			Intent intent = new Intent(context, goalClass);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			if (map != null) {
				SerializableMap serializableMap = new SerializableMap();
				serializableMap.setMap(map);
				Bundle bundle = new Bundle();
				bundle.putSerializable(XinerWindowManager.IntentMapKey, serializableMap);
				intent.putExtras(bundle);
			}
			context.startActivity(intent);
		}
	}

	/** dp 与 px 换算 */
	public static class DisplayUtil extends cn.com.evrilor.utils.DisplayUtil {
	}

	/*----------------------------- 语音播放 -----------------------------*/

	/** 播放完成的回调 */
	public interface CompletionListener {
		void completed();
	}

	/** 准备就绪的回调 */
	public interface PreparedListener {
		void prepared();
	}

	/**
	 * The listener is read inside each completion callback, so a new one applies to the current
	 * playback as well as later ones.
	 */
	public static void setCompletionListener(CompletionListener listener) {
		completionListener = listener;
	}

	public static void setPreparedListener(PreparedListener listener) {
		preparedListener = listener;
	}

	/** 准备播放语音文件；就绪后回调 PreparedListener，由调用者 start() */
	public static void playVoice(String path) {
		// Releases any previous player first, so only one voice plays at a time and the old
		// player's callbacks stop matching.
		destoryMedia();
		MediaPlayer player = new MediaPlayer();
		// Stored before preparation starts, so the callbacks can recognise this player as the
		// current one.
		mediaPlayer = player;
		player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				// A prepare callback from a player that has since been replaced is ignored, so
				// switching voices quickly cannot mark the new player ready early.
				if (mp != mediaPlayer) {
					return;
				}
				playState = 0;
				if (preparedListener != null) {
					preparedListener.prepared();
				}
			}
		});
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				if (mp == mediaPlayer && completionListener != null) {
					completionListener.completed();
				}
			}
		});
		try {
			player.setDataSource(path);
			// prepareAsync returns immediately. playState only becomes 0 in onPrepared, so calling
			// start() before then does nothing.
			player.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
			// A bad path or data source releases the new player at once, leaving mediaPlayer null
			// and playState at 1.
			destoryMedia();
		}
	}

	public static void start() {
		// Does nothing before the prepared callback has run or after stop, because both leave
		// playState at 1.
		if (mediaPlayer != null && playState == 0) {
			mediaPlayer.start();
		}
	}

	public static void stop() {
		if (mediaPlayer != null) {
			try {
				// stop can throw IllegalStateException in some player states; here it is printed.
				// The state drops to 1 either way, so start and seek are refused until playVoice
				// prepares a player again.
				mediaPlayer.stop();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
			playState = 1;
		}
	}

	public static void pause() {
		// Also checks isPlaying, so pausing a player that is already paused is skipped.
		if (mediaPlayer != null && playState == 0 && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
		}
	}

	public static boolean isPlaying() {
		try {
			// isPlaying can throw IllegalStateException on a player in an invalid state; that case
			// is reported as not playing.
			return mediaPlayer != null && mediaPlayer.isPlaying();
		} catch (IllegalStateException e) {
			return false;
		}
	}

	/** 播放状态：0 已就绪（播放中或暂停），1 未就绪 */
	public static int getPlayState() {
		// Reports 1 whenever no player exists, whatever playState holds.
		return mediaPlayer == null ? 1 : playState;
	}

	/** 释放播放器 */
	public static void destoryMedia() {
		if (mediaPlayer != null) {
			MediaPlayer player = mediaPlayer;
			// The field is cleared and the state reset before release, so callbacks still arriving
			// from the old player no longer match mediaPlayer and are ignored.
			mediaPlayer = null;
			playState = 1;
			try {
				player.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static boolean mediaHandleIsNull() {
		return mediaPlayer == null;
	}

	/** 跳到指定位置（毫秒） */
	public static void setSeekTo(int msec) {
		// Seeking is only allowed on a prepared player; otherwise the call is ignored.
		if (mediaPlayer != null && playState == 0) {
			mediaPlayer.seekTo(msec);
		}
	}

	/** 当前播放到的秒数 */
	public static int getCurrentSeconds() {
		if (mediaPlayer == null || playState != 0) {
			return 0;
		}
		// Integer division truncates, so 2999 ms reports 2 seconds.
		return mediaPlayer.getCurrentPosition() / 1000;
	}

	/** 总时长（秒，四舍五入） */
	public static int getTotalSeconds() {
		if (mediaPlayer == null || playState != 0) {
			return 0;
		}
		// Adding 500 before dividing rounds to the nearest second: 2500 ms gives 3 and 2499 ms
		// gives 2.
		return (mediaPlayer.getDuration() + 500) / 1000;
	}

	/*----------------------------- 图片与文件 -----------------------------*/

	/** 扫描手机图片，按目录填入 ImageManager.bucketList */
	public static void initImageManager(Context context) {
		// A LinkedHashMap keeps buckets in the order their first image is seen. Rows arrive newest
		// first, so the folder with the newest image comes first, and the images inside each
		// folder stay newest first.
		Map<String, Bucket> buckets = new LinkedHashMap<String, Bucket>();
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME },
					null, null, MediaStore.Images.Media.DATE_MODIFIED + " desc");
			if (cursor != null) {
				while (cursor.moveToNext()) {
					String data = cursor.getString(0);
					String name = cursor.getString(1);
					// Rows without a file path are skipped, and a null folder name is grouped
					// under the empty name.
					if (TextUtils.isEmpty(data)) {
						continue;
					}
					if (name == null) {
						name = "";
					}
					Bucket bucket = buckets.get(name);
					if (bucket == null) {
						bucket = new Bucket(name);
						buckets.put(name, bucket);
					}
					bucket.getImages().add(new Images(data));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// The shared list is cleared and refilled once, after the cursor is closed. Anything
		// collected before an exception is still published.
		ImageManager.bucketList.clear();
		ImageManager.bucketList.addAll(buckets.values());
	}

	/** 通知相册扫描新图片 */
	public static void scanPhotos(String path, Context context) {
		// Passing null MIME types lets the scanner infer the type from the file. No completion
		// callback is used.
		MediaScannerConnection.scanFile(context, new String[] { path }, null, null);
	}

	/**
	 * 裁剪头像：生成裁剪 Intent，通过 handler 发出 what 消息（obj 为 cropArray 键的 map），返回裁剪输出文件的路径
	 */
	public static String CropHeadImage(String path, Handler handler, int what, Context context) {
		File dir = new File(Constant.STORAGE_PIC_PATH_STR);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// The output file is named from the current time in milliseconds, inside
		// STORAGE_PIC_PATH_STR, which is created if it is missing.
		File outFile = new File(dir, System.currentTimeMillis() + ".jpg");
		Uri outUri = Uri.fromFile(outFile);
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(Uri.fromFile(new File(path)), "image/*");
		intent.putExtra("crop", "true");
		// Asks for a square crop scaled to 300 by 300. The result is written to outUri, and
		// return-data false keeps the bitmap out of the result intent.
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, outUri);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(cropArray[0], outUri);
		map.put(cropArray[1], intent);
		// This method does not start the crop activity; the handler receives the intent and Uri
		// under the cropArray keys, so starting the crop is left to the handler's code.
		Message msg = handler.obtainMessage(what, map);
		handler.sendMessage(msg);
		// The returned path names the same file as the Uri in the message, so the caller can read
		// the cropped image there once cropping finishes.
		return outFile.getAbsolutePath();
	}

	/** 网络图片的宽高比（宽/高），由图片加载器已缓存的这张图得出；尚未缓存为 0 */
	public static Double CaptureImageAspectRatio(String url) {
		// A cached 800 by 600 image gives about 1.333, and an uncached address or unreadable file
		// gives 0.0. The height is never zero here, because imageSize rejects non-positive sizes.
		int[] size = imageSize(cachedImagePath(url));
		if (size == null) {
			return 0.0;
		}
		return (double) size[0] / size[1];
	}

	/** 图片加载器为这个地址缓存的文件路径；没有地址或还没有缓存目录时为 null */
	private static String cachedImagePath(String url) {
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		// A null file from the loader is passed on as a null path.
		File file = ImageLoader.getInstance().getPicFile(url);
		return file == null ? null : file.getAbsolutePath();
	}

	/** 图片文件的尺寸 {宽, 高}（按 EXIF 方向转正）；读不到为 null */
	private static int[] imageSize(String path) {
		if (TextUtils.isEmpty(path)) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// inJustDecodeBounds reads only the header into outWidth and outHeight, without allocating
		// pixels.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		// An unreadable or non-image file leaves these values non-positive, so it counts as no
		// size.
		if (opts.outWidth <= 0 || opts.outHeight <= 0) {
			return null;
		}
		try {
			int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			// A 90 or 270 degree EXIF rotation swaps the sides, so a 4000 by 3000 photo stored
			// sideways reports 3000 by 4000, its upright size. If EXIF cannot be read, the decoded
			// order is kept.
			if (orientation == ExifInterface.ORIENTATION_ROTATE_90
					|| orientation == ExifInterface.ORIENTATION_ROTATE_270) {
				return new int[] { opts.outHeight, opts.outWidth };
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return new int[] { opts.outWidth, opts.outHeight };
	}

	/** 按 EXIF 方向旋转图片 */
	public static Bitmap ImageRotation(String path, Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		// If EXIF cannot be read, degree stays 0 and the bitmap is returned unchanged.
		int degree = 0;
		try {
			ExifInterface exif = new ExifInterface(path);
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
				degree = 90;
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
				degree = 180;
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
				degree = 270;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (degree == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		// Creates a new bitmap through the rotation matrix, with filtering for smoother pixels.
		// The source is recycled only when a different bitmap came back, so after a rotation the
		// caller must use only the returned bitmap.
		Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		if (rotated != bitmap) {
			bitmap.recycle();
		}
		return rotated;
	}

	/** 读取本地图片并按比例缩小（长边不超过 800），按 EXIF 方向摆正 */
	public static Bitmap compressImageFromFile(String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int max = Math.max(opts.outWidth, opts.outHeight);
		int sample = 1;
		// The sample size doubles until the long side divided by it is at most 800. For a 3000 px
		// long side the trace is 3000, 1500, 750, so sample 4 decodes about 750 px.
		while (max / sample > 800) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		// If reading the bounds failed, max is negative, sample stays 1, and the null result of
		// this decode passes straight through ImageRotation.
		Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
		return ImageRotation(path, bitmap);
	}

	/** 按清晰度压缩图片（1 普通，2 高清），返回压缩后的文件路径；失败时返回原路径 */
	public static String compressImagePath(String path, int definition) {
		// Definition 2 selects 1280 and 400; any other value selects 720 and 200. The quality
		// value 80 is the same for both.
		int width = definition == 2 ? 1280 : 720;
		Object result = new ImageCompression().compressImage(path, ImageCompression.QUALITY_AND_CUT_COMPRESSION,
				width, 80, definition == 2 ? 400 : 200, ImageCompression.RETURN_STRING_MODE);
		// The compressor's result is used only if it is a String naming an existing file;
		// otherwise the input path comes back, so the caller always gets a path.
		if (result instanceof String && new File((String) result).exists()) {
			return (String) result;
		}
		return path;
	}

	/** 保存图片到 STORAGE_IMAGE_PATH_SAVE，返回文件路径 */
	public static String saveBitmap(Bitmap bitmap) {
		return saveBitmap(bitmap, Constant.STORAGE_IMAGE_PATH_SAVE);
	}

	/** 保存图片到指定目录，返回文件路径；失败返回空串 */
	public static String saveBitmap(Bitmap bitmap, String dirPath) {
		if (bitmap == null) {
			return "";
		}
		File dir = new File(dirPath);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// Files are named from the current time in milliseconds inside dirPath, which is created
		// if it is missing.
		File file = new File(dir, System.currentTimeMillis() + ".jpg");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// Written as JPEG at quality 90 and flushed before the path is returned. The stream is
			// closed in finally whether or not the write succeeded.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
			return file.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/** 复制文件 */
	public static boolean copyFile(String sourcePath, String targetPath) {
		File source = new File(sourcePath);
		// A directory or a missing source returns false before anything is created.
		if (!source.isFile()) {
			return false;
		}
		File target = new File(targetPath);
		// Missing parent directories of the target are created first.
		if (target.getParentFile() != null && !target.getParentFile().exists()) {
			target.getParentFile().mkdirs();
		}
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(source);
			out = new FileOutputStream(target);
			byte[] buffer = new byte[8192];
			int len;
			// Copies in 8 KB chunks until read returns -1 at the end of the file.
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/** 删除文件；目录则删除其中的全部文件，目录本身保留 */
	public static void deleteFile(File file) {
		if (file == null || !file.exists()) {
			return;
		}
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					// Recursing first empties each subdirectory before child.delete() removes it,
					// because File.delete fails on a non-empty directory. For a plain file, the
					// recursive call already deleted it and this delete just returns false.
					deleteFile(child);
					child.delete();
				}
			}
		} else {
			file.delete();
		}
	}

	/** 文件或目录（含子目录）的大小，字节 */
	public static long getFileLength(String path) {
		return fileLength(new File(path));
	}

	private static long fileLength(File file) {
		// A missing path counts as 0 bytes. A directory sums its children recursively, and a null
		// listing counts as 0.
		if (!file.exists()) {
			return 0;
		}
		if (file.isFile()) {
			return file.length();
		}
		long size = 0;
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				size += fileLength(child);
			}
		}
		return size;
	}

	/** SD 卡是否可用；不可用时提示 */
	public static boolean DetectionSDCardExists(Context context) {
		// Only MEDIA_MOUNTED counts, so a read-only mount returns false and shows the toast.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return true;
		}
		showToast(context, R.string.sdcard_not_exists);
		return false;
	}

	/** 本地图片在聊天中显示的宽（"w"）或高（"h"），长边为 120dp；读不到为 0 */
	public static int getWH(Context context, String path, String which) {
		int[] size = imageSize(path);
		if (size == null) {
			return 0;
		}
		// Any value of which other than "h" returns the width.
		return chatImageSize(context, size[0], size[1], which);
	}

	/** 网络图片（服务器给的路径）在聊天中显示的宽或高，由图片加载器已缓存的原图得出；尚未缓存为 0 */
	public static int getNetWH(Context context, String url, String which) {
		// The server path is first made absolute, so the loader is asked about the full address.
		// An uncached image gives a null path, and therefore 0.
		return getWH(context, cachedImagePath(getWholeResourcePath(url)), which);
	}

	private static int chatImageSize(Context context, int width, int height, String which) {
		if (width <= 0 || height <= 0) {
			return 0;
		}
		// The long side is fixed at 120 dp in pixels and the short side keeps the ratio. If dip2px
		// gives 240 px, a 1000 by 500 image shows at 240 by 120, and 500 by 1000 shows at 120 by
		// 240.
		int max = DisplayUtil.dip2px(CHAT_IMAGE_MAX_DP, context.getResources().getDisplayMetrics().density);
		int w, h;
		if (width >= height) {
			w = max;
			// The multiplication is done in long so large images cannot overflow int, and the
			// short side is kept at least 1 px.
			h = Math.max(1, (int) ((long) height * max / width));
		} else {
			h = max;
			w = Math.max(1, (int) ((long) width * max / height));
		}
		return "h".equals(which) ? h : w;
	}

	/*----------------------------- 时间 -----------------------------*/

	/** 秒转为默认格式 yyyy-MM-dd HH:mm；不是数字时为空串 */
	public static String formatTime(String seconds) {
		return formatTime(seconds, DEFAULT_TIME_FORMAT);
	}

	/** 秒转为指定格式；不是数字时为空串 */
	public static String formatTime(String seconds, String format) {
		if (seconds == null) {
			return "";
		}
		try {
			// Input is trimmed before parsing, so " 123 " is accepted. Non-numeric input gives an
			// empty string.
			return formatTime(Long.parseLong(seconds.trim()), format);
		} catch (NumberFormatException e) {
			return "";
		}
	}

	/** 秒转为默认格式 yyyy-MM-dd HH:mm */
	public static String formatTime(long seconds) {
		return formatTime(seconds, DEFAULT_TIME_FORMAT);
	}

	/** 秒转为指定格式 */
	public static String formatTime(long seconds, String format) {
		// Seconds are multiplied by 1000 for Date. The pattern uses Locale.CHINA, and the time
		// zone is the device default.
		return new SimpleDateFormat(format, Locale.CHINA).format(new Date(seconds * 1000));
	}

	/** 秒转为月日，如 "03月07日" */
	public static String formatMDay(String seconds) {
		return formatTime(seconds, "MM月dd日");
	}

	/** 秒转为日期 */
	public static Date fromatTime(String seconds) {
		try {
			// Null or non-numeric input returns the current time instead of throwing.
			return new Date(Long.parseLong(seconds.trim()) * 1000);
		} catch (Exception e) {
			return new Date();
		}
	}

	/** 秒数转为 分:秒，如 "75" → "01:15" */
	public static String formatSecond(String seconds) {
		int total;
		try {
			total = Integer.parseInt(seconds.trim());
		} catch (Exception e) {
			total = 0;
		}
		if (total < 0) {
			total = 0;
		}
		// "75" gives "01:15". "3725" gives "62:05", because minutes are not folded into hours.
		// Invalid or negative input shows "00:00".
		return getActualString(total / 60) + ":" + getActualString(total % 60);
	}

	/** 默认格式 yyyy-MM-dd HH:mm 的时间转为秒；不能解析时为 0 */
	public static long dateToS(String date) {
		if (TextUtils.isEmpty(date)) {
			return 0;
		}
		try {
			// Parsing uses the default time zone, the same as formatTime, so formatting a
			// whole-minute value and parsing it back returns the same seconds.
			return new SimpleDateFormat(DEFAULT_TIME_FORMAT, Locale.CHINA).parse(date.trim()).getTime() / 1000;
		} catch (ParseException e) {
			return 0;
		}
	}

	/** 指定格式的时间转为秒（字符串）；不能解析时为空串 */
	public static String dateToS(String date, String format) {
		if (TextUtils.isEmpty(date)) {
			return "";
		}
		try {
			return String.valueOf(new SimpleDateFormat(format, Locale.CHINA).parse(date.trim()).getTime() / 1000);
		} catch (ParseException e) {
			return "";
		}
	}

	/** 两条消息的时间（秒）相隔超过 5 分钟时显示时间："1" 显示，"0" 不显示 */
	public static String compareTime(int time, int lastTime) {
		// Widened to long before subtracting so the difference cannot overflow. The order of the
		// two times does not matter: exactly 300 seconds apart gives "0" and 301 gives "1".
		return Math.abs((long) time - lastTime) > DISPLAY_TIME_INTERVAL ? "1" : "0";
	}

	/** 由生日与某一时刻（秒）算出宝宝年龄，如 "1岁2个月3天" */
	public static String ComputingTime(long birthSeconds, long nowSeconds) {
		if (nowSeconds < birthSeconds) {
			return "还未出生";
		}
		Calendar birth = Calendar.getInstance();
		birth.setTimeInMillis(birthSeconds * 1000);
		Calendar now = Calendar.getInstance();
		now.setTimeInMillis(nowSeconds * 1000);
		int years = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
		int months = now.get(Calendar.MONTH) - birth.get(Calendar.MONTH);
		int days = now.get(Calendar.DAY_OF_MONTH) - birth.get(Calendar.DAY_OF_MONTH);
		// A negative day count borrows the length of the month before now. For birth on the 20th
		// and now on the 5th two months later, with a 28-day month between them, the trace is
		// months 2, days -15, then 1 month 13 days.
		if (days < 0) {
			months--;
			Calendar prev = (Calendar) now.clone();
			prev.add(Calendar.MONTH, -1);
			days += prev.getActualMaximum(Calendar.DAY_OF_MONTH);
		}
		// A negative month count borrows a year: a birth in November and now in February give
		// months -9, which becomes 3, and years drop by one.
		if (months < 0) {
			years--;
			months += 12;
		}
		StringBuilder sb = new StringBuilder();
		if (years > 0) {
			sb.append(years).append("岁");
		}
		if (months > 0) {
			sb.append(months).append("个月");
		}
		if (days > 0) {
			sb.append(days).append("天");
		}
		// A birth on the same calendar day produces no parts, so the result is the born-today
		// text.
		if (sb.length() == 0) {
			return "今天出生";
		}
		return sb.toString();
	}

	/** 刚发布内容的时间显示 */
	public static String getJustNowDate(Context context) {
		return context.getString(R.string.just_now_str);
	}

	/** 当前时间（秒） */
	public static String getNowTime() {
		return String.valueOf(System.currentTimeMillis() / 1000);
	}

	/** 星期几：1 周一 … 7 周日 */
	public static int getWeekNumber(Context context, long seconds) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(seconds * 1000);
		int day = calendar.get(Calendar.DAY_OF_WEEK);
		// Calendar numbers Sunday 1 through Saturday 7. The shift maps Monday 2 to 1 and turns
		// Sunday into 7.
		return day == Calendar.SUNDAY ? 7 : day - 1;
	}

	/** 星期几：1 周一 … 7 周日；不是数字时为 0 */
	public static int getWeekNumber(Context context, String seconds) {
		try {
			// Null or non-numeric input gives 0.
			return getWeekNumber(context, Long.parseLong(seconds.trim()));
		} catch (Exception e) {
			return 0;
		}
	}

	/** 一年中的第几周（周一为一周的第一天） */
	public static int getWeekOfYear(Date date) {
		Calendar calendar = Calendar.getInstance();
		// Monday as the first day, with at least 4 days in the first week, gives ISO 8601 week
		// numbers. Early January days can therefore belong to week 52 or 53 of the year before.
		calendar.setFirstDayOfWeek(Calendar.MONDAY);
		calendar.setMinimalDaysInFirstWeek(4);
		calendar.setTime(date);
		return calendar.get(Calendar.WEEK_OF_YEAR);
	}

	/*----------------------------- 文字 -----------------------------*/

	/** 补足两位，如 5 → "05" */
	public static String getActualString(int value) {
		// Negative values are not padded, so -5 stays "-5". Values of 10 and above print as they
		// are.
		return value >= 0 && value < 10 ? "0" + value : String.valueOf(value);
	}

	/** 补足两位，如 5 → "05" */
	public static String getNumber(int value) {
		return getActualString(value);
	}

	/** 字节长度：汉字等非 ASCII 字符算 2，其他算 1 */
	public static int getByteLength(String str) {
		if (str == null) {
			return 0;
		}
		int length = 0;
		for (int i = 0; i < str.length(); i++) {
			// Each char below 0x80 counts 1 and any other counts 2, so "ab中" measures 4. A
			// character outside the BMP is stored as two chars and counts 4.
			length += str.charAt(i) < 0x80 ? 1 : 2;
		}
		return length;
	}

	/** 截取不超过 maxLength 字节长度的前部 */
	public static String getCutString(String str, int maxLength) {
		if (str == null) {
			return "";
		}
		int length = 0;
		for (int i = 0; i < str.length(); i++) {
			length += str.charAt(i) < 0x80 ? 1 : 2;
			// Stops before the character that would pass the limit. "ab中文" with a limit of 3
			// returns "ab", because adding 中 brings the count to 4.
			if (length > maxLength) {
				return str.substring(0, i);
			}
		}
		return str;
	}

	/** 超过 maxLength 字节长度时截取并加省略号 */
	public static String cutOutString(String str, int maxLength) {
		if (getByteLength(str) <= maxLength) {
			return str == null ? "" : str;
		}
		// The ellipsis is added after cutting, so the result can be up to maxLength + 3 in byte
		// length.
		return getCutString(str, maxLength) + "...";
	}

	/** null 转为空串 */
	public static String stringIsEmpty(String str) {
		return str == null ? "" : str;
	}

	/** 是否手机号：1 开头的 11 位数字 */
	public static boolean isPhoneNum(String str) {
		// Matches the whole string: exactly 11 digits starting with 1, with no spaces, plus sign
		// or country code.
		return str != null && str.matches("^1\\d{10}$");
	}

	/** 两个数字字符串相加；不是数字的当作 0 */
	public static String numAdd(String a, String b) {
		// A null or non-numeric part counts as 0, so "5" plus "x" gives "5".
		return String.valueOf(parseLong(a) + parseLong(b));
	}

	private static long parseLong(String str) {
		try {
			return Long.parseLong(str.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/** 按 key 对应的值排序（数字按大小，其他按字符串），order 为 Constant.LIST_SORT_ASCE / DESC */
	public static List<Map<String, Object>> listSort(List<Map<String, Object>> list, final String key,
			final String order) {
		if (list == null) {
			return null;
		}
		// Sorts the caller's list in place and returns the same list; null input returns null. The
		// order is ascending unless it equals LIST_SORT_DESC, which negates the comparison.
		Collections.sort(list, new Comparator<Map<String, Object>>() {
			@Override
			public int compare(Map<String, Object> lhs, Map<String, Object> rhs) {
				int result = compareValues(lhs.get(key), rhs.get(key));
				return Constant.LIST_SORT_DESC.equals(order) ? -result : result;
			}
		});
		return list;
	}

	/** 按 key 对应的值升序排列 */
	public static void sortListByWhere(List<Map<String, Object>> list, String key) {
		listSort(list, key, Constant.LIST_SORT_ASCE);
	}

	private static int compareValues(Object lhs, Object rhs) {
		// Null becomes an empty string. An empty string does not parse as a number, so a missing
		// value is compared as text and sorts before any non-empty value.
		String l = lhs == null ? "" : String.valueOf(lhs).trim();
		String r = rhs == null ? "" : String.valueOf(rhs).trim();
		try {
			// Values compare numerically only when both parse: "9" comes before "10". If either
			// fails, both are compared as trimmed strings: "10" comes before "a".
			return Double.compare(Double.parseDouble(l), Double.parseDouble(r));
		} catch (NumberFormatException e) {
			return l.compareTo(r);
		}
	}
}
