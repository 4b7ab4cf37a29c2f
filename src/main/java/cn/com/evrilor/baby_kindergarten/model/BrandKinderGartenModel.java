/*
 * Loads one page of brand kindergartens, either as a plain list or filtered by a search word, into
 * brandKinderGartenList as KinderGartenJsonDataBean objects. StartRequest picks the URL from the
 * "isSearch" parameter, adds an access token when one is set, and posts. Its success callback
 * passes the body to releaseJson, which parses it with Gson. releaseJson optionally clears the
 * list, maps each entry, records nextDataList, and fires OnSuccessResponse or OnFailedResponse.
 * isClear and isSearch are fields written by StartRequest and read later in the callback, so
 * releaseJson depends on StartRequest having run first.
 */
package cn.com.evrilor.baby_kindergarten.model;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import cn.com.evrilor.baby_kindergarten.protocol.KinderGartenBean;
import cn.com.evrilor.baby_kindergarten.protocol.KinderGartenJsonDataBean;
import cn.com.evrilor.in.DataParseInterface;
import cn.com.evrilor.model.BaseModel;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.Utils;

import com.google.gson.Gson;
import com.minerix.xiner.http.AjaxCallBack;
import com.minerix.xiner.http.AjaxParams;
import com.minerix.xiner.http.XinerHttp;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class BrandKinderGartenModel extends BaseModel implements DataParseInterface
{
	/**
	 * Stays null until StartRequest sets it; releaseJson calls equals on it, so it must have been
	 * set first.
	 */
	private String isClear;
	/**
	 * Null until the first response, then the server's next-page value, or "0" after empty data or
	 * any failure.
	 */
	public String nextDataList;
	public List<KinderGartenJsonDataBean> brandKinderGartenList = new ArrayList<KinderGartenJsonDataBean>();
	private Context context;
	private XinerHttp xinerHttp;
	private int isSearch = 0;

	public BrandKinderGartenModel(Context context)
	{
		super(context);
		this.context = context;
		xinerHttp = new XinerHttp(context);
	}

	@Override
	public void StartRequest(Map<String, Object> param)
	{
		if (param == null)
		{
			failedResponse();
			return;
		}
		// A missing or non-numeric "isSearch" makes Integer.parseInt throw out of StartRequest
		// itself, before any request or callback.
		isSearch = Integer.parseInt(String.valueOf(param.get("isSearch")));
		String wd = String.valueOf(param.get("wd"));
		String op = String.valueOf(param.get("op"));
		String startID = String.valueOf(param.get("startID"));
		String startTime = String.valueOf(param.get("startTime"));
		String sort = String.valueOf(param.get("sort"));
		isClear = String.valueOf(param.get("isClear"));
		AjaxParams params = new AjaxParams();

		// The access token is sent as a POST parameter, and only when Constant.KEY is non-empty.
		if (!TextUtils.isEmpty(Constant.KEY))
		{
			params.put(Constant.ACCESSTOKEN, Constant.KEY);
		}
		
		String url = "";

		// A value of 0 lists brands without a search word, and 1 adds the search word.
		switch (isSearch)
		{
		case 0:
			url = Constant.HEADQUARTERS_INTERFACE + "m=nursery&a=brandList" + "&op=" + op + "&startID=" + startID + "&startTime=" + startTime + "&sort=" + sort;
			break;
		case 1:
			// Only the search word is URI-encoded; the paging values and sort are appended as they
			// are.
			url = Constant.HEADQUARTERS_INTERFACE + "m=nursery&a=brandList" + "&wd=" + Uri.encode(wd) + "&op=" + op + "&startID=" + startID + "&startTime=" + startTime + "&sort=" + sort;
		default:
			break;
		}

		xinerHttp.post(url, params, new AjaxCallBack<String>()
		{

			@Override
			public void onLoading(long count, long current)
			{
				super.onLoading(count, current);
			}

			@Override
			public void onSuccess(String t)
			{
				releaseJson(t);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg)
			{
				super.onFailure(t, errorNo, strMsg);
				try
				{
					OnFailedResponse(errorNo, strMsg, "");
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void releaseJson(String json)
	{
		try
		{
			Gson gson = new Gson();
			KinderGartenBean brandKinderGartenBean = gson.fromJson(json, KinderGartenBean.class);
			boolean filterResult = this.filterStatus(brandKinderGartenBean.getStatus(), brandKinderGartenBean.getMsg());

			if (!filterResult)
			{
				if ("1".equals(brandKinderGartenBean.getStatus()))
				{
					KinderGartenBean.KinderGartenBrandDataBean data = brandKinderGartenBean.getData();
					// A success status with no data block is treated as an empty final page, and
					// the existing list is kept.
					if (data == null)
					{
						nextDataList = "0";
						try
						{
							OnSuccessResponse("");
						}
						catch (JSONException e)
						{
							e.printStackTrace();
						}
						return;
					}
					// Unlike the announcement model, the list is cleared here, before the new
					// items are checked. For example, a refresh with isClear "1" that returns zero
					// brands empties the list.
					if (isClear.equals("1"))
					{
						brandKinderGartenList.clear();
					}
					nextDataList = brandKinderGartenBean.getData().getNextDataList();
					List<KinderGartenBean.KinderGartenBrandDataBean.KinderGartenDataListBean> brandKinderGartenDataListBeans = brandKinderGartenBean.getData().getDatalist();

					if (brandKinderGartenDataListBeans != null)
					{
						if (brandKinderGartenDataListBeans.size() > 0)
						{
							for (int i = 0; i < brandKinderGartenDataListBeans.size(); i++)
							{
								String picurl = brandKinderGartenDataListBeans.get(i).getLogo();

								KinderGartenJsonDataBean jsonDataBean = new KinderGartenJsonDataBean();
								jsonDataBean.setId(brandKinderGartenDataListBeans.get(i).getId());
								jsonDataBean.setProvincename(brandKinderGartenDataListBeans.get(i).getProvincename());
								jsonDataBean.setCityname(brandKinderGartenDataListBeans.get(i).getCityname());
								jsonDataBean.setDistname(brandKinderGartenDataListBeans.get(i).getDistname());
								jsonDataBean.setName(brandKinderGartenDataListBeans.get(i).getName());
								jsonDataBean.setLat(brandKinderGartenDataListBeans.get(i).getLat());
								jsonDataBean.setLng(brandKinderGartenDataListBeans.get(i).getLng());
								jsonDataBean.setAddress(brandKinderGartenDataListBeans.get(i).getAddress());
								jsonDataBean.setStatus(brandKinderGartenDataListBeans.get(i).getStatus());
								jsonDataBean.setPraise(brandKinderGartenDataListBeans.get(i).getPraise());
								jsonDataBean.setIsbrand(brandKinderGartenDataListBeans.get(i).getIsbrand());
								jsonDataBean.setTelephone(brandKinderGartenDataListBeans.get(i).getTelephone());
								// The logo path is always passed to Utils.getWholeResourcePath
								// with Constant.WIDTH and 0, with no empty check first.
								jsonDataBean.setLogo(Utils.getWholeResourcePath(context, picurl, Constant.WIDTH, 0));
								jsonDataBean.setUrl(brandKinderGartenDataListBeans.get(i).getUrl());
								jsonDataBean.setOpennum(brandKinderGartenDataListBeans.get(i).getOpennum());
								// The bean's start time is taken from the entry's uptime field.
								jsonDataBean.setStartTime(brandKinderGartenDataListBeans.get(i).getUptime());
								jsonDataBean.setSort(brandKinderGartenDataListBeans.get(i).getSort());
								jsonDataBean.setIsvote(brandKinderGartenDataListBeans.get(i).getIsvote());

								// The index is within this batch, so items 0, 3, 6 get "0" and
								// items 1, 2, 4, 5 get "1".
								if (i % 3 == 0)
								{
									jsonDataBean.setRendomimg("0");
								}
								else
								{
									jsonDataBean.setRendomimg("1");
								}

								brandKinderGartenList.add(jsonDataBean);
							}
						}
					}

					try
					{
						OnSuccessResponse("");
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
				else
				{
					try
					{
						// A server-reported failure stops paging and forwards the server's msg
						// with code 0.
						nextDataList = "0";
						String msg = brandKinderGartenBean.getMsg();
						OnFailedResponse(0, msg, "");
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
			}
		}
		catch (Exception e)
		{
			// Malformed JSON, a null body, or a null isClear ends up here.
			failedResponse();
		}
	}

	private void failedResponse()
	{
		try
		{
			// Paging is stopped before the generic failure message is reported.
			nextDataList = "0";
			OnFailedResponse(0, "数据加载失败", "");
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
}
