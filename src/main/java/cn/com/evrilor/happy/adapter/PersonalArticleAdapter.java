/*
 * Lists articles from maps read at key positions 1, 2, 4 and 5: an optional image, title, time and
 * optional content. With an image URL, the image view is shown. A loading listener then shows a
 * placeholder layout while loading or after failure, and hides it once the bitmap arrives. Without
 * a URL, the image and the placeholder are both hidden, and empty content hides the content view.
 * Rows reuse a tagged ViewHolder, and updateList swaps the data and redraws.
 */
package cn.com.evrilor.happy.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.com.evrilor.R;
import cn.com.evrilor.utils.MyTextView;

import com.minerix.xiner.bitmap.core.DisplayImageOptions;
import com.minerix.xiner.bitmap.core.ImageLoader;
import com.minerix.xiner.bitmap.core.assist.FailReason;
import com.minerix.xiner.bitmap.core.assist.ImageScaleType;
import com.minerix.xiner.bitmap.core.listener.SimpleImageLoadingListener;

import java.util.List;
import java.util.Map;

/**
 * 我的文章
 * 
 */
public class PersonalArticleAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, Object>> adapterList;
	private LayoutInflater adapterInflater;
	private DisplayImageOptions options;
	private ImageLoader imageLoader;
	private String[] adapterKey;
	public PersonalArticleAdapter(Context context, List<Map<String, Object>> list,
			String[] key, ImageLoader imageLoader) {
		this.context = context;
		this.adapterList = list;
		this.imageLoader = imageLoader;
		this.adapterKey = key;
		adapterInflater = (LayoutInflater)context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Plain white is used for the loading, empty-URI and failure states. EXACTLY_STRETCHED
		// scales the bitmap to the target view's exact size. Caching, EXIF handling and the
		// RGB_565 format match the other list adapters.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.color.white_color) 
		.showImageForEmptyUri(R.color.white_color)
	.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
		.showImageOnFail(R.color.white_color)
		.cacheInMemory(true).cacheOnDisk(true)
		.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
		.build();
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
		ViewHolder holder = null;;
		if (convertView == null) {
			convertView = adapterInflater.inflate(R.layout.listitem_personal_article, null);
			holder = new ViewHolder();
			holder.personalArticleImg = (ImageView)convertView.findViewById(R.id.personal_article_img);
			holder.personalArticleTitle = (MyTextView)convertView.findViewById(R.id.personal_article_title);
			holder.personalArticleTime = (MyTextView)convertView.findViewById(R.id.personal_article_time);
			holder.personalArticleContent = (MyTextView)convertView.findViewById(R.id.personal_article_content);
			holder.one_bigimg_static_figure_layout = (RelativeLayout) convertView.findViewById(R.id.one_bigimg_static_figure_layout);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The anonymous listener below can only reference a final variable, so the holder is
		// copied here.
		final ViewHolder tmepHolder = holder;
		// The key array needs at least six entries, since index 5 (content) is the highest read.
		String imageUrl =  (String) adapterList.get(position).get(adapterKey[1]);
		String title = (String) adapterList.get(position).get(adapterKey[2]);
		String time = (String) adapterList.get(position).get(adapterKey[4]);
		String content = (String) adapterList.get(position).get(adapterKey[5]);
		// The image path is taken only for a non-empty URL. Its visibility is set on each bind
		// because a recycled row may have hidden it.
		if(!TextUtils.isEmpty(imageUrl)){
			holder.personalArticleImg.setVisibility(View.VISIBLE);
			imageLoader.displayImage(imageUrl, holder.personalArticleImg, options, new SimpleImageLoadingListener(){

				@Override
				public void onLoadingStarted(String imageUri, View view) {
					// The placeholder layout covers the image area until the bitmap is ready.
					tmepHolder.one_bigimg_static_figure_layout.setVisibility(View.VISIBLE);
					
				}

				@Override
				public void onLoadingFailed(String imageUri, View view,
						FailReason failReason) {
					// On failure the placeholder stays visible, so the row keeps a filled image
					// area.
					tmepHolder.one_bigimg_static_figure_layout.setVisibility(View.VISIBLE);
				}

				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage) {
					// Once the bitmap is shown, the placeholder is removed.
					tmepHolder.one_bigimg_static_figure_layout.setVisibility(View.GONE);
					
				}
				
			});
		}else{
			// With no URL there is nothing to load, so the image area disappears entirely.
			holder.personalArticleImg.setVisibility(View.GONE);
			tmepHolder.one_bigimg_static_figure_layout.setVisibility(View.GONE);
		}
		holder.personalArticleTitle.setText(title);
		holder.personalArticleTime.setText(time);
		// Text is set only when content exists. A hidden view may still hold an earlier row's
		// text, but it is not visible.
		if(TextUtils.isEmpty(content)){
			holder.personalArticleContent.setVisibility(View.GONE);
		}else{
			holder.personalArticleContent.setText(content);
			holder.personalArticleContent.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	private class ViewHolder {
		private ImageView personalArticleImg;
		private MyTextView personalArticleTitle;
		private MyTextView personalArticleTime;
		private MyTextView personalArticleContent;
		private RelativeLayout one_bigimg_static_figure_layout;
		
	}
}
