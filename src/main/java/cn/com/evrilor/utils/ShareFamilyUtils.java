package cn.com.evrilor.utils;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.com.evrilor.R;
import cn.com.evrilor.data_base.DatabaseManager;
import cn.com.evrilor.data_base.FamilyListDataBaseBean;
import cn.com.evrilor.protocol.JsonReturnsResultBean;

import com.google.gson.Gson;
import com.minerix.xiner.bitmap.core.DisplayImageOptions;
import com.minerix.xiner.bitmap.core.ImageLoader;
import com.minerix.xiner.http.AjaxCallBack;
import com.minerix.xiner.http.AjaxParams;
import com.minerix.xiner.http.XinerHttp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 类说明：把内容（图片、文字、语音）分享到自己的家族动态。
 * 已加入的家族列在 gallery 中，可多选；upLoadContent 发布到选中的家族。
 */
public class ShareFamilyUtils {

	private Activity activity;
	/** 图片，每项的 "image" 为图片路径 */
	private List<Map<String, Object>> imgList;
	private String content;
	private String voice;
	private String second;
	private List<String> familyIds = new ArrayList<String>();
	private List<CheckBox> checkBoxes = new ArrayList<CheckBox>();
	private DisplayImageOptions iconOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
			.cacheOnDisk(true).build();

	public ShareFamilyUtils(Activity activity, List<Map<String, Object>> imgList, String content, String voice,
			String second, LinearLayout galleryLayout) {
		this.activity = activity;
		this.imgList = imgList;
		this.content = content;
		this.voice = voice;
		this.second = second;
		initFamilies(galleryLayout);
	}

	/** 列出已加入（状态 1）的家族 */
	private void initFamilies(LinearLayout galleryLayout) {
		galleryLayout.removeAllViews();
		List<FamilyListDataBaseBean> list = null;
		try {
			list = new DatabaseManager(activity).getDBObj().findAll(FamilyListDataBaseBean.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (list == null) {
			return;
		}
		LayoutInflater inflater = LayoutInflater.from(activity);
		for (FamilyListDataBaseBean family : list) {
			if (!"1".equals(family.getStatus())) {
				continue;
			}
			View item = inflater.inflate(R.layout.share_family_utils_view, galleryLayout, false);
			ImageView icon = (ImageView) item.findViewById(R.id.share_family_utils_icon);
			MyTextView name = (MyTextView) item.findViewById(R.id.share_family_utils_name);
			final CheckBox check = (CheckBox) item.findViewById(R.id.share_family_utils_check);
			name.setText(family.getName());
			if (!TextUtils.isEmpty(family.getIcon())) {
				ImageLoader.getInstance().displayImage(family.getIcon(), icon, iconOptions);
			}
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					check.setChecked(!check.isChecked());
				}
			});
			familyIds.add(family.getFid());
			checkBoxes.add(check);
			galleryLayout.addView(item);
		}
	}

	/** 全选；已全选时取消全选 */
	public void selectAll() {
		boolean allChecked = true;
		for (CheckBox check : checkBoxes) {
			allChecked &= check.isChecked();
		}
		for (CheckBox check : checkBoxes) {
			check.setChecked(!allChecked);
		}
	}

	/** 发布到选中的家族 */
	public void upLoadContent() {
		StringBuilder ids = new StringBuilder();
		for (int i = 0; i < checkBoxes.size(); i++) {
			if (checkBoxes.get(i).isChecked()) {
				if (ids.length() > 0) {
					ids.append(",");
				}
				ids.append(familyIds.get(i));
			}
		}
		if (ids.length() == 0) {
			Utils.showToast(activity, R.string.share_family_select_warning);
			return;
		}
		Map<String, Object> pictures = new HashMap<String, Object>();
		if (imgList != null) {
			for (int i = 0; i < imgList.size(); i++) {
				pictures.put(String.valueOf(i), imgList.get(i).get("image"));
			}
		}
		AjaxParams params = new AjaxParams();
		params.put(Constant.ACCESSTOKEN, Constant.KEY);
		params.put("id", ids.toString());
		params.put("voice", TextUtils.isEmpty(voice) ? "" : voice);
		params.put("second", TextUtils.isEmpty(voice) ? "" : second);
		params.put("attachment", Utils.uploadJsonUtil(pictures));
		params.put("content", content == null ? "" : content);
		params.put("sync", "0");
		String url = Constant.HEADQUARTERS_INTERFACE + "m=trends&a=add";
		new XinerHttp(activity).post(url, params, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String json) {
				releaseJson(json);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Utils.requestFailedToast(activity, strMsg);
			}
		});
	}

	private void releaseJson(String json) {
		JsonReturnsResultBean bean = null;
		try {
			bean = new Gson().fromJson(json, JsonReturnsResultBean.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (bean == null) {
			Utils.showToast(activity, R.string.share_family_failed);
		} else if ("1".equals(bean.getStatus())) {
			Utils.showToast(activity, R.string.share_family_succeed);
		} else if ("101".equals(bean.getStatus())) {
			Utils.userLogined(activity, bean.getMsg());
		} else if ("102".equals(bean.getStatus())) {
			new ExperienceAccountUtil(activity, bean.getMsg());
		} else if (!TextUtils.isEmpty(bean.getMsg())) {
			Utils.showToast(activity, bean.getMsg());
		} else {
			Utils.showToast(activity, R.string.share_family_failed);
		}
	}
}
