/*
 * Loads the family's post feed page by page and converts each server entry into a FamilyDynamicDB
 * record. Every record is saved to the local cache and kept in familyDynamicList for display.
 * StartRequest reads paging values from the request map, records isClear, and posts to the trends
 * list endpoint; releaseJson then parses the reply, fills the list and sets nextDataList before
 * calling OnSuccessResponse. When isClear is "1", new entries go at the front of the list;
 * otherwise they are appended at the end. rePromptNum clears the stored new-message prompt and
 * sends a broadcast.
 */
package cn.com.evrilor.family.model;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.com.evrilor.family.protocol.FamilyDynamicBean;
import cn.com.evrilor.family.protocol.FamilyDynamicDB;
import cn.com.evrilor.in.DataParseInterface;
import cn.com.evrilor.model.BaseModel;
import cn.com.evrilor.utils.CacheUtil;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.ContastUtil;
import cn.com.evrilor.utils.NewMsgUtil;
import cn.com.evrilor.utils.Utils;

import com.google.gson.Gson;
import com.minerix.xiner.http.AjaxCallBack;
import com.minerix.xiner.http.AjaxParams;
import com.minerix.xiner.http.XinerHttp;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * 家庭动态
 * 
 */
public class FamilyDynamicModel extends BaseModel implements
		DataParseInterface {

	/** 上下文 */
	private Context context;
	/** 网络加载类 */
	private XinerHttp xinerHttp;
	/** 数据 */
	public List<FamilyDynamicDB> familyDynamicList = new ArrayList<FamilyDynamicDB>();
	/**
	 * These keys are not read anywhere in this class.
	 */
	public String[] Key = new String[] { "id", "uid", "headImg", "name", "time" };
	/**是第一次加载还是下拉加载*/
	public String isClear = "0";
	/**本地缓存数据*/
	public CacheUtil cacheUtil;
	/**查询缓存数据库*/
	private ContastUtil contastUtil;
	/**判断还有没数据*/
	public String nextDataList = "0";

	public FamilyDynamicModel(Context context) {
		super(context);
		this.context = context;
		xinerHttp = new XinerHttp(context);
		// The two numbers are passed straight to CacheUtil, which defines their meaning.
		cacheUtil = new CacheUtil(0, 1, context);
		contastUtil = new ContastUtil(context);
	}

	@Override
	public void StartRequest(Map<String, Object> param) {
		if (param != null) {
			String op = String.valueOf(param.get("op"));
			String startID = String.valueOf(param.get("startID"));
			String startTime = String.valueOf(param.get("startTime"));
			// Read before the request is sent, because releaseJson relies on it to choose the
			// insertion order.
			isClear = String.valueOf(param.get("isClear"));

			AjaxParams params = new AjaxParams();
			params.put(Constant.ACCESSTOKEN, Constant.KEY);
			// The paging values go into the query string without encoding, and missing keys appear
			// as the text "null".
			String url = Constant.HEADQUARTERS_INTERFACE + "m=trends&a=Showlist"
					+ "&id=" + Constant.FAMILYID + "&op=" + op + "&startID="
					+ startID + "&startTime=" + startTime;
			xinerHttp.post(url, params, new AjaxCallBack<String>() {
				@Override
				public void onLoading(long count, long current) {
					super.onLoading(count, current);
				}

				@Override
				public void onSuccess(String t) {
					releaseJson(t);
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					try {
						OnFailedResponse(errorNo, strMsg, "");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		} else {
			failedResponse();
		}
	}

	@Override
	public void releaseJson(String json) {
		try {
			Gson gson = new Gson();
			/** 获取数据JavaBean */
			FamilyDynamicBean familyDynamicBean = gson.fromJson(json,
					FamilyDynamicBean.class);

			boolean filterResult = filterStatus(familyDynamicBean.getStatus(),
					familyDynamicBean.getMsg());
			if (filterResult) {
				return;
			}

			if (!"1".equals(familyDynamicBean.getStatus())) {
				try {
					String errMsg = familyDynamicBean.getMsg();
					OnFailedResponse(0, errMsg, "");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return;
			} else {
				FamilyDynamicBean.FamilyDynamicDataBean data = familyDynamicBean.getData();
				// Called on every status "1" reply before the data is checked, so the prompt is
				// cleared even when nothing new arrives.
				rePromptNum();
				if (data == null) {
					nextDataList = "0";
					try {
						OnSuccessResponse("");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					// The flag is taken from the reply even when its list turns out to be empty,
					// in which case it is reset to "0" below.
					nextDataList = familyDynamicBean.getData().getNextDataList();
					List<FamilyDynamicBean.FamilyDynamicDataBean.FamilyDynamicListBean> dynamicListBean = familyDynamicBean.getData().getDatalist();
					if (dynamicListBean != null && dynamicListBean.size() > 0) {
						if (isClear.equals("1")) {
							// Walking backwards and inserting each record at index 0 keeps server
							// order at the head: for entries A, B, C it inserts C, then B, then A,
							// giving A, B, C ahead of the older items.
							for (int i = dynamicListBean.size() - 1; i >= 0; i--) {
								String id = dynamicListBean.get(i).getId();
								String uid = dynamicListBean.get(i).getUid();
								String content = dynamicListBean.get(i).getContent();
								if (TextUtils.isEmpty(content)) {
									content = "";
								}
								// A name from the local contacts lookup takes precedence; the
								// server's uname is used only when that lookup returns empty.
								String uname = contastUtil.getContastInfo(
										uid, 1);
								if (TextUtils.isEmpty(uname)) {
									uname = dynamicListBean.get(i).getUname();
								}
								String time = dynamicListBean.get(i).getTime();
								String praise = dynamicListBean.get(i).getPraise();
								String comments = dynamicListBean.get(i).getComments();
								String attachment = dynamicListBean.get(i).getAttachment();
								String picUrl="";
								String picNum="0";
								if (TextUtils.isEmpty(attachment)) {
								} else {
									// The attachment is split on commas into a picture path and a
									// picture count: "a.jpg,3" gives picUrl "a.jpg" and picNum
									// "3".
									String[] picStr = attachment.split(",");
									picUrl = picStr[0];
									picNum = picStr[1];
								}
								if (TextUtils.isEmpty(picUrl)) {
									picUrl = "";
								} else {
									picUrl = Utils.getWholeResourcePath(context,picUrl, Constant.WIDTH, Constant.WIDTH);
								}
								// In this branch, the aspect ratio is measured on the full
								// resource path built just above.
								Double aspectRatio = Utils.CaptureImageAspectRatio(picUrl);
								String second = dynamicListBean.get(i).getSecond();
								String voice = dynamicListBean.get(i).getVoice();
								String ispraise = dynamicListBean.get(i).getIspraise();

								FamilyDynamicDB familyDynamicDB = new FamilyDynamicDB();
								familyDynamicDB.setAspectRatio(aspectRatio);
								familyDynamicDB.setLid(id);
								familyDynamicDB.setUid(uid);
								familyDynamicDB.setContent(content);
								familyDynamicDB.setUname(uname);
								familyDynamicDB.setTime(time);
								familyDynamicDB.setPraise(praise);
								familyDynamicDB.setComments(comments);
								familyDynamicDB.setAttachment(picUrl);
								familyDynamicDB.setPicNum(picNum);
								familyDynamicDB.setSecond(second);
								familyDynamicDB.setVoice(voice);
								familyDynamicDB.setIspraise(ispraise);
								// The code key joins the family id and the user id as text, tying
								// each cached row to that pair.
								familyDynamicDB.setCode(String.valueOf(Constant.FAMILYID) + Constant.UID);
								// Records from the head-insert branch are cached with
								// Constant.EXPIRATION_TIME.
								cacheUtil.saveCache(familyDynamicDB,Constant.EXPIRATION_TIME);
								familyDynamicList.add(0,familyDynamicDB);
							}
						}else{
							for (int i = 0; i < dynamicListBean.size(); i++) {
								String id = dynamicListBean.get(i).getId();
								String uid = dynamicListBean.get(i).getUid();
								String content = dynamicListBean.get(i).getContent();
								if (TextUtils.isEmpty(content)) {
									content = "";
								}
								String uname = contastUtil.getContastInfo(uid, 1);
								if (TextUtils.isEmpty(uname)) {
									uname = dynamicListBean.get(i).getUname();
								}
								String time = dynamicListBean.get(i).getTime();
								String praise = dynamicListBean.get(i).getPraise();
								String comments = dynamicListBean.get(i).getComments();
								String attachment = dynamicListBean.get(i).getAttachment();
								String picUrl="";
								String picNum="0";
								if (TextUtils.isEmpty(attachment)) {
								} else {
									String[] picStr = attachment.split(",");
									picUrl = picStr[0];
									picNum = picStr[1];
								}
								// In this branch, the aspect ratio is measured on the raw path
								// from the attachment, before the full resource path is built.
								Double aspectRatio = Utils.CaptureImageAspectRatio(picUrl);
								if (TextUtils.isEmpty(picUrl)) {
									picUrl = "";
								} else {
									picUrl = Utils.getWholeResourcePath(context,picUrl, Constant.WIDTH, Constant.WIDTH);
								}
								String second = dynamicListBean.get(i).getSecond();
								String voice = dynamicListBean.get(i).getVoice();
								String ispraise = dynamicListBean.get(i).getIspraise();

								FamilyDynamicDB familyDynamicDB = new FamilyDynamicDB();
								familyDynamicDB.setAspectRatio(aspectRatio);
								familyDynamicDB.setLid(id);
								familyDynamicDB.setUid(uid);
								familyDynamicDB.setContent(content);
								familyDynamicDB.setUname(uname);
								familyDynamicDB.setTime(time);
								familyDynamicDB.setPraise(praise);
								familyDynamicDB.setComments(comments);
								familyDynamicDB.setAttachment(picUrl);
								familyDynamicDB.setPicNum(picNum);
								familyDynamicDB.setSecond(second);
								familyDynamicDB.setVoice(voice);
								familyDynamicDB.setIspraise(ispraise);
								familyDynamicDB.setCode(String.valueOf(Constant.FAMILYID) + Constant.UID);
								// Records appended at the end are cached with
								// Constant.EXPIRATION_TIME_ONE_DAY, unlike those in the
								// head-insert branch.
								cacheUtil.saveCache(familyDynamicDB,Constant.EXPIRATION_TIME_ONE_DAY);
								familyDynamicList.add(familyDynamicDB);
							}
						}
						
					} else {
						nextDataList = "0";
					}
					
					// After an isClear reply, nextDataList ends as "1" even if the list was empty
					// and had just been set to "0", and the prompt is cleared a second time.
					if (isClear.equals("1")) {
						nextDataList = "1";
						rePromptNum();
					}
					
					try {
						OnSuccessResponse("");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			failedResponse();
		}
	}
	
	/**
	 * 请求失败执行方法 OnFailedResponse
	 */
	private void failedResponse() {
		try {
			OnFailedResponse(0, "数据加载失败", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/***
	 * 关闭点击提示
	 */
	public void rePromptNum() {
		// Clears the stored prompt through NewMsgUtil with the fixed arguments shown, then sends a
		// broadcast with this action so any receiver registered for it can react.
		NewMsgUtil newMsgUtil = new NewMsgUtil(context);
		newMsgUtil.ClearMessage(9, Constant.FAMILYID, "2");
		Intent intent = new Intent();
		intent.setAction("cn.com.whtxiner.mainbottom");
		context.sendBroadcast(intent);
	}
}
