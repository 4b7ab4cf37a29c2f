/*
 * Creates a family from a name and an icon path with the "family", "add" request. On status "1"
 * with data, it stores the returned id and box number in the global Constant fields, in the
 * "user_data" preferences and as a cached family record, then reports success. name_edit and
 * getBackUrl carry the request values to releaseJson, so a second request before the first reply
 * overwrites them.
 */
package cn.com.evrilor.family_manage.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.com.evrilor.baby.protocol.CreatePostOfficeBean;
import cn.com.evrilor.data_base.FamilyListDataBaseBean;
import cn.com.evrilor.in.DataParseInterface;
import cn.com.evrilor.model.BaseModel;
import cn.com.evrilor.utils.CacheUtil;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.Utils;

import com.google.gson.Gson;
import com.minerix.xiner.http.AjaxCallBack;
import com.minerix.xiner.http.AjaxParams;
import com.minerix.xiner.http.XinerHttp;

import java.util.Map;

import org.json.JSONException;

public class CreateFamilyModel extends BaseModel implements DataParseInterface {

	private String name_edit;
	private String getBackUrl;
	private Context context;
	private CacheUtil cacheUtil;
	private XinerHttp xinerHttp;

	public CreateFamilyModel(Context context) {
		super(context);
		this.context = context;
		cacheUtil = new CacheUtil(0, 0, context);
		xinerHttp = new XinerHttp(context);
	}

	@Override
	public void StartRequest(Map<String, Object> param) {
		// A missing key becomes the text "null" through String.valueOf, and TextUtils.isEmpty
		// treats that text as non-empty.
		name_edit = String.valueOf(param.get("name_edit"));
		getBackUrl = String.valueOf(param.get("getBackUrl"));
		String url = Constant.HEADQUARTERS_INTERFACE
				+ "m=family&a=add";
		AjaxParams params = new AjaxParams();
		params.put(Constant.ACCESSTOKEN, Constant.KEY);
		params.put("familyname", name_edit);
		params.put("icon", getBackUrl);

		xinerHttp.post(url, params, new AjaxCallBack<String>() {

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                try {
                    OnFailedResponse(errorNo, strMsg, "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess(String json) {
                super.onSuccess(json);
                releaseJson(json);
            }
        });
	}

	@Override
	public void releaseJson(String json) {
		try {
			Gson gson = new Gson();
			CreatePostOfficeBean resultBean = gson.fromJson(json,
					CreatePostOfficeBean.class);
			boolean filterResult = filterStatus(resultBean.getStatus(),
					resultBean.getMsg());
			if(filterResult){
				// Unlike the status branches, a filtered status still reports a failure: empty
				// message, code Constant.DNF_CODE.
				OnFailedResponse(0, "", Constant.DNF_CODE);
			}else{
				if (resultBean != null) {
					if ("1".equals(resultBean.getStatus())) {
						CreatePostOfficeBean.CreatePostOfficeDataBean dataBean = resultBean.getData();
						// With status "1" but no data object, nothing is stored, yet success is
						// still reported.
						if (dataBean != null) {
							// The global fields change before anything is saved, so code reading
							// Constant sees the new family even if a later step throws.
							Constant.FAMILYBOXNUMBER = dataBean.getBoxnum();
							Constant.FAMILYID = dataBean.getId();
							FamilyListDataBaseBean familyListDataBaseBean = new FamilyListDataBaseBean();
							familyListDataBaseBean.setFid(resultBean.getData().getId());
							familyListDataBaseBean.setFanilynum(resultBean.getData().getBoxnum());
							familyListDataBaseBean.setCid(Constant.UID);
							familyListDataBaseBean.setName(name_edit);
							familyListDataBaseBean.setStatus("1");
							familyListDataBaseBean.setAttachment("");
							// commit() writes fid and fnum synchronously; the same two values go
							// into the cached record.
							SharedPreferences userInfoShare = context.getSharedPreferences("user_data", Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = userInfoShare.edit();
							editor.putString("fid", resultBean.getData().getId());
							editor.putString("fnum", resultBean.getData().getBoxnum());
							editor.commit();
							// A non-empty icon path is expanded to a full resource URL at 60 by
							// 60; otherwise the record's icon is an empty string.
							if (!TextUtils.isEmpty(getBackUrl)) {
								String headurl = Utils.getWholeResourcePath(context,
										getBackUrl, 60, 60);
								familyListDataBaseBean.setIcon(headurl);
							} else {
								familyListDataBaseBean.setIcon("");
							}
							cacheUtil.saveCache(familyListDataBaseBean, 0);
						}
						try {
							OnSuccessResponse("");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						try {
							// Any status other than "1" reports the server's message with code "".
							OnFailedResponse(0, resultBean.getMsg(), "");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}

		} catch (Exception e) {
			e.fillInStackTrace();
			try {
				// Parse errors and other exceptions report a failure with an empty message and
				// code.
				OnFailedResponse(0, "", "");
			} catch (JSONException e1) {
				e.printStackTrace();
			}
		}
	}
}
