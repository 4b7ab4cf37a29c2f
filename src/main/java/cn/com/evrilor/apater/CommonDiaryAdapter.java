/*
 * Binds diary entries to timeline rows showing content text, a picture, the day, the time and the
 * recipient name, with a year-month header above the first row of each month. getView reuses rows
 * through a ViewHolder kept in the view tag and picks placeholder image options from the entry's
 * random-image flag. It asks needTitle whether the entry's month differs from the previous entry's
 * month. The image loader and its listener come from setImageLoader, and the category id and
 * window manager come from setParams. getView and the more-recipients click use these, so both
 * setters must run before the list is shown.
 */
package cn.com.evrilor.apater;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.com.selsabex.custom_smile.ExpressionConstant;
import cn.com.evrilor.R;
import cn.com.evrilor.baby.activity.PublishedNameActivity;
import cn.com.evrilor.data_base.CommonDiaryListTable;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.Utils;

import com.minerix.xiner.bitmap.core.DisplayImageOptions;
import com.minerix.xiner.bitmap.core.ImageLoader;
import com.minerix.xiner.bitmap.core.listener.ImageLoadingListener;
import com.minerix.xiner.window.XinerWindowManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommonDiaryAdapter extends BaseAdapter {

	private LayoutInflater adapterInflater;
	private List<CommonDiaryListTable> adapterList;
	/**
	 * Stays null until setImageLoader is called, and getView calls it for every row.
	 */
	private ImageLoader imageLoader;
	private ImageLoadingListener animateFirstListener;
	private Context context;
	private String cateid = "";
	private DisplayImageOptions options;
	private DisplayImageOptions optionsRandomimg;
	private XinerWindowManager xinerWindowManager;

	public CommonDiaryAdapter(Context context, List<CommonDiaryListTable> list) {
		this.context = context;
		adapterList = list;
		adapterInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The two option sets differ only in the drawable shown while loading, for an empty URI
		// and on failure. Both decode to RGB_565 and cache in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.list_default_diagram1)
				.showImageOnFail(R.drawable.list_default_diagram1)
				.showImageOnLoading(R.drawable.list_default_diagram1)
				.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true).build();
		optionsRandomimg = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.list_default_diagram2)
				.showImageOnFail(R.drawable.list_default_diagram2)
				.showImageOnLoading(R.drawable.list_default_diagram2)
				.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true).build();
	}

	public void setImageLoader(ImageLoader imageLoader,
			ImageLoadingListener animateFirstListener) {
		this.imageLoader = imageLoader;
		this.animateFirstListener = animateFirstListener;
	}

	public void setParams(String cateid, XinerWindowManager xinerWindowManager) {
		this.cateid = cateid;
		this.xinerWindowManager = xinerWindowManager;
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
	public void updateList(List<CommonDiaryListTable> list) {
		this.adapterList = list;
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View view, ViewGroup group) {
		ViewHolder holder;
		// Views are looked up only when a new row is inflated; a recycled row hands back the
		// holder stored in its tag.
		if (view == null) {
			view = adapterInflater.inflate(R.layout.listitem_grow_diary, null);
			holder = new ViewHolder();
			holder.growDiaryTitleLayout = (RelativeLayout) view
					.findViewById(R.id.grow_diary_title_layout);
			holder.growDiaryTitleYear = (MyTextView) view
					.findViewById(R.id.grow_diary_title_year);
			holder.growDiaryDayText = (MyTextView) view
					.findViewById(R.id.grow_diary_day_text);
			holder.growDiaryContent = (MyTextView) view
					.findViewById(R.id.grow_diary_content);
			holder.growDiarContentLayout = (RelativeLayout) view
					.findViewById(R.id.diary_content_layout);
			holder.growDiaryTime = (MyTextView) view
					.findViewById(R.id.grow_diary_time);
			holder.growDiaryName = (MyTextView) view
					.findViewById(R.id.grow_diary_name);
			holder.growDiaryImage = (ImageView) view.findViewById(R.id.grow_diary_image);
			holder.growDiaryMoreImg = (ImageView) view
					.findViewById(R.id.grow_diary_more_img);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		String content = adapterList.get(position).getContent();
		String time = adapterList.get(position).getMytime();
		String picUrl = adapterList.get(position).getPic();

		adapterList.get(position).getVoice();

		// 只有图片、语音标记时以提示色显示
		if ("[图片]".equals(content) || "[语音]".equals(content)
				|| "[图片][语音]".equals(content)) {
			// Content exactly equal to one of the three marker strings is shown as is in the hint
			// colour. Anything else uses the black text colour and goes through
			// ExpressionConstant.formatSmiles.
			holder.growDiaryContent.setTextColor(context.getResources()
					.getColor(R.color.orange_backgroup_ff));
			holder.growDiaryContent.setText(content);
		} else {
			holder.growDiaryContent.setTextColor(context.getResources()
					.getColor(R.color.black_text_color));
			holder.growDiaryContent.setText(ExpressionConstant.formatSmiles(
					content, context));
		}

		// 根据是否随机图选择默认图
		if ("0".equals(adapterList.get(position).getRandomimg())) {
			// A random-image flag of exactly "0" uses the first placeholder set; any other value,
			// null included, uses the random-image set.
			imageLoader.displayImage(picUrl, holder.growDiaryImage, options,
					animateFirstListener);
		} else {
			imageLoader.displayImage(picUrl, holder.growDiaryImage,
					optionsRandomimg, animateFirstListener);
		}
		// 抄送人员名字加载
		String name = adapterList.get(position).getPupName();
		// A name of exactly "+1" swaps the name text for the more icon. Both branches set the
		// visibility of both views, so a recycled row does not keep the previous entry's state.
		if ("+1".equals(name)) {
			holder.growDiaryMoreImg.setVisibility(View.VISIBLE);
			holder.growDiaryName.setVisibility(View.GONE);
		} else {
			holder.growDiaryMoreImg.setVisibility(View.GONE);
			holder.growDiaryName.setVisibility(View.VISIBLE);
			holder.growDiaryName.setText(name);
		}

		// The same time string is formatted three ways: year and month for the header, day of
		// month for the left column, and hour and minute for the right.
		String titleTime = Utils.formatTime(time, "yyyy年MM月");
		String leftMonth = Utils.formatTime(time, "dd");
		String rightTime = Utils.formatTime(time, "HH:mm");
		// The header's visibility is set in both branches so a recycled row never keeps a header
		// that belonged to another position.
		if (needTitle(position)) {
			holder.growDiaryTitleLayout.setVisibility(View.VISIBLE);
			holder.growDiaryTitleYear.setText(titleTime);
		} else {
			holder.growDiaryTitleLayout.setVisibility(View.GONE);
		}
		// A new listener is attached on every bind and captures the current position, so a
		// recycled row opens the recipients of the entry it now shows. The ridArr is read at click
		// time, from whatever list the adapter holds then.
		holder.growDiaryMoreImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 抄送人员
				Map<String, Object> intentMap = new HashMap<String, Object>();
				String idArr = adapterList.get(position).getRidArr();
				intentMap.put("cateid", cateid);
				intentMap.put("idArr", idArr);
				// The context is cast to Activity here, so the adapter must be built with an
				// Activity for this click to work.
				xinerWindowManager.WindowIntentForWard((Activity) context,
						PublishedNameActivity.class, XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true, intentMap);
			}
		});

		holder.growDiaryTime.setText(rightTime);
		holder.growDiaryDayText.setText(leftMonth);

		return view;
	}

	/**
	 * Holds the row's views between binds; it is stored in and read back from the view tag.
	 */
	public class ViewHolder {
		private RelativeLayout growDiaryTitleLayout;
		private MyTextView growDiaryTitleYear;
		private MyTextView growDiaryDayText;
		private MyTextView growDiaryContent;
		private RelativeLayout growDiarContentLayout;
		private MyTextView growDiaryTime;
		private MyTextView growDiaryName;
		private ImageView growDiaryImage;
		private ImageView growDiaryMoreImg;
	}

	/**
	 * 读取当前position的时间和前一个position的时间判断是否需要加title
	 * 
	 * @param position
	 * @return
	 */
	public boolean needTitle(int position) {
		// The first row always gets a header, and a negative position never does.
		if (position == 0) {
			return true;
		} else if (position < 0) {
			return false;
		}
		// For position 3, entries 3 and 2 are formatted to year and month and compared, and a
		// header appears only when those strings differ.
		String mCurDate = adapterList.get(position).getMytime();
		String mPreDate = adapterList.get(position - 1).getMytime();
		if (!TextUtils.isEmpty(mCurDate) && !TextUtils.isEmpty(mPreDate)) {
			// 获取当前Item的时间文本
			String curDate = Utils.formatTime(mCurDate, "yyyy年MM月");
			// 获取前一个Item的时间文本
			String preDate = Utils.formatTime(mPreDate, "yyyy年MM月");
			// 比较两个时间是否相等
			return !curDate.equals(preDate);
		} else {
			// If either time string is empty, no header is shown, even when the entry begins a new
			// month.
			return false;
		}
	}

}
