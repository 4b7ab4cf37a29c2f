/*
 * Renders a product detail body as a list of mixed blocks, where each GraphicTextMixedBean's
 * content type decides whether its row shows text, an image or the voice layout. Rows reuse
 * inflated views through ViewHolder tags, so each bound type sets the visibility of all three
 * areas itself. Images load through the passed ImageLoader and options, and a placeholder layout
 * stays visible until a load completes. updateList swaps the backing list and rebinds.
 */
package cn.com.evrilor.loveplay.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import cn.com.evrilor.R;
import cn.com.evrilor.loveplay.protocol.GraphicTextMixedBean;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.Utils;

import com.minerix.xiner.bitmap.core.DisplayImageOptions;
import com.minerix.xiner.bitmap.core.ImageLoader;
import com.minerix.xiner.bitmap.core.assist.FailReason;
import com.minerix.xiner.bitmap.core.listener.SimpleImageLoadingListener;

import java.util.List;

/**
 * 商品详情中图文混排的适配器
 */
public class GoodsGraphicTextMixedAdapter extends BaseAdapter {
	private List<GraphicTextMixedBean> dataList;
	private LayoutInflater mInflater;
	private Context context;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	public GoodsGraphicTextMixedAdapter(Context inContext,
			List<GraphicTextMixedBean> inList, ImageLoader imageLoader,
			DisplayImageOptions options) {
		super();
		context = inContext;
		this.dataList = inList;
		this.imageLoader = imageLoader;
		this.options = options;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Keeps the caller's list reference, which every later bind reads.
	 */
	public void updateList(List<GraphicTextMixedBean> inList) {
		dataList = inList;
		notifyDataSetChanged();
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.goods_detail_listitem,
					null);
			holder = new ViewHolder();
			holder.detail_image = (ImageView) convertView
					.findViewById(R.id.detail_image);
			holder.detail_text = (MyTextView) convertView
					.findViewById(R.id.detail_text);
			holder.voice_detail_layout = (RelativeLayout) convertView
					.findViewById(R.id.voice_detail_layout);
			holder.video_play_btn = (ImageView) convertView
					.findViewById(R.id.video_play_btn);
			holder.static_figure_layout = (RelativeLayout) convertView
					.findViewById(R.id.detail_noImage_layout);
			holder.detail_image_layout = (RelativeLayout) convertView
					.findViewById(R.id.detail_image_layout);
			holder.video_play_bar = (ProgressBar) convertView
					.findViewById(R.id.video_play_bar);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 图文列表中的文字是可以复制的
		holder.detail_text.setTextIsSelectable(true);

		// An empty or non-numeric content type falls to 0, which matches no case, so such a row
		// changes no visibility and keeps what the reused view last showed.
		GraphicTextMixedBean graphicItem = dataList.get(position);
		String contentTypeStr = graphicItem.getContentType();
		if (TextUtils.isEmpty(contentTypeStr)) {
			contentTypeStr = "0";
		}
		int contentType = 0;
		try {
			contentType = Integer.parseInt(contentTypeStr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Final copy of the holder so the anonymous load listener can reach it.
		final ViewHolder tmepHolder = holder;
		String content = graphicItem.getContent();
		// 1: 文字, 2: 图片, 3: 语音
		switch (contentType) {
		case 1:
			holder.detail_text.setVisibility(View.VISIBLE);
			holder.detail_text.setText(content);
			holder.detail_image_layout.setVisibility(View.GONE);
			holder.voice_detail_layout.setVisibility(View.GONE);
			break;
		case 2:
			holder.detail_text.setVisibility(View.GONE);
			holder.voice_detail_layout.setVisibility(View.GONE);
			holder.detail_image_layout.setVisibility(View.VISIBLE);
			if (TextUtils.isEmpty(content)) {
				content = "";
			}
			// A non-zero ratio fixes the image to screen width by width / ratio, so the row has
			// its size before the bitmap arrives; for example, width 1080 and ratio 1.5 give 1080
			// x 720. A zero ratio falls back to full width with wrapped height. The cast requires
			// the adapter's context to be an Activity.
			Double aspectRatio = Utils.CaptureImageAspectRatio(content);
			if (0.0 != aspectRatio) {
				int w = ((Activity) context).getWindowManager()
						.getDefaultDisplay().getWidth();
				int h = (int) (w / aspectRatio);
				RelativeLayout.LayoutParams linearParams = new RelativeLayout.LayoutParams(
						w, h);
				holder.detail_image.setLayoutParams(linearParams);
			} else {
				RelativeLayout.LayoutParams linearParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				holder.detail_image.setLayoutParams(linearParams);
			}
			// The placeholder is shown when loading starts and on failure, and is hidden only when
			// a bitmap arrives, so a failed image leaves the placeholder in place.
			imageLoader.displayImage(content, holder.detail_image, options,
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							tmepHolder.static_figure_layout
									.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingFailed(String imageUri,
								View view, FailReason failReason) {
							tmepHolder.static_figure_layout
									.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							tmepHolder.static_figure_layout
									.setVisibility(View.GONE);
						}

					});
			break;
		// Voice rows only switch layouts here; this adapter binds no action to the play button.
		case 3:
			holder.detail_text.setVisibility(View.GONE);
			holder.detail_image_layout.setVisibility(View.GONE);
			holder.voice_detail_layout.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}

		return convertView;
	}

	/**
	 * Caches the row's child views on the inflated view's tag so recycled rows skip findViewById.
	 */
	private class ViewHolder {
		private ImageView detail_image;
		private ImageView video_play_btn;
		private RelativeLayout static_figure_layout;
		private RelativeLayout detail_image_layout;
		private RelativeLayout voice_detail_layout;
		private MyTextView detail_text;
		private ProgressBar video_play_bar;
	}
}
