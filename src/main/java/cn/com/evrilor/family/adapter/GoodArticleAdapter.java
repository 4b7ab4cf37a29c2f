/*
 * Binds saved-article records to list rows that show a thumbnail, the title, the saver's name
 * followed by 收藏, and a time formatted as MM-dd HH:mm. Each row view is inflated once, and its
 * children are cached in a ViewHolder stored as the view's tag. Thumbnails go through the shared
 * ImageLoader. One placeholder drawable serves while loading, for an empty address and on failure.
 */
package cn.com.evrilor.family.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.com.evrilor.R;
import cn.com.evrilor.data_base.GoodArticleTable;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.Utils;

import com.minerix.xiner.bitmap.core.DisplayImageOptions;
import com.minerix.xiner.bitmap.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的收藏的adapter
 * 
 * @ClassName: GoodArticleAdapter
 */
public class GoodArticleAdapter extends BaseAdapter {

	/**
	 * 上下文
	 */
	private Context context;

	/**
	 * 数据源
	 */
	private List<GoodArticleTable> adapterList = new ArrayList<GoodArticleTable>();

	/**
	 * 列表项视图
	 */
	private ViewHolder holder = null;

	/**
	 * imageLoader加载器
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();

	private LayoutInflater adapterInflater;

	private DisplayImageOptions options; // DisplayImageOptions是用于设置图片显示的类

	/**
	 * 构造函数
	 */
	public GoodArticleAdapter(Context context, List<GoodArticleTable> adapterList) {
		super();
		this.context = context;
		this.adapterList = adapterList;
		adapterInflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// All three placeholder states use the same drawable. RGB_565 decodes at 2 bytes per pixel
		// with no alpha, half the memory of ARGB_8888.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.list_default_diagram2) // 设置图片在下载期间显示的图片
				.showImageForEmptyUri(R.drawable.list_default_diagram2)// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.list_default_diagram2) // 设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
				.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型
				.build(); // 构建完成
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
	 * Replaces the list reference and redraws all visible rows.
	 */
	public void updateList(List<GoodArticleTable> adapterList) {
		this.adapterList = adapterList;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = adapterInflater.inflate(R.layout.good_article_listitem,
					null);
			holder = new ViewHolder();
			holder.article_image = (ImageView) convertView
					.findViewById(R.id.article_image);
			holder.article_content = (MyTextView) convertView
					.findViewById(R.id.article_content);
			holder.article_collect_name = (MyTextView) convertView
					.findViewById(R.id.article_collect_name);
			holder.time_text = (MyTextView) convertView.findViewById(R.id.time_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		String imageUrl = adapterList.get(position).getPic();
		// A null pic becomes "", so the loader falls to the empty-address placeholder instead of
		// keeping a recycled row's old thumbnail.
		if (TextUtils.isEmpty(imageUrl)) {
			imageUrl = "";
		}
		imageLoader.displayImage(imageUrl, holder.article_image, options);
		String article_content = adapterList.get(position).getTitle();
		String article_collect_name = adapterList.get(position).getUname();
		// The stored time is formatted by Utils.formatTime with the pattern "MM-dd HH:mm", so the
		// year is not shown.
		String titleTime = Utils.formatTime(adapterList.get(position).getTime(), "MM-dd HH:mm");
		holder.article_content.setText(article_content);
		// The saver's name is followed directly by 收藏; a null name is rendered as the text "null".
		holder.article_collect_name.setText(article_collect_name + "收藏");
		holder.time_text.setText(titleTime);

		return convertView;
	}

	@SuppressWarnings("unused")
	private class ViewHolder {
		// 文章缩略图
		private ImageView article_image;
		// 收藏的文章内容
		private MyTextView article_content;
		// 收藏人的姓名
		private MyTextView article_collect_name;
		// 收藏的文章时间
		private MyTextView time_text;
	}

}
