/*
 * Shows a pull-to-refresh list of bedtime reading items loaded through ReadBeforeBedModel, and
 * opens ReadDetailActivity when a row is tapped. onCreate injects the views, initView wires the
 * refresh listeners and a LoadControlUtil that can post LOAD_MSG back to the handler, and initData
 * sends the first request. Results arrive in OnSuccessResponse or OnFailedResponse, which pick the
 * layer LoadControlUtil shows, fill or update the adapter, and end whichever refresh gesture
 * started the request. The op, startID, startTime and isClear fields carry the paging cursor
 * between requests, while isDownRefresh and isMore record which gesture is pending.
 */
package cn.com.evrilor.happy.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.com.selsabex.pull_to_refresh.PullToRefreshView;
import cn.com.evrilor.R;
import cn.com.evrilor.happy.adapter.ReadBeforeBedAdapter;
import cn.com.evrilor.happy.model.ReadBeforeBedModel;
import cn.com.evrilor.in.ActivityInterface;
import cn.com.evrilor.in.ServerResponse;
import cn.com.evrilor.utils.AbsListViewBaseActivity;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.LoadControlUtil;
import cn.com.evrilor.utils.MyProgressDialog;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.Utils;

import com.minerix.xiner.uibind.ViewInject;
import com.minerix.xiner.uibind.XinerActivity;
import com.minerix.xiner.window.XinerWindowManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * The same instance receives the header and footer gestures and the model's server callbacks, so
 * the paging fields below are shared by both paths.
 */
public class ReadBeforeBedActivity extends AbsListViewBaseActivity implements PullToRefreshView.OnHeaderRefreshListener,PullToRefreshView.OnFooterRefreshListener,
ActivityInterface, ServerResponse {
	
	/**
	 * 数据实体
	 */
	private ReadBeforeBedModel readBeforeBedModel;
	/**
	 * 进度条
	 */
	private MyProgressDialog myProgressDialog = null;
	/**
	 * 加载控件
	 */
	private LoadControlUtil loadControlUtil;
	/**
	 * 增量更新mark
	 */
	private String startID = "";
	
	/**
	 * Paired with startID: both are empty for a fresh load and are taken from the last loaded row
	 * before a footer request.
	 */
	private String startTime = "";
	/**
	 * 刷新状态
	 */
	private String op = Constant.OP_NEW;
	/**
	 * 是否加载完毕
	 */
	private boolean isComplete = false;
	
	/**
	 * 下刷新
	 */
	private boolean isDownRefresh = false;
	/**
	 * 上刷新
	 */
	private boolean isMore = false;
	
	/**
	 * This layout and loading_layout are handed to LoadControlUtil, which switches between them by
	 * layer index.
	 */
	@ViewInject(id = R.id.read_before_bed_content)
	private RelativeLayout content_layout;
	@ViewInject(id = R.id.read_before_bed_loading_layout)
	private RelativeLayout loading_layout;
	
	@ViewInject(id = R.id.read_before_bed_pulltorefreshview)
	private PullToRefreshView read_before_bed_pulltorefreshview;
	
	/**
	 * The annotation binds row clicks to readItemClick by its string name, so renaming the method
	 * needs the same change here.
	 */
	@ViewInject(id = R.id.read_before_bed_list, itemClick = "readItemClick")
	private ListView readListView;
	private ReadBeforeBedAdapter readBeforeBedAdapter;
	
	@ViewInject(id = R.id.title_main_textView)
	private MyTextView title;
	/**
	 * Bound by name to readBeforeBedClick, the same way as the list's item click.
	 */
	@ViewInject(id = R.id.title_left_imageButton, click = "readBeforeBedClick")
	private ImageButton backBtn;
	@ViewInject(id = R.id.title_bottom_line)
	private View titleLine;

	/**
	 * 发送进度条的消息
	 */
	private final int SHOW_DIALOG_MSG = 0;
	/**
	 * 取消进度条的消息
	 */
	private final int FINISH_DIALOG_MSG = 1;
	/**
	 * 提示信息的消息
	 */
	private final int FAMILY_MANAGE_ACTIVITY_JSON_FAILED_MSG = 2;
	/**
	 * 重新加载
	 */
	private final int LOAD_MSG = 3;

	/**
	 * Created in onCreate and used for both the forward transition to the detail screen and the
	 * animated back transition.
	 */
	private XinerWindowManager xinerWindowManager;

	/**
	 * Built with the no-argument constructor while the activity is created, so messages run on the
	 * main thread, where views and the dialog may be touched.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 显示进度条
			case SHOW_DIALOG_MSG:
				// The dialog is created lazily on the first show and reused afterwards.
				if (myProgressDialog == null) {
					myProgressDialog = new MyProgressDialog(ReadBeforeBedActivity.this,
							true);
				}
				myProgressDialog.show();
				break;
			// 进度条消除
			case FINISH_DIALOG_MSG:
				// The guard makes a finish message harmless when no dialog was ever shown.
				if (myProgressDialog != null && myProgressDialog.isShowing()) {
					myProgressDialog.dismiss();
				}
				break;
			case FAMILY_MANAGE_ACTIVITY_JSON_FAILED_MSG:
				Utils.showToast(ReadBeforeBedActivity.this, (String)msg.obj);
				break;
			case LOAD_MSG:
				// A retry re-sends the current op, startID and startTime, so after a failed footer
				// load it repeats that same page request.
				getReadingData();
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_read_before_bed);
		// Must run after setContentView so the ids resolve, and before initView, which uses the
		// injected fields.
		XinerActivity.initInjectedView(this);
		xinerWindowManager = XinerWindowManager.create(this);
		// mainListView comes from the base class; setListData casts it to ListView, so it must be
		// set before any data arrives.
		mainListView = readListView;
		initView();
		initData();
	}

	@Override
	public void initView() {
		title.setVisibility(View.VISIBLE);
		title.setText("睡前阅读");
		titleLine.setBackgroundColor(getResources().getColor(R.color.gray_background_e1));
		title.setTextColor(getResources().getColor(R.color.gray_background_36));
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setBackgroundResource(R.drawable.back_white_title_selector);
		
		read_before_bed_pulltorefreshview.setOnHeaderRefreshListener(this);
		read_before_bed_pulltorefreshview.setOnFooterRefreshListener(this);
		// LOAD_MSG is handed over so the loading control can trigger a reload through the handler.
		loadControlUtil = new LoadControlUtil(this, content_layout,
				loading_layout, handler, LOAD_MSG);
	}
	
	public void readBeforeBedClick(View v) {
		// Rapid repeated taps are ignored.
		if (!Utils.isFastDoubleClick()) {
			switch (v.getId()) {
			
			case R.id.title_left_imageButton:
				backToParent();
				break;

			default:
				break;
			}
		}
	}
	
	public void readItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		// readKey positions map to fields as the map below shows: 0 id, 1 title, 2 time, 3
		// attachment, 4 comments; each is cast to String.
		String readId = (String) readBeforeBedModel.readList.get(position).get(readBeforeBedModel.readKey[0]);
		String time = (String) readBeforeBedModel.readList.get(position).get(readBeforeBedModel.readKey[2]);
		String comments = (String) readBeforeBedModel.readList.get(position).get(readBeforeBedModel.readKey[4]);
		String titles = (String) readBeforeBedModel.readList.get(position).get(readBeforeBedModel.readKey[1]);
		String attachment = (String) readBeforeBedModel.readList.get(position).get(readBeforeBedModel.readKey[3]);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("id", readId);
		map.put("cateid", "4");
		map.put("comments", comments);
		map.put("title", titles);
		map.put("attachment", attachment);
		map.put("time", time);
		map.put("sourcePage", "readBeforeBedActivity");
		xinerWindowManager.WindowIntentForWard(this, ReadDetailActivity.class, XinerWindowManager.ANIMATION_PUSH_LEFT_IN,
				XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true, map);
	}

	@Override
	public void initData() {
		// Both flags are cleared so finishRefresh does nothing for this first load, which no
		// gesture started.
		loadControlUtil.loadLayer(0);
		isMore = false;
		isDownRefresh = false;
		getReadingData();
	}
	
	/**
	 * 获取睡前列表
	 */
	private void getReadingData() {
		// Each call replaces the model and re-registers this listener, whereas the header and
		// footer handlers reuse the existing model.
		readBeforeBedModel = new ReadBeforeBedModel(this);
		readBeforeBedModel.addResponseListener(this);
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("op", op);
		paramsMap.put("startID", startID);
		paramsMap.put("startTime", startTime);
		readBeforeBedModel.StartRequest(paramsMap);
	}
	/**
	 * 填充listview数据
	 */
	private void setListData() {
		// When nextDataList is "1", the footer stays available and isComplete is false; any other
		// value removes the footer and makes onFooterRefresh a no-op.
		if ("1".equals(readBeforeBedModel.nextDataList)) {
			read_before_bed_pulltorefreshview.showFooterView();
			isComplete = false;
		} else {
			read_before_bed_pulltorefreshview.removeFooterView();
			isComplete = true;
		}
		// The adapter is created once; later results pass the model's list to updateList.
		if (readBeforeBedAdapter == null) {
			readBeforeBedAdapter = new ReadBeforeBedAdapter(ReadBeforeBedActivity.this,
					readBeforeBedModel.readList, readBeforeBedModel.readKey, imageLoader);
			((ListView)mainListView).setAdapter(readBeforeBedAdapter);
		} else {
			readBeforeBedAdapter.updateList(readBeforeBedModel.readList);
		}
		loadControlUtil.loadLayer(1);		
	}
	
	/**
	 * 结束刷新
	 */
	private void finishRefresh() {
		// The header and footer handlers set these flags in opposite ways, so at most one of them
		// is true.
		if (isDownRefresh) {
			read_before_bed_pulltorefreshview.onHeaderRefreshComplete();
		} else if (isMore) {
			read_before_bed_pulltorefreshview.onFooterRefreshComplete();
		}
	}

	/** 回退 */
	private void backToParent() {
		xinerWindowManager.WindowBack(ReadBeforeBedActivity.this,
				XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT, true);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;
		// The back key takes the animated backToParent path, and returning true consumes the
		// event.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backToParent();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		if (!isComplete) {
			// The last row's id and time become the cursor, so the "old" request fetches the page
			// after it. Nothing is sent while readList is empty, as before the first page arrives
			// or after an empty result, when isComplete is still false.
			if (readBeforeBedModel.readList.isEmpty()) {
				view.onFooterRefreshComplete();
				return;
			}
			// For a list of 20 rows the cursor is taken from index 19.
			startID  = (String) readBeforeBedModel.readList.get(readBeforeBedModel.readList.size() - 1).get(readBeforeBedModel.readKey[0]);
			startTime  = (String) readBeforeBedModel.readList.get(readBeforeBedModel.readList.size() - 1).get(readBeforeBedModel.readKey[2]);
			op = "old"; // 上刷新
			isMore = true;
			isDownRefresh = false;
			// The footer sends Constant.unClear, while the header sends Constant.isClear.
			isClear = Constant.unClear;
			Map<String, Object> paramsMap = new HashMap<String, Object>();
			paramsMap.put("op", op);
			paramsMap.put("startID", startID);
			paramsMap.put("startTime", startTime);
			paramsMap.put("isClear", isClear);
			readBeforeBedModel.StartRequest(paramsMap);
		}
	}
	
	/**
	 * Holds the value sent with the most recent refresh request.
	 */
	private String isClear="";

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Clearing the cursor makes the header request start from the newest items.
		startID  = "";
		startTime  = "";
		op = "new"; // 下刷新
		isMore = false;
		isDownRefresh = true;
		isClear = Constant.isClear;
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("op", op);
		paramsMap.put("startID", startID);
		paramsMap.put("startTime", startTime);
		paramsMap.put("isClear", isClear);
		readBeforeBedModel.StartRequest(paramsMap);
	}

	@Override
	public void OnFailedResponse(int errorNo, String strMsg, String code)
			throws JSONException {
		// Only the exact string "NetworkNotConnect" selects layer 2; any other failure shows layer
		// 4, and the pending gesture is closed either way.
		if ("NetworkNotConnect".equals(strMsg)) {
			loadControlUtil.loadLayer(2);
		} else {
			loadControlUtil.loadLayer(4);
		}
		finishRefresh();
	}

	@Override
	public void OnSuccessResponse(String code) throws JSONException {
		// For a null or empty list, nextDataList is forced to "0", setListData is skipped and an
		// empty-state layer with its message is shown.
		if (readBeforeBedModel.readList == null|| readBeforeBedModel.readList.size() == 0) {
			readBeforeBedModel.nextDataList = "0";
			loadControlUtil.loadLayer(5, 0, "暂无数据", "");
		} else {
			setListData();
		}
		// Runs on both branches, so the header or footer spinner always stops after a response.
		finishRefresh();
	}

}
