/*
 * Binds a list of article maps to rows that show a picture, a title and a read count, taking each
 * value from the map by the key at a fixed index of the key array. Rows are recycled through a
 * holder cached in the view's tag. upDataList swaps in a new list and asks the list view to
 * redraw.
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

import java.util.List;
import java.util.Map;

/**
 * 去哪让孩子玩文章列表适配器
 */
public class WhereToAdapter extends BaseAdapter {

	// 适配器填充数据的List
	private List<Map<String, Object>> adapterList;
	// 适配器key：标题、图片、阅读数、文章id
	private String[] adapterKey;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private LayoutInflater adapterInflater;

	public WhereToAdapter(Context context, List<Map<String, Object>> list, String[] key,
			ImageLoader imageLoader, DisplayImageOptions options) {
		this.adapterList = list;
		this.adapterKey = key;
		this.imageLoader = imageLoader;
		this.options = options;
		adapterInflater = LayoutInflater.from(context);
	}

	/** 更新列表数据 */
	public void upDataList(List<Map<String, Object>> list) {
		// The list is kept by reference, not copied, so later edits the caller makes to it also
		// appear once the adapter is notified.
		adapterList = list;
		notifyDataSetChanged();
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = adapterInflater.inflate(R.layout.listitem_where_to_play, null);
			holder = new ViewHolder();
			holder.picture = (ImageView) convertView.findViewById(R.id.where_to_play_image);
			holder.title = (MyTextView) convertView.findViewById(R.id.where_to_play_title);
			holder.readNum = (MyTextView) convertView.findViewById(R.id.where_to_play_readnum);
			convertView.setTag(holder);
		} else {
			// Recycled rows reuse the cached holder, so findViewById runs once per row view rather
			// than once per bind.
			holder = (ViewHolder) convertView.getTag();
		}
		// Values are cast to String, so a map that holds another type under these keys throws
		// ClassCastException here.
		Map<String, Object> item = adapterList.get(position);
		// 标题
		holder.title.setText((String) item.get(adapterKey[0]));
		// 图片
		String picUrl = (String) item.get(adapterKey[1]);
		if (TextUtils.isEmpty(picUrl)) {
			// A null or empty URL becomes "", so the loader is always given a non-null String.
			picUrl = "";
		}
		imageLoader.displayImage(picUrl, holder.picture, options);
		// 阅读数
		String readNum = (String) item.get(adapterKey[2]);
		if (TextUtils.isEmpty(readNum)) {
			// A missing count is shown as "0" instead of an empty field.
			readNum = "0";
		}
		holder.readNum.setText(readNum);
		return convertView;
	}

	private class ViewHolder {
		private ImageView picture;
		private MyTextView title, readNum;
	}
}
