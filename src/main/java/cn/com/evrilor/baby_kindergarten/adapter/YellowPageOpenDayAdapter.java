/*
 * A list adapter that shows open-day activity rows from maps whose keys come from the key array
 * passed in: title, formatted start time, first picture and a sign-up button. The button's
 * background, text and participant count depend on an apply flag and a count string. Rows reuse a
 * ViewHolder stored as the view tag, so every bind resets each state it may have changed.
 * upDataList swaps in a new list and refreshes the view.
 */
package cn.com.evrilor.baby_kindergarten.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.evrilor.R;
import cn.com.evrilor.utils.Utils;

import com.minerix.xiner.bitmap.core.DisplayImageOptions;
import com.minerix.xiner.bitmap.core.ImageLoader;

import java.util.List;
import java.util.Map;

public class YellowPageOpenDayAdapter extends BaseAdapter {
	private List<Map<String, Object>> list;
	private String[] key;
	private LayoutInflater inflater;
	/**
	 * Key inside each picture map that holds the image URL.
	 */
	private String[] picKey = { "attachment" };
	protected ImageLoader imageLoader;
	private DisplayImageOptions options;

	public YellowPageOpenDayAdapter(Context context, List<Map<String, Object>> list,
			String[] key) {
		super();
		this.list = list;
		this.key = key;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.list_default_diagram2)
				.showImageForEmptyUri(R.drawable.list_default_diagram2)
				// Empty URI
				.showImageOnFail(R.drawable.list_default_diagram2)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				// Use image parameters, rotation, etc.
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for every position, so row data is reached only through list.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	
	public void upDataList(List<Map<String, Object>> list) {
		this.list = list;
		this.notifyDataSetChanged();
	}

	public class ViewHolder {
		private ImageView bigimg;
		private TextView title;
		private TextView time;
		private TextView number;
		private TextView text;
		private View signButton;
		/**
		 * The button text from the layout, captured at inflation so it can be restored after a
		 * recycled row showed "已结束".
		 */
		private CharSequence signText;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_openday_activity,
					null);
			holder = new ViewHolder();

			holder.bigimg = (ImageView) convertView
					.findViewById(R.id.openday_activity_bigimg);
			holder.title = (TextView) convertView
					.findViewById(R.id.openday_activity_title);
			holder.time = (TextView) convertView
					.findViewById(R.id.openday_activity_time);

			holder.number = (TextView) convertView
					.findViewById(R.id.openday_activity_sinup_num);// Number of participants
			holder.text = (TextView) convertView
					.findViewById(R.id.openday_activity_sinup_text);// Sign up for the button
			holder.signText = holder.text.getText();

			holder.signButton = convertView
					.findViewById(R.id.openday_activity_sinup_btn);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		
		// Key 11 is the participant count and key 12 the apply flag. Only "0" counts as open, and
		// any other value, null included, gets the ended style.
		String num = (String) list.get(position).get(key[11]);
		String isapply = (String) list.get(position).get(key[12]);
		if ("0".equals(isapply)) {
			holder.signButton
			.setBackgroundResource(R.drawable.orange_btn_click_file);
			holder.text.setText(holder.signText);
			// The count is shown only when it is non-empty and not "0". The label then shrinks
			// from 14 to 12 to make room.
			if(!"0".equals(num) && !TextUtils.isEmpty(num))
			{
				holder.number.setVisibility(View.VISIBLE);
				holder.number.setText(num);
				holder.text.setTextSize(12);
			}else{
				holder.number.setVisibility(View.GONE);
				holder.number.setText("");
				holder.text.setTextSize(14);
			}
			
		} else {
			holder.signButton
					.setBackgroundResource(R.drawable.sign_up_over_bg_gray);

			// Clears the count and resets the text size, since the recycled holder may still carry
			// the open state.
			holder.number.setVisibility(View.GONE);
			holder.text.setTextSize(14);
			holder.text.setText("已结束");
			holder.number.setText("");
		}
		
		
		holder.title.setText((String) list.get(position).get(key[2]));// Title
		// Key 5 is formatted with the given date pattern.
		holder.time.setText(Utils.formatTime((String) list.get(position)
				.get(key[5]), "yyyy-MM-dd HH:mm"));

		// Key 7 must hold a List of picture maps. A null value there throws NullPointerException
		// at the size call.
		List<Map<String, Object>> mPicList = (List<Map<String, Object>>) list
				.get(position).get(key[7]);

		// Only the first picture is shown. An empty list sets the placeholder directly instead of
		// going through the loader.
		if (mPicList.size() > 0) {
			imageLoader.displayImage((String) mPicList.get(0).get(picKey[0]),
					holder.bigimg, options);
		} else {
			holder.bigimg.setImageResource(R.drawable.list_default_diagram2);
		}

		return convertView;
	}
}
