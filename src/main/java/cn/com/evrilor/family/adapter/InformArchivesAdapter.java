/*
 * Lists records as name and content rows. The isMyRecord flag, fixed at construction, picks the
 * row background: a pressable f7 selector for the user's own records, or plain white otherwise.
 * upDataList swaps in a new list and refreshes.
 */
package cn.com.evrilor.family.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import cn.com.evrilor.R;
import cn.com.evrilor.family.protocol.InformArchivesAdapterBean;
import cn.com.evrilor.utils.MyTextView;

import java.util.List;

public class InformArchivesAdapter extends BaseAdapter {
	private Context context;
	private List<InformArchivesAdapterBean> adapterList;
	private LayoutInflater inflater;
	/**
	 * Chosen once in the constructor and applied to every row in getView.
	 */
	private boolean isMyRecord = false;

	public InformArchivesAdapter(Context context,
			List<InformArchivesAdapterBean> adapterList, boolean isMyRecord) {
		this.context = context;
		this.adapterList = adapterList;
		this.isMyRecord = isMyRecord;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
	 * Replaces the list reference without copying, then asks the attached list view to redraw.
	 */
	public void upDataList(List<InformArchivesAdapterBean> adapterList) {
		this.adapterList = adapterList;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHodler hodler;
		// Inflates only when no recycled view is offered and keeps the holder in the tag for
		// reuse.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_my_record, null);
			hodler = new ViewHodler();
			hodler.myRecordName = (MyTextView) convertView
					.findViewById(R.id.my_record_name);
			hodler.myRecordContent = (MyTextView) convertView
					.findViewById(R.id.my_record_content);
			hodler.myRecordListitem = (RelativeLayout) convertView
					.findViewById(R.id.my_record_listitem);
			convertView.setTag(hodler);
		} else {
			hodler = (ViewHodler) convertView.getTag();
		}
		// The background is set on every call, so a recycled row never keeps a style from an
		// earlier binding.
		if(isMyRecord){
			hodler.myRecordListitem
			.setBackgroundResource(R.drawable.list_item_f7_selector);
		}else{
			hodler.myRecordListitem
			.setBackgroundColor(context.getResources().getColor(R.color.white_color));
		}
		
		// Name and content are shown as given; a null value simply leaves the text empty.
		hodler.myRecordName.setText(adapterList.get(position).getName());
		hodler.myRecordContent.setText(adapterList.get(position).getContent());
		return convertView;
	}

	private class ViewHodler {
		private MyTextView myRecordName;// 记录人
		private MyTextView myRecordContent;// 记录内容
		private RelativeLayout myRecordListitem;// 点击内容
	}
}
