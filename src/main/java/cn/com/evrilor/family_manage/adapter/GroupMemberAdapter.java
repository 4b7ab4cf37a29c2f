/*
 * Shows group members as avatar rows that may instead be add or delete buttons, and runs a
 * confirm-then-delete flow for one member at a time. Tapping a row's delete icon stores its
 * position and uid in the shared fields and opens a CommonDialog that is given the handler and the
 * DELETE_MEMBER_THREAD code. When that message reaches the handler, deleteMemberThread shows a
 * progress dialog and sends a DeleteMemberModel request with boxnum and the uid. This adapter
 * receives the result as the ServerResponse listener and posts toast and dismiss messages to the
 * handler. On success it also removes the row at delPosition.
 */
package cn.com.evrilor.family_manage.adapter;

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
import cn.com.evrilor.family_manage.model.DeleteMemberModel;
import cn.com.evrilor.in.ServerResponse;
import cn.com.evrilor.utils.CircleImageViewOptions;
import cn.com.evrilor.utils.CommonDialog;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.MyProgressDialog;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.Utils;

import com.minerix.xiner.bitmap.core.DisplayImageOptions;
import com.minerix.xiner.bitmap.core.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class GroupMemberAdapter extends BaseAdapter implements
		ServerResponse {
	private Context context;
	// 存放列表数据
	private List<Map<String, Object>> adapterList;
	// 存放键值
	private String[] adapterKey;
	private LayoutInflater adapterInflater;

	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private String boxnum;

	private CircleImageViewOptions circleImageViewOptions = CircleImageViewOptions.getInstance();

	/**
	 * These fields are written by the click listener and read by the handler, so the most recently
	 * tapped delete icon decides which member is deleted.
	 */
	private int position1 = 0; // 要删除成员的位置
	private String uid1 = ""; // 要删除成员的uid

	private MyProgressDialog myProgressDialog = null;

	/**
	 * Message codes for the handler; DELETE_MEMBER_THREAD is also the code handed to CommonDialog,
	 * which ties the dialog's confirmation to the delete request.
	 */
	private final int SHOW_DIALOG_MSG = 0; // 显示dialog
	private final int DELETE_MEMBER_THREAD = 1; // 删除
	private final int FINISH_DIALOG_MSG = 2; // 关闭dialog
	private final int ISOK_DELETE_FAMILY_MEMBER_MSG = 3;
	private final int ISNOT_DELETE_FAMILY_MEMBER_MSG = 4;

	/**
	 * Set when the request starts and used on success; it must still point at the same row of
	 * adapterList when the response arrives.
	 */
	private int delPosition;
	private String returnMsgStr;

	public GroupMemberAdapter(Context ctx, List<Map<String, Object>> arrayList,
			String[] arraykey, ImageLoader imageLoader, String boxnum) {
		this.context = ctx;
		this.adapterList = arrayList;
		this.imageLoader = imageLoader;
		this.boxnum = boxnum;
		this.adapterKey = arraykey;
		adapterInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		options = circleImageViewOptions.getOptionsFamilyHead(true);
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

	public List<Map<String, Object>> getDataList() {
		return adapterList;
	}

	/** 更新adapter内部的数据集合 */
	public void updateList(List<Map<String, Object>> list) {
		this.adapterList = list;
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The row is inflated fresh on every call and convertView is not used, so each call builds
		// new views and a new listener.
		View view = adapterInflater.inflate(R.layout.family_member_listitem,
				null);
		Holder holder = new Holder();
		view.willNotCacheDrawing();
		view.setDrawingCacheEnabled(false);
		holder.memberHead = (ImageView) view.findViewById(R.id.member_head);
		holder.memberName = (MyTextView) view
				.findViewById(R.id.member_head_text);
		holder.delImg = (ImageView) view.findViewById(R.id.member_head_delete);
		// 取出对应数据///////////////////////////
		String name = (String) adapterList.get(position).get(
				adapterKey[2]);
		final String uid = (String) adapterList.get(position).get(
				adapterKey[1]);
		final String addDel = (String) adapterList.get(position).get(
				adapterKey[3]);
		final String isCandel = (String) adapterList.get(position).get(
				adapterKey[4]);

		// The value at adapterKey[3] selects the row type: "1" is the add button, "-1" is the
		// delete button, and anything else is a real member whose avatar is loaded from the uid.
		if ("1".equals(addDel)) { // 表示添加成员
			holder.memberHead.setBackgroundResource(R.drawable.invite_selector);
		} else if ("-1".equals(addDel)) { // 表示删除成员按钮
			holder.memberHead
					.setBackgroundResource(R.drawable.del_invite_selector);
		} else {
			String headUrl = Utils.getAvatarUrl(context, uid, 120, 120);
			// 设置成员头像
			imageLoader.displayImage(headUrl, holder.memberHead, options);
		}

		// The value at adapterKey[4] equal to "1" shows the per-member delete icon; any other
		// value hides it.
		if ("1".equals(isCandel)) { // 现在是成员编辑状态
			holder.delImg.setVisibility(View.VISIBLE);
		} else {
			holder.delImg.setVisibility(View.GONE);
		}
		// The listener captures the final position and uid of this row, and copies them into the
		// shared fields only when tapped.
		holder.delImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				position1 = position;
				uid1 = uid;
				CommonDialog commonDialog = new CommonDialog(context, handler,
						DELETE_MEMBER_THREAD, "", context
								.getString(R.string.delete_member_remind),
						3, "删除", "");
				commonDialog.show();
			}
		});
		// //////////设置成员昵称////////////////////
		holder.memberName.setText(name);
		return view;
	}

	protected void deleteMemberThread(String uid1, int position) {
		// The progress dialog is shown through the handler, so it is created and shown on the
		// handler's looper thread rather than on the caller's thread.
		handler.sendEmptyMessage(SHOW_DIALOG_MSG);
		delPosition = position;
		DeleteMemberModel deleteMemberModel = new DeleteMemberModel(context);
		deleteMemberModel.addResponseListener(this);
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		// The request carries the group number given at construction as "boxnum" and the member
		// uid as "id".
		paramsMap.put("boxnum", boxnum);
		paramsMap.put("id", uid1);

		deleteMemberModel.StartRequest(paramsMap);
	}

	@Override
	public void OnFailedResponse(int errorNo, String strMsg,
			String statuscode) throws JSONException {
		// A status equal to Constant.DNF_CODE only closes the progress dialog and shows no error
		// toast.
		if (Constant.DNF_CODE.equals(statuscode)) {
			handler.sendEmptyMessage(FINISH_DIALOG_MSG);
		} else {
			// The server message is stored before the message is posted, so the handler can show
			// it instead of the default text.
			returnMsgStr = strMsg;
			handler.sendEmptyMessage(ISNOT_DELETE_FAMILY_MEMBER_MSG);
			handler.sendEmptyMessage(FINISH_DIALOG_MSG);
		}
	}

	/**
	 * 处理响应的数据
	 * 
	 * @throws JSONException
	 */
	@Override
	public void OnSuccessResponse(String statuscode)
			throws JSONException {
		handler.sendEmptyMessage(ISOK_DELETE_FAMILY_MEMBER_MSG);
		handler.sendEmptyMessage(FINISH_DIALOG_MSG);
		// The row is removed right after the toast and dismiss messages are queued, so the list
		// shrinks by one and the grid redraws without that member.
		adapterList.remove(delPosition);
		notifyDataSetChanged();

	}

	/**
	 * A Handler built with no Looper argument binds to the looper of the thread that creates the
	 * adapter, so every message below runs on that thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_DIALOG_MSG:
				// The progress dialog is created once and reused; context is cast to Activity
				// here, so the adapter must be built with an Activity.
				if (myProgressDialog == null) {
					myProgressDialog = new MyProgressDialog(
							(Activity) context, true);
				}
				myProgressDialog.show();
				break;
			case DELETE_MEMBER_THREAD:
				deleteMemberThread(uid1, position1);
				break;
			case FINISH_DIALOG_MSG:
				// The dialog is dismissed only if it exists and is showing, so a dismiss message
				// that arrives without a prior show does nothing.
				if (myProgressDialog != null && myProgressDialog.isShowing()) {
					myProgressDialog.dismiss();
				}
				break;
			case ISOK_DELETE_FAMILY_MEMBER_MSG:
				Utils.showToast(context, "删除成功");
				break;
			case ISNOT_DELETE_FAMILY_MEMBER_MSG:
				// The server's message is preferred, and 删除失败 is shown when it is null or empty.
				if (!TextUtils.isEmpty(returnMsgStr)) {
					Utils.showToast(context, returnMsgStr);
				} else {
					Utils.showToast(context, "删除失败");
				}
				break;
			}
		}
	};

	/**
	 * 内存缓冲区中控件
	 */
	private class Holder {
		private ImageView memberHead;
		private MyTextView memberName;
		private ImageView delImg;
	}

}
