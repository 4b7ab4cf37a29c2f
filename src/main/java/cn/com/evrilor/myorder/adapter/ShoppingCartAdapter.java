/*
 * Drives shopping-cart rows and keeps a running total of the selected goods in a TextView supplied
 * by the caller. Selection lives in each row map under key[4] as a Boolean. setSelected toggles
 * one row, shifts totalPrice by that row's price and tells SelectGoodsListener whether every row
 * is now selected. allSelected and allUnSelected set all rows at once and load the total from
 * precomputed values. In editor mode rows swap their detail block for a quantity stepper bounded
 * by 1 and the row's stock. setSelectGoodsListener must be called before any row is tapped.
 */
package cn.com.evrilor.myorder.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.com.evrilor.R;
import cn.com.evrilor.in.SelectGoodsListener;
import cn.com.evrilor.utils.MyTextView;

import com.minerix.xiner.bitmap.core.DisplayImageOptions;
import com.minerix.xiner.bitmap.core.ImageLoader;
import com.minerix.xiner.bitmap.core.listener.ImageLoadingListener;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

/**
 * 购物车goods Adapter
 */
public class ShoppingCartAdapter extends BaseAdapter {

	private LayoutInflater inflater; // 动态布局映射
	private List<Map<String, Object>> list;
	private String[] key;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener;
	private boolean isEditor = false;
	private SelectGoodsListener selectGoodsListener;
	private MyTextView total_price;
	/**
	 * Total of the selected rows, changed step by step in setSelected rather than summed from the
	 * list; only allSelected and allUnSelected reset it.
	 */
	private float totalPrice = 0.00F;
	/**
	 * Preformatted total, currency sign included, shown as-is after select-all.
	 */
	private String allTotalPrice = "￥0.0";
	/**
	 * Numeric total of all rows; it becomes totalPrice after select-all.
	 */
	private float sourceAllTotalPrice = 0.00F;

	/**
	 * 
	 * @descriptoin 构造函数
	 */
	public ShoppingCartAdapter(Context context,
			List<Map<String, Object>> listGrid, String[] key,
			ImageLoader imageLoader, DisplayImageOptions options,
			ImageLoadingListener animateFirstListener,
			MyTextView total_price,Map<String, Object> param) {
		list = listGrid;
		this.key = key;
		this.imageLoader = imageLoader;
		this.options = options;
		this.animateFirstListener = animateFirstListener;
		this.total_price = total_price;
		// param must carry "allTotalPrice" as a String and "sourceAllTotalPrice" as a Float;
		// unboxing a missing Float throws NullPointerException.
		this.allTotalPrice = (String) param.get("allTotalPrice");
		this.sourceAllTotalPrice = (Float)param.get("sourceAllTotalPrice");
		inflater = (LayoutInflater) (context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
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
	 * goods 是否选中
	 * 
	 * @param position
	 */
	public void setSelected(int position) {
		// Every row must hold a Boolean under key[4], or unboxing fails here and in the loop
		// below.
		boolean isSelected = (Boolean) list.get(position).get(key[4]);
		list.get(position).put(key[4], (isSelected == true ? false : true));
		notifyDataSetChanged();
		
		boolean isAllSelected = true;
		// The label is cleared first and rewritten when the loop reaches the toggled row.
		total_price.setText("合计：￥0.0");
		// One pass does two jobs: it checks whether every row is selected, and at the toggled row
		// it applies that row's price to the total.
		for (int i = 0; i < list.size(); i++) {
			boolean selected = (Boolean)list.get(i).get(key[4]);
			if (!selected) {
				isAllSelected = false;
			}
			
			if (i == position) {
				// key[10] holds the row price as text; if it does not parse, the error is logged
				// and the total stays as it was. Example: total 12.50, selecting a row priced
				// "3.25" gives 15.75.
				String sourcePrice = (String) list.get(position).get(key[10]);
				if (selected) {
					/**
					 * true 累加
					 */
					try {
						totalPrice += Float.valueOf(sourcePrice);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else{
					try {
						totalPrice -= Float.valueOf(sourcePrice);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Any total at or below zero is shown as zero, but totalPrice keeps its actual
				// value for the next toggle.
				if (totalPrice <= 0) {
					total_price.setText("合计：￥0.0");
				}else{
					DecimalFormat df = new DecimalFormat("#.00");
					// Rounds to cents: 15.749 → 1574.9 → 1575 → 15.75. The "#.00" pattern prints
					// 0.5 as ".50", with no leading zero.
					totalPrice = Math.round(totalPrice * 100) / 100f;
					total_price.setText("合计：￥" +df.format(totalPrice));
				}
			}
		}
		
		// Called on every toggle, so a listener must already be set.
		if (isAllSelected) {
			selectGoodsListener.allSelect(true);
		}else{
			selectGoodsListener.allSelect(false);
		}

	}

	/**
	 * 全选
	 */
	public void allSelected() {
		for (int i = 0; i < list.size(); i++) {
			list.get(i).put(key[4], true);
		}
		// The rows are not summed; the values given to the constructor or upDataList are trusted.
		total_price.setText("合计："+allTotalPrice);
		totalPrice = sourceAllTotalPrice;
		notifyDataSetChanged();
	}

	/**
	 * 全撤销
	 */
	public void allUnSelected() {
		for (int i = 0; i < list.size(); i++) {
			list.get(i).put(key[4], false);
		}
		total_price.setText("合计：￥0.0");
		totalPrice = 0.00F;
		notifyDataSetChanged();
	}

	/**
	 * Editor mode shows the quantity stepper in place of the attribute and price block.
	 */
	public void selectAllForEditor() {
		isEditor = true;
		notifyDataSetChanged();
	}

	public void unSelectAllForEditor() {
		isEditor = false;
		notifyDataSetChanged();
	}

	/**
	 * Replaces the rows and the all-selected totals, but totalPrice and the label stay as they
	 * were.
	 */
	public void upDataList(List<Map<String, Object>> list,Map<String, Object> map) {
		// 初始化合计
		allTotalPrice = (String) map.get("allTotalPrice");
		sourceAllTotalPrice = (Float)map.get("sourceAllTotalPrice");
		
		this.list = list;
		notifyDataSetChanged();

	}
	
	public void setSelectGoodsListener(SelectGoodsListener selectGoodsListener) {
		this.selectGoodsListener = selectGoodsListener;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		/**
		 * 对于每个条目设置一个HolderView
		 */
		HolderView holderView = null;
		// 判断是否缓存
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_shopping_cart,
					parent, false);
			// 获取控件对象
			holderView = new HolderView();
			holderView.selectLayout = (RelativeLayout) convertView
					.findViewById(R.id.listitem_shopping_cart_selectLayout);
			holderView.selectView = (ImageView) convertView
					.findViewById(R.id.listitem_shopping_cart_select);
			holderView.imgView = (ImageView) convertView
					.findViewById(R.id.listitem_shopping_cart_img);
			holderView.titleView = (MyTextView) convertView
					.findViewById(R.id.listitem_shopping_cart_title);

			holderView.numLayout = (LinearLayout) convertView
					.findViewById(R.id.listitem_shopping_cart_num_layout);
			holderView.addView = (ImageView) convertView
					.findViewById(R.id.listitem_shopping_cart_num_add);
			holderView.num = (MyTextView) convertView
					.findViewById(R.id.listitem_shopping_cart_num_str);
			holderView.reduceView = (ImageView) convertView
					.findViewById(R.id.listitem_shopping_cart_num_reduce);

			holderView.secondLayout = (RelativeLayout) convertView
					.findViewById(R.id.listitem_shopping_cart_detail_layout);
			holderView.goodsAttr = (MyTextView) convertView
					.findViewById(R.id.listitem_shopping_cart_attr);
			holderView.priceView = (MyTextView) convertView
					.findViewById(R.id.listitem_shopping_cart_price);
			convertView.setTag(holderView);
		} else {
			// 利用tag获取控件
			holderView = (HolderView) convertView.getTag();
		}
		// 设置参数
		String imageUrl = String.valueOf(list.get(position).get(key[0]));
		if (TextUtils.isEmpty(imageUrl)) {
			imageUrl = "";
		}
		imageLoader.displayImage(imageUrl, holderView.imgView, options,
				animateFirstListener);

		String titleStr = String.valueOf(list.get(position).get(key[1]));
		holderView.titleView.setText(titleStr);

		// The quantity must be a String or null; an empty value is shown as 1.
		String number = (String) list.get(position).get(key[7]);
		if (TextUtils.isEmpty(number)) {
			number = "1";
		}
		String attrStr = String.valueOf(list.get(position).get(key[2]));
		if (TextUtils.isEmpty(attrStr)) {
			attrStr = "";
		}
		// Line breaks are removed so the attributes and the count stay on one line.
		if (attrStr.contains("\n")) {
			attrStr = attrStr.replace("\n", "");
		}
		holderView.goodsAttr.setText(attrStr + "数量 " + number);

		holderView.num.setText(number);

		String priceStr = String.valueOf(list.get(position).get(key[3]));
		holderView.priceView.setText(priceStr);

		boolean isSelected = (Boolean) list.get(position).get(key[4]);
		if (isSelected) {
			holderView.selectView
					.setBackgroundResource(R.drawable.selected_mark);
		} else {
			holderView.selectView
					.setBackgroundResource(R.drawable.btn_sort_check_off);
		}

		// The click listener is set again on every bind because views are recycled; the captured
		// position sends the tap to the row shown now.
		holderView.selectLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setSelected(position);
			}
		});

		if (isEditor) {
			holderView.secondLayout.setVisibility(View.GONE);
			holderView.numLayout.setVisibility(View.VISIBLE);
		} else {
			holderView.secondLayout.setVisibility(View.VISIBLE);
			holderView.numLayout.setVisibility(View.GONE);
		}

		// 判断是否大于库存
		final HolderView tempHolder = holderView;
		// Stock that is empty or does not parse counts as 0, and then the add button never
		// increments, because 1 < 0 is false.
		String inventory = (String) list.get(position).get(key[8]);
		if (TextUtils.isEmpty(inventory)) {
			inventory = "0";
		}
		int iInvertory = 0;
		try {
			iInvertory = Integer.parseInt(inventory);
		} catch (Exception e) {
			e.printStackTrace();
		}
		final int tempInvertory = iInvertory;

		holderView.addView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The count is read from the TextView, not the map, and text that does not parse
				// counts as 1.
				String exitValue = tempHolder.num.getText().toString();
				int iExitValue = 1;
				try {
					iExitValue = Integer.parseInt(exitValue);
				} catch (Exception e1) {
				}
				// Example: stock 3 and a count of 2 gives 3; at 3, further taps do nothing.
				if (iExitValue < tempInvertory) {
					iExitValue++;
					tempHolder.num.setText(String.valueOf(iExitValue));
					// Written back to the map so that rebinding shows the new count; the running
					// total is not changed here.
					list.get(position).put(key[7], String.valueOf(iExitValue));
				}

			}
		});

		holderView.reduceView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String exitValue = tempHolder.num.getText().toString();
				int iExitValue = 1;
				try {
					iExitValue = Integer.parseInt(exitValue);
				} catch (Exception e1) {
				}
				// The count never goes below 1.
				if (iExitValue > 1) {
					iExitValue--;
					tempHolder.num.setText(String.valueOf(iExitValue));
					list.get(position).put(key[7], String.valueOf(iExitValue));
				}

			}
		});

		return convertView;
	}

	/**
	 * 类：HolderView
	 * 
	 * @desription 临时存储控件对象
	 */
	public class HolderView {
		private RelativeLayout selectLayout;
		private ImageView selectView, imgView, addView, reduceView;
		private MyTextView titleView, num, goodsAttr, priceView;
		private LinearLayout numLayout;
		private RelativeLayout secondLayout;
	}

}
