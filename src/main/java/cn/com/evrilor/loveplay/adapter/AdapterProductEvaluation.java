/*
 * Feeds a list view with review rows for a product detail page. Each row's name, time and content
 * come from one map in the list, looked up through the key array, and a numeric rating in that map
 * lights up to five heart views. getView inflates a row only when it is given no recycled view and
 * caches the row's child views in a HolderView tag. It then rebinds every field, so a recycled row
 * shows the data of its new position. upDataList swaps the whole backing list and asks the list
 * view to redraw.
 */
package cn.com.evrilor.loveplay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.com.evrilor.R;
import cn.com.evrilor.utils.MyTextView;

import java.util.List;
import java.util.Map;

/***
 * 产品详情的评价列表
 * 
 * */

public class AdapterProductEvaluation extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<Map<String, Object>> list;
	private int count = 0;
	/**
	 * Map keys shared by every row. getView reads indices 1 to 4, so the array needs at least five
	 * entries.
	 */
	private String[] key;

	public AdapterProductEvaluation(Context context,
			List<Map<String, Object>> listGrid, String[] key) {
		this.context = context;
		this.list = listGrid;
		this.key = key;
		inflater = (LayoutInflater) this.context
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
	 * Stores the passed list by reference rather than copying its entries. notifyDataSetChanged
	 * makes the list view call getCount and getView again against the new list.
	 */
	public void upDataList(List<Map<String, Object>> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView holderView;
		if (null == convertView) {
			// Passing parent with false gives the row layout parameters from the list without
			// attaching it, since the list view adds the row itself.
			convertView = inflater.inflate(
					R.layout.listitem_general_goods_detail_evaluation, parent,
					false);
			holderView = new HolderView();

			holderView.headView = (ImageView) convertView
					.findViewById(R.id.listitem_evaluation_img1);
			holderView.nameView = (MyTextView) convertView
					.findViewById(R.id.listitem_evaluation_name_textview1);
			holderView.timeView = (MyTextView) convertView
					.findViewById(R.id.listitem_evaluation_time_textview1);
			holderView.heartLayout = (LinearLayout) convertView
					.findViewById(R.id.listitem_evaluation_red_heart_num_layout);
			holderView.contentView = (MyTextView) convertView
					.findViewById(R.id.listitem_evaluation_content_textview1);
			holderView.heart1 = convertView
					.findViewById(R.id.listitem_evaluation_red_heart1);
			holderView.heart2 = convertView
					.findViewById(R.id.listitem_evaluation_red_heart2);
			holderView.heart3 = convertView
					.findViewById(R.id.listitem_evaluation_red_heart3);
			holderView.heart4 = convertView
					.findViewById(R.id.listitem_evaluation_red_heart4);
			holderView.heart5 = convertView
					.findViewById(R.id.listitem_evaluation_red_heart5);

			convertView.setTag(holderView);
		} else {
			holderView = (HolderView) convertView.getTag();
		}
		// Every shown field is set on each call, including the fixed avatar image, because a
		// recycled row still holds the previous position's content.
		holderView.headView.setImageResource(R.drawable.headimg_normal);
		// String.valueOf turns a missing key into the text "null" instead of throwing.
		holderView.nameView
				.setText(String.valueOf(list.get(position).get(key[1])));
		holderView.timeView
				.setText(String.valueOf(list.get(position).get(key[2])));
		holderView.contentView.setText(String.valueOf(list.get(position).get(
				key[4])));
		// The rating must be a whole number, given either as text or as a number. A missing value
		// becomes "null", and parseInt then throws NumberFormatException.
		final int num = Integer.parseInt(String.valueOf(list.get(position).get(
				key[3])));
		setRedHeartNum(holderView, num);
		return convertView;
	}

	// 评价列表项的视图缓存
	public class HolderView {
		private ImageView headView;
		private MyTextView nameView;
		private MyTextView timeView;
		private LinearLayout heartLayout;
		private MyTextView contentView;
		/**
		 * The five hearts whose backgrounds setRedHeartNum toggles. heart5 is the first one lit.
		 */
		private View heart1;
		private View heart2;
		private View heart3;
		private View heart4;
		private View heart5;
	}

	// 按评分点亮红心，从最右侧开始填充
	private void setRedHeartNum(HolderView holderView, int num) {
		// For a rating of 2, heart1 to heart3 get resource 0, which clears their background, and
		// heart4 and heart5 get red_heart. Each case sets all five hearts, so nothing from an
		// earlier binding remains. A value outside 0 to 5 matches no case and leaves the hearts as
		// they were.
		switch (num) {
		case 0:
			holderView.heart1.setBackgroundResource(0);
			holderView.heart2.setBackgroundResource(0);
			holderView.heart3.setBackgroundResource(0);
			holderView.heart4.setBackgroundResource(0);
			holderView.heart5.setBackgroundResource(0);
			break;

		case 1:
			holderView.heart1.setBackgroundResource(0);
			holderView.heart2.setBackgroundResource(0);
			holderView.heart3.setBackgroundResource(0);
			holderView.heart4.setBackgroundResource(0);
			holderView.heart5.setBackgroundResource(R.drawable.red_heart);
			break;

		case 2:
			holderView.heart1.setBackgroundResource(0);
			holderView.heart2.setBackgroundResource(0);
			holderView.heart3.setBackgroundResource(0);
			holderView.heart4.setBackgroundResource(R.drawable.red_heart);
			holderView.heart5.setBackgroundResource(R.drawable.red_heart);
			break;

		case 3:
			holderView.heart1.setBackgroundResource(0);
			holderView.heart2.setBackgroundResource(0);
			holderView.heart3.setBackgroundResource(R.drawable.red_heart);
			holderView.heart4.setBackgroundResource(R.drawable.red_heart);
			holderView.heart5.setBackgroundResource(R.drawable.red_heart);
			break;
		case 4:
			holderView.heart1.setBackgroundResource(0);
			holderView.heart2.setBackgroundResource(R.drawable.red_heart);
			holderView.heart3.setBackgroundResource(R.drawable.red_heart);
			holderView.heart4.setBackgroundResource(R.drawable.red_heart);
			holderView.heart5.setBackgroundResource(R.drawable.red_heart);
			break;
		case 5:
			holderView.heart1.setBackgroundResource(R.drawable.red_heart);
			holderView.heart2.setBackgroundResource(R.drawable.red_heart);
			holderView.heart3.setBackgroundResource(R.drawable.red_heart);
			holderView.heart4.setBackgroundResource(R.drawable.red_heart);
			holderView.heart5.setBackgroundResource(R.drawable.red_heart);
			break;
		default:
			break;
		}
	}
}
