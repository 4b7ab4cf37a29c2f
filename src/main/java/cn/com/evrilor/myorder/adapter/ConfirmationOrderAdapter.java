/*
 * Lists the confirmation order grouped by shop. Each row shows the shop name, goods count, total,
 * postage and a buyer message box, and embeds a ConfirOrderGoodsAdapter for that shop's goods.
 * Each row map carries its goods list under key[3], which is handed on with goodsKey, so the two
 * key arrays describe different levels of the data. The message box writes its text back into the
 * same row map, and upDataList swaps the list and redraws.
 */
package cn.com.evrilor.myorder.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;

import cn.com.evrilor.R;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.MyListView;
import cn.com.evrilor.utils.MyTextView;

import com.minerix.xiner.bitmap.core.DisplayImageOptions;
import com.minerix.xiner.bitmap.core.ImageLoader;

import java.util.List;
import java.util.Map;

public class ConfirmationOrderAdapter extends BaseAdapter {

	private List<Map<String, Object>> list;
	private LayoutInflater inflater;
	/**
	 * Row keys by index: 0 shop name, 1 goods count, 2 total price, 3 nested goods list, 4 buyer
	 * message, 5 postage amount, 6 postage confirmation text, 7 postage state.
	 */
	private String[] key;
	private String[] goodsKey;
	private Context context;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	public ConfirmationOrderAdapter(Context context,
			List<Map<String, Object>> listGrid, String[] key,
			String[] goodsKey, ImageLoader imageLoader,
			DisplayImageOptions options) {
		super();
		this.context = context;
		this.list = listGrid;
		this.key = key;
		this.goodsKey = goodsKey;
		this.imageLoader = imageLoader;
		this.options = options;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
		return position;
	}

	/**
	 * Messages typed earlier live in the old maps, so they reappear only for maps that are also
	 * present in the new list.
	 */
	public void upDataList(List<Map<String, Object>> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		HolderView holderView = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_confirmation_order,
					parent, false);
			holderView = new HolderView();
			holderView.shopView = (MyTextView) convertView
					.findViewById(R.id.listitem_confirmation_shop_name);
			holderView.preferentiaView = (MyTextView) convertView
					.findViewById(R.id.listitem_confirmation_shop_preferentia);// 优惠信息
			holderView.myListView = (MyListView) convertView
					.findViewById(R.id.listitem_confirmation_listView);
			holderView.postageView = (MyTextView) convertView
					.findViewById(R.id.listitem_confirmation_postage_text);// 邮费
			holderView.postageConfi = (MyTextView) convertView
					.findViewById(R.id.listitem_confirmation_postageConfi);// 订单邮费确认信息
			holderView.messageEdit = (EditText) convertView
					.findViewById(R.id.listitem_confirmation_seller_message);
			holderView.totleNumView = (MyTextView) convertView
					.findViewById(R.id.listitem_confirmation_total_num);
			holderView.totlePriceView = (MyTextView) convertView
					.findViewById(R.id.listitem_confirmation_total_price_text);
			// 放到一个容器中
			convertView.setTag(holderView);
		} else {
			// else中直接取
			holderView = (HolderView) convertView.getTag();
		}

		String shopStr = String.valueOf(list.get(position).get(key[0]));
		holderView.shopView.setText(shopStr);

		String sumNumStr = String.valueOf(list.get(position).get(key[1]));
		// The raw values are wrapped in fixed text; a count of 3 and a total of 99.00 show as 共  3
		// 件商品 and 合计 99.00.
		holderView.totleNumView.setText("共  " + sumNumStr + " 件商品");

		String sumMoneyStr = String.valueOf(list.get(position).get(key[2]));
		holderView.totlePriceView.setText("合计 ".concat(sumMoneyStr));

		// The discount line is hidden on every bind, so this adapter never shows anything in it.
		holderView.preferentiaView.setVisibility(View.GONE);

		@SuppressWarnings("unchecked")
		List<Map<String, Object>> goodsListItem = (List<Map<String, Object>>) list
				.get(position).get(key[3]);
		// A fresh nested adapter is built on each bind because a recycled row may still show
		// another shop's goods. The cast requires key[3] to hold a List of maps.
		ConfirOrderGoodsAdapter allOrderGoodsAdapter = new ConfirOrderGoodsAdapter(
				context, goodsListItem, goodsKey, imageLoader, options);
		holderView.myListView.setAdapter(allOrderGoodsAdapter);

		// The buyer message is written back into this row's map under key[4], so it can be read
		// from the list when submitting. The watcher from the previous bind is removed first,
		// because addTextChangedListener does not replace earlier ones.
		if (holderView.messageWatcher != null) {
			holderView.messageEdit
					.removeTextChangedListener(holderView.messageWatcher);
		}
		Object messageObj = list.get(position).get(key[4]);
		// The saved text is set before the new watcher is attached, so restoring a message does
		// not itself trigger a write-back.
		holderView.messageEdit.setText(messageObj == null ? "" : String
				.valueOf(messageObj));
		holderView.messageWatcher = new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {

					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {

					}

					@Override
					public void afterTextChanged(Editable s) {
						// Writes use the position captured at this bind. If a row that showed
						// position 2 is recycled for position 5, only the new watcher stays
						// attached, so typing updates the map at position 5.
						list.get(position).put(key[4], s.toString());
					}
				};
		holderView.messageEdit
				.addTextChangedListener(holderView.messageWatcher);

		// 订单邮费确认
		String condition = (String) list.get(position).get(key[6]);
		holderView.postageConfi.setText(condition);

		// 订单邮费
		String postageState = (String) list.get(position).get(key[7]);
		String postageNum = (String) list.get(position).get(key[5]);// 该订单的所有邮费
		// 状态为"0"时显示包邮，否则显示邮费金额
		if ("0".equals(postageState)) {
			// On this branch the amount under key[5] is ignored. Any other state, including a
			// missing one, shows that amount on a transparent background with a different text
			// color.
			holderView.postageView
					.setText(R.string.free_shipping_str);
			holderView.postageView.setTextColor(context.getResources().getColor(
					R.color.white_color));
			holderView.postageView
					.setBackgroundResource(R.drawable.green_background);
		} else {
			holderView.postageView.setText(postageNum);
			holderView.postageView.setTextColor(context.getResources().getColor(
					R.color.red_backgroup_d45069));
			holderView.postageView.setBackgroundResource(R.color.transparent);
		}

		// The typeface is applied only when the shared constant has been loaded; otherwise the box
		// keeps its default font.
		if (Constant.CHINESESIMPLIFIED != null) {
			holderView.messageEdit
					.setTypeface(Constant.CHINESESIMPLIFIED);
		}

		return convertView;
	}

	public class HolderView {
		private MyTextView shopView;// 商店名称
		private MyTextView preferentiaView;// 优惠
		private MyListView myListView;
		private MyTextView postageView;
		private MyTextView postageConfi;
		private EditText messageEdit;
		private TextWatcher messageWatcher;
		private MyTextView totleNumView;
		private MyTextView totlePriceView;
	}
}
