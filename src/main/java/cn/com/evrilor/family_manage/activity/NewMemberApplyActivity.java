/*
 * Shows the user's managed members together with pending join applicants, and lets the user open a
 * member's details or delete an application. initData reads the member list, box number and a
 * comma-separated applicant uid string from the window manager's intent parameters. newMemberApply
 * names each applicant, either from ContastUtil or by a GetUserNameModel request, and prepends it
 * as a row marked isdel "-1". The list is bound whenever nameNum equals the list size. Long-press
 * stores delUid and delPosition, a confirmation dialog posts DELETE_MEMBER_APPLY_MSG, and
 * OnSuccessResponse and OnFailedResponse serve both the name and the delete requests.
 */
package cn.com.evrilor.family_manage.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.com.evrilor.R;
import cn.com.evrilor.family.activity.PersonalDetailInformActivity;
import cn.com.evrilor.family_manage.adapter.NewApplyAdapter;
import cn.com.evrilor.family_manage.model.DeleteMemberApplyModel;
import cn.com.evrilor.family_manage.model.GetUserNameModel;
import cn.com.evrilor.in.ActivityInterface;
import cn.com.evrilor.in.ServerResponse;
import cn.com.evrilor.utils.AbsListViewBaseActivity;
import cn.com.evrilor.utils.CircleImageViewOptions;
import cn.com.evrilor.utils.CommonDialog;
import cn.com.evrilor.utils.ContastUtil;
import cn.com.evrilor.utils.LoadControlUtil;
import cn.com.evrilor.utils.MyProgressDialog;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.Utils;

import com.minerix.xiner.uibind.ViewInject;
import com.minerix.xiner.uibind.XinerActivity;
import com.minerix.xiner.window.XinerWindowManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * 新成员申请页面
 */
@SuppressWarnings("unchecked")
public class NewMemberApplyActivity extends AbsListViewBaseActivity implements
	ActivityInterface, ServerResponse {
    
    @ViewInject(id = R.id.title_main_textView)
    private MyTextView title;
    /** 返回按钮 */
    @ViewInject(id = R.id.title_left_imageButton, click = "newMemberApplyClick")
    private ImageView backButton;
    
    /**
     * Passed with content_layout to LoadControlUtil, which switches between this loading layer and
     * the content.
     */
    @ViewInject(id = R.id.new_member_loading_layout)
    private RelativeLayout loading_layout;
    @ViewInject(id = R.id.content_layout)
    private RelativeLayout content_layout;
    
    /** 广播接收 */
    private BroadcastReceiver newMemberReceiver = new BroadcastReceiver() {
	@Override
	public void onReceive(Context context, Intent intent) {
	    // Starts empty so that a null intent still leaves an action that can be compared.
	    String action = "";
	    if (intent != null) {
		action = intent.getAction();
	    }
	    "cn.com.whtxiner.system.messages".equals(action);
	}
    };
    
    /** 进度条 */
    private MyProgressDialog myProgressDialog = null;
    /** 加载中画面控制  */
    private LoadControlUtil loadControlUtil;
    /**
     * Created in onCreate before initView and initData, which read the intent parameters and
     * navigate through it.
     */
    private XinerWindowManager xinerWindowManager;
    /** 记住服务器返回信息 */
    private String returnMsgStr;
    /** 我管理的成员 */
    private List<Map<String, Object>> managedMemberList = new ArrayList<Map<String,Object>>();
    /** 成员列表适配器 */
    private NewApplyAdapter memberListAdapter;
    /** 成员信息字段 */
    private String memberKey[] = {"uname", "uid", "status", "relation", "isdel"};
    /** 员列表控件 */
    @ViewInject(id = R.id.new_member_apply_list, itemClick = "applyItemClick", itemLongClick = "applyItemLongClick")
    private ListView newMemberApplyList;
    protected CircleImageViewOptions circleImageViewOptions = CircleImageViewOptions.getInstance();

    /**
     * Maps uid to display name for members and for named applicants, so an applicant already in
     * the list is not added twice.
     */
    private Map<String, Object> idMap = new HashMap<String, Object>();
    private String[] applayArr;
    /**
     * Counts rows whose name is known. Example: 3 members plus one applicant found locally give 4
     * against a list size of 4, so the list binds at once; an applicant named later by request
     * raises both to 5 and refreshes it.
     */
    private int nameNum = 0;
    /** 查询姓名接口model */
    private GetUserNameModel nameModel;
    /**
     * Sent with delete requests and handed to the adapter.
     */
    private String boxnum;
    /** 删除时获取删除成员uid */
    private String delUid;
    /** 删除成员position */
    private int delPosition;
    
    /**
     * Codes handled by handler below; LOAD_MSG is given to LoadControlUtil and
     * DELETE_MEMBER_APPLY_MSG to CommonDialog.
     */
    private final int SHOW_DIALOG_MSG = 0;
    private final int FINISH_DIALOG_MSG = 1;
    private final int MAIN_ACTIVITY_LOGINED_MSG = 2;
    private final int ISOK_DELETE_FAMILY_MEMBER_MSG = 3;
    private final int ISNOT_DELETE_FAMILY_MEMBER_MSG = 4;
    private final int LOAD_MSG = 5;
    private final int DELETE_MEMBER_APPLY_MSG = 6;
	
    /**
     * Server callbacks post here instead of touching views directly, so the dialog and toasts are
     * handled in message order.
     */
    private Handler handler = new Handler() {
	@Override
	public void handleMessage(Message msg) {
	    switch (msg.what) {
	    case SHOW_DIALOG_MSG:
		// Created lazily on first use and reused for later requests.
		if (myProgressDialog == null) {
		    myProgressDialog = new MyProgressDialog(
			    NewMemberApplyActivity.this, true);
		}
		myProgressDialog.show();
		break;
	    case FINISH_DIALOG_MSG:
		// FINISH is sent from both callbacks, so the dialog is dismissed only if it exists and is
		// showing.
		if (myProgressDialog != null && myProgressDialog.isShowing()) {
		    myProgressDialog.dismiss();
		}
		break;
	    case MAIN_ACTIVITY_LOGINED_MSG: // 该帐号已在其他设备上登录
		// Prefers the server's message and falls back to the string resource.
		if (!TextUtils.isEmpty(returnMsgStr)) {
			Utils.showToast(NewMemberApplyActivity.this, returnMsgStr);
		} else {
			Utils.showToast(NewMemberApplyActivity.this, R.string.logindateStr);
		}
		break;
	    case ISOK_DELETE_FAMILY_MEMBER_MSG:
	    	Utils.showToast(NewMemberApplyActivity.this, "删除成功");
	    	break;
	    case ISNOT_DELETE_FAMILY_MEMBER_MSG:
	    	if (!TextUtils.isEmpty(returnMsgStr)) {
	    		Utils.showToast(NewMemberApplyActivity.this, returnMsgStr);
	    	} else {
	    		Utils.showToast(NewMemberApplyActivity.this, "删除失败");
	    	}
	    	break;
	    // Posted by the confirmation dialog, so a delete starts only after the user confirms.
	    case DELETE_MEMBER_APPLY_MSG:
	    	deleteMemberThread();
	    	break;
	    default:
		break;
	    }
	}
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_new_member_apply);

	// Views must be injected before they are assigned to mainListView and used in initView.
	XinerActivity.initInjectedView(this);
	// initMemberList sets the adapter through this base-class reference.
	mainListView = newMemberApplyList;
	
	xinerWindowManager = XinerWindowManager.create(this);
	initView();
	initData();
    }

    @Override
    public void initView() {
	loadControlUtil = new LoadControlUtil(this, content_layout,
		loading_layout, handler, LOAD_MSG);
	backButton.setVisibility(View.VISIBLE);
	backButton.setBackgroundResource(R.drawable.back_xiner_click_file);
	title.setVisibility(View.VISIBLE);
	title.setText(R.string.new_member_applyStr);
    }

    @Override
    public void initData() {
	nameModel = new GetUserNameModel(this);
	// Registered before newMemberApply sends requests, so their replies reach OnSuccessResponse.
	nameModel.addResponseListener(this);
	
	Map<String, Object> map = xinerWindowManager
		.getIntentParam(this);
	// The list must be non-null, since newMemberApply iterates it and reads its size.
	managedMemberList = (List<Map<String, Object>>) map.get("managedMemberList");
	
	boxnum = (String) map.get("boxnum");
	String applayUid = (String) map.get("applayUid");
	newMemberApply(applayUid);
	
	// If requests are still pending for some names, OnSuccessResponse repeats this check as each
	// reply arrives.
	if(nameNum == managedMemberList.size()) {
	    initMemberList();
	}
    }
    
    private void newMemberApply(String applayUid) {
	// applayUid must be non-null. A value such as "12,,34" splits into "12", "" and "34", and the
	// empty piece is skipped below.
	applayArr = applayUid.split(",");
	// Every existing member already has a name, so each one counts toward nameNum.
	for (int i = 0; i < managedMemberList.size(); i++) {
		String uid = (String) managedMemberList.get(i).get(memberKey[1]);
		String name = (String) managedMemberList.get(i).get(memberKey[0]);
		idMap.put(uid, name);
		nameNum++;
	}
	String checkStr = applayUid;
	// An empty string or "0" means there are no applicants.
	if(!TextUtils.isEmpty(checkStr) && !"0".equals(checkStr) && applayArr.length > 0) {
		for (int j = 0; j < applayArr.length; j++) {
			// Skips uids that are already members, empty pieces and "0".
			if(!idMap.containsKey(applayArr[j]) && !TextUtils.isEmpty(applayArr[j]) && !"0".equals(applayArr[j])) {
				Map<String, Object> applyMap = new HashMap<String, Object>();
				ContastUtil contastUtil = new ContastUtil(this);
				// Local lookup first; a found name adds the row immediately without a request.
				String name = contastUtil.getContastInfo(applayArr[j], 1);
				if(!TextUtils.isEmpty(name)) {
					idMap.put(applayArr[j], name);
					nameNum++;
					applyMap.put(memberKey[0], name);
					applyMap.put(memberKey[1], applayArr[j]);
					applyMap.put(memberKey[4], "-1");
					// Inserting at the front lists applicants above members and shifts existing
					// positions by one.
					managedMemberList.add(0, applyMap);
				} else {
					// No local name, so the name is requested; the reply arrives in
					// OnSuccessResponse with code "newUser".
					Map<String, Object> param = new HashMap<String, Object>();
					param.put("uid", applayArr[j]);
					nameModel.StartRequest(param);
				}
			}
		}
	}
    }
    
    public void applyItemClick(AdapterView<?> parent, View view, int position,
			long id) {
    	// Applicant rows, marked "-1", do not open the detail page.
    	String isDel = (String) managedMemberList.get(position).get(memberKey[4]);
    	if(!"-1".equals(isDel)) {
	    	Map<String, Object> intentMap = new HashMap<String, Object>();
	    	String name = (String) managedMemberList.get(position).get(memberKey[0]);
	    	String uid = (String) managedMemberList.get(position).get(memberKey[1]);
	    	intentMap.put("uid", uid);
	    	intentMap.put("source", "NewMemberApplyActivity");
	    	intentMap.put("uname", name);
	    	xinerWindowManager.WindowIntentForWard(NewMemberApplyActivity.this,
					PersonalDetailInformActivity.class,
					XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true, intentMap);
    	}
	}
    
    public boolean applyItemLongClick(AdapterView<?> parent, View view, int position,
			long id) {
    	// Kept for after confirmation; delPosition indexes managedMemberList, which the success
    	// callback removes from.
    	delUid = (String) managedMemberList.get(position).get("uid");
    	delPosition = position;
		CommonDialog commonDialog = new CommonDialog(NewMemberApplyActivity.this,
				 handler, DELETE_MEMBER_APPLY_MSG, "", getString(R.string.delete_member_apply),
				 3);  
		commonDialog.show(); 
		return true;
    	
	}

	protected void deleteMemberThread() {
    	// The progress dialog is dismissed by FINISH_DIALOG_MSG from whichever callback answers.
    	handler.sendEmptyMessage(SHOW_DIALOG_MSG);
    	DeleteMemberApplyModel deleteMemberApplyModel = new DeleteMemberApplyModel(NewMemberApplyActivity.this);
    	deleteMemberApplyModel.addResponseListener(this);
    	
    	Map<String, Object> paramsMap = new HashMap<String, Object>();
    	paramsMap.put("boxnum", boxnum);
    	paramsMap.put("delUid", delUid);
    	deleteMemberApplyModel.StartRequest(paramsMap);
	}

	private void initMemberList() {
	    // The adapter is created once; later calls only refresh it with the current list.
	    if (memberListAdapter == null) {
		memberListAdapter = new NewApplyAdapter(this, managedMemberList, memberKey, imageLoader,
				boxnum);
		((ListView) mainListView).setAdapter(memberListAdapter);
	    } else {
		memberListAdapter.updateList(managedMemberList);
	    }
			
		// Shows the content when rows exist, otherwise the empty-state text through LOAD_MSG.
		if (managedMemberList != null && managedMemberList.size() > 0) {
			loadControlUtil.loadLayer(1);
		} else {
			loadControlUtil.loadLayer(LOAD_MSG, 0, "还没有新成员申请", "");
		}
    }

    public void newMemberApplyClick(View v) {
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

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
	// Back is consumed by backToParent and returns false; other keys go to the superclass.
	boolean isOnKeyDown = false;
	switch (keyCode) {
	case KeyEvent.KEYCODE_BACK:
	    backToParent();
	    break;
	default:
	    isOnKeyDown = super.onKeyDown(keyCode, event);
	    break;
	}
	return isOnKeyDown;
    }
    
    /**
     * Returns to the caller with "backSource" set to "back".
     */
    private void backToParent() {
    	Map<String, Object> map = new HashMap<String, Object>();
    	map.put("backSource", "back");
    	xinerWindowManager.WindowBackResult(this,
    			XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT, true, map);
    }

    private void registerReceiver() {
	IntentFilter filter = new IntentFilter("cn.com.whtxiner.system.messages");
	registerReceiver(newMemberReceiver, filter);
    }

    @Override
    protected void onDestroy() {
	super.onDestroy();
    }

    @Override
    public void OnFailedResponse(int errorNo, String strMsg, String code)
	    throws JSONException {
	// A network failure is shown directly; any other failure, from either model, is stored and
	// reported as a delete failure.
	if ("NetworkNotConnect".equals(strMsg)) { 
		// 网络未连接
		Utils.showToast(NewMemberApplyActivity.this, strMsg);
	} else {
		returnMsgStr = strMsg;
		handler.sendEmptyMessage(ISNOT_DELETE_FAMILY_MEMBER_MSG);
	}
	// Dismisses the progress dialog on every failure path.
	handler.sendEmptyMessage(FINISH_DIALOG_MSG);
    }

    @Override
    public void OnSuccessResponse(String code) throws JSONException {
    	// "newUser" marks a name-lookup reply; any other success code is treated as a completed
    	// delete.
    	if ("newUser".equals(code)) {
    		nameNum ++;
    		// The model holds the uid and name from its latest reply.
    		String uid = nameModel.getUid();
    		String name = nameModel.getName();
    		idMap.put(uid, name);
    		Map<String, Object> applyMap = new HashMap<String, Object>();
    		applyMap.put(memberKey[0], name);
    		applyMap.put(memberKey[1], uid);
    		applyMap.put(memberKey[4], "-1");
    		managedMemberList.add(0, applyMap);
    		// The same completeness check as in initData: bind once every row has a name.
    		if(nameNum == managedMemberList.size()) {
    			initMemberList();
    		}
    	} else {
    		handler.sendEmptyMessage(ISOK_DELETE_FAMILY_MEMBER_MSG);
    		// Removes by stored position, so the list must not change between the long press and
    		// this reply.
    		managedMemberList.remove(delPosition);
    		if (managedMemberList != null && managedMemberList.size() > 0) {
    			initMemberList();
    		} else {
    			loadControlUtil.loadLayer(LOAD_MSG, 0, "还没有新成员申请", "");
    		}
    	}
    	// Dismisses the progress dialog after both kinds of success.
    	handler.sendEmptyMessage(FINISH_DIALOG_MSG);
    }
}
