/*
 * Binds nearby-kindergarten rows, Maps read through a caller-supplied key array, into list items
 * with logo, name, address, distance and one of three buttons. Rows whose key[9] is "1" show a
 * bind button; other rows show vote or voted, depending on key[19]. Bind clicks go out as a
 * broadcast carrying the row position. Vote clicks show a progress dialog, record the row in
 * mPosition and send the id through VoteModel. This adapter is registered as VoteModel's listener,
 * so the success callback marks that row voted, adds one to its count under key[11], redraws and
 * closes the dialog.
 */
package cn.com.evrilor.baby_kindergarten.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.com.evrilor.R;
import cn.com.evrilor.baby_kindergarten.model.VoteModel;
import cn.com.evrilor.in.ServerResponse;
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

//附近学校  
public class ChooseNearGartenAdapter extends BaseAdapter implements
		ServerResponse {

	/**
	 * the variable is used to record the position of the kingerten <br>
	 * 幼儿园位置
	 */
	private int mPosition = 0;
	/**
	 * the variable is used to connet the server, to vote <br>
	 * 连接服务器，投票
	 */
	private VoteModel voteModel;
	/**
	 * Created lazily on the first vote and reused afterwards. It needs the context to be an
	 * Activity.
	 */
	private MyProgressDialog myProgressDialog;
	protected ImageLoader imageLoader;
	private ImageLoadingListener animateFirstListener;
	private DisplayImageOptions options;
	private DisplayImageOptions optionsRendomimg;
	private LayoutInflater adapterInflater;
	private List<Map<String, Object>> adapterList;
	/**
	 * Indexes 0, 5, 8, 9, 11, 14, 16, 17, 18 and 19 are read, so at least 20 entries are needed.
	 */
	private String[] adapterKey;
	private Context context;

	/*
	 * Adapter构造函数
	 * 
	 * @param context Context
	 * 
	 * @param mylistDatas List<Map<String,Object>>
	 */
	public ChooseNearGartenAdapter(Context context,
			List<Map<String, Object>> mylistDatas, String[] keys) {
		this.context = context;
		this.adapterList = mylistDatas;
		this.adapterKey = keys;
		adapterInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.list_default_diagram1)
				.showImageOnFail(R.drawable.list_default_diagram1)
				.showImageOnLoading(R.drawable.list_default_diagram1)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		optionsRendomimg = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.list_default_diagram2)
		.showImageOnFail(R.drawable.list_default_diagram2)
		.showImageOnLoading(R.drawable.list_default_diagram2)
		.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565).build();
		// Registering here ties all vote replies to this adapter's callbacks below.
		voteModel = new VoteModel(context);
		voteModel.addResponseListener(this);
	}

	/**
	 * Must be called before rows are bound, as getView uses imageLoader without a null check.
	 */
	public void setImageLoader(ImageLoader imageLoader,
			ImageLoadingListener animateFirstListener) {
		this.imageLoader = imageLoader;
		this.animateFirstListener = animateFirstListener;
	}

	/*
	 * ListView 适配
	 * 
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		return adapterList.size();
	}

	/*
	 * 获取该行对应的数据
	 * 
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Object getItem(int position) {
		return adapterList.get(position);
	}

	/*
	 * 获取当前行的ID，等于当前位置position
	 * 
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Swaps the list reference. A vote reply arriving afterwards indexes the new list with the old
	 * mPosition.
	 */
	public void updateList(List<Map<String, Object>> list) {
		this.adapterList = list;
		notifyDataSetChanged();
	}

	/*
	 * 将布局xml实例化成View
	 * 
	 * @see android.widget.Adapter#getView(int, android.view.View,
	 * android.view.ViewGroup)
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Views are found once per inflated row and reused via the tag.
		ViewHolder mviewHolder = null;
		if (convertView == null) {
			convertView = adapterInflater.inflate(
					R.layout.listitem_choose_kindergarten, null);
			mviewHolder = new ViewHolder();
			mviewHolder.kindergartenLogoImg = (ImageView) convertView
					.findViewById(R.id.kindergarten_logo_img);
			mviewHolder.kindergartenBindingBtn = (MyTextView) convertView
					.findViewById(R.id.kindergarten_binding_btn);
			mviewHolder.kindergartenVoteBtn = (MyTextView) convertView
					.findViewById(R.id.kindergarten_vote_btn);
			mviewHolder.kindergartenVotedBtn = (MyTextView) convertView
					.findViewById(R.id.kindergarten_voted_btn);
			mviewHolder.kindergartenNameStr = (MyTextView) convertView
					.findViewById(R.id.kindergarten_name_str);
			mviewHolder.kindergartenLocationStr = (MyTextView) convertView
					.findViewById(R.id.kindergarten_location_str);
			mviewHolder.kindergartenDistanceStr = (MyTextView) convertView
					.findViewById(R.id.kindergarten_distance_str);
			convertView.setTag(mviewHolder);
		} else {
			mviewHolder = (ViewHolder) convertView.getTag();
		}
		String gartenName = (String) adapterList.get(position).get(
				adapterKey[5]);
		String gartenStatus = (String) adapterList.get(position).get(
				adapterKey[9]);
		String gartenAddress = (String) adapterList.get(position).get(
				adapterKey[8]);
		String gartenLogo = (String) adapterList.get(position).get(
				adapterKey[16]);
		String gartenDistance = (String) adapterList.get(position).get(
				adapterKey[14]);
		// Both flags must be numeric strings. A null value or non-numeric text throws
		// NumberFormatException while binding.
		int isBindingStr = Integer.parseInt((String) adapterList.get(position)
				.get(adapterKey[17]));
		int isVoteStr = Integer.parseInt((String) adapterList.get(position)
				.get(adapterKey[19]));
		// "0" under key[18] picks the diagram1 placeholders; anything else picks diagram2.
		if ("0".equals((String) adapterList.get(position).get(adapterKey[18]))) {
			imageLoader.displayImage(gartenLogo, mviewHolder.kindergartenLogoImg, options,
					animateFirstListener);
		} else {
			imageLoader.displayImage(gartenLogo, mviewHolder.kindergartenLogoImg, optionsRendomimg,
					animateFirstListener);
		}
		// Exactly one of the three buttons stays visible. Status "1" shows bind; otherwise a vote
		// flag of 1 shows voted, and any other number shows vote.
		if ("1".equals(gartenStatus)) {
			mviewHolder.kindergartenBindingBtn.setVisibility(View.VISIBLE);
			mviewHolder.kindergartenVoteBtn.setVisibility(View.GONE);
			mviewHolder.kindergartenVotedBtn.setVisibility(View.GONE);
		} else {
			if (isVoteStr == 1) {
				mviewHolder.kindergartenBindingBtn.setVisibility(View.GONE);
				mviewHolder.kindergartenVoteBtn.setVisibility(View.GONE);
				mviewHolder.kindergartenVotedBtn.setVisibility(View.VISIBLE);
			} else {
				mviewHolder.kindergartenBindingBtn.setVisibility(View.GONE);
				mviewHolder.kindergartenVoteBtn.setVisibility(View.VISIBLE);
				mviewHolder.kindergartenVotedBtn.setVisibility(View.GONE);
			}
		}
		mviewHolder.kindergartenNameStr.setText(gartenName);
		mviewHolder.kindergartenLocationStr.setText(gartenAddress);
		// Empty or null distance shows 未知. Otherwise metres are turned into a km label, with
		// values under 100 shown as 小于0.1km.
		if (!TextUtils.isEmpty(gartenDistance)) {
			int dist = Integer.parseInt(gartenDistance);
			String distanceStr;
			if (dist < 100) {
				distanceStr = "小于0.1km";
			} else {
				// One decimal km: 2460 gives 24.6, which rounds to 25, for "2.5km".
				double dis = (double) Math.round(dist / 100.0) / 10;
				distanceStr = dis + "km";
			}
			mviewHolder.kindergartenDistanceStr.setText(distanceStr);
			mviewHolder.kindergartenDistanceStr.setVisibility(View.VISIBLE);
		} else {
			mviewHolder.kindergartenDistanceStr.setText("未知");
			mviewHolder.kindergartenDistanceStr.setVisibility(View.VISIBLE);
		}
		mviewHolder.kindergartenBindingBtn
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						boundClick(position);
					}
				});
		// Final copy handed to the vote handler so the reply can find this row.
		final int mPosition = position;
		mviewHolder.kindergartenVoteBtn
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The nursery id sent to the server is the row's key[0] value, read at
						// click time.
						String id = (String) adapterList.get(position).get(
								adapterKey[0]);
						applyForAttention(id, mPosition);
					}
				});
		return convertView;
	}

	/**
	 * <p>
	 * sends a broadcast with the clicked position <br>
	 * 发送广播，携带点击的位置
	 * </p>
	 * 
	 * @param position
	 */
	protected void boundClick(int position) {
		// Only the position travels in the broadcast; receivers must look the row up themselves.
		Intent intent = new Intent();
		intent.setAction("cn.com.whtxiner.choose_kingdergarten_bingding");
		intent.putExtra("position", position);
		context.sendBroadcast(intent);
	}

	/**
	 * shows the dialog and sends the vote request <br>
	 * 显示dialog，发送投票请求
	 * 
	 * @param nurseryId
	 * @param mPosition
	 */
	protected void applyForAttention(String nurseryId, int mPosition) {
		// The row is recorded before the request goes out, so the reply updates it. A second vote
		// before the first reply moves mPosition to the newer row.
		showDialog();
		this.mPosition = mPosition;
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("nurseryId", nurseryId);
		voteModel.StartRequest(map);
	}

	private void showDialog() {
		// Creates the dialog once, then shows the same instance on each vote.
		if (myProgressDialog == null) {
			myProgressDialog = new MyProgressDialog((Activity) context, true);
		}
		myProgressDialog.show();
	}

	private void finishDialog() {
		// Safe to call when no dialog was ever created or it is already hidden.
		if (myProgressDialog != null) {
			if (myProgressDialog.isShowing()) {
				myProgressDialog.dismiss();
			}
		}
	}

	private class ViewHolder {
		private ImageView kindergartenLogoImg;
		private MyTextView kindergartenBindingBtn, kindergartenVoteBtn,
				kindergartenVotedBtn, kindergartenNameStr,
				kindergartenLocationStr, kindergartenDistanceStr;
	}

	/**
	 * Shows the server message as a toast and closes the dialog; row data is left unchanged.
	 */
	@Override
	public void OnFailedResponse(int errorNo, String strMsg, String code)
			throws JSONException {
		Utils.requestFailedToast(context, strMsg);
		finishDialog();
	}

	@Override
	public void OnSuccessResponse(String code) throws JSONException {
		// Setting the flag to "1" makes the next bind show the voted button instead of vote.
		adapterList.get(mPosition).put(adapterKey[19], "1");
		// String.valueOf accepts a non-String count. The value must still parse as an integer, or
		// Integer.parseInt throws.
		String voteNumStr = String.valueOf(adapterList.get(mPosition).get(
				adapterKey[11]));
		// Count "12" becomes 13 and is stored back as the string "13".
		int voteNum = Integer.parseInt(voteNumStr) + 1;
		adapterList.get(mPosition).put(adapterKey[11], "" + voteNum);
		Utils.showToast(context, "投票成功");
		// Redraw first so the row shows voted, then close the dialog.
		notifyDataSetChanged();
		finishDialog();
	}
}
