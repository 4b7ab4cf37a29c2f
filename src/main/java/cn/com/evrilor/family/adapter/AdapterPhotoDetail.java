/*
 * Shows the photos of one album as a four-column grid built from maps, where key[0] names the
 * photo's id, key[1] its owner uid and key[2] its image URL. The delete icon appears only in
 * delete mode and only on the current user's photos. Clicking it saves the position in
 * currentDeletePos and opens a confirm dialog that targets the handler. The handler then sends a
 * delete request carrying the photo id and photoId. On success, two messages are queued in order:
 * one dismisses the progress dialog and one removes the entry at currentDeletePos. That removal
 * runs on the handler's thread, not inside the network callback.
 */
package cn.com.evrilor.family.adapter;

import android.annotation.SuppressLint;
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

import cn.com.evrilor.R;
import cn.com.evrilor.family.model.FamilyPhotosDetailDeleteModel;
import cn.com.evrilor.in.ServerResponse;
import cn.com.evrilor.utils.CommonDialog;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.MyProgressDialog;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.Utils;

import com.minerix.xiner.bitmap.core.DisplayImageOptions;
import com.minerix.xiner.bitmap.core.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class AdapterPhotoDetail extends BaseAdapter implements ServerResponse {

	public boolean isDelete = false;
	private int currentDeletePos = 0;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	private Context context;
	private List<Map<String, Object>> list;
	private LayoutInflater inflater;
	private MyProgressDialog myProgressDialog;
	/**
	 * Sent unchanged as the "photoId" parameter of every delete request.
	 */
	private String photoId = "";
	/**
	 * Map keys by index: key[0] is the photo id sent for deletion, key[1] is the owner uid, and
	 * key[2] is the image URL; at least three entries are required.
	 */
	private String key[];
	private FamilyPhotosDetailDeleteModel familyPhotosDetailDeleteModel;
	final private int FAMILYPHOTOSDETAIL_ACTIVITY_START_PROGRESSDIALOG_MSG = 1;
	final private int FAMILYPHOTOSDETAIL_ACTIVITY_REMOVE_PROGRESSDIALOG_MSG = 2;
	final private int FAMILYPHOTOSDETAIL_ACTIVITY_AFFIRM_DELETE_MSG = 4;
	final private int FAMILYPHOTOSDETAIL_ACTIVITY_DELETE_SUCESS_MSG = 5;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case FAMILYPHOTOSDETAIL_ACTIVITY_START_PROGRESSDIALOG_MSG:
				myProgressDialog.show();
				break;
			case FAMILYPHOTOSDETAIL_ACTIVITY_REMOVE_PROGRESSDIALOG_MSG:
				if (myProgressDialog.isShowing()) {
					myProgressDialog.dismiss();
				}
				break;
			case FAMILYPHOTOSDETAIL_ACTIVITY_AFFIRM_DELETE_MSG:
				// The cast throws ClassCastException if the stored id is not a String.
				String activityPhotoAlbumId = (String) list
						.get(currentDeletePos).get(key[0]);
				// 调用删除
				handler.sendEmptyMessage(FAMILYPHOTOSDETAIL_ACTIVITY_START_PROGRESSDIALOG_MSG);
				Map<String, Object> param = new HashMap<String, Object>();
				param.put("deteleId", activityPhotoAlbumId);
				param.put("photoId", photoId);
				familyPhotosDetailDeleteModel.StartRequest(param);
				break;
			case FAMILYPHOTOSDETAIL_ACTIVITY_DELETE_SUCESS_MSG:
				// Removes by the position saved at click time, so the list must keep its order
				// until the server responds.
				int position = currentDeletePos;
				list.remove(position);
				notifyDataSetChanged();
				break;
			default:
				break;
			}
		};
	};

	public AdapterPhotoDetail(Context context, List<Map<String, Object>> list,
			String key[], String photoId) {
		this.context = context;
		this.list = list;
		this.photoId = photoId;
		this.key = key;
		if (myProgressDialog == null) {
			myProgressDialog = new MyProgressDialog((Activity) context, true);
		}
		familyPhotosDetailDeleteModel = new FamilyPhotosDetailDeleteModel(
				context);
		familyPhotosDetailDeleteModel.addResponseListener(this);
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.list_default_diagram2)
				.showImageForEmptyUri(R.drawable.list_default_diagram2)
				.showImageOnFail(R.drawable.list_default_diagram2)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
		return position;
	}

	public void selectAllForDelete() {
		isDelete = true;
		notifyDataSetChanged();
	}

	public void unSelectAllForDelete() {
		isDelete = false;
		notifyDataSetChanged();
	}

	public void upDateList(List<Map<String, Object>> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final int mPosition = position;
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.griditem_family_photo_detail, parent, false);
			holder = new ViewHolder();
			holder.photo = ((ImageView) convertView
					.findViewById(R.id.griditem_family_photos_detail_img));
			holder.photoDelete = (MyTextView) convertView
					.findViewById(R.id.griditem_family_photos_detail_detele_img);
			holder.mainLayout = (RelativeLayout) convertView
					.findViewById(R.id.griditem_family_photos_detail_img_main_layout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		// Adds 10dp of top and right padding around each cell.
		holder.mainLayout.setPadding(0, Utils.DisplayUtil.dip2px(10, dm.density),
				Utils.DisplayUtil.dip2px(10, dm.density), 0);
		int width = ((Activity) context).getWindowManager()
				.getDefaultDisplay().getWidth();
		int marginPx = Utils.DisplayUtil.dip2px(10, dm.density);
		// Four columns, with four margins subtracted. For example, a width of 1080 at density 3
		// gives marginPx 30 and picSize (1080 - 120) / 4 = 240.
		int picSize = (width - marginPx * 4) / 4;
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(picSize, picSize);
		holder.photo.setLayoutParams(layoutParams);
		// String.valueOf turns a missing value into "null", which then fails the uid check and is
		// passed to the image loader as the URL.
		String uid = String.valueOf(list.get(position).get(key[1]));
		String imgUrl = String.valueOf(list.get(position).get(key[2]));
		imageLoader.displayImage(imgUrl, holder.photo, options);
		if (isDelete) {
			if (Constant.UID.equals(uid)) {
				holder.photoDelete.setVisibility(View.VISIBLE);
			} else {
				holder.photoDelete.setVisibility(View.GONE);
			}
		} else {
			holder.photoDelete.setVisibility(View.GONE);
		}
		// Re-set on every bind so that a recycled cell deletes the row it currently shows.
		holder.photoDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				currentDeletePos = mPosition;
				CommonDialog commonDialog = new CommonDialog((Activity) context,
						handler, FAMILYPHOTOSDETAIL_ACTIVITY_AFFIRM_DELETE_MSG,
						"", context.getString(R.string.are_you_sure_detele_photo_str), 3);
				commonDialog.show();
			}
		});
		return convertView;
	}

	@Override
	public void OnFailedResponse(int errorNo, String strMsg, String code)
			throws JSONException {
		// On failure nothing is removed; the user sees the server message and the dialog is
		// hidden.
		Utils.showToast(context, strMsg);
		handler.sendEmptyMessage(FAMILYPHOTOSDETAIL_ACTIVITY_REMOVE_PROGRESSDIALOG_MSG);
	}

	@Override
	public void OnSuccessResponse(String code) throws JSONException {
		// Both messages go to the same handler, so the dialog is dismissed before the row is
		// removed and the grid refreshed.
		handler.sendEmptyMessage(FAMILYPHOTOSDETAIL_ACTIVITY_REMOVE_PROGRESSDIALOG_MSG);
		handler.sendEmptyMessage(FAMILYPHOTOSDETAIL_ACTIVITY_DELETE_SUCESS_MSG);
	}

	// grideview item
	public class ViewHolder {
		RelativeLayout mainLayout;
		ImageView photo;
		MyTextView photoDelete;
	}
}
