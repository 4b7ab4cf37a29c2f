/*
 * Lists pending membership applications and lets the user approve one. Each row shows an avatar, a
 * name, a relation and a state taken from a row map, with an approve button when the row is
 * neither approved nor cancelled. Tapping approve stores the applicant's uid, name and row
 * position in fields and starts an AgreeMemberApplyModel request with this adapter as the
 * listener. The ServerResponse callbacks post message codes to the handler, which shows or hides
 * the progress dialog and shows toasts. On success it also saves the applicant to the local
 * contacts cache and passes a result map back through XinerWindowManager.
 */
package cn.com.evrilor.family_manage.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.com.evrilor.R;
import cn.com.evrilor.data_base.AddressContactsTable;
import cn.com.evrilor.family_manage.model.AgreeMemberApplyModel;
import cn.com.evrilor.in.ServerResponse;
import cn.com.evrilor.utils.CacheUtil;
import cn.com.evrilor.utils.CircleImageViewOptions;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.MyProgressDialog;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.Utils;

import com.minerix.xiner.bitmap.core.DisplayImageOptions;
import com.minerix.xiner.bitmap.core.ImageLoader;
import com.minerix.xiner.window.XinerWindowManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * 群组管理--新的申请列表
 *
 */
public class NewApplyAdapter extends BaseAdapter implements ServerResponse {
	private LayoutInflater adapterInflater;
	private List<Map<String, Object>> adapterList = new ArrayList<Map<String, Object>>();
	/**
	 * Keys into each row map, read by index in getView as name, uid, check state, relation and
	 * cancel flag, so it needs at least five entries.
	 */
	private String[] adapterItem = new String[] {};
	/**
	 * One holder field is shared by all rows and reassigned on every getView call; it always
	 * points at the row being bound.
	 */
	private ViewHolder holder = null;
	private CircleImageViewOptions circleImageViewOptions = CircleImageViewOptions
			.getInstance();
	private DisplayImageOptions options;
	private ImageLoader imageLoader;
	private Context context;
	private String boxnum;
	private MyProgressDialog myProgressDialog = null;
	private CacheUtil cacheUtil;
	private XinerWindowManager xinerWindowManager;
	private final int SHOW_DIALOG_MSG = 0;
	private final int FINISH_DIALOG_MSG = 1;
	private final int NEW_MEMBER_APPLY_ACTIVITY_JSON_SUCCEED_MSG = 3;
	private final int NEW_MEMBER_APPLY_ACTIVITY_JSON_FAILED_MSG = 4;
	/**
	 * applyUid, applyUname and mPosition are written on each approve click and read when the reply
	 * arrives, so a second click before the first reply overwrites them.
	 */
	private String applyUid = "";
	private String applyUname = "";
	/**
	 * Written only in OnFailedResponse; the handler toasts it when it is non-empty.
	 */
	private String returnMsgStr;
	private int mPosition = 0;

	/**
	 * The context must be an Activity, because the handler and updataOKBack cast it to Activity.
	 */
	public NewApplyAdapter(Context context,
						   List<Map<String, Object>> adapterList, String[] adapterItem,
						   ImageLoader imageLoader, String boxnum) {
		super();
		this.context = context;
		this.adapterList = adapterList;
		this.imageLoader = imageLoader;
		this.boxnum = boxnum;
		this.adapterItem = adapterItem;
		adapterInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		options = circleImageViewOptions.getOptionsClickHead(true);
		cacheUtil = new CacheUtil(0, 0, context);
		xinerWindowManager = XinerWindowManager.create(context);
	}

	@Override
	public int getCount() {
		return adapterList.size();
	}

	@Override
	public Object getItem(int position) {
		return adapterList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Keeps the given list by reference rather than copying it, then redraws the rows.
	 */
	public void updateList(List<Map<String, Object>> adapterList) {
		this.adapterList = adapterList;
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Recycled rows reuse the holder stored in the view tag, so every branch below resets the
		// visibility and text it depends on.
		if (convertView == null) {
			convertView = adapterInflater.inflate(
					R.layout.member_apply_listitem, null);
			holder = new ViewHolder();
			holder.listitemHeadImg = (ImageView) convertView
					.findViewById(R.id.new_member_head);
			holder.agree_text_button = (ImageView) convertView
					.findViewById(R.id.agree_text_button);
			holder.listitemBabyPostText = (MyTextView) convertView
					.findViewById(R.id.new_member_name);
			holder.listitemPostNumText = (MyTextView) convertView
					.findViewById(R.id.new_member_relation);
			holder.listitemCheckState = (MyTextView) convertView
					.findViewById(R.id.apply_state_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Each value is cast to String, so a non-String value under one of these keys throws
		// ClassCastException.
		final String name = (String) adapterList.get(position).get(
				adapterItem[0]); // name
		final String uid = (String) adapterList.get(position).get(
				adapterItem[1]); // uid
		// The avatar URL is built from the uid at 120 by 120, not read from the row map.
		final String headUrl = Utils.getAvatarUrl(context, uid, 120, 120);
		imageLoader.displayImage(headUrl, holder.listitemHeadImg, options);// Icon
		final String checkState = (String) adapterList.get(position).get(
				adapterItem[2]); // Ischeck
		final String relation = (String) adapterList.get(position).get(
				adapterItem[3]); // relation
		final String isDel = (String) adapterList.get(position).get(
				adapterItem[4]); // isDel
		// A cancel flag of "-1" shows the cancelled hint in place of the relation and the button;
		// OnFailedResponse sets this flag when the server answers with code "-1".
		if ("-1".equals(isDel)) {
			holder.agree_text_button.setVisibility(View.GONE);
			holder.listitemPostNumText.setVisibility(View.GONE);
			holder.listitemCheckState.setVisibility(View.VISIBLE);
			holder.listitemBabyPostText.setText(name);
			String hint = "已取消申请";
			holder.listitemCheckState.setText(hint);
		} else {
			holder.listitemBabyPostText.setText(name);
			holder.listitemPostNumText.setText(relation);
			holder.listitemPostNumText.setVisibility(View.VISIBLE);
			// Check state "1" means already added and hides the button; any other value, null
			// included, shows the button with blank state text.
			if ("1".equals(checkState)) {
				holder.agree_text_button.setVisibility(View.GONE);
				holder.listitemCheckState.setText("已添加");
			} else {
				holder.listitemCheckState.setText("");
				holder.agree_text_button.setVisibility(View.VISIBLE);
			}
			// The listener captures this row's final uid, name and position and copies them into
			// fields, because the server callbacks carry no row data.
			holder.agree_text_button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					applyUid = uid;
					applyUname = name;
					mPosition = position;
					agreeThread(uid);
				}
			});
		}
		return convertView;
	}

	/** 统一与某人同意的处理方式 **/
	protected void agreeThread(String uid) {
		handler.sendEmptyMessage(SHOW_DIALOG_MSG);
		AgreeMemberApplyModel agreeMemberApplyModel = new AgreeMemberApplyModel(
				context);
		agreeMemberApplyModel.addResponseListener(NewApplyAdapter.this);
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("uid", uid);
		paramsMap.put("boxnum", boxnum);
		agreeMemberApplyModel.StartRequest(paramsMap);
	}

	/** 保存到本地通讯录 **/
	protected void saveToContast() {
		try {
			AddressContactsTable contactsTable = new AddressContactsTable();
			contactsTable.setUsername(applyUname);
			contactsTable.setUid(applyUid);
			contactsTable.setUidcode(Constant.UID);
			contactsTable.setShowname(applyUname);
			final String where = " uid = " + Utils.quote(applyUid)
					+ " and uidcode=" + Utils.quote(Constant.UID);
			List<AddressContactsTable> addressList = new ArrayList<AddressContactsTable>();
			try {
				addressList = (List<AddressContactsTable>) cacheUtil
						.getCacheForWhere(AddressContactsTable.class,
								contactsTable, where);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			if (addressList != null && addressList.size() > 0) {
				cacheUtil.updataCache(contactsTable, where);
			} else {
				cacheUtil.saveCache(contactsTable, 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 同意申请返回执行的方法
	 */
	private void updataOKBack() {
		// The result map carries the approved uid and name plus backSource "apply" for the screen
		// that receives the result.
		Map<String, Object> backMap = new HashMap<String, Object>();
		backMap.put("applyuid", applyUid);
		backMap.put("applyuname", applyUname);
		backMap.put("backSource", "apply");
		xinerWindowManager.WindowBackResult((Activity) context, XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT, true,
				backMap);
	}

	@Override
	public void OnFailedResponse(int errorNo, String strMsg, String code)
			throws JSONException {
		// A "NetworkNotConnect" message is only toasted and posts no failure message. Any other
		// failure posts one, and code "-1" first marks the row at mPosition as cancelled. The
		// dialog is dismissed in every case.
		String msg = "";
		if ("NetworkNotConnect".equals(strMsg)) {
			Utils.showToast(context, strMsg);
		} else {
			if ("-1".equals(code)) {
				adapterList.get(mPosition).put(adapterItem[4], "-1");
				notifyDataSetChanged();
			}
			msg = strMsg;
			returnMsgStr = msg;
			handler.sendEmptyMessage(NEW_MEMBER_APPLY_ACTIVITY_JSON_FAILED_MSG);
		}
		handler.sendEmptyMessage(FINISH_DIALOG_MSG);
	}

	@Override
	public void OnSuccessResponse(String data) throws JSONException {
		// The handler processes messages in order, so saving the contact and returning the result
		// both happen before the dialog is dismissed.
		handler.sendEmptyMessage(NEW_MEMBER_APPLY_ACTIVITY_JSON_SUCCEED_MSG);
		handler.sendEmptyMessage(FINISH_DIALOG_MSG);
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case SHOW_DIALOG_MSG:
					// The dialog is created once on first use and reused for later clicks.
					if (myProgressDialog == null) {
						myProgressDialog = new MyProgressDialog((Activity) context,
								true);
					}
					myProgressDialog.show();
					break;
				case FINISH_DIALOG_MSG:
					// Guarded, because a finish message can arrive when no dialog was ever created
					// or it is already closed.
					if (myProgressDialog != null && myProgressDialog.isShowing()) {
						myProgressDialog.dismiss();
					}
					break;
				case NEW_MEMBER_APPLY_ACTIVITY_JSON_SUCCEED_MSG:
					if (!TextUtils.isEmpty(returnMsgStr)) {
						Utils.showToast(context, returnMsgStr);
					} else {
						Utils.showToast(context, "已经同意");
					}
					// 保存到本地通讯录
					saveToContast();
					// 然后返回上一界面进行信息列表刷新
					updataOKBack();
					break;
				case NEW_MEMBER_APPLY_ACTIVITY_JSON_FAILED_MSG:
					if (!TextUtils.isEmpty(returnMsgStr)) {
						Utils.showToast(context, returnMsgStr);
					} else {
						Utils.showToast(context, "处理失败");
					}
					break;
			}
		}

	};

	/**
	 * Item的元素类
	 */
	private class ViewHolder {
		private MyTextView listitemBabyPostText;
		private MyTextView listitemPostNumText;
		private MyTextView listitemCheckState;
		private ImageView listitemHeadImg, agree_text_button;
	}
}
