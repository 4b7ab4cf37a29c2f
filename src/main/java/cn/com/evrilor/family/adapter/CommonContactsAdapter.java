/*
 * Shows contacts as list rows with avatar, name, a selected mark and an index letter on the first
 * row of each letter group. SectionIndexer is implemented so that getView can tell whether a row
 * starts its group: the section of a row is the first character of its sort letters, and the first
 * row with that character owns the header. The list must already be ordered by sort letters for
 * the headers to mark whole groups.
 */
package cn.com.evrilor.family.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;

import cn.com.evrilor.R;
import cn.com.evrilor.family.protocol.Person;
import cn.com.evrilor.utils.CircleImageViewOptions;
import cn.com.evrilor.utils.MyTextView;

import com.minerix.xiner.bitmap.core.DisplayImageOptions;
import com.minerix.xiner.bitmap.core.ImageLoader;

import java.util.List;

/**
 * 通讯录常用联系人适配器
 * 
 */

public class CommonContactsAdapter extends BaseAdapter implements SectionIndexer {

	private List<Person> adapterList;
	private LayoutInflater adapterInflater;
	private Context context;

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	protected CircleImageViewOptions circleImageViewOptions = CircleImageViewOptions.getInstance();
	private DisplayImageOptions options;

	/**
	 * Head options come from getOptionsHead(true) and are reused for every avatar in the list.
	 */
	public CommonContactsAdapter(Context context, List<Person> list) {
		this.context = context;
		this.adapterList = list;
		this.adapterInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		options = circleImageViewOptions.getOptionsHead(true);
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
	 * Replaces the list reference, without a copy, and redraws.
	 */
	public void updateList(List<Person> list) {
		this.adapterList = list;
		this.notifyDataSetChanged();
	}

	/**
	 * Inflates a new row on every call, so each binding starts from the inflated state of every
	 * view.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		convertView = adapterInflater.inflate(R.layout.listitem_contact, null);
		convertView.setDrawingCacheEnabled(false);
		convertView.setWillNotCacheDrawing(true);
		holder.contactIndexText = (MyTextView) convertView.findViewById(R.id.contact_index_text);
		holder.contactNameText = (MyTextView) convertView.findViewById(R.id.contact_name_text);
		holder.contactHeadImage = (ImageView) convertView.findViewById(R.id.contact_head_image);
		holder.contactSelectedMark = (ImageView) convertView.findViewById(R.id.contact_selected_mark);

		String isSelect = adapterList.get(position).getIsSelected();
		String headUrl = adapterList.get(position).getImage();
		// The avatar URL comes directly from the person record, unlike the adapters that build it
		// from a uid.
		imageLoader.displayImage(headUrl, holder.contactHeadImage, options);

		// Only the exact string "1" counts as selected; null or any other value hides the mark.
		if ("1".equals(isSelect)) {
			holder.contactSelectedMark.setVisibility(View.VISIBLE);
		} else {
			holder.contactSelectedMark.setVisibility(View.GONE);
		}

		holder.contactNameText.setText(adapterList.get(position).getShowname());

		// 只在每个分组的第一项显示索引字母
		int section = getSectionForPosition(position);
		// With sort letters "A", "A", "B", rows 0 and 2 are the first of their sections and show
		// the letter, while row 1 hides it.
		if (position == getPositionForSection(section)) {
			holder.contactIndexText.setVisibility(View.VISIBLE);
			holder.contactIndexText.setText(adapterList.get(position).getSortLetters());
		} else {
			holder.contactIndexText.setVisibility(View.GONE);
		}

		convertView.destroyDrawingCache();

		return convertView;
	}

	/**
	 * The section number is the character code of the first sort letter, so sort letters must be
	 * non-empty.
	 */
	@Override
	public int getSectionForPosition(int position) {
		return adapterList.get(position).getSortLetters().charAt(0);
	}

	/**
	 * Scans from the top and returns the first row whose upper-cased first letter has this code,
	 * or -1 when none does; cost grows with list length.
	 */
	@Override
	public int getPositionForSection(int section) {
		for (int i = 0; i < getCount(); i++) {
			String sortStr = adapterList.get(i).getSortLetters();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}

		return -1;
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	private class ViewHolder {
		private MyTextView contactIndexText;
		private MyTextView contactNameText;
		private ImageView contactHeadImage;
		private ImageView contactSelectedMark;
	}
}
