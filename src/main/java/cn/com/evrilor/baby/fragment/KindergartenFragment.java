/*
 * Shows the kindergarten carousel, a new-notice badge and three entry tiles for notices, leave and
 * one-key contact. On creation it reads cached carousel rows keyed by the current child and user.
 * Only if there are none does it ask GetKinderGartenImgModel, whose callbacks fill or hide the
 * carousel. imgList backs the pager adapter and is rebuilt in place on each load. Tapping a tile
 * opens its screen through XinerWindowManager with any parameters in a map.
 */
package cn.com.evrilor.baby.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.com.evrilor.FragmentDatapost;
import cn.com.evrilor.R;
import cn.com.evrilor.announcement.activity.AnnouncementActivity;
import cn.com.evrilor.baby.activity.AKeyCommunicationActivity;
import cn.com.evrilor.baby.activity.AskForLeaveActivity;
import cn.com.evrilor.baby.model.GetKinderGartenImgModel;
import cn.com.evrilor.data_base.KindergartenImageTable;
import cn.com.evrilor.in.ServerResponse;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.NewMsgUtil;
import cn.com.evrilor.utils.Utils;

import com.minerix.xiner.bitmap.core.DisplayImageOptions;
import com.minerix.xiner.bitmap.core.ImageLoader;
import com.minerix.xiner.window.XinerWindowManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * 已绑定幼儿园的宝宝页面：园所轮播图，公告、请假、一键通入口
 */
@SuppressLint("ValidFragment")
public class KindergartenFragment extends FragmentDatapost implements View.OnClickListener, ServerResponse {

	/**
	 * Comes from the constructor, or from getActivity when the no-argument constructor was used.
	 * onClick casts it to Activity.
	 */
	private Context context;
	private XinerWindowManager xinerWindowManager;
	private GetKinderGartenImgModel getKinderGartenImgModel;
	/**
	 * A shared loader; the display options below decide placeholders and caching.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

	private ViewPager topPicturePager;
	private RelativeLayout topPictureLayout;
	private ImageView announcementPromptImage;
	private MyTextView kindergartenNameText;
	/**
	 * Backs ImagePagerAdapter. setImgList clears and refills this same list, so the adapter always
	 * reads the latest URLs.
	 */
	private List<String> imgList = new ArrayList<String>();

	/**
	 * Needed so Android can recreate the fragment. onCreateView then falls back to getActivity for
	 * the context.
	 */
	public KindergartenFragment() {
	}

	public KindergartenFragment(Context context) {
		this.context = context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_kindergarten, null);
		if (context == null) {
			context = getActivity();
		}
		xinerWindowManager = XinerWindowManager.create(context);
		getKinderGartenImgModel = new GetKinderGartenImgModel(context);
		// Registered before initView, because initView may start the request whose callbacks this
		// fragment handles.
		getKinderGartenImgModel.addResponseListener(this);
		initView(view);
		return view;
	}

	private void initView(View view) {
		topPictureLayout = (RelativeLayout) view.findViewById(R.id.top_picture_layout);
		topPicturePager = (ViewPager) view.findViewById(R.id.top_picture);
		kindergartenNameText = (MyTextView) view.findViewById(R.id.kindergarten_name);
		announcementPromptImage = (ImageView) view.findViewById(R.id.announcement_prompt_image);
		view.findViewById(R.id.announcement_layout).setOnClickListener(this);
		view.findViewById(R.id.ask_leave_layout).setOnClickListener(this);
		view.findViewById(R.id.akey_communication_layout).setOnClickListener(this);
		kindergartenNameText.setText(Constant.GARDENNAME);
		// Loading, empty-URI and failed images all show the same grey colour. RGB_565 uses half
		// the memory per pixel of ARGB_8888.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.color.gray_background_f2)
				.showImageForEmptyUri(R.color.gray_background_f2)
				.showImageOnFail(R.color.gray_background_f2)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		// Runs after the badge view is found, so the null guard in initMsgNum passes here.
		initMsgNum();
		getKinderGartenImg();
	}

	/**
	 * 获取园所轮播图：先读缓存，没有缓存再请求
	 */
	private void getKinderGartenImg() {
		KindergartenImageTable imageTable = new KindergartenImageTable();
		// Cache rows are keyed by Constant.BID followed directly by Constant.UID, wrapped by
		// Utils.quote.
		String where = "code=" + Utils.quote(Constant.BID + Constant.UID);
		List<KindergartenImageTable> cacheList = (List<KindergartenImageTable>) getKinderGartenImgModel.cacheUtil
				.getCacheForWhere(KindergartenImageTable.class, imageTable, where);
		// Both a null and an empty cache lead to a request. When cached rows exist, no request is
		// made here.
		if (cacheList != null && cacheList.size() > 0) {
			setImgList(cacheList);
		} else {
			// The result arrives later through OnSuccessResponse or OnFailedResponse.
			getKinderGartenImgModel.StartRequest(null);
		}
	}

	/**
	 * 显示轮播图
	 */
	private void setImgList(List<KindergartenImageTable> list) {
		imgList.clear();
		for (int i = 0; i < list.size(); i++) {
			// Rows with empty content are skipped. For example, three rows with one blank give a
			// two-page carousel, and all blanks hide the layout.
			if (!TextUtils.isEmpty(list.get(i).getContent())) {
				imgList.add(list.get(i).getContent());
			}
		}
		if (imgList.size() > 0) {
			topPictureLayout.setVisibility(View.VISIBLE);
			// A new adapter is set on every load instead of notifying the old one.
			topPicturePager.setAdapter(new ImagePagerAdapter());
		} else {
			topPictureLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 显示新消息提醒
	 */
	public void initMsgNum() {
		// Public and callable before onCreateView has found the badge, so it returns quietly until
		// then.
		if (announcementPromptImage == null) {
			return;
		}
		NewMsgUtil newMsgUtil = new NewMsgUtil(context);
		String gartenNum = newMsgUtil.getGartenNum(Constant.BID);
		// An empty count or "0" hides the badge, and any other text such as "3" shows it.
		if (!TextUtils.isEmpty(gartenNum) && !"0".equals(gartenNum)) {
			announcementPromptImage.setVisibility(View.VISIBLE);
		} else {
			announcementPromptImage.setVisibility(View.GONE);
		}
	}

	public void upData() {
		writeData();
	}

	@Override
	public void onClick(View v) {
		if (Utils.isFastDoubleClick()) {
			return;
		}
		// Stays empty for notices and one-key contact; only the leave screen gets "babyName".
		Map<String, Object> map = new HashMap<String, Object>();
		switch (v.getId()) {
		// 公告
		case R.id.announcement_layout:
			// Requires context to be an Activity, or this cast throws.
			xinerWindowManager.WindowIntentForWard((Activity) context, AnnouncementActivity.class, XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true, map);
			break;
		// 请假
		case R.id.ask_leave_layout:
			map.put("babyName", Constant.BABYNAME);
			xinerWindowManager.WindowIntentForWard((Activity) context, AskForLeaveActivity.class, XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true, map);
			break;
		// 一键通
		case R.id.akey_communication_layout:
			xinerWindowManager.WindowIntentForWard((Activity) context, AKeyCommunicationActivity.class, XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true, map);
			break;
		default:
			break;
		}
	}

	@Override
	public void OnFailedResponse(int errorNo, String strMsg, String code) throws JSONException {
		// On any request failure the carousel is hidden, not left showing placeholders.
		topPictureLayout.setVisibility(View.GONE);
	}

	@Override
	public void OnSuccessResponse(String code) throws JSONException {
		// Reads the rows the model filled, then filters and displays them like cached rows.
		setImgList(getKinderGartenImgModel.imgList);
	}

	/** 轮播图适配器 */
	private class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imgList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page object is its ImageView, so identity comparison is enough.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// A fresh ImageView per page. It is added here and removed in destroyItem, so the
			// container holds only live pages.
			ImageView imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageLoader.displayImage(imgList.get(position), imageView, options);
			container.addView(imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
