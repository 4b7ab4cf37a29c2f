/*
 * Collects device, app and network details and posts them as form parameters to the START_UPLOAD
 * endpoint. StartRequest fills the fields in order and writes the screen size into Constant.WIDTH
 * and HEIGHT for other code. It signs the request with an MD5 of appKey, version and time. Both
 * response handlers only call the superclass, so the upload result reaches no listener. The
 * context must be an Activity, because it is cast to reach the window manager for screen metrics.
 */
package cn.com.evrilor.login_register.model;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import cn.com.evrilor.in.DataParseInterface;
import cn.com.evrilor.model.BaseModel;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.Utils;

import com.minerix.xiner.http.AjaxCallBack;
import com.minerix.xiner.http.AjaxParams;
import com.minerix.xiner.http.XinerHttp;

import java.util.Map;

/**
 * 数据上报
 * 
 *
 */
public class DataReportedModel extends BaseModel implements DataParseInterface {
	private XinerHttp xinerHttp;
	// 上传所需的参数即上传数据
	private String isFirstInstall = "0";// 是否第一次安装:0 非第一次,1为第一次
	private String appVersion;// app版本号
	private String manufacturer;// 手机生产商
	private String deviceSupplier;// 手机产品型号
	private String mobileOs;// 手机操作系统:1安卓
	private String mobileOsVersion;// 手机操作系统版本
	private String mobileImei;// 手机IMEI
	private String channelNum = "";// 渠道号
	private String appKey = "YOUR_APP_KEY";// 跟xiner平台约定的key;
	private int w;// 屏幕宽
	private int h;// 屏幕高
	private String mobileCarrier;// 手机运营商
	private String mobileNetwork = "";// 手机网络
	private String localTime;// 当前时间
	private String md5Code;// md5码
	private String softToken;// softToken
	private Context context;

	public DataReportedModel(Context context) {
		super(context);
		this.context = context;
		this.xinerHttp = new XinerHttp(context);
	}

	@Override
	public void StartRequest(Map<String, Object> datas) {
		if (datas != null) {
			// Values from datas replace the defaults; a map that lacks these keys sets them to
			// null.
			this.isFirstInstall = (String) datas.get("isFirstInstall");
			this.channelNum = (String) datas.get("channelNum");
		}
		this.appVersion = Utils.versionName(context);
		this.manufacturer = android.os.Build.MANUFACTURER;// 制造商
		this.deviceSupplier = android.os.Build.MODEL;// 手机产品型号
		this.mobileOs = "1";// 安卓:1
		this.mobileOsVersion = Build.VERSION.RELEASE;// 手机系统版本
		this.mobileImei = Utils.getImei(context);
		// Requires context to be an Activity; any other Context fails the cast with
		// ClassCastException.
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		this.w = dm.widthPixels;
		this.h = dm.heightPixels;
		// Screen size is saved in shared static fields so that other parts of the app can read it.
		Constant.WIDTH = w;
		Constant.HEIGHT = h;
		// 获取手机运营商
		this.mobileCarrier = Utils.getProvidersName(context);
		if (TextUtils.isEmpty(mobileCarrier)) {
			// Falls back to the Chinese label for "unknown" when no carrier name is found.
			mobileCarrier = "未知";
		}
		ConnectivityManager connectiManager = (ConnectivityManager) context.getSystemService(Activity.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectiManager.getActiveNetworkInfo();
		this.mobileNetwork = "";
		// Type 0 is ConnectivityManager.TYPE_MOBILE, so only cellular links are classified by
		// subtype name; other links report their type name, for example WIFI.
		if (activeNetworkInfo != null && activeNetworkInfo.getType() == 0) {
			String _strSubTypeName = activeNetworkInfo.getSubtypeName();
			if ("UMTS".equals(_strSubTypeName) || "HSDPA".equals(_strSubTypeName)) {
				// 联通3G
				this.mobileNetwork = "联通3G";
			} else if ("GPRS".equals(_strSubTypeName) || "EGDE".equals(_strSubTypeName)) {
				// 联通2G
				this.mobileNetwork = "联通2G";
			} else {
				// Subtype names that contain both CDMA and EvDo, such as "CDMA - EvDo rev. A", get
				// the 3G label; unmatched subtypes leave the value empty.
				if (_strSubTypeName.contains("CDMA") && _strSubTypeName.contains("EvDo")) {
					// 电信3G
					this.mobileNetwork = "电信3G";
				} else if (1 == _strSubTypeName.indexOf("CDMA")) {
					// 电信2G
					this.mobileNetwork = "电信2G";
				}
			}
		} else {
			// When there is no active network this lookup throws, and the exception is swallowed,
			// leaving mobileNetwork empty.
			try {
				mobileNetwork = activeNetworkInfo.getTypeName();
			} catch (Exception e) {
			}
		}

		// Whole seconds since the epoch, so 5999 ms gives "5". The same string feeds both the MD5
		// input and the localTime parameter, so both come from this one value.
		this.localTime = String.valueOf(System.currentTimeMillis() / 1000);

		// md5加密内容：appKey:appVersion:localTime
		this.md5Code = Utils.Md5(this.appKey + ":" + this.appVersion + ":" + this.localTime);

		this.softToken = Utils.getSoftTokenStr(context);
		String url = Constant.START_UPLOAD;
		// Every collected field is sent as a string parameter; w and h are converted from int.
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("isFirstInstall", this.isFirstInstall);
		ajaxParams.put("appVersion", this.appVersion);
		ajaxParams.put("manufacturer", this.manufacturer);
		ajaxParams.put("deviceSupplier", this.deviceSupplier);
		ajaxParams.put("mobileOs", this.mobileOs);
		ajaxParams.put("mobileOsVersion", this.mobileOsVersion);
		ajaxParams.put("mobileImei", this.mobileImei);
		ajaxParams.put("channelNum", this.channelNum);
		ajaxParams.put("appKey", this.appKey);
		ajaxParams.put("w", String.valueOf(this.w));
		ajaxParams.put("h", String.valueOf(this.h));
		ajaxParams.put("mobileCarrier", this.mobileCarrier);
		ajaxParams.put("mobileNetwork", this.mobileNetwork);
		ajaxParams.put("localTime", this.localTime);
		ajaxParams.put("md5Code", this.md5Code);
		ajaxParams.put("softToken", this.softToken);
		xinerHttp.post(url, ajaxParams, new AjaxCallBack<String>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
			}
		});
	}

	@Override
	public void releaseJson(String t) {

	}

}
