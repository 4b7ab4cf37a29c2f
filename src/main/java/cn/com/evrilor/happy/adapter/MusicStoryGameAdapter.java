/*
 * Lists story items from maps addressed by key positions 1 to 4: a cover image, title, time and a
 * comment count. The count and its icon are hidden when the count is the string "0". The
 * constructor builds one set of image options that every row shares. Rows reuse a ViewHolder kept
 * in the view tag, and updateList swaps the data and redraws.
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

import cn.com.evrilor.R;
import cn.com.evrilor.utils.MyTextView;

import com.minerix.xiner.bitmap.core.DisplayImageOptions;
import com.minerix.xiner.bitmap.core.ImageLoader;

import java.util.List;
import java.util.Map;

/**
 * 音 乐 故 事 会
 * 
 */
public class MusicStoryGameAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, Object>> adapterList;
	private LayoutInflater adapterInflater;
	private DisplayImageOptions options;
	private ImageLoader imageLoader;
	private String[] adapterKey;
	public MusicStoryGameAdapter(Context context, List<Map<String, Object>> list,
			String[] key, ImageLoader imageLoader) {
		this.context = context;
		this.adapterList = list;
		this.adapterKey = key;
		this.imageLoader = imageLoader;
		adapterInflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The same placeholder drawable is shown while loading, for an empty URI and on failure.
		// Images are cached in memory and on disk, and EXIF orientation is honoured. RGB_565
		// stores 2 bytes per pixel instead of 4 for ARGB_8888.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.list_default_diagram2) 
		.showImageForEmptyUri(R.drawable.list_default_diagram2)
		.showImageOnFail(R.drawable.list_default_diagram2)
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
		ViewHolder holder;
		if (convertView == null) {
			convertView = adapterInflater.inflate(R.layout.listitem_music_story_game, null);
			holder = new ViewHolder();
			holder.musicStoryGameImg = (ImageView)convertView.findViewById(R.id.music_story_game_img);
			holder.musicStoryGameTitle = (MyTextView)convertView.findViewById(R.id.music_story_game_title);
			holder.musicStoryGameCommentImg = (ImageView)convertView.findViewById(R.id.music_story_game_comment_img);
			holder.musicStoryGameCommentNum = (MyTextView)convertView.findViewById(R.id.music_story_game_comment_num);
			holder.musicStoryGameCommentTime = (MyTextView)convertView.findViewById(R.id.music_story_game_comment_time);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Index 3 holds the image URL; a null or empty value is turned into "" before loading.
		String imageUrl = (String) adapterList.get(position).get(adapterKey[3]);
		if(TextUtils.isEmpty(imageUrl)){
			imageUrl = "";
		}
		imageLoader.displayImage(imageUrl, holder.musicStoryGameImg, options);
		// Index 1 is the title, 4 the comment count and 2 the time, so the key array needs at
		// least five entries.
		String title = (String) adapterList.get(position).get(adapterKey[1]);
		String commentNum = (String) adapterList.get(position).get(adapterKey[4]);
		String commentTime = (String) adapterList.get(position).get(adapterKey[2]);
		// Only the exact string "0" hides count and icon. Any other value, including null or "00",
		// shows both. Both branches set visibility because recycled rows keep earlier state.
		if("0".equals(commentNum)){
			holder.musicStoryGameCommentNum.setVisibility(View.GONE);
			holder.musicStoryGameCommentImg.setVisibility(View.GONE);
		}else{
			holder.musicStoryGameCommentNum.setVisibility(View.VISIBLE);
			holder.musicStoryGameCommentNum.setText(commentNum);
			holder.musicStoryGameCommentImg.setVisibility(View.VISIBLE);
		}
		holder.musicStoryGameTitle.setText(title);
		holder.musicStoryGameCommentTime.setText(commentTime);
		return convertView;
	}
	private class ViewHolder {
		private ImageView musicStoryGameImg;
		private MyTextView musicStoryGameTitle;
		private MyTextView musicStoryGameCommentTime;
		private ImageView musicStoryGameCommentImg;
		private MyTextView musicStoryGameCommentNum;
	}

}
