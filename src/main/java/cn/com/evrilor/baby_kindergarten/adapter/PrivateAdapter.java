/*
 * Fills listitem_private_message rows from a list of string-keyed maps, where the caller's
 * adapterKey array names the map key for each field. Index 1 gives the name, 2 the position, 3 the
 * time, 4 the avatar URL, 5 the message text and 7 the unread count, so the array needs at least
 * eight entries. Avatars load through the ImageLoader given to setImageLoader, which must be
 * called before rows are drawn, using the head options from CircleImageViewOptions. Message text
 * passes through Constant.formatSmiles before it is shown.
 */
package cn.com.evrilor.baby_kindergarten.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.com.evrilor.R;
import cn.com.evrilor.utils.CircleImageViewOptions;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.MyTextView;

import com.minerix.xiner.bitmap.core.DisplayImageOptions;
import com.minerix.xiner.bitmap.core.ImageLoader;
import com.minerix.xiner.bitmap.core.listener.ImageLoadingListener;

import java.util.List;
import java.util.Map;

public class PrivateAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, Object>> adapterList;
	private String[] adapterKey;
	private LayoutInflater adapterInflater;
	private ImageLoader imageLoader;
	private ImageLoadingListener animateFirstListener;
	protected CircleImageViewOptions circleImageViewOptions = CircleImageViewOptions
			.getInstance();
	private DisplayImageOptions options;

	public PrivateAdapter(Context context,
			List<Map<String, Object>> adapterList, String[] adapterKey) {
		this.context = context;
		this.adapterList = adapterList;
		this.adapterKey = adapterKey;
		adapterInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// getOptionsHead(true) supplies the avatar display options once, and every row reuses
		// them.
		options = circleImageViewOptions.getOptionsHead(true);
	}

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
		// Ids are plain positions, so they refer to different entries after updateList supplies a
		// new list.
		return position;
	}

	public void updateList(List<Map<String, Object>> list) {

		this.adapterList = list;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		// Only a fresh row is inflated and has its children looked up; a recycled row reuses the
		// ViewHolder kept in its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = adapterInflater.inflate(
					R.layout.listitem_private_message, null);
			holder.privateHeadImg = (ImageView) convertView
					.findViewById(R.id.family_group_img);
			holder.privateName = (MyTextView) convertView
					.findViewById(R.id.private_name);
			holder.privatePosition = (MyTextView) convertView
					.findViewById(R.id.private_position);
			holder.privateTime = (MyTextView) convertView
					.findViewById(R.id.private_time);
			holder.privateSingleNum = (MyTextView) convertView
					.findViewById(R.id.private_single_num);
			holder.privateContent = (MyTextView) convertView
					.findViewById(R.id.private_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Each value is cast to String, so a map entry of another type throws ClassCastException
		// here. A missing key yields null.
		String uname = (String) adapterList.get(position).get(adapterKey[1]);
		String uPosition = (String) adapterList.get(position).get(adapterKey[2]);
		String headUrl = (String) adapterList.get(position).get(adapterKey[4]);
		String content = (String) adapterList.get(position).get(adapterKey[5]);
		String distime = (String) adapterList.get(position).get(adapterKey[3]);
		String num = (String) adapterList.get(position).get(adapterKey[7]);

		imageLoader.displayImage(headUrl, holder.privateHeadImg, options,
				animateFirstListener);
		holder.privateName.setText(uname);
		holder.privatePosition.setText(uPosition);
		// A null, empty or "0" count hides the badge: "" becomes "0" through nullProtect, while
		// "2" shows it. Visibility is set in both branches so recycled rows do not keep an old
		// state.
		if("0".equals(nullProtect(num))){
			holder.privateSingleNum.setVisibility(View.GONE);
		}else{
			holder.privateSingleNum.setVisibility(View.VISIBLE);
		}
		// The raw count is written in either case; only the visibility depends on its value.
		holder.privateSingleNum.setText(num);
		holder.privateTime.setText(distime);
		holder.privateContent.setText(Constant.formatSmiles(content, context));
		return convertView;
	}

	/**
	 * Maps null or empty to "0" so the badge check treats a missing count as zero.
	 */
	private String nullProtect(String value){
		return TextUtils.isEmpty(value)?"0":value;
	}

	public class ViewHolder {
		private ImageView privateHeadImg;
		private MyTextView privateName;
		private MyTextView privatePosition;
		private MyTextView privateTime;
		private MyTextView privateSingleNum;
		private MyTextView privateContent;
	}
}
