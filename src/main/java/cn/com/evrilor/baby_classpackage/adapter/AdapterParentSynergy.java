/*
 * Binds ParentsAccompanyDB entries to rows grouped by week, with a header showing the week number
 * and its date. getView reuses rows through the HolderView tag. It colours the title by read
 * status, shortens the content, and loads the picture with a placeholder set chosen by
 * getRendomimg. needTitle compares the weektime of adjacent entries, so a header appears on the
 * first row of each run of entries with the same weektime.
 */
package cn.com.evrilor.baby_classpackage.adapter;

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
import cn.com.evrilor.baby_classpackage.protocol.ParentsAccompanyDB;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.Utils;

import com.minerix.xiner.bitmap.core.DisplayImageOptions;
import com.minerix.xiner.bitmap.core.ImageLoader;

import java.util.List;

public class AdapterParentSynergy extends BaseAdapter {

	/**
	 * Held by reference and replaced by updataList, which also triggers a redraw.
	 */
	private List<ParentsAccompanyDB> list;
	private Context context;
	private LayoutInflater inflater;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * The two option sets differ only in their placeholder drawable and are chosen per row by
	 * getRendomimg.
	 */
	private DisplayImageOptions options;
	private DisplayImageOptions optionsRendomimg;

	public AdapterParentSynergy(Context mcontext, List<ParentsAccompanyDB> mlist) {
		this.list = mlist;
		this.context = mcontext;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// ImageLoader加载图片
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.list_default_diagram1)
				.showImageForEmptyUri(R.drawable.list_default_diagram1)
				.showImageOnFail(R.drawable.list_default_diagram1)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		optionsRendomimg = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.list_default_diagram2)
				.showImageForEmptyUri(R.drawable.list_default_diagram2)
				.showImageOnFail(R.drawable.list_default_diagram2)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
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
		// The id is the position, not a stable entry id.
		return position;
	}

	public void updataList(List<ParentsAccompanyDB> mlist) {
		list = mlist;
		notifyDataSetChanged();
	}

	// 子项布局
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		HolderView holder;
		// A new row is inflated only when there is none to recycle; otherwise the holder comes
		// from the tag.
		if (convertView == null) {
			convertView = this.inflater.inflate(
					R.layout.listitem_parents_accompany, null);
			holder = new HolderView();
			holder.parentSynergy_title = (MyTextView) convertView
					.findViewById(R.id.parentSynergy_title);
			holder.parentSynergy_content = (MyTextView) convertView
					.findViewById(R.id.parentSynergy_content);
			holder.parentSynergy_img = (ImageView) convertView
					.findViewById(R.id.parentSynergy_img);
			holder.parentSynergy_time_title = (RelativeLayout) convertView
					.findViewById(R.id.parentSynergy_time_title);
			holder.parentSynergy_time = (MyTextView) convertView
					.findViewById(R.id.parentSynergy_time);
			holder.parentSynergy_week = (MyTextView) convertView
					.findViewById(R.id.parentSynergy_week);

			convertView.setTag(holder);
		} else {
			holder = (HolderView) convertView.getTag();
		}

		String weekStr = list.get(position).getShowweek();
		String timeStr = list.get(position).getWeektime();

		if (needTitle(position)) {
			holder.parentSynergy_time_title.setVisibility(View.VISIBLE);
			// For example, a showweek of "5" shows as "第 5 周".
			holder.parentSynergy_week.setText("第 " + weekStr + " 周");
			holder.parentSynergy_time
					.setText(Utils.formatTime(timeStr, "yyyy-MM-dd"));
		} else {
			// The header is hidden explicitly because a recycled row may have shown one.
			holder.parentSynergy_time_title.setVisibility(View.GONE);
		}

		String titleStr = list.get(position).getTypename();
		String contentTitle = list.get(position).getTitle();

		// A read status of "1" uses one gray and any other value uses the other.
		if ("1".equals(list.get(position).getReadstatus())) {
			holder.parentSynergy_title.setTextColor(context
					.getResources().getColor(
							R.color.gray_background_36));
		} else {
			holder.parentSynergy_title.setTextColor(context
					.getResources().getColor(
							R.color.gray_background_61));
		}

		// Shown as "【typename】title"; a null part shows as "null".
		holder.parentSynergy_title.setText("【" + titleStr + "】" + contentTitle);

		String contentStr = list.get(position).getContent();
		String mContent = "";

		
		// Content longer than 26 characters keeps its first 25 plus "...", so 30 characters become
		// 28. Content of exactly 26 characters is kept whole, and empty or null content becomes
		// "".
		if (!TextUtils.isEmpty(contentStr)) {
			mContent = contentStr;
			if (mContent.length() > 26) {
				mContent = mContent.substring(0, 25);
				mContent = mContent + "...";
			}
		}
		holder.parentSynergy_content.setText(Constant.formatSmiles(mContent,context));

		String getPic = list.get(position).getPic();
		// A null or empty picture address becomes "", so the loader always receives a non-null
		// string.
		if (TextUtils.isEmpty(getPic)) {
			getPic = "";
		}
		if ("0".equals(list.get(position).getRendomimg())) {
			imageLoader.displayImage(getPic, holder.parentSynergy_img, options);
		} else {
			imageLoader.displayImage(getPic, holder.parentSynergy_img,
					optionsRendomimg);
		}

		return convertView;
	}

	// 用于判断是否需要显示日期
	private boolean needTitle(int position) {
		// 第一个元素，必须添加日期标题
		if (position == 0) {
			// The first row always starts a week block.
			return true;
		}
		// position 无效，不显示日期标题
		if (position < 0) {
			return false;
		}

		// 比较当前位置的元素与前一位置的元素，对应日期是否一致
		String currentDateStr = list.get(position).getWeektime();
		// Safe because position is at least 1 here.
		String previousDateStr = list.get(position - 1).getWeektime();
		// 如果一致，表示都在同一日期块中，无需显示日期Title
		// 如果不一致，当前位置元素要显示日期Title
		if (!TextUtils.isEmpty(currentDateStr)
				&& !TextUtils.isEmpty(previousDateStr)) {
			// A header appears only when the two weektime strings differ exactly.
			return !TextUtils.isEmpty(currentDateStr)
					&& !TextUtils.isEmpty(previousDateStr)
					&& !currentDateStr.equals(previousDateStr) ? true : false;
		} else {
			return false;
		}
	}

	// 子项布局
	public class HolderView {
		MyTextView parentSynergy_title;
		MyTextView parentSynergy_content;
		ImageView parentSynergy_img;
		RelativeLayout parentSynergy_time_title;
		MyTextView parentSynergy_time;
		MyTextView parentSynergy_week;
	}
}
