/*
 * Binds a list of address rows into list items that show the recipient, the phone number and the
 * full address, and marks which row is selected. Each row is a map read through a caller-supplied
 * key array. When addressId is set, the mark goes on the row whose id matches it; when it is
 * empty, the mark goes on every row whose default flag is "1". updateList swaps the backing list
 * and redraws, and resetDefaultSelected switches the marking back to the default flag.
 */
package cn.com.evrilor.myorder.adapter;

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
 * 配送地址选择Adapter
 */
public class SelectShippingAddressAdapter extends BaseAdapter {

	private LayoutInflater inflater; // 动态布局映射
	private List<Map<String, Object>> list;
	/**
	 * Indexes used into each row map: 1 province, 3 city, 5 district, 6 street address, 7 mobile,
	 * 8 user name, 9 default flag, 10 address id; the array needs at least 11 entries.
	 */
	private String[] key;
	/**
	 * Id of the address the user picked; an empty value makes getView fall back to the default
	 * flag.
	 */
	private String addressId = "";

	public SelectShippingAddressAdapter(Context context, List<Map<String, Object>> listGrid, String[] key, String addressId) {
		list = listGrid;
		this.key = key;
		this.addressId = addressId;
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
	 * 更新配送列表
	 * 
	 * @param list
	 */
	public void updateList(List<Map<String, Object>> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	/**
	 * 重置默认配送地址selected
	 */
	public void resetDefaultSelected() {
		// notifyDataSetChanged is not called here, so rows keep their old marks until the next
		// redraw or updateList.
		this.addressId = "";
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		/**
		 * 对于每个条目设置一个ViewHolder
		 */
		ViewHolder holderView = null;
		// 判断是否缓存
		if (convertView == null) {
			convertView = inflater
					.inflate(R.layout.listitem_select_shipping_address, parent,
							false);
			// 获取控件对象
			holderView = new ViewHolder();
			holderView.titleView = (MyTextView) convertView
					.findViewById(R.id.listitem_select_shipping_address_title);
			holderView.adressView = (MyTextView) convertView
					.findViewById(R.id.listitem_select_shipping_address_adress);
			holderView.selectView = convertView
					.findViewById(R.id.listitem_select_shipping_address_select);
			convertView.setTag(holderView);
		} else {
			// 利用tag获取控件
			holderView = (ViewHolder) convertView.getTag();
		}

		// 设置参数
		String userName = String.valueOf(list.get(position).get(key[8]));
		String mobile = String.valueOf(list.get(position).get(key[7]));

		holderView.titleView.setText("收货人："+userName+" "+mobile);
		
		String province = String.valueOf(list.get(position).get(key[1]));
		String city = String.valueOf(list.get(position).get(key[3]));
		String district = String.valueOf(list.get(position).get(key[5]));
		String address = String.valueOf(list.get(position).get(key[6])); 
		holderView.adressView.setText("收货地址："+province+city+district+address);
		
		
		if (TextUtils.isEmpty(addressId)) {
			// The default flag must be stored as a String or the cast fails; a missing flag gives
			// null, which never equals "1", so that row's mark is hidden.
			String is_default = (String) list.get(position).get(key[9]);
			if ("1".equals(is_default)) {
				holderView.selectView.setVisibility(View.VISIBLE);
			} else {
				holderView.selectView.setVisibility(View.GONE);
			}
		} else {
			// Ids are compared as text, so an Integer 5 in the row matches an addressId of "5".
			String aId = String.valueOf(list.get(position).get(key[10]));
			if (addressId.equals(aId)) {
				holderView.selectView.setVisibility(View.VISIBLE);
			} else {
				holderView.selectView.setVisibility(View.GONE);
			}
		}

		return convertView;
	}

	/**
	 * 类：ViewHolder
	 * 
	 * @desription 临时存储控件对象
	 */
	public class ViewHolder {
		private MyTextView titleView;
		private MyTextView adressView;
		private View selectView;
	}
}
