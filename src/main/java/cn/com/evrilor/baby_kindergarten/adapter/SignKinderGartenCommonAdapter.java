/*
 * A list adapter that shows one kindergarten per row from maps whose keys come from the key array
 * passed in, and lets the user either sign up for a kindergarten or vote for it. getView fills in
 * the text, the distance (shown only in the "near" mode), the button visibility and the logo. The
 * sign-up button opens SignUpActivity through the window manager and passes along the mode's
 * fragment position. The vote button sends a request through a VoteModel, and its result comes
 * back to this adapter's OnSuccessResponse or OnFailedResponse. imageLoader and xinerWindowManager
 * are used without null checks, so setImageLoader has to be called before rows are bound or
 * clicked.
 */
package cn.com.evrilor.baby_kindergarten.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.com.evrilor.R;
import cn.com.evrilor.baby_kindergarten.activity.SignUpActivity;
import cn.com.evrilor.baby_kindergarten.model.VoteModel;
import cn.com.evrilor.in.ServerResponse;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.MyProgressDialog;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.Utils;

import com.minerix.xiner.bitmap.core.DisplayImageOptions;
import com.minerix.xiner.bitmap.core.ImageLoader;
import com.minerix.xiner.bitmap.core.listener.ImageLoadingListener;
import com.minerix.xiner.window.XinerWindowManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class SignKinderGartenCommonAdapter extends BaseAdapter implements ServerResponse{
	private List<Map<String, Object>> adapterList;
	/**
	 * Indices read here: 0 id, 1 to 3 location parts, 4 name, 8 sign-up flag, 9 distance, 10 logo
	 * URL, 13 URL for sign-up, 14 vote count, 15 voted flag and 16 placeholder choice. The array
	 * therefore needs at least 17 entries.
	 */
	private String[] adapterKey;
	private LayoutInflater inflater;
	private Context context;
    private XinerWindowManager xinerWindowManager;
	/**
	 * Mode string: "near", "sameCity" or "brand". Any other value leaves fragPosition and the
	 * distance view's visibility as they were.
	 */
	private String code = "";
	private DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener;
	private DisplayImageOptions optionsRendomimg;
	private MyProgressDialog myProgressDialog;
	private VoteModel voteModel;
	/**
	 * Set in getView from the mode ("0", "1" or "2") and sent as "position" in the sign-up bundle.
	 */
	private String fragPosition = "0";
	/**
	 * Row index of the pending vote request, kept so OnSuccessResponse knows which map to update.
	 */
	private int mPosition = 0;
	protected ImageLoader imageLoader;
	
	
	public SignKinderGartenCommonAdapter(Context context,
			List<Map<String, Object>> list, String[] keys,String code) {
		this.context = context;
		this.adapterList = list;
		this.adapterKey = keys;
		this.code = code;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Used when key 16 is "0". optionsRendomimg differs only in its placeholder drawable.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.list_default_diagram1)
		.showImageForEmptyUri(R.drawable.list_default_diagram1) // Empty URI
		.showImageOnFail(R.drawable.list_default_diagram1)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true) // Use image parameters, rotation, etc.
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		
		optionsRendomimg = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.list_default_diagram2)
		.showImageForEmptyUri(R.drawable.list_default_diagram2) // Empty URI
		.showImageOnFail(R.drawable.list_default_diagram2)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true) // Use image parameters, rotation, etc.
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		
		voteModel = new VoteModel(context);
		// Registers this adapter so that vote results arrive in the two response callbacks below.
		voteModel.addResponseListener(this);
	}



	public void setImageLoader(ImageLoader imageLoader,XinerWindowManager xinerWindowManager) {
		this.xinerWindowManager = xinerWindowManager;
		this.imageLoader = imageLoader;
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
	 * Update List data View
	 * 
	 * @param adapterList
	 *            Data source of the adapter
	 */
	public void updateList(List<Map<String, Object>> adapterList) {
		this.adapterList = adapterList;
		this.notifyDataSetChanged();
	}

	/**
	 * Shared across getView calls, but each call assigns it before using it.
	 */
	ViewHolder holder = null;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.listitem_choose_kindergarten, null);
			holder = new ViewHolder();
			holder.kindergartenLogoImg = (ImageView) convertView.findViewById(R.id.kindergarten_logo_img);
			holder.kindergartenBindingBtn = (MyTextView) convertView.findViewById(R.id.kindergarten_binding_btn);
			// The label is set only on inflation, because recycled views keep their text.
			holder.kindergartenBindingBtn.setText("报名");
			holder.kindergartenVoteBtn = (MyTextView) convertView.findViewById(R.id.kindergarten_vote_btn);
			holder.kindergartenVotedBtn = (MyTextView) convertView.findViewById(R.id.kindergarten_voted_btn);
			holder.kindergartenNameStr = (MyTextView) convertView.findViewById(R.id.kindergarten_name_str);
			holder.kindergartenLocationStr = (MyTextView) convertView.findViewById(R.id.kindergarten_location_str);
			holder.kindergartenDistanceStr = (MyTextView) convertView.findViewById(R.id.kindergarten_distance_str);


			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.kindergartenNameStr.setText((String) adapterList.get(position).get(adapterKey[4]));
		holder.kindergartenLocationStr.setText((String) adapterList.get(position).get(adapterKey[1])+adapterList.get(position).get(adapterKey[2])+adapterList.get(position).get(adapterKey[3]));
		
		final String nurseryUrl = (String) adapterList.get(position).get(adapterKey[13]);
		final String nurseryId = (String) adapterList.get(position).get(adapterKey[0]);
		final String nurseryName = (String) adapterList.get(position).get(adapterKey[4]);
		// A final copy for the click listener. It shadows the field, which is only set once
		// applyForAttention runs.
		final int mPosition = position;
		
		holder.kindergartenBindingBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				justSignUp(nurseryId,nurseryUrl,nurseryName);
			}
		});
		holder.kindergartenVoteBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The flag is read from the list at click time rather than at bind time, so a row
				// voted since binding shows the toast instead. A vote goes out only when the flag
				// is exactly "0".
				if("0".equals(adapterList.get(mPosition).get(adapterKey[15]))){
					applyForAttention(nurseryId,mPosition);
				}else{
					Utils.showToast(context, R.string.already_voted_Str);
				}
			}
		});

			// The order of the Fragment
		if("near".equals(code)){
			// fragPosition is rewritten on every bind, but since code is fixed for the adapter it
			// gets the same value for every row.
			fragPosition = "0";
			holder.kindergartenDistanceStr.setVisibility(View.VISIBLE);
			String gartenDistance = (String) adapterList.get(
					position).get(adapterKey[9]);
			if (!TextUtils.isEmpty(gartenDistance)) {
				// The value is read as metres. Text that isn't numeric throws
				// NumberFormatException.
				int dist = Integer.parseInt(gartenDistance);
				String distanceStr;
				if (dist < 100) {
					distanceStr = "小于0.1km";
				} else {
					// Rounds to one decimal km. For example, 1234 gives 12.34, rounds to 12 and
					// shows "1.2km". 150 gives 1.5, rounds to 2 and shows "0.2km".
					double dis = Math.round(dist / 100.0) / (double) 10;
					distanceStr = dis + "km";
				}

				holder.kindergartenDistanceStr.setText(distanceStr);
			}else{
				holder.kindergartenDistanceStr.setText("未知");
			}
		}else if("sameCity".equals(code)){
			holder.kindergartenDistanceStr.setVisibility(View.GONE);
			fragPosition = "1";
		}else if("brand".equals(code)){
			holder.kindergartenDistanceStr.setVisibility(View.GONE);
			fragPosition = "2";
		}


		// Key 8 equal to "1" shows only the sign-up button. Otherwise key 15 equal to "1" shows
		// the voted label, and any other value shows the vote button. Every branch sets all three
		// buttons because rows are recycled.
		if("1".equals(adapterList.get(position).get(adapterKey[8]))){
			holder.kindergartenBindingBtn.setVisibility(View.VISIBLE);
			holder.kindergartenVoteBtn.setVisibility(View.GONE);
			holder.kindergartenVotedBtn.setVisibility(View.GONE);
		}else{
			if("1".equals(adapterList.get(position).get(adapterKey[15]))){
				holder.kindergartenBindingBtn.setVisibility(View.GONE);
				holder.kindergartenVoteBtn.setVisibility(View.GONE);
				holder.kindergartenVotedBtn.setVisibility(View.VISIBLE);
			}else{
				holder.kindergartenBindingBtn.setVisibility(View.GONE);
				holder.kindergartenVoteBtn.setVisibility(View.VISIBLE);
				holder.kindergartenVotedBtn.setVisibility(View.GONE);
			}
			
		}
		
		if("0".equals(adapterList.get(position).get(adapterKey[16]))){
			imageLoader.displayImage(
					(String) adapterList.get(position).get(adapterKey[10]), holder.kindergartenLogoImg,
					options, animateFirstListener);
		}else{
			imageLoader.displayImage(
					(String) adapterList.get(position).get(adapterKey[10]), holder.kindergartenLogoImg,
					optionsRendomimg, animateFirstListener);
		}
		
		
		
		
		return convertView;
	}
	/**
	 * Quick launch Registration window
	 * @param nurseryUrl
	 */
	private void justSignUp(String nurseryId, String nurseryUrl, String nurseryName) {
		// The URL goes into a shared static field before the activity is started.
		Constant.YELLOW_PAGE_PUBLIC = nurseryUrl;
		Map<String, Object> bundlelist = new HashMap<String, Object>();
		bundlelist.put("nid", nurseryId);
		bundlelist.put("activityStr", "ZeParkRegistrationActivity");
		bundlelist.put("name", nurseryName);
		bundlelist.put("position", fragPosition);
		// context is cast to Activity here and in showDialog, so a non-Activity context fails with
		// ClassCastException.
		xinerWindowManager.WindowIntentForWard((Activity) context, SignUpActivity.class, XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true, bundlelist);
	}
	
	
	protected void applyForAttention(String nurseryId,int postion) {
		// The dialog is shown before the request and dismissed in whichever response callback
		// runs.
		showDialog();
		this.mPosition = postion;
		Map<String, Object> requestParams0 = new HashMap<String, Object>();
		requestParams0.put("nurseryId", nurseryId);
		voteModel.StartRequest(requestParams0);
		
	}

	
	private void showDialog() {
		// Created lazily once and reused for later votes.
		if (myProgressDialog == null) {
			myProgressDialog = new MyProgressDialog((Activity)context, true);
		}
		myProgressDialog.show();
	}
	private void finishDialog() {
			// The isShowing check skips the dismiss when the dialog was never shown or is already
			// closed.
			if (myProgressDialog != null && myProgressDialog.isShowing()) {
				myProgressDialog.dismiss();
			}
	}
	

	// The item layout structure
	private class ViewHolder {
		private ImageView kindergartenLogoImg;
		private MyTextView kindergartenNameStr;
		private MyTextView kindergartenLocationStr;
		private MyTextView kindergartenBindingBtn;
		private MyTextView kindergartenVoteBtn;
		private MyTextView kindergartenDistanceStr;
		private MyTextView kindergartenVotedBtn;

	}

	@Override
	public void OnFailedResponse(int errorNo, String strMsg, String code)
			throws JSONException {
		// On failure the list is left unchanged, so the row keeps its vote button.
		Utils.requestFailedToast(context, strMsg);
		finishDialog();
	}

	@Override
	public void OnSuccessResponse(String code) throws JSONException {
		finishDialog();
		// Marks the row as voted, then adds one to the count stored as text in key 14, for example
		// "12" becomes "13". A non-numeric count throws NumberFormatException.
		adapterList.get(mPosition).put(adapterKey[15], "1");
		adapterList.get(mPosition).put(adapterKey[14], ((Integer.valueOf((String)adapterList.get(mPosition).get(adapterKey[14])) + 1))+"");
		Utils.showToast(context, "投票成功");
		
		// Redraws the rows so the voted label replaces the vote button.
		notifyDataSetChanged();
	}

}
