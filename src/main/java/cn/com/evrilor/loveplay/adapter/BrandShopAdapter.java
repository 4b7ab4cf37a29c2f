/*
 * Presents a brand shop as a single list row that contains a grid of goods. The grid is driven by
 * a BrandShopListAdapter that is built lazily from the same list and keys. Tapping a grid cell
 * opens the goods detail screen for that item's id. The outer adapter always reports one row and
 * builds that row anew on each getView call.
 */
package cn.com.evrilor.loveplay.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import cn.com.evrilor.R;
import cn.com.evrilor.loveplay.activity.GoodsDetailsActivity;
import cn.com.evrilor.utils.MyGridView;

import com.minerix.xiner.bitmap.core.DisplayImageOptions;
import com.minerix.xiner.bitmap.core.ImageLoader;
import com.minerix.xiner.window.XinerWindowManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BrandShopAdapter extends BaseAdapter {

	private Context context;
	private List<Map<String, Object>> detailList = new ArrayList<Map<String, Object>>();
	private String[] detailKey = new String[] {};
	private BrandShopListAdapter brandShopListAdapter;
	private DisplayImageOptions options;
	private ImageLoader imageLoader;

	public BrandShopAdapter(Context context,
			List<Map<String, Object>> detailList, String[] detailKey,
			ImageLoader imageLoader, DisplayImageOptions options) {
		this.context = context;
		this.detailList = detailList;
		this.detailKey = detailKey;
		this.imageLoader = imageLoader;
		this.options = options;
	}

	@Override
	public int getCount() {

		// One row only. The goods themselves are counted by the inner grid adapter.
		return 1;
	}

	@Override
	public Object getItem(int position) {

		return null;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// The recycled view is not reused. A new row is inflated on every call, while the grid
		// adapter inside it is shared.
		convertView = detailsView();

		return convertView;
	}

	public View detailsView() {
		View v = LayoutInflater.from(context).inflate(
				R.layout.listitem_brandshop_details, null);
		MyGridView detailGridView = (MyGridView) v
				.findViewById(R.id.brand_shop_detail_girdview);

		// Created on the first call and reused afterwards, so every later row binds to the same
		// adapter instance.
		if (brandShopListAdapter == null)
			brandShopListAdapter = new BrandShopListAdapter(context,
					detailList, detailKey, imageLoader, options);
		detailGridView.setAdapter(brandShopListAdapter);
		detailGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				XinerWindowManager create = XinerWindowManager.create(context);
				// The clicked grid position indexes detailList directly, and detailKey[0] holds
				// the goods id. A non-String value there throws ClassCastException.
				String goods_id = (String) detailList.get(position).get(
						detailKey[0]);
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("goodsId", goods_id);
				// The context must be an Activity for this cast. The id travels under the
				// "goodsId" key, with push-left enter and exit animations.
				create.WindowIntentForWard((Activity) context,
						GoodsDetailsActivity.class, XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true, map);
			}
		});
		return v;
	}

}
