/*
 * Shows one teacher's profile (head image, name, position, education, motto and introduction) from
 * locally cached teacher records, with a gallery of every cached teacher whose selection replaces
 * the shown profile. onCreate injects the views, then initView reads the cache and the intent
 * parameters, and initData fills the profile and builds the gallery. The selected teacher's phone,
 * uid, name, position, cuid and groupid live in fields shared by the gallery listener, the
 * director head click, the call/SMS popup and the private-message jump. Whichever view last set
 * those fields decides who is called or messaged. isFailed, set by image-load callbacks, decides
 * whether tapping the head opens the large image viewer.
 */
package cn.com.evrilor.announcement.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import cn.com.selsabex.view_larger_image.MultipointImageViewActivity;
import cn.com.evrilor.BaseActivity;
import cn.com.evrilor.R;
import cn.com.evrilor.announcement.adapter.TeachersListDetailsAdapter;
import cn.com.evrilor.baby_kindergarten.activity.PrivateChatDialogActivity;
import cn.com.evrilor.baseui.EScrollView;
import cn.com.evrilor.data_base.TeacherListTable;
import cn.com.evrilor.in.ActivityInterface;
import cn.com.evrilor.utils.CacheUtil;
import cn.com.evrilor.utils.CircleImageViewOptions;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.Utils;

import com.minerix.xiner.bitmap.core.DisplayImageOptions;
import com.minerix.xiner.bitmap.core.ImageLoader;
import com.minerix.xiner.bitmap.core.assist.FailReason;
import com.minerix.xiner.bitmap.core.listener.SimpleImageLoadingListener;
import com.minerix.xiner.uibind.ViewInject;
import com.minerix.xiner.uibind.XinerActivity;
import com.minerix.xiner.window.XinerWindowManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Description 教师详情的页面类
 */

public class TeachersListDetailsActivity extends BaseActivity implements ActivityInterface,
		View.OnClickListener {
	// 返回按钮
	@ViewInject(id = R.id.title_left_imageButton, click = "TeachersListDetailsClick")
	private ImageButton title_left_imageButton;
	// 标题
	@ViewInject(id = R.id.title_main_textView)
	private MyTextView title_main_textView;

	// 头像
	@ViewInject(id = R.id.teacher_head, click = "TeachersListDetailsClick")
	private ImageView teacher_head;
	// 姓名
	@ViewInject(id = R.id.teacherlist_detail_name)
	private MyTextView teacherlist_detail_name;
	// 职位
	@ViewInject(id = R.id.teacherlist_detail_position)
	private MyTextView teacherlist_detail_position;
	// 学历
	@ViewInject(id = R.id.teacherlist_detail_educationbackground)
	private MyTextView teacherlist_detail_educationbackground;
	// 座右铭
	@ViewInject(id = R.id.teacherlist_detail_aphorism)
	private MyTextView teacherlist_detail_aphorism;
	// 简介
	@ViewInject(id = R.id.teacherlist_detail_introduction)
	private MyTextView teacherlist_detail_introduction;

	// 电话按钮
	@ViewInject(id = R.id.dialog_call_button, click = "TeachersListDetailsClick")
	private ImageButton dialog_call_button;

	// 私信按钮
	@ViewInject(id = R.id.privatemessage_button, click = "TeachersListDetailsClick")
	private ImageButton privatemessage_button;

	// 园长头像
	@ViewInject(id = R.id.teacherdetails_gardenerHeadImage, click = "TeachersListDetailsClick")
	private ImageView teacherdetails_gardenerHeadImage;
	// 园长姓名
	@ViewInject(id = R.id.teacherdetails_gardenerName)
	private MyTextView teacherdetails_gardenerName;

	// 教师列表
	@ViewInject(id = R.id.teacherdetails_teacherList)
	private EScrollView teacherdetails_teacherList;

	// 老师头像链接
	private String teacherHeadImageUrl = "";
	// 头像图片显示类
	protected CircleImageViewOptions circleImageViewOptions = CircleImageViewOptions
			.getInstance();

	/**
	 * One shared loader instance draws every head image on this page: the profile head, the
	 * director head and the gallery items through the adapter.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Assigned in initView from getOptionsHead(true) and null before that, so every displayImage
	 * call and the adapter creation must run after initView.
	 */
	private DisplayImageOptions options;
	// 头像加载失败时不打开大图
	private boolean isFailed;

	/****************** 缓存 ************************/

	// 缓存类
	private CacheUtil cacheUtil;
	// 跳转过来的位置
	private int myPosition;
	// 调用页面 点击来源
	private String clickSource;
	// 所有老师LIST
	private List<TeacherListTable> allTeacherList = new ArrayList<TeacherListTable>();
	// 班级老师list
	private List<TeacherListTable> list = new ArrayList<TeacherListTable>();

	// 表中的字段
	private String[] teacherlistItems = { "cuid", "uid", "uname", "classid",
			"motto", "classpid", "positionname", "classname", "img", "mobile",
			"intro", "education" };

	/****************** 弹出窗口 ************************/
	// 弹出窗口
	private PopupWindow popupWindow;
	// 布局加载
	private LayoutInflater myInflater;
	// 弹出来背景
	private LinearLayout popupwindowBackground;

	// 电话号码
	private String teacherPhone = "";
	// 聊天id
	private String uid;
	// 聊天人
	private String uname;
	// 职位
	private String uPosition;
	/**
	 * cuid and groupid come from the selected TeacherListTable record and are only read when
	 * building the private chat parameters.
	 */
	private String cuid;
	private String groupid;
	/********************** 窗口 ********************************/

	private XinerWindowManager xinerWindowManager;

	/********************** XinerWindow ********************************/

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must be set before initInjectedView, because injection finds the annotated
		// ids in it. initView must precede initData, which relies on the cached lists,
		// clickSource, myPosition and options.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_teachers_list_details);
		xinerWindowManager = XinerWindowManager.create(this);
		XinerActivity.initInjectedView(this);
		initView();
		initData();
	}

	@Override
	public void initView() {
		// The cache helper has to exist before getCache runs a few lines below.
		cacheUtil = new CacheUtil(0, 1, TeachersListDetailsActivity.this);
		myInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		title_main_textView.setVisibility(View.VISIBLE);
		title_main_textView.setText(R.string.teacher_list_str);
		title_left_imageButton.setVisibility(View.VISIBLE);
		title_left_imageButton
				.setBackgroundResource(R.drawable.back_xiner_click_file);
		// Filling the lists here, before the intent parameters are read, lets initContent index
		// them later with myPosition.
		getCache();
		// "position" is cast to Integer and unboxed, so the caller must supply it. A value of -1
		// means no selection, which initContent checks.
		Map<String, Object> map = xinerWindowManager.getIntentParam(this);
		clickSource = (String) map.get("clickSource");
		myPosition = (Integer) map.get("position");
		// Full-page background layer: shown while the call popup is open and hidden again by the
		// popup's dismiss listener.
		popupwindowBackground = (LinearLayout) findViewById(R.id.teacherdetails_main_background);
		options = circleImageViewOptions.getOptionsHead(true);
	}

	/**
	 * @Description 获取缓存信息 allTeacherList 里面包含 园长 班级老师 全部老师
	 */
	@SuppressWarnings("unchecked")
	private void getCache() {
		// 清空已有数据
		if (allTeacherList != null) {
			allTeacherList.clear();
		}
		if (list != null) {
			list.clear();
		}
		List<TeacherListTable> listViewDirectorList = new ArrayList<TeacherListTable>();
		List<TeacherListTable> listViewAllList = new ArrayList<TeacherListTable>();
		List<TeacherListTable> listViewClassList = new ArrayList<TeacherListTable>();
		TeacherListTable teacherListTable = new TeacherListTable();
		// The three queries share the same code value, Constant.BID joined with Constant.UID and
		// quoted, and differ only in type: "0" for the director, "1" for all teachers and "2" for
		// class teachers, as the method comment lists.
		String whereDirector = "code="
				+ Utils.quote(Constant.BID + Constant.UID) + " and type="
				+ Utils.quote("0");
		String whereAll = "code="
				+ Utils.quote(Constant.BID + Constant.UID) + " and type="
				+ Utils.quote("1");
		String whereClass = "code="
				+ Utils.quote(Constant.BID + Constant.UID) + " and type="
				+ Utils.quote("2");
		listViewDirectorList = (List<TeacherListTable>) cacheUtil
				.getCacheForWhere(TeacherListTable.class, teacherListTable,
						whereDirector);

		// getCacheForWhere can return null, so each result is replaced by an empty list and the
		// addAll calls below never see null.
		if (listViewDirectorList == null) {
			listViewDirectorList = new ArrayList<TeacherListTable>();
		}
		listViewAllList = (List<TeacherListTable>) cacheUtil.getCacheForWhere(
				TeacherListTable.class, teacherListTable, whereAll);

		if (listViewAllList == null) {
			listViewAllList = new ArrayList<TeacherListTable>();
		}
		listViewClassList = (List<TeacherListTable>) cacheUtil
				.getCacheForWhere(TeacherListTable.class, teacherListTable,
						whereClass);
		if (listViewClassList == null) {
			listViewClassList = new ArrayList<TeacherListTable>();
		}

		// The order director, class, all puts a cached director at index 0, which initContent and
		// the director head click test through getType() "0". Example: 1 director, 3 class and 5
		// other records give 9 entries, with class teachers at 1–3 and the others at 4–8.
		allTeacherList.addAll(listViewDirectorList);
		allTeacherList.addAll(listViewClassList);
		allTeacherList.addAll(listViewAllList);
		// list holds only the class teachers, so an "attention" position indexes a different list
		// than an "allList" position.
		list.addAll(listViewClassList);
	}

	@Override
	public void initData() {
		// The selected teacher is shown before the gallery is created or refreshed.
		initContent();
		initTeacherGallery();
	}

	/**
	 * @Description 初始化老师列表
	 */
	private void initTeacherGallery() {
		EScrollView teacherGallery = (EScrollView) this
				.findViewById(R.id.teacherdetails_teacherList);
		// The first call creates the adapter over allTeacherList and attaches the click listener.
		// Any later call only hands the current allTeacherList to updateList, keeping the one
		// listener.
		TeachersListDetailsAdapter adapter = ((TeachersListDetailsAdapter) teacherGallery
				.getAdapter());
		if (adapter == null) {
			teacherGallery.setAdapter(new TeachersListDetailsAdapter(this,
					allTeacherList, imageLoader, options));
			teacherGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// 老师名字
					String teacherNameStr = "";
					// 老师的职位
					String teacherPositionStr = "";
					// 老师的学历
					String teacherEducationStr = "";
					// 老师的座右铭
					String teacherMottoStr = "";
					// 老师的介绍
					String teacherIntroduceStr = "";
					// The tapped position indexes allTeacherList because the adapter was built
					// from that same list. When the list is empty, both the displayed profile and
					// the chat and phone fields are reset to empty strings.
					if (allTeacherList != null && allTeacherList.size() == 0) {
						teacherHeadImageUrl = "";
						teacherNameStr = "";
						teacherPositionStr = "";
						teacherEducationStr = "";
						teacherMottoStr = "";
						teacherIntroduceStr = "";
						teacherPhone = "";
						uid = "";
						uname = "";
						uPosition = "";
						cuid = "";
						groupid = "";
					} else {
						teacherHeadImageUrl = allTeacherList.get(position)
								.getPic();
						teacherNameStr = allTeacherList.get(position)
								.getUname();
						teacherPositionStr = allTeacherList.get(position)
								.getPositionname();
						teacherEducationStr = allTeacherList.get(position)
								.getEducation();
						teacherMottoStr = allTeacherList.get(position)
								.getMotto();
						teacherIntroduceStr = allTeacherList.get(position)
								.getIntro();
						teacherPhone = allTeacherList.get(position).getMobile();
						uid = allTeacherList.get(position).getUid();
						uname = allTeacherList.get(position).getUname();
						uPosition = allTeacherList.get(position)
								.getPositionname();
						cuid = allTeacherList.get(position).getCuid();
						groupid = allTeacherList.get(position).getGroupid();
					}
					// The load is asynchronous: isFailed keeps its previous value until one of
					// these callbacks fires, then records whether this image loaded.
					if (!TextUtils.isEmpty(teacherHeadImageUrl)) {
						imageLoader.displayImage(teacherHeadImageUrl,
								teacher_head, options,
								new SimpleImageLoadingListener() {
									@Override
									public void onLoadingStarted(
											String imageUri, View view) {
									}

									@Override
									public void onLoadingFailed(
											String imageUri, View view,
											FailReason failReason) {
										isFailed = true;
									}

									@Override
									public void onLoadingComplete(
											String imageUri, View view,
											Bitmap loadedImage) {
										isFailed = false;
									}
								});
					} else {
						// With no URL the default drawable is shown and isFailed is not touched,
						// so a head tap still opens the viewer with an empty URL unless an earlier
						// load failed.
						teacher_head
								.setImageResource(R.drawable.list_default_diagram2);
					}
					teacherlist_detail_name.setText(teacherNameStr);
					teacherlist_detail_position.setText(teacherPositionStr);
					teacherlist_detail_educationbackground
							.setText(teacherEducationStr);
					teacherlist_detail_aphorism.setText(teacherMottoStr);
					teacherlist_detail_introduction.setText(teacherIntroduceStr);
				}
			});
		} else {
			adapter.updateList(allTeacherList);
		}
	}

	public void TeachersListDetailsClick(View v) {
		switch (v.getId()) {
		// 园长头像
		case R.id.teacherdetails_gardenerHeadImage:
			// 老师名字
			String teacherNameStr = "";
			// 老师的职位
			String teacherPositionStr = "";
			// 老师的学历
			String teacherEducationStr = "";
			// 老师的座右铭
			String teacherMottoStr = "";
			// 老师的介绍
			String teacherIntroduceStr = "";
			// The director head shows entry 0 only when its type is "0", meaning a director record
			// was cached. Otherwise, or when the list is empty, the profile and all contact fields
			// are cleared.
			if (allTeacherList != null && allTeacherList.size() == 0) {
				teacherHeadImageUrl = "";
				teacherNameStr = "";
				teacherPositionStr = "";
				teacherEducationStr = "";
				teacherMottoStr = "";
				teacherIntroduceStr = "";
				teacherPhone = "";
				uid = "";
				uname = "";
				uPosition = "";
				cuid = "";
				groupid = "";
			} else {
				if ("0".equals(allTeacherList.get(0).getType())) {
					teacherHeadImageUrl = allTeacherList.get(0).getPic();
					teacherNameStr = allTeacherList.get(0).getUname();
					teacherPositionStr = allTeacherList.get(0)
							.getPositionname();
					teacherEducationStr = allTeacherList.get(0).getEducation();
					teacherMottoStr = allTeacherList.get(0).getMotto();
					teacherIntroduceStr = allTeacherList.get(0).getIntro();
					teacherPhone = allTeacherList.get(0).getMobile();
					teacherPhone = allTeacherList.get(0).getMobile();
					uid = allTeacherList.get(0).getUid();
					uname = allTeacherList.get(0).getUname();
					uPosition = allTeacherList.get(0).getPositionname();
					cuid = allTeacherList.get(0).getCuid();
					groupid = allTeacherList.get(0).getGroupid();
				} else {
					teacherHeadImageUrl = "";
					teacherNameStr = "";
					teacherPositionStr = "";
					teacherEducationStr = "";
					teacherMottoStr = "";
					teacherIntroduceStr = "";
					teacherPhone = "";
					teacherPhone = "";
					uid = "";
					uname = "";
					uPosition = "";
					cuid = "";
					groupid = "";
				}
			}
			if (!TextUtils.isEmpty(teacherHeadImageUrl)) {
				imageLoader.displayImage(teacherHeadImageUrl, teacher_head,
						options, new SimpleImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri,
									View view) {
							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
								isFailed = true;
							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								isFailed = false;
							}
						});
			} else {
				teacher_head.setImageResource(R.drawable.list_default_diagram2);
			}
			teacherlist_detail_name.setText(teacherNameStr);
			teacherlist_detail_position.setText(teacherPositionStr);
			teacherlist_detail_educationbackground
					.setText(teacherEducationStr);
			teacherlist_detail_aphorism.setText(teacherMottoStr);
			teacherlist_detail_introduction.setText(teacherIntroduceStr);
			break;
		// 电话
		case R.id.dialog_call_button:
			// The background layer is shown before the popup appears. The dismiss listener
			// registered in showCallPopupWindow hides it again.
			popupwindowBackground.setVisibility(View.VISIBLE);
			showCallPopupWindow();
			break;
		// 私信
		case R.id.privatemessage_button:
			// 跳入聊天页面
			Map<String, Object> map = new HashMap<String, Object>();
			// 私信的人的id
			map.put("rid", uid);
			// 私信人的名字
			map.put("uname", uname);
			// 私信人的职位
			map.put("uPosition", uPosition);
			map.put("cuid", cuid);
			map.put("groupid", groupid);
			// 跳页面
			Utils.justPage(this, PrivateChatDialogActivity.class, map);
			break;
		case R.id.teacher_head:
			// The viewer is skipped only when the most recent head load reported failure. An empty
			// head URL is passed on as an empty imageURL.
			if (!isFailed) {
				Intent intent = new Intent(this,
						MultipointImageViewActivity.class);
				String bigHeadUrl = "";
				if (TextUtils.isEmpty(teacherHeadImageUrl)) {
					bigHeadUrl = "";
				} else {
					bigHeadUrl = teacherHeadImageUrl;
				}
				intent.putExtra("imageFlag", "imageurl");// 传URL
				intent.putExtra("imageURL", bigHeadUrl);
				// 分享按钮
				intent.putExtra("isShare", "false");
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
			break;
		// 返回
		case R.id.title_left_imageButton:
			// The title back button and the hardware back key share justBack, so both leave with
			// the same animation.
			justBack();
			break;
		}
	}

	/**
	 * 电话还是短信
	 */
	private void showCallPopupWindow() {
		// A new popup view is inflated on every open. Its call, SMS and cancel items all send
		// clicks to this activity's onClick.
		View v = myInflater.inflate(R.layout.popupwindow_photo_two_view, null);
		// 通话
		MyTextView headimg_photograpy = (MyTextView) v
				.findViewById(R.id.babyRunwayHead_photoGraph);
		headimg_photograpy.setText(R.string.phone_call_string);
		headimg_photograpy.setOnClickListener(this);
		// 短信
		MyTextView headimg_photoAlbum = (MyTextView) v
				.findViewById(R.id.setBabyRunwayHeadImg_photoAlbum);
		headimg_photoAlbum.setText(R.string.send_message_string);
		headimg_photoAlbum.setOnClickListener(this);
		// 取消
		MyTextView headimg_photo_cancle = (MyTextView) v
				.findViewById(R.id.setBabyRunwayHead_cancle);
		headimg_photo_cancle.setOnClickListener(this);
		// 获取屏幕宽度
		int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		// The popup spans the full screen width, uses 170 as its height argument and is anchored
		// to teacher_detail_layout. The returned window is kept so onClick can dismiss it.
		popupWindow = Utils.ShowBottomPopupWindow(this, popupWindow, v, screenWidth,
				170, findViewById(R.id.teacher_detail_layout));
		// The dismiss callback is registered through a static setter on Utils. It is what hides
		// the background layer made visible before the popup opened.
		Utils.setPopupWindowListener(new Utils.PopupWindowListener() {
			@Override
			public void myDissmiss() {
				popupwindowBackground.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Chooses the first teacher to show from clickSource: "attention" indexes the class-teacher
	 * list and "allList" indexes the combined list. When clickSource is empty the whole block is
	 * skipped, so neither the profile nor the director head is filled. Any other value leaves the
	 * profile blank but still fills the director head.
	 */
	private void initContent() {
		// 老师名字
		String teacherNameStr = "";
		// 老师的职位
		String teacherPositionStr = "";
		// 老师的学历
		String teacherEducationStr = "";
		// 老师的座右铭
		String teacherMottoStr = "";
		// 老师的介绍
		String teacherIntroduceStr = "";
		if (!TextUtils.isEmpty(clickSource)) {
			if (clickSource.equals("attention")) {
				// Example: clickSource "attention" with position 2 shows the third class teacher
				// and makes that teacher the target of calls and private messages.
				if (list != null && list.size() != 0 && myPosition != -1) {
					teacherHeadImageUrl = list.get(myPosition).getPic();
					teacherNameStr = list.get(myPosition).getUname();
					teacherPositionStr = list.get(myPosition).getPositionname();
					teacherEducationStr = list.get(myPosition).getEducation();
					teacherMottoStr = list.get(myPosition).getMotto();
					teacherIntroduceStr = list.get(myPosition).getIntro();
					teacherPhone = list.get(myPosition).getMobile();
					uid = list.get(myPosition).getUid();
					uname = list.get(myPosition).getUname();
					uPosition = list.get(myPosition).getPositionname();
					cuid = list.get(myPosition).getCuid();
					groupid = list.get(myPosition).getGroupid();
				} else {
					teacherHeadImageUrl = "";
					teacherNameStr = "";
					teacherPositionStr = "";
					teacherEducationStr = "";
					teacherMottoStr = "";
					teacherIntroduceStr = "";
					teacherPhone = "";
					teacherPhone = "";
					uid = "";
					uname = "";
					uPosition = "";
					cuid = "";
					groupid = "";
				}
			} else if (clickSource.equals("allList")) {
				if (allTeacherList != null && allTeacherList.size() != 0
						&& myPosition != -1) {
					teacherHeadImageUrl = allTeacherList.get(myPosition)
							.getPic();
					teacherNameStr = allTeacherList.get(myPosition).getUname();
					teacherPositionStr = allTeacherList.get(myPosition)
							.getPositionname();
					teacherEducationStr = allTeacherList.get(myPosition)
							.getEducation();
					teacherMottoStr = allTeacherList.get(myPosition).getMotto();
					teacherIntroduceStr = allTeacherList.get(myPosition)
							.getIntro();
					teacherPhone = allTeacherList.get(myPosition).getMobile();
					uid = allTeacherList.get(myPosition).getUid();
					uname = allTeacherList.get(myPosition).getUname();
					uPosition = allTeacherList.get(myPosition).getPositionname();
					cuid = allTeacherList.get(myPosition).getCuid();
					groupid = allTeacherList.get(myPosition).getGroupid();
				} else {
					teacherHeadImageUrl = "";
					teacherNameStr = "";
					teacherPositionStr = "";
					teacherEducationStr = "";
					teacherMottoStr = "";
					teacherIntroduceStr = "";
					teacherPhone = "";
				}
			}
			// No loading listener is attached here, so isFailed keeps its default of false until a
			// gallery or director selection loads an image.
			if (!TextUtils.isEmpty(teacherHeadImageUrl)) {
				imageLoader.displayImage(teacherHeadImageUrl, teacher_head,
						options);
			} else {
				// The fallback here is headimg_normal, while the gallery and director-click paths
				// use list_default_diagram2.
				teacher_head.setImageResource(R.drawable.headimg_normal);
			}
			teacherlist_detail_name.setText(teacherNameStr);
			teacherlist_detail_position.setText(teacherPositionStr);
			teacherlist_detail_educationbackground
					.setText(teacherEducationStr);
			teacherlist_detail_aphorism.setText(teacherMottoStr);
			teacherlist_detail_introduction.setText(teacherIntroduceStr);

			// 园长头像
			if (allTeacherList != null && allTeacherList.size() != 0) {
				// The director slot shows entry 0's picture and its position name, not its uname,
				// and only when entry 0 is of type "0".
				if ("0".equals(allTeacherList.get(0).getType())) {
					imageLoader.displayImage(allTeacherList.get(0).getPic(),
							teacherdetails_gardenerHeadImage, options);
					teacherdetails_gardenerName.setText(allTeacherList.get(0)
							.getPositionname());
				} else {
					// An empty URI is handed to the loader instead of setting a drawable, so what
					// appears depends on the display options.
					imageLoader.displayImage("",
							teacherdetails_gardenerHeadImage, options);
					teacherdetails_gardenerName.setText("");
				}
			} else {
				teacherdetails_gardenerHeadImage
						.setImageResource(R.drawable.list_default_diagram2);
			}

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 通话= 拨打电话
		case R.id.babyRunwayHead_photoGraph:
			// The popup is dismissed first, so its dismiss listener hides the background layer
			// before the call or SMS screen opens.
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			// Dialing happens only when Utils.experienceAccountcommon returns true. Otherwise the
			// tap just closes the popup.
			if (Utils.experienceAccountcommon(this)) {
				// ACTION_CALL places the call directly without a dialer confirmation, which on
				// Android requires the CALL_PHONE permission. An empty teacherPhone yields "tel:".
				Intent phoneIntent = new Intent("android.intent.action.CALL",
						Uri.parse("tel:" + teacherPhone));
				startActivity(phoneIntent);
			}
			break;
		// 发短信
		case R.id.setBabyRunwayHeadImg_photoAlbum:
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			if (Utils.experienceAccountcommon(this)) {
				// 跳入信息页面
				Uri smsToUri = Uri.parse("smsto:" + teacherPhone);
				Intent mIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
				mIntent.putExtra("sms_body", "");
				startActivity(mIntent);
			}
			break;
		case R.id.setBabyRunwayHead_cancle:
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			break;
		}
	}

	/**
	 * 退出页面处理
	 */
	private void justBack() {
		// Returns through the window manager with push-right animations instead of a plain
		// finish().
		xinerWindowManager.WindowBack(TeachersListDetailsActivity.this, XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT,
				true);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed here, returning true, so the system's default back handling
		// does not also run after justBack.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			justBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
