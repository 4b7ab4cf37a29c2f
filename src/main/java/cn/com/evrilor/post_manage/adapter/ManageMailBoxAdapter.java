/*
 * Builds the member rows of a mailbox management list. Each row shows a head image, a relation
 * line, a name that may carry a creator or manager tag, and a coloured review-state label with an
 * arrow. Row data comes from maps keyed through itemArr, while code and cid are fixed at
 * construction. Together they decide, for every row, whether the label and arrow are shown and
 * which member counts as the creator. Views are recycled through a holder in the view tag, and
 * updateList swaps the list and redraws.
 */
package cn.com.evrilor.post_manage.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.com.evrilor.R;
import cn.com.evrilor.utils.CircleImageViewOptions;
import cn.com.evrilor.utils.MyTextView;

import com.minerix.xiner.bitmap.core.DisplayImageOptions;
import com.minerix.xiner.bitmap.core.ImageLoader;

import java.util.List;
import java.util.Map;

public class ManageMailBoxAdapter extends BaseAdapter {
	private List<Map<String, Object>> list;
	private String[] itemArr;
	/**
	 * Kept so getView can look up colour resources for the state label.
	 */
	private Context context;
	private LayoutInflater inflater;
	/**
	 * code decides whether the state label and arrow appear; cid is compared with each row's uid
	 * to mark the creator.
	 */
	private String code = "";
	private String cid = "";
	private DisplayImageOptions options;
	protected CircleImageViewOptions circleImageViewOptions = CircleImageViewOptions
			.getInstance();
	private ImageLoader imageLoader = ImageLoader.getInstance();

	public ManageMailBoxAdapter(Context context, List<Map<String, Object>> list,
			String[] itemArr, String code, String cid) {
		this.context = context;
		this.list = list;
		this.code = code;
		this.cid = cid;
		this.itemArr = itemArr;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		options = circleImageViewOptions.getOptionsHead(true);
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

	public void updateList(List<Map<String, Object>> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_mail_box, null);
			viewHolder = new ViewHolder();
			viewHolder.registrantHeadImg = (ImageView) convertView
					.findViewById(R.id.mail_box_registrant_headImg);
			viewHolder.registrantName = (MyTextView) convertView
					.findViewById(R.id.mail_box_registrant_name);
			viewHolder.registrantRelation = (MyTextView) convertView
					.findViewById(R.id.mail_box_registrant_relation);
			viewHolder.mailBoxState = (MyTextView) convertView
					.findViewById(R.id.mail_box_state);
			viewHolder.right_arrow = (ImageView) convertView.findViewById(R.id.right_arrow);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Keys are read at indexes 1, 3, 4, 5, 6, 7 and 8, so itemArr needs at least nine entries.
		String name = (String) list.get(position).get(itemArr[6]);
		String uid = (String) list.get(position).get(itemArr[4]);
		String adminid = "";
		// adminid stays "" when the stored value is null or empty, so such rows never get the
		// manager tag.
		if (!TextUtils.isEmpty((String) list.get(position).get(itemArr[8]))) {
			adminid = (String) list.get(position).get(itemArr[8]);
		}
		viewHolder.registrantRelation.setText((String) list.get(position).get(
				itemArr[1])
				+ (String) list.get(position).get(itemArr[3]));
		imageLoader.displayImage((String) list.get(position).get(itemArr[7]),
				viewHolder.registrantHeadImg, options);
		// A status of "-1" shows the pending-review text in orange, "1" shows the linked text, and
		// "0" shows the rejected text, each with its own colour resource.
		String status = (String) list.get(position).get(itemArr[5]);
		if ("-1".equals(status)) {
			viewHolder.mailBoxState.setText("待审核");
			viewHolder.mailBoxState.setTextColor(context.getResources().getColor(
					R.color.orange_backgroup_ff));
		} else if ("1".equals(status)) {
			viewHolder.mailBoxState.setText("已关联");
			viewHolder.mailBoxState.setTextColor(context.getResources().getColor(R.color.list_text_color));
		} else if ("0".equals(status)) {
			viewHolder.mailBoxState.setText("已拒绝");
			viewHolder.mailBoxState.setTextColor(context.getResources().getColor(R.color.black_text_color));
		}
		// Codes "0" and "1" both show the label and arrow. Any other code, including null, hides
		// both with GONE so they take no space.
		if ("0".equals(code)) {
			viewHolder.mailBoxState.setVisibility(View.VISIBLE);
			viewHolder.right_arrow.setVisibility(View.VISIBLE);
		} else if ("1".equals(code)) {
			viewHolder.mailBoxState.setVisibility(View.VISIBLE);
			viewHolder.right_arrow.setVisibility(View.VISIBLE);
		} else {
			viewHolder.mailBoxState.setVisibility(View.GONE);
			viewHolder.right_arrow.setVisibility(View.GONE);
		}
		// The creator check runs first, so a row whose uid equals cid gets the creator tag even
		// when its admin flag is "1".
		if (uid.equals(cid)) {
			viewHolder.registrantName.setText("【创建者】 " + name);
		} else if ("1".equals(adminid)) {
			viewHolder.registrantName.setText("【管理者】 " + name);
		} else {
			viewHolder.registrantName.setText(name);
		}
		return convertView;
	}

	private class ViewHolder {

		private ImageView registrantHeadImg;

		private MyTextView registrantName;

		private MyTextView registrantRelation;

		private MyTextView mailBoxState;
		
		private ImageView right_arrow;

	}

}
