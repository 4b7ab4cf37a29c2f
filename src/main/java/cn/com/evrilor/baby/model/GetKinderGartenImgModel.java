/*
 * Fetches the image list of the kindergarten identified by Constant.BID. Each non-empty content
 * path is expanded to a full resource URL, and each image is cached as a KindergartenImageTable
 * keyed by BID+UID and appended to the public imgList. StartRequest posts the request and hands
 * the body to releaseJson. A status-1 response reports success even when it carries no data; a
 * network error, a non-1 status or any parse exception reports failure with an empty last
 * argument.
 */
package cn.com.evrilor.baby.model;

import android.content.Context;
import android.text.TextUtils;

import cn.com.evrilor.baby_kindergarten.protocol.KindergartenImagBean;
import cn.com.evrilor.data_base.KindergartenImageTable;
import cn.com.evrilor.in.DataParseInterface;
import cn.com.evrilor.model.BaseModel;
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
 * 绑定幼儿园轮播图的Model
 */
public class GetKinderGartenImgModel extends BaseModel implements
		DataParseInterface {

	private Context context;
	private XinerHttp xinerHttp;
	public CacheUtil cacheUtil;
	/**
	 * Appended to on each successful response and never cleared here, so repeated calls add to
	 * rows from earlier calls.
	 */
	public List<KindergartenImageTable> imgList = new ArrayList<KindergartenImageTable>();

	public GetKinderGartenImgModel(Context context) {
		super(context);
		this.context = context;
		xinerHttp = new XinerHttp(context);
		cacheUtil = new CacheUtil(0, 1, context);
	}

	@Override
	public void StartRequest(Map<String, Object> param) {
		AjaxParams params = new AjaxParams();
		params.put(Constant.ACCESSTOKEN, Constant.KEY);
		// Unlike the paging values of other requests, bid is sent in the POST body alongside the
		// access token.
		params.put("bid", Constant.BID);
		// The endpoint is built from the module and action pair by Utils.getActualUrl.
		String url = Utils.getActualUrl("mod=global&act=getNurseryImage");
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
			KindergartenImagBean kindergartenImagBean = gson.fromJson(json,
					KindergartenImagBean.class);
			// A null parse result from an empty body throws here and is reported through
			// failedResponse.
			boolean tempStatus = filterStatus(kindergartenImagBean.getStatus(),
					kindergartenImagBean.getMsg());
			//filterStatus返回true时不再处理
			if (!tempStatus){
				if ("1".equals(kindergartenImagBean.getStatus())) {
					List<KindergartenImagBean.KindergartenImagListBean> data = kindergartenImagBean
							.getData();
					// A status-1 response with null data reports success and adds no images.
					if (data != null) {
						for (int i = 0; i < data.size(); i++) {
							KindergartenImageTable kindergartenImage = new KindergartenImageTable();
							String content = data.get(i).getContent();
							// Empty content is stored as an empty string and is not expanded into
							// a resource path.
							if (TextUtils.isEmpty(content)) {
								content = "";
							}else {
								content = Utils.getWholeResourcePath(context, data.get(i).getContent(), Constant.WIDTH, Constant.WIDTH);
							}
							kindergartenImage.setContent(content);
							kindergartenImage
									.setCode(Constant.BID + Constant.UID);
							cacheUtil.saveCache(kindergartenImage,
									Constant.EXPIRATION_TIME);
							imgList.add(kindergartenImage);
						}
						try {
							OnSuccessResponse("");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						try {
							OnSuccessResponse("");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				} else {
					try {
						String msg = kindergartenImagBean.getMsg();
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

	/**
	 * Reports failure with code 0 and the fixed message "数据加载失败" (data load failed).
	 */
	private void failedResponse() {
		try {
			OnFailedResponse(0, "数据加载失败", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
