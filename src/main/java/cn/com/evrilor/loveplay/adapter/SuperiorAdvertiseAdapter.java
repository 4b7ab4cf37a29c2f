/*
 * Feeds a Gallery an endlessly repeating ad strip. It reports a huge count whenever ads exist and
 * maps every position back onto the list by remainder, so scrolling never reaches an end. Each
 * cell is one full-size, stretched ImageView whose picture the shared image loader fetches from
 * the URL stored under the second key.
 */
package cn.com.evrilor.loveplay.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.minerix.xiner.bitmap.core.DisplayImageOptions;
import com.minerix.xiner.bitmap.core.ImageLoader;

import java.util.List;
import java.util.Map;

/**
 * 精品专场顶部轮播广告适配器（循环显示：位置对广告数取余）
 */
@SuppressWarnings("deprecation")
public class SuperiorAdvertiseAdapter extends BaseAdapter {

	private Context context;
	// 广告列表
	private List<Map<String, Object>> adapterList;
	// 广告key
	private String[] adapterKey;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	public SuperiorAdvertiseAdapter(Context context, List<Map<String, Object>> list, String[] key,
			ImageLoader imageLoader, DisplayImageOptions options) {
		this.context = context;
		this.adapterList = list;
		this.adapterKey = key;
		this.imageLoader = imageLoader;
		this.options = options;
	}

	@Override
	public int getCount() {
		// Returning 0 for an empty list stops the widget from calling getItem or getView, where a
		// remainder by a list size of zero would throw.
		return adapterList.isEmpty() ? 0 : Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position) {
		// With three ads, position 7 gives 7 % 3 = 1, which is the second ad.
		return adapterList.get(position % adapterList.size());
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = (ImageView) convertView;
		// Only new views get the scale type and layout params; recycled views already have them.
		if (imageView == null) {
			imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setLayoutParams(new Gallery.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		// 广告图
		String imageUrl = (String) adapterList.get(position % adapterList.size()).get(adapterKey[1]);
		if (TextUtils.isEmpty(imageUrl)) {
			imageUrl = "";
		}
		imageLoader.displayImage(imageUrl, imageView, options);
		return imageView;
	}
}
