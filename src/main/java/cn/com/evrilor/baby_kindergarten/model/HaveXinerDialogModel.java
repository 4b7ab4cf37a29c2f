package cn.com.evrilor.baby_kindergarten.model;

import android.content.Context;
import android.text.TextUtils;

import cn.com.evrilor.R;
import cn.com.evrilor.baby_kindergarten.protocol.HaveXinerDialogAdapterBean;
import cn.com.evrilor.in.DataParseInterface;
import cn.com.evrilor.model.BaseModel;
import cn.com.evrilor.protocol.GetMyattentionDialogueBean;
import cn.com.evrilor.utils.Constant;

import com.google.gson.Gson;
import com.minerix.xiner.http.AjaxCallBack;
import com.minerix.xiner.http.AjaxParams;
import com.minerix.xiner.http.XinerHttp;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 *宝宝园、网上园、已关注园团队的对话
 */
public class HaveXinerDialogModel extends BaseModel implements DataParseInterface{
	private XinerHttp xinerHttp;
	/**
	 * Rows pile up across requests. They are cleared only when setIsClear(true) comes before a
	 * non-empty page.
	 */
	private List<HaveXinerDialogAdapterBean> dialogList = new ArrayList<>();
	private Context context;
	private boolean isClear=false;
	
	public HaveXinerDialogModel(Context context) {
		super(context);
		this.context = context;
		xinerHttp = new XinerHttp(context);
	}

	@Override
	public void StartRequest(Map<String, Object> param) {
		// param must be non-null. nid is appended to the URL as nurseryid.
		String nid = (String) param.get("nid");
		AjaxParams params = new AjaxParams();
		params.put(Constant.ACCESSTOKEN, Constant.KEY);
		String url = Constant.HEADQUARTERS_INTERFACE
				+ Constant.MY_ATTENTION_DIALOGUE_LIST + "&nurseryid=" + nid;
		xinerHttp.post(url, params, new AjaxCallBack<String>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				failedResponse(errorNo, strMsg);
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
			Gson gson = new Gson();
			GetMyattentionDialogueBean dialogueBean = gson.fromJson(json,
					GetMyattentionDialogueBean.class);
			// A null parse result reaches neither callback.
			if (dialogueBean != null) {
				boolean filter = filterStatus(dialogueBean.getStatus(),
						dialogueBean.getMsg());
				if (filter) {
					return;
				}
				if ("1".equals(dialogueBean.getStatus())) {
					List<GetMyattentionDialogueBean.GetMyattentionDialogueListBean> dialogueListBean = dialogueBean
							.getData().getDatalist();
					if (dialogueListBean != null && dialogueListBean.size() > 0) {
						// The flag is used once and reset, so later pages append. An empty page
						// leaves the flag set for the next one.
						if (isClear) {
							isClear = false;
							dialogList.clear();
						}
						for (int i = 0; i < dialogueListBean.size(); i++) {
							HaveXinerDialogAdapterBean adapterBean = new HaveXinerDialogAdapterBean();
							adapterBean.setId(dialogueListBean.get(i).getId());
							adapterBean.setUid(dialogueListBean.get(i).getUid());
							adapterBean.setRid(dialogueListBean.get(i).getRid());
							adapterBean.setContent(dialogueListBean.get(i)
									.getContent());
							adapterBean.setTime(dialogueListBean.get(i)
									.getTime());
							dialogList.add(adapterBean);
						}
					}
					// Success is reported even when the page had no rows.
					successResponse();
				} else{
					String msg = TextUtils.isEmpty(dialogueBean.getMsg()) ? context
							.getString(R.string.data_load_failed_warning)
							: dialogueBean.getMsg();
					failedResponse(0, msg);
				}
			}
		} catch (Exception e) {
			failedResponse(0, context.getString(R.string.data_load_failed_warning));
			e.fillInStackTrace();
		}
	}

	private void failedResponse(int errorNo, String msg) {
		try {
			OnFailedResponse(errorNo, msg, "haveXinerDialog");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void successResponse() {
		try {
			OnSuccessResponse("haveXinerDialog");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the live list that later responses keep changing.
	 */
	public List<HaveXinerDialogAdapterBean> getList() {
		return dialogList;
	}
	
	public void setIsClear(boolean isClear) {
		this.isClear=isClear;
	}
}
