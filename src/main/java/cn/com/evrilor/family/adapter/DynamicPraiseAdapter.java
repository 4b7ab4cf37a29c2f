/*
 * Lists the users who liked a family dynamic, each row with avatar, name and the time of the like.
 * Row data are maps read through a key array; tapping an avatar opens a chat with that user unless
 * it is the current user. Rows are recycled through the view tag, with the click listener set
 * again on each bind.
 */
package cn.com.evrilor.family.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.com.evrilor.R;
import cn.com.evrilor.family.activity.FamilyChatDialogActivity;
import cn.com.evrilor.utils.CircleImageViewOptions;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.Utils;

import com.minerix.xiner.bitmap.core.DisplayImageOptions;
import com.minerix.xiner.bitmap.core.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DynamicPraiseAdapter extends BaseAdapter {

	private List<Map<String, Object>> list;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	protected CircleImageViewOptions circleImageViewOptions = CircleImageViewOptions.getInstance();
	private DisplayImageOptions options;
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Used at indices 1 uid, 2 avatar URL, 3 name and 4 time, so at least five keys are needed.
	 */
	private String[] key;

	public DynamicPraiseAdapter(Context context, List<Map<String, Object>> list, String[] key) {
		this.list = list;
		this.key = key;
		this.context = context;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Uses the clickable-head variant of the circle options, since the avatar here takes taps.
		options = circleImageViewOptions.getOptionsClickHead(true);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Swaps the list reference without a copy and triggers a redraw.
	 */
	public void upDataList(List<Map<String, Object>> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_family_dynamic_praise, null);
			holder = new HolderView();
			holder.headImgView = (ImageView) convertView.findViewById(R.id.family_dynamic_praise_headImage);
			holder.nameView = (MyTextView) convertView.findViewById(R.id.family_dynamic_praise_baby_name);
			holder.timeView = (MyTextView) convertView.findViewById(R.id.family_dynamic_praise_time);
			convertView.setTag(holder);
		} else {
			holder = (HolderView) convertView.getTag();
		}

		// String.valueOf turns a missing map value into the text "null", so absent fields show as
		// that word rather than failing.
		final String uid = String.valueOf( list.get(position).get(key[1])).trim();
		String imgStr = String.valueOf( list.get(position).get(key[2])).trim();
		String nameStr = String.valueOf(list.get(position).get(key[3])).trim();
		// The raw time is trimmed and reformatted to year-month-day hour-minute before display.
		String time = Utils.formatTime(String.valueOf(list.get(position).get(key[4])).trim(), "yyyy-MM-dd HH:mm");

		imageLoader.displayImage(imgStr, holder.headImgView, options);
		
		// Arguments for the chat screen: the liker's uid under "rid" and display name under
		// "uname".
		final Map<String, Object> map = new HashMap<String, Object>();
		map.put("rid", uid);
		map.put("uname", nameStr);

		// A new listener is set on every bind so a recycled row always opens the chat for its
		// current user, not the one it showed before.
		holder.headImgView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (!Constant.UID.equals(uid)) {
					Utils.justPage(context, FamilyChatDialogActivity.class, map);
				}
			}
		});
		
		holder.nameView.setText(nameStr);
		holder.timeView.setText(time);
		return convertView;
	}

	public class HolderView {
		ImageView headImgView;
		MyTextView nameView;
		MyTextView timeView;
	}
}
