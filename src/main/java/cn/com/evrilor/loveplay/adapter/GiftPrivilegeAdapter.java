/*
 * Shows a list of gift items. Each has an image loaded through the shared ImageLoader, plus an
 * information text and a price read from the same map through the key array. Row views are
 * inflated once, cached in a ViewHolder tag and rebound on every getView call. The image callbacks
 * show a cover layout while loading or after a failure, and hide it on success. updateList
 * replaces the list and redraws.
 */
package cn.com.evrilor.loveplay.adapter;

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
import cn.com.evrilor.utils.MyTextView;

import com.minerix.xiner.bitmap.core.DisplayImageOptions;
import com.minerix.xiner.bitmap.core.ImageLoader;
import com.minerix.xiner.bitmap.core.assist.FailReason;
import com.minerix.xiner.bitmap.core.listener.SimpleImageLoadingListener;

import java.util.List;
import java.util.Map;

public class GiftPrivilegeAdapter extends BaseAdapter {

	private List<Map<String, Object>> adapterList;
	/**
	 * Indices 1 to 3 are read, so at least four keys are required.
	 */
	private String[] giftItemArr = new String[] {};
	private LayoutInflater mInflater;
	private DisplayImageOptions options;
	private ImageLoader imageLoader;

	public GiftPrivilegeAdapter(Context context,
			List<Map<String, Object>> adapterList, String[] giftItemArr,
			ImageLoader imageLoader, DisplayImageOptions options) {
		this.adapterList = adapterList;
		this.giftItemArr = giftItemArr;
		this.imageLoader = imageLoader;
		this.options = options;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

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
	 * Keeps the new list by reference. notifyDataSetChanged makes the list view rebind every
	 * visible row from it.
	 */
	public void updateList(List<Map<String, Object>> adapterList) {
		this.adapterList = adapterList;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.listitem_gift_privilege, null);
			holder = new ViewHolder();
			holder.giftPicLayout = (RelativeLayout) convertView
					.findViewById(R.id.listitem_gift_imageLayout);
			holder.birthday_gift_picture = (ImageView) convertView
					.findViewById(R.id.listitem_gift_image);
			holder.birthday_gift_information = (MyTextView) convertView
					.findViewById(R.id.birthday_gift_information);
			holder.gift_price_text = (MyTextView) convertView
					.findViewById(R.id.gift_price_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The anonymous listener can only capture a final local, so the holder is copied for its
		// callbacks.
		final ViewHolder tempHolder = holder;

		String imageUrl = (String) adapterList.get(position).get(
				giftItemArr[1]);
		// A null or empty URL becomes "", so displayImage always receives a non-null string.
		if(TextUtils.isEmpty(imageUrl)){
			imageUrl = "";
		}
		// giftPicLayout is visible while loading and after a failure, and hidden only when the
		// image completes.
		imageLoader.displayImage(imageUrl, holder.birthday_gift_picture, options, new SimpleImageLoadingListener(){

			@Override
			public void onLoadingStarted(String imageUri, View view) {
				super.onLoadingStarted(imageUri, view);
				tempHolder.giftPicLayout.setVisibility(View.VISIBLE);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
				super.onLoadingFailed(imageUri, view, failReason);
				tempHolder.giftPicLayout.setVisibility(View.VISIBLE);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				super.onLoadingComplete(imageUri, view, loadedImage);
				tempHolder.giftPicLayout.setVisibility(View.GONE);
			}});


		// Both texts are cast to String, so a value of another type in the map throws
		// ClassCastException.
		String goods_description = (String) adapterList.get(position).get(
				giftItemArr[2]);
		holder.birthday_gift_information.setText(goods_description);

		String goods_price = (String) adapterList.get(position).get(
				giftItemArr[3]);
		holder.gift_price_text.setText(goods_price);

		return convertView;
	}

	private class ViewHolder {

		private ImageView birthday_gift_picture;
		private MyTextView birthday_gift_information;
		private MyTextView gift_price_text;
		/**
		 * Layout over the gift image, visible until the image finishes loading.
		 */
		private RelativeLayout giftPicLayout;

	}
}
