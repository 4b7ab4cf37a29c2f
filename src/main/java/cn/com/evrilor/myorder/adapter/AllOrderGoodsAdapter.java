/*
 * Binds a list of goods maps to rows of listitem_allorder_goods, one row per map, each showing a
 * picture, name, price, quantity, order number and state. The caller supplies the list, the map
 * keys in goodsKey, and an image loader with its options and listener. The adapter reads that list
 * directly on every call and keeps no copy of it.
 */
package cn.com.evrilor.myorder.adapter;

import android.app.Activity;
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
import com.minerix.xiner.bitmap.core.listener.ImageLoadingListener;

import java.util.List;
import java.util.Map;

public class AllOrderGoodsAdapter extends BaseAdapter {
	private List<Map<String, Object>> dataList = null;
	/**
	 * Keys are read by index: 1 image URL, 2 name, 3 price, 4 quantity, 5 state, 6 order number.
	 * Index 0 is not read here, but the array still needs at least seven entries.
	 */
	private String[] goodsKey = null;
	private LayoutInflater mInflater = null;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	private ImageLoadingListener animateFirstListener;

	public AllOrderGoodsAdapter(Activity activity,
			List<Map<String, Object>> inGoodsList, String[] goodsKey,
			ImageLoader imageLoader, DisplayImageOptions options,
			ImageLoadingListener animateFirstListener) {
		this.dataList = inGoodsList;
		this.goodsKey = goodsKey;
		this.imageLoader = imageLoader;
		this.options = options;
		this.animateFirstListener = animateFirstListener;

		mInflater = (LayoutInflater) activity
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
		// The position doubles as the id, so an item's id changes whenever items are inserted or
		// removed before it.
		return position;
	}

	// 创建View方法
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		Holder holder = null;
		// Only a freshly inflated row looks up its child views. A recycled row reuses the Holder
		// kept in its tag, which is why setTag must run before the view is first returned.
		if (view == null) {
			// 获得容器
			view = mInflater.inflate(R.layout.listitem_allorder_goods, null);
			holder = new Holder();
			holder.goodsImage = (ImageView) view
					.findViewById(R.id.goods_picture);
			holder.goodsName = (MyTextView) view
					.findViewById(R.id.goods_name_text);
			holder.goodsPrice = (MyTextView) view
					.findViewById(R.id.goods_price_text);
			holder.goodsNumber = (MyTextView) view
					.findViewById(R.id.goods_number_text);
			holder.orderNumber = (MyTextView) view
					.findViewById(R.id.order_number_text);
			holder.goodsShowState = (MyTextView) view
					.findViewById(R.id.state_text);

			view.setTag(holder);
		} else {
			holder = (Holder) view.getTag();
		}

		// Every value is cast straight to String, so each key must map to a String or to null. A
		// null or empty URL becomes an empty string before it reaches the loader.
		String imgUrl = (String) dataList.get(position).get(goodsKey[1]);
		if (TextUtils.isEmpty(imgUrl)) {
			imgUrl = "";
		}

		imageLoader.displayImage(imgUrl, holder.goodsImage, options,
				animateFirstListener);

		String goodsNameStr = (String) this.dataList.get(position).get(
				this.goodsKey[2]);
		holder.goodsName.setText(goodsNameStr);

		String goodsPriceStr = (String) this.dataList.get(position).get(
				this.goodsKey[3]);
		holder.goodsPrice.setText(goodsPriceStr);

		String goodsNumberStr = (String) this.dataList.get(position).get(
				this.goodsKey[4]);
		// Quantity gets an x prefix, so a value of 2 appears as "x 2".
		holder.goodsNumber.setText("x " + goodsNumberStr);

		String orderNumberStr = (String) this.dataList.get(position).get(
				this.goodsKey[6]);
		holder.orderNumber.setText("订单号：" + orderNumberStr);

		String goodsShowStateStr = (String) this.dataList.get(position).get(
				this.goodsKey[5]);
		holder.goodsShowState.setText(goodsShowStateStr);

		return view;
	}

	public class Holder {
		private ImageView goodsImage;
		private MyTextView goodsName;
		private MyTextView goodsPrice;
		private MyTextView goodsNumber;
		private MyTextView orderNumber;
		private MyTextView goodsShowState;
	}
}
