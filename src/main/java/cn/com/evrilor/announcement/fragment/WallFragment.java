/*
 * Shows wall posts in a pull-to-refresh waterfall list and pages through them with a
 * WallFragmentModel. Pulling down, calling updata, or a prompt broadcast with a non-zero new-item
 * count asks for the newest page with clearing requested. Pulling up asks for the page after the
 * last shown item, using that item's id and time as the cursor. The model reports back through
 * OnSuccessResponse or OnFailedResponse, which replace the list, set the paging state and stop
 * whichever refresh indicator the request started. initData and getWallData rely on the model that
 * setUserVisibleHint creates when the page becomes visible with no items.
 */
package cn.com.evrilor.announcement.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import cn.com.selsabex.custom_waterfall_flow.PLA_AdapterView;
import cn.com.selsabex.custom_waterfall_flow.XListView;
import cn.com.evrilor.R;
import cn.com.evrilor.announcement.activity.SendMessageActivity;
import cn.com.evrilor.announcement.activity.WallPageDetailsActivity;
import cn.com.evrilor.announcement.adapter.LeaveMessageWallAdapter;
import cn.com.evrilor.announcement.model.WallFragmentModel;
import cn.com.evrilor.data_base.WallTable;
import cn.com.evrilor.in.ActivityInterface;
import cn.com.evrilor.in.ServerResponse;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.LoadControlUtil;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.NewMsgUtil;
import cn.com.evrilor.utils.Utils;

import com.minerix.xiner.window.XinerWindowManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * The lint check is suppressed because a constructor takes a Context; the no-argument one is used
 * when the system recreates the fragment, which then takes its activity. That context is used
 * for the model, the window manager, toasts and receiver registration.
 */
@SuppressLint("ValidFragment")
public class WallFragment extends Fragment implements ActivityInterface,
		View.OnClickListener, XListView.IXListViewListener,ServerResponse {
	private View view;
	/**
	 * Handler message codes: 7 stops the pull-down indicator and 8 stops the pull-up one, and
	 * LOAD_MSG (14) is the code handed to LoadControlUtil along with the handler.
	 */
	private static final int LEAVEWORDWALL_ACTIVITY_REMOVE_DOWNREFRESH_MSG = 7;
	private static final int LEAVEWORDWALL_ACTIVITY_REMOVE_PULLUPREFRESH_MSG = 8;
	private static final int ISNULL_LIST_MSG = 9;
	private static final int NET_NO_CONNECTION_MSG = 10;
	private static final int DATA_NOT_MSG = 12;
	private static final int LAZY_LOADING_MSG = 13;
	private static final int LEAVEMESSAGEWALL_ACTIVITY_JSON_FAILED_MSG = 3;
	private static final int LEAVEMESSAGEWALL_ACTIVITY_INIT_LEAVEMESSAGEDLIST_MSG = 4;
	private XListView listView;
	private RelativeLayout content_layout, loading_layout;
	/**
	 * Static, so it belongs to the view of whichever WallFragment ran initView last, and
	 * showLoadView acts on that one.
	 */
	private static LoadControlUtil loadControlUtil;
	private static final int LOAD_MSG = 14;
	private WallFragmentModel wallFragmentModel;
	private LeaveMessageWallAdapter firstLeaveMessageWallAdapter;
	private XinerWindowManager xinerWindowManager;
	/**
	 * Paging state sent with every request. op is OP_NEW for the newest page and OP_OLD for older
	 * items. startID and startTime are the cursor: empty for the newest page, and taken from the
	 * last shown item for the next page.
	 */
	private String op="";
	private String startID="";
	private String startTime="";
	/**
	 * Tells whether the server has more items: "0" marks the list complete and "1" means more.
	 * initWaterFallContent forces "0" when fewer than 10 items are shown.
	 */
	private String nextDataList="0";
	/**
	 * Set in opposite pairs by onRefresh or updata (down) and onLoadMore (more), and these choose
	 * which indicator is stopped when a response arrives; with both false, none is stopped.
	 */
	private boolean isMore = false;
	private boolean isDownRefresh = false;
	/**
	 * True once no older page is left; onLoadMore does nothing while it is set.
	 */
	private boolean isComplete=false;
	/**
	 * After each successful response this is the model's list itself, replaced rather than
	 * appended to; the adapter and item clicks read it.
	 */
	private List<WallTable> list=new ArrayList<WallTable>();
	private ImageButton send_wall_btn;
	private MyTextView send_wall_text;
	private String returnMsgStr;
	/**
	 * Sent as the isClear parameter: Constant.isClear on a newest-page request and
	 * Constant.unClear when loading more.
	 */
	private String isClear=Constant.unClear;
	private Context context;
	public  WallFragment(Context context){
		this.context=context;
		
	}
	public WallFragment() {
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Keeps a context passed to the constructor; otherwise the attaching activity is used.
		if (context == null) {
			context = activity;
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_wall, null);
		initView();
		return view;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// Loads only on a visible hint while no items are held, so later visits keep the shown
		// list. Each load here makes a new model and registers this fragment as its listener.
		if (isVisibleToUser) {
			if(list!=null&&list.size()>0){
				return ;
			}
			wallFragmentModel=new WallFragmentModel(context);
			wallFragmentModel.addResponseListener(this);
			initData();
		} 
		super.setUserVisibleHint(isVisibleToUser);
	}
	@Override
	public void initView() {
		xinerWindowManager=XinerWindowManager.create(context);
		 content_layout = (RelativeLayout) view.findViewById(R.id.wall_content_layout);
		 loading_layout = (RelativeLayout) view.findViewById(R.id.wall_loading_layout);
		loading_layout.setOnClickListener(this);
		 loadControlUtil = new LoadControlUtil(context,
					content_layout, loading_layout, handler, LOAD_MSG);
		listView = (XListView) view.findViewById(R.id.wall_list);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		send_wall_btn=(ImageButton) view.findViewById(R.id.send_wall_btn);
		send_wall_btn.setOnClickListener(this);
		send_wall_text=(MyTextView) view.findViewById(R.id.send_wall_text);
		send_wall_text.setOnClickListener(this);
		registReceiver();
	}

	@Override
	public void initData() {
		// Sends the current paging parameters, 12 items per page, through the model's loadData;
		// getWallData builds the same map but passes it to StartRequest.
		Map<String,Object> param = new HashMap<String,Object>();
		param.put("op", op);
		param.put("startID", startID);
		param.put("startTime", startTime);
		param.put("perpage", "12");	
		param.put("isClear", isClear);
		wallFragmentModel.loadData(param);
	}

	@Override 
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	
	}
	public static void showLoadView(boolean isShow){
		// true selects layer 1 and false selects layer 0 of the shared static LoadControlUtil.
		if(isShow){
			loadControlUtil.loadLayer(1);
		}else{
			loadControlUtil.loadLayer(0);
		}
	}
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// LOAD_MSG re-issues the request with the current paging state; the other codes pick a
			// layer, stop an indicator or show a toast.
			switch (msg.what) {
			case LOAD_MSG:
				getWallData();
				break;
			case LEAVEMESSAGEWALL_ACTIVITY_JSON_FAILED_MSG:
				Utils.showToast(context, R.string.null_data_str);
				loadControlUtil.loadLayer(5, 0, "暂无数据", "");
				break;
			case LEAVEMESSAGEWALL_ACTIVITY_INIT_LEAVEMESSAGEDLIST_MSG:
				initWaterFallContent();
				break;
			case LEAVEWORDWALL_ACTIVITY_REMOVE_DOWNREFRESH_MSG:
				listView.stopRefresh();
				break;
			case LEAVEWORDWALL_ACTIVITY_REMOVE_PULLUPREFRESH_MSG:
				listView.stopLoadMore();
				break;
			case ISNULL_LIST_MSG:
				// Maps nextDataList to isComplete; any other value leaves isComplete unchanged.
				if ("0".equals(nextDataList)) {
					isComplete = true;
				} else if ("1".equals(nextDataList)) {
					isComplete = false;
				}
				break;
			case NET_NO_CONNECTION_MSG:
				// Stops the active indicator through a second message before layer 2 is shown.
				if(isDownRefresh){
					handler.sendEmptyMessage(LEAVEWORDWALL_ACTIVITY_REMOVE_DOWNREFRESH_MSG);
				}else if(isMore){
					handler.sendEmptyMessage(LEAVEWORDWALL_ACTIVITY_REMOVE_PULLUPREFRESH_MSG);
				}
				loadControlUtil.loadLayer(2);
				break;
			case LAZY_LOADING_MSG:
				initData();
				break;
			case DATA_NOT_MSG:
				loadControlUtil.loadLayer(4);
				// Prefers the server's message for the toast and falls back to a generic warning
				// string.
				if(!TextUtils.isEmpty(returnMsgStr)){
					Utils.showToast(context, returnMsgStr);
				}else{
					Utils.showToast(context, R.string.data_load_failed_warning);
				}
				break;

			}
		};
	};
	/**
	 * Stops the pull-down indicator if a refresh was running, otherwise the pull-up one if more
	 * items were being loaded; with neither flag set, nothing is sent.
	 */
	private void finishRefresh() {
		if(isDownRefresh){
			handler.sendEmptyMessage(LEAVEWORDWALL_ACTIVITY_REMOVE_DOWNREFRESH_MSG);
		}else if(isMore){
			handler.sendEmptyMessage(LEAVEWORDWALL_ACTIVITY_REMOVE_PULLUPREFRESH_MSG);
		}
		
	}
	private void getWallData(){
		Map<String,Object> param = new HashMap<String,Object>();
		param.put("op", op);
		param.put("startID", startID);
		param.put("startTime", startTime);
		param.put("perpage", "12");	
		param.put("isClear", isClear);
		wallFragmentModel.StartRequest(param);
	}
	private void initWaterFallContent() {
		// For example, 7 items force nextDataList to "0" whatever the server said, so the list is
		// complete and the footer is removed. With 12 items and "1", load-more stays on.
		if (list.size() < 10) {
			nextDataList = "0";
		}
		if ("0".equals(nextDataList)) {
			isComplete = true;
			listView.removeFooterView();
		} else if ("1".equals(nextDataList)) {
			isComplete = false;
		}
		// The adapter is built only once; later responses hand it the new list object.
		if (firstLeaveMessageWallAdapter == null) {
			firstLeaveMessageWallAdapter = new LeaveMessageWallAdapter(context, list);
			listView.setAdapter(firstLeaveMessageWallAdapter);
		} else {
			firstLeaveMessageWallAdapter.updateList(list);
		}
		listView.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(PLA_AdapterView<?> parent, View view,
					int position, long id) {
				// Positions are offset by one row: position 0 is ignored, and position n opens
				// list item n-1 by its wall id.
				if(position!=0){
					String mId = list.get(position-1).getWallid();
					Map<String,Object> map=new HashMap<String, Object>();
					map.put("id", mId);
					xinerWindowManager.WindowIntentForWard((Activity)context, WallPageDetailsActivity.class, XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true, map);
				}
			}
		});
		if (isDownRefresh) {
			handler.sendEmptyMessage(LEAVEWORDWALL_ACTIVITY_REMOVE_DOWNREFRESH_MSG);
		} else if (isMore) {
			handler.sendEmptyMessage(LEAVEWORDWALL_ACTIVITY_REMOVE_PULLUPREFRESH_MSG);
		}
		loadControlUtil.loadLayer(1);
	
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.send_wall_btn:
		case R.id.send_wall_text:
			// Request code 0 is set before the compose screen is opened.
			xinerWindowManager.setRequestCode(0);
			xinerWindowManager.WindowIntentForWard((Activity)context, SendMessageActivity.class, XinerWindowManager.ANIMATION_PUSH_LEFT_IN,
					XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true);
			break;
		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
		// Restarts from the newest item: the cursor is cleared and clearing is requested. updata
		// does exactly the same.
		op=Constant.OP_NEW;
		isDownRefresh=true;
		isMore=false;
		startID="";
		startTime="";
		isClear=Constant.isClear;
		getWallData();
	}

	@Override
	public void onLoadMore() {
		// Needs at least one shown item, because the cursor is the last item's id and time. For
		// example, with 12 items, startID and startTime come from the item at index 11.
		if(!isComplete&&list!=null&&list.size()>0){
			op=Constant.OP_OLD;
			isDownRefresh=false;
			isMore=true;
			isClear=Constant.unClear;
			startID=list.get(list.size()-1).getWallid();
			startTime=list.get(list.size()-1).getTime();
			getWallData();
		}
	}
	
	public void updata(){
		op=Constant.OP_NEW;
		isDownRefresh=true;
		isMore=false;
		startID="";
		startTime="";
		isClear=Constant.isClear;
		getWallData();
	}
	private static final int BACK_ANNOUNCENT_SETAIL_CODE=0;

	private BroadcastReceiver receiver =new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			// Any intent with a non-empty action leads to getPrompt; the filter admits only the
			// prompt action.
			if(intent!=null&&!TextUtils.isEmpty(intent.getAction())){
				getPrompt();
			}
		}
		
	};
	
	private void registReceiver(){
		 IntentFilter filter = new IntentFilter();
		 filter.addAction("cn.com.whtxiner.prompt");
		 // Registered with the fragment's context; onDestroy unregisters it.
		 context.registerReceiver(receiver, filter);
		}
	/**
	 * 获取提示
	 */
	protected void getPrompt() {
		NewMsgUtil newMsgUtil=new NewMsgUtil(context);
		// Type 17 is checked for new items. A reload from the newest item happens only for a
		// non-empty count other than "0", once the model exists. The count is cleared either way,
		// so one prompt triggers at most one reload.
		String num=newMsgUtil.getNewMsg(17, Constant.BID, "1"); 
		if(wallFragmentModel!=null&&!TextUtils.isEmpty(num)&&!"0".equals(num)){
			isClear=Constant.isClear;
			op=Constant.OP_NEW;
			startID="";
			startTime="";
			getWallData();
		}
		newMsgUtil.ClearMessage(17, Constant.BID, "1");
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		context.unregisterReceiver(receiver);
	}
	@Override
	public void OnFailedResponse(int errorNo, String strMsg,String code)
			throws JSONException {
		// A network failure shows layer 2, code "0" shows the server message in layer 5, and
		// anything else shows layer 4. code must be non-null, since equals is called on it.
		if ("NetworkNotConnect".equals(strMsg)) {
			loadControlUtil.loadLayer(2);
		}else if(code.equals("0")){
			loadControlUtil.loadLayer(5, 0, strMsg, "");
		}else {
			loadControlUtil.loadLayer(4);
		}
		finishRefresh();
	}
	@Override
	public void OnSuccessResponse(String code) throws JSONException {
		// Copies the paging state from the model; the cursor is updated only when the page has
		// items.
		nextDataList=wallFragmentModel.getNextDataList();
		list=wallFragmentModel.list;
		if(list!=null&&list.size()>0){
			startID=wallFragmentModel.startID;
			startTime=wallFragmentModel.startTime;
			initWaterFallContent();
		}else{
			// An empty or null page shows the no-data layer and marks the server as having no more
			// items.
			nextDataList="0";
			loadControlUtil.loadLayer(5, 0, "暂无数据", "");
		}
		finishRefresh();
	}
	
}
