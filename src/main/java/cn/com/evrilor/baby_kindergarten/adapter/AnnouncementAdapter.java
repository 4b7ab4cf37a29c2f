/*
 * Binds announcement rows, each a Map read through a caller-supplied key array, into list items
 * that show a title, a formatted time and an image. The image comes from the first attachment of
 * the row, and its placeholder set is chosen by the row's key[13] flag. The constructor reads a
 * kindergarten id and name once from the "kinder_data" preferences. Those values, not the row's
 * data, go to YellowPageOpenDayActivity when the small image of any row is tapped. upDataList
 * swaps the whole backing list and redraws.
 */
package cn.com.evrilor.baby_kindergarten.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.com.evrilor.R;
import cn.com.evrilor.baby_kindergarten.activity.YellowPageOpenDayActivity;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.Utils;

import com.minerix.xiner.bitmap.core.DisplayImageOptions;
import com.minerix.xiner.bitmap.core.ImageLoader;
import com.minerix.xiner.window.XinerWindowManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

//公告adapter
public class AnnouncementAdapter extends BaseAdapter {

	/**
	 * Caches the four child views of a row, so a recycled row does not repeat findViewById.
	 */
	public class HolderView {
		private ImageView announcement_img, small_img;
		private MyTextView title, time;
	}

	private List<Map<String, Object>> list;
	private LayoutInflater inflater;
	private DisplayImageOptions options;
	private DisplayImageOptions optionsRandomimg;
	protected ImageLoader imageLoader;
	private Context context;
	private XinerWindowManager xinerWindowManager;
	/**
	 * getView reads indexes 2, 5, 7, 10 and 13, so the array needs at least 14 entries or binding
	 * throws ArrayIndexOutOfBoundsException.
	 */
	private String[] key;
	/**
	 * Field read from the first attachment map to get the image address.
	 */
	private String[] picKey = { "attachment" };
	private String nid = "";//幼儿园序号
	private String kindergarten_name = "";//幼儿园名字

	public AnnouncementAdapter(Context context,
			List<Map<String, Object>> list, String[] strings) {
		super();
		this.context = context;
		this.list = list;
		this.key = strings;
		imageLoader = ImageLoader.getInstance();
		xinerWindowManager = XinerWindowManager.create(context);
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.list_default_diagram1)
				.showImageForEmptyUri(R.drawable.list_default_diagram1)
				.showImageOnFail(R.drawable.list_default_diagram1)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		optionsRandomimg = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.list_default_diagram2)
				.showImageForEmptyUri(R.drawable.list_default_diagram2)
				.showImageOnFail(R.drawable.list_default_diagram2)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		// Read only here, so preference changes made after the adapter is built are not seen by
		// the click handler.
		SharedPreferences userInfoShare =context.getSharedPreferences("kinder_data", Context.MODE_PRIVATE);
		nid = userInfoShare.getString("nid", "");
		kindergarten_name = userInfoShare.getString("nname", "");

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
	 * Keeps the caller's list reference rather than a copy, so later changes to that list appear
	 * on the next redraw.
	 */
	public void upDataList(List<Map<String, Object>> mlist){
		this.list=mlist;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView holderView = null;
		// A fresh row is inflated and its holder stored as the tag; recycled rows take their
		// holder back from the tag.
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.listitem_yellowpages_announcement, null);
			holderView = new HolderView();
			holderView.announcement_img = (ImageView) convertView
					.findViewById(R.id.listitem_yellowpages_announcement_img);
			holderView.title = (MyTextView) convertView
					.findViewById(R.id.listitem_yellowpages_announcement_title);
			holderView.time = (MyTextView) convertView
					.findViewById(R.id.listitem_yellowpages_announcement_time);
			holderView.small_img = (ImageView) convertView
					.findViewById(R.id.listitem_yellowpages_announcement_img_small);
			convertView.setTag(holderView);
		} else {
			holderView = (HolderView) convertView.getTag();
		}
		holderView.title.setText((String) list.get(position).get(key[2]));
		// Utils.formatTime gets the raw value under key[5] and the "yyyy-MM-dd HH:mm" pattern.
		holderView.time.setText(Utils.formatTime((String) list.get(position)
				.get(key[5]), "yyyy-MM-dd HH:mm"));
		// Only the first attachment is used. With a null or empty list picStr stays "", and the
		// loader shows the empty-address placeholder from the chosen options.
		List<Map<String, Object>> mPicList = (List<Map<String, Object>>) list
				.get(position).get(key[7]);
		String picStr = "";
		if (mPicList != null && mPicList.size() > 0) {
			picStr = (String) mPicList.get(0).get(picKey[0]);
			holderView.small_img.setVisibility(View.VISIBLE);
		}
		// A value of exactly "0" under key[13] picks the list_default_diagram1 placeholders. Any
		// other value, including a missing one, picks list_default_diagram2.
		if ("0".equals(list.get(position).get(key[13]))) {
			imageLoader.displayImage(picStr, holderView.announcement_img,
					options);
		} else {
			imageLoader.displayImage(picStr, holderView.announcement_img,
					optionsRandomimg);
		}
		// The small image ends up visible only when key[10] holds "3". This runs after the
		// attachment check, so it decides the final visibility.
		if ("3".equals(list.get(position).get(
				key[10]))) {
			holderView.small_img.setVisibility(View.VISIBLE);
		} else {
			holderView.small_img.setVisibility(View.GONE);
		}
		// A new listener is set on every bind. It sends the preference-derived nid and name with a
		// fixed "sourse" value, whatever row was tapped.
		holderView.small_img.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			    Map<String,Object> map=new HashMap<String, Object>();
			    map.put("sourse", "AnnouncementKinderGartenFragment");
			    map.put("nid", nid);
			    map.put("kindergarten_name", kindergarten_name);
				xinerWindowManager.WindowIntentForWard((Activity)context, YellowPageOpenDayActivity.class, XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true, map);
			}
		});

		return convertView;
	}

}
