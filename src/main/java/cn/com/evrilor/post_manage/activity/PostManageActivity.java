/*
 * Shows the user's post offices, read from the local cache, as a list grouped by the user's role
 * in each one. Tapping a row branches on its status: it opens the detail screen, explains a
 * pending review, or offers to delete a refused box. A delete sends a network request through
 * PostManageModel. Its callbacks post handler messages that drop the cached row, reload the list
 * and close the progress dialog. The fields bid and boxnum carry the tapped row from
 * postManageItemClick to that delete path. The list is rebuilt on start, on restart, on a
 * qualifying result from a started screen and on the registered broadcasts.
 */
package cn.com.evrilor.post_manage.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import cn.com.evrilor.R;
import cn.com.evrilor.data_base.BabyListDataBaseBean;
import cn.com.evrilor.in.ActivityInterface;
import cn.com.evrilor.in.ServerResponse;
import cn.com.evrilor.post_manage.adapter.PostManageAdapter;
import cn.com.evrilor.post_manage.model.PostManageModel;
import cn.com.evrilor.utils.AbsListViewBaseActivity;
import cn.com.evrilor.utils.CacheUtil;
import cn.com.evrilor.utils.CommonDialog;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.LoadControlUtil;
import cn.com.evrilor.utils.MyProgressDialog;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.NewMsgUtil;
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
 * Also acts as the ServerResponse listener for the delete request, so both callbacks below end up
 * on the handler.
 */
public class PostManageActivity extends AbsListViewBaseActivity implements ActivityInterface,ServerResponse{

	@ViewInject(id = R.id.title_main_textView)	
	private MyTextView title;
	@ViewInject(click = "postManageClick",id = R.id.title_right_imageButton)	
	private ImageView addButton;
	@ViewInject(click = "postManageClick",id = R.id.title_left_imageButton)	
	private ImageView backButton;
	@ViewInject(id = R.id.manage_list,itemClick="postManageItemClick")
	private ListView babyPostList;
	@ViewInject(id = R.id.manage_list_content_layout)	
	private RelativeLayout content_layout;
	@ViewInject(id = R.id.manage_list_loading_layout)
	private RelativeLayout loading_layout;
	@ViewInject(id = R.id.postmanage_list_layout)
	private RelativeLayout postManageListLayout;
	@ViewInject(id = R.id.manage_list_popup_background)
	private LinearLayout popupBackground;
	@ViewInject(click = "postManageClick",id = R.id.setBabyRunwayHeadImg_photoAlbum)
	private MyTextView relevanceText;
	@ViewInject(click = "postManageClick",id = R.id.babyRunwayHead_photoGraph)
	private MyTextView creatText;
	@ViewInject(click = "postManageClick",id = R.id.setBabyRunwayHead_cancle)
	private MyTextView consultText;
	
	/**
	 * Rows handed to the adapter. getAllBabyData clears and refills this same instance, so the
	 * adapter and the click handler always see the current rows.
	 */
	private List<Map<String, Object>> selectBabyListItem = new ArrayList<Map<String, Object>>();
	private PostManageAdapter babyListAdapter;
	/**
	 * Keys are used by index throughout, and the same array goes to the adapter. Reordering it
	 * would shift every lookup. Index 11 holds the role group ("0", "1" or "2"), and index 15
	 * holds the new-log count, which is only put for groups "0" and "1".
	 */
	private String[] babyKey = new String[] { "bid","bname","bimg","boxnum","status","nurseryid",
			                                  "relation","nurserystatus","nurseryname","admin","cid","code"
			                                  ,"bithday","sex","phone","newNum"};
	private XinerWindowManager xinerWindowManager;
	private PopupWindow popupWindow;
	private LoadControlUtil loadControlUtil;
	private CacheUtil cacheUtil;
	private static final int LOA_MG = 6;
	private static final int RELATE_POSTOFFICE_CODE = 1;
	private static final int MAIL_BACK_CODE = 0;
	private PostManageModel postManageModel;
    private static final int SHOW_DIALOG_MSG = 2;
    private static final int FINISH_DIALOG_MSG = 3;
	private MyProgressDialog myProgressDialog = null;
	/**
	 * Set from the last tapped row and read later by makeOfflineThread and by the cache deletion
	 * after a successful request.
	 */
	private String boxnum;
	private String bid;
	private final int DELETE_POST_MSG = -1;
	private final int IN_THE_REVIEW_MSG = 0;
	private final int REFUSED_MSG = 1;
	private static final int ISOK_MAKE_OFFLINE_MSG = 5;
	private static final int DETELE_REFUSED_MSG = 7;

	/**
	 * Created on the main thread, so messages posted from the network callbacks are handled there
	 * and may touch views and the cache.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DELETE_POST_MSG :
				makeOfflineThread();
				break;
			case IN_THE_REVIEW_MSG :
				break;
			case REFUSED_MSG :
				break;
			case SHOW_DIALOG_MSG:
				// The progress dialog is created once and reused for later requests.
				if (myProgressDialog == null) {
					myProgressDialog = new MyProgressDialog(PostManageActivity.this, true);
				}
				myProgressDialog.show();
				break;
			case FINISH_DIALOG_MSG:
				// Only dismissed while showing, so a finish message without a prior show is
				// harmless.
				if (myProgressDialog != null && myProgressDialog.isShowing()) {
					myProgressDialog.dismiss();
				}
				break;
			case ISOK_MAKE_OFFLINE_MSG :
				// Removes the cached entry for the deleted box using its quoted bid. The reload
				// that follows re-reads the cache, so the row disappears from the list.
				String where = "bid=" + Utils.quote(bid);
				cacheUtil.dalateCacheForWhere(BabyListDataBaseBean.class, where);
				Map<String ,String > map = new HashMap<String ,String >();
				map.put("ok","ok");
				getAllBabyData();
				break;
			case DETELE_REFUSED_MSG :
				makeOfflineThread();
				break;
			default: 
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_post_manage);
		// Views must be injected before anything below touches the annotated fields. mainListView
		// is the base class's list reference.
		XinerActivity.initInjectedView(this);
		mainListView = babyPostList;
		xinerWindowManager = XinerWindowManager.create(this);
		cacheUtil = new CacheUtil(0, 0, this);
		// Registration here is paired with unregisterReceiver in onDestroy.
		registerBoradcastReceiver();
		initView();
		initData();
	}

	@Override
	public void initView() {
		backButton.setVisibility(View.VISIBLE);
		backButton.setBackgroundResource(R.drawable.back_xiner_click_file);
		title.setVisibility(View.VISIBLE);
		title.setText(R.string.postmanager_textStr);
		addButton.setVisibility(View.VISIBLE);
		addButton.setBackgroundResource(R.drawable.add_xiner_click_file);
		Utils.getResolution(this);
		// loadControlUtil is created here and must exist before initData, since getAllBabyData
		// calls loadLayer first.
		loadControlUtil = new LoadControlUtil(this, content_layout,loading_layout, handler, LOA_MG);
	}

	@Override
	public void initData() {
		getAllBabyData();
	}

	/***
	 * 获取所有关联邮局
	 */
	private void getAllBabyData() {
		// Switches the content area to its loading state. initBabyList or the empty branch below
		// replaces it once the cache has been read.
		loadControlUtil.loadLayer(0);	
		if (selectBabyListItem != null) {
			selectBabyListItem.clear();
		}
	
		BabyListDataBaseBean babyListDataBaseBean = new BabyListDataBaseBean();
		List<BabyListDataBaseBean> babyListDataBaseBeans = (List<BabyListDataBaseBean>) cacheUtil
				.getCache(BabyListDataBaseBean.class, babyListDataBaseBean);
		
		// A null or empty cache shows the empty message asking the user to tap + to add an office.
		if (babyListDataBaseBeans != null && babyListDataBaseBeans.size() > 0) {
			List<Map<String, Object>> adminSelectBabyListItem = new ArrayList<Map<String, Object>>();
			List<Map<String, Object>> secondSelectBabyListItem = new ArrayList<Map<String, Object>>();
			List<Map<String, Object>> newsSelectBabyListItem = new ArrayList<Map<String, Object>>();
			NewMsgUtil newMsgUtil = new NewMsgUtil(this);
			// Each cached row goes into one of three groups, which are appended in a fixed order
			// whatever the cache order. For example, with rows A (cid equals Constant.UID), B
			// (admin "1") and C (admin "0"), the list becomes A with code "0", then B with code
			// "1", then C with code "2". Only the first two groups get a new-log count.
			for (int i = 0; i < babyListDataBaseBeans.size(); i++) {
				String bid = babyListDataBaseBeans.get(i).getBid();
				String bname = babyListDataBaseBeans.get(i).getBname();
				String HeadImgUrl = Utils.getAvatarUrl(PostManageActivity.this, bid, 120, 120);
				String boxnum = babyListDataBaseBeans.get(i).getBoxnum();
				String status = babyListDataBaseBeans.get(i).getStatus();
				String nurseryid = babyListDataBaseBeans.get(i).getNurseryid();
				String relation = babyListDataBaseBeans.get(i).getRelation();
				String nurserystatus = babyListDataBaseBeans.get(i).getNurserystatus();
				String nurseryname = babyListDataBaseBeans.get(i).getNurseryname();
				String cid = babyListDataBaseBeans.get(i).getCid();
				String admin = babyListDataBaseBeans.get(i).getAdmin();
				
				Map<String, Object> map = new HashMap<String, Object>();
				map.put(babyKey[0], bid);
				map.put(babyKey[1], bname);		
				map.put(babyKey[2], HeadImgUrl);		
				map.put(babyKey[3], boxnum);
				map.put(babyKey[4], status);	
				map.put(babyKey[5], nurseryid);
				map.put(babyKey[6], relation);
				map.put(babyKey[7], nurserystatus);
				map.put(babyKey[8], nurseryname);
				map.put(babyKey[9], admin);
				map.put(babyKey[10], cid);
				if(Constant.UID.equals(cid)){
					// 根据bid查询关联邮局中有多少条新日志
					String newNum = newMsgUtil.getPostFamilyNewNum(bid,"1");
					map.put(babyKey[11], "0");
					map.put(babyKey[15], newNum);
					adminSelectBabyListItem.add(map);
				}else{
					if("1".equals(admin)){
						// 根据bid查询关联邮局中有多少条新日志
						String newNum = newMsgUtil.getPostFamilyNewNum(bid,"1");					
						map.put(babyKey[11], "1");
						map.put(babyKey[15], newNum);
						secondSelectBabyListItem.add(map);
					}else{						
						map.put(babyKey[11], "2");
						newsSelectBabyListItem.add(map);
					}
				}
			}
			if (adminSelectBabyListItem != null && adminSelectBabyListItem.size() > 0) {
				selectBabyListItem.addAll(adminSelectBabyListItem);
			}
			if (secondSelectBabyListItem != null && secondSelectBabyListItem.size() > 0) {
				selectBabyListItem.addAll(secondSelectBabyListItem);
			}
			if (newsSelectBabyListItem != null && newsSelectBabyListItem.size() > 0) {
				selectBabyListItem.addAll(newsSelectBabyListItem);
			}
			initBabyList();
		} else {	
			loadControlUtil.loadLayer(5, 0, "您还没有创建或关联的邮局", "点击+号添加");
		}
	}

	/***
	 * 加载关联邮局到界面中
	 */
	private void initBabyList() {
		// The adapter is built once, bound to the list, and from then on only given the refreshed
		// list.
		if (babyListAdapter == null) {
			babyListAdapter = new PostManageAdapter(this,selectBabyListItem, babyKey);
			((ListView) mainListView).setAdapter(babyListAdapter);
		} else {
			babyListAdapter.updateList(selectBabyListItem);
		}
		loadControlUtil.loadLayer(1);
	}

	/***
	 * 点击事件
	 */
	public void postManageClick(View v) {
		// Ignores a click that follows another too quickly, so the popup or a screen is not opened
		// twice.
		if (Utils.isFastDoubleClick()) {
			return;
		}
		switch (v.getId()) {
		case R.id.title_left_imageButton: // 返回
			BackParentDir();
			break;
		case R.id.title_right_imageButton: // 创建或关联邮局
			showCreatPopupWindow();
			break;
		case R.id.setBabyRunwayHeadImg_photoAlbum: // 关联邮局
			dismissPopupWindow();
			Map<String, Object> relatePostOfficeMap = new HashMap<String, Object>();
			relatePostOfficeMap.put("ActivityStr", "PostManageActivity");
			// Sets the request code so the result of the relate screen is handled by the
			// MAIL_BACK_CODE branch of onActivityResult.
			xinerWindowManager.setRequestCode(MAIL_BACK_CODE);
			xinerWindowManager.WindowIntentForWard(this,RelatePostOfficeActivity.class, XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true,relatePostOfficeMap);
			break;
		case R.id.babyRunwayHead_photoGraph: // 创建邮局
			dismissPopupWindow();
			Map<String, Object> createPostOfficeMap = new HashMap<String, Object>();
			createPostOfficeMap.put("ActivityStr", "PostManageActivity");
			xinerWindowManager.WindowIntentForWard(this,CreatePostOfficeActivity.class, XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true,createPostOfficeMap);
			break;
		case R.id.setBabyRunwayHead_cancle: // 取消
			dismissPopupWindow();
			break;
		default:
			break;
		}
	}
	
	
	/***
	 * 创建或关联邮局
	 */
	private void showCreatPopupWindow(){
		// Dims the screen behind the popup. The dismiss listener registered below hides it again
		// whichever way the popup closes.
		popupBackground.setVisibility(View.VISIBLE);
		View creatView = LayoutInflater.from(this).inflate(R.layout.popupwindow_photo_two_view, null);
		// Injects the popup's views into this activity's fields. This is how relevanceText,
		// creatText and consultText get bound, and why their clicks reach postManageClick.
		XinerActivity.initInjectedView(this, creatView);
		int width=getWindowManager().getDefaultDisplay().getWidth();
		popupWindow = Utils.ShowBottomPopupWindow(PostManageActivity.this, popupWindow, creatView
				,width, 170, postManageListLayout);	 
		relevanceText.setText(R.string.post_relevance_str);
		creatText.setText(R.string.post_creat_str);
		Utils.setPopupWindowListener(new Utils.PopupWindowListener() {			
			@Override
			public void myDissmiss() {
				popupBackground.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * 消失创建或者关联邮局窗口
	 */
	private void dismissPopupWindow() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// super is not called for back, so the default back handling does not start here. Leaving
		// always goes through WindowBack with its slide animation.
		if (keyCode == KeyEvent.KEYCODE_BACK) // 监控/拦截/屏蔽返回键
		{
			BackParentDir();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	/** 返回上一级 */
	private void BackParentDir() {
		xinerWindowManager.WindowBack(this, XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT, true);
	}

	/***
	 * 跳转到下一个界面
	 * @param parent
	 * @param view 
	 * @param position
	 * @param id
	 */
	public void postManageItemClick(AdapterView<?> parent, View view,int position, long id) {
		// Only the statuses "1" (linked), "0" (refused) and "-1" (pending review) act. Any other
		// status ignores the tap.
		String status = (String) selectBabyListItem.get(position).get(babyKey[4]);
		// 邮局的id
		bid = (String) selectBabyListItem.get(position).get(babyKey[0]);
		String cid = (String) selectBabyListItem.get(position).get(babyKey[10]);
		String code = (String) selectBabyListItem.get(position).get(babyKey[11]);
		String bname = (String) selectBabyListItem.get(position).get(babyKey[1]);
		boxnum = (String) selectBabyListItem.get(position).get(babyKey[3]);
		String nurseryid = (String) selectBabyListItem.get(position).get(babyKey[5]);
		String relation = (String) selectBabyListItem.get(position).get(babyKey[6]);
		String nurserystatus = (String) selectBabyListItem.get(position).get(babyKey[7]);
		String nurseryname = (String) selectBabyListItem.get(position).get(babyKey[8]);
		String bithday = (String) selectBabyListItem.get(position).get(babyKey[12]);
		String sex = (String) selectBabyListItem.get(position).get(babyKey[13]);
		String phone = (String) selectBabyListItem.get(position).get(babyKey[14]);
		if ("1".equals(status)) {
			// Sets a shared static flag before opening the detail screen.
			Constant.ACTIVITY_TO_POSTMANAGE_LOGIN = "postManage";
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("bid", bid);
			map.put("cid", cid);
			map.put("bname", bname);
			map.put("boxnum", boxnum);
			map.put("nurseryid", nurseryid);
			map.put("relation", relation);
			map.put("nurserystatus", nurserystatus);
			map.put("nurseryname", nurseryname);
			map.put("bithday", bithday);	
			map.put("sex", sex);	
			map.put("phone", phone);	
			// The identity passed on mirrors the row's role group. newNum is forwarded only for
			// groups "0" and "1", because group "2" rows never have it.
			if("0".equals(code)){				
				String newNum = (String) selectBabyListItem.get(position).get(babyKey[15]);
				map.put("identity", "0");	
				map.put("newNum",newNum);
			}else if("1".equals(code)){
				String newNum = (String) selectBabyListItem.get(position).get(babyKey[15]);
				map.put("identity", "1");	
				map.put("newNum",newNum);
			}else if("2".equals(code)){
				map.put("identity", "2");
			}
			xinerWindowManager.setRequestCode(MAIL_BACK_CODE);
			xinerWindowManager.WindowIntentForWard(this,PostInformationActivity.class, XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true, map);
		} else if ("0".equals(status)) { // 已拒绝
			// The dialog is given DETELE_REFUSED_MSG, which the handler answers by calling
			// makeOfflineThread with the bid and boxnum stored above.
			final CommonDialog commonDialog = new CommonDialog(this,handler, 
					DETELE_REFUSED_MSG, "", "您的关联申请已被拒绝",
					3,
					getString(R.string.got_it_Str),"删除邮箱");
			commonDialog.show();		
		} else if("-1".equals(status)){
			
			// The pending dialog only informs the user. Its message value maps to a handler case
			// that does nothing.
			CommonDialog commonDialog = new CommonDialog(this, handler, RELATE_POSTOFFICE_CODE, "", bname
					+ "邮局还没有通过关联审核,请耐心等待", 1,
					getString(R.string.got_it_Str), "");
			commonDialog.show();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mBroadcastReceiver);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Map<String, Object> inframe = new HashMap<String, Object>();
		// For MAIL_BACK_CODE the list reloads only when the returned params contain "ok" under key
		// "ok". For RELATE_POSTOFFICE_CODE any non-null data reloads. Null data returns early and
		// skips super.
		switch (requestCode) {
		case MAIL_BACK_CODE :
			if (null != data) {
				inframe = xinerWindowManager.getIntentParam(data);
				String code = (String) inframe.get("ok");
				if ("ok".equals(code)){
					getAllBabyData();
				}
			} else {
				return;
			}
			break;
		case RELATE_POSTOFFICE_CODE :
			if (data != null) {
				// 重新加载界面
				getAllBabyData();
			} else {
				return;
			}
			break;
			default:
				break;
	}
		super.onActivityResult(requestCode, resultCode, data);
	}	
			
	/***
	 * 删除失败邮局
	 */
	protected void makeOfflineThread() {
		// Shows the progress dialog through the handler, then sends the stored boxnum and bid. A
		// new model and listener are set up on every call.
		handler.sendEmptyMessage(SHOW_DIALOG_MSG);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("boxnum", boxnum);
		params.put("bid", bid);
		postManageModel = new PostManageModel(PostManageActivity.this);
		postManageModel.addResponseListener(PostManageActivity.this);// 添加网络接口监听
		postManageModel.StartRequest(params);
	}

	@Override
	public void OnFailedResponse(int errorNo, String strMsg, String responseMode) throws JSONException {
		Utils.requestFailedToast(PostManageActivity.this, strMsg);
		handler.sendEmptyMessage(FINISH_DIALOG_MSG);
	}
	
	@Override
	public void OnSuccessResponse(String responseMode) throws JSONException {
		// 删除本地缓存并刷新列表
		handler.sendEmptyMessage(ISOK_MAKE_OFFLINE_MSG);
		// 关闭进度框
		handler.sendEmptyMessage(FINISH_DIALOG_MSG);
	}
	
	/***
	 * 注册广播
	 */
	public void registerBoradcastReceiver(){
		// Listens for head-image refresh, system messages, prompts and admin changes. All of them
		// lead to the same cache reload.
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(Constant.REFRESH_HEADIMG);
		myIntentFilter.addAction("cn.com.whtxiner.system.messages");
		myIntentFilter.addAction("cn.com.whtxiner.prompt");
		myIntentFilter.addAction("cn.com.whtxiner.baby_admin");
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}
	
	  /***
	  * 广播监听，动态获取广播
	  */
	 private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// Ignores intents without an action, so the equals call below never sees null.
				if (intent != null && !TextUtils.isEmpty(intent.getAction())) {
					String action = intent.getAction();
					if (action.equals(Constant.REFRESH_HEADIMG) || "cn.com.whtxiner.prompt".equals(action)
							|| "cn.com.whtxiner.baby_admin".equals(action)) {
						getAllBabyData();
					}else if ("cn.com.whtxiner.system.messages".equals(action)) {
						String type = intent.getStringExtra("type");
						if ("1".equals(type)) {
							getAllBabyData();
						}
					}
				}
			}
	};
	 
	@Override
	protected void onRestart() {
		super.onRestart();
		// Reloads on return from another screen, since screens started here may have changed the
		// cached offices.
		getAllBabyData();
	}
}
