/*
 * Fetches one page of comments for a post, turns each comment into a display map and appends it to
 * the public commentList. StartRequest reads its parameters, picks the URL and bid according to
 * code, and posts. releaseJson parses the reply, passes the status through filterStatus, builds
 * the maps and reports through OnSuccessResponse or OnFailedResponse with an empty tag. Callers
 * read commentList and nextDataList after success, and pass isClear "1" to replace rather than
 * extend the list.
 */
package cn.com.evrilor.model;

import android.content.Context;
import android.text.TextUtils;

import cn.com.evrilor.in.DataParseInterface;
import cn.com.evrilor.protocol.PublicCommentBean;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.ContastUtil;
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

public class CommonGetCommentDataModel extends BaseModel implements DataParseInterface {

	private Context context;
	private XinerHttp xinerHttp;
	/**
	 * Each map is keyed by the commentKey entries; the list persists across pages.
	 */
	public List<Map<String, Object>> commentList = new ArrayList<Map<String, Object>>();
	/**
	 * releaseJson addresses these keys by index, so reordering the array changes which value lands
	 * under which key.
	 */
	public String[] commentKey = { "id", "content", "contenttype", "second","avatarUrl", "uname", "sname", "time", "mtime",
    "uid","gid","cuid"};
	public String isClear = "0";
	public String nextDataList = "0";
	private String category = "";
	private ContastUtil contastUtil;
	
	public CommonGetCommentDataModel(Context context) {
		super(context);
		this.context = context;
		xinerHttp = new XinerHttp(context);
		contastUtil = new ContastUtil(context);
	}

	@Override
	public void StartRequest(Map<String, Object> param) {
		String bid = "";
		String pid = "";
		String gardeurl = "";
		String op = "";
		String startID = "";
		String startTime = "";
		String module = "";
		String code = "";
		// String.valueOf turns a missing key into the text "null", which then appears in the URL.
		// A null map leaves code empty, selecting the final branch.
		if (param != null) {
			category = String.valueOf(param.get("category"));
			gardeurl = String.valueOf(param.get("gardeurl"));
			bid = String.valueOf(param.get("bid"));
			pid = String.valueOf(param.get("pid"));
			op = String.valueOf(param.get("op"));
			startID = String.valueOf(param.get("startID"));
			startTime = String.valueOf(param.get("startTime"));
			module = String.valueOf(param.get("module"));
			isClear = String.valueOf(param.get("isClear"));
			code = String.valueOf(param.get("code"));
		}

		final AjaxParams params = new AjaxParams();
		params.put(Constant.ACCESSTOKEN, Constant.KEY);
		String url = "";
		// Code "1" uses the current bid; "2" uses the caller's bid and a URL built from gardeurl.
		// "3" adds tosubmitread=1 and appends pid with no leading ampersand. Any other code uses
		// the headquarters interface.
		if ("1".equals(code)) {
			params.put("bid", Constant.BID);
			url = Utils.getActualUrl(Constant.PUBLIC_SHOWLIST_COMMENT) + "&pid=" + pid + "&module=" + module + "&op="
			+ op + "&startID=" + startID + "&startTime=" + startTime;
		} else if ("2".equals(code)) {
			params.put("bid", bid);
			url = Utils.allBabyGetActualUrl(Constant.PUBLIC_SHOWLIST_COMMENT, gardeurl) + "&pid=" + pid + "&module="
			+ module + "&op=" + op + "&startID=" + startID + "&startTime=" + startTime;
		} else if("3".equals(code))
		{
			params.put("bid", Constant.BID);
			url = Utils.getActualUrl(Constant.PUBLIC_SHOWLIST_COMMENT) + "pid=" + pid + "&module=" + module
			+ "&tosubmitread=" + 1 + "&startTime=" + startTime + "&startID=" + startID + "&op=" + op;
		}
		else {
			params.put("bid", Constant.BID);
			url = Constant.HEADQUARTERS_INTERFACE + Constant.PUBLIC_COMMENT + "&pid=" + pid + "&module=" + module
			+ "&op=" + op + "&startID=" + startID + "&startTime=" + startTime;
		}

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

	@Override
	public void releaseJson(String json) {
		try {
			Gson gson = new Gson();
			boolean filterResult;
			PublicCommentBean commentBean = gson.fromJson(json, PublicCommentBean.class);
			// When filterStatus returns true, this method fires neither callback.
			filterResult=filterStatus(commentBean.getStatus(),commentBean.getMsg());
			if(!filterResult)
			{
				if("1".equals(commentBean.getStatus()))
				{
					PublicCommentBean.PublicCommentDataBean data  = commentBean.getData();
					// Data missing: success is reported without touching commentList or
					// nextDataList.
					if(data==null)
					{
						try {
							OnSuccessResponse("");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					
					}
					else
					{
						// The list is cleared only once data is present, just before the new page
						// is appended.
						if (isClear.equals("1")) {
							commentList.clear();
						}
						List<PublicCommentBean.PublicCommentDataListBean> commentDataListBeans=commentBean.getData().getDatalist();
						nextDataList=commentBean.getData().getNextDataList();
						if(commentDataListBeans!=null&&commentDataListBeans.size()>0)
						{
							for(int i=0;i<commentDataListBeans.size();i++)
							{
								Map<String, Object> map = new HashMap<String, Object>();
								String contentType=commentDataListBeans.get(i).getContenttype();
								String gid = commentDataListBeans.get(i).getGroupid();
								String uid = commentDataListBeans.get(i).getUid();
								String cuid = commentDataListBeans.get(i).getCuid();
								map.put(commentKey[0], commentDataListBeans.get(i).getId());
								
								// Voice comments hold a resource path, which is expanded into a
								// full URL with zero size arguments.
								if(Constant.VOICE_TYPE.equals(contentType))
								{
									String prevUrl = commentDataListBeans.get(i).getContent();
									String recordUrl = Utils.getWholeResourcePath(context, prevUrl, 0, 0);
									map.put(commentKey[1], recordUrl);
								}
								else
								{
									map.put(commentKey[1], commentDataListBeans.get(i).getContent());
								}
								
								map.put(commentKey[2], commentDataListBeans.get(i).getContenttype());
								map.put(commentKey[3], commentDataListBeans.get(i).getSecond());
								
								// The display name comes from the contact lookup first and falls
								// back to the server's uname.
								String titleName = contastUtil.getContastInfo(uid, 1);
								if(TextUtils.isEmpty(titleName))
								{
									titleName = commentDataListBeans.get(i).getUname();
								}
								String huid = "";
								// In the "class" category the avatar belongs to cuid when it is
								// set, otherwise to uid.
								if(category.equals("class"))
								{
									if(!TextUtils.isEmpty(cuid))
									{
										huid = cuid;
									}
									else
									{
										huid = uid;
									}
								}
								else
								{
									huid = uid;
								}
								String avatarUrl = Utils.getAvatarUrl(context,huid,120, 120);
								map.put(commentKey[4], avatarUrl);
								map.put(commentKey[5], titleName);
								// sname is always empty.
								map.put(commentKey[6], "");
								String time = commentDataListBeans.get(i).getTime();
								// "time" holds the formatted month-day and hour-minute, while
								// "mtime" keeps the raw server value.
								String mTime = Utils.formatTime(time,"MM-dd HH:mm");
								map.put(commentKey[7], mTime);
								map.put(commentKey[8], time);
								map.put(commentKey[9], uid);
								map.put(commentKey[10],gid);
								map.put(commentKey[11],cuid);
								commentList.add(map); 
								
							}
						}
						try {
							OnSuccessResponse("");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				
				}
				else
				{
					// Any status other than "1" is a failure with code 0.
					try {
						OnFailedResponse(0, "", "");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			// Any parsing or mapping error is reported as failure code 0.
			try {
				OnFailedResponse(0, "", "");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}

	}

}
