/*
 * Shows a daily schedule as a list of time and content rows fetched through a WorkRestTimeModel.
 * onCreateView makes the model and the views. Becoming visible starts the request, or, if the hint
 * arrives before the views exist, sets a flag so that onCreateView starts it. The model reports to
 * OnSuccessResponse or OnFailedResponse, which take its list and fill the inner adapter or pick a
 * loading-layer state. Once rows are held, later visible hints only refresh the adapter instead of
 * asking again.
 */
package cn.com.evrilor.announcement.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.com.evrilor.R;
import cn.com.evrilor.announcement.model.WorkRestTimeModel;
import cn.com.evrilor.in.ActivityInterface;
import cn.com.evrilor.in.ServerResponse;
import cn.com.evrilor.utils.LoadControlUtil;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * The lint check is suppressed because a constructor takes a Context (a recreated fragment takes
 * its activity), which is used for the model, the inflater and the resources.
 */
@SuppressLint("ValidFragment")
public class WorkRestTimeFragment extends Fragment implements
		ActivityInterface, View.OnClickListener,ServerResponse {
	private View view;
	/**
	 * Handler message codes; LOAD_MSG is the code handed to LoadControlUtil along with the
	 * handler.
	 */
	private static final int DAYLIFE_ACTIVITY_JSON_FAILED_MSG = 0;
	private static final int DAYLIFE_ACTIVITY_INIT_DAYLIFELIST_MSG = 1;
	private static final int MAIN_ACTIVITY_LOGINED_MSG = 2;
	private static final int ISNULL_LIST_MSG = 3;
	private static final int NET_NO_CONNECTION_MSG = 4;
	private static final int LOAD_MSG = 5;
	private DayLifeAdapter adapter;
	private LayoutInflater mInflater;
	private RelativeLayout content_layout, loading_layout;
	/**
	 * Rows keyed by the two names in dayLifeItems; each successful response replaces it with the
	 * model's list.
	 */
	private List<Map<String, Object>> listViewDayLifeListItem = new ArrayList<Map<String, Object>>();
	private LoadControlUtil loadControlUtil;
	/**
	 * Map keys read by the adapter: index 0 holds the time text and index 1 the content text.
	 */
	private String[] dayLifeItems = new String[] { "time", "content" };
	private 	String returnMsgStr;
	private WorkRestTimeModel workRestTimeModel;
	/** 视图建好之前已被设为可见：建好视图后再加载 */
	private boolean isLoadOnCreateView = false;
	private Context context;
	public  WorkRestTimeFragment(Context context){
		this.context=context;
		
	}
	public WorkRestTimeFragment() {
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (context == null) {
			context = activity;
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_workrest_time, null);
		// The model exists from here on, and setUserVisibleHint checks it to know whether the
		// views are ready.
		workRestTimeModel=new WorkRestTimeModel(context);
		workRestTimeModel.addResponseListener(this);
		initView();
		if (isLoadOnCreateView) {
			initData();
		}
		return view;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		if (isVisibleToUser) {
			// A pager may mark the page visible before onCreateView has made the model and the
			// views; the load then waits for onCreateView.
			if (workRestTimeModel == null) {
				isLoadOnCreateView = true;
			} else {
				initData();
			}
		} 
		super.setUserVisibleHint(isVisibleToUser);
	}
	@Override
	public void initView() {
		// The adapter inflates its rows with this inflater, so initView must run before any row is
		// shown.
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		 content_layout = (RelativeLayout) view.findViewById(R.id.daylife_content_layout);
		 loading_layout = (RelativeLayout) view.findViewById(R.id.daylife_loading_layout);
		 loadControlUtil = new LoadControlUtil(context,
					content_layout, loading_layout, handler, LOAD_MSG);
	}

	@Override
	public void initData() {
		// When rows are already held, the adapter is only told again and no request is sent;
		// otherwise layer 0 is shown and the request goes out.
		if(listViewDayLifeListItem!=null&&listViewDayLifeListItem.size()>0){
			adapter.updateList(listViewDayLifeListItem);
		}else{
			loadControlUtil.loadLayer(0);
			initDayLifeData() ;
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// LOAD_MSG re-issues the request; the other codes show a toast or pick a layer.
			switch (msg.what) {
			case LOAD_MSG:
				initDayLifeData() ;
				break;
			case DAYLIFE_ACTIVITY_JSON_FAILED_MSG:
				// Prefers the server's message for the toast and falls back to a generic warning
				// string.
				if(!TextUtils.isEmpty(returnMsgStr)){
					Utils.showToast(context, returnMsgStr);
				}else{
					Utils.showToast(context, R.string.data_load_failed_warning);
				}
				loadControlUtil.loadLayer(4);
				break;
			case DAYLIFE_ACTIVITY_INIT_DAYLIFELIST_MSG:
				initDayLifeListView();
				break;
			case MAIN_ACTIVITY_LOGINED_MSG:
				if(!TextUtils.isEmpty(returnMsgStr)){
					Utils.showToast(context, returnMsgStr);
				}else{
					Utils.showToast(context, R.string.logindateStr);
				}
				break;
			case ISNULL_LIST_MSG:
				loadControlUtil.loadLayer(5, 0, "暂无数据", "");
				break;
			case NET_NO_CONNECTION_MSG:
				loadControlUtil.loadLayer(2);
				break;

			}
		};
	};
	private void initDayLifeData() {
		// The request carries no parameters.
		Map<String,Object> param = new HashMap<String, Object>();
		workRestTimeModel.StartRequest(param);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

	protected void initDayLifeListView() {
		// The ListView is looked up on each call; the adapter is made once and then handed the
		// latest list.
		ListView listView = (ListView) view
				.findViewById(R.id.workrest_time_listView);
		if (adapter == null) {
			adapter = new DayLifeAdapter(context, listViewDayLifeListItem);
			listView.setAdapter(adapter);
		} else{
			adapter.updateList(listViewDayLifeListItem);
		}
		loadControlUtil.loadLayer(1);
	}

	/**
	 * Reads the list it was given by reference; updateList swaps in a new list and redraws.
	 */
	private class DayLifeAdapter extends BaseAdapter {

		private Context mContext;
		private List<Map<String, Object>> dataList;

		public DayLifeAdapter(Context context, List<Map<String, Object>> list) {
			mContext = context;
			dataList = list;
		}

		public int getCount() {
			return dataList.size();
		}

		public Object getItem(int position) {
			return dataList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}
		public List<Map<String, Object>> getDataList (){
			return dataList;
		}
		public void updateList(List<Map<String, Object>> list){
			dataList=list;
			notifyDataSetChanged();
		}
		public View getView(final int position, View convertView, ViewGroup parent) {
			Holder holder;
			// Reuses recycled rows through the Holder kept in the view's tag.
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.listitem_daylife, null);
				holder = new Holder();
				holder.dayLifeTime = (MyTextView) convertView
						.findViewById(R.id.listitem_daylife_time);
				holder.dayLifeContent = (MyTextView) convertView
						.findViewById(R.id.listitem_daylife_content);
				holder.content_divider=convertView.findViewById(R.id.content_divider);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			// Colours are set on every bind because a recycled row keeps the colour of the row it
			// showed before; only the first row gets the orange colour.
			if (position == 0) {
				holder.dayLifeTime.setTextColor(mContext.getResources().getColor(
						R.color.orange_backgroup_d27e3e));
				holder.dayLifeContent.setTextColor(mContext.getResources().getColor(
						R.color.orange_backgroup_d27e3e)); 
			} else {
				holder.dayLifeTime.setTextColor(mContext.getResources().getColor(
						R.color.gray_background_61));
				holder.dayLifeContent.setTextColor(mContext.getResources().getColor(
						R.color.gray_background_61));
			}
			// Values under both keys must be Strings or null, otherwise the casts throw
			// ClassCastException.
			String timeStr = (String) dataList.get(position).get(dayLifeItems[0]);
			holder.dayLifeTime.setText(timeStr);
			String content = (String) dataList.get(position).get(dayLifeItems[1]);
			holder.dayLifeContent.setText(content);
			// Only the last row hides its divider. For example, with 5 rows, position 4 hides it
			// and positions 0 to 3 show it; it is reset each time because rows are recycled.
			if(position==dataList.size()-1){
				holder.content_divider.setVisibility(View.GONE);
			}else{
				holder.content_divider.setVisibility(View.VISIBLE);
			}
			return convertView;
		} 

		private class Holder {
			private MyTextView dayLifeTime;
			private MyTextView dayLifeContent;
			private View content_divider;
		}
	}
	@Override
	public void OnFailedResponse(int errorNo, String strMsg,String code) throws JSONException {
		// Shows layer 2 for a network failure and layer 4 otherwise; in both cases a toast with
		// the message follows.
		if ("NetworkNotConnect".equals(strMsg)) {
			loadControlUtil.loadLayer(2);
		}else {
			loadControlUtil.loadLayer(4);
		} 
		Utils.requestFailedToast(context, strMsg);
	}
	@Override
	public void OnSuccessResponse(String code) throws JSONException {
		// Replaces the held rows with the model's list; a null or empty list shows the no-data
		// layer instead of the list.
		listViewDayLifeListItem=workRestTimeModel.list;
		if (listViewDayLifeListItem != null
				&& listViewDayLifeListItem.size() > 0) {
			initDayLifeListView();
		} else {
			loadControlUtil.loadLayer(5, 0, "暂无数据", "");
		}
	}

}
