/*
 * Feeds a sticky-header grid of family photo albums from a list of FamilyPhotosDB rows. Each cell
 * is a square image with a title, and cells are grouped under headers by each row's section value.
 * Deleting an album takes several steps. A click on a row's delete icon saves its position and
 * opens a confirm dialog bound to the handler. The handler's confirm case sends a delete request.
 * OnSuccessResponse then removes the cached row and the list entry at that same saved position.
 * Because currentDeletePos is the only link between these steps, a second click before the server
 * answers changes which row the success callback removes.
 */
package cn.com.evrilor.family.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.com.selsabex.custom_stickygridheaders.StickyGridHeadersSimpleAdapter;
import cn.com.evrilor.R;
import cn.com.evrilor.family.model.FamilyPhotosDeleteModel;
import cn.com.evrilor.family.protocol.FamilyPhotosDB;
import cn.com.evrilor.in.ServerResponse;
import cn.com.evrilor.utils.CacheUtil;
import cn.com.evrilor.utils.CommonDialog;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.DisplayUtil;
import cn.com.evrilor.utils.LoadControlUtil;
import cn.com.evrilor.utils.MyProgressDialog;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.Utils;

import com.minerix.xiner.bitmap.core.DisplayImageOptions;
import com.minerix.xiner.bitmap.core.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class AdapterFamilyPhotos extends BaseAdapter implements
		StickyGridHeadersSimpleAdapter, ServerResponse {

	/**
	 * Delete-mode flag read by getView on every bind; the select/unselect methods flip it and
	 * redraw.
	 */
	public boolean isDelete = false;
	/**
	 * Index into list of the album awaiting deletion; the click listener writes it, and the
	 * confirm case and OnSuccessResponse read it.
	 */
	private int currentDeletePos = 0;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	final private int FAMILYPHOTOS_ACTIVITY_START_PROGRESSDIALOG_MSG = 1;
	final private int FAMILYPHOTOS_ACTIVITY_REMOVE_PROGRESSDIALOG_MSG = 2;
	/**
	 * Handed to CommonDialog together with handler; the handler's case for this value is what
	 * starts the delete request.
	 */
	final private int FAMILYPHOTOS_ACTIVITY_AFFIRM_DELETE_MSG = 4;
	private LoadControlUtil loadControlUtil;
	private DisplayImageOptions options;
	private DisplayImageOptions optionsRendomimg;
	private Context context;
	private List<FamilyPhotosDB> list;
	private LayoutInflater mInflater;
	private CacheUtil cacheUtil;
	private MyProgressDialog myProgressDialog;
	private FamilyPhotosDeleteModel familyPhotosDeleteModel;

	/**
	 * Created while the adapter is constructed, so it uses that thread's looper; dialog show and
	 * dismiss are routed through it rather than done inline.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case FAMILYPHOTOS_ACTIVITY_START_PROGRESSDIALOG_MSG:
				myProgressDialog.show();
				break;
			case FAMILYPHOTOS_ACTIVITY_REMOVE_PROGRESSDIALOG_MSG:
				if (myProgressDialog.isShowing()) {
					myProgressDialog.dismiss();
				}
				break;
			case FAMILYPHOTOS_ACTIVITY_AFFIRM_DELETE_MSG:
				// The album is looked up by the position saved at click time, not by an id, so the
				// list must not be reordered or replaced before the dialog is confirmed.
				String activityPhotoAlbumId = list.get(currentDeletePos)
						.getLid();
				deleteItem(activityPhotoAlbumId);
				break;
			default:
				break;
			}
		};
	};

	public AdapterFamilyPhotos(Context context, List<FamilyPhotosDB> list,
			LoadControlUtil loadControlUtil) {
		this.context = context;
		this.list = list;
		this.loadControlUtil = loadControlUtil;
		// Used only in OnSuccessResponse, to drop the deleted album's rows from the local cache.
		cacheUtil = new CacheUtil(0, 1, context);
		familyPhotosDeleteModel = new FamilyPhotosDeleteModel(context);
		// Registers this adapter so the delete model's results come back through OnFailedResponse
		// and OnSuccessResponse.
		familyPhotosDeleteModel.addResponseListener(this);
		if (myProgressDialog == null) {
			// The context must be an Activity; any other Context makes this cast throw
			// ClassCastException, as do the casts in getView.
			myProgressDialog = new MyProgressDialog((Activity) context, true);
		}
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.list_default_diagram1)
				.showImageForEmptyUri(R.drawable.list_default_diagram1)
				.showImageOnFail(R.drawable.list_default_diagram1)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		// Differs from options only in its placeholder drawable; getView chooses between the two
		// by each row's readImg value.
		optionsRendomimg = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.list_default_diagram2)
				.showImageOnFail(R.drawable.list_default_diagram2)
				.showImageOnLoading(R.drawable.list_default_diagram2)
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
		// The id is just the position, so ids shift when a row is removed.
		return position;
	}

	/**
	 * 全选删除按钮显示
	 */
	public void selectAllForDelete() {
		isDelete = true;
		notifyDataSetChanged();
	}

	/**
	 * 全选删除影藏
	 */
	public void unSelectAllForDelete() {
		isDelete = false;
		notifyDataSetChanged();
	}

	// 刷新相册列表
	public void upDataList(List<FamilyPhotosDB> list) {
		// Keeps the caller's list object itself, so later removals in OnSuccessResponse also
		// change the caller's list.
		this.list = list;
		notifyDataSetChanged();
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A final copy is needed so the click listener below can capture this position.
		final int mPosition = position;
		HolderView holderView = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.listitem_family_photos,
					null);
			convertView.setWillNotCacheDrawing(true);
			convertView.setDrawingCacheEnabled(false);
			holderView = new HolderView();
			holderView.gridViewImg = (ImageView) convertView
					.findViewById(R.id.listitem_family_photos_item_img);
			holderView.titleView = (MyTextView) convertView
					.findViewById(R.id.listitem_family_photos_item_textView);
			holderView.deleteView = convertView
					.findViewById(R.id.listitem_family_photos_item_delete_img);
			convertView.setTag(holderView);
		} else {
			holderView = (HolderView) convertView.getTag();
		}
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		int screenWidth = ((Activity) context).getWindowManager()
				.getDefaultDisplay().getWidth();
		int marginPx = DisplayUtil.dip2px(10, dm.density);
		// Two columns with three gaps. For example, a 1080px wide screen at density 3 gives
		// marginPx 30 and picSize (1080 - 90) / 2 = 495, with integer division truncating.
		int picSize = (screenWidth - marginPx * 3) / 2;
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(picSize, picSize);
		holderView.gridViewImg.setLayoutParams(layoutParams);
		final String uid = list.get(position).getUid();
		String name = list.get(position).getName();
		String attachment = list.get(position).getAttachment();
		String imgUrl = Utils.getWholeResourcePath(context, attachment,
				Constant.WIDTH, 0);
		// Only the exact string "0" selects options; any other value, including null, selects
		// optionsRendomimg.
		if ("0".equals(list.get(position).getReadImg())) {
			imageLoader.displayImage(imgUrl, holderView.gridViewImg, options);
		} else {
			imageLoader.displayImage(imgUrl, holderView.gridViewImg,
					optionsRendomimg);
		}
		holderView.titleView.setText(name);
		// The delete icon appears only in delete mode and only on albums whose uid equals
		// Constant.UID, so users cannot start a delete on someone else's album from here.
		if (isDelete) {
			if (Constant.UID.equals(uid)) {
				holderView.deleteView.setVisibility(View.VISIBLE);
			} else {
				holderView.deleteView.setVisibility(View.GONE);
			}
		} else {
			holderView.deleteView.setVisibility(View.GONE);
		}
		// The listener is re-set on every bind so that a recycled view captures the position of
		// the row it now shows.
		holderView.deleteView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				currentDeletePos = mPosition;
				CommonDialog commonDialog = new CommonDialog(context, handler,
						FAMILYPHOTOS_ACTIVITY_AFFIRM_DELETE_MSG, "", context
								.getString(R.string.are_you_sure_detele_all_photos_str),
						3);
				commonDialog.show();
			}
		});
		convertView.destroyDrawingCache();
		return convertView;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		HeaderViewHolder mHeaderHolder;
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.listitem_family_photos_header, parent, false);
			mHeaderHolder = new HeaderViewHolder();
			mHeaderHolder.mTextView = (MyTextView) convertView
					.findViewById(R.id.listitem_family_photos_item_title);
			convertView.setTag(mHeaderHolder);
		} else {
			mHeaderHolder = (HeaderViewHolder) convertView.getTag();
		}
		// The header label is the time string of the row at the given position; which rows share a
		// header comes from getHeaderId.
		mHeaderHolder.mTextView.setText(list.get(position).getTime());
		return convertView;
	}

	@Override
	public long getHeaderId(int position) {
		// Rows with equal section values are grouped under one header by the sticky-grid view.
		return list.get(position).getSection();
	}

	/**
	 * 删除
	 * 
	 * @param deteleId
	 */
	private void deleteItem(String deteleId) {
		// The progress dialog is shown through a posted message, so it appears on the handler's
		// thread after the current message finishes.
		handler.sendEmptyMessage(FAMILYPHOTOS_ACTIVITY_START_PROGRESSDIALOG_MSG);
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("deteleId", deteleId);
		familyPhotosDeleteModel.StartRequest(param);
	}

	@Override
	public void OnFailedResponse(int errorNo, String strMsg, String code)
			throws JSONException {
		// On failure the list and cache are left untouched; only a toast is shown and the dialog
		// is hidden.
		Utils.requestFailedToast(context, strMsg);
		handler.sendEmptyMessage(FAMILYPHOTOS_ACTIVITY_REMOVE_PROGRESSDIALOG_MSG);
	}

	@Override
	public void OnSuccessResponse(String code) throws JSONException {
		int position = currentDeletePos;
		String lId = list.get(position).getLid();
		if (cacheUtil != null) {
			// Matches cache rows by the album's lid and by a code made of the family id followed
			// directly by the user id.
			String where = "lid=" + Utils.quote(lId) + " and code="
					+ Utils.quote(Constant.FAMILYID + "" + Constant.UID);
			cacheUtil.dalateCacheForWhere(FamilyPhotosDB.class, where);
		}
		list.remove(position);
		notifyDataSetChanged();
		// Once the last album is removed, loadControlUtil shows the empty-state layer in place of
		// the grid.
		if (list.size() == 0) {
			loadControlUtil.loadLayer(5, 0, "还没有家族相册，快来传张照片", "");
		}
		handler.sendEmptyMessage(FAMILYPHOTOS_ACTIVITY_REMOVE_PROGRESSDIALOG_MSG);
	}

	// grideview item
	public class HolderView {
		private ImageView gridViewImg;
		private MyTextView titleView;
		private View deleteView;

	}

	// grideview分类
	public class HeaderViewHolder {
		public MyTextView mTextView;
	}

}
