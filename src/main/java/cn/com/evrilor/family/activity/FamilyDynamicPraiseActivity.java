package cn.com.evrilor.family.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.com.selsabex.pull_to_refresh.PullToRefreshView;
import cn.com.evrilor.BaseActivity;
import cn.com.evrilor.R;
import cn.com.evrilor.family.adapter.DynamicPraiseAdapter;
import cn.com.evrilor.family.model.FamilyDynamicPraiseModel;
import cn.com.evrilor.in.ActivityInterface;
import cn.com.evrilor.in.ServerResponse;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.LoadControlUtil;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.Utils;

import com.minerix.xiner.uibind.ViewInject;
import com.minerix.xiner.uibind.XinerActivity;
import com.minerix.xiner.window.XinerWindowManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * Lists who praised one dynamic. Pull-down reloads from the newest entry; pull-up asks for entries
 * older than the last row held.
 */
public class FamilyDynamicPraiseActivity extends BaseActivity implements
		ActivityInterface, PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener, ServerResponse {
	@ViewInject(click = "familyDynamicPraiseClick", id = R.id.title_left_imageButton)
	private ImageView backButton;
	@ViewInject(id = R.id.family_dynamic_praise_content_layout)
	private RelativeLayout contentLayout;
	@ViewInject(id = R.id.family_dynamic_praise_listView)
	private ListView contentListView;
	@ViewInject(id = R.id.family_dynamic_praise_loading_layout)
	private RelativeLayout loadingLayout;
	@ViewInject(id = R.id.title_main_textView)
	private MyTextView title;
	@ViewInject(id = R.id.family_dynamic_praise_pulltorefreshview)
	private PullToRefreshView contentPullToRefreshView;

	// 监听控制对象
	private LoadControlUtil loadControlUtil;
	// 赞列表数据模型
	private FamilyDynamicPraiseModel familyDynamicPraiseModel;
	private XinerWindowManager xinerWindowManager;
	// 适配器
	private DynamicPraiseAdapter adapter;

	// 动态的id
	private String id = "";
	// 请求动态的类型
	private String op = "";
	// 最后刷新的那条数据的ID
	private String startID = "";
	// 最后刷新的那条数据的时间
	private String startTime = "";
	// 是否可以上拉刷新
	private String nextDataList = "0";

	// 是否已加载完全部数据
	private boolean isComplete = false;
	// 下拉刷新
	private boolean isDownRefresh = false;
	// 上拉刷新
	private boolean isUpRefresh = false;

	// 自定义消息类型
	// 加载数据
	private final int LOAD_MSG = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_family_dynamic_praise);
		XinerActivity.initInjectedView(this);
		initView();
		initData();
	}

	public FamilyDynamicPraiseActivity() {

	}

	@Override
	public void initView() {
		xinerWindowManager = XinerWindowManager.create(this);
		familyDynamicPraiseModel = new FamilyDynamicPraiseModel(this);
		familyDynamicPraiseModel.addResponseListener(this);
		backButton.setVisibility(View.VISIBLE);
		backButton.setBackgroundResource(R.drawable.back_xiner_click_file);
		title.setVisibility(View.VISIBLE);
		contentPullToRefreshView.setOnHeaderRefreshListener(this);
		contentPullToRefreshView.setOnFooterRefreshListener(this);
		loadControlUtil = new LoadControlUtil(this, contentLayout,
				loadingLayout, handler, LOAD_MSG);
		// 获取intent传递的参数
		id = String.valueOf(xinerWindowManager.getIntentParam(this).get("id"));
	}

	@Override
	public void initData() {
		// The first request goes out with op and both cursors empty.
		Map<String, Object> param = addMap();
		familyDynamicPraiseModel.StartRequest(param);
	}

	/**
	 * 
	 * <p>
	 * Description:组装传给后台的参数
	 * <p>
	 */
	private Map<String, Object> addMap() {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("pid", id);
		param.put("op", op);
		param.put("startID", startID);
		param.put("startTime", startTime);
		// The full loading layer appears only when neither pull refresh is running; pull refreshes
		// show their own animation instead.
		if (!isDownRefresh && !isUpRefresh)
			loadControlUtil.loadLayer(0);
		return param;
	}

	@Override
	public void OnFailedResponse(int errorNo, String strMsg, String code)
			throws JSONException {
		// A network-unavailable failure gets a different layer from other failures.
		if ("NetworkNotConnect".equals(strMsg)) {
			loadControlUtil.loadLayer(2);
		} else {
			loadControlUtil.loadLayer(4);
		}
		finishRefresh();
	}

	@Override
	public void OnSuccessResponse(String code) throws JSONException {
		if (familyDynamicPraiseModel.familyDynamicPraiseList == null
				|| familyDynamicPraiseModel.familyDynamicPraiseList.size() == 0) {
			// A null or empty list counts as zero praises and shows "0人赞".
			nextDataList = "0";
			contentPullToRefreshView.removeFooterView();
			isComplete = true;
			title.setText("0人赞");
			loadControlUtil.loadLayer(1);
		} else {
			chooseAdapter();
		}
		finishRefresh();
	}

	/**
	 * 
	 * <p>
	 * Description:数据加载完成后选配适配器
	 * <p>
	 */
	private void chooseAdapter() {
		// 1为可以刷新，0为不可以
		if ("0".equals(nextDataList)) {
			contentPullToRefreshView.removeFooterView();
			isComplete = true;
		} else if ("1".equals(nextDataList)) {
			contentPullToRefreshView.showFooterView();
			isComplete = false;
		}
		// The count is the number of rows in the model list.
		title.setText(String.valueOf(familyDynamicPraiseModel.familyDynamicPraiseList
				.size()) + "人赞");
		// The adapter is built once with the model's Key; later responses only swap the list.
		if (adapter == null) {
			adapter = new DynamicPraiseAdapter(this,
					familyDynamicPraiseModel.familyDynamicPraiseList,
					familyDynamicPraiseModel.Key);
			contentListView.setAdapter(adapter);
		} else {
			adapter.upDataList(familyDynamicPraiseModel.familyDynamicPraiseList);
		}
		loadControlUtil.loadLayer(1);
	}

	/**
	 * 自定义消息
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 加载数据
			case LOAD_MSG:
				// Retry from the load layer restarts from the newest entry. The refresh flags are
				// not reset, so after a pull refresh this reload shows no loading layer.
				op = Constant.OP_NEW;
				startID = "";
				startTime = "";
				familyDynamicPraiseModel.familyDynamicPraiseList.clear();
				Map<String, Object> param = addMap();
				familyDynamicPraiseModel.StartRequest(param);
				break;

			}
		}
	};

	/**
	 * 
	 * <p>
	 * Description:按钮监听
	 * <p>
	 */
	public void familyDynamicPraiseClick(View v) {
		// A second tap too soon after the first is ignored.
		if (!Utils.isFastDoubleClick()) {
			switch (v.getId()) {
			// 返回
			case R.id.title_left_imageButton:
				backToParent();
				break;
			}
		}
	}

	/**
	 * 
	 * <p>
	 * Description:上拉，下拉刷新控件结束动画的控制
	 * <p>
	 */
	private void finishRefresh() {
		// Only the running animation is ended; a plain load with both flags false ends none.
		if (isDownRefresh) {
			contentPullToRefreshView.onHeaderRefreshComplete();
		} else if (isUpRefresh) {
			contentPullToRefreshView.onFooterRefreshComplete();
		}
	}

	/**
	 * 返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed and takes the same exit as the title button.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			backToParent();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * 返回上一页
	 */
	private void backToParent() {
		xinerWindowManager.WindowBack(this, XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT, true);
	}

	/**
	 * 上拉刷新
	 */
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Once isComplete is set, a pull-up sends no request.
		if (!isComplete) {
			op = Constant.OP_OLD;
			isDownRefresh = false;
			isUpRefresh = true;
			// The cursors come from the last row, Key[0] and Key[4], and must be Strings. The list
			// must hold a row, or get(size() - 1) throws.
			startID = (String) familyDynamicPraiseModel.familyDynamicPraiseList.get(
					familyDynamicPraiseModel.familyDynamicPraiseList.size() - 1)
					.get(familyDynamicPraiseModel.Key[0]);
			startTime = (String) familyDynamicPraiseModel.familyDynamicPraiseList.get(
					familyDynamicPraiseModel.familyDynamicPraiseList.size() - 1)
					.get(familyDynamicPraiseModel.Key[4]);
			Map<String, Object> param = addMap();
			familyDynamicPraiseModel.StartRequest(param);
		}
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Pull-down resets op and both cursors and clears the rows before asking again.
		op = Constant.OP_NEW;
		isDownRefresh = true;
		isUpRefresh = false;
		startID = "";
		startTime = "";
		familyDynamicPraiseModel.familyDynamicPraiseList.clear();
		Map<String, Object> param = addMap();
		familyDynamicPraiseModel.StartRequest(param);
	}
}
