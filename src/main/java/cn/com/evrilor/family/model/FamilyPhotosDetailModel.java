/*
 * Loads the photos of one album from the FAMILY_PHOTOS_DETAIL endpoint, where the album id is sent
 * as the id query parameter. StartRequest posts the request with the access token. releaseJson
 * parses the reply with Gson and turns each data item into a map keyed by familyPhotosDetailKey,
 * then appends it to the public familyPhotosDetailList for the caller to read after
 * OnSuccessResponse. Failures report through OnFailedResponse with an empty last argument, either
 * with the server msg or with a fixed message from failedResponse.
 */
package cn.com.evrilor.family.model;

import android.content.Context;

import cn.com.evrilor.family.protocol.FamilyPhotosDetailBean;
import cn.com.evrilor.in.DataParseInterface;
import cn.com.evrilor.model.BaseModel;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.Utils;

import com.google.gson.Gson;
import com.minerix.xiner.http.AjaxCallBack;
import com.minerix.xiner.http.AjaxParams;
import com.minerix.xiner.http.XinerHttp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * 家园相册数据
 */
public class FamilyPhotosDetailModel extends BaseModel implements
		DataParseInterface {
	private XinerHttp xinerHttp;
	private Context context;
	/**
	 * This list is only appended to and is never cleared anywhere in this class. Results of
	 * successive requests on the same instance therefore accumulate.
	 */
	public List<Map<String, Object>> familyPhotosDetailList = new ArrayList<Map<String, Object>>();
	 /**
	  * The keys are used by position in releaseJson: index 0 holds the id, 1 the uid, 2 the
	  * resolved picture URL, 3 extend and 4 time.
	  */
	 public String[] familyPhotosDetailKey = {"id","uid","attachment","extend","time"};

	public FamilyPhotosDetailModel(Context context) {
		super(context);
		this.context = context;
		xinerHttp = new XinerHttp(context);
	}

	@Override
	public void StartRequest(Map<String, Object> map) {
		if (map == null) {
			failedResponse();
		} else {
			// A missing "photoId" becomes the text "null" in the URL because of String.valueOf.
			String photoId = String.valueOf(map.get("photoId"));
			AjaxParams params = new AjaxParams();
			params.put(Constant.ACCESSTOKEN, Constant.KEY);
			String url = Constant.HEADQUARTERS_INTERFACE
					+ Constant.FAMILY_PHOTOS_DETAIL + "&id=" + photoId;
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
		}
	}

	@Override
	public void releaseJson(String json) {
		try {
			Gson gson = new Gson();
			FamilyPhotosDetailBean familyPhotosDetailBean = gson.fromJson(json,
					FamilyPhotosDetailBean.class);
			boolean filterResult = filterStatus(
					familyPhotosDetailBean.getStatus(),
					familyPhotosDetailBean.getMsg());
			if (!filterResult) {
				if ("1".equals(familyPhotosDetailBean.getStatus())) {
					List<FamilyPhotosDetailBean.FamilyPhotosDetailDataBean> data = familyPhotosDetailBean
							.getData();
					if (data != null) {
						for (int i = 0; i < data.size(); i++) {
							Map<String, Object> map = new HashMap<String, Object>();
							String pic = data.get(i).getAttachment();
							// The raw attachment value is passed through
							// Utils.getWholeResourcePath with Constant.WIDTH and 0. Its result,
							// not the raw value, is what gets stored under "attachment".
							String picUrl = Utils.getWholeResourcePath(context,pic,Constant.WIDTH,0);
							String extend = data.get(i).getExtend();
							String time = data.get(i).getTime();
							map.put(familyPhotosDetailKey[0], data.get(i).getId());
							map.put(familyPhotosDetailKey[1], data.get(i).getUid());
							map.put(familyPhotosDetailKey[2], picUrl);
							map.put(familyPhotosDetailKey[3], extend);
							map.put(familyPhotosDetailKey[4], time);
								familyPhotosDetailList.add(map);
						}
						// Success is reported whether or not data was present. An empty or null
						// data array therefore leaves the list unchanged and still counts as
						// success.
						try {
							OnSuccessResponse("");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						try {
							OnSuccessResponse("");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				} else {
					// This branch runs for a status other than "1" when filterStatus returned
					// false. It forwards the server msg with code 0.
					try {
						String msg = familyPhotosDetailBean.getMsg();
						OnFailedResponse(0, msg, "");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			// Any exception, including a null bean or a null element in data, ends in the fixed
			// load-failure message. Maps already appended before the exception stay in the list.
			failedResponse();
		}
	}

	private void failedResponse() {
		try {
			OnFailedResponse(0, "数据加载失败", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
