/*
 * Runs a kindergarten sign-up form. It prefills the child's name, birth date, sex and relation
 * from Constant, collects optional parent and habit details, a city and a head photo, and checks
 * the required fields. After a confirmation dialog it hands a parameter map to
 * InformationSubmitModel. Most flow goes through one Handler: network callbacks, the confirmation
 * dialog and the photo pipeline post message codes, and handleMessage shows or closes dialogs,
 * fills the city, starts the crop screen or navigates back by source after success. The photo,
 * education, city and date choosers share one popupWindow field, tracked by
 * whoClickShowPopupWindow, plus a dim layer taken from the host Activity, while the relation
 * dialog and the success dialog share commonDialog. onCreateView must call initView before
 * initData, because the location lookup that initData starts ends by writing to views that
 * initView binds.
 */
package cn.com.evrilor.baby_kindergarten.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.selsabex.custom_dateandtime.DatePicker;
import cn.com.selsabex.custom_photo_album.BucketListActivity;
import cn.com.evrilor.R;
import cn.com.evrilor.baby_kindergarten.activity.ChooseSignUpActivity;
import cn.com.evrilor.baby_kindergarten.activity.KinderGartenDetailActivity;
import cn.com.evrilor.baby_kindergarten.activity.KinderGartenHaveXinerDialogueActivity;
import cn.com.evrilor.baby_kindergarten.activity.MyAttentionActivity;
import cn.com.evrilor.baby_kindergarten.model.InformationSubmitModel;
import cn.com.evrilor.baby_kindergarten.protocol.CityListNearBean;
import cn.com.evrilor.in.ActivityInterface;
import cn.com.evrilor.in.ServerResponse;
import cn.com.evrilor.utils.CircleImageViewOptions;
import cn.com.evrilor.utils.CitySelected;
import cn.com.evrilor.utils.CommonDialog;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.MyProgressDialog;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.UploadContentUtil;
import cn.com.evrilor.utils.UploadContentUtil.CallBackUpload;
import cn.com.evrilor.utils.Utils;
import cn.com.evrilor.utils.Utils.PopupWindowListener;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.Gson;
import com.minerix.xiner.album.multiplechoice.Images;
import com.minerix.xiner.bitmap.core.DisplayImageOptions;
import com.minerix.xiner.bitmap.core.ImageLoader;
import com.minerix.xiner.http.AjaxCallBack;
import com.minerix.xiner.http.AjaxParams;
import com.minerix.xiner.http.XinerHttp;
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

/**
 * 报名信息提交 幼儿园中/报名/页面/fragment
 */

@SuppressLint("ValidFragment")
public class InformationSubmitFragment extends Fragment implements
		OnCheckedChangeListener, OnClickListener, ActivityInterface,
		ServerResponse {
	/**
	 * Weekday label inside the date popup. showDatePopupWindow reassigns it on every opening and
	 * datePickerChangeListener writes to it, so it only points at a live view while that popup is
	 * open.
	 */
	private TextView weekTextView = null;
	private View view;
	private XinerWindowManager xinerWindowManager = null;
	/**
	 * Created in onCreateView from context; getNearCityThread posts the city lookup through it.
	 */
	private XinerHttp xinerHttp;
	// 保存图片路径
	private String babyHeadrPath;
	// 幼儿园编号
	private String nurseryid = "";
	// 来源 区分
	private String source = "";
	// 幼儿园名称
	private String nurseryName = "";
	/**
	 * Request codes for startActivityForResult, matched in onActivityResult: camera capture is 0,
	 * the crop screen 2 and the album picker 3.
	 */
	private static final int BABYHEADIMG_PHOTOGRAPH_CODE = 0;
	private static final int BACKGROUND_PHOTOALBUM_CODE = 3;
	private CommonDialog commonDialog;
	private CommonDialog submitCommonDialog;
	/**
	 * Request code of the crop screen started from UPLOAD_HEADIMG_MSG. uploadPictures also passes
	 * it to contentUpload as the mode code, which the upload callback receives but does not read.
	 */
	private static final int UPLOAD_IMAGE_CODE_TORESULE = 2;

	/**
	 * Codes for handler messages, matched on msg.what in handleMessage, so they must differ from
	 * each other; START_PROHTRSS_MSG is 0 and MOVE_XIER_AFTER_SUCCEED_MSG is -1. They form a
	 * separate space from the request codes, so sharing the value 2 with
	 * UPLOAD_IMAGE_CODE_TORESULE does not clash.
	 */
	private static final int FINISH_DIALOG_MSG = 1;
	private static final int MAIN_ACTIVITY_LOGINED_MSG = 2;

	private static final int FINISH_PROGREASS_DIALOG_MSG = 9;

	private static final int CHOCIEKINDERGARTEN_ACTIVITY_NO_NET_MSG = 4;

	/**
	 * Outcomes of the near-city lookup: ISOK fills the city label and ids, while ISNULL leaves
	 * them as they were.
	 */
	private static final int ISNULL_GET_NEAR_CITY_MSG = 6;
	private static final int ISOK_GET_NEAR_CITY_MSG = 8;
	/**
	 * Posted by Utils.CropHeadImage with a map that holds the crop target Uri and the crop Intent;
	 * handleMessage starts the crop screen from it.
	 */
	private static final int UPLOAD_HEADIMG_MSG=10;//裁剪头像
	/**
	 * Handed to the confirmation dialog built on submit; the form is only sent when this message
	 * reaches the handler.
	 */
	private static final int SIGNUPACTIVITY_SIGN_SUBMIT_MSG = 11;
	private static final int MAKE_THINGS_AFTER_SUCCEED_MSG = 12;
	/**
	 * Posted by OnSuccessResponse to show the success dialog, whose button then posts
	 * MAKE_THINGS_AFTER_SUCCEED_MSG.
	 */
	private static final int SIGNUPACTIVITY_AUDIOSERIES_SUCCEED_MSG = 13;
	private static final int SIGNUPACTIVITY_ACTIVITY_FAILED_WARNING_MSG = 14;
    /**
     * Posted by the upload callback once the head image URL is stored, so the handler shows the
     * local image in sign_up_titleImg.
     */
    private static final int INFOMATION_ACTIVITY_UPLOAD_CONTENT_MSG = 15;
	// 弹出马上赴约框
	private static final int MOVE_XIER_AFTER_SUCCEED_MSG = -1;
	// 显示进度条
	private final int START_PROHTRSS_MSG = 0;
	/**
	 * Server message saved by releaseNearCity when the status is "101"; MAIN_ACTIVITY_LOGINED_MSG
	 * shows it, or a default string when it is empty.
	 */
	private String returnMsgStr;
	// 地方列表下标
	private int mPosition = 0;
	/**
	 * Either the Activity given to the constructor or, when the framework re-creates the fragment,
	 * getActivity() from onCreateView. Many calls cast it to Activity.
	 */
	private Context context;


	/**
	 * Supplies the round head-image display options that initView stores in options.
	 */
	protected CircleImageViewOptions circleImageViewOptions = CircleImageViewOptions
			.getInstance();
	/**
	 * Static, so all instances of this fragment share it, and each initView sets it again;
	 * INFOMATION_ACTIVITY_UPLOAD_CONTENT_MSG displays the head image with it.
	 */
	private static DisplayImageOptions options = null;
	 /** 获取ImageLoader实例 ***/
    protected static ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * One window shared by the education, head photo, city and date choosers. Each dismiss
	 * callback sets it back to null, and each chooser nulls it first when another chooser opened
	 * last.
	 */
	private PopupWindow popupWindow;
	private LayoutInflater mInflater;
	private MyTextView registration_submit_text;
	// 姓名
	private EditText sign_up_nameEditText, sign_up_phoneEditText, addressEditText;
	// 城市
	private MyTextView sign_up_addressEideText;
	/**
	 * City and province ids sent on submit. They stay null until the location lookup succeeds or
	 * the user confirms a city in the popup, and whichever happens later wins.
	 */
	private String cityid;
	private String provinceId;
	// 性别
	private RadioGroup sign_up_group;
	private RadioButton sign_up_manRadio, sign_up_womanRadio;
	private MyTextView sign_up_date;
	/**
	 * Confirmed birth date parts. They start from Constant.BIRTHDAY, only date_sure replaces them,
	 * and submission sends them.
	 */
	private String outMonthStr, outyearStr, outDayStr;
	/**
	 * Pending date parts. Each opening of the date popup seeds them from the confirmed parts, and
	 * the picker listener updates them while the user scrolls.
	 */
	private String pickYearStr, pickMonthStr, pickDayStr;
	private MyTextView sign_up_moreButton;
	// 是否显示更多部分
	private RelativeLayout sign_up_moreButton_layout;
	private RadioGroup sign_up_relationRadioGroup, sign_up_eatRadioGroup,
			sign_up_moveshitRadioGroup, sign_up_dressRadioGroup;
	private RadioButton sign_up_dadRadio, sign_up_motherRadio,
			sign_up_otherRadio, sign_up_eatGoodRadio,
			sign_up_eatOrdinaryRadio, sign_up_eatPoorRadioRadio,
			sign_up_moveshitGoodRadio, sign_up_moveshitOrdinaryRadio,
			sign_up_moveshitPoorRadioRadio, sign_up_dressGoodRadio,
			sign_up_dressOrdinaryRadio, sign_up_dressPoorRadioRadio;
	private MyTextView sign_up_text_man, sign_up_text_woman,
			sign_up_moreButton_left, sign_up_moreButton_right, sign_up_text_dad,
			sign_up_text_mother;
	private MyTextView sign_up_text_good, sign_up_text_com, sign_up_text_no,
			sign_up_moveshit_good, sign_up_moveshit_com, sign_up_moveshit_no,
			sign_up_dress_good, sign_up_dress_com, sign_up_dress_no;
	private CheckBox sign_up_CheckBox;
	/**
	 * Selects the branch of the relation dialog's OK button: true means a fixed relation
	 * (relationDl), false means the free-text entry. Dad and mother radios set it true, the other
	 * radio sets it false, and the dialog recomputes it on opening and on each tap.
	 */
	private boolean isChecked = true;

	private ImageView sign_up_titleImg;

	private MyTextView sign_up_dadDiploma_btn, sign_up_motherDiploma_btn;

	/** 背景模糊 */
	private LinearLayout set_time_popwindow_bg;
	private EditText sign_up_dadNameEditText, sign_up_dadPhoneEditText,
			sign_up_dadWorkUnitEditText, sign_up_motherNameEditText,
			sign_up_motherPhoneEditText, sign_up_motherWorkUnitEditText,
			otherRequire;
	private InformationSubmitModel informationSubmitModel;
	// 与xiner关系字段
	private String relationStr = "";
	/**
	 * Fixed relation last tapped or preselected in the relation dialog. It is read only when OK is
	 * pressed with isChecked true, and it falls back to "爷爷" there when empty.
	 */
	private String relationDl = "";
	// 更多
	private RelativeLayout RelativeLayout02;

	private LinearLayout other_btn_layout, grandpa_btn_layout,
			grandma_btn_layout, grandfather_btn_layout,
			grandmother_btn_layout;
	/** 定位插件管理器 ***/
	private LocationClient locationClient = null;
	private EditText other_btn_edit;
	// 其他关系
	private MyTextView other_textviewBtn, other_btn, grandpa_btn,
			grandpa_text, grandma_btn, grandma_text, grandfather_btn,
			grandfather_text, grandmother_btn, grandmother_text;
	// 其它关系保存 数据
	private String otherData = "";
	private CitySelected citySelected;
	private String eatViability = "", shitViability = "", dressViability = "",
			edcution = "";
	/**
	 * Tells the education choices which label to write: the mother's when true, the father's when
	 * false. The two education buttons set it just before they open the popup.
	 */
	private Boolean isMotherBtn = false;
	private String sex = "";
	/**
	 * Limit for the child's name as counted by Utils.getByteLength; longer input is cut back by
	 * the name TextWatcher.
	 */
	private int maxLength = 6;
	/**
	 * True while the extra section is hidden; each tap on the more button flips it together with
	 * that section's visibility and the button's look.
	 */
	private Boolean ifCilckMore = true; // 点击更多按钮 效果转变
	/** 是否提交报名信息网络数据请求 ***/
	private boolean isCancel = false;
	private InputMethodManager hideSoftInput = null;
	/**
	 * Sent as the isView parameter. It starts as "0", becomes "1" when the checkbox gets checked
	 * and returns to "0" when it is unchecked.
	 */
	protected String isView = "0";
	private UploadContentUtil uploadContentUtil;
	/**
	 * Remote URL of the uploaded head image, set by the upload callback. It stays null until an
	 * upload reports back, and submission sends it as it is.
	 */
	private String upLoadHeadrPath;// 上传到网络 的图片url
	/**
	 * Progress dialog, created on the first START_PROHTRSS_MSG and reused afterwards.
	 */
	private MyProgressDialog myProgressDialog = null;
	// 裁剪图片的Uri
	Uri mUri = null;

	/**
	 * Keys naming which chooser opened popupWindow last, compared against whoClickShowPopupWindow.
	 */
	private String CLICKSELETECITY = "city",CLICKDATEOFBIRTH="dateofbirth", CLICKBABYHEADIMG="babyheadimg",PARENTEDUCATOIN="parenteducatoin";
	/**
	 * Empty until the first chooser opens. A chooser that finds another key here drops popupWindow
	 * so that a window is not reused across choosers.
	 */
	private String whoClickShowPopupWindow = "";
	
	
/**
 * Used when the framework re-creates the fragment: the kindergarten fields then come from the
 * saved Bundle in onCreateView, and context from getActivity().
 */
public InformationSubmitFragment() {
	}

/**
 * Fragment re-creation by the framework uses the no-argument constructor and the saved state;
 * this one is what the ValidFragment suppression is for. context is cast to Activity throughout,
 * so it must be the hosting Activity.
 */
public InformationSubmitFragment(Context context,String nid,String nurseryName,
			String source,int mPosition) {
		super();
		this.context = context;
		this.nurseryid = nid;
		this.nurseryName = nurseryName;
		this.source = source;
		this.mPosition = mPosition;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so the root's layout attributes are not resolved against a
		// container here; the framework attaches the returned view.
		view = inflater.inflate(R.layout.fragment_sign_up, null);
		// Null only after the no-argument constructor. Everything below needs a context, and casts
		// of it to Activity need the hosting Activity.
		if (context == null) {
			context = getActivity();
		}
		// Saved values replace whatever the constructor set, so the kindergarten id, name, source
		// and position survive re-creation.
		if (savedInstanceState != null) {
			nurseryid = savedInstanceState.getString("nurseryid");
			nurseryName = savedInstanceState.getString("nurseryName");
			source = savedInstanceState.getString("source");
			mPosition = savedInstanceState.getInt("mPosition");
		}
		XinerActivity.initInjectedView(this, view);
		// The HTTP client, window manager and keyboard service are created before initView and
		// initData, which use them.
		xinerHttp = new XinerHttp(context);
		xinerWindowManager = XinerWindowManager.create(context);
		hideSoftInput = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// initView binds the views and registers the model listener; initData then starts
		// location, whose result ends in initSetCity writing to sign_up_addressEideText.
		initView();
		initData();
		return view;
	}

	/**
	 * Keys must match those read back in onCreateView.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("nurseryid", nurseryid);
		outState.putString("nurseryName", nurseryName);
		outState.putString("source", source);
		outState.putInt("mPosition", mPosition);
	}

	/**
	 * The dim layer is looked up in the host Activity's layout, not in the fragment's view. The
	 * Activity must contain popwindow_shadow, because the choosers call setVisibility on it
	 * without a null check.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		set_time_popwindow_bg = (LinearLayout) activity
				.findViewById(R.id.popwindow_shadow);

	}



	@Override
	public void initView() {
		// The model reports to this fragment through OnSuccessResponse and OnFailedResponse once
		// submitApplicationThread calls StartRequest.
		informationSubmitModel = new InformationSubmitModel(context);
		informationSubmitModel.addResponseListener(this);
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		sign_up_nameEditText = (EditText) view
				.findViewById(R.id.sign_up_nameEditText);
		// Prefilled from Constant.BABYNAME, with the cursor moved to the end.
		sign_up_nameEditText.setText(Constant.BABYNAME);
		sign_up_nameEditText.setSelection(sign_up_nameEditText.getText()
				.length());
		// The watcher is added after the prefill, so an over-long prefilled name is not cut until
		// the user edits it.
		sign_up_nameEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Text over the limit is cut to maxLength with Utils.getCutString and written
				// back. The setText calls this watcher again, but the cut text is within the
				// limit, so the second pass changes nothing.
				if (Utils.getByteLength(s.toString()) > maxLength) {
					String textContent = Utils.getCutString(s.toString(),
							maxLength);
					sign_up_nameEditText.setText(textContent);
					sign_up_nameEditText.setSelection(textContent.length());
					Utils.showToast(context,
							R.string.edit_content_outOfLength);
				}
			}

		});
		sign_up_group = (RadioGroup) view.findViewById(R.id.sign_up_group);
		// The group listener is attached before the radios below are checked, so those setChecked
		// calls already go through onCheckedChanged.
		sign_up_group.setOnCheckedChangeListener(this);
		sign_up_manRadio = (RadioButton) view
				.findViewById(R.id.sign_up_manRadio);
		sign_up_womanRadio = (RadioButton) view
				.findViewById(R.id.sign_up_womanRadio);
		sign_up_moreButton_layout = (RelativeLayout) view
				.findViewById(R.id.sign_up_moreButton_layout);
		sign_up_moreButton_layout.setOnClickListener(this);

		sign_up_text_man = (MyTextView) view.findViewById(R.id.sign_up_text_man);
		sign_up_text_man.setOnClickListener(this);
		sign_up_text_woman = (MyTextView) view
				.findViewById(R.id.sign_up_text_woman);
		sign_up_text_woman.setOnClickListener(this);

		sign_up_date = (MyTextView) view.findViewById(R.id.sign_up_date);
		sign_up_date.setOnClickListener(this);

		// Constant.BIRTHDAY is split into the confirmed year, month and day and shown as
		// "yyyy年MM月dd日", the same shape date_sure writes later.
		String brithDay = Constant.BIRTHDAY;
		outyearStr = Utils.formatTime(brithDay, "yyyy");
		outMonthStr = Utils.formatTime(brithDay, "MM");
		outDayStr = Utils.formatTime(brithDay, "dd");
		String mdate = Utils.formatTime(brithDay, "yyyy年MM月dd日");
		sign_up_date.setText(mdate);

		sign_up_addressEideText = (MyTextView) view.findViewById(R.id.sign_up_addressEideText);
		sign_up_addressEideText.setOnClickListener(this);

		sign_up_phoneEditText = (EditText) view.findViewById(R.id.sign_up_phoneEditText);
		registration_submit_text = (MyTextView) view.findViewById(R.id.registration_submit_text);
		registration_submit_text.setOnClickListener(this);

		sign_up_relationRadioGroup = (RadioGroup) view.findViewById(R.id.sign_up_relationRadioGroup);
		sign_up_relationRadioGroup.setOnCheckedChangeListener(this);
		sign_up_dadRadio = (RadioButton) view.findViewById(R.id.sign_up_dadRadio);
		sign_up_motherRadio = (RadioButton) view.findViewById(R.id.sign_up_motherRadio);
		sign_up_otherRadio = (RadioButton) view.findViewById(R.id.sign_up_otherRadio);
		sign_up_text_dad = (MyTextView) view.findViewById(R.id.sign_up_text_dad);
		sign_up_text_dad.setOnClickListener(this);
		sign_up_text_mother = (MyTextView) view.findViewById(R.id.sign_up_text_mother);
		sign_up_text_mother.setOnClickListener(this);
		other_textviewBtn = (MyTextView) view.findViewById(R.id.other_textview);
		other_textviewBtn.setOnClickListener(this);
		RelativeLayout02 = (RelativeLayout) view.findViewById(R.id.RelativeLayout02);

		sign_up_moreButton_left = (MyTextView) view.findViewById(R.id.sign_up_moreButton_left);
		sign_up_moreButton_right = (MyTextView) view.findViewById(R.id.sign_up_moreButton_right);
		sign_up_moreButton = (MyTextView) view.findViewById(R.id.sign_up_moreButton_mid);
		sign_up_moreButton.setOnClickListener(this);
		// 性别
		sex = Constant.SEX;
		// "1" checks the male radio and any other value the female radio. When that changes the
		// group's selection, onCheckedChanged rewrites sex as "1" or "2", so an empty Constant.SEX
		// ends up as "2".
		if ("1".equals(sex)) {
			sign_up_manRadio.setChecked(true);
		} else {
			sign_up_womanRadio.setChecked(true);
		}

		// Both fields start from Constant.RELATIONNAME. Checking the dad or mother radio makes
		// onCheckedChanged reset otherData to "其它", while any other name keeps it and is shown on
		// the other-relation label.
		relationStr = Constant.RELATIONNAME;
		otherData = Constant.RELATIONNAME;
		// 关系
		if ("爸爸".equals(relationStr)) {
			sign_up_dadRadio.setChecked(true);
		} else if ("妈妈".equals(relationStr)) {
			sign_up_motherRadio.setChecked(true);
		} else {
			sign_up_otherRadio.setChecked(true);
			other_textviewBtn.setText(relationStr);
		}
		// Binds the optional section; the calls below still run after it returns.
		findMoreId();
		uploadContentUtil=new UploadContentUtil();
		options=circleImageViewOptions.getOptionsClickHead(true);
	}

	//更多的id查找
	private void findMoreId() {
		TextView sign_up_eat = (TextView) view.findViewById(R.id.sign_up_eat);
		sign_up_eat.setTypeface(Constant.CHINESESIMPLIFIED);
		// The three habit groups report through onCheckedChanged, and the labels beside each radio
		// set the same "1", "2" or "3" through onClick.
		sign_up_eatRadioGroup = (RadioGroup) view
				.findViewById(R.id.sign_up_eatRadioGroup);
		sign_up_eatRadioGroup.setOnCheckedChangeListener(this);
		sign_up_eatGoodRadio = (RadioButton) view
				.findViewById(R.id.sign_up_eatGoodRadio);
		sign_up_eatOrdinaryRadio = (RadioButton) view
				.findViewById(R.id.sign_up_eatOrdinaryRadio);
		sign_up_eatPoorRadioRadio = (RadioButton) view
				.findViewById(R.id.sign_up_eatPoorRadioRadio);
		sign_up_text_good = (MyTextView) view.findViewById(R.id.sign_up_good_str);
		sign_up_text_good.setOnClickListener(this);
		sign_up_text_com = (MyTextView) view.findViewById(R.id.sign_up_text_com);
		sign_up_text_com.setOnClickListener(this);
		sign_up_text_no = (MyTextView) view.findViewById(R.id.sign_up_text_no);
		sign_up_text_no.setOnClickListener(this);

		TextView sign_up_moveshit = (TextView) view
				.findViewById(R.id.sign_up_moveshit);
		sign_up_moveshit.setTypeface(Constant.CHINESESIMPLIFIED);
		sign_up_moveshitRadioGroup = (RadioGroup) view
				.findViewById(R.id.sign_up_moveshitRadioGroup);
		sign_up_moveshitRadioGroup.setOnCheckedChangeListener(this);
		sign_up_moveshitGoodRadio = (RadioButton) view
				.findViewById(R.id.sign_up_moveshitGoodRadio);
		sign_up_moveshitOrdinaryRadio = (RadioButton) view
				.findViewById(R.id.sign_up_moveshitOrdinaryRadio);
		sign_up_moveshitPoorRadioRadio = (RadioButton) view
				.findViewById(R.id.sign_up_moveshitPoorRadioRadio);
		sign_up_moveshit_good = (MyTextView) view
				.findViewById(R.id.sign_up_moveshit_str);
		sign_up_moveshit_good.setOnClickListener(this);
		sign_up_moveshit_com = (MyTextView) view
				.findViewById(R.id.sign_up_moveshit_com);
		sign_up_moveshit_com.setOnClickListener(this);
		sign_up_moveshit_no = (MyTextView) view
				.findViewById(R.id.sign_up_moveshit_no);
		sign_up_moveshit_no.setOnClickListener(this);

		TextView sign_up_dress = (TextView) view
				.findViewById(R.id.sign_up_dress);
		sign_up_dress.setTypeface(Constant.CHINESESIMPLIFIED);
		sign_up_dressRadioGroup = (RadioGroup) view
				.findViewById(R.id.sign_up_dressRadioGroup);
		sign_up_dressRadioGroup.setOnCheckedChangeListener(this);
		sign_up_dressGoodRadio = (RadioButton) view
				.findViewById(R.id.sign_up_dressGoodRadio);
		sign_up_dressOrdinaryRadio = (RadioButton) view
				.findViewById(R.id.sign_up_dressOrdinaryRadio);
		sign_up_dressPoorRadioRadio = (RadioButton) view
				.findViewById(R.id.sign_up_dressPoorRadioRadio);
		sign_up_dress_good = (MyTextView) view
				.findViewById(R.id.sign_up_dress_str);
		sign_up_dress_good.setOnClickListener(this);
		sign_up_dress_com = (MyTextView) view
				.findViewById(R.id.sign_up_dress_com);
		sign_up_dress_com.setOnClickListener(this);
		sign_up_dress_no = (MyTextView) view.findViewById(R.id.sign_up_dress_no);
		sign_up_dress_no.setOnClickListener(this);

		// isView only follows the user's taps: if the layout starts the box checked, no listener
		// runs yet and "0" is sent until the box is toggled.
		sign_up_CheckBox = (CheckBox) view.findViewById(R.id.sign_up_CheckBox);
		sign_up_CheckBox.setTypeface(Constant.CHINESESIMPLIFIED);
		sign_up_CheckBox.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean checked = ((CheckBox) v).isChecked();
				if (!checked) {
					isView = "0";
				}
			}

		});
		// CompoundButton toggles and fires this listener before it dispatches the click listener
		// above. On an uncheck, any "1" written here is therefore replaced by the "0" from
		// onClick.
		sign_up_CheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isCheckedResult) {
						if (isCheckedResult) {
							isView = "1";
						}
					}
				});
		// Opens the camera and album chooser for the head photo.
		sign_up_titleImg = (ImageView) view.findViewById(R.id.sign_up_titleImg);
		sign_up_titleImg.setOnClickListener(this);

		sign_up_dadNameEditText = (EditText) view
				.findViewById(R.id.sign_up_dadNameEditText);
		sign_up_dadNameEditText.setTypeface(Constant.CHINESESIMPLIFIED);
		sign_up_dadPhoneEditText = (EditText) view
				.findViewById(R.id.sign_up_dadPhoneEditText);
		sign_up_dadPhoneEditText.setTypeface(Constant.CHINESESIMPLIFIED);

		// The text of the two education buttons is sent as is on submit, so an unchanged button
		// sends its layout text.
		sign_up_dadDiploma_btn = (MyTextView) view
				.findViewById(R.id.sign_up_dadDiploma_btn);
		sign_up_dadDiploma_btn.setOnClickListener(this);
		// 单位
		sign_up_dadWorkUnitEditText = (EditText) view
				.findViewById(R.id.sign_up_dadWorkUnitEditText);
		sign_up_dadWorkUnitEditText.setTypeface(Constant.CHINESESIMPLIFIED);

		sign_up_motherNameEditText = (EditText) view
				.findViewById(R.id.sign_up_motherNameEditText);
		sign_up_motherNameEditText.setTypeface(Constant.CHINESESIMPLIFIED);
		sign_up_motherPhoneEditText = (EditText) view
				.findViewById(R.id.sign_up_motherPhoneEditText);
		sign_up_motherPhoneEditText.setTypeface(Constant.CHINESESIMPLIFIED);
		sign_up_motherDiploma_btn = (MyTextView) view
				.findViewById(R.id.sign_up_motherDiploma_btn);
		sign_up_motherDiploma_btn.setOnClickListener(this);
		// 单位
		sign_up_motherWorkUnitEditText = (EditText) view
				.findViewById(R.id.sign_up_motherWorkUnitEditText);
		sign_up_motherWorkUnitEditText.setTypeface(Constant.CHINESESIMPLIFIED);

		addressEditText = (EditText) view.findViewById(R.id.sign_up_addressEditText);
		addressEditText.setTypeface(Constant.CHINESESIMPLIFIED);

		otherRequire = (EditText) view.findViewById(R.id.otherRequire);
		otherRequire.setTypeface(Constant.CHINESESIMPLIFIED);
	}

	/**
	 * One click handler serves the form and every popup and dialog view, because each builder
	 * registers this for its buttons.
	 */
	@Override
	public void onClick(View v) {
		// Taps that Utils.isFastDoubleClick reports as too close together are dropped for all ids.
		if (!Utils.isFastDoubleClick()) {
			switch (v.getId()) {
			case R.id.babyRunwayHead_photoGraph:// 相机
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				// 将照片拍下来存入我们的sd卡内
				boolean isSdcardExists = Utils.DetectionSDCardExists(context);
				if (isSdcardExists) {
					String imageDir = Constant.STORAGE_IMAGE_PATH_STR;
					File imageDirFile = new File(imageDir);

					if (!imageDirFile.exists()) {
						imageDirFile.mkdirs();
					}
					// The directory string is joined directly to a millisecond time stamp and
					// ".png", so Constant.STORAGE_IMAGE_PATH_STR must end with a separator.
					// onActivityResult reads the same babyHeadrPath to find the capture.
					babyHeadrPath = imageDir + System.currentTimeMillis()+".png";
					Uri uri = Uri.fromFile(new File(babyHeadrPath));
					Intent backgroundIntent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					backgroundIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
					startActivityForResult(backgroundIntent,
							InformationSubmitFragment.BABYHEADIMG_PHOTOGRAPH_CODE);

				}
				break;

			case R.id.setBabyRunwayHeadImg_photoAlbum:// 相册

				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				startPhotoAlbum();
				break;

			case R.id.setBabyRunwayHead_cancle:// 取消
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				break;
				
			case R.id.date_cancle:
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				break;
			// The pending parts are copied only when all three are non-empty. For "2015", "03" and
			// "07" the label becomes "2015年03月07日"; otherwise the label and confirmed date stay as
			// they were.
			case R.id.date_sure:
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				String dateContent="";
				if(!TextUtils.isEmpty(pickYearStr)&&!TextUtils.isEmpty(pickMonthStr)&&!TextUtils.isEmpty(pickDayStr)){
					outyearStr = pickYearStr;
					outMonthStr = pickMonthStr;
					outDayStr = pickDayStr;
					dateContent=outyearStr + "年" + outMonthStr + "月"
							+ outDayStr + "日";
				}
				if(!TextUtils.isEmpty(dateContent)){
					sign_up_date.setText(dateContent);
				}
				break;
				
			// The label taps set sex and then check the radio; the radio's onCheckedChanged writes
			// the same value again.
			case R.id.sign_up_text_man:// 男
				// 先选中
				sex = "1";
				sign_up_manRadio.setChecked(true);
				break;

			case R.id.sign_up_text_woman:// 女
				// 先选中
				sex = "2";
				sign_up_womanRadio.setChecked(true);
				break;

			case R.id.sign_up_date: // 日期
				Utils.hideKeyboard(context);
				set_time_popwindow_bg.setVisibility(View.VISIBLE);
				showDatePopupWindow();
				break;

			case R.id.sign_up_addressEideText: // 城市
				Utils.hideKeyboard(context);
				set_time_popwindow_bg.setVisibility(View.VISIBLE);
				showCityListPopupwindow();
				break;

			// The label text and otherData are reset to "其它" so the other-relation label no longer
			// shows an earlier pick; checking the radio also sets isChecked to true through
			// onCheckedChanged.
			case R.id.sign_up_text_dad: // 爸爸
				relationStr = "爸爸";
				other_textviewBtn.setText("其它");
				otherData = "其它";
				sign_up_dadRadio.setChecked(true);
				break;

			case R.id.sign_up_text_mother: // 妈妈
				relationStr = "妈妈";
				otherData = "其它";
				other_textviewBtn.setText("其它");
				sign_up_motherRadio.setChecked(true);
				break;
			// Checking the other radio first sets isChecked to false, and then the dialog opens
			// only if it is not already showing, where isChecked is recomputed from otherData.
			case R.id.other_textview: // 其它关系的弹出框
				sign_up_otherRadio.setChecked(true);
				if(commonDialog != null && commonDialog.isShowing()){
				}else {
					showOtherRelationshipsPopwindow();
				}
				break;

			// The layout and the middle text both toggle the extra section, and ifCilckMore
			// records which state is shown.
			case R.id.sign_up_moreButton_layout:
			case R.id.sign_up_moreButton_mid: // 更多信息
				if (ifCilckMore) {
					RelativeLayout02.setVisibility(View.VISIBLE);
					sign_up_moreButton.setText("   更多信息");
					sign_up_moreButton_left.setVisibility(View.GONE);
					sign_up_moreButton_right.setVisibility(View.GONE);
					sign_up_moreButton.setTextColor(getResources().getColor(
							R.color.time_text_color));
					ifCilckMore = false;
				} else {
					RelativeLayout02.setVisibility(View.GONE);
					sign_up_moreButton_left.setVisibility(View.VISIBLE);
					sign_up_moreButton_right.setVisibility(View.VISIBLE);
					sign_up_moreButton.setText("更多");
					sign_up_moreButton.setTextColor(getResources().getColor(
							R.color.orange_backgroup_ff));
					ifCilckMore = true;
				}
				break;

			// Habit values are "1" good, "2" ordinary and "3" poor; the radio's onCheckedChanged
			// stores the same value again.
			case R.id.sign_up_good_str: // 食欲好
				eatViability = "1";
				sign_up_eatGoodRadio.setChecked(true);
				break;

			case R.id.sign_up_text_com: // 食欲一般
				eatViability = "2";
				sign_up_eatOrdinaryRadio.setChecked(true);
				break;

			case R.id.sign_up_text_no: // 食欲不好
				eatViability = "3";
				sign_up_eatPoorRadioRadio.setChecked(true);
				break;

			case R.id.sign_up_moveshit_str: // 大便好
				shitViability = "1";
				sign_up_moveshitGoodRadio.setChecked(true);
				break;

			case R.id.sign_up_moveshit_com: // 大便一般
				shitViability = "2";
				sign_up_moveshitOrdinaryRadio.setChecked(true);
				break;

			case R.id.sign_up_moveshit_no: // 大便不好
				shitViability = "3";
				sign_up_moveshitPoorRadioRadio.setChecked(true);
				break;

			case R.id.sign_up_dress_str: // 着装好
				dressViability = "1";
				sign_up_dressGoodRadio.setChecked(true);
				break;

			case R.id.sign_up_dress_com: // 着装一般
				dressViability = "2";
				sign_up_dressOrdinaryRadio.setChecked(true);
				break;

			case R.id.sign_up_dress_no: // 着装不好
				dressViability = "3";
				sign_up_dressPoorRadioRadio.setChecked(true);
				break;

			// The keyboard is hidden and the dim layer shown before the photo chooser opens.
			case R.id.sign_up_titleImg: // 选择头像
				Utils.hideKeyboard(context);
				set_time_popwindow_bg.setVisibility(View.VISIBLE);
				ShowBabyHeadPopupWindow();
				break;

			// The flag is set before the popup opens so the later education tap knows which label
			// to fill.
			case R.id.sign_up_dadDiploma_btn: // 学历
				isMotherBtn = false;
				if (hideSoftInput != null) {
					hideSoftInput.hideSoftInputFromWindow(((Activity) context)
							.getWindow().getDecorView().getWindowToken(), 0);
				}
				ShowEducationPopupWindow();
				set_time_popwindow_bg.setVisibility(View.VISIBLE);
				break;

			case R.id.sign_up_motherDiploma_btn: // 妈妈学历
				isMotherBtn = true;
				if (hideSoftInput != null) {
					hideSoftInput.hideSoftInputFromWindow(((Activity) context)
							.getWindow().getDecorView().getWindowToken(), 0);
				}
				ShowEducationPopupWindow();
				set_time_popwindow_bg.setVisibility(View.VISIBLE);
				break;

			// Checks run in order: child's name and phone must be non-empty, the phone must pass
			// Utils.isPhoneNum, then each non-empty name must pass checkString; the first failure
			// shows a toast and stops.
			case R.id.registration_submit_text: // 提交
				String babyName = sign_up_nameEditText.getText().toString();
				String dadName = sign_up_dadNameEditText.getText().toString();
				String momName = sign_up_motherNameEditText.getText().toString();
				String mobileNum = sign_up_phoneEditText.getText().toString();
				if (TextUtils.isEmpty(babyName)
						|| TextUtils.isEmpty(mobileNum)) {
					Toast.makeText(context, "对不起，您的信息填写不完整!",
							Toast.LENGTH_LONG).show();
					return;
				}
				boolean isPhone = Utils.isPhoneNum(mobileNum);
				if (!isPhone) {
					Utils.showToast(context, "请确认电话号码是否正确");
					return;
				}
				if (!TextUtils.isEmpty(babyName)) {
					boolean checkString = checkString(babyName);
					if (!checkString) {
						Utils.showToast(context, "请勿输入特殊字符");
						return;
					}
				}
				if (!TextUtils.isEmpty(dadName)) {
					boolean checkString = checkString(dadName);
					if (!checkString) {
						Utils.showToast(context, "请勿输入特殊字符");
						return;
					}
				}
				if (!TextUtils.isEmpty(momName)) {
					boolean checkString = checkString(momName);
					if (!checkString) {
						Utils.showToast(context, "请勿输入特殊字符");
						return;
					}
				}
				// The confirmation dialog is given the handler and SIGNUPACTIVITY_SIGN_SUBMIT_MSG;
				// the form is sent only when that message is handled.
				submitCommonDialog = new CommonDialog(context, handler,
						SIGNUPACTIVITY_SIGN_SUBMIT_MSG, "",
						getString(R.string.sign_submit_textStr),
						3);
				submitCommonDialog.show();
				isCancel = true;
				break;

			// 监护人添加按钮
			case R.id.grandpa_btn_layout:
			case R.id.grandpa_btn:
				grandpa_btn
						.setBackgroundResource(R.drawable.btn_sort_check_on);
				grandma_btn
						.setBackgroundResource(R.drawable.btn_sort_check_off);
				grandfather_btn
						.setBackgroundResource(R.drawable.btn_sort_check_off);
				grandmother_btn
						.setBackgroundResource(R.drawable.btn_sort_check_off);
				other_btn.setBackgroundResource(R.drawable.btn_sort_check_off);
				relationDl = grandpa_text.getText().toString();
				isChecked = true;
				break;

			case R.id.grandma_btn_layout:
			case R.id.grandma_btn:
				grandpa_btn
						.setBackgroundResource(R.drawable.btn_sort_check_off);
				grandma_btn
						.setBackgroundResource(R.drawable.btn_sort_check_on);
				grandfather_btn
						.setBackgroundResource(R.drawable.btn_sort_check_off);
				grandmother_btn
						.setBackgroundResource(R.drawable.btn_sort_check_off);
				other_btn.setBackgroundResource(R.drawable.btn_sort_check_off);
				relationDl = grandma_text.getText().toString();
				isChecked = true;
				break;

			case R.id.grandfather_btn_layout:
			case R.id.grandfather_btn:
				grandpa_btn
						.setBackgroundResource(R.drawable.btn_sort_check_off);
				grandma_btn
						.setBackgroundResource(R.drawable.btn_sort_check_off);
				grandfather_btn
						.setBackgroundResource(R.drawable.btn_sort_check_on);
				grandmother_btn
						.setBackgroundResource(R.drawable.btn_sort_check_off);
				other_btn.setBackgroundResource(R.drawable.btn_sort_check_off);
				relationDl = grandfather_text.getText().toString();
				isChecked = true;
				break;

			case R.id.grandmother_btn_layout:
			case R.id.grandmother_btn:
				grandpa_btn
						.setBackgroundResource(R.drawable.btn_sort_check_off);
				grandma_btn
						.setBackgroundResource(R.drawable.btn_sort_check_off);
				grandfather_btn
						.setBackgroundResource(R.drawable.btn_sort_check_off);
				grandmother_btn
						.setBackgroundResource(R.drawable.btn_sort_check_on);
				other_btn.setBackgroundResource(R.drawable.btn_sort_check_off);
				relationDl = grandmother_text.getText().toString();
				isChecked = true;
				break;

			// Selecting the free-text entry leaves relationDl unchanged and sets isChecked to
			// false, so OK then reads other_btn_edit.
			case R.id.other_btn_layout:
			case R.id.other_btn_text:
				grandpa_btn
						.setBackgroundResource(R.drawable.btn_sort_check_off);
				grandma_btn
						.setBackgroundResource(R.drawable.btn_sort_check_off);
				grandfather_btn
						.setBackgroundResource(R.drawable.btn_sort_check_off);
				grandmother_btn
						.setBackgroundResource(R.drawable.btn_sort_check_off);
				other_btn.setBackgroundResource(R.drawable.btn_sort_check_on);
				isChecked = false;
				break;
				
			// Closes the dialog through the handler and restores the radio that matches
			// relationStr. Any value other than dad or mother checks the other radio.
			case R.id.preference_relation_net_btn: // 取消 其他 关系的点击
				handler.sendEmptyMessage(FINISH_PROGREASS_DIALOG_MSG);
				if ("爸爸".equals(relationStr)) {
					sign_up_dadRadio.setChecked(true);
				} else if ("妈妈".equals(relationStr)) {
					sign_up_motherRadio.setChecked(true);
				}else{
					sign_up_otherRadio.setChecked(true);
				}
				break;
			case R.id.preference_relation_ok_btn:  // 确定 其他 关系的点击
				// isChecked is false when the free-text "other" entry is selected and true when
				// one of the fixed relations is. relationDl holds the fixed relation last tapped
				// or preselected in the dialog and keeps its value across openings.
				if (!isChecked) {
					// An empty entry only shows a warning and leaves the dialog open; relationStr,
					// the label and otherData then keep their previous values.
					String otherStr = other_btn_edit.getText().toString();
					if (TextUtils.isEmpty(otherStr)) {
						Toast.makeText(context, "其他关系不得为空",
								Constant.TOAST_TIME).show();
					} else {
						relationStr = otherStr;
						other_textviewBtn.setText(relationStr);
						otherData = other_btn_edit.getText().toString();
						handler.sendEmptyMessage(FINISH_PROGREASS_DIALOG_MSG);
					}
				} else {
					if (TextUtils.isEmpty(relationDl)) {
						relationDl = "爷爷";
					}
					relationStr = relationDl;
					otherData = relationStr;
					handler.sendEmptyMessage(FINISH_PROGREASS_DIALOG_MSG);
					other_textviewBtn.setText(relationStr);
				}
				break;
				
			// Each education choice closes the popup and writes its text to the label chosen by
			// isMotherBtn; edcution keeps the last choice.
			case R.id.parent_education_senior: // 家长学位 下拉框中的 高中
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				edcution = "高中";
				if (isMotherBtn) {
					sign_up_motherDiploma_btn.setText(edcution);
				} else {
					sign_up_dadDiploma_btn.setText(edcution);
				}
				break;
			case R.id.parent_education_junior: // 家长学位 下拉框中的 大专
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				edcution = "大专";
				if (isMotherBtn) {
					sign_up_motherDiploma_btn.setText(edcution);
				} else {
					sign_up_dadDiploma_btn.setText(edcution);
				}
				break;
			case R.id.parent_education_college: // 家长学位 下拉框中的 本科
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				edcution = "本科";
				if (isMotherBtn) {
					sign_up_motherDiploma_btn.setText(edcution);
				} else {
					sign_up_dadDiploma_btn.setText(edcution);
				}
				break;
			case R.id.parent_education_master: // 家长学位 下拉框中的 硕士
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				edcution = "硕士";
				if (isMotherBtn) {
					sign_up_motherDiploma_btn.setText(edcution);
				} else {
					sign_up_dadDiploma_btn.setText(edcution);
				}
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Accepts 1 to 100 characters drawn from the CJK range 4E00 to 9FA5, ASCII letters and digits.
	 * "小明Tom1" passes, while "Tom Lee" fails on the space and a 101-character name fails on
	 * length.
	 */
	private boolean checkString(String s) {
		boolean regular = s
				.matches("^[\u4e00-\u9fa5A-Za-z0-9]{1,100}$");// 数字英文汉字
		return regular;
	}

	/**
	 * 相册选择图片
	 */
	private void startPhotoAlbum() {
		// Utils.initImageManager is called before the album screen starts.
		Utils.initImageManager(context);
		Intent intent = new Intent();
		intent.setClass(context, BucketListActivity.class);
		// Asks the album screen for a single selection; onActivityResult reads the pick from the
		// "backResult" extra.
		intent.putExtra("selectcondition", "singleselect");
		startActivityForResult(intent,
				InformationSubmitFragment.BACKGROUND_PHOTOALBUM_CODE);
		((Activity) context).overridePendingTransition(R.anim.push_left_in,
				R.anim.push_left_out);
	}

	/**
	 * @function 教育水平popupWindows图标
	 */
	private void ShowEducationPopupWindow() {
		// 一个自定义的布局，作为显示的内容
		View parent_education_view = mInflater.inflate(
				R.layout.parent_education_background, null);
		// 高中
		TextView parent_education_senior = (TextView) parent_education_view
				.findViewById(R.id.parent_education_senior);
		parent_education_senior.setOnClickListener(this);

		// 大专
		TextView parent_education_junior = (TextView) parent_education_view
				.findViewById(R.id.parent_education_junior);
		parent_education_junior.setOnClickListener(this);

		// 本科
		TextView parent_education_college = (TextView) parent_education_view
				.findViewById(R.id.parent_education_college);
		parent_education_college.setOnClickListener(this);
		// 硕士
		TextView parent_education_master = (TextView) parent_education_view
				.findViewById(R.id.parent_education_master);
		parent_education_master.setOnClickListener(this);

		if (Constant.CHINESESIMPLIFIED != null) {
			parent_education_senior.setTypeface(Constant.CHINESESIMPLIFIED);
			parent_education_junior.setTypeface(Constant.CHINESESIMPLIFIED);
			parent_education_college.setTypeface(Constant.CHINESESIMPLIFIED);
			parent_education_master.setTypeface(Constant.CHINESESIMPLIFIED);
		}

		// 屏幕宽度
		int screenWidth = ((Activity) context).getWindowManager()
				.getDefaultDisplay().getWidth();
		// The window is dropped when another chooser opened it last, so
		// Utils.ShowBottomPopupWindow builds one for this content; after a dismissal it is already
		// null.
		if (!TextUtils.isEmpty(whoClickShowPopupWindow)
				&& !whoClickShowPopupWindow.equals(PARENTEDUCATOIN)) {
			popupWindow = null;
		}
		whoClickShowPopupWindow = PARENTEDUCATOIN;
		// Full screen width less 20 and a height of 200 are passed for the education chooser.
		popupWindow = Utils.ShowBottomPopupWindow(context, popupWindow,
				parent_education_view, screenWidth - 20, 200, view);
		// Registered after the window is shown. On dismissal the callback hides the dim layer and
		// clears popupWindow, so the next opening builds a new window.
		Utils.setPopupWindowListener(new PopupWindowListener() {

			@Override
			public void myDissmiss() {
				set_time_popwindow_bg.setVisibility(View.GONE);
				popupWindow = null;
			}
		});
	}

	/**
	 * @function 选择人脸获取功能按钮的popupWindows图标
	 */
	private void ShowBabyHeadPopupWindow() {
		// 一个自定义的布局，作为显示的内容
		View signUp_setBabyHead_view = mInflater.inflate(
				R.layout.popupwindow_photo_two_view, null);
		// 拍照
		MyTextView signUp_setBabyHead_photoGraph = (MyTextView) signUp_setBabyHead_view
				.findViewById(R.id.babyRunwayHead_photoGraph);
		signUp_setBabyHead_photoGraph.setOnClickListener(this);
		// 相册
		MyTextView signUp_setBabyHead_photoAlbum = (MyTextView) signUp_setBabyHead_view
				.findViewById(R.id.setBabyRunwayHeadImg_photoAlbum);
		signUp_setBabyHead_photoAlbum.setOnClickListener(this);

		// 取消
		MyTextView signUp_setBabyHead_cancle = (MyTextView) signUp_setBabyHead_view
				.findViewById(R.id.setBabyRunwayHead_cancle);
		signUp_setBabyHead_cancle.setOnClickListener(this);

		if (Constant.CHINESESIMPLIFIED != null) {
			signUp_setBabyHead_photoGraph
					.setTypeface(Constant.CHINESESIMPLIFIED);
			signUp_setBabyHead_photoAlbum
					.setTypeface(Constant.CHINESESIMPLIFIED);
			signUp_setBabyHead_cancle.setTypeface(Constant.CHINESESIMPLIFIED);
		}

		// 屏幕宽度
		int screenWidth = ((Activity) context).getWindowManager()
				.getDefaultDisplay().getWidth();
		// Same reuse rule as the other choosers, keyed by CLICKBABYHEADIMG, at full width and a
		// height of 170.
		if (!TextUtils.isEmpty(whoClickShowPopupWindow)
				&& !whoClickShowPopupWindow.equals(CLICKBABYHEADIMG)) {
			popupWindow = null;
		}
		whoClickShowPopupWindow = CLICKBABYHEADIMG;
		popupWindow = Utils.ShowBottomPopupWindow(context, popupWindow,
				signUp_setBabyHead_view, screenWidth, 170, view);
		Utils.setPopupWindowListener(new PopupWindowListener() {
			@Override
			public void myDissmiss() {
				set_time_popwindow_bg.setVisibility(View.GONE);
				popupWindow = null;
			}
		});

	}

	private void showOtherRelationshipsPopwindow() {
		// Every opening inflates a new view and rebinds the grandpa_*, other_btn and
		// other_btn_edit fields to it, so onClick always acts on the newest dialog's views.
		View otherView = mInflater.inflate(
				R.layout.other_relationships_popwindow, null);
		// 爷爷
		grandpa_btn_layout = (LinearLayout) otherView
				.findViewById(R.id.grandpa_btn_layout);
		grandpa_btn_layout.setOnClickListener(this);
		grandpa_btn = (MyTextView) otherView.findViewById(R.id.grandpa_btn);
		grandpa_text = (MyTextView) otherView.findViewById(R.id.grandpa_btn_text);

		// 奶奶
		grandma_btn_layout = (LinearLayout) otherView
				.findViewById(R.id.grandma_btn_layout);
		grandma_btn_layout.setOnClickListener(this);
		grandma_btn = (MyTextView) otherView.findViewById(R.id.grandma_btn);
		grandma_text = (MyTextView) otherView.findViewById(R.id.grandma_btn_text);

		// 外公
		grandfather_btn_layout = (LinearLayout) otherView
				.findViewById(R.id.grandfather_btn_layout);
		grandfather_btn_layout.setOnClickListener(this);
		grandfather_btn = (MyTextView) otherView
				.findViewById(R.id.grandfather_btn);
		grandfather_text = (MyTextView) otherView
				.findViewById(R.id.grandfather_btn_text);

		// 外婆
		grandmother_btn_layout = (LinearLayout) otherView
				.findViewById(R.id.grandmother_btn_layout);
		grandmother_btn_layout.setOnClickListener(this);
		grandmother_btn = (MyTextView) otherView
				.findViewById(R.id.grandmother_btn);
		grandmother_text = (MyTextView) otherView
				.findViewById(R.id.grandmother_btn_text);

		// 其它
		other_btn_layout = (LinearLayout) otherView
				.findViewById(R.id.other_btn_layout);
		other_btn_layout.setOnClickListener(this);
		other_btn = (MyTextView) otherView.findViewById(R.id.other_btn);
		other_btn_edit = (EditText) otherView.findViewById(R.id.other_btn_text);
		other_btn_edit.setOnClickListener(this);
		// Whatever text is set here, every branch below sets the field again, so what the dialog
		// shows comes from that branch.
		if (TextUtils.isEmpty(otherData)) {
			other_btn_edit.setText(otherData);
		}else{
			other_btn_edit.setText("其他");
		}

		// Free-text relation is held to 4 as counted by Utils.getByteLength; longer input is cut
		// with Utils.getCutString and a toast is shown.
		other_btn_edit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (Utils.getByteLength(s.toString()) > 4) {
					String textContent = Utils.getCutString(s.toString(), 4);
					other_btn_edit.setText(textContent);
					other_btn_edit.setSelection(textContent.length());
					Utils.showToast(context,
							R.string.edit_content_outOfLength);
				}
			}

		});
		// OK and cancel both come back to onClick, under preference_relation_ok_btn and
		// preference_relation_net_btn.
		MyTextView preference_relation_ok_btn = (MyTextView) otherView.findViewById(R.id.preference_relation_ok_btn);
		preference_relation_ok_btn.setOnClickListener(this);
	
		MyTextView preference_relation_net_btn =  (MyTextView) otherView.findViewById(R.id.preference_relation_net_btn);
		preference_relation_net_btn.setOnClickListener(this);
		
		// Only the four fixed names count as a fixed choice. For otherData "外婆", isChecked is
		// true, relationDl becomes "外婆", that button is highlighted and the edit is cleared; for
		// "阿姨" the free-text entry is highlighted with "阿姨" in the edit.
		isChecked = "爷爷".equals(otherData) || "奶奶".equals(otherData)
				|| "外公".equals(otherData) || "外婆".equals(otherData);
		relationDl = isChecked ? otherData : relationDl;
		if ("爷爷".equals(otherData)) {
			grandpa_btn
					.setBackgroundResource(R.drawable.btn_sort_check_on);
			grandma_btn
					.setBackgroundResource(R.drawable.btn_sort_check_off);
			grandfather_btn
					.setBackgroundResource(R.drawable.btn_sort_check_off);
			grandmother_btn
					.setBackgroundResource(R.drawable.btn_sort_check_off);
			other_btn.setBackgroundResource(R.drawable.btn_sort_check_off);
			other_btn_edit.setText("");
		} else if ("奶奶".equals(otherData)) {
			grandpa_btn
					.setBackgroundResource(R.drawable.btn_sort_check_off);
			grandma_btn
					.setBackgroundResource(R.drawable.btn_sort_check_on);
			grandfather_btn
					.setBackgroundResource(R.drawable.btn_sort_check_off);
			grandmother_btn
					.setBackgroundResource(R.drawable.btn_sort_check_off);
			other_btn.setBackgroundResource(R.drawable.btn_sort_check_off);
			other_btn_edit.setText("");
		}else if ("外公".equals(otherData)) {
			grandpa_btn
					.setBackgroundResource(R.drawable.btn_sort_check_off);
			grandma_btn
					.setBackgroundResource(R.drawable.btn_sort_check_off);
			grandfather_btn
					.setBackgroundResource(R.drawable.btn_sort_check_on);
			grandmother_btn
					.setBackgroundResource(R.drawable.btn_sort_check_off);
			other_btn.setBackgroundResource(R.drawable.btn_sort_check_off);
			other_btn_edit.setText("");
		} else if ("外婆".equals(otherData)) {
			grandpa_btn
					.setBackgroundResource(R.drawable.btn_sort_check_off);
			grandma_btn
					.setBackgroundResource(R.drawable.btn_sort_check_off);
			grandfather_btn
					.setBackgroundResource(R.drawable.btn_sort_check_off);
			grandmother_btn
					.setBackgroundResource(R.drawable.btn_sort_check_on);
			other_btn.setBackgroundResource(R.drawable.btn_sort_check_off);
			other_btn_edit.setText("");
		} else {
			grandpa_btn
					.setBackgroundResource(R.drawable.btn_sort_check_off);
			grandma_btn
					.setBackgroundResource(R.drawable.btn_sort_check_off);
			grandfather_btn
					.setBackgroundResource(R.drawable.btn_sort_check_off);
			grandmother_btn
					.setBackgroundResource(R.drawable.btn_sort_check_off);
			other_btn.setBackgroundResource(R.drawable.btn_sort_check_on);
			other_btn_edit.setText(otherData);
		}
		// 屏幕宽度
		int popwindowWidth = ((Activity) context).getWindowManager()
				.getDefaultDisplay().getWidth();
		// The dialog is built around the newly inflated view unless one is already showing. The
		// grandpa_*, other_btn and other_btn_edit fields always point at the newest inflated view.
		// A dialog button that closes the dialog sends FINISH_PROGREASS_DIALOG_MSG, which nulls
		// commonDialog, so each reopening wraps a fresh view.
		if(commonDialog == null || !commonDialog.isShowing()){
			commonDialog = new CommonDialog(context, otherView, popwindowWidth - 120);
		}
		commonDialog.show();
	}

	/**
	 * @function 选择城市popupWindows图标
	 */
	private void showCityListPopupwindow() {
		// 屏幕宽度
		int screenWidth = ((Activity) context).getWindowManager()
				.getDefaultDisplay().getWidth();
		if (!TextUtils.isEmpty(whoClickShowPopupWindow)
				&& !whoClickShowPopupWindow.equals(CLICKSELETECITY)) {
			popupWindow = null;
		}
		whoClickShowPopupWindow = CLICKSELETECITY;
		// 一个自定义的布局，作为显示的内容
		View cityView = LayoutInflater.from(context).inflate(
				R.layout.select_city_show_class_poupwindow, null);
		citySelected = new CitySelected(context, cityView);
		citySelected.init();
		MyTextView title = (MyTextView) cityView.findViewById(R.id.city_show_poupwindow_title);
		title.setText("请选择城市");
		// 取消
		MyTextView cancel = (MyTextView) cityView
				.findViewById(R.id.city_show_poupwindow_cancel);
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
			}
		});
		// 确认
		MyTextView confirm = (MyTextView) cityView
				.findViewById(R.id.city_show_poupwindow_confirm);
		confirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				cityid = citySelected.getCityID();
				provinceId = citySelected.getProvinceId();
				String cityStr = citySelected.getCityStr();
				sign_up_addressEideText.setText(cityStr);
			}
		});
		popupWindow = Utils.ShowBottomPopupWindow(context, popupWindow,
				cityView, screenWidth, 170, view);
		Utils.setPopupWindowListener(new PopupWindowListener() {

			@Override
			public void myDissmiss() {
				set_time_popwindow_bg.setVisibility(View.GONE);
				popupWindow = null;
			}
		});
	}

	/**
	 * @function 选择日期popupWindows图标
	 */
	@SuppressLint("SimpleDateFormat")
	private void showDatePopupWindow() {
		// The popup view is rebuilt on every opening, and date_sure and date_cancle report to
		// onClick.
		View dateView = mInflater.inflate(R.layout.date_popupwindow, null);
		TextView date_textView = (TextView) dateView.findViewById(R.id.date_textView);
		// 确定
		MyTextView date_sure = (MyTextView) dateView.findViewById(R.id.date_sure);
		date_sure.setOnClickListener(this);
		MyTextView date_cancle = (MyTextView) dateView.findViewById(R.id.date_cancle);
		date_cancle.setOnClickListener(this);

		weekTextView = (TextView) dateView.findViewById(R.id.date_week_textView);
		DatePicker date_datePicker = (DatePicker) dateView
				.findViewById(R.id.date_datePicker);
		// Pending parts start equal to the confirmed date, so pressing date_sure without moving
		// the picker keeps that date.
		pickYearStr = outyearStr;
		pickMonthStr = outMonthStr;
		pickDayStr = outDayStr;
		date_datePicker.setOnChangeListener(datePickerChangeListener);

		// The picker moves to the label's date only when the label text parses with the yyyy-MM-dd
		// pattern; on ParseException it keeps its own start date.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		Date date;
		try {
			date = dateFormat.parse(sign_up_date.getText().toString());
			// Date.getYear counts from 1900 and getMonth from 0: for 2015-03-07 they give 115 and
			// 2, which are set as 2015 and 3, with getDate giving 7.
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

		// 屏幕宽度
		int screeWidth = ((Activity) context).getWindowManager()
				.getDefaultDisplay().getWidth();
		// Same reuse rule as the other choosers, keyed by CLICKDATEOFBIRTH, at full width and a
		// height of 260.
		if (!TextUtils.isEmpty(whoClickShowPopupWindow)
				&& !whoClickShowPopupWindow.equals(CLICKDATEOFBIRTH)) {
			popupWindow = null;
		}
		whoClickShowPopupWindow = CLICKDATEOFBIRTH;
		popupWindow = Utils.ShowBottomPopupWindow(context, popupWindow,
				dateView, screeWidth, 260, view);
		Utils.setPopupWindowListener(new PopupWindowListener() {

			@Override
			public void myDissmiss() {
				set_time_popwindow_bg.setVisibility(View.GONE);
				popupWindow = null;
			}
		});
	}

	/**
	 * A field, so the same listener serves every date popup; it writes to weekTextView, which
	 * showDatePopupWindow rebinds before the picker can fire.
	 */
	DatePicker.OnChangeListener datePickerChangeListener = new DatePicker.OnChangeListener() {
		@Override
		public void onChange(int year, int month, int day, int day_of_week) {
			// Runs on every picker change while the popup is open. It updates only the pending
			// fields and the weekday text, and the date fields and label wait for date_sure.
			pickYearStr = String.valueOf(year);
			pickMonthStr = Utils.getNumber(month);
			pickDayStr = Utils.getNumber(day);
			weekTextView.setText(getString(R.string.dateandtime_week_mode1_textStr) + DatePicker.getDayOfWeekCN(day_of_week));
		}
	};


	/**
	 * Only starts the location lookup, which fills the city asynchronously.
	 */
	@Override
	public void initData() {
		getPresentLocationManager();
	}

	/**
	 * 报名提交信息
	 */
	private void submitApplicationThread() {
		// 进度条dialog
		handler.sendEmptyMessage(START_PROHTRSS_MSG);
		/**报名提交信息**/
		SharedPreferences  userInfoShare = context.getSharedPreferences("user_data", Context.MODE_PRIVATE);
		// User id and name come from the "user_data" preferences, and both default to "" when no
		// user is stored.
		String uid = userInfoShare.getString("uid", "");
		String uname = userInfoShare.getString("username", "");
		
		String babyName = sign_up_nameEditText.getText().toString();
		String babySex = sex;
		
		String dadeducation = sign_up_dadDiploma_btn.getText().toString();
		String dadName = sign_up_dadNameEditText.getText().toString();
		String dadmomcompany = sign_up_dadWorkUnitEditText.getText().toString();
		
		String momName = sign_up_motherNameEditText.getText().toString();
		String mobileNum = sign_up_phoneEditText.getText().toString();
		String dadmobile = sign_up_dadPhoneEditText.getText().toString();
		String mommobile = sign_up_motherPhoneEditText.getText().toString();
		// This runs inside handleMessage, so the START_PROHTRSS_MSG above is still queued. A
		// FINISH_DIALOG_MSG posted on a failed check is handled after it, so the progress dialog
		// opens and then closes. Parent phones are optional and are checked only when filled.
		if(!TextUtils.isEmpty(dadmobile)){
			boolean ifMobile = Utils.isPhoneNum(dadmobile);
			if (!ifMobile) {
				Utils.showToast(context, "请确认爸爸的电话号码是否正确");
				handler.sendEmptyMessage(FINISH_DIALOG_MSG);
				return;
			}
		}
		
		if(!TextUtils.isEmpty(mommobile)){
			boolean ifMobile = Utils.isPhoneNum(mommobile);
			if (!ifMobile) {
				Utils.showToast(context, "请确认妈妈的电话号码是否正确");
				handler.sendEmptyMessage(FINISH_DIALOG_MSG);
				return;
			}
		}
		
		
		
		String momeducation = sign_up_motherDiploma_btn.getText().toString();
		String momcompany = sign_up_motherWorkUnitEditText.getText().toString();
		
		// 其他要求
		String content = otherRequire.getText().toString();
		String address = addressEditText.getText().toString();
		// Keys are read by InformationSubmitModel. Fields that were never chosen go out as ""
		// (habits), as the button text (education) or as null (city ids, head URL).
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("babyName", babyName);
		param.put("mobileNum", mobileNum);
		param.put("babySex", babySex);
		// These are the values last confirmed with date_sure, matching the label text.
		param.put("outyearStr", outyearStr);
		param.put("outMonthStr", outMonthStr);
		param.put("outDayStr", outDayStr);
		param.put("relationStr", relationStr);
		param.put("nurseryid", nurseryid);
		// cityid and provinceId come from the location lookup, or from the city popup once the
		// user confirms a city there.
		param.put("cityid", cityid);
		param.put("provinceId", provinceId);
		param.put("eatViability", eatViability);
		param.put("shitViability", shitViability);
		param.put("dressViability", dressViability);
		param.put("isView", isView);
		param.put("dadName", dadName);
		param.put("dadmobile", dadmobile);
		param.put("dadeducation", dadeducation);
		param.put("dadmomcompany", dadmomcompany);
		param.put("momName", momName);
		param.put("mommobile", mommobile);
		param.put("momeducation", momeducation);
		param.put("momcompany", momcompany);
		param.put("content", content);
		
		param.put("uid", uid);
		param.put("uname", uname);
		param.put("address", address);
		param.put("upLoadHeadrPath", upLoadHeadrPath);
		// The model reports to OnSuccessResponse or OnFailedResponse, which this fragment
		// registered for in initView.
		informationSubmitModel.StartRequest(param);
		
	}


	/**
	 * A failure shows the server message and closes the progress dialog; the form keeps its
	 * content for another attempt.
	 */
	@Override
	public void OnFailedResponse(int errorNo, String strMsg, String code)
			throws JSONException {
		Utils.requestFailedToast(context, strMsg);
		handler.sendEmptyMessage(FINISH_DIALOG_MSG);
	}

	/**
	 * Both messages are queued: the success dialog is built first, then the progress dialog
	 * closes.
	 */
	@Override
	public void OnSuccessResponse(String code) throws JSONException {

		handler.sendEmptyMessage(SIGNUPACTIVITY_AUDIOSERIES_SUCCEED_MSG);
		handler.sendEmptyMessage(FINISH_DIALOG_MSG);

	}

	/**
	 * Created with the fragment, so messages run on the thread that built the fragment; the
	 * network, crop and upload callbacks hand UI work to it through message codes.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			// babyHeadrPath by now holds the compressed copy saved in uploadPictures, shown from
			// disk with the round options.
			case INFOMATION_ACTIVITY_UPLOAD_CONTENT_MSG:
				imageLoader.displayImage("file://"+babyHeadrPath, sign_up_titleImg,options);
				break;
				
			case SIGNUPACTIVITY_ACTIVITY_FAILED_WARNING_MSG:
				Toast.makeText(context, (String)msg.obj, Toast.LENGTH_LONG).show();
				break;
			// Utils.getResolution runs before Constant.WIDTH is read. An existing commonDialog is
			// reused, otherwise a new one wraps draftView; pressing 知道了 closes it and starts
			// navigation back.
			case SIGNUPACTIVITY_AUDIOSERIES_SUCCEED_MSG:
				View draftView = mInflater.inflate(R.layout.dialog_openday_signup, null);
				MyTextView saveView = (MyTextView) draftView.findViewById(R.id.dialog_signup_back);
				saveView.setText("知道了");
				/** 获取当前设备屏幕信息 **/
				Utils.getResolution(context);
				if (commonDialog == null) {
					commonDialog = new CommonDialog(context, 
							draftView,
							Constant.WIDTH-90);
				}
				commonDialog.show();
				saveView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						commonDialog.dismiss();
						handler.sendEmptyMessage(MAKE_THINGS_AFTER_SUCCEED_MSG);
					}
				});
			
				break;
				
			// isCancel is cleared only after submitApplicationThread returns, so while the request
			// is being prepared it still reads true.
			case SIGNUPACTIVITY_SIGN_SUBMIT_MSG:
				//提交报名信息
				submitApplicationThread();
				isCancel = false;
				break;
				
			case START_PROHTRSS_MSG:
				// The dialog is created once and shown again on later submissions.
				if (myProgressDialog == null) {
					myProgressDialog = new MyProgressDialog((Activity)context, true);
				}
				myProgressDialog.show();
				break;
			// Closes only the progress dialog; commonDialog is left alone.
			case FINISH_DIALOG_MSG:// 关闭进度条dialog
				if (myProgressDialog != null && myProgressDialog.isShowing()) {
					myProgressDialog.dismiss();
				}
				break;
				
			case MAIN_ACTIVITY_LOGINED_MSG:// 弹出登录失效的提示框，如果登录有没成功，就弹出提示框文字
				if (!TextUtils.isEmpty(returnMsgStr)) {
					Utils.showToast(context, returnMsgStr);
				} else {
					Utils.showToast(context, R.string.logindateStr);
				}
				break;
				
			case CHOCIEKINDERGARTEN_ACTIVITY_NO_NET_MSG:
				Toast.makeText(context, "数据加载失败", Constant.TOAST_TIME).show();
				break;
				
			// Clearing commonDialog after closing it makes the next relation or success dialog
			// build a new dialog around its new view.
			case FINISH_PROGREASS_DIALOG_MSG:
				
				if (commonDialog != null && commonDialog.isShowing()) {
					commonDialog.dismiss();
				}
				commonDialog = null;
				break;
				
			/** 获取服务器返回城市 **/
			case ISOK_GET_NEAR_CITY_MSG:
				// Closes any open progress dialog before initSetCity fills the label from
				// cityListNearBean.
				if (myProgressDialog != null && myProgressDialog.isShowing()) {
					myProgressDialog.dismiss();
				}
				initSetCity();
				break;
			// A failed lookup leaves the city label and ids as they were.
			case ISNULL_GET_NEAR_CITY_MSG:
				
				break;
			
/**==========================裁剪头像=========================================**/	
			case UPLOAD_HEADIMG_MSG:
				// Utils.CropHeadImage posts a map keyed by Utils.cropArray: the first key holds
				// the crop Uri and the second the Intent started here.
				Map<String, Object> corpMap =  (Map<String, Object>) msg.obj;
				mUri = (Uri) corpMap.get(Utils.cropArray[0]);
				Intent intent = (Intent) corpMap.get(Utils.cropArray[1]);
				startActivityForResult(intent, InformationSubmitFragment.UPLOAD_IMAGE_CODE_TORESULE);
				break;
				
/**==========================弹窗提示，成功提交报名信息==========================================**/
			case MAKE_THINGS_AFTER_SUCCEED_MSG:
				
				// source decides where to return: three names lead to three screens and any other
				// source does nothing. The detail screen gets the position under "mPosition", the
				// sign-up chooser under "position".
				if ("MyAttentionActivity".equals(source)) {
					xinerWindowManager.WindowIntentBack((Activity)context, MyAttentionActivity.class, XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT, true);
				}else if("KinderGartenDetailActivity".equals(source)){
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("mPosition", mPosition);
					map.put("source", "InformationSubmit");
					xinerWindowManager.WindowIntentBack((Activity)context, KinderGartenDetailActivity.class, XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT, true, map);
				}
				else if("ZeParkRegistrationActivity".equals(source)){
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("position", mPosition);
					map.put("source", "InformationSubmit");
					xinerWindowManager.WindowIntentBack((Activity)context, ChooseSignUpActivity.class, XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT, true, map);
				}
				break;
				
			/** 弹窗提示，是否马上赴约 **/
			case MOVE_XIER_AFTER_SUCCEED_MSG:
				// While the confirmation dialog is pending this only closes it; otherwise it moves
				// on with the kindergarten's name and id.
				if (isCancel) {
					submitCommonDialog.dismiss();
				}else {
					Map<String, Object> dialogueMap = new HashMap<String, Object>();
					dialogueMap.put("name", nurseryName);
					dialogueMap.put("nid", nurseryid);
					xinerWindowManager.WindowIntentForWard((Activity) context, KinderGartenHaveXinerDialogueActivity.class, XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true, dialogueMap);
				}
				break;
			}
		}
	};

	protected String picUrl = "";

	// 初始化城市信息
	protected void initSetCity() {
		// Called only after releaseNearCity saw status "1". The label joins province and city
		// names with no separator, for example "广东" and "深圳" give "广东深圳", and both ids are stored
		// for submission.
		String city = cityListNearBean.getData().getProvince().getName()
				+ cityListNearBean.getData().getCity().getName();
		sign_up_addressEideText.setText(city);
		cityid = cityListNearBean.getData().getCity().getId();
		provinceId = cityListNearBean.getData().getProvince().getId();
	}


	/***用于接受云服务返回数据 ***/
	private CityListNearBean cityListNearBean = new CityListNearBean();
	/***纬度 ***/
	private Double lat;
	/***经度 ***/
	private Double lng;
/**---------------------------获取周边城市-------------------------------------------*/
	
	private void getPresentLocationManager() {
		    // A new client is created on every initData call.
		    locationClient = new LocationClient(context);
	        LocationClientOption option = new LocationClientOption();
	        option.setOpenGps(true);//打开gps
	        // Coordinates are requested in bd09ll, the Baidu coordinate type, with network
	        // positioning first and GPS enabled.
	        option.setCoorType("bd09ll"); // 设置坐标类型 
	        option.setPriority(LocationClientOption.NetWorkFirst);
	        option.setProdName("LocationDemo");
	        locationClient.setLocOption(option);
	        // Each non-null location stores lat and lng and starts a city lookup with them; null
	        // results are ignored.
	        locationClient.registerLocationListener(new BDLocationListener() {

				@Override
				public void onReceiveLocation(BDLocation location) {
					
					if (location != null) {
							lat = location.getLatitude();
							lng = location.getLongitude();
							getNearCityThread();
					}
				}

				@Override
				public void onReceivePoi(BDLocation location) {
					
				}
			});
	        // start begins the client and requestLocation asks for a fix, which arrives in
	        // onReceiveLocation.
	        locationClient.start();
	        locationClient.requestLocation();
	}
	
	
	/**
	 * 获取周边城市列表---网络数据请求
	 */
	protected void getNearCityThread() {
		
		// The access token goes in the POST body while the coordinates go in the URL.
		// Constant.CITY_LIST is joined directly before "lat=", so it must supply the query
		// separator; lat 22.5 and lng 114.0 give "...lat=22.5&lng=114.0".
		AjaxParams params = new AjaxParams();
		params.put(Constant.ACCESSTOKEN, Constant.KEY);
		String url = Constant.NEWMAINHOST + Constant.CITY_LIST + "lat="+lat+"&lng="+lng;
		
		xinerHttp.post(url,params,new AjaxCallBack<String>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				
				Utils.requestFailedToast(context, strMsg);
				handler.sendEmptyMessage(FINISH_DIALOG_MSG);
			}

			@Override
			public void onSuccess(String json) {
				super.onSuccess(json);
				
				// Parsing happens here, and only the outcome code goes to the handler.
				if(!releaseNearCity(json)){
					
					handler.sendEmptyMessage(ISNULL_GET_NEAR_CITY_MSG);
					
				}else{
					
					handler.sendEmptyMessage(ISOK_GET_NEAR_CITY_MSG);
				}
				
			
			}
			
			
		});
		
		
	}
	
	/**
	 * 解析周边城市列表数据
	 * @param json 
	 */
	protected boolean releaseNearCity(String json) {
		// Returns true only for status "1". Status "101" stores the message, posts
		// MAIN_ACTIVITY_LOGINED_MSG and calls Utils.userLogined, then returns false.
		boolean result = false;
		try{
			Gson gson = new Gson();
			// cityListNearBean is replaced even when the result is false. A null json gives a null
			// bean, the status call then throws and the catch returns false.
			cityListNearBean = gson.fromJson(json, CityListNearBean.class);
			if("101".equals(cityListNearBean.getStatus())){
				returnMsgStr = cityListNearBean.getMsg();
				handler.sendEmptyMessage(MAIN_ACTIVITY_LOGINED_MSG);
				Utils.userLogined(context);
			}else if("1".equals(cityListNearBean.getStatus())){
				result= true;
			}else {
				result=false;
			}
			
		}catch(Exception e){
			e.printStackTrace();
			result = false;
		}
		return result;
	}
	
	
	
	/**
	 * One listener for every radio group on the form; each case stores the value for its group.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.sign_up_manRadio:// 男
			sex = "1";
			break;
		case R.id.sign_up_womanRadio:// 女
			sex = "2";
			break;
		case R.id.sign_up_dadRadio: // 爸爸
			isChecked = true;
			relationStr = "爸爸";
			otherData = "其它";
			other_textviewBtn.setText("其它");
			break;
		case R.id.sign_up_motherRadio: // 妈妈
			isChecked = true;
			relationStr = "妈妈";
			otherData = "其它";
			other_textviewBtn.setText("其它");
			break;
		// isChecked becomes false so the relation dialog's OK reads the free text. otherData is
		// set to "其他" only when Constant.RELATIONNAME is empty and otherwise keeps its current
		// value.
		case R.id.sign_up_otherRadio:
			isChecked = false;
			if (TextUtils.isEmpty(Constant.RELATIONNAME)) {
				otherData = "其他";
			} 
			break;
		case R.id.sign_up_eatGoodRadio: // 食欲良好
			eatViability = "1";
			break;
		case R.id.sign_up_eatOrdinaryRadio: // 食欲一般
			eatViability = "2";
			break;
		case R.id.sign_up_eatPoorRadioRadio: // 食欲不好
			eatViability = "3";
			break;
		case R.id.sign_up_moveshitGoodRadio: // 大便良好
			shitViability = "1";
			break;
		case R.id.sign_up_moveshitOrdinaryRadio: // 大便一般
			shitViability = "2";
			break;
		case R.id.sign_up_moveshitPoorRadioRadio: // 大便不好
			shitViability = "3";
			break;
		case R.id.sign_up_dressGoodRadio: // 衣着良好
			dressViability = "1";
			break;
		case R.id.sign_up_dressOrdinaryRadio: // 衣着一般
			dressViability = "2";
			break;
		case R.id.sign_up_dressPoorRadioRadio: // 衣着不好
			dressViability = "3";
			break;
		case R.id.grandpa_btn:
			isChecked = true;
			relationStr = "爷爷";
			otherData = "爷爷";
			break;
		case R.id.grandma_btn:
			isChecked = true;
			relationStr = "奶奶";
			otherData = "奶奶";
			break;
		case R.id.grandfather_btn:
			isChecked = true;
			relationStr = "外公";
			otherData = "外公";
			break;
		case R.id.grandmother_btn:
			isChecked = true;
			relationStr = "外婆";
			otherData = "外婆";
			break;
		}
	}

	/**
	 * resultCode is not checked; each case instead looks for a file or non-null data. The early
	 * returns skip super.onActivityResult.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
		case BABYHEADIMG_PHOTOGRAPH_CODE:

			// A cancelled capture leaves no file at babyHeadrPath, which ends here with no crop.
			File photoFile = new File(babyHeadrPath);

			if (photoFile.exists()) {
				// babyHeadrPath becomes the path returned by Utils.CropHeadImage, which the crop
				// result then uploads; the crop screen starts from UPLOAD_HEADIMG_MSG.
				babyHeadrPath = Utils.CropHeadImage(babyHeadrPath, handler,UPLOAD_HEADIMG_MSG, context);
			} else {
				return;
			}
			break;
		case UPLOAD_IMAGE_CODE_TORESULE: // 剪切完图片后
			// A crop that returns no data leaves the earlier head image and URL unchanged.
			if (data != null) {
				uploadPictures();
			} else {
				return;
			}
			break;
		case BACKGROUND_PHOTOALBUM_CODE: // 选择图片
			if (data != null) {
				// The album screen returns a serialized list under "backResult" and must return at
				// least one item, because get(0) is read without a size check.
				@SuppressWarnings("unchecked")
				List<Images> mItems = (List<Images>) data
						.getSerializableExtra("backResult");
				Images item = mItems.get(0);
				if (item != null) {
					// 取出下标为0的图片
					babyHeadrPath = item.get_data();
				}
				// uploadPictures runs even when the first item is null, using the previous
				// babyHeadrPath.
				uploadPictures();
			} else {
				return;
			}
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The upload callback is registered before the upload starts so that it is in place when the
	 * result arrives.
	 */
	private void uploadPictures() {
		uploadContent();
		// babyHeadrPath is replaced by the path of the compressed copy from Utils.saveBitmap, and
		// that copy is both uploaded and later shown.
		babyHeadrPath = Utils.saveBitmap(Utils.compressImageFromFile(babyHeadrPath));
		// The mode code passed here comes back to the callback as backModeCode.
		uploadContentUtil.contentUpload(context, babyHeadrPath,UPLOAD_IMAGE_CODE_TORESULE);
	}

	 /**** 图片上传完成的回调接口 *****/
    private void uploadContent() {
        // The callback is set on the UploadContentUtil class, not on the uploadContentUtil
        // instance.
        UploadContentUtil.setCallBackUpload(new CallBackUpload() {

            @Override
            public void myCallBack(String backUrl, int backModeCode) {

                    // The remote URL is stored for submission, and the preview goes through the
                    // handler instead of being drawn in the callback.
                    upLoadHeadrPath=backUrl;
            		handler.sendEmptyMessage(INFOMATION_ACTIVITY_UPLOAD_CONTENT_MSG);
            }
        });
    }
}
