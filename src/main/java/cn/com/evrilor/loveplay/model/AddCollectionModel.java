/*
 * Sends an add-to-collection request for one goods id and reports the outcome through the
 * BaseModel callbacks. StartRequest posts the form to the goods add endpoint. The HTTP callback
 * sends a transport failure straight to OnFailedResponse and a reply body to releaseJson.
 * releaseJson parses the body into the addCollectionBean field and picks success or failure from
 * its status.
 */
package cn.com.evrilor.loveplay.model;

import android.content.Context;

import cn.com.evrilor.R;
import cn.com.evrilor.in.DataParseInterface;
import cn.com.evrilor.loveplay.protocol.AddCollectionBean;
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

/**
 * 
 * 添加收藏
 * 
 */
public class AddCollectionModel extends BaseModel implements DataParseInterface {

	private XinerHttp xinerHttp;
	/**
	 * Holds the last parsed response and is replaced by each reply Gson parses, whatever its
	 * status.
	 */
	private AddCollectionBean addCollectionBean;
	
	public AddCollectionBean getAddCollectionBean() {
		return addCollectionBean;
	}
	public void setAddCollectionBean(AddCollectionBean addCollectionBean) {
		this.addCollectionBean = addCollectionBean;
	}
	private Context context;
	
 
	
	public AddCollectionModel(Context context) {
		super(context);
		xinerHttp=new XinerHttp(context);
		this.context = context;
	}

	@Override
	public void StartRequest(Map<String, Object> param) {
		// A missing key gives a null goods id, and a non-String value throws ClassCastException
		// before any request is sent.
		String goodsId=(String) param.get("goodsId");
		AjaxParams params=new AjaxParams();
		params.put(Constant.ACCESSTOKEN,Constant.KEY);
		params.put("goods_id", goodsId);
		String url=Constant.SUPERIORPRODUCT_HOSTADDRESS+"ctl=goods"
				+"&act=add";
		xinerHttp.post(url, params, new AjaxCallBack<String>() {

			@Override
			public void onLoading(long count, long current) {
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				try {
					OnFailedResponse(errorNo, strMsg, "submitStyle");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onSuccess(String json) {
				releaseJson(json);
			}
		});
	}

	@Override
	public void releaseJson(String json) {
		try {

			Gson gSon = new Gson();
			Type typeOfT = new TypeToken<AddCollectionBean>() {
			}.getType();
			addCollectionBean = (AddCollectionBean) gSon.fromJson(json, typeOfT);
			boolean filterResult = filterStatus(
					addCollectionBean.getStatus(),
					addCollectionBean.getMsg());
			// When filterStatus returns true, neither callback is fired here. Otherwise only
			// status "1" counts as success, and any other value, null included, reports the
			// server's msg as a failure.
			if (!filterResult) {
				// 成功
				if ("1".equals(addCollectionBean.getStatus())) {
					
						OnSuccessResponse("addCollection");
					
				} else {
					// 连接成功
					OnFailedResponse(0,addCollectionBean.getMsg(), "submitStyle");
				}
			}
			
		} catch (Exception e) {
			// Any exception while parsing ends here with the localized connection_fail text, for
			// example a reply Gson cannot read or one that yields a null bean.
			try {
				OnFailedResponse(0,context.getString(R.string.connection_fail), "submitStyle");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
	}

	

 

}
