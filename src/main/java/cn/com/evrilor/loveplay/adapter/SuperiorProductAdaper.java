/*
 * Binds SuperiorProductTable records to the same card layout that the map-based program list uses:
 * a logo from getTitle_pic, a title, an optional keyword line from getKeywords and a wide main
 * image from getTopic_img. Rows are recycled through a ViewHolder stored in the view tag. The
 * constructor builds two display option sets once, white placeholders for the main image and
 * light-gray ones for the logo, both cached in memory and on disk. While the main image loads, or
 * if it fails, an overlay layout is shown; it is hidden once a non-empty URL completes.
 */
package cn.com.evrilor.loveplay.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.com.evrilor.R;
import cn.com.evrilor.data_base.SuperiorProductTable;
import cn.com.evrilor.utils.MyTextView;

import com.minerix.xiner.bitmap.core.DisplayImageOptions;
import com.minerix.xiner.bitmap.core.ImageLoader;
import com.minerix.xiner.bitmap.core.assist.FailReason;
import com.minerix.xiner.bitmap.core.listener.ImageLoadingListener;
import com.minerix.xiner.bitmap.core.listener.SimpleImageLoadingListener;

import java.util.List;

/**
 * 
 * <p>
 * Title:内容适配器
 * </p>
 * 
 */
public class SuperiorProductAdaper extends BaseAdapter {

	/**
	 * Must be an Activity, because getView casts it to get the window manager.
	 */
	private Context context;
	// 适配器填充数据的List
	private List<SuperiorProductTable> adapterList;
	// 适配器key
	private String[] adapterKey;

	private ImageLoader imageLoader;
	// 单张图片的bitmap选项
	protected DisplayImageOptions options;
	// 图标的bitmap选项
	protected DisplayImageOptions logoOptions;
	/**
	 * Used only for the logo; the main image is given a fresh listener on each bind.
	 */
	private ImageLoadingListener animateFirstListener;

	private LayoutInflater adapterInflater;

	public SuperiorProductAdaper(Context context, List<SuperiorProductTable> list, String[] key,
			ImageLoader imageLoader, ImageLoadingListener animateFirstListener) {
		this.context = context;
		this.adapterList = list;
		this.adapterKey = key;
		this.imageLoader = imageLoader;
		this.animateFirstListener = animateFirstListener;
		adapterInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// RGB_565 stores no alpha and takes two bytes per pixel, half the memory of ARGB_8888.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.color.white_color)
				.showImageForEmptyUri(R.color.white_color)
				.showImageOnFail(R.color.white_color).cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		logoOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.color.gray_background_f2)
				.showImageForEmptyUri(R.color.gray_background_f2)
				.showImageOnFail(R.color.gray_background_f2).cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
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

	public void updateList(List<SuperiorProductTable> list) {
		adapterList = list;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Inflation and the view lookups happen once per row view; a reused view gets its holder
		// back from the tag.
		if (convertView == null) {
			convertView = adapterInflater.inflate(R.layout.program_common_img, null);
			holder = new ViewHolder();
			holder.icon_image = (ImageView) convertView.findViewById(R.id.icon_image);
			holder.iteName = (MyTextView) convertView.findViewById(R.id.goods_special_performance);
			holder.discount = (MyTextView) convertView.findViewById(R.id.discount);

			holder.programImg = (ImageView) convertView.findViewById(R.id.program_common_image);

			holder.programImgLayout = (RelativeLayout) convertView
					.findViewById(R.id.program_common_noImageLayout);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		int width = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();
		// Integer division keeps a 640:325 ratio; for example, a 720-pixel-wide screen gives 720 *
		// 325 / 640 = 365 pixels high, the fraction being dropped.
		int height = width * 325 / 640;
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
		holder.programImg.setLayoutParams(params);

		// logo
		String logoUlr = adapterList.get(position).getTitle_pic();
		// A null or empty logo URL becomes an empty string, so the logo options' empty-URI
		// placeholder shows.
		if (TextUtils.isEmpty(logoUlr)) {
			logoUlr = "";
		}
		imageLoader.displayImage(logoUlr, holder.icon_image, logoOptions, animateFirstListener);

		// 标题
		String title = adapterList.get(position).getTitle();
		holder.iteName.setText(title);

		// 关键字
		String discount = adapterList.get(position).getKeywords();
		// A recycled row may still show the previous record's keyword, so visibility is set on
		// both paths.
		if (TextUtils.isEmpty(discount)) {
			holder.discount.setVisibility(View.GONE);
		} else {
			holder.discount.setVisibility(View.VISIBLE);
			holder.discount.setText(discount);
		}

		// The listener below can only capture a final local, and holder is assigned on two paths.
		final ViewHolder tempHolder = holder;
		// 主图
		String topicPicUlr = adapterList.get(position).getTopic_img();
		if (TextUtils.isEmpty(topicPicUlr)) {
			topicPicUlr = "";
		}
		ImageLoadingListener listener = new SimpleImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				super.onLoadingStarted(imageUri, view);
				tempHolder.programImgLayout.setVisibility(View.VISIBLE);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				super.onLoadingFailed(imageUri, view, failReason);
				tempHolder.programImgLayout.setVisibility(View.VISIBLE);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				super.onLoadingComplete(imageUri, view, loadedImage);
				// Only a non-empty URL hides the overlay, so a record with no topic image keeps
				// the overlay visible.
				if (!TextUtils.isEmpty(imageUri)) {
					tempHolder.programImgLayout.setVisibility(View.GONE);
				}
			}
		};
		imageLoader.displayImage(topicPicUlr, holder.programImg, options, listener);

		return convertView;
	}

	private class ViewHolder {
		private ImageView icon_image;
		private MyTextView iteName, discount;

		private ImageView programImg;
		private RelativeLayout programImgLayout;
	}
}
