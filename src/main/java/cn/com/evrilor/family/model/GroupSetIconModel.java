/*
 * Posts a change of a group's icon to the server, sending an already uploaded image URL and a
 * group id taken from the request map. On a reply with status "1" it writes the new icon URL into
 * the cached chat-list row for that group and the current user, then reports success tagged
 * "setIcon". Network errors, other statuses and parse errors all go through failedResponse with
 * the same tag. uploadBackUrl and gid are kept as fields because saveGroupIcon reads them later,
 * inside the reply callback, so they always hold the values of the latest StartRequest call.
 */
package cn.com.evrilor.family.model;

import android.content.Context;
import android.text.TextUtils;

import cn.com.evrilor.R;
import cn.com.evrilor.data_base.FamilyChatListTable;
import cn.com.evrilor.in.DataParseInterface;
import cn.com.evrilor.model.BaseModel;
import cn.com.evrilor.protocol.ReturnIdBean;
import cn.com.evrilor.utils.CacheUtil;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.Utils;

import com.google.gson.Gson;
import com.minerix.xiner.http.AjaxCallBack;
import com.minerix.xiner.http.AjaxParams;
import com.minerix.xiner.http.XinerHttp;

import java.util.Map;

import org.json.JSONException;

/**
 *	修改群头像 接口中传的是图片的url地址 不是图片
 *
 */
public class GroupSetIconModel extends BaseModel implements DataParseInterface
{
	private Context context;
	private CacheUtil cacheUtil;//缓存工具类
	private XinerHttp xinerHttp;
	private String uploadBackUrl = "";
	private String gid = "";
	
	public GroupSetIconModel(Context context)
	{
		super(context);
		this.context = context;
		xinerHttp = new XinerHttp(context);
		cacheUtil = new CacheUtil(0,0,context);
	}
	
	@Override
	public void StartRequest(Map<String, Object> param)
	{
		
		// Both values are cast to String, so a non-String value in the map throws
		// ClassCastException here, and a missing key leaves the field null.
		uploadBackUrl = (String) param.get("uploadBackUrl");
		gid = (String) param.get("gid");
		
		AjaxParams params = new AjaxParams();
		params.put(Constant.ACCESSTOKEN, Constant.KEY);//token
		params.put("bid", Constant.MID);//群主id
		params.put("icon", uploadBackUrl);//群图标
		params.put("gid", gid);//群id
		
		String url = Constant.HEADQUARTERS_INTERFACE + Constant.FAMILY_MODIFY_GROUP;
		// The reply is handled asynchronously: onSuccess passes the raw body to releaseJson, and
		// onFailure forwards the library's error number and message.
		xinerHttp.post(url, params,new AjaxCallBack<String>(){
			@Override
			public void onLoading(long count, long current)
			{
				super.onLoading(count, current);
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg)
			{
				super.onFailure(t, errorNo, strMsg);
				failedResponse(errorNo,strMsg);
			}
			
			@Override
			public void onSuccess(String t)
			{
				 super.onSuccess(t);
				 releaseJson(t);
			}
			
		});
		
	}
	
	@Override
	public void releaseJson(String json)
	{
		try{
			
			Gson gson = new Gson();
			ReturnIdBean resultBean = gson.fromJson(json, ReturnIdBean.class);
			
			// Only the exact string "1" counts as success. saveGroupIcon runs before
			// successResponse, so the cache is already updated when success is reported.
			if("1".equals(resultBean.getStatus())){
				
				saveGroupIcon();
				successResponse();
				
			}else{
				
				 String msg = null;
				 // An empty or missing server message falls back to the localized upload-failed
				 // string, and the error number is always 0 here.
				 if(TextUtils.isEmpty(resultBean.getMsg())){
					 msg = context.getString(R.string.upload_data_failed);
				 }else{
					 
					 msg =resultBean.getMsg();
				 }
				 
				 failedResponse(0,msg);
			}
			
		}catch(Exception e){
			
			// Catches malformed JSON and also the null bean Gson returns for an empty body, whose
			// getStatus call then throws; both report the generic upload-failed message.
			failedResponse(0,context.getString(R.string.upload_data_failed));
			e.printStackTrace();
		}
		
	}
	/**
	 * 保存群组icon
	 */
	private void saveGroupIcon() {
		FamilyChatListTable familyChatListTable = new FamilyChatListTable();
		familyChatListTable.setGicon(uploadBackUrl);
		try {
			// The row object carries only the new icon URL, applied to rows matching this gid and
			// the current UID, both quoted with Utils.quote. A cache error is only printed, so
			// success is still reported afterwards.
			cacheUtil.updataCache(familyChatListTable, "gid = "+Utils.quote(gid) +" and uidcode =" +Utils.quote(Constant.UID));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	private void failedResponse(int errorNo, String msg)
	{
		try
		{
			OnFailedResponse(errorNo, msg, "setIcon");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	private void successResponse()
	{
		try
		{
			OnSuccessResponse("setIcon");
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

}
