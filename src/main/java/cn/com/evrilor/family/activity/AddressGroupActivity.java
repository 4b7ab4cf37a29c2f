/*
 * Shows the user's chat groups in an injected list that lives inside a host view, not in its own
 * Activity, and lets the user filter them by text and open one in the group chat screen. The
 * constructor binds the views, builds the loading control, registers a broadcast receiver and
 * fires the first request through AddressGroupModel. Replies come back through the ServerResponse
 * callbacks, which fill the list from groupModel.getList(). Broadcasts remove a group or refresh
 * the data. adapterChoose keeps shownList pointing at whichever list the adapter holds, so item
 * clicks resolve against the right list.
 */
package cn.com.evrilor.family.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.com.selsabex.contact.familycontact.utils.SpellHelper;
import cn.com.evrilor.R;
import cn.com.evrilor.family.adapter.AddressGroupAdapter;
import cn.com.evrilor.family.model.AddressGroupModel;
import cn.com.evrilor.family.protocol.AddressGroupAdapterBean;
import cn.com.evrilor.in.ActivityInterface;
import cn.com.evrilor.in.ServerResponse;
import cn.com.evrilor.utils.LoadControlUtil;

import com.minerix.xiner.uibind.ViewInject;
import com.minerix.xiner.uibind.XinerActivity;
import com.minerix.xiner.window.XinerWindowManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class AddressGroupActivity implements ActivityInterface,ServerResponse{
	private Context context;
	private View view;
	private XinerWindowManager xinerWindowManager;
	/************************************逻辑部分开始******************************************/
	private List<AddressGroupAdapterBean> searchList = new ArrayList<AddressGroupAdapterBean>();
	/**
	 * Whatever list the adapter was last given: either the model's list or searchList.
	 */
	private List<AddressGroupAdapterBean> shownList = new ArrayList<AddressGroupAdapterBean>();
	private AddressGroupModel groupModel;
	/**
	 * Shared between the retry request in the handler and the item click, which fills it for
	 * navigation and then clears it.
	 */
	private Map<String,Object> intentMap = new HashMap<String,Object>();
	/**
	 * Map keys used when passing the clicked group's fields to the chat screen; the order must
	 * match the getter order in addressGroupItemClick.
	 */
	private String[] groupKey = {"gid","createid","gname","gicon","uidarr","issetname"};
	/************************************UI部分开始******************************************/
	@ViewInject(id = R.id.address_group_listView,itemClick="addressGroupItemClick")
	private ListView groupListView;
	@ViewInject(id = R.id.address_group_loading_layout )
	private RelativeLayout groupLoadingLayout;
	private AddressGroupAdapter groupAdapter;
	private LoadControlUtil loadControlUtil;
	private final int ADDRESS_GROUP_LOAD_MSG =1;

	/**
	 * Injection must run before initView, because initView hands groupListView and
	 * groupLoadingLayout to LoadControlUtil. initView must run before initData so loadControlUtil
	 * exists when a response arrives.
	 */
	public AddressGroupActivity(Context context, View view){
		this.context = context;
		this.view = view;
		XinerActivity.initInjectedView(this, this.view);
		xinerWindowManager = XinerWindowManager.create(context);
		initView();
		initData();
	}

	@Override
	public void initView() {
		/*****************************加载框的控制*********************************/
		loadControlUtil = new LoadControlUtil(context, groupListView, groupLoadingLayout, handler, ADDRESS_GROUP_LOAD_MSG);
		// Puts the loader in state 0 before the first request is sent from initData.
		loadControlUtil.loadLayer(0);
		registerBoradcastReceiver();
	}



	/**
	 * Field initializers run before the constructor body, so this handler and gorupReceiver
	 * already exist when initView uses them. When ADDRESS_GROUP_LOAD_MSG arrives, the group
	 * request is sent again with the current intentMap.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ADDRESS_GROUP_LOAD_MSG:
				groupModel.StartRequest(intentMap);
				break;

			default:
				break;
			}
		}

	};

	@Override
	public void initData() {
		groupModel = new AddressGroupModel(context);
		groupModel.addResponseListener(this);
		groupModel.StartRequest(intentMap);
	}
	
	/**
	 * The first call creates the adapter and attaches it; later calls reuse it through updateList.
	 * Either way shownList is updated first so click positions match the displayed rows.
	 */
	private void  adapterChoose(List<AddressGroupAdapterBean> tempList){
		shownList = tempList;
		if (groupAdapter == null) {
			groupAdapter = new AddressGroupAdapter(context, tempList);
			groupListView.setAdapter(groupAdapter);
		} else {
			groupAdapter.updateList(tempList);
		}
	}

	public void addressGroupItemClick(AdapterView<?> parent, View view,int positon, long id) {
		// The position is looked up in the list the adapter currently shows.
		AddressGroupAdapterBean adapterBean = shownList.get(positon);
		Map<String,Object> map = new HashMap<String,Object>();
		map.put(groupKey[0],adapterBean.getGid());
		map.put(groupKey[1],adapterBean.getCreateid());
		map.put(groupKey[2],adapterBean.getGname());
		map.put(groupKey[3],adapterBean.getGicon());
		map.put(groupKey[4],adapterBean.getUidarr());
		map.put(groupKey[5],adapterBean.getIssetname());
		// groupKey[0]..[5] receive gid, createid, gname, gicon, uidarr and issetname, in that
		// order.
		intentMap.put("groupMap", map);
		intentMap.put("source","addressGroup");
		xinerWindowManager.WindowIntentForWard((Activity) context,FamilyGroupChatDialogActivity.class,
		XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true, intentMap);
		// Cleared after forwarding, so a later request made with intentMap does not carry these
		// navigation entries.
		intentMap.clear();
	}
	
	/*********************************广播接收部分*********************************************/
	private void registerBoradcastReceiver(){
		IntentFilter chatDialogFilter = new IntentFilter();
		chatDialogFilter.addAction("cn.com.whtxiner.finish.familygroup");
		chatDialogFilter.addAction("cn.com.whtxiner.chat.modity");
		// On API 33 and above the export flag is required, and RECEIVER_NOT_EXPORTED limits
		// delivery to broadcasts sent by this app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(gorupReceiver, chatDialogFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(gorupReceiver, chatDialogFilter);
		}
	}

	private BroadcastReceiver gorupReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent != null && !TextUtils.isEmpty(intent.getAction())){
			if(intent.getAction().equals("cn.com.whtxiner.chat.modity")){
				// A group change triggers a fresh load of the group data through the model.
				groupModel.getGroupData();
			}else if(intent.getAction().equals("cn.com.whtxiner.finish.familygroup")){
				String gid = intent.getStringExtra("gid");
				// Removes the first group whose gid equals the broadcast's gid extra and returns
				// at once, so at most one entry is removed and the loop never continues over a
				// shifted list. A null or unmatched gid removes nothing.
				for (int i = 0; i < groupModel.getList().size(); i++) {
					String listgid = groupModel.getList().get(i).getGid();
					if(!TextUtils.isEmpty(listgid) && listgid.equals(gid)){
						groupModel.getList().remove(i);
						// After removal the view shows the remaining groups in state 1, or state 5
						// with the "no groups" text when the list became empty.
						if(groupModel.getList().size() > 0){
							adapterChoose(groupModel.getList());
							loadControlUtil.loadLayer(1);
						}else{
							loadControlUtil.loadLayer(5, 0, context.getString(R.string.have_no_groupStr), "");
						}
						return;
					}
				}

			}
			}
		}
	};

	/**
	 * Must be called by the owner when this view is torn down. On Android, unregistering a
	 * receiver that is not registered throws IllegalArgumentException.
	 */
	public void unRegistReceiver(){
		context.unregisterReceiver(gorupReceiver);
	}
	
	/****************************************************************************
	 * 描述：本地搜索的函数
	 * @param keyword 关键词
	 ****************************************************************************/
	public void searchContacts(String keyword) {
		// A non-empty keyword rebuilds searchList from the model's list with case-insensitive
		// substring matches against each group name or the string SpellHelper.getSpell returns for
		// it. For example, "ab" matches a name "xAbc". An empty keyword restores the full list.
		if (!TextUtils.isEmpty(keyword)) {
			if(searchList != null && searchList.size() > 0){
				searchList.clear();
			}
			for (int i = 0; i < groupModel.getList().size(); i++) {
				String name = groupModel.getList().get(i).getGname();
				String pinYin = SpellHelper.getSpell(name);
				if(name.toUpperCase().indexOf(keyword.toString().toUpperCase())!=-1|| 
						pinYin.toUpperCase().indexOf(keyword.toString().toUpperCase())!=-1){
					searchList.add(groupModel.getList().get(i));
				}
			}
			adapterChoose(searchList);
		}else{
			adapterChoose(groupModel.getList());
		}
	}
	
	/****************************************************************************
	 * 描述：取消搜索更新UI
	 ****************************************************************************/
	public void cancelSearch(){
		adapterChoose(groupModel.getList());
	}

	/**
	 * The "NetworkNotConnect" message selects loader state 2; every other failure selects state 4.
	 */
	@Override
	public void OnFailedResponse(int errorNo, String strMsg, String code)
			throws JSONException {
		if("NetworkNotConnect".equals(strMsg)){
			loadControlUtil.loadLayer(2);
		}else{
			loadControlUtil.loadLayer(4);
		}
	}

	@Override
	public void OnSuccessResponse(String code) throws JSONException {
		// The "addressGroup" reply is the main load. A non-empty result shows the list in state 1
		// and sends the "check_group" broadcast. An empty result shows state 5 with the "no
		// groups" text and hides the list. Any other code only refreshes the adapter from the
		// model's list.
		if("addressGroup".equals(code)){
			if(groupModel.getList() != null && groupModel.getList().size() > 0){
				groupListView.setVisibility(View.VISIBLE);
				adapterChoose(groupModel.getList());
				loadControlUtil.loadLayer(1);
				Intent intent = new Intent();
				intent.setAction("cn.com.whtxiner.check_group");
				context.sendBroadcast(intent);
			}else{
				loadControlUtil.loadLayer(5, 0, context.getString(R.string.have_no_groupStr), "");
				groupListView.setVisibility(View.GONE);
			}
		}else{
			adapterChoose(groupModel.getList());
		}
		
	}

	
}
