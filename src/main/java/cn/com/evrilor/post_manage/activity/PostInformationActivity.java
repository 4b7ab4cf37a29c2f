/*
 * Shows the settings page for one post office tied to a baby, where the user can view or change
 * the kindergarten binding, open the admin list, details and mailbox, or unlink from the post
 * office. Page state comes from the map passed in by XinerWindowManager; the identity value stored
 * in code picks which rows and actions are shown. Two models report back through this class as
 * ServerResponse: GetAdminNumModel fills in the admin count and PostManageModel carries out the
 * unlink. UI work after an unlink or around the progress dialog runs through the handler's message
 * codes. Two broadcast receivers are registered while the page is created and removed in
 * onDestroy; they keep the binding label, avatar and new-message badge current.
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
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.com.evrilor.BaseActivity;
import cn.com.evrilor.R;
import cn.com.evrilor.baby.activity.BindingKindergartenReviewingActivity;
import cn.com.evrilor.baby_kindergarten.activity.ChooseKinderGartenActivity;
import cn.com.evrilor.data_base.BabyListDataBaseBean;
import cn.com.evrilor.in.ActivityInterface;
import cn.com.evrilor.in.ServerResponse;
import cn.com.evrilor.post_manage.model.GetAdminNumModel;
import cn.com.evrilor.post_manage.model.PostManageModel;
import cn.com.evrilor.utils.CacheUtil;
import cn.com.evrilor.utils.CircleImageViewOptions;
import cn.com.evrilor.utils.CommonDialog;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.MyProgressDialog;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.NewMsgUtil;
import cn.com.evrilor.utils.Utils;

import com.minerix.xiner.bitmap.core.DisplayImageOptions;
import com.minerix.xiner.bitmap.core.ImageLoader;
import com.minerix.xiner.uibind.ViewInject;
import com.minerix.xiner.uibind.XinerActivity;
import com.minerix.xiner.window.XinerWindowManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * 邮箱设置
 * 
 */
public class PostInformationActivity extends BaseActivity implements ActivityInterface,ServerResponse {
	private XinerWindowManager xinerWindowManager;
	/**
	 * Request codes for child windows opened with setRequestCode; onActivityResult switches on
	 * these values, so they must stay distinct from each other.
	 */
	private static final int SET_ADMIN_BACK_CODE = 1;
	private static final int UPDATA_NAME_BACK_CODE = 0;
	private static final int UNBING_BACK_CODE = 3;
	private String boxnum;
	private DisplayImageOptions headOptions;
	private GetAdminNumModel getAdminNumModel;
	/**
	 * Set only when a child window returns a new post office name; BackParentDir reads it to
	 * decide whether to return a result, then clears it.
	 */
	private boolean is_updata;// 是否进行更改和删除操作
	private MyProgressDialog myProgressDialog = null;
	/**
	 * Handler message codes; they are separate from the request codes above, so the overlapping
	 * values do not clash.
	 */
	private static final int SHOW_DIALOG_MSG = 0;
	private static final int FINISH_DIALOG_MSG = 1;
	private static final int MAKE_OFFLINE_MSG = 2;
	private static final int ISOK_MAKE_OFFLINE_MSG = 3;
	/**
	 * Holds the "identity" parameter; "0" and "1" show mailbox management, and "2" disables the
	 * kindergarten row.
	 */
	private String code;
	private String bid;
	private String cid;
	private String bname;
	private String relation;
	private PostManageModel postManageModel;
	private String nurseryid;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	protected CircleImageViewOptions circleImageViewOptions = CircleImageViewOptions.getInstance();
	private String nurserystatus;
	private String nurseryname;
	private CacheUtil cacheUtil;
	private String bithday;
	private String sex;
	@ViewInject(click = "postInformationClick", id = R.id.title_left_imageButton)
	private ImageView backButton;
	@ViewInject(id = R.id.title_main_textView)
	private MyTextView title;
	@ViewInject(click = "postInformationClick", id = R.id.post_name_RelativeLayout)
	private RelativeLayout post_name_RelativeLayout;
	@ViewInject(click = "postInformationClick", id = R.id.setadmin_RelativeLayout)
	private RelativeLayout setadmin_RelativeLayout;
	@ViewInject(click = "postInformationClick", id = R.id.mailbox_RelativeLayout)
	private RelativeLayout mailbox_RelativeLayout;
	@ViewInject(click = "postInformationClick", id = R.id.baby_post_datail)
	private RelativeLayout baby_post_datail;
	@ViewInject(click = "postInformationClick", id = R.id.logout_post_btn)
	private MyTextView logout_post_btn;// 退出邮局
	@ViewInject(id = R.id.post_name_arrow)
	private ImageButton post_name_arrow;
	@ViewInject(id = R.id.post_bound_text)
	private MyTextView post_bound_text;
	@ViewInject(id = R.id.mailbox_btn)
	private MyTextView mailbox_btn;
	@ViewInject(id = R.id.setadmin_text)
	private MyTextView setadmin_text;
	@ViewInject(id = R.id.baby_post_head)
	private ImageView baby_post_head;
	@ViewInject(id = R.id.baby_post_name)
	private MyTextView baby_post_name;
	@ViewInject(id = R.id.baby_post_num)
	private MyTextView baby_post_num;
	@ViewInject(id = R.id.mailbox_new_num)
	private MyTextView mailboxNewNum;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_DIALOG_MSG:
				if (myProgressDialog == null) {
					myProgressDialog = new MyProgressDialog(PostInformationActivity.this, true);
				}
				myProgressDialog.show();
				break;
			case FINISH_DIALOG_MSG:
				if (myProgressDialog != null && myProgressDialog.isShowing()) {
					myProgressDialog.dismiss();
				}
				break;
			case MAKE_OFFLINE_MSG:
				makeOfflineThread();
				break;
			case ISOK_MAKE_OFFLINE_MSG:
				// Removes the unlinked baby from the local cache, then reloads what is left so a
				// new current baby can be picked.
				String where = "bid=" + Utils.quote(bid);
				cacheUtil.dalateCacheForWhere(BabyListDataBaseBean.class, where);
				BabyListDataBaseBean babyListDataBaseBean = new BabyListDataBaseBean();
				List<BabyListDataBaseBean> babyListBeans = (List<BabyListDataBaseBean>) cacheUtil.getCache(BabyListDataBaseBean.class, babyListDataBaseBean);
				// A new current baby is needed only when the removed one was Constant.BID. The
				// first cached entry with status "1" is chosen; for example, with entries [status
				// 0, status 1, status 1], the second becomes current because later matches are
				// skipped once BID is non-empty.
				if(Constant.BID.equals(bid)){
					Constant.BID = "";
					if (babyListBeans != null && babyListBeans.size() > 0) {
						if(babyListBeans.size() == 1){
							if (("1").equals(babyListBeans.get(0).getStatus())) {
								Constant.BID = babyListBeans.get(0).getBid();
							}
						}else{
							for (int i = 0; i < babyListBeans.size(); i++) {
								if (TextUtils.isEmpty(Constant.BID) && ("1").equals(babyListBeans.get(i).getStatus())) {
									Constant.BID = babyListBeans.get(i).getBid();
								}
							}
						}
						Constant.IS_UPDATA_BABYNAME = true;
						Constant.IS_CURRENT_BABY = true;
					} else {
						// With no babies left, other screens are told through a REFRESH_DATA
						// broadcast carrying havebabyfamily=baby.
						Constant.ISHAVEBABY = "0";
						Constant.IS_CURRENT_BABY = false;
						Intent intent = new Intent();
						intent.putExtra("havebabyfamily","baby");
						intent.setAction(Constant.REFRESH_DATA);
						sendBroadcast(intent);
					}
				}else{
					Constant.IS_UPDATA_BABYNAME = true;
					Constant.IS_CURRENT_BABY = true;
				}
				// Returning an "ok" map lets the caller see that something changed and refresh
				// itself.
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("ok", "ok");
				Utils.showToast(PostInformationActivity.this, "解除成功");
				xinerWindowManager.WindowBackResult(PostInformationActivity.this, XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT, true, map);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_post_information);
		// Injection must come after setContentView, because it binds the @ViewInject fields and
		// their postInformationClick handlers to views in this layout.
		XinerActivity.initInjectedView(this);
		xinerWindowManager = XinerWindowManager.create(this);
		// The window manager and cache must exist before initView and the receivers, which use
		// both.
		cacheUtil = new CacheUtil(0, 0, this);
		registerBoradcastReceiver();
		initView();
		initData();
	}

	public void initView() {
		headOptions = circleImageViewOptions.getOptionsClickHead(true);
		backButton.setVisibility(View.VISIBLE);
		backButton.setBackgroundResource(R.drawable.back_xiner_click_file);
		title.setVisibility(View.VISIBLE);
		title.setText(R.string.postmanager_textStr);
		// Every parameter passes through String.valueOf, so a missing key becomes the text "null".
		// That text matches none of the "0"/"-1"/"1" checks below and falls to their else
		// branches.
		Map<String,Object> map = xinerWindowManager.getIntentParam(this);
		bid = String.valueOf(map.get("bid"));
		cid = String.valueOf(map.get("cid"));
		bname = String.valueOf(map.get("bname"));
		boxnum = String.valueOf(map.get("boxnum"));
		nurseryid = String.valueOf(map.get("nurseryid"));
		relation = String.valueOf(map.get("relation"));
		nurserystatus = String.valueOf(map.get("nurserystatus"));
		nurseryname = String.valueOf(map.get("nurseryname"));
		code = String.valueOf(map.get("identity"));
		sex = String.valueOf(map.get("sex"));
		bithday = String.valueOf(map.get("bithday"));
		String headUrl = Utils.getAvatarUrl(this, bid, 120, 120);
		imageLoader.displayImage(headUrl, baby_post_head, headOptions);
		baby_post_name.setText(bname + "邮局");
		baby_post_num.setText("邮局编号:" + boxnum);
		registeReceiver();
		logout_post_btn.setText("解除关联"+bname+"邮局");
		// Binding label: "0" means unbound, "-1" means under review and is drawn in orange, and
		// any other value shows the kindergarten name.
		if ("0".equals(nurserystatus)) {
			post_bound_text.setText("未绑定");
		} else if ("-1".equals(nurserystatus)) {
			post_bound_text.setText("审核中");
			post_bound_text.setTextColor(getResources().getColor(R.color.orange_backgroup_ffae71));
		} else {
			post_bound_text.setText(nurseryname);
		}
		// Identity "0" hides unlinking and shows the admin row. Identity "1" does the reverse. Any
		// other identity hides the name arrow and shows a plain mailbox label without the
		// new-message badge.
		if("0".equals(code)){
			String newNum = (String) map.get("newNum");
			logout_post_btn.setVisibility(View.GONE);
			setadmin_RelativeLayout.setVisibility(View.VISIBLE);
			post_name_arrow.setVisibility(View.VISIBLE);
			mailbox_btn.setText("信箱管理");
			// The badge is hidden when the count is empty or "0"; otherwise it shows the count
			// text as given.
			if(TextUtils.isEmpty(newNum) || "0".equals(newNum)){
				mailboxNewNum.setVisibility(View.GONE);
			}else{
				mailboxNewNum.setText(newNum);
				mailboxNewNum.setVisibility(View.VISIBLE);
			}
		}else if("1".equals(code)){
			String newNum = (String) map.get("newNum");
			logout_post_btn.setVisibility(View.VISIBLE);
			setadmin_RelativeLayout.setVisibility(View.GONE);
			post_name_arrow.setVisibility(View.VISIBLE);
			mailbox_btn.setText("信箱管理");
			if(TextUtils.isEmpty(newNum) || "0".equals(newNum)){
				mailboxNewNum.setVisibility(View.GONE);
			}else{
				mailboxNewNum.setText(newNum);
				mailboxNewNum.setVisibility(View.VISIBLE);
			}
		}else{
			logout_post_btn.setVisibility(View.VISIBLE);
			setadmin_RelativeLayout.setVisibility(View.GONE);
			post_name_arrow.setVisibility(View.GONE);
			mailbox_btn.setText("信箱");
		}
	}

	public void initData() {
		// Only the admin count is fetched at start; the rest of the page comes from the parameters
		// already read in initView.
		getAdminNum();
		
	}
	/**
	 * 获取管理员
	 */
	private void getAdminNum() {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("boxnum", boxnum);
		// A new model is created for each call, so a refresh after the admin list returns sends a
		// fresh request to this same listener.
		getAdminNumModel = new GetAdminNumModel(this);
		getAdminNumModel.addResponseListener(this);
		getAdminNumModel.StartRequest(param);
	}

	public void postInformationClick(View v) {
		// Rapid repeat taps are dropped so a child window is not opened twice.
		if (!Utils.isFastDoubleClick()) {
			switch (v.getId()) {// 点击返回icon
			case R.id.title_left_imageButton:
				BackParentDir();
				break;
			case R.id.post_name_RelativeLayout:// 幼儿园绑定
				// Identity "2" ignores taps on this row. Otherwise nurserystatus "0" opens
				// kindergarten selection, "1" opens the bound view, and anything else, including
				// "-1", opens the review page with UNBING_BACK_CODE so an unbind result can update
				// the label.
				if(!"2".equals(code)){
					if ("0".equals(nurserystatus)) {
						unBoundKinderGarten();
					} else if ("1".equals(nurserystatus)) {
						alreadyBoundingKinderGarten();
					} else {
						boundingKinderGartenReviewing();
					}
				}
				break;
			case R.id.setadmin_RelativeLayout:// 设置管理员
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("bid", bid);
				map.put("bname", bname);
				map.put("boxnum", boxnum);
				xinerWindowManager.setRequestCode(SET_ADMIN_BACK_CODE);
				xinerWindowManager.WindowIntentForWard(this, AdministratorListActivity.class, XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true, map);
				break;
			case R.id.baby_post_datail:
				Map<String, Object> map11 = new HashMap<String, Object>();
				map11.put("boxnum", boxnum);
				map11.put("bid", bid);
				map11.put("code", code);
				xinerWindowManager.setRequestCode(UPDATA_NAME_BACK_CODE);
				xinerWindowManager.WindowIntentForWard(this, PostDetailsActivity.class, XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true, map11);
				break;
			case R.id.mailbox_RelativeLayout:
				// Starts from the incoming parameter map and overwrites the shared keys, so any
				// extra keys this page received are passed on to the mailbox screen.
				Map<String,Object> map1 = xinerWindowManager.getIntentParam(this);
				map1.put("bid", bid);
				map1.put("cid", cid);
				map1.put("bname", bname);
				map1.put("boxnum", boxnum);
				map1.put("code", code);
				NewMsgUtil newMsgUtil = new NewMsgUtil(this);
				// Clears the stored new-message count for this baby and hides the badge before
				// leaving; newMsg shows it again on return if new messages arrived.
				newMsgUtil.ClearMessage(30, bid,"1");
				mailboxNewNum.setVisibility(View.GONE);
				xinerWindowManager.WindowIntentForWard(this, MailBoxManageActivity.class, XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true, map1);
				break;
			case R.id.logout_post_btn:
				// The dialog gets the handler and MAKE_OFFLINE_MSG; the handler turns that message
				// into makeOfflineThread, which starts the unlink request.
				CommonDialog commonDialog = new CommonDialog(this, handler, MAKE_OFFLINE_MSG, "解除关联", 
						"解除关联后你将不能看到"+bname+"邮局的任何信息,您确定要解除吗?" ,4);
				commonDialog.show();
				break;
			}
		}
	}
	/**
	 *  使所在家庭下线
	 */
	private void makeOfflineThread() {
		// Shows the progress dialog before the request; FINISH_DIALOG_MSG in either response
		// callback closes it.
		handler.sendEmptyMessage(SHOW_DIALOG_MSG);
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("boxnum", boxnum);
		param.put("bid", bid);
		postManageModel = new PostManageModel(this);
		postManageModel.addResponseListener(this);
		postManageModel.StartRequest(param);
	}
	@Override
	public void OnFailedResponse(int errorNo, String strMsg, String code)
			throws JSONException {
		// The code argument shadows the identity field. A "1" failure belongs to the admin count
		// request and leaves a placeholder text. DNF_CODE just closes the dialog quietly. Any
		// other code shows the server message and then closes the dialog.
		if (code.equals("1")) {
			setadmin_text.setText("运算中...");
		}else if(Constant.DNF_CODE.equals(code)){
			handler.sendEmptyMessage(FINISH_DIALOG_MSG);
		}else {
			Utils.requestFailedToast(this, strMsg);
			handler.sendEmptyMessage(FINISH_DIALOG_MSG);
		}
	}

	@Override
	public void OnSuccessResponse(String code) throws JSONException {
		// Success code "1" is read as the admin count result from getAdminNumModel.num. Any other
		// code is read as a finished unlink: cache cleanup and navigation are queued before the
		// dialog close, so they run in that order.
		if (code.equals("1")) {
			setadmin_text.setVisibility(View.VISIBLE);
			setadmin_text.setText(getAdminNumModel.num);
		}else{
			handler.sendEmptyMessage(ISOK_MAKE_OFFLINE_MSG);
			handler.sendEmptyMessage(FINISH_DIALOG_MSG);
		}
	}

	private void boundingKinderGartenReviewing() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("bid", bid);
		map.put("nurseryid", nurseryid);
		map.put("nurseryname", nurseryname);
		// Only this route sets UNBING_BACK_CODE; the other two kindergarten routes open without a
		// request code, so onActivityResult does not act on their results.
		xinerWindowManager.setRequestCode(UNBING_BACK_CODE);
		xinerWindowManager.WindowIntentForWard(this, BindingKindergartenReviewingActivity.class,XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true, map);
	}
	/**
	 *  已关联的
	 */
	private void alreadyBoundingKinderGarten() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("bid", bid);
		map.put("boxnum", boxnum);
		map.put("bname", bname);
		map.put("relation", relation);
		map.put("nurseryname", nurseryname);
		// statusStr "1" lets the shared review page know that the binding is already confirmed.
		map.put("statusStr", "1");
		map.put("bithday", bithday);
		map.put("sex", sex);
		map.put("nurseryid", nurseryid);
		xinerWindowManager.WindowIntentForWard(this, BindingKindergartenReviewingActivity.class,XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true, map);
	}
	/**
	 * 选择幼儿园
	 */
	private void unBoundKinderGarten() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("relation", relation);
		map.put("boxnum", boxnum);
		map.put("bname", bname);
		map.put("nurseryid", nurseryid);
		xinerWindowManager.WindowIntentForWard(this, ChooseKinderGartenActivity.class,XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true, map);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isDownReturn = false;
		// The hardware back key goes through BackParentDir, the same path as the title back
		// button, so a renamed post office is reported in both cases.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			isDownReturn = false;
			BackParentDir();
		} else {
			isDownReturn = super.onKeyDown(keyCode, event);
		}
		return isDownReturn;
	}
	/**
	 * 返回上一级，判断是否修改过邮局名称
	 */
	private void BackParentDir() {
		// When the name changed, the page closes with an "ok" result so the caller can refresh;
		// otherwise it closes without a result.
		if(is_updata){
			is_updata = false;
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("ok", "ok");
			xinerWindowManager.WindowBackResult(this,XinerWindowManager.ANIMATION_PUSH_RIGHT_IN,XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT, true, map);
		}else{
			xinerWindowManager.WindowBack(this, XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT, true);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each case acts only when data is non-null; resultCode is not checked.
		switch (requestCode) {
		case UPDATA_NAME_BACK_CODE:
			if(data != null){
				// The new name updates the header at once and marks is_updata, so going back
				// returns the "ok" result.
				bname = (String) xinerWindowManager.getIntentParam(data).get("bname");
				baby_post_name.setText(bname + "邮局");
				is_updata = true;
			}
			break;
		case SET_ADMIN_BACK_CODE:// 设置管理员返回
			if(data != null){
				getAdminNum();
			}
			break;
		case UNBING_BACK_CODE:// 解除绑定
			if(data != null){
				post_bound_text.setText("未绑定");
				post_bound_text.setTextColor(getResources().getColor(R.color.list_text_color));
				// Resetting nurserystatus to "0" makes the next tap on the binding row open
				// kindergarten selection.
				nurserystatus = "0";
			}
			break;
		}
		// The super call runs after the page's own handling for every request code.
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * 注册绑定幼儿园通知 
	 */
	private void registeReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.com.whtxiner.binding.messages");
		registerReceiver(infomReceiver, filter);
	}

	private BroadcastReceiver infomReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts with no action are ignored before the action string is compared.
			if (intent == null || TextUtils.isEmpty(intent.getAction())) {
				return;
			}
			if ("cn.com.whtxiner.binding.messages".equals(intent.getAction())) {
				getBabyNurseryStatus();
			}
		}
	};
	/**
	 * 获取幼儿园状态
	 */
	private void getBabyNurseryStatus() {
		try {
			BabyListDataBaseBean babyTab = new BabyListDataBaseBean();
			// The status is read from the cached baby row for this bid, not from the server. The
			// caller must have updated the cache before the binding broadcast for the label to
			// change.
			List<BabyListDataBaseBean> babyList = (List<BabyListDataBaseBean>) cacheUtil.getCacheForWhere(BabyListDataBaseBean.class, babyTab, " bid = " + Utils.quote(bid));
			if (babyList != null && babyList.size() > 0) {
				String nurseryStatus = babyList.get(0).getNurserystatus();
				String nurseryName = babyList.get(0).getNurseryname();
				// Only the label is updated here; the nurserystatus field that
				// postInformationClick routes on is left as it was.
				if ("0".equals(nurseryStatus)) {//未绑定
					post_bound_text.setText("未绑定");
				} else if ("-1".equals(nurseryStatus)) {
					post_bound_text.setText("审核中");
					post_bound_text.setTextColor(getResources().getColor(R.color.orange_backgroup_ffae71));
				} else {
					post_bound_text.setText(nurseryName);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	protected void onDestroy() {
		super.onDestroy();
		// Both receivers are always registered during onCreate, so both are unregistered here.
		unregisterReceiver(infomReceiver);
		unregisterReceiver(mBroadcastReceiver);
	}
	
	/**
	 * 注册头像刷新和新消息提示广播
	 */
	public void registerBoradcastReceiver() {
		// 注册广播
		IntentFilter myIntentFilter = new IntentFilter();
		// One receiver handles two actions: a head image refresh and a new-message prompt.
		myIntentFilter.addAction(Constant.REFRESH_HEADIMG);
		myIntentFilter.addAction("cn.com.whtxiner.prompt");
		// 注册广播
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Runs when the page comes back into view, for example after the mailbox screen, so the
		// badge reflects messages that arrived meanwhile.
		newMsg();
	}
	
	private void newMsg() {
		NewMsgUtil newMsgUtil = new NewMsgUtil(this);
		// Reads the stored new-message count for this baby with the same "1" type used when it was
		// cleared on the mailbox tap.
		String newNum = newMsgUtil.getPostFamilyNewNum(bid, "1");
		if (TextUtils.isEmpty(newNum) || "0".equals(newNum)) {
			mailboxNewNum.setVisibility(View.GONE);
		} else {
			mailboxNewNum.setText(newNum);
			mailboxNewNum.setVisibility(View.VISIBLE);
		}
	}
	
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null || TextUtils.isEmpty(intent.getAction())) {
				return;
			}
			final String action = intent.getAction();
			if (action.equals(Constant.REFRESH_HEADIMG)) {
				// Reloads the avatar for the same bid at 60x60; initView loads it at 120x120.
				String headUrl = Utils.getAvatarUrl(PostInformationActivity.this, bid, 60, 60);
				imageLoader.displayImage(headUrl, baby_post_head, headOptions);
			}else if ("cn.com.whtxiner.prompt".equals(action)) {
				newMsg();
			}
		}
	};
}
