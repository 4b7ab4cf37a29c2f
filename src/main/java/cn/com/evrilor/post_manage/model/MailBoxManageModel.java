/*
 * Loads the member list of one mailbox. StartRequest stores bid, boxnum and bname in fields and
 * posts to the check-list endpoint with bid and boxnum appended to the URL. The callback passes
 * the reply to releaseJson, which parses it with Gson and adds one map per qualifying member to
 * mailBoxList. Each map combines the stored bid, bname and boxnum with the member's relation, uid,
 * status, username and avatar URL. Success and failure are both reported with an empty code.
 */
package cn.com.evrilor.post_manage.model;

import android.content.Context;

import cn.com.evrilor.baby_kindergarten.protocol.GetCheckListBean;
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

public class MailBoxManageModel extends BaseModel implements DataParseInterface{
	
	private XinerHttp xinerHttp;
	private Context context;
	/**
	 * bid, boxnum and bname are set by StartRequest and read in releaseJson. Each row therefore
	 * carries the values of the most recent request at the time its reply is processed.
	 */
	private String bid = "";
	private String boxnum = "";
	private String bname = "";
	
	public List<Map<String, Object>> mailBoxList = new ArrayList<Map<String, Object>>();
	/**
	 * Keys for each mailBoxList row, in the order they are filled. Index 4 is the member uid and
	 * index 7 the avatar URL.
	 */
	public String[] mailBoxKey = { "bid", "bname","boxnum", "relation","uid","status","username","img"};
	
	
	/**
	 * 构造方法
	 * 
	 * @param context
	 */
	public MailBoxManageModel(Context context) {
		super(context);
		this.context = context;
		xinerHttp = new XinerHttp(context);
	}

	@Override
	public void StartRequest(Map<String, Object> params) {
		if(params == null){
			failedResponse();
		}else{
			boxnum = String.valueOf(params.get("boxnum"));
			bid = String.valueOf(params.get("bid"));
			bname = String.valueOf(params.get("bname"));
			
			AjaxParams paramss = new AjaxParams();
			paramss.put(Constant.ACCESSTOKEN, Constant.KEY);
			
			// bid and boxnum travel in the URL query, not in the form body. The text
			// "id=...&boxnum=..." is appended directly, so any separator needed before it has to
			// come from GET_CHECK_LIST itself.
			String url = Constant.HEADQUARTERS_INTERFACE + Constant.GET_CHECK_LIST  + "id=" + bid + "&" + "boxnum=" + boxnum;
			
			xinerHttp.post(url, paramss, new AjaxCallBack<String>() {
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
			GetCheckListBean listBean = gson.fromJson(json, GetCheckListBean.class);
			
			boolean filterResult = filterStatus(listBean.getStatus(), listBean.getMsg());
			if (!filterResult) {
				if ("1".equals(listBean.getStatus())) {
					List<GetCheckListBean.GetCheckListDataBean> listDataBean = listBean.getData();
					// Unlike the relation model, a null or empty list is not an error here. The
					// code falls through to OnSuccessResponse and leaves mailBoxList unchanged.
					if(listDataBean != null && listDataBean.size() > 0){
						
						for(int i = 0;i < listDataBean.size();i++){
							// Only approved members other than the current user and the admin
							if("1".equals(listDataBean.get(i).getStatus()) && !Constant.UID.equals(listDataBean.get(i).getUid()) && !"1".equals(listDataBean.get(i).getAdmin())){
								Map<String, Object> map = new HashMap<String, Object>();
								map.put(mailBoxKey[0], bid);
								map.put(mailBoxKey[1], bname);
								map.put(mailBoxKey[2], boxnum);
								map.put(mailBoxKey[3], listDataBean.get(i).getRelation());
								map.put(mailBoxKey[4], listDataBean.get(i).getUid());
								// Builds this member's avatar URL from the uid, requested at 120
								// by 120.
								String HeadImgPath = Utils.getAvatarUrl(context, listDataBean.get(i).getUid(), 120, 120);
								map.put(mailBoxKey[5], listDataBean.get(i).getStatus());
								map.put(mailBoxKey[6], listDataBean.get(i).getUsername());
								map.put(mailBoxKey[7], HeadImgPath);
								mailBoxList.add(map);
							}
						}
						
					}
					try {
						OnSuccessResponse("");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					try {
						String msg = listBean.getMsg();
						OnFailedResponse(0, msg, "");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			// Parse errors, and null fields that throw while rows are built, end in the generic
			// failure. Rows added before the exception stay in mailBoxList.
			failedResponse();
		}
	}

	private void failedResponse() {
		try {
			OnFailedResponse(0, "数据获取失败", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
