package cn.com.evrilor.baby_kindergarten.model;

import android.content.Context;
import android.text.TextUtils;

import cn.com.evrilor.R;
import cn.com.evrilor.baby_kindergarten.protocol.GardenAllLettersBean;
import cn.com.evrilor.baby_kindergarten.protocol.HaveXinerListAdapterBean;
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
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 *宝宝园、已关注的园团队列表
 */
public class HaveXinerListModel extends BaseModel implements DataParseInterface {
    private NewMsgUtil newMsgUtil;
    private XinerHttp xinerHttp;
	/**
	 * Nothing in this class clears this list, so each successful response appends to the earlier
	 * rows.
	 */
	private List<HaveXinerListAdapterBean> haveXinerList = new ArrayList<HaveXinerListAdapterBean>();
	private Context context;

    public HaveXinerListModel(Context context) {
        super(context);
        this.context = context;
        newMsgUtil = new NewMsgUtil(context);
        xinerHttp = new XinerHttp(context);
    }

	@Override
	public void StartRequest(Map<String, Object> param) {
		// param is not read. Only the access token is posted.
		AjaxParams params = new AjaxParams();
		params.put(Constant.ACCESSTOKEN, Constant.KEY);
		String url = Constant.HEADQUARTERS_INTERFACE
				+ Constant.GARDEN_ALL_LETTERS_LIST;
		xinerHttp.post(url, params, new AjaxCallBack<String>() {
			@Override
			public void onLoading(long count, long current) {
				super.onLoading(count, current);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				failedResponse(errorNo, strMsg);
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				releaseJson(t);
			}
		});
	}

	@Override
	public void releaseJson(String json) {
		try {
			Gson gson = new Gson();
			GardenAllLettersBean haveXinerBean = gson.fromJson(json,
					GardenAllLettersBean.class);
			if (haveXinerBean != null) {
				boolean filter = filterStatus(haveXinerBean.getStatus(),
						haveXinerBean.getMsg());
				if (filter) {
					return;
				}
				if ("1".equals(haveXinerBean.getStatus())) {
					List<GardenAllLettersBean.GardenAllLettersListBean> kindergartenList = haveXinerBean
							.getData();
					if (kindergartenList != null && kindergartenList.size() > 0) {
						for (int i = 0; i < kindergartenList.size(); i++) {
							String time = Utils.formatTime(kindergartenList
									.get(i).getTime(), "yyyy-MM-dd");
							String picurl = kindergartenList.get(i).getLogo();
							// The logo path is resolved at 60 by 60.
							String logo = Utils.getWholeResourcePath(context,
									picurl, 60, 60);
							String nurseryId = kindergartenList.get(i)
									.getNurseryid();
							HaveXinerListAdapterBean adapterBean = new HaveXinerListAdapterBean();
							adapterBean.setId(nurseryId);
							adapterBean.setUid(Constant.UID);
							adapterBean.setLogo(logo);
							adapterBean.setName(kindergartenList.get(i)
									.getName());
							adapterBean.setContent(kindergartenList.get(i)
									.getContent());
							adapterBean.setTime(time);
							// Alternates by position within this response: indexes 0, 1, 2 get
							// "0", "1", "0". The index restarts at 0 for every response.
							if (i % 2 == 0) {
								adapterBean.setRensoming("0");
							} else {
								adapterBean.setRensoming("1");
							}
							// Unread count per nursery from NewMsgUtil, type 8 with key "3"; empty
							// becomes "0".
							String msgpromop = setPrompt(nurseryId,
									1);
							adapterBean.setMsgpromop(msgpromop);
							haveXinerList.add(adapterBean);
						}
					}
					successResponse();
				} else {
					String msg = TextUtils.isEmpty(haveXinerBean.getMsg()) ? context
							.getString(R.string.data_load_failed_warning)
							: haveXinerBean.getMsg();
					failedResponse(0, msg);
				}
			} else {
				failedResponse(0,
						context.getString(R.string.data_load_failed_warning));
			}
		} catch (Exception e) {
			failedResponse(0,
					context.getString(R.string.data_load_failed_warning));
			e.printStackTrace();
		}
	}

	/**
	 * shodel为1时从newMsgUtil读取消息提示数量，为2时清除消息提示
	 * @param fid
	 * @return
	 */
	private String setPrompt(String fid, int shodel) {
		String msgpromop = "0";
		switch (shodel) {
		case 1:
			msgpromop = newMsgUtil.getNewMsg(8,
					fid, "3");
			msgpromop = TextUtils.isEmpty(msgpromop) ? "0" : msgpromop;
			break;
		case 2:
			newMsgUtil.ClearMessage(8,
					fid, "3");
			break;
		default:
			break;
		}
		return msgpromop;
	}

	/**
	 * Anything thrown by OnFailedResponse is logged here, so it never leaves the HTTP callback.
	 */
	private void failedResponse(int errorNo, String msg) {
		try {
			OnFailedResponse(errorNo, msg, "haveXinerList");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void successResponse() {
		try {
			OnSuccessResponse("haveXinerList");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

    /**
     * Returns the live list that later responses keep appending to.
     */
    public List<HaveXinerListAdapterBean> getList() {
        return haveXinerList;
    }

}
