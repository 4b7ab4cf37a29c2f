/*
 * Binds saved diary drafts to rows that hold two layouts in one item view: a text-only layout when
 * the draft has no picture list, and a picture layout otherwise. getView reuses rows through the
 * holder in the view tag and fills the shared date-and-time text. It then shows one layout, hides
 * the other, and fills that layout's content and recipient, plus the first picture for the picture
 * layout. Pictures load from the local file when it exists, and otherwise from the path that
 * Utils.getWholeResourcePath returns. upDataList replaces the backing list and refreshes the list
 * view.
 */
package cn.com.evrilor.apater;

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

import java.io.File;
import java.util.List;

@SuppressLint("ResourceAsColor")
public class DiaryDraftAdapter extends BaseAdapter {

	private List<DiaryDraftTable> adapterList;
	private Context context;
	private LayoutInflater inflater;
	/**
	 * One loader instance is held in a static field and shared by every adapter of this class.
	 */
	protected static ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

	public DiaryDraftAdapter(Context context, List<DiaryDraftTable> adapterList) {
		this.context = context;
		this.adapterList = adapterList;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// One placeholder drawable covers loading, an empty URI and failure. Images decode to
		// RGB_565 and are cached in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.list_default_diagram2)
				.showImageForEmptyUri(R.drawable.list_default_diagram2)
				.showImageOnFail(R.drawable.list_default_diagram2)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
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
	public void upDataList(List<DiaryDraftTable> list) {
		this.adapterList = list;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHodler hodler;
		// Views for both layouts are looked up once per inflated row; a recycled row reuses the
		// holder stored in its tag.
		if (view == null) {
			view = inflater.inflate(R.layout.listitem_diary_draft, null);
			hodler = new ViewHodler();
			hodler.diary_draft_content = (MyTextView) view
					.findViewById(R.id.diary_draft_content);
			hodler.diaryDraftHaveLayout = (RelativeLayout) view
					.findViewById(R.id.diary_draft_have_layout);
			hodler.diaryDraftName = (MyTextView) view
					.findViewById(R.id.diary_draft_name);
			hodler.diaryDraftTime = (MyTextView) view
					.findViewById(R.id.diary_draft_time);
			hodler.diary_draft_image = (ImageView) view
					.findViewById(R.id.diary_draft_image);
			hodler.diaryDraftMoreImg = (ImageView) view
					.findViewById(R.id.diary_draft_more_img);
			hodler.diaryDraftNoTime = (MyTextView) view
					.findViewById(R.id.diary_draft_no_time);
			hodler.diaryDraftNoLayout = (RelativeLayout) view
					.findViewById(R.id.diary_draft_no_layout);
			hodler.diaryDraftMoreNoImg = (ImageView) view
					.findViewById(R.id.diary_draft_more_no_img);
			hodler.diaryDraftNoName = (MyTextView) view
					.findViewById(R.id.diary_draft_no_name);
			hodler.diaryDraftNoContent = (MyTextView) view
					.findViewById(R.id.diary_draft_no_content);
			view.setTag(hodler);
		} else {
			hodler = (ViewHodler) view.getTag();
		}
		String content = adapterList.get(position).getContent();
		String pupName = adapterList.get(position).getPubname();
		String time = adapterList.get(position).getTime();
		String date = adapterList.get(position).getDate();
		String voice = adapterList.get(position).getVoice();
		// Date and time are joined with one space, and the same text is also set on the no-picture
		// layout's time view further down.
		hodler.diaryDraftTime.setText(date + " " + time);
		String imageUrl = adapterList.get(position).getPicarr();
		// 为空时，无图片
		if (TextUtils.isEmpty(imageUrl)) {

			// Both layouts exist in every row, so each branch sets the visibility of both;
			// otherwise a recycled row could show two layouts at once.
			hodler.diaryDraftNoLayout.setVisibility(View.VISIBLE);
			hodler.diaryDraftHaveLayout.setVisibility(View.GONE);
			// 判断文字是否为空
			if (TextUtils.isEmpty(content)) {
				// 判断是否有语音
				String contentStr = "";
				// With no text and no voice the placeholder stays an empty string, so the content
				// view is blank in the hint colour.
				if (!TextUtils.isEmpty(voice)) {
					contentStr = contentStr + "[语音]";
				}
				hodler.diaryDraftNoContent.setTextColor(context.getResources()
						.getColor(R.color.orange_backgroup_ff));
				hodler.diaryDraftNoContent.setText(contentStr);
			} else {
				// Real text uses the list text colour and is passed through Constant.formatSmiles.
				hodler.diaryDraftNoContent.setTextColor(context.getResources()
						.getColor(R.color.list_text_color));
				hodler.diaryDraftNoContent.setText(Constant.formatSmiles(
						content, context));
			}
			hodler.diaryDraftNoTime.setText(date + " " + time);
			// 发送给谁
			if (!TextUtils.isEmpty(pupName)) {
				// Recipients are comma-separated. "a,b" splits into two parts and shows the more
				// icon. "a," splits to just "a" because split drops trailing empty strings, so the
				// full text "a," is shown as the name. An empty pubname shows Constant.BABYNAME
				// instead.
				if (pupName.contains(",")) {
					String[] pubNaArr = pupName.split(",");
					if (pubNaArr.length > 1) {
						hodler.diaryDraftMoreNoImg.setVisibility(View.VISIBLE);
						hodler.diaryDraftNoName.setVisibility(View.GONE);
					} else {
						hodler.diaryDraftMoreNoImg.setVisibility(View.GONE);
						hodler.diaryDraftNoName.setText(adapterList.get(
								position).getPubname());
						hodler.diaryDraftNoName.setVisibility(View.VISIBLE);
					}
				} else {
					hodler.diaryDraftMoreNoImg.setVisibility(View.GONE);
					hodler.diaryDraftNoName.setText(adapterList.get(position)
							.getPubname());
					hodler.diaryDraftNoName.setVisibility(View.VISIBLE);
				}
			} else {
				hodler.diaryDraftMoreNoImg.setVisibility(View.GONE);
				hodler.diaryDraftNoName.setText(Constant.BABYNAME);
				hodler.diaryDraftNoName.setVisibility(View.VISIBLE);
			}
		} else {

			hodler.diaryDraftNoLayout.setVisibility(View.GONE);
			hodler.diaryDraftHaveLayout.setVisibility(View.VISIBLE);
			// 判断文字是否为空
			if (TextUtils.isEmpty(content)) {
				// 判断是否有图片
				String contentStr = "";
				// In this branch imageUrl is never empty, so the placeholder always starts with
				// [图片], and [语音] is appended when a voice path is set.
				if (!TextUtils.isEmpty(imageUrl)) {
					contentStr = contentStr + "[图片]";
				}
				// 判断是否有语音
				if (!TextUtils.isEmpty(voice)) {
					contentStr = contentStr + "[语音]";
				}
				hodler.diary_draft_content.setTextColor(context.getResources()
						.getColor(R.color.orange_backgroup_ff));
				hodler.diary_draft_content.setText(contentStr);
			} else {
				hodler.diary_draft_content.setTextColor(context.getResources()
						.getColor(R.color.list_text_color));
				hodler.diary_draft_content.setText(Constant.formatSmiles(
						content, context));
			}

			// 多张图片时只显示第一张
			if (imageUrl.contains(",")) {
				// Only the first entry of the list is loaded; for example, "p1.jpg,p2.jpg" becomes
				// "p1.jpg".
				String[] imageArr = imageUrl.split(",");
				imageUrl = imageArr[0];
			}
			File file = new File(imageUrl);
			if (file.exists()) {
				imageLoader.displayImage("file://" + imageUrl,
						hodler.diary_draft_image, options);
			} else {
				String image = Utils.getWholeResourcePath(context, imageUrl, 0,
						0);
				imageLoader.displayImage(image, hodler.diary_draft_image,
						options);
			}
			// 发送给谁
			if (!TextUtils.isEmpty(pupName)) {
				// Recipients in the picture layout follow the same rules as in the no-picture
				// layout, but use this layout's name view and more icon.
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
		return view;
	}

	/**
	 * Keeps the views of both layouts, because every row holds both and getView switches between
	 * them.
	 */
	private class ViewHodler {
		// 有图片
		private MyTextView diary_draft_content;
		private RelativeLayout diaryDraftHaveLayout;
		private MyTextView diaryDraftName;
		private MyTextView diaryDraftTime;
		private ImageView diary_draft_image;
		private ImageView diaryDraftMoreImg;
		// 无图片
		private MyTextView diaryDraftNoTime;
		private RelativeLayout diaryDraftNoLayout;
		private ImageView diaryDraftMoreNoImg;
		private MyTextView diaryDraftNoName;
		private MyTextView diaryDraftNoContent;
	}

}
