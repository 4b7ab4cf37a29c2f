/*
 * Backs the goods grid of a brand shop. Each cell shows a product image loaded through the shared
 * ImageLoader, plus an introduction, a shop price and a market price, all read from one map
 * through the key array. getView reuses child views cached in a ViewHolder tag, starts the image
 * load and then sets the three texts. The load's callbacks show a cover layout while loading or
 * after a failure, and hide it once the bitmap arrives. updateList swaps the backing list and
 * triggers a redraw.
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

public class BrandShopListAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater adapterInflater;
	private List<Map<String, Object>> adapterList;
	/**
	 * The key indices read here are 1, 3, 4 and 6, so the array needs at least seven entries.
	 */
	private String[] adapterKey;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	public BrandShopListAdapter(Context context,
			List<Map<String, Object>> detailList, String[] detailKey,
			ImageLoader imageLoader, DisplayImageOptions options) {
		this.context = context;
		this.adapterList = detailList;
		this.adapterKey = detailKey;
		adapterInflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.imageLoader = imageLoader;
		this.options = options;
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
	 * Takes the new list by reference. From then on getCount and getView read from it, and
	 * notifyDataSetChanged makes the grid rebind.
	 */
	public void updateList(List<Map<String, Object>> list) {
		this.adapterList = list;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		if (convertView == null) {
			convertView = adapterInflater.inflate(
					R.layout.listitem_secure_shopping, null);
			holder = new ViewHolder();
			holder.goodsImage = (ImageView) convertView
					.findViewById(R.id.white_one_bigimg_details_scrollContent);
			holder.goodsImageLayout = (RelativeLayout)convertView.findViewById(R.id.white_one_bigimg_static_figure_layout);
			holder.goodsIntroduction = (MyTextView) convertView
					.findViewById(R.id.introduction_left);
			holder.shopPrice = (MyTextView) convertView
					.findViewById(R.id.listItem_shopping_shopPrice);
			holder.marketPrice = (MyTextView) convertView
					.findViewById(R.id.collection_num_left);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The anonymous listener can only capture a final local, so the holder is copied here. The
		// callbacks then act on the views of the row that started the load.
		final ViewHolder tempHolder = holder;
		String showImageUrl = (String) adapterList.get(position).get(adapterKey[4]);
		// A null or empty URL is turned into "", so displayImage always receives a non-null
		// string.
		if(TextUtils.isEmpty(showImageUrl))
			showImageUrl = "";
		// goodsImageLayout is visible while the load runs and after a failure, and is hidden only
		// when loading completes. It therefore covers the image area until a bitmap is shown.
		imageLoader.displayImage(showImageUrl, holder.goodsImage, options, new SimpleImageLoadingListener(){

			@Override
			public void onLoadingStarted(String imageUri, View view) {
				super.onLoadingStarted(imageUri, view);
				tempHolder.goodsImageLayout.setVisibility(View.VISIBLE);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
				super.onLoadingFailed(imageUri, view, failReason);
				tempHolder.goodsImageLayout.setVisibility(View.VISIBLE);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				super.onLoadingComplete(imageUri, view, loadedImage);
				tempHolder.goodsImageLayout.setVisibility(View.GONE);
			}});
		
		
		// Each text value is cast to String, so a value of another type in the map throws
		// ClassCastException.
		String adapterIntroductionStr = (String) adapterList.get(position)
				.get(adapterKey[1]);
		holder.goodsIntroduction.setText(adapterIntroductionStr);

		String adapterShopPriceStr = (String) adapterList.get(position).get(
				adapterKey[3]);
		holder.shopPrice.setText(adapterShopPriceStr);

		String adapterMarketPriceStr = (String) adapterList.get(position).get(
				adapterKey[6]);
		holder.marketPrice.setText(adapterMarketPriceStr);

		return convertView;
	}

	private class ViewHolder {
		private ImageView goodsImage; // 详细的图
		/**
		 * Layout shown over the image area until the image finishes loading.
		 */
		private RelativeLayout goodsImageLayout;
		private MyTextView goodsIntroduction; // 详细的介绍
		private MyTextView shopPrice; // 所支付的价格
		private MyTextView marketPrice; // 所对比的市场价格
	}
}
