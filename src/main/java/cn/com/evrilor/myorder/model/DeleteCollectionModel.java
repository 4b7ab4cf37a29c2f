/*
 * Removes one collection record by id and remembers the list position the caller passed in. The
 * caller can then drop the matching row once OnSuccessResponse("deleteCollection") arrives. Every
 * failure path, whether transport, non-"1" status or parse error, carries the same
 * "deleteCollection" tag, so a shared listener can tell which operation failed.
 */
package cn.com.evrilor.myorder.model;

import android.content.Context;

import cn.com.evrilor.R;
import cn.com.evrilor.family.protocol.ResultDataBean;
import cn.com.evrilor.in.DataParseInterface;
import cn.com.evrilor.model.BaseModel;
import cn.com.evrilor.utils.Constant;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.minerix.xiner.http.AjaxCallBack;
import com.minerix.xiner.http.AjaxParams;
import com.minerix.xiner.http.XinerHttp;

import java.lang.reflect.Type;
import java.util.Map;

import org.json.JSONException;

public class DeleteCollectionModel extends BaseModel implements DataParseInterface{
	private XinerHttp xinerHttp;
	private Context context;
	/**
	 * Holds -1 until the first StartRequest and then the last position passed in; a second delete
	 * started before the first answers overwrites it.
	 */
	private int position = -1;
	
	public DeleteCollectionModel(Context context) {
		super(context);
		xinerHttp = new XinerHttp(context);
		this.context = context;
	}
	
	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	@Override
	public void StartRequest(Map<String, Object> map) {
		final String collectionId = (String) map.get("collectionId");
		// "position" must be an Integer in the map; if it is missing, unboxing throws
		// NullPointerException before any request is sent.
		position = (Integer) map.get("position");
		AjaxParams params = new AjaxParams();
		params.put(Constant.ACCESSTOKEN, Constant.KEY);
		// The collection id goes into rec_id for the collect remove action.
		String url = Constant.SUPERIORPRODUCT_HOSTADDRESS + "ctl=collect&act=remove"
		+"&rec_id=" + collectionId;
		xinerHttp.post(url, params, new AjaxCallBack<String>() {
			@Override
			public void onLoading(long count, long current) {
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				try {
					OnFailedResponse(errorNo, strMsg,"deleteCollection");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onSuccess(String t) {
				releaseJson(t);
			}
		});

	}

	@Override
	public void releaseJson(String json) {
		try {
			Gson gSon = new Gson();
			Type type = new TypeToken<ResultDataBean>() {}.getType(); 
			ResultDataBean resultDataBean = gSon.fromJson(json, type);
			boolean filterResult = filterStatus(resultDataBean.getStatus(),resultDataBean.getMsg());
			if (!filterResult) {
				if ("1".equals(resultDataBean.getStatus())) {
					OnSuccessResponse("deleteCollection");
				}else {
					// The server's msg is passed through for a status other than "1".
					OnFailedResponse(0,resultDataBean.getMsg(),"deleteCollection");
				}
			}
		} catch (Exception e) {
			try {
				// Parse failures use the localized connection_fail text with the same tag.
				OnFailedResponse(0,context.getString(R.string.connection_fail),"deleteCollection");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
	}

}
