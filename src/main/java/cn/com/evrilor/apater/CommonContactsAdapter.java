/*
 * Binds a list of Person records to contact rows. Each row shows either a letter index header, or
 * a contact entry with a head image, a name and a selected mark. getView inflates a fresh row on
 * every call and stores its views in the shared holder field. It then reads the person's showname,
 * the spelling SpellHelper returns for it, the selection flag, the index-name flag and the image
 * URL. updateList swaps the backing list and tells attached views to redraw, and isEnabled decides
 * which rows can be clicked.
 */
package cn.com.evrilor.apater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.com.selsabex.contact.familycontact.utils.SpellHelper;
import cn.com.evrilor.R;
import cn.com.evrilor.family.protocol.Person;
import cn.com.evrilor.utils.CircleImageViewOptions;
import cn.com.evrilor.utils.MyTextView;

import com.minerix.xiner.bitmap.core.DisplayImageOptions;
import com.minerix.xiner.bitmap.core.ImageLoader;

import java.util.List;

public class CommonContactsAdapter extends BaseAdapter {

	private LayoutInflater adapterInflater;
	private List<Person> adapterList;
	private Context context;

	/**
	 * One loader instance is held in a static field, so every adapter of this class shares it.
	 */
	protected static ImageLoader imageLoader = ImageLoader.getInstance();
	protected CircleImageViewOptions circleImageViewOptions = CircleImageViewOptions
			.getInstance();
	private DisplayImageOptions options;

	public CommonContactsAdapter(Context context, List<Person> list) {
		this.context = context;
		adapterList = list;
		adapterInflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The head image options are fetched once per adapter and reused for every row's
		// displayImage call.
		options = circleImageViewOptions.getOptionsHead(true);
	}

	@Override
	public int getCount() {
		return adapterList.size();
	}

	@Override
	public Object getItem(int item) {
		return adapterList.get(item);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 更新list
	 * 
	 * @param list
	 */
	public void updateList(List<Person> list) {
		this.adapterList = list;
		notifyDataSetChanged();
	}

	@Override
	public boolean isEnabled(int position) {
		// 只有一个字的索引项不能点击
		if (adapterList.get(position).getShowname().length() == 1) {
			return false;
		} else {
			return super.isEnabled(position);
		}
	}



	@Override
	public View getView(int position, View view, ViewGroup group) {
		// The convertView argument is replaced by a newly inflated row each time, so no visibility
		// change from an earlier bind carries over; each branch below only hides what it does not
		// use.
		holder = new ViewHolder();
		view = adapterInflater.inflate(R.layout.listitem_contact, null);
		view.setDrawingCacheEnabled(false);
		view.setWillNotCacheDrawing(true);
		holder.contactIndexText = (MyTextView) view
				.findViewById(R.id.contact_index_text);
		holder.contactLayout = (RelativeLayout) view
				.findViewById(R.id.contact_layout);
		holder.contactNameText = (MyTextView) view
				.findViewById(R.id.contact_name_text);
		holder.contactHeadImage = (ImageView) view
				.findViewById(R.id.contact_head_image);
		holder.contactSelectedMark = (ImageView) view
				.findViewById(R.id.contact_selected_mark);

		// The showname is read once and reused by the later branches.
		String item = adapterList.get(position).getShowname();
		// 取得拼音
		String pinYin = SpellHelper.getSpell(item);

		// 判断是否被选中
		String isSelect = adapterList.get(position).getIsSelected();
		// 是否只显示首字
		String indextName = adapterList.get(position).getIsIndexName();
		// 头像取得
		String headUrl = adapterList.get(position).getImage();
		// The head image is requested for every row, including index rows.
		imageLoader.displayImage(headUrl, holder.contactHeadImage, options);

		// Only the exact string "1" shows the mark; null or any other value hides it with GONE, so
		// it takes no space.
		if ("1".equals(isSelect)) {
			holder.contactSelectedMark.setVisibility(View.VISIBLE);
		} else {
			holder.contactSelectedMark.setVisibility(View.GONE);
		}
		// 判断是否是单个字母
		if (pinYin.length() == 1) {
			// 如果是A-Z的话显示为索引
			if ((byte) pinYin.charAt(0) > 64 && (byte) pinYin.charAt(0) < 91) {
				// The byte cast keeps the low eight bits of the first character, so the test
				// passes for codes 65 to 90. Such a row hides the contact layout and shows the
				// showname as index text.
				holder.contactLayout.setVisibility(View.GONE);
				holder.contactIndexText.setText(adapterList.get(position)
						.getShowname());

			} else {
				// A one-character spelling outside that range, for example the digit 5 with code
				// 53, is shown as an ordinary name with the index text hidden.
				holder.contactIndexText.setVisibility(View.GONE);
				holder.contactNameText.setText(adapterList.get(position)
						.getShowname());
			}
		} else {
			holder.contactIndexText.setVisibility(View.GONE);
			// For longer spellings the name shows the full showname, unless the index-name flag is
			// exactly "1"; then it shows only the showname's first character.
			if (!"1".equals(indextName)) {
				holder.contactNameText.setText(adapterList.get(position)
						.getShowname());
			} else {
				holder.contactNameText
						.setText(String.valueOf(adapterList.get(
								position).getShowname().charAt(0)));
			}

		}

		return view;
	}

	/**
	 * This field is overwritten at the start of every getView call, so it only refers to the views
	 * of the row built most recently.
	 */
	private ViewHolder holder;

	private class ViewHolder {
		private MyTextView contactIndexText;
		private RelativeLayout contactLayout;
		private MyTextView contactNameText;
		private ImageView contactHeadImage;
		private ImageView contactSelectedMark;
	}

}
