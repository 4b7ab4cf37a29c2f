/*
 * Renders the goods of one shop's order on the confirmation screen, one row per goods map. Each
 * row shows a picture, title, price and a line joining attributes and quantity.
 * ConfirmationOrderAdapter builds one of these for each shop row and passes down that row's nested
 * goods list together with goodsKey.
 */
package cn.com.evrilor.myorder.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.com.evrilor.R;
import cn.com.evrilor.utils.MyTextView;

import com.minerix.xiner.bitmap.core.DisplayImageOptions;
import com.minerix.xiner.bitmap.core.ImageLoader;

import java.util.List;
import java.util.Map;

public class ConfirOrderGoodsAdapter extends BaseAdapter {

	private List<Map<String, Object>> dataList;
	private LayoutInflater inflater;
	/**
	 * The constructor replaces this array. Indices read: 1 image URL, 2 title, 3 attributes, 4
	 * quantity, 5 price.
	 */
	private String[] goodsKey = new String[] {};
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	public ConfirOrderGoodsAdapter(Context context,
			List<Map<String, Object>> inList, String[] goodsKey,
			ImageLoader imageLoader, DisplayImageOptions options) {
		dataList = inList;
		this.goodsKey = goodsKey;
		this.imageLoader = imageLoader;
		this.options = options;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		Holder holder = null;
		if (view == null) {
			// 获得容器
			view = inflater.inflate(R.layout.listitem_confirmation_goods, null);
			holder = new Holder();
			holder.goodsImg = (ImageView) view
					.findViewById(R.id.listitem_confirmation_order_img);
			holder.goodsName = (MyTextView) view
					.findViewById(R.id.listitem_confirmation_order_title);
			holder.goodsPrice = (MyTextView) view
					.findViewById(R.id.listitem_confirmation_order_price);
			holder.goodsAttr = (MyTextView) view
					.findViewById(R.id.listitem_confirmation_order_attr);

			view.setTag(holder);
		} else {
			holder = (Holder) view.getTag();
		}

		String imgUrl = String
				.valueOf(dataList.get(position).get(goodsKey[1]));
		if (TextUtils.isEmpty(imgUrl)) {
			imgUrl = "";
		}

		// Uses the loader overload without a loading listener, unlike the other adapters in this
		// package.
		imageLoader.displayImage(imgUrl, holder.goodsImg, options);

		String titleStr = String
				.valueOf(dataList.get(position).get(goodsKey[2]));
		holder.goodsName.setText(titleStr);

		String goodsAttrStr = String.valueOf(dataList.get(position).get(
				goodsKey[3]));
		if (TextUtils.isEmpty(goodsAttrStr)) {
			goodsAttrStr = "";
		}

		// Line breaks are stripped so attributes and quantity stay on one line. For example,
		// attributes "Red" followed by a line break, with quantity 2, show as Red数量 2.
		goodsAttrStr = goodsAttrStr.replace("\n", "");

		String goodsNumberStr = String.valueOf(dataList.get(position).get(
				goodsKey[4]));
		// After String.valueOf, a missing key arrives as the text null rather than as empty, so
		// only a real empty string is shown as 0.
		if (TextUtils.isEmpty(goodsNumberStr)) {
			goodsNumberStr = "0";
		}

		holder.goodsAttr.setText(goodsAttrStr + "数量 " + goodsNumberStr);

		String priceStr = String.valueOf(dataList.get(position).get(
				goodsKey[5]));
		holder.goodsPrice.setText(priceStr);

		return view;
	}

	private class Holder {
		private ImageView goodsImg;
		private MyTextView goodsName;
		private MyTextView goodsPrice;
		private MyTextView goodsAttr;
	}
}
