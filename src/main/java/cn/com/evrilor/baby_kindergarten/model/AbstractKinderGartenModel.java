/*
 * Loads the introduction entries of one nursery and turns them into AbstractKinderGartenJsonBean
 * objects for the screen layer. StartRequest builds a URL from the "nid" parameter and posts it.
 * The HTTP success callback hands the body to releaseJson. releaseJson parses it with Gson, copies
 * each entry into abstractList, and then reports through the BaseModel callbacks OnSuccessResponse
 * or OnFailedResponse. Callers should read abstractList only after the success callback fires.
 */
package cn.com.evrilor.baby_kindergarten.model;

import android.content.Context;
import android.text.TextUtils;

import cn.com.evrilor.baby_kindergarten.protocol.AbstractKinderGartenJsonBean;
import cn.com.evrilor.baby_kindergarten.protocol.GartenIntroduceBean;
import cn.com.evrilor.baby_kindergarten.protocol.GartenIntroduceChildBean;
import cn.com.evrilor.in.DataParseInterface;
import cn.com.evrilor.model.BaseModel;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.Utils;

import com.google.gson.Gson;
import com.minerix.xiner.http.AjaxCallBack;
import com.minerix.xiner.http.XinerHttp;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class AbstractKinderGartenModel extends BaseModel implements DataParseInterface
{

	/**
	 * Nothing in this class clears the list, so each successful response appends its entries after
	 * whatever earlier responses left.
	 */
	public List<AbstractKinderGartenJsonBean> abstractList = new ArrayList<AbstractKinderGartenJsonBean>();
	private XinerHttp xinerHttp;
	private Context context;

	public AbstractKinderGartenModel(Context context)
	{
		super(context);
		xinerHttp = new XinerHttp(context);
		this.context = context;
	}

	@Override
	public void StartRequest(Map<String, Object> param)
	{
		// With no parameter map there is nothing to build a URL from, so the failure callback
		// fires at once and no request is sent.
		if (param == null)
		{
			failedResponse();
			return;
		}
		// If the map has no "nid" entry, String.valueOf turns the null into the text "null", and
		// that text goes into the query.
		String nid = String.valueOf(param.get("nid"));
		StringBuilder url = new StringBuilder().append(Utils.YellowPagesgetActualUrl(Constant.YELLOW_PAGES_SYNOPSIS));
		url.append("nurseryid=");
		url.append(nid);
		xinerHttp.post(url.toString(), new AjaxCallBack<String>()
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
			GartenIntroduceBean introduceBean = gson.fromJson(json, GartenIntroduceBean.class);
			// When filterStatus returns true, the response has been handled by the base model and
			// neither callback is invoked here.
			boolean filterResult = this.filterStatus(introduceBean.getStatus(), introduceBean.getMsg());
			if (!filterResult)
			{
				if ("1".equals(introduceBean.getStatus()))
				{

					List<GartenIntroduceChildBean> introduceChildBeans = introduceBean.getData();

					if (introduceChildBeans != null)
					{
						if (introduceChildBeans.size() > 0)
						{
							for (int i = 0; i < introduceChildBeans.size(); i++)
							{
								AbstractKinderGartenJsonBean jsonBean = new AbstractKinderGartenJsonBean();
								jsonBean.setId(introduceChildBeans.get(i).getId());
								jsonBean.setUid(introduceChildBeans.get(i).getUid());
								jsonBean.setUname(introduceChildBeans.get(i).getUname());
								jsonBean.setTitle(introduceChildBeans.get(i).getTitle());
								String picUrl = introduceChildBeans.get(i).getPic();
								// An empty or null picture path stays "" and is not resolved, so
								// the bean never carries a path built from nothing.
								if (TextUtils.isEmpty(picUrl))
								{
									picUrl = "";
								}
								else
								{
									// Non-empty paths are expanded by Utils.getWholeResourcePath
									// using Constant.WIDTH and 0.
									picUrl = Utils.getWholeResourcePath(context, picUrl, Constant.WIDTH, 0);
								}
								jsonBean.setPic(picUrl);
								jsonBean.setContent(introduceChildBeans.get(i).getContent());
								jsonBean.setTime(introduceChildBeans.get(i).getTime());
								jsonBean.setNurseryid(introduceChildBeans.get(i).getNurseryid());
								jsonBean.setScopeid(introduceChildBeans.get(i).getScopeid());

								abstractList.add(jsonBean);
							}
						}
					}

					// Success is reported even when the data list is null or empty, in which case
					// abstractList is simply left unchanged.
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
						String msg = introduceBean.getMsg();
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
			// Any exception during parsing ends up here, including a null body (Gson returns null,
			// so getStatus throws) or malformed JSON, and it becomes the generic failure.
			failedResponse();
		}
	}

	/**
	 * Reports a generic load-failure message with code 0, and swallows the JSONException the base
	 * callback may throw.
	 */
	private void failedResponse()
	{
		try
		{
			OnFailedResponse(0, "数据加载失败", "");
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
}
