/*
 * Shows rows of maps, read through key positions 2, 3, 4, 5 and 9, as an image, title, name and
 * time. A prompt image appears only when the item's indicator value is non-empty and not "0". Row
 * views are inflated once and reused through a tagged ViewHolder. updateList replaces the list and
 * triggers a redraw.
 */
package cn.com.evrilor.happy.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.com.evrilor.R;
import cn.com.evrilor.utils.CircleImageViewOptions;
import cn.com.evrilor.utils.MyTextView;

import com.minerix.xiner.bitmap.core.DisplayImageOptions;
import com.minerix.xiner.bitmap.core.ImageLoader;

import java.util.List;
import java.util.Map;

/**
 * 阳光闪闪
 * 
 */
public class LightGlanceAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, Object>> adapterList;
	private LayoutInflater adapterInflater;
	private CircleImageViewOptions circleImageViewOptions = CircleImageViewOptions.getInstance();
	private DisplayImageOptions options;
	private ImageLoader imageLoader;
	/**
	 * Index 9 is the highest read, so the array needs at least ten entries.
	 */
	private String[] adapterKey;
	public LightGlanceAdapter(Context context, List<Map<String, Object>> list,
			String[] key, ImageLoader imageLoader) {
		this.context = context;
		this.adapterList = list;
		this.adapterKey = key;
		this.imageLoader = imageLoader;
		adapterInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		options = circleImageViewOptions.getOptionsHead(true);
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
	 * 更新adapter
	 * 
	 * @param list
	 */
	public void updateList(List<Map<String, Object>> list) {
		this.adapterList = list;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A local holder per call, so nothing from one row's bind leaks into another.
		ViewHolder holder;
		if (convertView == null) {
			convertView = adapterInflater.inflate(R.layout.listitem_light_glance, null);
			holder = new ViewHolder();
			holder.lightGlanceImg = (ImageView)convertView.findViewById(R.id.light_glance_img);
			holder.lightGlanceTitle = (MyTextView)convertView.findViewById(R.id.light_glance_title);
			holder.lightGlanceName = (MyTextView)convertView.findViewById(R.id.light_glance_name);
			holder.lightGlanceTime = (MyTextView)convertView.findViewById(R.id.light_glance_time);
			holder.lightGlancePromptImage = (ImageView)convertView.findViewById(R.id.light_glance_prompt_image);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String imageUrl = (String) adapterList.get(position).get(adapterKey[5]);
		// A null or empty URL becomes "", so the loader always receives a non-null string.
		if(TextUtils.isEmpty(imageUrl)){
			imageUrl = "";
		}
		String newMsg = (String) adapterList.get(position).get(adapterKey[9]);
		// For example "2" shows the prompt, while "0", "" or a missing value hide it. Both
		// branches set visibility because a recycled row may still carry the previous item's
		// state.
		if(TextUtils.isEmpty(newMsg) || "0".equals(newMsg)){
			holder.lightGlancePromptImage.setVisibility(View.GONE);
		}else{
			holder.lightGlancePromptImage.setVisibility(View.VISIBLE);
		}
		imageLoader.displayImage(imageUrl, holder.lightGlanceImg, options);
		// Indices 2, 3 and 4 hold title, name and time, each cast to String.
		String title = (String) adapterList.get(position).get(adapterKey[2]);
		String name = (String) adapterList.get(position).get(adapterKey[3]);
		String time = (String) adapterList.get(position).get(adapterKey[4]);
		holder.lightGlanceName.setText(name);
		holder.lightGlanceTime.setText(time);
		holder.lightGlanceTitle.setText(title);
		return convertView;
	}
	
	private class ViewHolder {
		private ImageView lightGlanceImg;
		private MyTextView lightGlanceTitle;
		private MyTextView lightGlanceName;
		private MyTextView lightGlanceTime;
		private ImageView lightGlancePromptImage;
	}

}
