/*
 * Shows the detail of one user's relation to a mailbox. The screen reads the parameters passed by
 * the previous window, asks the server for the detail, and draws either the related state ("1") or
 * the under-review state ("-1"). All three request models report back to this activity's
 * OnSuccessResponse and OnFailedResponse, which post message codes to the handler so that the
 * views are changed there. The left and right buttons start an approve or reject request, open a
 * confirm dialog for removing the relation, or open ModifyRelationActivity. The type field is set
 * before each request and read when the success message arrives, to decide whether to save a
 * contact and what to send back.
 */
package cn.com.evrilor.post_manage.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.com.evrilor.BaseActivity;
import cn.com.evrilor.R;
import cn.com.evrilor.data_base.AddressContactsTable;
import cn.com.evrilor.in.ActivityInterface;
import cn.com.evrilor.in.ServerResponse;
import cn.com.evrilor.post_manage.model.CancelManageModel;
import cn.com.evrilor.post_manage.model.GetMailBoxDetailModel;
import cn.com.evrilor.post_manage.model.RepulseManageModel;
import cn.com.evrilor.utils.CacheUtil;
import cn.com.evrilor.utils.CircleImageViewOptions;
import cn.com.evrilor.utils.CommonDialog;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.MyProgressDialog;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.Utils;

import com.minerix.xiner.bitmap.core.DisplayImageOptions;
import com.minerix.xiner.bitmap.core.ImageLoader;
import com.minerix.xiner.uibind.ViewInject;
import com.minerix.xiner.uibind.XinerActivity;
import com.minerix.xiner.window.XinerWindowManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * 邮箱信息详情
 */
public class MailBoxDetailActivity extends BaseActivity implements
		ActivityInterface, ServerResponse {

	/**
	 * XinerActivity.initInjectedView in onCreate fills these fields. The fields that name
	 * mailBoxDetailClick as their click handler are the back button and the two action buttons.
	 */
	@ViewInject(id = R.id.title_main_textView)
	private MyTextView title;
	@ViewInject(click = "mailBoxDetailClick", id = R.id.title_left_imageButton)
	private ImageView backButton;
	@ViewInject(id = R.id.mail_box_detail_headImg)
	private ImageView detailHeadImg;
	@ViewInject(id = R.id.mail_box_detail_state)
	private MyTextView detailState;
	@ViewInject(id = R.id.mail_box_detail_state_content)
	private MyTextView detailStateContent;
	@ViewInject(click = "mailBoxDetailClick", id = R.id.mail_box_detail_left_btn)
	private MyTextView detailLeftBtn;
	@ViewInject(click = "mailBoxDetailClick", id = R.id.mail_box_detail_right_btn)
	private MyTextView detailRightBtn;
	@ViewInject(id = R.id.mail_box_detail_name)
	private MyTextView detailName;
	@ViewInject(id = R.id.mail_box_detail_relation)
	private MyTextView detailRelation;
	@ViewInject(id = R.id.mail_box_detail_overHead_layout)
	private LinearLayout detailOverHeadLayout;
	@ViewInject(id = R.id.mail_box_detail_overHead_content)
	private MyTextView detailOverHeadContent;
	@ViewInject(id = R.id.mail_box_detail_time)
	private MyTextView detailTime;

	private XinerWindowManager xinerWindowManager;

	/**
	 * OnSuccessResponse copies these from the detail model, and the ISOK_GET_MAILBOXDETAIL_MSG
	 * case reads them.
	 */
	private String detailHeadImgStr;
	private String detailRelationStr;
	private String detailOverHeadContentStr;
	private String detailTimeStr;
	/**
	 * Only "1" and "-1" are handled, both when drawing and in mailBoxDetailClick. Any other value
	 * leaves the views unset, and the action buttons then do nothing.
	 */
	private String statusStr;

	private MyProgressDialog myProgressDialog = null;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * initView fills these with String.valueOf, so a missing key becomes the text "null" rather
	 * than null.
	 */
	private String bid, uid, bname, username, boxnum, adminid, permissions;
	/**
	 * repulseThread sets this to "1" or "0" and disassociationThread sets it to "-2".
	 * ISOK_REPULSE_MSG reads it after the request succeeds.
	 */
	private String type = "1";// 操作类型 1:通过审核 0:拒绝 -2:取消关联
	private String relation = "";
	// 是否通过
	boolean repulse = false;

	private CancelManageModel cancelManageModel;
	private RepulseManageModel repulseManageModel;
	private GetMailBoxDetailModel getMailBoxDetailModel;

	protected CircleImageViewOptions circleImageViewOptions = CircleImageViewOptions
			.getInstance();
	private DisplayImageOptions headOptions;

	/**
	 * Network callbacks and CommonDialog post these codes, so the view changes run on the thread
	 * that created the handler.
	 */
	private final int SHOW_DIALOG_MSG = 0;
	private final int FINISH_DIALOG_MSG = 1;
	private final int ISOK_GET_MAILBOXDETAIL_MSG = 3;// 获取邮箱信息成功
	private final int ISOK_REPULSE_MSG = 5;// 审核信息成功
	private final int ISNOT_DISSOCIATED_MSG = 8;// 不能解除与自己关联的邮箱
	private final int MAKE_OFFLINE_MSG = 9;// 取消关联

	/**
	 * onActivityResult matches this code to the ModifyRelationActivity result.
	 */
	private final static int UPDATA_RELATION_BACK_CODE = 0;

	@SuppressLint({ "ResourceAsColor", "HandlerLeak" })
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_DIALOG_MSG:
				// The dialog is created once and then reused for every later request.
				if (myProgressDialog == null) {
					myProgressDialog = new MyProgressDialog(
							MailBoxDetailActivity.this, true);
				}
				myProgressDialog.show();

				break;
			case FINISH_DIALOG_MSG:
				// OnSuccessResponse and OnFailedResponse both post this, so a dialog that is
				// already dismissed is skipped.
				if (myProgressDialog != null && myProgressDialog.isShowing()) {
					myProgressDialog.dismiss();
				}
				break;
			case MAKE_OFFLINE_MSG:
				// mailBoxDetailClick gives the CommonDialog this handler and code, so the removal
				// request starts only when that dialog posts it.
				disassociationThread();
				break;
			case ISOK_GET_MAILBOXDETAIL_MSG:

				if ("1".equals(statusStr)) {
					detailHeadImgStr = Utils.getAvatarUrl(
							MailBoxDetailActivity.this, uid, 120, 120);
					imageLoader.displayImage(detailHeadImgStr, detailHeadImg,
							headOptions);
					detailState.setText(R.string.related_Str);
					detailState.setTextColor(getResources().getColor(
							R.color.green_backgroup_54));
					detailStateContent
							.setText(R.string.pass_reviewed_Str);
					detailRightBtn
							.setText(R.string.modify_relate_Str);
					detailRightBtn.setTextColor(getResources().getColor(
							R.drawable.director_message_click_file));
					detailRightBtn
							.setBackgroundResource(R.drawable.orange_circle_btn_click_file);
					detailName.setText(username);
					// Without this, a null relation would render as, for example, bname "Box"
					// giving "Boxnull".
					if (TextUtils.isEmpty(detailRelationStr)) {
						detailRelationStr = "";
					}
					detailRelation.setText(bname + detailRelationStr);
					detailOverHeadLayout.setVisibility(View.GONE);
					detailTime.setText(detailTimeStr);

					// The button is hidden when permissions is "1", or when the viewed user is the
					// current account (Constant.UID) and adminid is "1". In every other case it is
					// shown with the remove-relation text. For example, if uid equals
					// Constant.UID, adminid is "0" and permissions is "0", the button is shown.
					if ("1".equals(permissions)
							|| (uid.equals(Constant.UID) && "1".equals(adminid))) {
						detailLeftBtn.setVisibility(View.GONE);
					} else if (!uid.equals(Constant.UID)
							&& "1".equals(adminid)) {
						detailLeftBtn.setVisibility(View.VISIBLE);
						detailLeftBtn
								.setText(R.string.remove_relate_Str);
					} else {
						detailLeftBtn.setVisibility(View.VISIBLE);
						detailLeftBtn
								.setText(R.string.remove_relate_Str);
					}

				} else if ("-1".equals(statusStr)) {

					detailHeadImgStr = Utils.getAvatarUrl(
							MailBoxDetailActivity.this, uid, 120, 120);
					imageLoader.displayImage(detailHeadImgStr, detailHeadImg,
							headOptions);
					detailState.setText(R.string.reviewing_state_Str);
					detailState.setTextColor(getResources().getColor(
							R.color.orange_backgroup_c7ad34));
					detailStateContent
							.setText(R.string.submit_request_Str);
					detailLeftBtn.setText(R.string.refuse_Str);
					detailLeftBtn.setVisibility(View.VISIBLE);

					detailRightBtn.setVisibility(View.VISIBLE);
					detailRightBtn.setText(R.string.pass_Str);
					detailRightBtn.setTextColor(getResources().getColor(
							R.color.white_color));
					detailRightBtn
							.setBackgroundResource(R.drawable.green_btn_click_file);
					detailName.setText(username);
					detailRelation.setText(bname + detailRelationStr);

					// The extra request text row appears only when the server returned non-empty
					// content.
					if (!TextUtils.isEmpty(detailOverHeadContentStr)) {
						detailOverHeadLayout.setVisibility(View.VISIBLE);
						detailOverHeadContent.setText(detailOverHeadContentStr);
					} else {
						detailOverHeadLayout.setVisibility(View.GONE);
					}
					detailTime.setText(detailTimeStr);

				}

				break;
			case ISOK_REPULSE_MSG:
				Utils.showToast(MailBoxDetailActivity.this, "操作成功");
				// An approval (type "1") stores the user in the local contacts. A removal (type
				// "-2") and a rejection (type "0") skip that step.
				if ("1".equals(type)) {
					saveToContast();
				} else if ("-2".equals(type)) {

				}
				// ok is sent back as "false" here, and type tells the previous window which
				// operation succeeded.
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("ok", "false");
				map.put("type", type);
				xinerWindowManager.WindowBackResult(MailBoxDetailActivity.this,
						XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT, true, map);
				break;
			case ISNOT_DISSOCIATED_MSG:
				Toast.makeText(MailBoxDetailActivity.this,
						"不能解除自己的关联！", Constant.TOAST_TIME)
						.show();
				break;
			default:
				break;

			}
		};
	};
	private String ok = "false";

	@Override
	protected void onCreate(Bundle saveInstanceBundle) {
		super.onCreate(saveInstanceBundle);
		setContentView(R.layout.activity_mail_box_detail);
		XinerActivity.initInjectedView(this);
		// This must be created before initView, which reads the intent parameters through it.
		xinerWindowManager = XinerWindowManager.create(this);
		initView();
		// This runs after initView because the detail request needs the bid and uid read there.
		initData();
	}

	@Override
	public void initView() {
		backButton.setVisibility(View.VISIBLE);
		backButton.setBackgroundResource(R.drawable.back_xiner_click_file);
		title.setVisibility(View.VISIBLE);
		title.setText(R.string.boxmanager_detailStr);
		Map<String, Object> map = xinerWindowManager
				.getIntentParam(MailBoxDetailActivity.this);
		bid = String.valueOf(map.get("bid"));
		uid = String.valueOf(map.get("uid"));
		bname = String.valueOf(map.get("bname"));
		boxnum = String.valueOf(map.get("boxnum"));
		username = String.valueOf(map.get("username"));
		adminid = String.valueOf(map.get("adminid"));
		// This is cast rather than passed through String.valueOf, so it stays null when absent.
		// OnSuccessResponse uses it as the fallback relation text.
		relation = (String) map.get("relation");
		permissions = String.valueOf(map.get("permissions"));
		headOptions = circleImageViewOptions.getOptionsHead(true);
	}

	public void mailBoxDetailClick(View v) {
		// Fast repeated taps are ignored, so one press cannot send two requests.
		if (Utils.isFastDoubleClick()) {
			return;
		}
		switch (v.getId()) {
		case R.id.title_left_imageButton:
			// 返回父目录
			BackParentDir();
			break;
		case R.id.mail_box_detail_left_btn:
			// 拒绝或者 解除关联
			if ("-1".equals(statusStr)) {
				// 拒绝
				repulse = false;
				// For a pending request, the left button rejects it with type "0".
				repulseThread();
			} else if ("1".equals(statusStr)) {
				// 取消关联
				CommonDialog commonDialog = new CommonDialog(this, handler,
						MAKE_OFFLINE_MSG, "解除关联", "解除关联后" + username + "将不能看到"
								+ bname + "邮局的任何信息,您确定要解除吗?",
						4);
				// Removal does not start here. It waits for the dialog to post MAKE_OFFLINE_MSG.
				commonDialog.show();
			}

			break;
		case R.id.mail_box_detail_right_btn:
			// 通过 或者 修改关系
			if ("-1".equals(statusStr)) {
				repulse = true;
				repulseThread();
			} else if ("1".equals(statusStr)) {
				// 修改关系
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("bid", bid);
				map.put("boxnum", boxnum);
				map.put("bname", bname);
				map.put("uid", uid);
				map.put("username", username);
				// The request code is set before the forward so that the result comes back as
				// UPDATA_RELATION_BACK_CODE.
				xinerWindowManager.setRequestCode(UPDATA_RELATION_BACK_CODE);
				xinerWindowManager.WindowIntentForWard(
						MailBoxDetailActivity.this,
						ModifyRelationActivity.class, XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true, map);

			}
			break;

		default:
			break;

		}
	}

	private void repulseThread() {
		// The dialog shown here is dismissed by FINISH_DIALOG_MSG from either response callback.
		handler.sendEmptyMessage(SHOW_DIALOG_MSG);
		// 审核状态改变
		if (repulse) {
			type = "1";// 通过
		} else {
			type = "0";// 拒绝
		}
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("boxnum", boxnum);
		param.put("uid", uid);
		param.put("type", type);
		// A new model is built for each request and reports to this activity's listener methods.
		repulseManageModel = new RepulseManageModel(this);
		repulseManageModel.addResponseListener(this);
		repulseManageModel.StartRequest(param);
	}

	/**
	 * 网络请求返回错误信息
	 */
	@Override
	public void OnFailedResponse(int errorNo, String strMsg, String code)
			throws JSONException {
		// A failure with DNF_CODE only closes the dialog. Any other failure first shows strMsg in
		// a toast.
		if (Constant.DNF_CODE.equals(code)) {
			handler.sendEmptyMessage(FINISH_DIALOG_MSG);
		} else {
			Utils.requestFailedToast(this, strMsg);
			handler.sendEmptyMessage(FINISH_DIALOG_MSG);
		}
	}

	/**
	 * 网络请求成功信息
	 */
	@Override
	public void OnSuccessResponse(String code) throws JSONException {
		// The same listener serves all three models, and only the code tells them apart. Code "1"
		// is taken as the detail response and read from getMailBoxDetailModel. Any other code is
		// taken as the result of an approve, reject or remove request.
		if (code.equals("1")) {
			bid = getMailBoxDetailModel.bid;
			detailRelationStr = getMailBoxDetailModel.detailRelationStr;
			detailOverHeadContentStr = getMailBoxDetailModel.detailOverHeadContentStr;
			detailTimeStr = getMailBoxDetailModel.detailTimeStr;
			statusStr = getMailBoxDetailModel.statusStr;

			// When the server returns no relation text, the text passed in by the previous window
			// is used.
			if (TextUtils.isEmpty(detailRelationStr)) {
				detailRelationStr = relation;
			}
			handler.sendEmptyMessage(ISOK_GET_MAILBOXDETAIL_MSG);

		} else {
			handler.sendEmptyMessage(ISOK_REPULSE_MSG);
		}
		// This is posted after the result message, so the handler draws or reports the result
		// first and then closes the dialog.
		handler.sendEmptyMessage(FINISH_DIALOG_MSG);

	}

	@Override
	public void initData() {
		// The uid from the intent is sent as rid.
		getMailBoxDetailThread(uid);
	}

	/**
	 * 重载返回方法
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key goes through BackParentDir, the same path as the title back
		// button, so the ok flag is returned.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			BackParentDir();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * 返回上一页
	 */
	private void BackParentDir() {

		Map<String, Object> map = new HashMap<String, Object>();
		// ok stays "false" unless a ModifyRelationActivity result with RESULT_OK sets it to "ok".
		map.put("ok", ok);
		xinerWindowManager.WindowBackResult(this, XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT, true, map);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
		case UPDATA_RELATION_BACK_CODE:
			// A result without data is ignored and ok is left unchanged.
			if (data == null) {
				return;
			}
			if (resultCode == Activity.RESULT_OK) {
				String relationStr = data.getStringExtra("relationStr");
				String name = data.getStringExtra("bname");
				// The label changes only when both extras are non-empty, but any RESULT_OK still
				// sets ok.
				if (!TextUtils.isEmpty(relationStr)
						&& !TextUtils.isEmpty(name)) {
					detailRelation.setText(bname + relationStr);
				}
				ok = "ok";
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 保存到通讯录
	 */
	protected void saveToContast() {
		try {

			CacheUtil cacheUtil = new CacheUtil(0, 0,
					MailBoxDetailActivity.this);

			AddressContactsTable addressContactsTable = new AddressContactsTable();
			addressContactsTable.setUsername(username);
			addressContactsTable.setUid(uid);
			addressContactsTable.setUidcode(Constant.UID);
			addressContactsTable.setShowname(username);

			// The condition matches this user's row under the current account, with both values
			// passed through Utils.quote.
			String where = " uid = " + Utils.quote(uid) + " and uidcode="
					+ Utils.quote(Constant.UID);
			List<AddressContactsTable> addressContactsTables = new ArrayList<AddressContactsTable>();
			try {
				addressContactsTables = (List<AddressContactsTable>) cacheUtil
						.getCacheForWhere(AddressContactsTable.class,
								addressContactsTable, where);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// If a row already exists it is updated, otherwise it is saved. If the query throws,
			// the list stays empty, so the save path is taken.
			if (addressContactsTables != null
					&& addressContactsTables.size() > 0) {
				cacheUtil.updataCache(addressContactsTable, where);
			} else {
				cacheUtil.saveCache(addressContactsTable, 0);
			}

		} catch (Exception e) {
			// Any other failure while caching is logged, and the success path still finishes and
			// returns.
			e.printStackTrace();
		}
	}

	// 解除关联
	private void disassociationThread() {

		handler.sendEmptyMessage(SHOW_DIALOG_MSG);
		// Setting type to "-2" makes the later success message skip the contact save and return
		// "-2".
		type = "-2";
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("bid", bid);
		param.put("uid", uid);
		param.put("boxnum", boxnum);
		cancelManageModel = new CancelManageModel(this);
		cancelManageModel.addResponseListener(this);
		cancelManageModel.StartRequest(param);
	}

	// 获取邮箱详细信息
	private void getMailBoxDetailThread(String rid) {

		handler.sendEmptyMessage(SHOW_DIALOG_MSG);
		Map<String, Object> param = new HashMap<String, Object>();
		// bid comes from the intent and is replaced by the server's bid when the detail arrives.
		param.put("bid", bid);
		param.put("rid", rid);
		getMailBoxDetailModel = new GetMailBoxDetailModel(this);
		getMailBoxDetailModel.addResponseListener(this);
		getMailBoxDetailModel.StartRequest(param);
	}
}
