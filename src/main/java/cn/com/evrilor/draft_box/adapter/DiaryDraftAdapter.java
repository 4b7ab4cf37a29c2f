/*
 * Binds a list of baby diary drafts to rows with two alternative layouts: one for drafts with
 * pictures and one for drafts without. getView chooses the layout by whether picarr is empty, then
 * fills the text, time and publisher name. When there is no text, a tag such as "[图片]" or "[语音]"
 * shown in orange stands in for it. Picture rows load the first listed image through the
 * ImageLoader supplied by setImageLoader, so that call must come before such rows are drawn.
 * upDataList swaps in a new list and redraws.
 */
package cn.com.evrilor.draft_box.adapter;

import android.annotation.SuppressLint;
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
import cn.com.evrilor.data_base.DiaryDraftTable;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.Utils;

import com.minerix.xiner.bitmap.core.DisplayImageOptions;
import com.minerix.xiner.bitmap.core.ImageLoader;
import com.minerix.xiner.bitmap.core.listener.ImageLoadingListener;

import java.io.File;
import java.util.List;

/**
 * @说明 宝宝日记
 */

@SuppressLint("ResourceAsColor")
public class DiaryDraftAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context context;
	/**
	 * Replaced by upDataList; getCount and getView read it directly, so it must not be null.
	 */
	private List<DiaryDraftTable> adapterList;

	/**
	 * Stays null until setImageLoader is called; only the picture branch of getView uses it,
	 * together with animateFirstListener.
	 */
	protected ImageLoader imageLoader;

	private ImageLoadingListener animateFirstListener;
	private DisplayImageOptions options;

	public DiaryDraftAdapter(Context context, List<DiaryDraftTable> list) {

		this.context = context;
		this.adapterList = list;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The same placeholder drawable covers loading, an empty URI and a failed load; images are
		// cached in memory and on disk, and RGB_565 stores 2 bytes per pixel.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.list_default_diagram2)
				.showImageForEmptyUri(R.drawable.list_default_diagram2)
				.showImageOnFail(R.drawable.list_default_diagram2)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	public void setImageLoader(ImageLoader imageLoader,
			ImageLoadingListener animateFirstListener) {
		this.imageLoader = imageLoader;
		this.animateFirstListener = animateFirstListener;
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
		// The row id is just the position, so ids change when the list changes.
		return position;
	}

	/**
	 * Keeps the passed list itself rather than a copy, then tells the ListView to redraw every
	 * row.
	 */
	public void upDataList(List<DiaryDraftTable> list) {
		adapterList = list;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows carry their looked-up child views in the tag, so findViewById runs only
		// when a row is first inflated.
		final ViewHodler hodler;
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.listitem_diary_draft, null);
			hodler = new ViewHodler();
			hodler.diary_draft_content = (MyTextView) convertView
					.findViewById(R.id.diary_draft_content);
			hodler.diaryDraftHaveLayout = (RelativeLayout) convertView
					.findViewById(R.id.diary_draft_have_layout);
			hodler.diaryDraftName = (MyTextView) convertView
					.findViewById(R.id.diary_draft_name);
			hodler.diaryDraftTime = (MyTextView) convertView
					.findViewById(R.id.diary_draft_time);
			hodler.diary_draft_image = (ImageView) convertView
					.findViewById(R.id.diary_draft_image);
			hodler.diaryDraftMoreImg = (ImageView) convertView
					.findViewById(R.id.diary_draft_more_img);
			hodler.diaryDraftNoTime = (MyTextView) convertView
					.findViewById(R.id.diary_draft_no_time);
			hodler.diaryDraftNoLayout = (RelativeLayout) convertView
					.findViewById(R.id.diary_draft_no_layout);
			hodler.diaryDraftMoreNoImg = (ImageView) convertView
					.findViewById(R.id.diary_draft_more_no_img);
			hodler.diaryDraftNoName = (MyTextView) convertView
					.findViewById(R.id.diary_draft_no_name);
			hodler.diaryDraftNoContent = (MyTextView) convertView
					.findViewById(R.id.diary_draft_no_content);
			convertView.setTag(hodler);
		} else {
			hodler = (ViewHodler) convertView.getTag();
		}
		String content = adapterList.get(position).getContent();
		String pupName = adapterList.get(position).getPubname();
		String time = adapterList.get(position).getTime();
		String voice = adapterList.get(position).getVoice();
		
		// The formatted time goes into the picture layout's time view in both branches; the
		// no-picture branch also copies it into its own time view.
		time = Utils.formatTime(time, "yyyy-MM-dd HH:mm");
		hodler.diaryDraftTime.setText(time);
		
		final String imageUrl = adapterList.get(position).getPicarr();
		// An empty picarr selects the no-picture layout. Both branches set the visibility of both
		// layouts and name views, because a recycled row may still show the other state.
		if(TextUtils.isEmpty(imageUrl)){
			hodler.diaryDraftNoLayout.setVisibility(View.VISIBLE);
			hodler.diaryDraftHaveLayout.setVisibility(View.GONE);
			
			// With no text, a voice draft shows "[语音]" in orange; with no text and no voice, an
			// empty string is shown.
			if(TextUtils.isEmpty(content)){
				String contentStr = "";
				if (!TextUtils.isEmpty(voice)) {
					contentStr += "[语音]";
				}
				hodler.diaryDraftNoContent.setTextColor(context.getResources()
						.getColor(R.color.orange_backgroup_ff));
				hodler.diaryDraftNoContent.setText(contentStr);
			} else{
				hodler.diaryDraftNoContent.setTextColor(context.getResources()
						.getColor(R.color.list_text_color));
				hodler.diaryDraftNoContent.setText(Constant.formatSmiles(
						content, context));
			}
			hodler.diaryDraftNoTime.setText(time);
			
			if (!TextUtils.isEmpty(pupName)) {
				if (pupName.contains(",")) {
					// String.split drops trailing empty strings, so "A,B" gives 2 parts and shows
					// the "more" icon, while "A," gives 1 part and the whole raw string "A," is
					// shown as the name.
					String[] pubNaArr = pupName.split(",");
					if (pubNaArr.length > 1) {
						hodler.diaryDraftMoreNoImg.setVisibility(View.VISIBLE);
						hodler.diaryDraftNoName.setVisibility(View.GONE);
					} else {
						hodler.diaryDraftMoreNoImg.setVisibility(View.GONE);
						hodler.diaryDraftNoName.setText(adapterList.get(position)
								.getPubname());
						hodler.diaryDraftNoName.setVisibility(View.VISIBLE);
					}
				} else {
					hodler.diaryDraftMoreNoImg.setVisibility(View.GONE);
					hodler.diaryDraftNoName.setText(adapterList.get(position)
							.getPubname());
					hodler.diaryDraftNoName.setVisibility(View.VISIBLE);
				}
			} else {
				// An empty publisher name falls back to Constant.BABYNAME.
				hodler.diaryDraftMoreNoImg.setVisibility(View.GONE);
				hodler.diaryDraftNoName.setText(Constant.BABYNAME);
				hodler.diaryDraftNoName.setVisibility(View.VISIBLE);
			}
			
		} else {
			hodler.diaryDraftNoLayout.setVisibility(View.GONE);
			hodler.diaryDraftHaveLayout.setVisibility(View.VISIBLE);
			
			if(TextUtils.isEmpty(content)){
				String contentStr = "";
				// This check is always true here, since this branch is reached only with a
				// non-empty imageUrl; for example, a voice draft with no text shows "[图片][语音]".
				if (!TextUtils.isEmpty(imageUrl)) {
					contentStr += "[图片]";
				}
				if (!TextUtils.isEmpty(voice)) {
					contentStr += "[语音]";
				}
				hodler.diary_draft_content.setTextColor(context.getResources()
						.getColor(R.color.orange_backgroup_ff));
				hodler.diary_draft_content.setText(contentStr);
			} else{
				hodler.diary_draft_content.setTextColor(context.getResources()
						.getColor(R.color.list_text_color));
				hodler.diary_draft_content.setText(Constant.formatSmiles(
						content, context));
			}
			
			String images = imageUrl;
			// Only the first entry is displayed; for example, "x.jpg,y.jpg" becomes "x.jpg".
			if (imageUrl.contains(",")) {
				String[] imageUrlAry = imageUrl.split(",");
				images = imageUrlAry[0];
			}
			File file = new File(images);
			if (file.exists()) {
				imageLoader.displayImage("file://" + images,
						hodler.diary_draft_image, options, animateFirstListener);
			} else {

				String image = Utils.getWholeResourcePath(context, images, 0,
						0);
				imageLoader.displayImage(image, hodler.diary_draft_image,
						options, animateFirstListener);
			}
			// The same name rule as the no-picture branch, applied to the picture layout's name
			// and "more" icon.
			if (!TextUtils.isEmpty(pupName)) {
				if (pupName.contains(",")) {
					String[] pubNaArr = pupName.split(",");
					if (pubNaArr.length > 1) {
						hodler.diaryDraftMoreImg.setVisibility(View.VISIBLE);
						hodler.diaryDraftName.setVisibility(View.GONE);
					} else {
						hodler.diaryDraftMoreImg.setVisibility(View.GONE);
						hodler.diaryDraftName.setText(adapterList.get(position)
								.getPubname());
						hodler.diaryDraftName.setVisibility(View.VISIBLE);
					}
				} else {
					hodler.diaryDraftMoreImg.setVisibility(View.GONE);
					hodler.diaryDraftName.setText(adapterList.get(position)
							.getPubname());
					hodler.diaryDraftName.setVisibility(View.VISIBLE);
				}
			} else {
				hodler.diaryDraftMoreImg.setVisibility(View.GONE);
				hodler.diaryDraftName.setText(Constant.BABYNAME);
				hodler.diaryDraftName.setVisibility(View.VISIBLE);
			}
			
		}
		return convertView;
	}

	/**
	 * Holds the views of both layouts, since one inflated row contains both and getView switches
	 * between them.
	 */
	private class ViewHodler {

		private MyTextView diary_draft_content, diaryDraftName, diaryDraftTime,
				diaryDraftNoTime, diaryDraftNoName, diaryDraftNoContent;
		private ImageView diary_draft_image, diaryDraftMoreImg,
				diaryDraftMoreNoImg;
		private RelativeLayout diaryDraftHaveLayout, diaryDraftNoLayout;

	}
}
