/*
 * Loads the kindergarten introduction entries for the current BID and UID, preferring cached rows.
 * loadData calls getCache, which fills list from the cache and sets the fragment's load view. If
 * any row exists it reports success at once; otherwise it posts to the intro list endpoint.
 * releaseJson converts each returned item into a ParkIntroductionTable row, saves it with
 * EXPIRATION_TIME_ONE_DAY, appends it to list and then reports success.
 */
package cn.com.evrilor.announcement.model;

import android.content.Context;
import android.text.TextUtils;

import cn.com.evrilor.announcement.fragment.ParkIntroductionFragment;
import cn.com.evrilor.baby_kindergarten.protocol.GartenIntroduceBean;
import cn.com.evrilor.baby_kindergarten.protocol.GartenIntroduceChildBean;
import cn.com.evrilor.data_base.ParkIntroductionTable;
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
 * 园所介绍的Model类
 */
public class ParkIntroductionModel extends BaseModel implements
		DataParseInterface {

	/**
	 * Used to build full picture paths from the relative ones in the reply.
	 */
	private Context context;
	// 网络请求工具
	private XinerHttp xinerHttp;

	private GartenIntroduceBean introduceBean;

	private List<GartenIntroduceChildBean> introduceChildBeans;

	// 适配器中对应的字段的数据类型
	public List<ParkIntroductionTable> list = new ArrayList<ParkIntroductionTable>();

	// 是否有缓存数据
	private boolean isHaveCache;

	private CacheUtil cacheUtil;

	public ParkIntroductionModel(Context context) {
		super(context);
		this.context = context;
		xinerHttp = new XinerHttp(context);
		cacheUtil = new CacheUtil(0, 1, context);
	}

	/**
	 * 取得数据的方法
	 * 
	 * @param map 请求参数
	 */
	public void loadData(Map<String, Object> map) {

		// 初始化缓存数据
		getCache();

		// Any cached row skips the request entirely, so the server is asked only when the cache
		// has no rows for this code.
		if (isHaveCache) {
			try {
				OnSuccessResponse("");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			// StartRequest does not read the map; only the token and bid are sent.
			StartRequest(map);
		}
	}

	@Override
	public void StartRequest(Map<String, Object> map) {
		// 封装请求的URL地址
		String url = Utils.getActualUrl("mod=intro&act=getlist");

		// 封装请求的参数
		AjaxParams params = new AjaxParams();
		params.put(Constant.ACCESSTOKEN, Constant.KEY);
		params.put("bid", Constant.BID);

		// 进行于服务器的交互操作
		xinerHttp.post(url, params, new AjaxCallBack<String>() {
			@Override
			public void onLoading(long count, long current) {
				super.onLoading(count, current);
			}

			@Override
			public void onSuccess(String result) {
				releaseJson(result);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {

				// The failure is reported before the library's own onFailure runs.
				try {
					OnFailedResponse(errorNo, strMsg, "");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				super.onFailure(t, errorNo, strMsg);
			}
		});

	}

	@Override
	public void releaseJson(String content) {
		try {
			Gson gson = new Gson();
			introduceBean = gson.fromJson(content, GartenIntroduceBean.class);
			// 判断是否能正常解析
			if (introduceBean == null) {
				// Unlike the announcement model, an empty or unparsable reply is reported as a
				// failure with an empty message.
				OnFailedResponse(0, "", "");
			} else {

				boolean status = filterStatus(introduceBean.getStatus(),
						introduceBean.getMsg());

				// When filterStatus returns true, nothing further is reported from this method.
				if (!status) {
					if ("1".equals(introduceBean
							.getStatus())) {

						introduceChildBeans = introduceBean.getData();

						// 判断该解析到的集合是否为null
						if (introduceChildBeans != null
								&& introduceChildBeans.size() > 0) {
							// Rows are appended to the fresh empty list made by getCache, because
							// this path runs only after a cache miss.
							for (int i = 0; i < introduceChildBeans.size(); i++) {

								ParkIntroductionTable parkIntroductionTable = new ParkIntroductionTable();

								parkIntroductionTable.setCode(new StringBuilder(
										String.valueOf(Constant.BID)).append(
										Constant.UID).toString());
								parkIntroductionTable
										.setPid(introduceChildBeans.get(i)
												.getId());
								parkIntroductionTable
										.setUid(introduceChildBeans.get(i)
												.getUid());
								parkIntroductionTable
										.setUname(introduceChildBeans.get(i)
												.getUname());
								parkIntroductionTable
										.setTitle(introduceChildBeans.get(i)
												.getTitle());
								String picUrl = introduceChildBeans.get(i)
										.getPic();
								// An empty picture value stays empty; otherwise it is expanded
								// through getWholeResourcePath with Constant.WIDTH and 300.
								if (TextUtils.isEmpty(picUrl)) {
									picUrl = "";
								} else {
									picUrl = Utils.getWholeResourcePath(
											context, picUrl, Constant.WIDTH,
											300);
								}

								parkIntroductionTable.setPic(picUrl);

								parkIntroductionTable
										.setContent(introduceChildBeans.get(i)
												.getContent());
								parkIntroductionTable
										.setTime(introduceChildBeans.get(i)
												.getTime());
								parkIntroductionTable
										.setNurseryid(introduceChildBeans
												.get(i).getNurseryid());
								parkIntroductionTable
										.setScopeid(introduceChildBeans.get(i)
												.getScopeid());

								// 保存数据缓存
								cacheUtil.saveCache(parkIntroductionTable,
										Constant.EXPIRATION_TIME_ONE_DAY);

								list.add(parkIntroductionTable);
							}
						}

						// Success is reported even when the reply held no items; list then stays
						// empty.
						OnSuccessResponse("");

					} else {
						OnFailedResponse(0, introduceBean.getMsg(), "");

					}
				}

			}
		} catch (Exception e) {
			try {
				// Falls back to an empty message when the exception came before a bean was parsed.
				OnFailedResponse(0, introduceBean == null ? ""
						: introduceBean.getMsg(), "");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
	}

	/**
	 * Reads rows whose code equals BID followed by UID, for example "1234" for BID 12 and UID 34.
	 */
	private void getCache() {

		ParkIntroductionTable parkIntroductionTable = new ParkIntroductionTable();

		// 获取查询缓存的条件
		String where = "code="
				+ Utils.quote(new StringBuilder(String.valueOf(Constant.BID))
						.append(Constant.UID).toString());

		list = (List<ParkIntroductionTable>) cacheUtil.getCacheForWhere(
				ParkIntroductionTable.class, parkIntroductionTable, where);
		// 判断是否有缓存数据
		// 有，则把缓存数据填入当前适配器
		if (list != null && list.size() > 0) {
			isHaveCache = true;
			// The load view is told whether cached content exists: true on a hit, false on a miss.
			ParkIntroductionFragment.showLoadView(true);
		} else {
			// 没有，则初始化适配器，用来接收解析到的数据
			isHaveCache = false;
			ParkIntroductionFragment.showLoadView(false);
			list = new ArrayList<ParkIntroductionTable>();
		}
	}

}
