/*
 * Drives a grid of goods attribute choices in which setSelected leaves exactly one option selected
 * and reports the price change of the new choice. Each row is a map read through
 * goodsAttributeKey: index 1 holds the label, index 2 the price as a string and index 4 a Boolean
 * selected flag, so the key array needs at least five entries. setSelected rewrites the flags and
 * returns the price delta, and its notifyDataSetChanged call makes getView recolor every cell from
 * the flags.
 */
package cn.com.evrilor.loveplay.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.com.evrilor.R;
import cn.com.evrilor.utils.MyTextView;

import java.util.List;
import java.util.Map;

/**
 * 商品属性的适配器
 */
public class GoodsAttrAdapter extends BaseAdapter {

	private List<Map<String, Object>> dataList;
	private LayoutInflater mInflater;
	private Context mContext;
	private String[] goodsAttributeKey = new String[] {};

	public GoodsAttrAdapter(Context context,
			List<Map<String, Object>> inList, String[] goodsAttributeKey) {
		super();
		this.mContext = context;
		dataList = inList;
		this.goodsAttributeKey = goodsAttributeKey;
		mInflater = (LayoutInflater) context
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

	/**
	 * Moves the selection to position and returns the new price minus the old price. For each row,
	 * its price is first subtracted if it was selected; then only the row at position is flagged,
	 * and that row adds its price. Example: an old choice priced "5" and a new one priced "8" give
	 * -5 + 8 = 3, and reselecting the same row gives 0. Empty prices count as 0, and unparsable
	 * ones are skipped in both steps. Every row map must hold a Boolean under key 4, since
	 * unboxing null throws.
	 */
	public float setSelected(int position) {
		float addTotalPrice = 0;
		for (int i = 0; i < dataList.size(); i++) {
			boolean isSelect = (Boolean) dataList.get(i).get(
					goodsAttributeKey[4]);
			if (isSelect) {
				String goodsPriceStr = (String) dataList.get(i).get(
						goodsAttributeKey[2]);
				if(TextUtils.isEmpty(goodsPriceStr)) {
					goodsPriceStr = "0";
				}
				try {
					addTotalPrice  -= Float.parseFloat(goodsPriceStr);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (i == position) {
				dataList.get(i).put(goodsAttributeKey[4], true);
			} else {
				dataList.get(i).put(goodsAttributeKey[4], false);
			}
			
			boolean isSelectItem = (Boolean) dataList.get(i).get(
					goodsAttributeKey[4]);
			if (isSelectItem) {
				String goodsPriceStr = (String) dataList.get(i).get(
						goodsAttributeKey[2]);
				if(TextUtils.isEmpty(goodsPriceStr)) {
					goodsPriceStr = "0";
				}
				try {
					addTotalPrice += Float.parseFloat(goodsPriceStr);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}

		notifyDataSetChanged();
		return addTotalPrice;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Holder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.griditem_goodsattr, null);
			holder = new Holder();
			holder.goodsAttr = (MyTextView) convertView
					.findViewById(R.id.add_goods_attrTextView);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		boolean isSelect = (Boolean) dataList.get(position).get(
				goodsAttributeKey[4]);

		if (isSelect) {
			holder.goodsAttr.setTextColor(mContext.getResources().getColor(
					R.color.white_color));
			holder.goodsAttr
					.setBackgroundResource(R.drawable.add_goods_select_normal);
		} else {
			holder.goodsAttr.setTextColor(mContext.getResources().getColor(
					R.color.orange_backgroup_ff));
			holder.goodsAttr
					.setBackgroundResource(R.drawable.add_goods_unselect_normal);
		}

		String attrName = (String) dataList.get(position).get(
				goodsAttributeKey[1]);
		holder.goodsAttr.setText(attrName );
		return convertView;
	}

	private class Holder {

		private MyTextView goodsAttr;
	}
}
