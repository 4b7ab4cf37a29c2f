/*
 * Shows one family's members in a grid and lets the user leave the family. onCreate reads the
 * name, head URL, id and box number from the intent params and then requests the member list. The
 * activity listens for both GetFamilyMemeberModel and ExitFamilyModel and tells their replies
 * apart by the code strings "GetFamilyMemeber" and "ExitFamily". Showing and hiding the progress
 * dialog, toasts and the exit steps all go through the Handler's message codes. Leaving works in
 * three steps: the logout button opens a CommonDialog carrying the handler and
 * AFFIRM_PUSH_OUT_FAMILY; that code starts the exit request; the success code then clears the
 * cached family, resets the global flags if no family remains and returns a result to the previous
 * window.
 */
package cn.com.evrilor.family_manage.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import cn.com.selsabex.view_larger_image.MultipointImageViewActivity;
import cn.com.evrilor.R;
import cn.com.evrilor.data_base.FamilyListDataBaseBean;
import cn.com.evrilor.family.activity.PersonalDetailInformActivity;
import cn.com.evrilor.family_manage.adapter.FamilymemberAdatper;
import cn.com.evrilor.family_manage.model.ExitFamilyModel;
import cn.com.evrilor.family_manage.model.GetFamilyMemeberModel;
import cn.com.evrilor.in.ActivityInterface;
import cn.com.evrilor.in.ServerResponse;
import cn.com.evrilor.utils.AbsListViewBaseActivity;
import cn.com.evrilor.utils.CacheUtil;
import cn.com.evrilor.utils.CircleImageViewOptions;
import cn.com.evrilor.utils.CommonDialog;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.DeteleFamilyListUtils;
import cn.com.evrilor.utils.MyGridView;
import cn.com.evrilor.utils.MyProgressDialog;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.Utils;

import com.minerix.xiner.bitmap.core.DisplayImageOptions;
import com.minerix.xiner.bitmap.core.ImageLoader;
import com.minerix.xiner.bitmap.core.assist.FailReason;
import com.minerix.xiner.bitmap.core.listener.SimpleImageLoadingListener;
import com.minerix.xiner.uibind.ViewInject;
import com.minerix.xiner.uibind.XinerActivity;
import com.minerix.xiner.window.XinerWindowManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * 家族信息页面：显示家族成员并可退出家族
 */
public class FamilyInformationActivity extends AbsListViewBaseActivity
		implements ActivityInterface,ServerResponse {

	@ViewInject(id = R.id.title_main_textView)
	private MyTextView title;

	/**
	 * The itemClick attribute names familyInformationItemClick by string, so the method's name and
	 * signature must match it.
	 */
	@ViewInject(id = R.id.family_member_header, itemClick = "familyInformationItemClick")
	private MyGridView familyMemberList;

	@ViewInject(id = R.id.family_name)
	private MyTextView family_name;

	@ViewInject(click = "familyInformationClick", id = R.id.title_left_imageButton)
	private ImageView backButton;

	@ViewInject(click = "familyInformationClick", id = R.id.title_right_imageButton)
	private ImageView addButton;

	@ViewInject(click = "familyInformationClick", id = R.id.family_head)
	private ImageView family_head;
	@ViewInject(click = "familyInformationClick", id = R.id.logout_btn)
	private MyTextView logout_btn;

	private XinerWindowManager xinerWindowManager;
	protected ImageLoader groupImageLoader = ImageLoader.getInstance();
	/**
	 * Created lazily on the first SHOW_DIALOG_MSG and reused by later requests.
	 */
	private MyProgressDialog myProgressDialog = null;
	protected CircleImageViewOptions circleImageViewOptions = CircleImageViewOptions
			.getInstance();

	private String familyName, headUrl, returnMsgStr;
	private DisplayImageOptions optionsFamily;
	private GetFamilyMemeberModel getFamilyMemeberModel;
	private FamilymemberAdatper familymemberAdatper;
	private CacheUtil cacheUtil;
	/**
	 * Becomes true when the head image finishes loading and false when loading fails. The
	 * family_head click opens the large-image viewer only while it is true.
	 */
	private boolean isFailed;
	/**
	 * Both values come from the intent and are sent with the member request, the exit request and
	 * the cache removal.
	 */
	private String familyId, boxnum;
	

	private final int SHOW_DIALOG_MSG = 0;
	private final int FINISH_DIALOG_MSG = 1;
	private final int ACTIVITY_JSON_REMINDER_MSG = 2;
	private final int MAIN_ACTIVITY_LOGINED_MSG = 3;
	private final int AFFIRM_PUSH_OUT_FAMILY = 4;
	private final int AFFIRM_PUSH_OUT_FAMILY_SUCCEED = 5;

	/**
	 * The Handler is created together with the activity, so handleMessage runs on that thread.
	 * Server callbacks post codes here rather than touching the dialog directly.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_DIALOG_MSG:
				if (myProgressDialog == null) {
					myProgressDialog = new MyProgressDialog(
							FamilyInformationActivity.this, true);
				}
				myProgressDialog.show();
				break;
			case FINISH_DIALOG_MSG:
				// Dismiss only a dialog that exists and is showing, since a failure can arrive
				// before any dialog was created.
				if (null != myProgressDialog && myProgressDialog.isShowing()) {
					myProgressDialog.dismiss();
				}
				break;
			case ACTIVITY_JSON_REMINDER_MSG:
				Utils.showToast(FamilyInformationActivity.this, (String) msg.obj);
				break;
			case MAIN_ACTIVITY_LOGINED_MSG:
				// Shows returnMsgStr when it has text; otherwise shows the logindateStr resource.
				if (!TextUtils.isEmpty(returnMsgStr)) {
					Utils.showToast(FamilyInformationActivity.this, returnMsgStr);
				} else {
					Utils.showToast(FamilyInformationActivity.this,
							R.string.logindateStr);
				}
				break;
			case AFFIRM_PUSH_OUT_FAMILY:
				// This is the code handed to CommonDialog in familyInformationClick; it starts the
				// exit request.
				exitFamily();
				break;
			case AFFIRM_PUSH_OUT_FAMILY_SUCCEED:
				Utils.showToast(FamilyInformationActivity.this,
						R.string.exit_succeed_str);
				// Removes the cached record for this boxnum and familyId. It is called before
				// familyCount, which reads the same cache to decide whether any family remains.
				DeteleFamilyListUtils deteleFamilyListUtils = new DeteleFamilyListUtils(FamilyInformationActivity.this,boxnum,familyId);
				deteleFamilyListUtils.initData();
				
				familyCount();
				// Closes this screen and returns a result to the window that opened it.
				xinerWindowManager.WindowBackResult(
						FamilyInformationActivity.this, XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT, true);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_family_inform);
		XinerActivity.initInjectedView(this);
		xinerWindowManager = XinerWindowManager.create(this);
		// The grid is assigned to the base class's mainListView; initMemberList later casts it
		// back to MyGridView to set the adapter.
		mainListView = familyMemberList;
		initView();
		initData();
	}

	@Override
	public void initView() {
		backButton.setVisibility(View.VISIBLE);
		backButton.setBackgroundResource(R.drawable.back_xiner_click_file);
		title.setVisibility(View.VISIBLE);
		title.setText(R.string.family_textStr);

		optionsFamily = circleImageViewOptions.getOptionsFamilyHead(false);

		Map<String, Object> map = xinerWindowManager.getIntentParam(FamilyInformationActivity.this);
		// String.valueOf turns a missing key into the text "null" rather than null, so these
		// fields are never null.
		familyName = String.valueOf(map.get("name"));
		headUrl = String.valueOf(map.get("headUrl"));
		familyId = String.valueOf(map.get("id"));
		boxnum = String.valueOf(map.get("boxnum"));

		family_name.setText(familyName);
		imageLoader.displayImage(headUrl, family_head, optionsFamily,
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {

					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						isFailed = false;
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						isFailed = true;
					}
				});

		// 初始化缓存工具
		cacheUtil = new CacheUtil(0, 0, this);

	}

	@Override
	public void initData() {
		getFamilyMemeber();
	}

	public void familyInformationItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		Map<String, Object> intentMap = new HashMap<String, Object>();
		// memberKey[1] is the column holding the member uid. position indexes memberList directly
		// because the adapter was built from that same list.
		String uid = (String) getFamilyMemeberModel.memberList.get(position).get(
				getFamilyMemeberModel.memberKey[1]);
		intentMap.put("uid", uid);
		xinerWindowManager.WindowIntentForWard(FamilyInformationActivity.this,
				PersonalDetailInformActivity.class, XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true, intentMap);
	}

	/**
	 * Clears the global family flags, setting ISHAVEFAMILY to "0" and FAMILYID to "", only when
	 * the cached family list is null or empty. Otherwise the flags are left as they were. Any
	 * exception is printed and swallowed, which leaves the flags unchanged.
	 */
	protected void familyCount() {
		FamilyListDataBaseBean familyTab = new FamilyListDataBaseBean();
		try {
			List<FamilyListDataBaseBean> familyList = (List<FamilyListDataBaseBean>) cacheUtil
					.getCache(FamilyListDataBaseBean.class, familyTab);
			// 当家族列表为空,表示用户没有家族
			if (familyList == null || familyList.size() == 0) {
				Constant.ISHAVEFAMILY = "0";
				Constant.FAMILYID = "";
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void exitFamily() {
		// The dialog is shown before the request starts; OnSuccessResponse and OnFailedResponse
		// both post FINISH_DIALOG_MSG to hide it.
		handler.sendEmptyMessage(SHOW_DIALOG_MSG);
		ExitFamilyModel exitFamilyModel = new ExitFamilyModel(
				FamilyInformationActivity.this);
		exitFamilyModel.addResponseListener(FamilyInformationActivity.this);

		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("boxnum", boxnum);
		paramsMap.put("familyId", familyId);
		exitFamilyModel.StartRequest(paramsMap);
	}

	private void getFamilyMemeber() {
		handler.sendEmptyMessage(SHOW_DIALOG_MSG);
		// Each call replaces the model field, and item clicks and initMemberList read memberList
		// from whichever model was created last.
		getFamilyMemeberModel = new GetFamilyMemeberModel(FamilyInformationActivity.this);
		getFamilyMemeberModel.addResponseListener(this);

		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("boxnum", boxnum);
		paramsMap.put("familyId", familyId);
		getFamilyMemeberModel.StartRequest(paramsMap);

	}

	private void initMemberList() {
		// The first successful load creates the adapter and attaches it; later loads only pass the
		// new list to updateList.
		if (familymemberAdatper == null) {
			familymemberAdatper = new FamilymemberAdatper(this,
					getFamilyMemeberModel.memberList,
					getFamilyMemeberModel.memberKey, imageLoader);
			((MyGridView) mainListView).setAdapter(familymemberAdatper);
		} else {
			familymemberAdatper.updateList(getFamilyMemeberModel.memberList);
		}
	}

	public void familyInformationClick(View v) {
		// Rapid repeated taps are ignored for every button handled here.
		if (!Utils.isFastDoubleClick()) {
			switch (v.getId()) {
			case R.id.title_left_imageButton:
				BackParentDir();
				break;
			case R.id.family_head:
				if (isFailed) {
					Intent intent = new Intent(this,MultipointImageViewActivity.class);
					String bigHeadUrl = "";
					// headUrl is never null here. It is empty only when the intent param was
					// itself an empty string.
					if (TextUtils.isEmpty(headUrl)) {
						bigHeadUrl = "";
					} else {
						bigHeadUrl = headUrl;
					}
					intent.putExtra("imageFlag", "imageurl");
					intent.putExtra("imageURL", bigHeadUrl);
					intent.putExtra("isShare", "false");
					intent.putExtra("isClearCache", true);
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
				}
				break;
			case R.id.logout_btn:
				// The dialog gets this activity's handler and the AFFIRM_PUSH_OUT_FAMILY code; the
				// exit request starts only when that code reaches the handler.
				CommonDialog commonDialog = new CommonDialog(this,handler,AFFIRM_PUSH_OUT_FAMILY,
						getString(R.string.logout_family),getString(R.string.logout_family_message),
						4,"退出","");			
				commonDialog.show();
				break;
			default:
				break;
			}
		}
	}

	private void BackParentDir() {
		xinerWindowManager.WindowBack(this, XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT, true);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			BackParentDir();
			// After starting the back transition this returns false, so the key event is not
			// reported as handled here.
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void OnFailedResponse(int errorNo, String strMsg, String code)
			throws JSONException {
		// With DNF_CODE only the dialog is hidden. Any other code also shows strMsg through
		// requestFailedToast.
		if (Constant.DNF_CODE.equals(code)) {
			handler.sendEmptyMessage(FINISH_DIALOG_MSG);
		} else {
			Utils.requestFailedToast(FamilyInformationActivity.this, strMsg);
			handler.sendEmptyMessage(FINISH_DIALOG_MSG);
		}
	}

	@Override
	public void OnSuccessResponse(String code) throws JSONException {
		if ("GetFamilyMemeber".equals(code)) {
			// A null or empty member list shows the null_data_str toast and leaves any earlier
			// grid contents in place.
			if (getFamilyMemeberModel.memberList == null
					|| getFamilyMemeberModel.memberList.size() == 0) {
				Utils.showToast(this, R.string.null_data_str);
			} else {
				initMemberList();
			}
		} else if ("ExitFamily".equals(code)) {
			handler.sendEmptyMessage(AFFIRM_PUSH_OUT_FAMILY_SUCCEED);
		}
		// Runs for every success code, including ones not matched above, so the dialog never stays
		// up after a reply.
		handler.sendEmptyMessage(FINISH_DIALOG_MSG);
	}

}
