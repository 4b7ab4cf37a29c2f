/*
 * Shows and edits the profile of one box entry, identified by the boxnum, bid and code values
 * taken from the launching intent. onCreate injects views, then initView prepares the popup views
 * and today's date, and initData requests the profile through GetPostDataModel, whose success
 * callback fills the rows and loads the avatar. Taps on the sex, birth date and city rows open one
 * shared bottom PopupWindow, and the name, phone and password rows start other screens. Each
 * confirmed choice sets changesWhich and sends all editable fields through upDataPostDataThread.
 * Avatar changes go camera or album, then crop, then compression and UploadContentUtil; network
 * replies come back through OnSuccessResponse or OnFailedResponse and drive the handler's message
 * codes.
 */
package cn.com.evrilor.post_manage.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.selsabex.custom_dateandtime.DatePicker;
import cn.com.selsabex.custom_photo_album.BucketListActivity;
import cn.com.selsabex.view_larger_image.MultipointImageViewActivity;
import cn.com.evrilor.BaseActivity;
import cn.com.evrilor.R;
import cn.com.evrilor.data_base.BabyListDataBaseBean;
import cn.com.evrilor.in.ActivityInterface;
import cn.com.evrilor.in.ServerResponse;
import cn.com.evrilor.login_register.activity.BindingPhoneRegisterActivity;
import cn.com.evrilor.post_manage.model.GetNearCityModel;
import cn.com.evrilor.post_manage.model.GetPostDataModel;
import cn.com.evrilor.post_manage.model.UpDataPostUserDataModel;
import cn.com.evrilor.utils.CacheUtil;
import cn.com.evrilor.utils.CircleImageViewOptions;
import cn.com.evrilor.utils.CitySelected;
import cn.com.evrilor.utils.CommonDialog;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.MyProgressDialog;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.UploadContentUtil;
import cn.com.evrilor.utils.Utils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.minerix.xiner.album.multiplechoice.Images;
import com.minerix.xiner.bitmap.core.DisplayImageOptions;
import com.minerix.xiner.bitmap.core.ImageLoader;
import com.minerix.xiner.bitmap.core.assist.FailReason;
import com.minerix.xiner.bitmap.core.listener.SimpleImageLoadingListener;
import com.minerix.xiner.uibind.ViewInject;
import com.minerix.xiner.uibind.XinerActivity;
import com.minerix.xiner.window.XinerWindowManager;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class PostDetailsActivity extends BaseActivity implements ActivityInterface,ServerResponse{

	/**
	 * Request codes for startActivityForResult, matched in onActivityResult. ISOK_DIALOG_MSG
	 * shares the value 0 with the camera code, but it is a handler message code, so the two never
	 * meet.
	 */
	private final static int BABYHEADIMG_PHOTOGRAPH_CODE = 0;// 拍照
	private final static int UPLOAD_IMAGE_CODE_TORESULE = 2;// 裁剪结果
	private final static int ISOK_DIALOG_MSG = 0;// 显示进度框
	private final static int BACKGROUND_PHOTOALBUM_CODE = 3;// 相册
	private final static int UPDATA_BABYNAME_BACK_CODE = 4;// 修改名字返回

	public static boolean IS_BINDING_BACK = false;// 是否是绑定手机回显
	private MyProgressDialog myProgressDialog = null;

	private LayoutInflater mInflater = null;
	private PopupWindow popupWindow;


	/**
	 * Path of the image moving through the avatar pipeline. It is set from the album pick, then
	 * replaced by the crop target from Utils.CropHeadImage, then by the compressed copy saved in
	 * headUpload. The upload callback displays whatever it holds last.
	 */
	private String upLoadHeadrPath;// 上传
	/**
	 * True once the server avatar finished loading or an upload succeeded, and false initially or
	 * after a load failure. showBabyImagePopupWindow shows the view-large row and the taller 220
	 * popup only when it is true.
	 */
	private boolean isFailed;// 是否加载失败

	protected CircleImageViewOptions circleImageViewOptions = CircleImageViewOptions.getInstance();
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions headOptions;// 用户头像显示设置


	/**
	 * Filled by the city popup's confirm button or by initSetCity, and sent with every update
	 * request. proid starts as "" while cityid starts null, so an update before any city choice
	 * carries a null cityid.
	 */
	private String cityid; // 所选城市id
	private String proid = ""; // 所选省id

	private LocationClient locationClient = null;
	private CitySelected citySelected;
	private GetNearCityModel getNearCityModel;
	/**
	 * Tells UpDataPostUserDataModel which field changed. It is set when the row is tapped, before
	 * its popup opens, so a later sex, date or city confirmation sends the code of the last row
	 * tapped. It stays 0 until a row is tapped.
	 */
	private int changesWhich = 0; // 1.名字2.性别3.出生日期.4city
	/**
	 * The newly picked sex, null until a sex button is pressed. sexStr holds the value from the
	 * last profile fetch, and both are sent so the server side gets old and new.
	 */
	private String sexStNnew;// 性别
	private String sexStr;// 保存原有性别
	/**
	 * Year, month and day strings sent by upDataPostDataThread. initView sets them to today, and
	 * only the date popup's confirm button replaces them with the picker's values.
	 */
	private String outyearStr;// 保存日期
	private String outMonthStr;
	private String outDayStr;
	/**
	 * Boxed, so they stay null until the first location fix arrives in getPresentLocationManager's
	 * listener.
	 */
	private Double lat, lng;// 当前位置的经纬度

	private String boxnum; // box码
	private String bid; // bid
	/**
	 * Built with String.valueOf, so a missing intent value becomes the text "null". Only the exact
	 * string "2" makes the screen read-only; anything else is editable.
	 */
	private String code;// code 1可编辑 2不可编辑
	/**
	 * Output file of the camera. It is saved in onSaveInstanceState and restored in onCreate, so
	 * onActivityResult can still find the file if the activity is recreated while the camera is
	 * open.
	 */
	private String babyHeadrPath;// 拍照的图片路径

	private String CLICKBABYSEX = "babsex";// 宝宝性别
	private String CLICKSELETECITY = "city";// 选择城市
	private String CLICKDATEOFBIRTH = "dateofbirth";// 出生日期
	private String CLICKBABYHEADIMG = "babyheadimg";// 上传宝宝头像

	/**
	 * Records which content the shared popupWindow was last built for. Each show method nulls
	 * popupWindow when different content was shown last, so Utils.ShowBottomPopupWindow receives
	 * null instead of a window holding another view.
	 */
	private String whoClickShowPopupWindow = "";// 区分是那个PopupWindow被点击

	private int popwindowHeoight;// 头像弹窗高度

	private UpDataPostUserDataModel upDataPostUserDataModel;// 更新用户信息
	private GetPostDataModel getPostDataModel;// 获取用户信息

	/**
	 * Set by any row tap, by a rename result, and by an update reply with code "1". BackParentDir
	 * reads it to choose between returning a result map and a plain back, then clears it.
	 */
	private boolean is_updata;
	private UploadContentUtil uploadContentUtil;
	/**
	 * URL reported by the upload callback. The text 上传失败 marks a failed upload, and the callback
	 * resets it to "".
	 */
	private String getBackUrl = "";
	@ViewInject( id = R.id.date_datePicker )
	private DatePicker date_datePicker;
	/**
	 * Created in onCreate before initView, because initView reads the intent parameters through
	 * it.
	 */
	private XinerWindowManager xinerWindowManager;
	private String babyname ;
	/********************************** 控件 *************************************/
	@ViewInject( id = R.id.title_main_textView )
	private MyTextView title; // 标题
	
	@ViewInject( click = "postDetailsClick" , id = R.id.title_left_imageButton )
	private ImageView backButton ;// 返回
	
	@ViewInject( id = R.id.post_head_arrow )
	ImageButton post_head_arrow;// 头像箭头
	@ViewInject( click = "postDetailsClick" , id = R.id.updata_post_head_RelativeLayout )
	private RelativeLayout updata_post_head_RelativeLayout;// 头像相对布局
	@ViewInject( id = R.id.updata_post_head )
	private ImageView updata_post_head;// 头像
	@ViewInject( id = R.id.post_name_text )
	private MyTextView post_name_text;// 名字
	@ViewInject( id = R.id.post_name_arrow )
	ImageButton post_name_arrow;// 名字箭头
	@ViewInject( click = "postDetailsClick" , id = R.id.post_name_RelativeLayout )
	private RelativeLayout post_name_RelativeLayout;// 名字相对布局
	@ViewInject( id = R.id.post_sex_text )
	private MyTextView post_sex_text;// 性别
	@ViewInject( id = R.id.post_sex_arrow )
	ImageButton post_sex_arrow;// 性别箭头
	@ViewInject( click = "postDetailsClick" , id = R.id.updata_post_sex_RelativeLayout )
	private RelativeLayout updata_post_sex_RelativeLayout;// 性别相对布局
	@ViewInject( id = R.id.updata_birth_date_text )
	private MyTextView updata_birth_date_text;// 出生日期
	@ViewInject( id = R.id.birth_date_arrow )
	ImageButton birth_date_arrow;// 出生日期箭头
	@ViewInject( click = "postDetailsClick" , id = R.id.updata_birth_date_RelativeLayout )
	private RelativeLayout updata_birth_date_RelativeLayout;// 出生日期相对布局
	@ViewInject( id = R.id.city_text )
	private MyTextView city_text;// 城市
	@ViewInject( id = R.id.city_arrow )
	ImageButton city_arrow;// 城市箭头
	@ViewInject( click = "postDetailsClick" , id = R.id.city_RelativeLayout )
	private RelativeLayout city_RelativeLayout;// 城市相对布局
	@ViewInject( id = R.id.binding_phonenum_text )
	private MyTextView binding_phonenum_text;// 绑定手机号显示
	@ViewInject( click = "postDetailsClick" , id = R.id.binding_phonenum_RelativeLayout )
	private RelativeLayout binding_phonenum_RelativeLayout;// 绑定点击
	@ViewInject( click = "postDetailsClick" , id = R.id.updata_post_pass_RelativeLayout )
	private RelativeLayout updata_post_pass_RelativeLayout;// 修改密码
	@ViewInject( id = R.id.post_number )
	private MyTextView post_number;// box码
	/********************************** 日期弹出窗口 *************************************/
	private View dateView;
	@ViewInject( click = "postDetailsClick" , id = R.id.date_cancle )
	private TextView date_cancle;// 取消
	@ViewInject( click = "postDetailsClick" , id = R.id.date_sure )
	private TextView date_sure;// 确定
	@ViewInject( id = R.id.date_textView )
	private TextView date_textView;// 出生日期标题
	@ViewInject( id = R.id.date_week_textView )
	private TextView weekTextView;// 显示星期
	/**
	 * The picked date is copied into the date strings only when it is confirmed, and then sent.
	 * The week label is refreshed on every change.
	 */
	DatePicker.OnChangeListener datePickerChangeListener = new DatePicker.OnChangeListener() {

		// Only the week argument is used. It is converted by DatePicker.getDayOfWeekCN and
		// appended to the week label's prefix string.
		@Override
		public void onChange(int year_old , int month_old ,
								int date_old , int week_old) {
			weekTextView
					.setText(getString(R.string.dateandtime_week_mode1_textStr)
							+ DatePicker.getDayOfWeekCN(week_old));
		}
	};
	/********************************** 上传照片popWindow *************************************/
	@ViewInject( id = R.id.post_popwindow_background )
	private LinearLayout popwindow_background;// 拍照，取消背景
	private View registerView;
	@ViewInject( click = "postDetailsClick" , id = R.id.large_imge_textView )
	private MyTextView largeImgeTextView;//查看大图
	@ViewInject( click = "postDetailsClick" , id = R.id.photoAlbum_textView )
	private MyTextView photoAlbumTextView;// 打开相册
	@ViewInject( click = "postDetailsClick" , id = R.id.photoGraph_textView )
	private MyTextView photoGraphTextView;// 拍照
	@ViewInject( click = "postDetailsClick" , id = R.id.cancel_textView )
	private MyTextView cancelTextView;// 取消
	@ViewInject(id = R.id.large_imge_layout)
	private RelativeLayout large_imge_layout;
	/********************************** 宝宝性别 *************************************/
	private View setBabyRunWaySex;
	@ViewInject( id = R.id.post_account_LinearLayout )
	private View post_account_LinearLayout;
	@ViewInject( click = "postDetailsClick" , id = R.id.baby_sex_man_text )
	private TextView baby_sex_man_text;// 男孩
	@ViewInject( click = "postDetailsClick" , id = R.id.baby_sex_woman_text )
	private TextView baby_sex_woman_text;// 女孩
	@ViewInject( click = "postDetailsClick" , id = R.id.baby_sex_cancle )
	private TextView baby_sex_cancle;
	/********************************** 所在城市 *************************************/
	@ViewInject( id = R.id.city_popwindow_listView )
	private ListView city_popwindow_listView;
	@ViewInject( id = R.id.province_popwindow_listView )
	private ListView province_popwindow_listView;

	/**
	 * The order matters: views must be injected before initView touches the annotated fields, and
	 * initView must run before initData because the profile request needs boxnum.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			babyHeadrPath = savedInstanceState.getString("babyHeadrPath");
		}
		setContentView(R.layout.activity_post_information_details);
		// Binds only fields whose ids are in the main layout. Fields living in the date, avatar
		// and sex popups stay null until initView injects each inflated view.
		XinerActivity.initInjectedView(this);
		xinerWindowManager = XinerWindowManager.create(this);
		initView();
		initData();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("babyHeadrPath", babyHeadrPath);
	}

	/**
	 * Reads the intent parameters, shows or hides the edit arrows, sets the title, and inflates
	 * and binds the date, avatar and sex popup views once. It also seeds the date strings and
	 * label with today and builds the avatar display options.
	 */
	@SuppressLint( "SimpleDateFormat" )
	@Override
	public void initView() {
		
		Map<String, Object> objMap = xinerWindowManager.getIntentParam(this);
		
		boxnum= String.valueOf(objMap.get("boxnum"));
		bid = String.valueOf(objMap.get("bid"));
		code = String.valueOf(objMap.get("code"));// 1可编辑 2不可编辑
		// "2" hides every edit arrow; any other code, including the text "null", shows them.
		if ("2".equals(code)) {
			post_head_arrow.setVisibility(View.GONE);
			post_name_arrow.setVisibility(View.GONE);
			post_sex_arrow.setVisibility(View.GONE);
			birth_date_arrow.setVisibility(View.GONE);
			city_arrow.setVisibility(View.GONE);
		} else {
			post_head_arrow.setVisibility(View.VISIBLE);
			post_name_arrow.setVisibility(View.VISIBLE);
			post_sex_arrow.setVisibility(View.VISIBLE);
			birth_date_arrow.setVisibility(View.VISIBLE);
			city_arrow.setVisibility(View.VISIBLE);
		}
		backButton.setVisibility(View.VISIBLE);
		backButton.setBackgroundResource(R.drawable.back_xiner_click_file);
		title.setVisibility(View.VISIBLE);
		title.setText(R.string.post_information_textStr);
		post_number.setText(boxnum);
		// dateView is inflated once here and reused every time the date popup opens, so the picker
		// keeps its state between openings.
		mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);// 日期视图
		dateView = mInflater.inflate(R.layout.date_popupwindow, null);
		// Binds the fields whose ids live in dateView, such as date_datePicker, date_sure and the
		// week label. They must not be touched before this call.
		XinerActivity.initInjectedView(this,dateView);
		
		uploadContentUtil = new UploadContentUtil();

		Date date = new Date();
		// 获得年、月、日
		outyearStr = String.valueOf((date.getYear() + 1900));
		outMonthStr = Utils.getNumber(date.getMonth() + 1);
		outDayStr = Utils.getNumber(date.getDate());

		// This pattern must match the one in showDatePopupwindow, which parses the label back to
		// seed the picker. The profile reply later overwrites this label with server text.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日");
		updata_birth_date_text.setText(formatter.format(date));

		registerView = mInflater.inflate(R.layout.popupwindow_photo_three_view, null);// 上传头像
		XinerActivity.initInjectedView(this,registerView);

		setBabyRunWaySex = mInflater.inflate(R.layout.baby_runway_sex_popwindow, null);// 宝宝性别
		XinerActivity.initInjectedView(this,setBabyRunWaySex);

		// These options are used both for the server avatar in OnSuccessResponse and for the local
		// file shown after an upload.
		headOptions = circleImageViewOptions.getOptionsClickHead(true);// 用户头像
	}

	@Override
	public void initData() {
		getPostDataThread();
	}

	/***********************************
	 * 功能:获取用户信息
	 ***********************************/
	private void getPostDataThread() {
		// The progress dialog is shown through the handler. FINISH_DIALOG_MSG, sent at the end of
		// both response callbacks, closes it.
		handler.sendEmptyMessage(ISOK_DIALOG_MSG);
		Map<String , Object> objectMap = new HashMap<String , Object>();
		objectMap.put("boxnum", boxnum);
		// A new model is made for every fetch, with this activity as listener. Its fields are read
		// later by OnSuccessResponse and by the name row, so those reads see the most recent
		// fetch.
		getPostDataModel = new GetPostDataModel(this);
		getPostDataModel.addResponseListener(this);
		getPostDataModel.StartRequest(objectMap);
	}

	/***************************************
	 * 功能:点击活动
	 ***************************************/
	public void postDetailsClick(View v) {
		// Rapid repeated taps are dropped, so one burst of clicks cannot open two popups or send
		// duplicate requests.
		if (!Utils.isFastDoubleClick()) {
			switch (v.getId()) {
			case R.id.post_name_RelativeLayout:// 名字
				// The flag is set before the editability check, so even a tap on a read-only
				// screen makes BackParentDir return a result.
				is_updata = true;
				if (!"2".equals(code)) {
					changesWhich = 1;
					
					Map<String, Object> objMap = new HashMap<String, Object>();
					
					// The name from the last fetch is passed on. The request code is set on the
					// manager before the forward call to match the UPDATA_BABYNAME_BACK_CODE case
					// in onActivityResult.
					objMap.put("name",getPostDataModel.post_name_textStr);
					objMap.put("bid", bid);
					
					xinerWindowManager.setRequestCode(UPDATA_BABYNAME_BACK_CODE);
					xinerWindowManager.WindowIntentForWard(this, ModifyNameActivity.class, XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true , objMap);
				}
				break;
			case R.id.updata_post_head_RelativeLayout:// 头像
				// Both avatar paths run only when Utils.experienceAccountcommon returns true.
				// Editable screens get the photo popup, and read-only ones go straight to the
				// large-image viewer.
				if (Utils.experienceAccountcommon(this)) {
					is_updata = true;
					if (!"2".equals(code)) {
						popwindow_background.setVisibility(View.VISIBLE);
						showBabyImagePopupWindow();
					} else {
						Intent iamgeIntent = new Intent(this,MultipointImageViewActivity.class);
						// Avatar URL for this bid at size 0,0. An empty result is passed as "",
						// and imageFlag "imageurl" tells the viewer the address is remote.
						String userHeadImgUrl = Utils.getAvatarUrl(this, bid, 0, 0);
						String userHeadImg="";
						if(TextUtils.isEmpty(userHeadImgUrl)){
							userHeadImg="";
						}else{
							userHeadImg = userHeadImgUrl;
						}
						iamgeIntent.putExtra("imageFlag","imageurl");// 判断是拿的本地图片还是网络上的图片
						iamgeIntent.putExtra("imageURL",userHeadImg);// 图片地址
						iamgeIntent.putExtra("isShare", "false");
						startActivity(iamgeIntent);
						overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
					}
				}
				break;
			case R.id.updata_post_sex_RelativeLayout:// 性别
				is_updata = true;
				if (!"2".equals(code)) {
					changesWhich = 2;
					popwindow_background.setVisibility(View.VISIBLE);
					userSexPopupWindow();
				}
				break;
			case R.id.updata_birth_date_RelativeLayout:// 出生日期
				is_updata = true;
				if (!"2".equals(code)) {
					changesWhich = 3;
					Utils.hideKeyboard(this);// 隐藏键盘
					popwindow_background.setVisibility(View.VISIBLE);
					showDatePopupwindow();
				}
				break;
			case R.id.city_RelativeLayout:// 城市
				is_updata = true;
				if (!"2".equals(code)) {
					changesWhich = 4;
					popwindow_background.setVisibility(View.VISIBLE);
					showCityListPopupwindow();
				}
				break;
			case R.id.binding_phonenum_RelativeLayout:// 绑定手机号
				if (!"2".equals(code)) {
					
					Map<String, Object> objMap = new HashMap<String, Object>();
					// Passes this screen's name under activityStr; no result is requested here.
					objMap.put("activityStr", "PostDetailsActivity");
					xinerWindowManager.WindowIntentForWard(PostDetailsActivity.this, BindingPhoneRegisterActivity.class, XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true, objMap);
				}
				break;
			case R.id.updata_post_pass_RelativeLayout:// 修改邮箱密码
				if (!"2".equals(code)) {
					xinerWindowManager.WindowIntentForWard(PostDetailsActivity.this, UpdatePostPassActivity.class, XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true);
				}
				break;
			case R.id.baby_sex_man_text:// 男孩
				// The dismiss is posted to the handler, so it runs after this click. The label
				// changes at once, and the update then goes out with changesWhich 2, set when the
				// row was tapped.
				sexStNnew = "男";
				handler.sendEmptyMessage(FINISH_POPWINDOW_SMG);
				post_sex_text.setText(sexStNnew);
				upDataPostDataThread();
				break;
			case R.id.baby_sex_woman_text:// 女孩
				sexStNnew = "女";
				handler.sendEmptyMessage(FINISH_POPWINDOW_SMG);
				post_sex_text.setText(sexStNnew);
				upDataPostDataThread();
				break;
			case R.id.baby_sex_cancle:// 取消宝宝性别
				handler.sendEmptyMessage(FINISH_POPWINDOW_SMG);
				break;
			case R.id.title_left_imageButton:// 返回上一个页面
				BackParentDir();
				break;
			// Cancelling leaves the date strings and label as they were; only date_sure copies the
			// picker's values.
			case R.id.date_cancle:// 日期取消
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				break;
			case R.id.date_sure:// 日期确定
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				// The picker's month is used as is, because showDatePopupwindow seeded it already
				// shifted to 1-based. The label is rebuilt in the same 年月日 shape that
				// showDatePopupwindow parses.
				outyearStr = String.valueOf(date_datePicker.getYear());
				outMonthStr = Utils.getNumber(date_datePicker.getMonth());
				outDayStr = Utils.getNumber(date_datePicker.getDay());
				String dataContent = "";
				// If any part is empty the label is left alone, but the update request below is
				// still sent with the current strings.
				if (!TextUtils.isEmpty(outyearStr)
						&& !TextUtils.isEmpty(outMonthStr)
						&& !TextUtils.isEmpty(outDayStr)) {
					dataContent = outyearStr + "年" + outMonthStr + "月" + outDayStr
							+ "日";
				}
				if (!TextUtils.isEmpty(dataContent)) {
					updata_birth_date_text.setText(dataContent);
				}
				upDataPostDataThread();
				break;
			// Dismisses the avatar popup and opens the same remote-avatar viewer as the read-only
			// path.
			case R.id.large_imge_textView:// 点击查看大图
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				Intent iamgeIntent = new Intent(this,MultipointImageViewActivity.class);
				String userHeadImgUrl =Utils.getAvatarUrl(this, bid, 0, 0);
				String userHeadImg="";
				if(TextUtils.isEmpty(userHeadImgUrl)){
					userHeadImg="";
				}else{
					userHeadImg = userHeadImgUrl;
				}
				iamgeIntent.putExtra("imageFlag","imageurl");// 判断是拿的本地图片还是网络上的图片
				iamgeIntent.putExtra("imageURL",userHeadImg);// 图片地址
				iamgeIntent.putExtra("isShare", "false");
				startActivity(iamgeIntent);
				overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
				break;
			case R.id.photoGraph_textView:// 拍照
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				if (Utils.experienceAccountcommon(this)) {
					// The camera starts only when an SD card is detected. The image directory is
					// created if missing, and the current milliseconds name the file, so each shot
					// gets a new path that onActivityResult checks later.
					boolean sddDirExists = Utils.DetectionSDCardExists(this);
					if (sddDirExists) {
						String imageDirStr = Constant.STORAGE_IMAGE_PATH_STR;
						File file = new File(imageDirStr);
						if (!file.exists()) {
							file.mkdirs();
						}
						babyHeadrPath = imageDirStr + System.currentTimeMillis()+ ".png";
						Uri outUri = Uri.fromFile(new File(babyHeadrPath));
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, outUri);
						// EXTRA_OUTPUT makes the camera write to babyHeadrPath. That is why the
						// camera case in onActivityResult checks that file rather than the
						// returned Intent.
						startActivityForResult(intent, BABYHEADIMG_PHOTOGRAPH_CODE);
					}
				}
				break;
			case R.id.photoAlbum_textView:// 相册
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				if (Utils.experienceAccountcommon(this)) {
					startPhotoAlbum();
				}
				break;
			case R.id.cancel_textView:// 取消
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				break;
			default:
				break;
			}
		}
	}

	/***********************************
	 * 功能:相册功能
	 ***********************************/
	private void startPhotoAlbum() {
		// Opens the album list in single-select mode. The pick returns under
		// BACKGROUND_PHOTOALBUM_CODE as a list of Images in the "backResult" extra.
		Utils.initImageManager(this);
		Intent intent = new Intent();
		intent.setClass(this, BucketListActivity.class);
		intent.putExtra("selectcondition","singleselect");
		startActivityForResult(intent, BACKGROUND_PHOTOALBUM_CODE);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	/***********************************
	 * 功能:上传用户修改信息（不包括头像）
	 ***********************************/
	private void upDataPostDataThread() {
		// Every editable field is sent on each change, not just the changed one, and changesWhich
		// names the change. Values never chosen go out as they stand, for example a null sexStNnew
		// or cityid.
		handler.sendEmptyMessage(ISOK_DIALOG_MSG);
		Map<String , Object> objectMap = new HashMap<String , Object>();
		objectMap.put("changesWhich", changesWhich + "");
		objectMap.put("sexStNnew", sexStNnew);
		objectMap.put("sexStr", sexStr);
		objectMap.put("outyearStr", outyearStr);
		objectMap.put("outMonthStr", outMonthStr);
		objectMap.put("outDayStr", outDayStr);
		objectMap.put("cityid", cityid);
		objectMap.put("proid", proid);
		objectMap.put("bid", bid);
		upDataPostUserDataModel = new UpDataPostUserDataModel(this);
		upDataPostUserDataModel.addResponseListener(this);
		upDataPostUserDataModel.StartRequest(objectMap);
	}

	/***********************************
	 * 功能:宝宝性别popupWindow
	 ***********************************/
	private void userSexPopupWindow() {
		// The custom typeface is applied only when it has been loaded; otherwise the default
		// stays.
		if (Constant.CHINESESIMPLIFIED != null) {
			baby_sex_man_text.setTypeface(Constant.CHINESESIMPLIFIED);
			baby_sex_woman_text.setTypeface(Constant.CHINESESIMPLIFIED);
			baby_sex_cancle.setTypeface(Constant.CHINESESIMPLIFIED);
		}
		/*** 获取分辨率 **/
		int screentWidth;
		screentWidth = getWindowManager().getDefaultDisplay().getWidth();
		// The existing window is kept for reuse only when no popup has been shown yet or the last
		// one was also the sex popup.
		if (!TextUtils.isEmpty(whoClickShowPopupWindow)
				&& !whoClickShowPopupWindow.equals(CLICKBABYSEX)) {
			popupWindow = null;
		}
		whoClickShowPopupWindow = CLICKBABYSEX;
		// Full display width by a fixed height of 170, anchored to post_account_LinearLayout.
		popupWindow = Utils.ShowBottomPopupWindow(PostDetailsActivity.this,popupWindow, setBabyRunWaySex, screentWidth, 170,post_account_LinearLayout);
		// Unlike the date, city and avatar listeners, this dismiss listener only hides the dimmed
		// background and leaves popupWindow set, so the same window can be handed back on the next
		// sex tap.
		Utils.setPopupWindowListener(new Utils.PopupWindowListener() {

			@Override
			public void myDissmiss() {
				popwindow_background.setVisibility(View.GONE);
			}
		});
	}

	/***********************************
	 * 功能:所在城市popupWindow
	 ***********************************/
	private void showCityListPopupwindow() {
		/*** 获取分辨率 **/
		int screentWidth;
		screentWidth = getWindowManager().getDefaultDisplay().getWidth();
		if (!TextUtils.isEmpty(whoClickShowPopupWindow)
				&& !whoClickShowPopupWindow.equals(CLICKSELETECITY)) {
			popupWindow = null;
		}
		whoClickShowPopupWindow = CLICKSELETECITY;
		LayoutInflater inflater = LayoutInflater.from(PostDetailsActivity.this);
		// A fresh view and CitySelected are built on each opening, so the lists start over every
		// time rather than showing the previous pick.
		View categoryClass = inflater.inflate( R.layout.select_city_show_class_poupwindow, null);
		citySelected = new CitySelected(PostDetailsActivity.this, categoryClass);
		citySelected.init();
		MyTextView city_show_poupwindow_cancel = (MyTextView) categoryClass.findViewById(R.id.city_show_poupwindow_cancel);
		city_show_poupwindow_cancel .setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
			}
		});
		MyTextView city_show_poupwindow_confirm = (MyTextView) categoryClass.findViewById(R.id.city_show_poupwindow_confirm);
		city_show_poupwindow_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				/**
				 * 获取省id，城市id
				 **/
				cityid = citySelected.getCityID();
				proid = citySelected.getProvinceId();
				// The label comes from the selector's text, not from a server reply. The update
				// then sends the new cityid and proid with changesWhich 4.
				String cityStr = citySelected.getCityStr();
				city_text.setText(cityStr);
				upDataPostDataThread();
			}
		});
		popupWindow = Utils.ShowBottomPopupWindow(PostDetailsActivity.this,popupWindow, categoryClass, screentWidth, 170,post_account_LinearLayout);
		Utils.setPopupWindowListener(new Utils.PopupWindowListener() {

			@Override
			public void myDissmiss() {
				popwindow_background.setVisibility(View.GONE);
				popupWindow = null;
			}
		});
	}

	/***********************************
	 * 功能:设置城市
	 ***********************************/
	protected void initSetCity() {
		// Applies a nearby-city reply: cityid and the label come from getNearCityModel. proid is
		// not touched, and no update request is sent from here.
		cityid = getNearCityModel.cityid;
		String city = getNearCityModel.cityName;
		city_text.setText(city);
	}

	/***********************************
	 * 功能:使用百度定位获取当前位置
	 ***********************************/
	private void getPresentLocationManager() {
		// Each call stops the previous LocationClient, then creates and starts a new one. A
		// non-null fix stores lat/lng in bd09ll coordinates and then requests the nearby city.
		if (locationClient != null) {
			locationClient.stop();
		}
		locationClient = new LocationClient(this);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		// bd09ll requests latitude and longitude in the location library's own coordinate system,
		// and getNearCityThread sends these values unchanged.
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setPriority(2);
		option.setProdName("LocationDemo");
		locationClient.setLocOption(option);
		locationClient.registerLocationListener(new BDLocationListener() {

			@Override
			public void onReceivePoi(BDLocation arg0) {
			}

			@Override
			public void onReceiveLocation(BDLocation location) {
				if (location != null) {
					// 维度
					lat = location.getLatitude();
					// 经度
					lng = location.getLongitude();
					getNearCityThread();
				}
			}
		});
		// The client is started before the single location request, and the fix arrives later in
		// onReceiveLocation. In this class the method is reached only from the handler's retry
		// message.
		locationClient.start();
		locationClient.requestLocation();
	}

	/***********************************
	 * 功能:获取城市信息
	 ***********************************/
	protected void getNearCityThread() {
		// The nearby-city reply comes through the same two callbacks as the other requests. A
		// failure message of 获取城市信息失败 leads to the retry dialog, and a success code other than "0"
		// or "1" leads to initSetCity.
		handler.sendEmptyMessage(ISOK_DIALOG_MSG);
		Map<String , Object> objectMap = new HashMap<String , Object>();
		objectMap.put("lat", lat);
		objectMap.put("lng", lng);
		getNearCityModel = new GetNearCityModel(this);
		getNearCityModel.addResponseListener(this);
		getNearCityModel.StartRequest(objectMap);
	}

	/***********************************
	 * 功能:出生日期popupWindow
	 ***********************************/
	@SuppressLint( "SimpleDateFormat" )
	private void showDatePopupwindow() {
		// The listener is set on every opening, which refreshes the week label as the picker
		// changes.
		date_datePicker.setOnChangeListener(datePickerChangeListener);
		// 设置初始时间
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日");
		try {
			// The picker is seeded from the current label. If the label is not in the yyyy年MM月dd日
			// shape, the ParseException is only printed and the picker keeps its previous values.
			java.util.Date date = formatter.parse(updata_birth_date_text.getText().toString());
			// The inverse of initView's conversion: +1900 turns getYear into a full year, and +1
			// makes the month 1-based for the picker.
			date_datePicker.setYear(date.getYear() + 1900);
			date_datePicker.setMonth(date.getMonth() + 1);
			date_datePicker.setDay(date.getDate());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		if (Constant.CHINESESIMPLIFIED != null) {
			date_textView.setTypeface(Constant.CHINESESIMPLIFIED);
			weekTextView.setTypeface(Constant.CHINESESIMPLIFIED);
		}
		/*** 获取分辨率 **/
		int screentWidth;
		screentWidth = getWindowManager().getDefaultDisplay().getWidth();
		if (!TextUtils.isEmpty(whoClickShowPopupWindow)
				&& !whoClickShowPopupWindow.equals(CLICKDATEOFBIRTH)) {
			popupWindow = null;
		}
		whoClickShowPopupWindow = CLICKDATEOFBIRTH;
		// Same bottom placement as the other popups, but 260 high to fit the picker.
		popupWindow = Utils.ShowBottomPopupWindow(PostDetailsActivity.this,popupWindow, dateView, screentWidth, 260,post_account_LinearLayout);
		Utils.setPopupWindowListener(new Utils.PopupWindowListener() {

			@Override
			public void myDissmiss() {
				popwindow_background.setVisibility(View.GONE);
				popupWindow = null;
			}
		});
	}

	/***********************************
	 * 功能:显示选择头像图片
	 ***********************************/
	private void showBabyImagePopupWindow() {
		int screentWidth;
		screentWidth = getWindowManager().getDefaultDisplay().getWidth();
		if (!TextUtils.isEmpty(whoClickShowPopupWindow)
				&& !whoClickShowPopupWindow.equals(CLICKBABYHEADIMG)) {
			popupWindow = null;
		}
		// The view-large row is shown only after a successful load or upload. Its presence decides
		// both the popup height, 170 or 220, and the camera row's background.
		if(!isFailed){
			large_imge_layout.setVisibility(View.GONE);
			popwindowHeoight = 170;
			photoGraphTextView.setBackgroundResource(R.drawable.shape_corner_top_selector);
		}else{
			large_imge_layout.setVisibility(View.VISIBLE);
			popwindowHeoight = 220;
			photoGraphTextView.setBackgroundResource(R.drawable.list_item_f7_selector);
		}
		whoClickShowPopupWindow = CLICKBABYHEADIMG;
		popupWindow = Utils.ShowBottomPopupWindow(PostDetailsActivity.this,
				popupWindow, registerView, screentWidth, popwindowHeoight,
				post_account_LinearLayout);
		Utils.setPopupWindowListener(new Utils.PopupWindowListener() {

			@Override
			public void myDissmiss() {
				popwindow_background.setVisibility(View.GONE);
				popupWindow = null;
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode , KeyEvent event) {
		// The back key follows the same path as the title back button, so a changed profile is
		// always reported to the caller.
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 返回
			BackParentDir();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onDestroy() {
		// Stops the location client, if one was started, before the activity goes away, so no fix
		// reaches a destroyed screen.
		if (locationClient != null) {
			locationClient.stop();
		}
		super.onDestroy();
	}

	private void BackParentDir() {
		// After any edit, two global Constant flags are raised and the current name label is
		// returned with "ok". Otherwise the screen closes without a result.
		if (is_updata) {
			Constant.IS_UPDATA_BABYNAME = true;
			Constant.IS_CURRENT_BABY = true;
			is_updata = false;
			String nameStr = String.valueOf(post_name_text.getText());
			Map<String, Object> objMap = new HashMap<String, Object>();
			
			objMap.put("ok", "ok");
			objMap.put("bname", nameStr);
			
			xinerWindowManager.WindowBackResult(this, XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT, true,objMap);
		} else {
			xinerWindowManager.WindowBack(PostDetailsActivity.this, XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT, true);
		}
	}

	Uri mUri = null;

	@SuppressWarnings( "unchecked" )
	@Override
	protected void onActivityResult(int requestCode , int resultCode , Intent data) {
		switch (requestCode) {
		case BABYHEADIMG_PHOTOGRAPH_CODE:// 拍照

			// The resultCode is not checked here. The crop starts only if the file at
			// babyHeadrPath exists; otherwise the method returns before super.onActivityResult.
			final File fallowPathFie = new File(babyHeadrPath);
			if (fallowPathFie.exists()) {
				// CropHeadImage is given the handler and UPLOAD_HEADIMG_MSG. That message's case
				// starts the crop Intent under UPLOAD_IMAGE_CODE_TORESULE, whose result then
				// triggers headUpload.
				upLoadHeadrPath = Utils.CropHeadImage(babyHeadrPath, handler,UPLOAD_HEADIMG_MSG, PostDetailsActivity.this);
			} else {
				return;
			}
			break;
		case BACKGROUND_PHOTOALBUM_CODE:
			if (resultCode == RESULT_OK) {
				if (data != null) {
					List<Images> list = (List<Images>) data.getSerializableExtra("backResult");// 返回list
					// Single-select mode, so only the first entry is read. A null entry leaves
					// upLoadHeadrPath at its previous value before it is cropped.
					Images images = list.get(0);
					if (images != null) {
						upLoadHeadrPath = images.get_data();
					}
					upLoadHeadrPath = Utils.CropHeadImage(upLoadHeadrPath,handler, UPLOAD_HEADIMG_MSG,PostDetailsActivity.this);
				} else {
					return;
				}
			}
			break;
		case UPDATA_BABYNAME_BACK_CODE:// 修改宝宝名字
			if (data != null) {
				if (resultCode == RESULT_OK) {
					Map<String, Object> backMap = xinerWindowManager.getIntentParam(data);
					
					is_updata = true;
					// The renamed value is shown at once and written to the local cache row whose
					// bid matches, quoted by Utils.quote. An empty name is ignored, but is_updata
					// is still set.
					babyname = (String) backMap.get("babyname");
					if(!TextUtils.isEmpty(babyname)) {// 更改本地缓存名字
						post_name_text.setText(babyname);
						CacheUtil cache = new CacheUtil(0, 0, PostDetailsActivity.this);
						BabyListDataBaseBean bb = new BabyListDataBaseBean();
						bb.setBname(babyname);
						String where = "bid=" + Utils.quote(bid);
						cache.updataCache(bb, where);
					}
				}
			} else {
				return;
			}
			break;
		case UPLOAD_IMAGE_CODE_TORESULE:
			// Only a non-null result Intent starts the upload; the resultCode is not checked.
			if (data != null) {
				headUpload();
			} else {
				return;
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/***************************************
	 * 功能:头像上传
	 ***************************************/
	private void headUpload() {
		if (!TextUtils.isEmpty(upLoadHeadrPath)) {
			// Sets the global bid and upload flag before uploading. The callback is registered
			// before contentUpload starts, and the cropped file is then compressed and saved, and
			// that new path replaces upLoadHeadrPath.
			Constant.SET_BID = bid;// 上传宝宝头像
			Constant.IS_POST_UPLOAD = true;
			uploadContent();
			upLoadHeadrPath = Utils.saveBitmap(Utils.compressImageFromFile(upLoadHeadrPath));
			uploadContentUtil.contentUpload(this, upLoadHeadrPath, 1);
		}
	}
	
	/***************************************
	 * 功能:监听上传
	 ***************************************/
	private void uploadContent(){
		// Registers the reaction to the upload result. On failure it shows a toast and clears
		// getBackUrl. On success it shows a toast, broadcasts REFRESH_HEADIMG, refreshes the
		// avatar cache time and shows the local compressed file.
		UploadContentUtil.CallBackUpload callBackUpload = new UploadContentUtil.CallBackUpload() {
			@Override
			public void myCallBack(String backUrl , int backModeCode) {
				getBackUrl = backUrl;
				if ("上传失败".equals(getBackUrl)) {
					Toast.makeText(PostDetailsActivity.this, "修改头像失败！", Constant.TOAST_TIME).show();
					getBackUrl = "";
				}
				else {
					Toast.makeText(PostDetailsActivity.this, "修改头像成功！",Constant.TOAST_TIME).show();
					Intent successBroadcastIntent = new Intent();
					successBroadcastIntent.setAction(Constant.REFRESH_HEADIMG);
					sendBroadcast(successBroadcastIntent);
					Utils.upDataHeadImageCacheTime(PostDetailsActivity.this);
					imageLoader.displayImage("file://" + upLoadHeadrPath,updata_post_head, headOptions);
					// Marks the avatar as loaded, so the next avatar popup offers the view-large
					// row.
					isFailed = true;
				}
			}
		};
		UploadContentUtil.setCallBackUpload(callBackUpload);
	}

	@Override
	public void OnFailedResponse(int errorNo , String strMsg, String code) throws JSONException {
		// The retry flow is chosen by comparing message text, not the error number. Other failures
		// get a toast unless their code equals Constant.DNF_CODE, and the dialog is closed in
		// every case.
		if (strMsg.equals("获取城市信息失败")) {
			handler.sendEmptyMessage(ISNULL_GET_NEAR_CITY_MSG);// 获取位置
		} else {
			if (!Constant.DNF_CODE.equals(code)) {
				Utils.requestFailedToast(this, strMsg);
			}
		}
		handler.sendEmptyMessage(FINISH_DIALOG_MSG);
	}

	@Override
	public void OnSuccessResponse(String code) throws JSONException {
		// One callback serves all three models, told apart by the code string. "0" is handled as
		// the profile reply, "1" as an update reply, and any other code as the nearby-city reply.
		if (code.equals("0")) {
			// 用户名字
			post_name_text.setText(getPostDataModel.post_name_textStr);
			// 性别
			sexStr = getPostDataModel.post_sex_textStr;
			post_sex_text.setText(getPostDataModel.post_sex_textStr);
			// 出生日期
			updata_birth_date_text.setText(getPostDataModel.updata_birth_date_textStr);
			// 城市
			city_text.setText(getPostDataModel.city_textStr);
			// 绑定手机号
			binding_phonenum_text.setText(getPostDataModel.binding_phonenum_textStr);
			String postHandImg = "";
			// Avatar URL at 120x120; an empty result is replaced with "", and the display is still
			// attempted.
			postHandImg = Utils.getAvatarUrl(this, bid, 120, 120);
			if(TextUtils.isEmpty(postHandImg)){
				postHandImg = "";
			}
			// The load listener keeps isFailed in step with the result, which decides whether the
			// avatar popup offers the view-large row.
			imageLoader.displayImage(postHandImg,updata_post_head, headOptions,new SimpleImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri , View view) {
						};
						
						@Override
						public void onLoadingFailed(String imageUri , View view,FailReason failReason) {
							isFailed = false;
						};

						@Override
						public void onLoadingComplete(String imageUri , View view,Bitmap loadedImage) {
							isFailed = true;
						};
					});
		} else if (code.equals("1")) {
			// A successful update marks the screen as changed, so leaving returns the result map.
			is_updata = true;
		} else {
			handler.sendEmptyMessage(ISOK_GET_NEAR_CITY_MSG);
		}
		handler.sendEmptyMessage(FINISH_DIALOG_MSG);
		
	}

	/***********************************
	 * 功能:各种提示弹出框提示
	 ***********************************/
	private final int CHOCIEKINDERGARTEN_ACTIVITY_NO_NET_MSG = 3;
	// 菜单PopupWindow消失
	private final int POPWINDOW_DISIMISS_MSG = 4;
	// 获取附近城市失败
	private final int ISNULL_GET_NEAR_CITY_MSG = 5;
	// 重新获取附近城市
	private final int ISNULL_GET_NEAR_CITY_RETRY_MSG = 6;
	// 获取位置成功
	private final int ISOK_GET_NEAR_CITY_MSG = 7;
	// 暂无名称
	private final int ISNULL_GET_NAME_MSG = 8;
	// 裁剪头像
	private final int UPLOAD_HEADIMG_MSG = 9;
	// 关闭进度框
	private final int FINISH_DIALOG_MSG = 10;
	private CommonDialog commonDialog;
	private final int FINISH_PROGREASS_DIALOG_MSG = 15;
	private final int FINISH_POPWINDOW_SMG = 17;

	/**
	 * Created on the main thread as a field, so it runs there. Response callbacks and the crop
	 * helper post here to work with dialogs, popups and activity starts.
	 */
	@SuppressLint( "HandlerLeak" )
	private Handler handler = new Handler() {
		@SuppressWarnings( "unchecked" )
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ISOK_DIALOG_MSG:
				// One progress dialog is created lazily and reused. Any exception from show is
				// swallowed, so a failed show does not stop the request.
				if (myProgressDialog == null) {
					myProgressDialog = new MyProgressDialog(PostDetailsActivity.this, true);
				}
				try {
					myProgressDialog.show();
				} catch (Exception e) {
				}
				break;
			case FINISH_DIALOG_MSG:
				if (myProgressDialog != null && myProgressDialog.isShowing()) {
					myProgressDialog.dismiss();
				}
				break;
			case FINISH_POPWINDOW_SMG:
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				break;
			case CHOCIEKINDERGARTEN_ACTIVITY_NO_NET_MSG:
				Toast.makeText(PostDetailsActivity.this, "数据加载失败", Constant.TOAST_TIME).show();
				break;
			case POPWINDOW_DISIMISS_MSG:
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				break;
			case ISNULL_GET_NEAR_CITY_MSG:
				if (myProgressDialog != null && myProgressDialog.isShowing()) {
					myProgressDialog.dismiss();
				}
				// Closes the progress dialog and offers a retry. The dialog is given the handler
				// and ISNULL_GET_NEAR_CITY_RETRY_MSG, the code that restarts location.
				new CommonDialog(PostDetailsActivity.this, handler, ISNULL_GET_NEAR_CITY_RETRY_MSG, "", "请检查网络或重试", 3).show();
				break;
			case ISNULL_GET_NEAR_CITY_RETRY_MSG:
				getPresentLocationManager();
				break;
			case ISOK_GET_NEAR_CITY_MSG:
				if (myProgressDialog != null && myProgressDialog.isShowing()) {
					myProgressDialog.dismiss();
				}
				// Closes the progress dialog before applying the nearby city to cityid and the
				// label.
				initSetCity();
				break;
			case ISNULL_GET_NAME_MSG:
				if (myProgressDialog != null && myProgressDialog.isShowing()) {
					myProgressDialog.dismiss();
				}
				Toast.makeText(PostDetailsActivity.this, "请将资料填写完善",Constant.TOAST_TIME).show();
				break;
			case UPLOAD_HEADIMG_MSG:
				// msg.obj is a map keyed by Utils.cropArray: index 0 holds the crop Uri and index
				// 1 the crop Intent, started here for a result.
				Map<String, Object> map = (Map<String, Object>) msg.obj;
				mUri = (Uri) map.get(Utils.cropArray[0]);
				Intent intent = (Intent) map.get(Utils.cropArray[1]);
				startActivityForResult(intent, UPLOAD_IMAGE_CODE_TORESULE);
				break;
			case FINISH_PROGREASS_DIALOG_MSG:
				if (commonDialog != null && commonDialog.isShowing()) {
					commonDialog.dismiss();
				}
				commonDialog = null;
				break;
			default:
				break;
			}
		};
	};
}
