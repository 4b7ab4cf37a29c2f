/*
 * Asks the headquarters endpoint whether the installed version can be upgraded, and reports the
 * result through BaseModel's callbacks tagged "1". StartRequest builds a query URL from the app's
 * version name and an optional channel number, then posts it. On success it parses the body with
 * Gson into AutoUpdateManagerBean. A status of "1" stores the data and its updatestatus in public
 * fields before OnSuccessResponse, so callers should read them only after that callback.
 */
package cn.com.evrilor.login_register.model;

import android.content.Context;

import cn.com.evrilor.in.DataParseInterface;
import cn.com.evrilor.model.BaseModel;
import cn.com.evrilor.protocol.AutoUpdateManagerBean;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.Utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.minerix.xiner.http.AjaxCallBack;
import com.minerix.xiner.http.XinerHttp;

import java.lang.reflect.Type;
import java.util.Map;

import org.json.JSONException;

/**
 * 自动更新
 * 
 *
 */
public class AutoUpdateFuncModel extends BaseModel implements DataParseInterface {
	private XinerHttp xinerHttp;
	public AutoUpdateManagerBean.DataList dateBean;
	private Context context;
	/**
	 * Starts empty and is set only by a successful check.
	 */
	public String updatestatus="";//当前版本是否可升级

	public AutoUpdateFuncModel(Context context) {
		super(context);
		this.context=context;
		this.xinerHttp = new XinerHttp(context);
	}

	@Override
	public void StartRequest(Map<String, Object> datas) {
		// Stays empty when datas is null, which gives "&channelNum=" with no value in the URL.
		String channelNum="";
		if (datas!=null) {
			channelNum=(String) datas.get("channelNum");
		}
		String appVersion = Utils.versionName(context);
		/**Xiner官网接口**/
		/**m=apps&a=getversion&type=2&checkversion=当前版本号&channelNum=渠道号**/
		String url=Constant.HEADQUARTERS_INTERFACE+"m=apps&a=getversion&type=2" + "&checkversion=" + appVersion + "&channelNum=" + channelNum;
			xinerHttp.post(url, new AjaxCallBack<String>() {
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					// A network failure only shows a toast and sends no OnFailedResponse, so
					// listeners receive neither callback.
					Utils.requestFailedToast(context, strMsg);
				}
				@Override
				public void onSuccess(String json) {
					super.onSuccess(json);
					try {
						Gson gSon=new Gson();
						Type type=new TypeToken<AutoUpdateManagerBean>() {
						}.getType();
						AutoUpdateManagerBean autoUpdateManagerBeanInfo=gSon.fromJson(json, type);
						if ("1".equals(autoUpdateManagerBeanInfo.getStatus())) {
							dateBean = autoUpdateManagerBeanInfo.getData();
							updatestatus=dateBean.getUpdatestatus();//当前版本是否可升级
							OnSuccessResponse("1");
						}else {
							OnFailedResponse(0, autoUpdateManagerBeanInfo.getMsg(), "1");
						}
					} catch (Exception e) {
						// Any parse error or null, such as a missing data object, is reported as a
						// failure with an empty message.
						try {
							OnFailedResponse(0, "", "1");
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					}
				}
			});}
	@Override
	public void releaseJson(String json) {
		
	}

}
