/*
 * Shows a kindergarten's work gallery in a grid, with pull-down refresh and pull-up paging.
 * Loading waits until the fragment becomes visible: the first visible call schedules a 300 ms
 * timer that posts LAZY_LOADING_MSG, and later visible calls run initData at once. initData reads
 * nid from the "kinder_data" preferences, then either reuses the model's workshowList or sends a
 * request. ProductionKinderGartenModel answers through OnSuccessResponse or OnFailedResponse,
 * which refresh the adapter and end any refresh animation. The paging fields startID, startTime,
 * op and isClear are shared by the refresh listeners, the handler and addMap. Tapping an item
 * opens the detail screen with every loaded id and the tapped position.
 */
package cn.com.evrilor.baby_kindergarten.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import cn.com.selsabex.pull_to_refresh.PullToRefreshView;
import cn.com.evrilor.R;
import cn.com.evrilor.baby_kindergarten.activity.KinderGartenWorkShowDetailActivity;
import cn.com.evrilor.baby_kindergarten.adapter.ProductionKinderGartenAdapter;
import cn.com.evrilor.baby_kindergarten.model.ProductionKinderGartenModel;
import cn.com.evrilor.in.ServerResponse;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.LoadControlUtil;

import com.minerix.xiner.window.XinerWindowManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

@SuppressLint("ValidFragment")
public class ProductionKinderGartenFragment extends Fragment implements PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener, ServerResponse{
	protected static final String STATE_PAUSE_ON_FLING = "STATE_PAUSE_ON_FLING";
	protected static final String STATE_PAUSE_ON_SCROLL = "STATE_PAUSE_ON_SCROLL";
	private Context context;
	private View view;
	/**作品gridView*/
	private GridView worksGridView;
	/**可停靠自动刷新的上下拉控件*/
	private PullToRefreshView worksPullToRefreshView;
	/**
	 * Re-read from preferences on each initData and sent as "nid" with every request.
	 */
	private String nid = "";
	private ProductionKinderGartenAdapter adapter;
	private RelativeLayout contentLayout;
	private RelativeLayout loadingLayout;
	/**加载状态控制*/
	private LoadControlUtil loadControlUtil;
	/**窗口管理类*/
	private XinerWindowManager xinerWindowManager;

	public ProductionKinderGartenFragment() {
	}

	/**
	 * When the system uses the no-argument constructor instead, context stays null until
	 * onCreateView sets it from getActivity().
	 */
	public ProductionKinderGartenFragment(Context context) {
		super();
		this.context = context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (null == context) {
			context = getActivity();
		}
		view = inflater.inflate(R.layout.fragment_kinder_garten_production, null);
		initView(view);
		return view;
	}

	/**model*/
	private ProductionKinderGartenModel productionKinderGartenModel;
	/**启动定时器*/
	private Timer timer;
	/**延迟执行的计时器 */
	private TimerTask doing;

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// timer is only ever assigned below, so after the first visible call it stays set, and
		// each later visible call goes straight to initData.
		if (isVisibleToUser) {
			if (timer != null) {
				initData();
			} else {
				timer = new Timer();
				doing = new TimerTask() {

					@Override
					public void run() {
						// 真正执行加载的是handler，这里只是通知它执行
						handler.sendEmptyMessage(LAZY_LOADING_MSG);
					}
				};
				timer.schedule(doing, 300);
			}
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	public void initView(View view) {
		worksGridView = (GridView) view.findViewById(R.id.kindergarten_detail_works_gridView);
		worksPullToRefreshView = (PullToRefreshView) view.findViewById(R.id.kindergarten_detail_works_pullToRefreshView);
		contentLayout = (RelativeLayout) view.findViewById(R.id.detail_works_content_layout);
		loadingLayout = (RelativeLayout) view.findViewById(R.id.kindergarten_detail_works_loading_layout);
		// LoadControlUtil receives handler and LOAD_MSG; the handler's LOAD_MSG case performs a
		// full reload.
		loadControlUtil = new LoadControlUtil(context, contentLayout, loadingLayout, handler, LOAD_MSG);
		xinerWindowManager = XinerWindowManager.create(context);
		productionKinderGartenModel = new ProductionKinderGartenModel(context);
		productionKinderGartenModel.addResponseListener(this);
		worksPullToRefreshView.setOnHeaderRefreshListener(this);
		worksPullToRefreshView.setOnFooterRefreshListener(this);
	}

	/**常量标识：控制加载状态*/
	private final int LOAD_MSG = 1;
	/**当前fragment可见时，再初始化数据*/
	private final int LAZY_LOADING_MSG = 2;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// A full reload clears the list, resets the cursors, sets isClear and requests again.
			// op, isDownRefresh and isUpRefresh keep their last values, so addMap shows layer 0
			// only if neither refresh flag is set.
			case LOAD_MSG:
				if (productionKinderGartenModel.workshowList.size() > 0) {
					productionKinderGartenModel.workshowList.clear();
				}
				// 重新加载
				startID = "";
				startTime = "";
				isClear = Constant.isClear;
				Map<String, Object> param = addMap();
				productionKinderGartenModel.StartRequest(param);
				break;

			case LAZY_LOADING_MSG:
				initData();
				break;
			}
		}
	};

	/**
	 * When the model already holds items, for example when the tab is shown again, they are shown
	 * without a new request.
	 */
	public void initData() {
		getIntentData();
		if (productionKinderGartenModel.workshowList != null
				&& productionKinderGartenModel.workshowList.size() > 0) {
			loadControlUtil.loadLayer(1);
			refreshAdapter(productionKinderGartenModel.workshowList);
		} else {
			Map<String, Object> param = addMap();
			productionKinderGartenModel.StartRequest(param);
		}
	}

	/**
	 * An empty startID or startTime means the request starts from the beginning; onFooterRefresh
	 * fills both from the last loaded item.
	 */
	private String startID = "";
	private String startTime = "";
	private String op = "";
	protected boolean pauseOnScroll = false;
	protected boolean pauseOnFling = true;

	/**
	 * On the first load this gives op "", startID "", startTime "", the nid from preferences, and
	 * isClear = Constant.unClear. Layer 0 is set only when neither pull refresh is in progress.
	 */
	private Map<String, Object> addMap() {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("op", op);
		param.put("startID", startID);
		param.put("startTime", startTime);
		param.put("nid", nid);
		param.put("isClear", isClear);
		if (!isDownRefresh && !isUpRefresh) {
			loadControlUtil.loadLayer(0);
		}
		return param;
	}

	@Override
	public void OnFailedResponse(int errorNo, String strMsg, String code) throws JSONException {
		if ("NetworkNotConnect".equals(strMsg)) {
			loadControlUtil.loadLayer(2);
		}else {
			loadControlUtil.loadLayer(4);
		}
		// Called on failure as well, so a pull-down or pull-up animation still ends.
		finishRefresh();
	}

	@Override
	public void OnSuccessResponse(String code) throws JSONException {
		if (productionKinderGartenModel.workshowList != null
				&& productionKinderGartenModel.workshowList.size() > 0) {
			refreshAdapter(productionKinderGartenModel.workshowList);
		}else{
			// With no items, nextDataList becomes "0", the adapter is not touched, and layer 5
			// shows "暂无数据".
			productionKinderGartenModel.nextDataList = "0";
			loadControlUtil.loadLayer(5, 0, "暂无数据", "");
		}
		finishRefresh();
	}

	private void getIntentData() {
		SharedPreferences sp = context.getSharedPreferences("kinder_data", Context.MODE_PRIVATE);
		// Falls back to "" when the "kinder_data" preferences have no "nid".
		nid = sp.getString("nid", "");
	}
	/**是否加载完毕*/
	private boolean isComplete = false;
	/**是否下拉刷新*/
	private boolean isDownRefresh = false;
	/**是否上拉加载*/
	private boolean isUpRefresh = false;
	/**
	 * Constant.isClear on a full or pull-down reload, and Constant.unClear on a pull-up page.
	 */
	private String isClear = Constant.unClear;
	private List<Map<String, Object>> idList = new ArrayList<Map<String,Object>>();
	/**
	 * 设置adapter
	 *
	 * @param list
	 */
	private void refreshAdapter(final List<Map<String, Object>> list) {
		// Only the exact string "1" shows the footer and allows paging; any other value, including
		// null, removes the footer and marks loading complete.
		if ("1".equals(productionKinderGartenModel.nextDataList)) {
			worksPullToRefreshView.showFooterView();
			isComplete = false;
		} else {
			worksPullToRefreshView.removeFooterView();
			isComplete = true;
		}
		// The adapter is created once with the model's list and keys; later calls hand the list to
		// upDataList.
		if (adapter == null) {
			adapter = new ProductionKinderGartenAdapter(context, list, productionKinderGartenModel.workshowKey);
			worksGridView.setAdapter(adapter);
		} else {
			adapter.upDataList(list);
		}
		loadControlUtil.loadLayer(1);
		// The listener is replaced on each refresh and reads the model's list at click time, not
		// the list argument.
		worksGridView.setOnItemClickListener(new GridView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				idList.clear();
				// idList follows the grid order, so mPosition indexes the tapped item within it.
				for (int j = 0; j < productionKinderGartenModel.workshowList.size(); j++) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("id", productionKinderGartenModel.workshowList.get(j)
							.get(productionKinderGartenModel.workshowKey[0]));
					idList.add(map);
				}
				Map<String, Object> map = new HashMap<String, Object>();
				// Appending "" turns the id into a String; a missing id becomes "null".
				map.put("id", productionKinderGartenModel.workshowList.get(position)
						.get(productionKinderGartenModel.workshowKey[0])
						+ "");
				map.put("nid", nid);
				map.put("idList", (Serializable)idList);
				map.put("mPosition", position);
				xinerWindowManager.WindowIntentForWard((Activity)context, KinderGartenWorkShowDetailActivity.class, XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true, map);
			}
		});
	}

	private void finishRefresh() {
		// 加载完毕时结束上下拉刷新状态
		if (isDownRefresh) {
			worksPullToRefreshView.onHeaderRefreshComplete();
		} else if (isUpRefresh) {
			worksPullToRefreshView.onFooterRefreshComplete();
		}
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		if (!isComplete) {
			op = Constant.OP_OLD;
			isDownRefresh = false;
			isUpRefresh = true;
			// The cursor comes from the last item: workshowKey[0] gives the id and workshowKey[6]
			// gives the time. With 20 items loaded, index 19 is used. This needs a non-empty list
			// whose values are Strings.
			startID = (String) productionKinderGartenModel.workshowList
					.get(productionKinderGartenModel.workshowList.size() - 1)
					.get(productionKinderGartenModel.workshowKey[0]);
			startTime = (String) productionKinderGartenModel.workshowList
					.get(productionKinderGartenModel.workshowList.size() - 1)
					.get(productionKinderGartenModel.workshowKey[6]);
			isClear = Constant.unClear;
			Map<String, Object> param = addMap();
			productionKinderGartenModel.StartRequest(param);
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Resets the cursors to fetch the newest items and clear the old ones; because
		// isDownRefresh is true, addMap skips layer 0.
		op = Constant.OP_NEW;
		isDownRefresh = true;
		isUpRefresh = false;
		startID = "";
		startTime = "";
		isClear = Constant.isClear;
		Map<String, Object> param = addMap();
		productionKinderGartenModel.StartRequest(param);
	}
}
