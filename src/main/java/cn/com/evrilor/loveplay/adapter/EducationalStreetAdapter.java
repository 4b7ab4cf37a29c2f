/*
 * Shows a list of goods, each with an image loaded through the shared ImageLoader, a description,
 * a price and an optional recommendation note. Every value comes from one map per row, read
 * through the key array. getView reuses views cached in a ViewHolder tag and rebinds all of them
 * on each call. The image callbacks toggle a cover layout, and a flag in the map decides whether
 * the recommendation views appear. updateList swaps the backing list and redraws.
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

public class EducationalStreetAdapter extends BaseAdapter {

	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private List<Map<String, Object>> adapterList;
	/**
	 * Indices 1 to 5 are read, so at least six keys are required.
	 */
	private String[] streetItemArr = new String[] {};
	private LayoutInflater mInflater;

	public EducationalStreetAdapter(Context context,
			List<Map<String, Object>> adapterList, String[] streetItemArr,
			ImageLoader imageLoader, DisplayImageOptions options) {
		this.adapterList = adapterList;
		this.streetItemArr = streetItemArr;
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
	 * Stores the new list by reference. notifyDataSetChanged makes the list call getCount and
	 * getView against it.
	 */
	public void updateList(List<Map<String, Object>> adapterList) {
		this.adapterList = adapterList;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.listitem_educational_street, null);
			holder = new ViewHolder();
			holder.goods_picture = (ImageView) convertView
					.findViewById(R.id.listitem_educationStreet_image);
			holder.goodsPicLayout = (RelativeLayout) convertView
					.findViewById(R.id.listitem_educationStreet_imageLayout);
			holder.goods_description_text = (MyTextView) convertView
					.findViewById(R.id.goods_description_text);
			holder.goods_price_text = (MyTextView) convertView
					.findViewById(R.id.goods_price_text);
			holder.recommendImage = (MyTextView) convertView
					.findViewById(R.id.recommend_text);
			holder.context_description_text = (MyTextView) convertView
					.findViewById(R.id.context_description_text);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The anonymous listener below can only capture a final local. The copy lets its callbacks
		// reach this row's cover layout.
		final ViewHolder tempHolder = holder;
		
		String imageUrl = (String) adapterList.get(position).get(
				streetItemArr[1]);
		// A null or empty URL becomes "", so displayImage always receives a non-null string.
		if(TextUtils.isEmpty(imageUrl)){
			imageUrl = "";
		}
		
		// goodsPicLayout stays visible while loading and after a failure, and is hidden only once
		// the image completes.
		imageLoader.displayImage(imageUrl, holder.goods_picture, options, new SimpleImageLoadingListener(){

			@Override
			public void onLoadingStarted(String imageUri, View view) {
				super.onLoadingStarted(imageUri, view);
				tempHolder.goodsPicLayout.setVisibility(View.VISIBLE);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
				super.onLoadingFailed(imageUri, view, failReason);
				tempHolder.goodsPicLayout.setVisibility(View.VISIBLE);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				super.onLoadingComplete(imageUri, view, loadedImage);
				tempHolder.goodsPicLayout.setVisibility(View.GONE);
			}});


		// Text values are cast to String, so a value of another type throws ClassCastException.
		String goods_description = (String) adapterList.get(position).get(
				streetItemArr[2]);
		holder.goods_description_text.setText(goods_description);

		String goods_price = (String) adapterList.get(position).get(
				streetItemArr[3]);
		holder.goods_price_text.setText(goods_price);
		
		
		// The flag is read as a String. "1".equals below is false for null, so a missing flag
		// hides the note.
		String is_hot = (String) adapterList.get(position).get(
				streetItemArr[5]);
		
		
		String recommend_text = (String) adapterList.get(position).get(
				streetItemArr[4]);
		// Both conditions are needed. For example, is_hot "1" with an empty recommend_text takes
		// the else branch and hides both views. Both branches set visibility, so a recycled row
		// that showed a note before is reset.
		if ("1".equals(is_hot) && !TextUtils.isEmpty(recommend_text)) {
			holder.recommendImage.setVisibility(View.VISIBLE);
			holder.context_description_text.setVisibility(View.VISIBLE);
			holder.context_description_text.setText(recommend_text);
		} else {
			holder.recommendImage.setVisibility(View.GONE);
			holder.context_description_text.setVisibility(View.GONE);
		}

		return convertView;
	}
	

	private class ViewHolder {

		private ImageView goods_picture;
		private RelativeLayout goodsPicLayout;
		private MyTextView goods_description_text;
		private MyTextView goods_price_text;
		/**
		 * Shown and hidden together with context_description_text, never on its own.
		 */
		private MyTextView recommendImage;
		private MyTextView context_description_text;
		
		
	}
}
