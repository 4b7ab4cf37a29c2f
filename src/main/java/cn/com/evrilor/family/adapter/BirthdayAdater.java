/*
 * Binds birthday reminder rows, each a map read through a caller-supplied key array, into an
 * avatar, a name and a line saying in how many days the person turns a given age. Rows are
 * recycled through the view tag, and the holder in use is kept in a field between getView calls.
 */
package cn.com.evrilor.family.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.com.evrilor.R;
import cn.com.evrilor.utils.CircleImageViewOptions;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.Utils;

import com.minerix.xiner.bitmap.core.DisplayImageOptions;
import com.minerix.xiner.bitmap.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BirthdayAdater extends BaseAdapter {

	private Context context;
	private List<Map<String, Object>> adapterList = new ArrayList<Map<String, Object>>();
	private LayoutInflater adapterInflater;
	private ViewHolder holder = null;
	/**
	 * Map keys by index: 0 uid, 1 name, 2 birth year, 5 current time, 6 days left; the array must
	 * hold at least seven entries.
	 */
	private String[] key;


	private ImageLoader imageLoader = ImageLoader.getInstance();
	protected CircleImageViewOptions circleImageViewOptions = CircleImageViewOptions.getInstance();
	private DisplayImageOptions options;
	
	public BirthdayAdater(Context context, List<Map<String, Object>> list,
			String[] key) {
		this.context = context;
		this.key = key;
		this.adapterList = list;
		options = circleImageViewOptions.getOptionsHead(true);

		adapterInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	@Override
	public int getCount() {
		return adapterList.size();
	}

	@Override
	public Object getItem(int position) {
		return adapterList.get(position);
	}

	/**
	 * Swaps the list reference without copying and redraws the rows.
	 */
	public void updateList(List<Map<String, Object>> list) {
		this.adapterList = list;
		this.notifyDataSetChanged();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Reuses a recycled row when given one, reading its holder from the tag; only a null
	 * convertView inflates a new layout.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = adapterInflater.inflate(R.layout.birthday_listitem, null);
			holder = new ViewHolder();
			holder.birthday_head = (ImageView) convertView.findViewById(R.id.birthday_head);
			holder.birthday_name = (MyTextView) convertView.findViewById(R.id.birthday_name);
			holder.birthday_day_reminder = (MyTextView) convertView.findViewById(R.id.birthday_day_reminder);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		String firstUid = (String) adapterList.get(position).get(key[0]); // uid
		String time = (String) adapterList.get(position).get(key[5]); // now
		// The avatar URL is derived from the uid at 120 by 120, not read from the map.
		String headUrl = Utils.getAvatarUrl(context, firstUid, 120, 120);
		imageLoader.displayImage(headUrl, holder.birthday_head, options);
		String name = (String) adapterList.get(position).get(key[1]); // name
		holder.birthday_name.setText(name);
		String yearStr = (String) adapterList.get(position).get(key[2]); // year
		// The year value must be a plain integer string; anything else makes parseInt throw and
		// the row fails to bind.
		int year = Integer.parseInt(yearStr);
		int cruYear = Integer.parseInt(Utils.formatTime(time, "yyyy"));
		// Age is the year of the supplied time minus the stored birth year; a time whose year is
		// 30 above the stored one gives "30".
		String brithYear = String.valueOf(cruYear-year);
		String days =(String)  adapterList.get(position).get(key[6]); // days left
		// The label reads as "in N days it is their M-th birthday", with N taken straight from the
		// map as text.
		holder.birthday_day_reminder.setText(days+ "天后是Ta "+brithYear + "岁生日 ");
		return convertView;
	}


	private class ViewHolder {
		private ImageView birthday_head;
		private MyTextView birthday_name, birthday_day_reminder;
	}
}
