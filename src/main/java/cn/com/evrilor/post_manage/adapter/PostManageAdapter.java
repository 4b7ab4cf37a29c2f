/*
 * Renders the user's post offices as a grouped list. Each row shows a head image, a name with a
 * suffix, a number, a review-state label and an unread-count badge. Rows are grouped by the value
 * under adapterItem[11], and a section header is shown on the first row and wherever that value
 * differs from the previous row, so the data must arrive ordered by that key. The header text
 * depends on whether the row's creator id equals Constant.UID, whether the manager flag is "1", or
 * neither. updateList replaces the data and redraws.
 */
package cn.com.evrilor.post_manage.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.com.evrilor.R;
import cn.com.evrilor.utils.CircleImageViewOptions;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.MyTextView;

import com.minerix.xiner.bitmap.core.DisplayImageOptions;
import com.minerix.xiner.bitmap.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PostManageAdapter extends BaseAdapter {

	/**
	 * These empty defaults are replaced by the constructor's arguments.
	 */
	private List<Map<String, Object>> adapterList = new ArrayList<Map<String, Object>>();
	private String[] adapterItem = new String[0];
	/**
	 * Held in a field, but getView builds a fresh holder on every call.
	 */
	private PostManageAdapter.ViewHolder holder = null;
	private Context context;
	private LayoutInflater adapterInflater;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions headOptions;
	protected CircleImageViewOptions circleImageViewOptions = CircleImageViewOptions
			.getInstance();

	/**
	 * The array passed as birthdayReminderItem supplies the map keys. Indexes 1–4, 9–11 and 15 are
	 * read, so it needs at least sixteen entries.
	 */
	public PostManageAdapter(Context context,
			List<Map<String, Object>> list, String[] birthdayReminderItem) {
		this.context = context;
		this.adapterList = list;
		this.adapterItem = birthdayReminderItem;
		this.adapterInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		headOptions = circleImageViewOptions.getOptionsHead(true);
	}

	@Override
	public int getCount() {
		return this.adapterList.size();
	}

	@Override
	public Object getItem(int position) {
		return this.adapterList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void updateList(List<Map<String, Object>> list) {
		this.adapterList = list;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Every call inflates a new row and ignores convertView, so no text colour or visibility
		// carries over from an earlier row.
		View view =  adapterInflater.inflate(
				R.layout.manager_listitem, null);
		// Drawing cache is turned off for the row, and destroyDrawingCache before returning pairs
		// with this.
		view.setDrawingCacheEnabled(false);
		view.setWillNotCacheDrawing(true);
		holder = new ViewHolder();
		holder.listitemHeadImg = (ImageView) view
				.findViewById(R.id.baby_post_head);
		holder.listitemBabyPostText = (MyTextView) view
				.findViewById(R.id.baby_post_name);
		holder.listitemPostNumText = (MyTextView) view
				.findViewById(R.id.baby_post_num);
		holder.listitemCheckState = (MyTextView) view
				.findViewById(R.id.relevance_sataus_text);
		holder.listitemPostSource = (MyTextView) view
				.findViewById(R.id.baby_post_source);
		holder.newNumText = (MyTextView)view.findViewById(R.id.baby_post_new_num);
		String bname = (String) this.adapterList.get(position).get(
				this.adapterItem[1]);
		String headUrl = (String) this.adapterList.get(position).get(
				this.adapterItem[2]);
		imageLoader.displayImage(headUrl, holder.listitemHeadImg,headOptions);
		String postNum = (String) this.adapterList.get(position).get(
				this.adapterItem[3]);
		String checkState = (String) this.adapterList.get(position).get(
				this.adapterItem[4]);
		holder.listitemBabyPostText.setText(bname + "邮局");
		holder.listitemPostNumText.setText("邮局编号:" + postNum);
		// "1" leaves the label empty and "-1" shows the in-review text. Any other value, including
		// null, shows the rejected text in orange.
		if ("1".equals(checkState)) {
			holder.listitemCheckState.setText("");
		} else if ("-1".equals(checkState)) {
			holder.listitemCheckState.setText("审核中");
		} else {
			holder.listitemCheckState.setText("已拒绝");
			holder.listitemCheckState.setTextColor(((Activity) context).getResources().getColor(R.color.orange_backgroup_ffae71));
		}
		// The first row always opens a section, so its header is always visible.
		if (position == 0) {
			holder.listitemPostSource.setVisibility(View.VISIBLE);
			// The creator id under index 10 is compared with the current user's id to pick the
			// created-by-me header.
			if (Constant.UID.equals(this.adapterList.get(position).get(
					this.adapterItem[10]))) {
				String newNum = (String)adapterList.get(position).get(adapterItem[15]);
				// The badge shows only a non-empty count other than "0": "3" shows 3, while "" or
				// "0" hides it. In the third header case the badge is left as the layout inflates
				// it.
				if (!TextUtils.isEmpty(newNum) && !"0".equals(newNum)) {
					holder.newNumText.setVisibility(View.VISIBLE);
					holder.newNumText.setText(newNum);
				} else {
					holder.newNumText.setVisibility(View.GONE);
				}
				holder.listitemPostSource
						.setText("我创建的邮局");
			} else if ("1".equals(this.adapterList.get(position).get(
					this.adapterItem[9]))) {
				String newNum = (String)adapterList.get(position).get(adapterItem[15]);
				if (!TextUtils.isEmpty(newNum) && !"0".equals(newNum)) {
					holder.newNumText.setVisibility(View.VISIBLE);
					holder.newNumText.setText(newNum);
				} else {
					holder.newNumText.setVisibility(View.GONE);
				}
				holder.listitemPostSource.setText("我管理的邮局");
			} else {
				holder.listitemPostSource.setText("我关联的邮局");
			}
		} else if (position < getCount()) {
			// Opens a new section when the group key differs from the previous row's. For keys A,
			// A, B, headers appear on rows 0 and 2.
			if (!sameGroup(this.adapterList.get(position).get(this.adapterItem[11]), this.adapterList
					.get(position - 1).get(this.adapterItem[11]))) {
				holder.listitemPostSource.setVisibility(View.VISIBLE);
				if (Constant.UID.equals(this.adapterList.get(position)
						.get(this.adapterItem[10]))) {
					String newNum = (String)adapterList.get(position).get(adapterItem[15]);
					if (!TextUtils.isEmpty(newNum) && !"0".equals(newNum)) {
						holder.newNumText.setVisibility(View.VISIBLE);
						holder.newNumText.setText(newNum);
					} else {
						holder.newNumText.setVisibility(View.GONE);
					}
					holder.listitemPostSource
							.setText("我创建的邮局");
				} else if ("1".equals(this.adapterList.get(position).get(
						this.adapterItem[9]))) {
					holder.listitemPostSource.setText("我管理的邮局");
					String newNum = (String)adapterList.get(position).get(adapterItem[15]);
					if (!TextUtils.isEmpty(newNum) && !"0".equals(newNum)) {
						holder.newNumText.setVisibility(View.VISIBLE);
						holder.newNumText.setText(newNum);
					} else {
						holder.newNumText.setVisibility(View.GONE);
					}
				} else {
					holder.listitemPostSource.setText("我关联的邮局");
				}
			} else {
				// A row that continues its group hides the header but still refreshes its badge.
				holder.listitemPostSource.setVisibility(View.GONE);
				String newNum = (String)adapterList.get(position).get(adapterItem[15]);
				if (!TextUtils.isEmpty(newNum) && !"0".equals(newNum)) {
					holder.newNumText.setVisibility(View.VISIBLE);
					holder.newNumText.setText(newNum);
				} else {
					holder.newNumText.setVisibility(View.GONE);
				}
			}
		}else {
			// Same header-less handling as a row that continues its group.
			holder.listitemPostSource.setVisibility(View.GONE);
			String newNum = (String)adapterList.get(position).get(adapterItem[15]);
			if (!TextUtils.isEmpty(newNum) && !"0".equals(newNum)) {
				holder.newNumText.setVisibility(View.VISIBLE);
				holder.newNumText.setText(newNum);
			} else {
				holder.newNumText.setVisibility(View.GONE);
			}
		}
		view.destroyDrawingCache();
		return view;
	}

	/**
	 * Null-tolerant equality: two nulls count as the same group, and a null and a non-null value
	 * do not.
	 */
	private static boolean sameGroup(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}

	private class ViewHolder {

		private ImageView listitemHeadImg;

		private MyTextView listitemBabyPostText;

		private MyTextView listitemPostNumText;

		private MyTextView listitemCheckState;

		private MyTextView listitemPostSource;

		private MyTextView newNumText;
	}
}
