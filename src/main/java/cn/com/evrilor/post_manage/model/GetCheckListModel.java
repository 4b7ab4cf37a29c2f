/*
 * Loads the pending application list for one box and turns each entry into a map row in
 * mailBoxList for the caller to display. StartRequest stores bid, bname, boxnum and isClear in
 * fields because releaseJson runs later in the HTTP callback: it copies the first three into every
 * row and uses isClear to choose between replacing and appending. With isClear "1" the list is
 * emptied and NewMsgUtil.ClearMessage is called for this bid. Any other value appends the new
 * entries to the existing rows. All callbacks carry an empty tag.
 */
package cn.com.evrilor.post_manage.model;

import android.content.Context;
import android.text.TextUtils;

import cn.com.evrilor.baby_kindergarten.protocol.GetCheckListBean;
import cn.com.evrilor.in.DataParseInterface;
import cn.com.evrilor.model.BaseModel;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.NewMsgUtil;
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
 * 邮局管理-获取申请列表
 * 
 */
public class GetCheckListModel extends BaseModel implements DataParseInterface {
	private XinerHttp xinerHttp;
	private Context mContext;
	/**
	 * Rows accumulate across calls. The caller reads this same list after OnSuccessResponse.
	 */
	public List<Map<String, Object>> mailBoxList = new ArrayList<Map<String, Object>>();
	/**
	 * Rows are filled by index, from mailBoxKey[0] for bid through mailBoxKey[8] for the admin id.
	 * Reordering this array changes which value lands under which key.
	 */
	public String[] mailBoxKey = { "bid", "bname", "boxnum", "relation", "uid", "status", "username", "img", "adminid"};
	private String bid = "";
	private String boxnum = "";
	private String bname = "" ;
	private String isClear = "" ;

	public GetCheckListModel(Context mContext) {
		super(mContext);
		this.mContext = mContext;
		xinerHttp = new XinerHttp(mContext);
	}

	@Override
	public void StartRequest(Map<String, Object> params) {
		if(params == null) {
			failedResponse();
		}else {
			boxnum = String.valueOf(params.get("boxnum"));
			bid = String.valueOf(params.get("bid"));
			bname = String.valueOf(params.get("bname"));
			// A missing isClear key becomes the text "null", which is not "1", so the request
			// appends instead of replacing.
			isClear = String.valueOf(params.get("isClear"));
			
			AjaxParams ajaxParams = new AjaxParams();
			ajaxParams.put(Constant.ACCESSTOKEN, Constant.KEY);
			// bid is sent as the id query parameter, together with boxnum.
			String getCheckListUrl = Constant.HEADQUARTERS_INTERFACE + Constant.GET_CHECK_LIST + "&id=" + bid +"&boxnum=" + boxnum;
			xinerHttp.post(getCheckListUrl, ajaxParams, new AjaxCallBack<String>() {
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
			GetCheckListBean getCheckListBean = gson.fromJson(json, GetCheckListBean.class);
			boolean filterResult = filterStatus(getCheckListBean.getStatus(), getCheckListBean.getMsg());
			if (!filterResult) {
				if ("1".equals(getCheckListBean.getStatus())) {
					List<GetCheckListBean.GetCheckListDataBean> listDataBean = getCheckListBean.getData();
					if(isClear.equals("1")) {
						mailBoxList.clear();
						// Clearing happens only once a successful reply has arrived, so the old
						// rows stay visible when the refresh fails; an empty reply empties the list.
						NewMsgUtil newMsgUtil = new NewMsgUtil(mContext);
						newMsgUtil.ClearMessage(30,bid,"1");
					}
					// An empty or null list adds no rows and still reports success.
					if (listDataBean != null && listDataBean.size() > 0) {
						// Example: a reply with two entries and isClear "1" leaves exactly two
						// rows. A reply with two entries, isClear "0" and three rows already
						// present leaves five rows.
						for (int i = 0; i < listDataBean.size(); i++) {
							Map<String, Object> mailBoxMap = new HashMap<String, Object>();
							mailBoxMap.put(mailBoxKey[0], bid);
							mailBoxMap.put(mailBoxKey[1], bname);
							mailBoxMap.put(mailBoxKey[2], boxnum);
							mailBoxMap.put(mailBoxKey[3], listDataBean.get(i).getRelation());
							mailBoxMap.put(mailBoxKey[4], listDataBean.get(i).getUid());
							// The avatar URL is built from the uid at 120 by 120 rather than taken
							// from the reply.
							String HeadImgPath = Utils.getAvatarUrl(mContext, listDataBean.get(i).getUid(), 120, 120);
							mailBoxMap.put(mailBoxKey[5], listDataBean.get(i).getStatus());
							mailBoxMap.put(mailBoxKey[6], listDataBean.get(i).getUsername());
							mailBoxMap.put(mailBoxKey[7], HeadImgPath);
							String adminid = listDataBean.get(i).getAdmin();
							// A null or empty admin field is stored as "", so code reading a row
							// never gets null under adminid.
							if (TextUtils.isEmpty(adminid)) {
								adminid = "";
							}
							mailBoxMap.put(mailBoxKey[8], adminid);
							mailBoxList.add(mailBoxMap);
						}
					}
					try {
						OnSuccessResponse("");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					try {
						String msg = getCheckListBean.getMsg();
						OnFailedResponse(0, msg, "");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			failedResponse();
		}
	}
	
	private void failedResponse() {
		try {
			OnFailedResponse(0, "获取数据失败", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
