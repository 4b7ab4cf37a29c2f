/*
 * Drives a two-column grid of work items, each a square image with a name, built from string-keyed
 * maps whose keys come from the caller's key array. For each cell, getView sizes the image from
 * the current display width, reads the name from key[4] and the first attachment URL from the list
 * under key[7], and picks one of two placeholder option sets from the flag under key[10]. It loads
 * images through ImageLoader.getInstance(). The context must be an Activity, because getView casts
 * it to reach the window manager.
 */
package cn.com.evrilor.baby_kindergarten.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.com.evrilor.R;
import cn.com.evrilor.utils.DisplayUtil;
import cn.com.evrilor.utils.MyTextView;

import com.minerix.xiner.bitmap.core.DisplayImageOptions;
import com.minerix.xiner.bitmap.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ProductionKinderGartenAdapter extends BaseAdapter {

	private Context context;
	private List<Map<String, Object>> list;
	private String[] key;
	/**
	 * The key inside each attachment map that holds the image URL.
	 */
	private String[] picKey = {"attachment"};
	/**
	 * These fields are static, so all instances share the two option sets, and each constructor
	 * rebuilds them; the sets differ only in the placeholder drawable, diagram1 or diagram2.
	 */
	private static DisplayImageOptions options;
	private static DisplayImageOptions optionsRandmoimg;
	private LayoutInflater inflater;
	private ImageLoader imageLoader;

	public ProductionKinderGartenAdapter(Context context,
			List<Map<String, Object>> list, String[] key) {

		this.context = context;
		this.list = list;
		this.key = key;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.list_default_diagram1)
				.showImageOnFail(R.drawable.list_default_diagram1)
				.showImageOnLoading(R.drawable.list_default_diagram1)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		optionsRandmoimg = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.list_default_diagram2)
				.showImageOnFail(R.drawable.list_default_diagram2)
				.showImageOnLoading(R.drawable.list_default_diagram2)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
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
		// The position is the id, so ids shift after upDataList.
		return position;
	}

	public void upDataList(List<Map<String, Object>> list) {

		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView hView = null;
		// Only new cells are inflated; recycled cells reuse the HolderView stored in their tag.
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.griditem_yellow_pages_workshow, null);
			hView = new HolderView();
			hView.gridView_img = (ImageView) convertView
					.findViewById(R.id.yellowpage_workshow_gridView_img);
			hView.name_textView = (MyTextView) convertView
					.findViewById(R.id.yellowpage_workshow_gridView_name);
			convertView.setTag(hView);
		} else {
			hView = (HolderView) convertView.getTag();
		}
		// The metrics and width are read on every bind, so cell size always follows the current
		// display width.
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		int width = ((Activity) context).getWindowManager().getDefaultDisplay()
				.getWidth();
		// two square cells per row with three 10dp gaps
		int padding = DisplayUtil.dip2px(10, dm.density);
		// For example, a 1080 px wide display where 10dp converts to 30 px gives (1080 - 90) / 2 =
		// 495 px per side; integer division drops any odd pixel.
		int size = (width - padding * 3) / 2;
		RelativeLayout.LayoutParams relParams = new RelativeLayout.LayoutParams(
				size, size);
		hView.gridView_img.setLayoutParams(relParams);
		hView.name_textView.setText((String) list.get(position).get(key[4]));
		String imgUrl="";
		List<Map<String, Object>> pciList = new ArrayList<Map<String, Object>>();
		// The value under key[7] must be a list of maps; only its first element supplies the cell
		// image.
		pciList = (List<Map<String, Object>>) list.get(position).get(key[7]);
		// With no attachments, imgUrl keeps its initial value.
		if (pciList.size() > 0) {
			imgUrl = String.valueOf(pciList.get(0).get(picKey[0]));
		}
		// Because get returns Object, only a String "0" matches here; an Integer 0 or a missing
		// key takes the diagram2 branch.
		if ("0".equals(list.get(position).get(key[10]))) {

			imageLoader.displayImage(imgUrl, hView.gridView_img,options);
		} else {

			imageLoader.displayImage(imgUrl, hView.gridView_img,optionsRandmoimg);
		}
		return convertView;
	}

	/**
	 * Holds the cell's image and name views so they are looked up once per inflated cell.
	 */
	public class HolderView {
		private ImageView gridView_img;
		private MyTextView name_textView;
	}
}
