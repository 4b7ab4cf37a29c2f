/*
 * Loads one article by the caller's catId, sent as the ad_link query value, and turns its content
 * blocks into GraphicTextMixedBean entries appended to list, while keeping the article title in
 * titleStr. StartRequest posts the query. On success releaseJson parses the body with Gson and
 * reports through the base class callbacks, while network errors go straight to OnFailedResponse.
 */
package cn.com.evrilor.loveplay.model;

import android.content.Context;

import cn.com.evrilor.in.DataParseInterface;
import cn.com.evrilor.loveplay.protocol.GraphicTextMixedBean;
import cn.com.evrilor.loveplay.protocol.WhereToDetailsBean;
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

public class ExpertsSaidContentModel extends BaseModel implements
		DataParseInterface {

	/**
	 * Content blocks in response order; kept across requests unless isClean is true and the next
	 * request succeeds.
	 */
	private List<GraphicTextMixedBean> list = new ArrayList<GraphicTextMixedBean>();

	private XinerHttp xinerHttp;

	/**
	 * Article title from the most recently parsed response.
	 */
	private String titleStr = "";

	public ExpertsSaidContentModel(Context context) {
		super(context);
		xinerHttp = new XinerHttp(context);
	}

	public List<GraphicTextMixedBean> getList() {
		return list;
	}

	public void setList(List<GraphicTextMixedBean> list) {
		this.list = list;
	}

	public String getTitleStr() {
		return titleStr;
	}

	public void setTitleStr(String titleStr) {
		this.titleStr = titleStr;
	}

	@Override
	public void StartRequest(Map<String, Object> params) {
		final String catId = (String) params.get("catId");
		// isClean must be a Boolean; a missing value throws on unboxing before the request is
		// made.
		final boolean isClean = (Boolean) params.get("isClean");

		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put(Constant.ACCESSTOKEN, Constant.KEY);
		String url = Constant.SUPERIORPRODUCT_HOSTADDRESS
				+ "ctl=article&act=view" + "&ad_link=" + catId;
		xinerHttp.post(url, ajaxParams, new AjaxCallBack<String>() {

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
			public void onSuccess(String t) {
				// Clearing only after success means a failed reload keeps the earlier blocks.
				if (isClean && list != null) {
					list.clear();
				}
				releaseJson(t);
			}
		});

	}

	@Override
	public void releaseJson(String t) {

		try {
			Gson gSon = new Gson();
			Type type = new TypeToken<WhereToDetailsBean>() {
			}.getType();
			WhereToDetailsBean whereToDetailsBean = gSon.fromJson(t, type);
			boolean isFailed = filterStatus(whereToDetailsBean.getStatus(),
					whereToDetailsBean.getMsg());
			if (!isFailed) {
				// 账号登录有效
				if ("1".equals(whereToDetailsBean.getStatus())) {
					// 数据有效
					WhereToDetailsBean.WhereToDetailsDataBean dataList = whereToDetailsBean
							.getData();
					if (dataList == null) {
						// 列表解析后为空
						OnFailedResponse(0, "", "");
					} else {
						// The title is stored before the content loop, so it updates even when the
						// content list is empty.
						titleStr = dataList.getTitle();
						List<WhereToDetailsListBean> contList = dataList
								.getContent();
						// Each block keeps its type string and details text unchanged; an empty or
						// absent content list still ends in success, unlike an absent data object.
						if (contList != null && contList.size() != 0) {
							for (int i = 0; i < contList.size(); i++) {

								String contentType = contList.get(i)
										.getContype();
								String content = contList.get(i).getDetails();

								GraphicTextMixedBean bean = new GraphicTextMixedBean();
								bean.setContentType(contentType);
								bean.setContent(content);

								list.add(bean);
							}

						}
						OnSuccessResponse("expertsSaidContent");

					}
				} else {
					// 数据无效
					OnFailedResponse(0, "", "");
				}
			}
		} catch (Exception e) {
			// Parse errors and null beans land here and are reported as a failure with code 0.
			try {
				OnFailedResponse(0, "", "");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}

	}
}
