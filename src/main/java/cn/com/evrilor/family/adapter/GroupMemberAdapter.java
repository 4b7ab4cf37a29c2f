/*
 * Shows a group's members as avatar rows with names, plus invite and remove tiles, and lets each
 * removable member be deleted on the server. A delete badge tap records the row position in
 * mPosition, shows a progress dialog and sends the member uid and the group gid through deleModel.
 * The adapter is registered as that model's response listener, so the result callbacks come back
 * here: success removes the recorded row and broadcasts the remaining members' uids and names, and
 * failure broadcasts a false isDelete flag. setImageLoader must be called before getView renders
 * an ordinary member row, because imageLoader starts out null.
 */
package cn.com.evrilor.family.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.com.evrilor.R;
import cn.com.evrilor.family.model.GroupDeleMemberModel;
import cn.com.evrilor.family.protocol.GroupInformAdapterBean;
import cn.com.evrilor.in.ServerResponse;
import cn.com.evrilor.utils.CircleImageViewOptions;
import cn.com.evrilor.utils.MyProgressDialog;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.Utils;

import com.minerix.xiner.bitmap.core.DisplayImageOptions;
import com.minerix.xiner.bitmap.core.ImageLoader;
import com.minerix.xiner.bitmap.core.listener.ImageLoadingListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class GroupMemberAdapter extends BaseAdapter implements ServerResponse{
	private Context context;
	private List<GroupInformAdapterBean> adapterList;// 适配器数据集合
	private LayoutInflater adapterInflater;// inflater
	private MyProgressDialog myProgressDialog;// 弹出
	private DisplayImageOptions options;
	/**
	 * Supplies the round head-image display options read once in the constructor.
	 */
	protected CircleImageViewOptions circleImageViewOptions = CircleImageViewOptions
			.getInstance();
	private ImageLoader imageLoader;
	private ImageLoadingListener animateFirstListener;
	private GroupDeleMemberModel deleModel;
	/**
	 * Set true on a badge tap and on success, false on failure, then sent as the "isDelete" extra
	 * of the group-data broadcast.
	 */
	private boolean isDelete = false;// 判断删除还是增加定义一个flag
	/**
	 * Position of the most recently tapped delete badge; OnSuccessResponse removes the item at
	 * this index when the reply arrives.
	 */
	private int mPosition = 0;
	private String gid = "";

	/**
	 * Registers this adapter as deleModel's listener, so delete results arrive in
	 * OnSuccessResponse or OnFailedResponse; gid is sent with every delete request.
	 */
	public GroupMemberAdapter(Context context,
			List<GroupInformAdapterBean> list, String gid) {
		this.context = context;
		adapterList = list;
		this.gid = gid;
		adapterInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		options = circleImageViewOptions.getOptionsHead(true);
		deleModel = new GroupDeleMemberModel(context);
		deleModel.addResponseListener(this);
	}

	/** imageloader */
	public void setImageLoader(ImageLoader imageLoader,
			ImageLoadingListener animateFirstListener) {
		this.imageLoader = imageLoader;
		this.animateFirstListener = animateFirstListener;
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

	// 集合
	public List<GroupInformAdapterBean> getDataList() {
		return adapterList;
	}

	/** 更新数据 */
	public void updateList(List<GroupInformAdapterBean> list) {
		this.adapterList = list;
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call, and the Holder only groups this call's view
		// lookups; it is never stored as a tag.
		convertView = adapterInflater
				.inflate(R.layout.family_member_listitem, null);
		convertView.setWillNotCacheDrawing(true);
		convertView.setDrawingCacheEnabled(false);

		Holder holder = new Holder();
		holder.memberHead = (ImageView) convertView
				.findViewById(R.id.member_head);
		holder.memberName = (MyTextView) convertView
				.findViewById(R.id.member_head_text);
		holder.delImg = (ImageView) convertView
				.findViewById(R.id.member_head_delete);

		String uhead = adapterList.get(position).getUhead();
		final String name = adapterList.get(position).getUname();
		String addDel = adapterList.get(position).getAddDel();
		String isCandel = adapterList.get(position).getIsCancel();
		// addDel "1" marks the invite tile and "-1" the remove tile; any other value, including
		// null, is a real member whose avatar is loaded through imageLoader.
		if ("1".equals(addDel)) {
			holder.memberHead.setBackgroundResource(R.drawable.invite_selector);
		} else if ("-1".equals(addDel)) {
			holder.memberHead
					.setBackgroundResource(R.drawable.del_invite_selector);
		} else {
			imageLoader.displayImage(uhead, holder.memberHead, options,
					animateFirstListener);
		}
		// Only isCancel "1" shows the delete badge; any other value hides it without keeping its
		// space.
		if ("1".equals(isCandel)) {
			holder.delImg.setVisibility(View.VISIBLE);
		} else {
			holder.delImg.setVisibility(View.GONE);
		}
		// The listener captures this row's position, which becomes mPosition when tapped, so the
		// later reply knows which item to remove.
		holder.delImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showProgressDialog();
				isDelete = true;
				String itemUid = adapterList.get(position).getUid();
				mPosition = position;
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("uid", itemUid);
				map.put("gid", gid);
				deleModel.StartRequest(map);
			}
		});
		holder.memberName.setText(name);
		return convertView;
	}

	private class Holder {
		private ImageView memberHead;
		private MyTextView memberName;
		private ImageView delImg;
	}

	@Override
	public void OnFailedResponse(int errorNo, String strMsg, String code)
			throws JSONException {
		// Failure leaves the list untouched: a toast, a broadcast with isDelete false, then the
		// dialog is closed.
		Utils.requestFailedToast(context, strMsg);
		isDelete = false;
		Intent intent = new Intent();
		intent.setAction("cn.com.whtxiner.init_group_data");
		intent.putExtra("isDelete", isDelete);
		context.sendBroadcast(intent);
		finishProgressDialog();
	}

	@Override
	public void OnSuccessResponse(String code) throws JSONException {
		// Removes the tapped row, then collects only real members, skipping the "1" and "-1"
		// tiles. Example: A (uid 7), B (uid 9) and an invite tile give uidStr "7,9," with a
		// trailing comma and gunameStr "A,B" with none. An empty uid is skipped, but that member's
		// name is still added.
		adapterList.remove(mPosition);
		isDelete = true;
		// 发送广播
		String gunameStr = "";
		String uidStr = "";
		for (int i = 0; i < adapterList.size(); i++) {
			String isAddDel = adapterList.get(i).getAddDel();
			if (!"1".equals(isAddDel) && !"-1".equals(isAddDel)) {
				String muid = adapterList.get(i).getUid();
				String name = adapterList.get(i).getUname();
				if(!TextUtils.isEmpty(muid)){
					uidStr += muid + ",";
				}
				if (TextUtils.isEmpty(gunameStr)) {
					gunameStr = name;
				} else {
					gunameStr += "," + name;
				}
			}
		}
		// The dialog is dismissed before the broadcast is sent.
		finishProgressDialog();
		Intent intent = new Intent();
		intent.setAction("cn.com.whtxiner.init_group_data");
		intent.putExtra("uidStr", uidStr);
		intent.putExtra("isDelete", isDelete);
		intent.putExtra("gunameStr", gunameStr);
		context.sendBroadcast(intent);
	}

	/** 显示进度条 */
	private void showProgressDialog() {
		// The dialog is created lazily on the first tap and reused after that; the cast requires
		// the adapter's context to be an Activity.
		if (this.myProgressDialog == null) {
			this.myProgressDialog = new MyProgressDialog((Activity) context,
					true);
		}
		this.myProgressDialog.show();
	}

	/** 取消进度条 */
	private void finishProgressDialog() {
		// Does nothing if no dialog was ever created or it is already hidden, so both response
		// paths can call it unconditionally.
		if (this.myProgressDialog != null) {
			if (this.myProgressDialog.isShowing()) {
				this.myProgressDialog.dismiss();
			}
		}
	}
}
