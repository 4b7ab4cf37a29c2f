/*
 * Fetches one page of personal works from the server and turns each returned item into a
 * PersonWorkShowDB row. Each row is saved to the cache and appended to the public
 * personWorkShowList, and the result is reported through OnSuccessResponse or OnFailedResponse.
 * StartRequest builds the URL from the op, startID and startTime paging values and records
 * isClear. releaseJson runs from the HTTP success callback and reads isClear to decide whether to
 * wipe the cached rows and the list before appending. The non-success status branches and the
 * catch-all set nextDataList to "0".
 */
package cn.com.evrilor.baby_classpackage.model;

import android.content.Context;

import cn.com.evrilor.baby_classpackage.protocol.PersonWorkShowDB;
import cn.com.evrilor.baby_kindergarten.protocol.ClassWorksDataListChildBean;
import cn.com.evrilor.baby_kindergarten.protocol.ClassWorksPersonalBean;
import cn.com.evrilor.baby_kindergarten.protocol.ClassWorksPersonalDataBean;
import cn.com.evrilor.in.DataParseInterface;
import cn.com.evrilor.model.BaseModel;
import cn.com.evrilor.protocol.AttachBean;
import cn.com.evrilor.utils.CacheUtil;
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

/**
 * 我的作品界面Model
 * @ClassName: ClassPersonWorkModel
 *
 */
public class ClassPersonWorkModel extends BaseModel implements
		DataParseInterface
{
	
	/**
	 * Taken from the reply's data block; set to "0" when data is null, on a non-"1" status, or
	 * when parsing fails.
	 */
	public String nextDataList;
	/**
	 * Accumulates rows across pages and is cleared only when a reply arrives for a request made
	 * with isClear "1".
	 */
	public List<PersonWorkShowDB> personWorkShowList = new ArrayList<PersonWorkShowDB>();
	/**
	 * Key used to read the URL out of the first map returned by Utils.getAttachList.
	 */
	public String[] picKey = { "attachment"};
	
	private Context context;
	private XinerHttp xinerHttp;
	/**
	 * Written by StartRequest and read by releaseJson, which resets it to "0" after one clear so
	 * that later pages append.
	 */
	private String isClear;
	public CacheUtil cacheUtil;
	
	public ClassPersonWorkModel(Context context) 
	{
		super(context);
		this.context = context;
		xinerHttp = new XinerHttp(context);
		cacheUtil = new CacheUtil(0,1, context);
	}

	@Override
	public void StartRequest(Map<String, Object> param) 
	{
		// A null map skips the network call and reports the generic load failure immediately.
		if(param == null)
		{
			failedResponse();
		}else
		{
			// String.valueOf turns a missing key into the text "null", and that text goes into the
			// query string unchanged.
			String op = String.valueOf(param.get("op"));
			String startID = String.valueOf(param.get("startID"));
			String startTime = String.valueOf(param.get("startTime"));
			isClear = String.valueOf(param.get("isClear"));
			AjaxParams params = new AjaxParams();
			params.put(Constant.ACCESSTOKEN, Constant.KEY);
			params.put("bid", Constant.MID);
			// The page size is fixed at 6; the paging values go in the URL, while the token and
			// bid are posted as form parameters.
			String url = Utils
				.getActualUrl(Constant.PERSONAL_WORKS)
				+"getMyStudentList=1"+"&op="+op+"&startID="+startID+"&startTime="+startTime+"&perpage="+6;
			xinerHttp.post(url, params,
					new AjaxCallBack<String>() {

						@Override
						public void onLoading(long count, long current) {
							super.onLoading(count, current);
						}

						@Override
						public void onSuccess(String t) {
								releaseJson(t);
						}

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							// A transport failure is forwarded with the library's error code and
							// message; nextDataList is not changed on this path.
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
			ClassWorksPersonalBean personalBean = gson.fromJson(json,
					ClassWorksPersonalBean.class);
			
			// When filterStatus returns true, this method makes no further callback.
			boolean filterResult = filterStatus(personalBean.getStatus(),personalBean.getMsg());
			if(filterResult){
				
			}else
			{
				// Only status "1" is success; status "0" passes "0" as the third failure argument,
				// and any other status passes "".
				if("1".equals(personalBean.getStatus()))
				{
					ClassWorksPersonalDataBean dataBean = personalBean.getData();
					if(dataBean == null)
					{
						// A null data block counts as a success with no new rows.
						nextDataList = "0";
						try
						{
							OnSuccessResponse("");
						} catch (JSONException e)
						{
							e.printStackTrace();
						}
					}
					else
					{
						nextDataList = dataBean.getNextDataList();	
						
						//是否要清除缓存
						if(isClear.equals("1"))
						{
							isClear = "0";
							if(cacheUtil != null)
							{
								// The cache key is BID+UID, the same value written by setCode
								// below, so only this user's rows are deleted.
								String where = "code="
										+ Utils.quote(Constant.BID+Constant.UID);
								cacheUtil.dalateCacheForWhere(
										PersonWorkShowDB.class, where);
							}
							if(personWorkShowList != null)
							{
								personWorkShowList.clear();
							}
						}
						
						List<ClassWorksDataListChildBean> personal_list = dataBean.getDatalist();
						if(personal_list != null && personal_list.size() > 0)
						{
							for(int i = 0; i < personal_list.size(); i++)
							{
								PersonWorkShowDB personWorkShowDB = new PersonWorkShowDB();
								personWorkShowDB.setLid(personal_list.get(i).getId());
								personWorkShowDB.setSname(personal_list.get(i).getSname());
								personWorkShowDB.setTitle(personal_list.get(i).getTitle());
								personWorkShowDB.setTime(personal_list.get(i).getTime());
								List<AttachBean> picListBean = personal_list.get(i).getPic();
								
								List<Map<String,Object>> picList = new ArrayList<Map<String,Object>>();
								
								// For example, indices 0, 3 and 6 get "0", while 1, 2, 4 and 5 get
								// "1"; the index restarts at each page.
								if(i % 3 == 0)
								{
									personWorkShowDB.setRendomimg("0");
								}else
								{
									personWorkShowDB.setRendomimg("1");
								}
								
								
								// With no attachments, picList stays empty and the pic field
								// becomes "".
								if(picListBean != null && picListBean.size() > 0)
								{
									picList = Utils.getAttachList(context,picListBean,Constant.WIDTH,0);
								}
								String picUrl;
								if(picList.size() > 0)
								{
									// Only the first attachment's URL is kept.
									picUrl = (String)picList.get(0).get(picKey[0]);
								}else
								{
									picUrl = "";
								}
								personWorkShowDB.setPic(picUrl);
								personWorkShowDB.setCode(Constant.BID+Constant.UID);
								// Every row is cached with Constant.EXPIRATION_TIME before it is
								// added to the list.
								cacheUtil.saveCache(personWorkShowDB, Constant.EXPIRATION_TIME);
								personWorkShowList.add(personWorkShowDB);
							}
						}
						
						try
						{
							OnSuccessResponse("");
						} catch (JSONException e)
						{
							e.printStackTrace();
						}
					}
				}else if("0".equals(personalBean.getStatus()))
				{
					try
					{
						nextDataList = "0";
						String msg = personalBean.getMsg();
						OnFailedResponse(0, msg, "0");
					} catch (JSONException e)
					{
						e.printStackTrace();
					}
				}else
				{
					try
					{
						nextDataList = "0";
						String msg = personalBean.getMsg();
						OnFailedResponse(0, msg, "");
					} catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e)
		{
			// Any runtime exception in parsing or mapping ends here, such as Gson returning null
			// for an empty body or rejecting malformed JSON.
			failedResponse();
		}
	}
	
	private void failedResponse()
	{
		try
		{
			nextDataList = "0";
			OnFailedResponse(0,"数据加载失败","");
		} catch (JSONException e1)
		{
			e1.printStackTrace();
		}
	}
}
