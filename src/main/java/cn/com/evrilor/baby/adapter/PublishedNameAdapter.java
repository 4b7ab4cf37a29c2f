/*
 * Binds map rows to list items that show a round head image and a name, reading the image URL from
 * adapterKey[2] and the name from adapterKey[1]. Images go through the ImageLoader and listener
 * passed to setImageLoader, which must be called before the list draws its first row. Head display
 * options are fetched once in the constructor. Rows are recycled through a ViewHolder kept in each
 * view's tag, and updateList swaps the backing list and triggers a redraw.
 */
package cn.com.evrilor.baby.adapter;

import android.content.Context;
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
import com.minerix.xiner.bitmap.core.listener.ImageLoadingListener;

import java.util.List;
import java.util.Map;

public class PublishedNameAdapter extends BaseAdapter {
	private List<Map<String, Object>> adapterList;
	private String[] adapterKey;
	private LayoutInflater adapterInflater;
	private DisplayImageOptions options;
	private ImageLoader imageLoader;
	private ImageLoadingListener animateFirstListener;

	protected CircleImageViewOptions circleImageViewOptions = CircleImageViewOptions.getInstance();
	private Context context;

	public PublishedNameAdapter(Context context,
			List<Map<String, Object>> adapterList, String[] adapterKey) {
		this.context=context;
		this.adapterList = adapterList;
		this.adapterKey = adapterKey;
		this.adapterInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		options=circleImageViewOptions.getOptionsHead(true);
	}

	/**
	 * This must run before any getView call, because getView dereferences imageLoader and the
	 * field starts as null.
	 */
	public void setImageLoader(ImageLoader imageLoader,ImageLoadingListener animateFirstListener){
		this.imageLoader=imageLoader;
		this.animateFirstListener=animateFirstListener;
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

	public void updateList(List<Map<String, Object>> newadapterList) {
		adapterList = newadapterList;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Only a fresh row is inflated and has its child views looked up; a recycled row reuses
		// the holder stored by setTag.
		if (view == null) {
			viewHolder = new ViewHolder();
			view = adapterInflater.inflate(R.layout.listitem_puplish_name,	null);
			viewHolder.puplishedNameImg = (ImageView) view.findViewById(R.id.puplished_name_img);
			viewHolder.puplishedNameText = (MyTextView) view.findViewById(R.id.puplished_name_text);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		
		// The values are cast to String, so a row holding another type under these keys throws
		// ClassCastException. adapterKey needs at least three entries.
		String headImgUrl = (String) adapterList.get(position).get(
				adapterKey[2]); // 获取小孩头像
		String name = (String) adapterList.get(position).get(adapterKey[1]);// 获取昵称
		imageLoader.displayImage(headImgUrl, viewHolder.puplishedNameImg,options,animateFirstListener);
		viewHolder.puplishedNameText.setText(name);
		return view;
	}

	private class ViewHolder {
		private ImageView puplishedNameImg;
		private MyTextView puplishedNameText;
	}
}
