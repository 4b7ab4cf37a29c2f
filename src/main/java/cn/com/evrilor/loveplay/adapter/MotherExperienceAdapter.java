/*
 * Feeds a list view with parenting-experience rows, each row a map whose keys come from the
 * caller's key array: index 2 is the avatar URL, index 0 the name and index 1 the text. getView
 * reuses recycled rows through a ViewHolder kept in the view tag. It hands the avatar to the
 * shared ImageLoader with the caller's display options and hides the name view when the name is
 * empty. updateList swaps the backing list and asks the list to redraw.
 */
package cn.com.evrilor.loveplay.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.com.evrilor.R;
import cn.com.evrilor.utils.MyTextView;

import com.minerix.xiner.bitmap.core.DisplayImageOptions;
import com.minerix.xiner.bitmap.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 
 * <p>
 * Title: 育儿经验适配器
 * </p>
 * 
 */
public class MotherExperienceAdapter extends BaseAdapter {
	// 适配器填充数据的List
	private List<Map<String, Object>> adapterList = new ArrayList<Map<String, Object>>();
	// 视图容器
	private ViewHolder holder = null;

	private LayoutInflater adapterInflater;
	private ImageLoader imageLoader;
	private DisplayImageOptions expericeOptions;
	/**
	 * Must hold at least three keys, since getView reads indices 0 to 2; the constructor replaces
	 * the empty default.
	 */
	private String[] motherExperienceKey = new String[] {};

	public MotherExperienceAdapter(Context context, List<Map<String, Object>> list, String[] motherExperienceKey,
			ImageLoader imageLoader, DisplayImageOptions options) {
		super();
		this.adapterList = list;
		this.motherExperienceKey = motherExperienceKey;
		this.imageLoader = imageLoader;
		this.expericeOptions = options;
		adapterInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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

	public void updateList(List<Map<String, Object>> list) {
		adapterList = list;
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only a fresh row pays for inflation and findViewById; a recycled row gets its views back
		// from the tag set here.
		if (convertView == null) {
			convertView = adapterInflater.inflate(R.layout.mother_experience_listitem, null);
			holder = new ViewHolder();
			holder.mother_head = (ImageView) convertView.findViewById(R.id.mother_head);
			holder.mother_name = (MyTextView) convertView.findViewById(R.id.mother_name);
			holder.mother_experience_context = (MyTextView) convertView
					.findViewById(R.id.mother_experience_context);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// 头像
		String imageUrl = (String) adapterList.get(position).get(motherExperienceKey[2]);
		// isEmpty is also true for null, so a missing avatar becomes an empty string and the
		// supplied display options decide what shows for it.
		if (TextUtils.isEmpty(imageUrl)) {
			imageUrl = "";
		}
		imageLoader.displayImage(imageUrl, holder.mother_head, expericeOptions);

		// 名字
		String mother_name = (String) adapterList.get(position).get(motherExperienceKey[0]);
		// Visibility is set in both branches because a recycled row may still carry the state of
		// the row it showed before.
		if (TextUtils.isEmpty(mother_name)) {
			holder.mother_name.setVisibility(View.GONE);
		} else {
			holder.mother_name.setVisibility(View.VISIBLE);
			holder.mother_name.setText(mother_name);
		}
		// 评论内容
		String mother_experience_context = (String) adapterList.get(position).get(
				motherExperienceKey[1]);
		holder.mother_experience_context.setText(mother_experience_context);

		return convertView;
	}

	private class ViewHolder {
		private ImageView mother_head;
		private MyTextView mother_name;
		private MyTextView mother_experience_context;
	}
}
