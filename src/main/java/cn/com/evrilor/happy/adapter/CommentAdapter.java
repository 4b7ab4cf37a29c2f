/*
 * Feeds comment rows into a list view. Each row is a map, and its fields are read at fixed
 * positions of the key array. getView inflates a row once and keeps its sub-views in a ViewHolder
 * stored as the view's tag, so recycled rows skip findViewById. It then loads the avatar through
 * the shared ImageLoader and fills in name, time and text. Tapping the text builds a CopyUtil for
 * that row's text view. updateList swaps the backing list and asks the list to redraw.
 */
package cn.com.evrilor.happy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.com.evrilor.R;
import cn.com.evrilor.utils.CircleImageViewOptions;
import cn.com.evrilor.utils.CopyUtil;
import cn.com.evrilor.utils.MyTextView;

import com.minerix.xiner.bitmap.core.DisplayImageOptions;
import com.minerix.xiner.bitmap.core.ImageLoader;

import java.util.List;
import java.util.Map;

/**
 * 评论
 *
 */
public class CommentAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, Object>> adapterList;
	private LayoutInflater adapterInflater;
	/**
	 * Overwritten on every getView call, so it only describes the row being bound during that
	 * call; the click listener captures a local copy instead.
	 */
	private ViewHolder holder = null;
	private View view;
	private CircleImageViewOptions circleImageViewOptions = CircleImageViewOptions.getInstance();
	private DisplayImageOptions options;
	private ImageLoader imageLoader;
	/**
	 * getView reads indices 2 (text), 3 (name), 4 (time) and 5 (avatar URL), so the array needs at
	 * least six entries.
	 */
	private String[] adapterKey;
	public CommentAdapter(Context context, List<Map<String, Object>> list,
			String[] key, ImageLoader imageLoader, View view) {
		this.context = context;
		this.adapterList = list;
		this.adapterKey = key;
		this.imageLoader = imageLoader;
		adapterInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
		// The id is just the position, so it does not follow an item across updateList.
		return position;
	}
	/**
	 * 更新adapter
	 * 
	 * @param list
	 */
	public void updateList(List<Map<String, Object>> list) {
		this.adapterList = list;
		notifyDataSetChanged();
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = adapterInflater.inflate(
					R.layout.comment_listitem, null);
			holder = new ViewHolder();
			holder.comment_head = (ImageView) convertView.findViewById(R.id.comment_head);
			holder.kommentaren_name = (MyTextView)convertView.findViewById(R.id.kommentaren_name);
			holder.comment_time = (MyTextView)convertView.findViewById(R.id.comment_time);
			holder.healthy_baly_context = (MyTextView) convertView.findViewById(R.id.healthy_baly_context);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Each value is cast to String, so a non-String value under one of these keys throws
		// ClassCastException.
		String headUrl = (String) adapterList.get(position).get(adapterKey[5]);
		String name = (String) adapterList.get(position).get(adapterKey[3]);
		String time = (String) adapterList.get(position).get(adapterKey[4]);
		// This local hides the context field, which is why the click listener names
		// CommentAdapter.this.context explicitly.
		String context = (String) adapterList.get(position).get(adapterKey[2]);
		imageLoader.displayImage(headUrl, holder.comment_head, options);
		holder.kommentaren_name.setText(name);
		holder.comment_time.setText(time);
		holder.healthy_baly_context.setText(context);
		
		// the row's own text view, not the holder bound last
		final MyTextView contentView = holder.healthy_baly_context;
		// A fresh listener is set on every bind, replacing the one a recycled row carried from its
		// previous position.
		holder.healthy_baly_context.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new CopyUtil(CommentAdapter.this.context, contentView,
						null, view, "2");
				
			}
		});
		
		return convertView;
	}
	
	
	
	private class ViewHolder {
		
		private ImageView comment_head;
		private MyTextView kommentaren_name;
		private MyTextView comment_time;
		private MyTextView healthy_baly_context;

	}

}
