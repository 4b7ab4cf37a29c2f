/*
 * Requests up to 100 items for one photoid and maps each item into a HashMap keyed by
 * photoDetailKey. Each map is appended to photoDetailList, and the outcome is reported through the
 * BaseModel success and failure callbacks. There is no caching or paging state. photoDetailList is
 * never cleared here, so each successful call appends to whatever entries are already present.
 */
package cn.com.evrilor.baby_classpackage.model;

import android.content.Context;
import android.text.TextUtils;

import cn.com.evrilor.baby_classpackage.protocol.ClassActionPhotoBean;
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
 * 班级相册详情Model
 * @ClassName: ClassPhotoAlbumDetailModel
 *
 */
public class ClassPhotoAlbumDetailModel extends BaseModel implements
		DataParseInterface
{
	public List<Map<String,Object>> photoDetailList = new ArrayList<Map<String,Object>>();
	/**
	 * Keys are positional: index 6 ("pic") holds the full resolved URL, and index 8 ("prevPicUrl")
	 * holds the raw path from the server.
	 */
	public String[] photoDetailKey = {"id","photoid","uid","uname","title","content","pic","time","prevPicUrl",
										"cuid","comnum"};
	private Context context;
	private XinerHttp xinerHttp;
	
	public ClassPhotoAlbumDetailModel(Context context) 
	{
		super(context);
		this.context = context;
		xinerHttp = new XinerHttp(context);
	}

	@Override
	public void StartRequest(Map<String, Object> param) 
	{
		if(param == null)
		{
			failedResponse();
		}else
		{
			String photoId = String.valueOf(param.get("photoId"));
			AjaxParams params = new AjaxParams();
			params.put(Constant.ACCESSTOKEN, Constant.KEY);
			// This model posts Constant.BID as bid.
			params.put("bid", Constant.BID);
			String url = Utils
					.getActualUrl(Constant.ACTION_PHOTO)
					+ "photoid="+photoId+"&ifpicinfo=1&perpage=100";
			xinerHttp.post(url, params,
					new AjaxCallBack<String>() {

						@Override
						public void onLoading(long count, long current) {
							super.onLoading(count, current);
						}

						@Override
						public void onSuccess(String t) {
								// The raw body goes to releaseJson, which handles all status
								// checks and callbacks.
								releaseJson(t);
						}

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							// A transport failure is forwarded with the library's own error code
							// and message.
							super.onFailure(t, errorNo, strMsg);
							try {
								OnFailedResponse(errorNo, strMsg,
										"");
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
		}
	}
	
	
	@Override
	public void releaseJson(String json)
	{
		try
		{
			Gson gson = new Gson();
			ClassActionPhotoBean actionPhotoBean = gson.fromJson(json,
					ClassActionPhotoBean.class);
			// When filterStatus returns true, nothing else is reported from here.
			boolean filterResult = filterStatus(actionPhotoBean.getStatus(),actionPhotoBean.getMsg());
			if(filterResult)
			{
				
			}else
			{
				if("1".equals(actionPhotoBean.getStatus()))
				{
					ClassActionPhotoBean.ClassActionPhotoDataBean data = actionPhotoBean.getData();
					// A null data block still reports success, with no entries added.
					if(data != null)
					{
						List<ClassActionPhotoBean.ClassActionPhotoDataListChildBean> datalist = data.getDatalist();
						for(int i = 0; i < datalist.size(); i++)
						{
							Map<String,Object> map = new HashMap<String,Object>();
							map.put(photoDetailKey[0], actionPhotoBean.getData().getDatalist().get(i).getId());
							map.put(photoDetailKey[1], actionPhotoBean.getData().getDatalist().get(i).getPhotoid());
							map.put(photoDetailKey[2], actionPhotoBean.getData().getDatalist().get(i).getUid());
							map.put(photoDetailKey[3], actionPhotoBean.getData().getDatalist().get(i).getUname());
							map.put(photoDetailKey[4], actionPhotoBean.getData().getDatalist().get(i).getTitle());
							map.put(photoDetailKey[5], actionPhotoBean.getData().getDatalist().get(i).getContent());
							String picUrl;
							String prevUrl = "";
							// An empty pic leaves both pic and prevPicUrl as ""; otherwise
							// prevPicUrl keeps the server path and pic gets the full path at
							// Constant.WIDTH.
							if(!TextUtils.isEmpty(actionPhotoBean.getData().getDatalist().get(i).getPic()))
							{
								prevUrl = actionPhotoBean.getData().getDatalist().get(i).getPic();
								picUrl = Utils.getWholeResourcePath(context, prevUrl,Constant.WIDTH,0);
							}else
							{
								picUrl = "";
							}
							map.put(photoDetailKey[6], picUrl);
							map.put(photoDetailKey[7], actionPhotoBean.getData().getDatalist().get(i).getTime());
							map.put(photoDetailKey[8], prevUrl);
							map.put(photoDetailKey[9], actionPhotoBean.getData().getDatalist().get(i).getCuid());
							map.put(photoDetailKey[10],actionPhotoBean.getData().getDatalist().get(i).getComnum());
							photoDetailList.add(map);
						}
						
						try
						{
							// Success is reported only after every item has been appended.
							OnSuccessResponse("");
						} catch (JSONException e)
						{
							e.printStackTrace();
						}
					}else
					{
						try
						{
							OnSuccessResponse("");
						} catch (JSONException e)
						{
							e.printStackTrace();
						}
					}
				}else
				{
					// Every status other than "1" is a failure carrying the server message, with
					// "" as the third argument.
					try
					{
						String msg = actionPhotoBean.getMsg();
						OnFailedResponse(0, msg, "");
					} catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e)
		{
			// Malformed JSON or a null field reaching this point falls back to the generic
			// load-failure message.
			failedResponse();
		}
	}
	
	private void failedResponse()
	{
		try
		{
			OnFailedResponse(0,"数据加载失败","");
		} catch (JSONException e1)
		{
			e1.printStackTrace();
		}
	}
}
