/*
 * Loads the detail page of one topic and turns its intro entries into GraphicTextMixedBean rows of
 * content type and content. StartRequest posts to the topic view endpoint with the id in the
 * query. When a reply arrives it optionally clears the shared list, then hands the body to
 * releaseJson. releaseJson parses the body, stores its data section in dataBean and appends one
 * row per intro entry before firing the brandDetails success tag. Callers read the results through
 * getList and getDataBean after that callback.
 */
package cn.com.evrilor.loveplay.model;

import android.content.Context;

import cn.com.evrilor.in.DataParseInterface;
import cn.com.evrilor.loveplay.protocol.BrandAdvertiseDetailsBean;
import cn.com.evrilor.loveplay.protocol.GraphicTextMixedBean;
import cn.com.evrilor.loveplay.protocol.WhereToDetailsListBean;
import cn.com.evrilor.model.BaseModel;
import cn.com.evrilor.utils.Constant;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.minerix.xiner.http.AjaxCallBack;
import com.minerix.xiner.http.AjaxParams;
import com.minerix.xiner.http.XinerHttp;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * 品牌详情界面的列表item
 * 
 * 
 */
public class BrandDetailsModel extends BaseModel implements DataParseInterface {

	/**
	 * Accumulates rows across requests, since only a reply to an isClean request empties it.
	 * Requests without isClean append to the earlier rows.
	 */
	private List<GraphicTextMixedBean> list = new ArrayList<GraphicTextMixedBean>();
	private BrandAdvertiseDetailsBean.BrandAdvertiseDetailsDataBean dataBean;
 
	private XinerHttp xinerHttp;

	public BrandDetailsModel(Context context) {
		super(context);
		xinerHttp = new XinerHttp(context);
	}

 
	public List<GraphicTextMixedBean> getList() {
		return list;
	}
	public void setList(List<GraphicTextMixedBean> list) {
		this.list = list;
	}
	public BrandAdvertiseDetailsBean.BrandAdvertiseDetailsDataBean getDataBean() {
		return dataBean;
	}
	public void setDataBean(
			BrandAdvertiseDetailsBean.BrandAdvertiseDetailsDataBean dataBean) {
		this.dataBean = dataBean;
	}
	@Override
	public void StartRequest(Map<String, Object> param) {
		final String adId = (String) param.get("adId");
		// Unboxing throws NullPointerException if the map has no isClean entry, so callers must
		// always supply it.
		final boolean isClean = (boolean) param.get("isClean");
		AjaxParams params = new AjaxParams();
		params.put(Constant.ACCESSTOKEN,Constant.KEY);
		String url = Constant.SUPERIORPRODUCT_HOSTADDRESS + "ctl=topic&act=view"+
				"&topic_id=" + adId;

		xinerHttp.post(url, params, new AjaxCallBack<String>() {

			@Override
			public void onLoading(long count, long current) {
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

			@Override
			public void onSuccess(String json) {
				// Clearing happens before parsing, so a clean request whose reply then fails
				// leaves the list empty instead of holding the previous rows.
				if (isClean) {
					if (list != null) {
						list.clear();
					}
				}
				releaseJson(json);
			}
		});
	}

	@Override
	public void releaseJson(String json) {
		try {
			Gson gSon = new Gson();
			Type typeOfT = new TypeToken<BrandAdvertiseDetailsBean>() {
			}.getType();

			BrandAdvertiseDetailsBean brandAdvertiseDetailsBean = (BrandAdvertiseDetailsBean) gSon.fromJson(
					json, typeOfT);
			boolean filterResult = filterStatus(
					brandAdvertiseDetailsBean.getStatus(), brandAdvertiseDetailsBean.getMsg());
			if (!filterResult) {
				// 成功
				if ("1".equals(brandAdvertiseDetailsBean.getStatus())) {
					// Assigned before the null check, so a reply with no data section also clears
					// the previously stored dataBean.
					dataBean=brandAdvertiseDetailsBean.getData();
					if (dataBean==null) {
						OnFailedResponse(0,"","");
					} else {
						List<WhereToDetailsListBean> listBean=dataBean.getIntro();
						// A missing or empty intro list still counts as success, just with no rows
						// added.
						if((listBean!=null) && (listBean.size() != 0)){
							for (int i = 0; i < listBean.size(); i++) {
								String contentType=listBean.get(i).getContype();
								String content=listBean.get(i).getDetails();
								GraphicTextMixedBean graphicTextMixedBean=new GraphicTextMixedBean();
								graphicTextMixedBean.setContentType(contentType);
								graphicTextMixedBean.setContent(content);
								list.add(graphicTextMixedBean);
							}
						}
						OnSuccessResponse("brandDetails");
					}
				} else {
					// 连接成功
					OnFailedResponse(0, "", "");
				}
			}
		} catch (Exception e) {
			try {
				// Like the other parse-side failures, this one passes an empty message and an
				// empty tag.
				OnFailedResponse(0, "", "");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
	}

}
