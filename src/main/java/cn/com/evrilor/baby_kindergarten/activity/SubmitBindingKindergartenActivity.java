/*
 * Lets a user bind a baby, found by the box number passed in the intent parameters, to a
 * kindergarten. The baby's profile is loaded from the server to prefill the form. The user edits
 * name, sex, relation, class, phone, birth date and head picture, then submits. Both server models
 * report to the ServerResponse callbacks, and those post message codes to the Handler, which does
 * the UI work and chains the steps: after a submit reply it uploads the head image if the file
 * exists, shows the result dialog, and updates the local baby cache. Click handlers, popups and
 * callbacks write shared fields such as relationStr, isChecked, the out date fields and
 * babyHeadrPath, and submission reads them, so initView must run before initData, which reads
 * boxnum.
 */
package cn.com.evrilor.baby_kindergarten.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.selsabex.custom_dateandtime.DatePicker;
import cn.com.selsabex.custom_photo_album.BucketListActivity;
import cn.com.evrilor.BaseActivity;
import cn.com.evrilor.MainActivity;
import cn.com.evrilor.R;
import cn.com.evrilor.baby_kindergarten.model.GetBabyDataModel;
import cn.com.evrilor.baby_kindergarten.model.SubmitBindingModel;
import cn.com.evrilor.data_base.BabyListDataBaseBean;
import cn.com.evrilor.in.ActivityInterface;
import cn.com.evrilor.in.ServerResponse;
import cn.com.evrilor.utils.CacheUtil;
import cn.com.evrilor.utils.CircleImageViewOptions;
import cn.com.evrilor.utils.CommonDialog;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.MyProgressDialog;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.UploadContentUtil;
import cn.com.evrilor.utils.Utils;

import com.minerix.xiner.album.multiplechoice.Images;
import com.minerix.xiner.bitmap.core.DisplayImageOptions;
import com.minerix.xiner.bitmap.core.ImageLoader;
import com.minerix.xiner.uibind.ViewInject;
import com.minerix.xiner.uibind.XinerActivity;
import com.minerix.xiner.window.XinerWindowManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

/**
 * 提交认证资料
 * 
 */
@SuppressLint("HandlerLeak")
public class SubmitBindingKindergartenActivity extends BaseActivity
		implements ActivityInterface, RadioGroup.OnCheckedChangeListener, View.OnClickListener,
		ServerResponse {
	/**
	 * The click attribute names submitBindingClick as a string, so that method's name must stay in
	 * step with every such annotation in this class.
	 */
	@ViewInject(click = "submitBindingClick", id = R.id.title_left_imageButton)
	private ImageView backButton;
	@ViewInject(id = R.id.title_main_textView)
	private MyTextView title;
	private CacheUtil cacheUtil;
	private XinerWindowManager xinerWindowManager;
	/**
	 * Created lazily by the show messages in the handler. FINISH_DIALOG_MSG and
	 * ISNULL_GET_NAME_MSG call isShowing on it directly, so they expect a show message to have run
	 * first.
	 */
	private MyProgressDialog myProgressDialog = null;

	@ViewInject(id = R.id.binding_manRadio)
	private RadioButton binding_manRadio;
	@ViewInject(click = "submitBindingClick", id = R.id.binding_manRadio_text)
	private MyTextView binding_manRadio_text;
	@ViewInject(id = R.id.binding_womanRadio)
	private RadioButton binding_womanRadio;
	@ViewInject(click = "submitBindingClick", id = R.id.binding_womanRadio_text)
	private MyTextView binding_womanRadio_text;

	@ViewInject(id = R.id.binding_dadRadio)
	private RadioButton binding_dadRadio;
	@ViewInject(click = "submitBindingClick", id = R.id.binding_dadRadio_text)
	private MyTextView binding_dadRadio_text;
	@ViewInject(id = R.id.binding_motherRadio)
	private RadioButton binding_motherRadio;
	@ViewInject(click = "submitBindingClick", id = R.id.binding_motherRadio_text)
	private MyTextView binding_motherRadio_text;
	@ViewInject(id = R.id.binding_otherRadio)
	private RadioButton binding_otherRadio;
	@ViewInject(click = "submitBindingClick", id = R.id.other_textviewBtn)
	private MyTextView other_textviewBtn;

	@ViewInject(click = "submitBindingClick", id = R.id.submit_binding_btn)
	private MyTextView submit_binding_btn;

	@ViewInject(id = R.id.binding_group)
	private RadioGroup binding_group;
	@ViewInject(id = R.id.binding_nameEditText)
	private EditText binding_nameEditText;
	@ViewInject(id = R.id.contact_phone_number_editText)
	private EditText contact_phone_number_editText;
	@ViewInject(id = R.id.the_class_editText)
	private EditText the_class_editText;
	@ViewInject(id = R.id.binding_relationRadioGroup)
	private RadioGroup binding_relationRadioGroup;

	/**
	 * Dim background made visible before a bottom popup opens and hidden again by the popup's
	 * dismiss listener.
	 */
	@ViewInject(click = "submitBindingClick", id = R.id.binding_popwindow_bg)
	private LinearLayout binding_popwindow_bg;
	@ViewInject(click = "submitBindingClick", id = R.id.binding_date)
	private MyTextView binding_date;

	private LayoutInflater mInflater;
	private PopupWindow popupWindow;
	/**
	 * Inflated and injected once in initView. showOtherRelationshipsPopwindow inflates its own
	 * local view of the same name, and the dialog shows that local view, not this field.
	 */
	private View otherView;
	private View dateView;
	private MyTextView grandpa_btn;
	private MyTextView grandma_btn;
	private MyTextView grandfather_btn;
	@ViewInject(id = R.id.grandfather_btn_text)
	private MyTextView grandfather_text;
	@ViewInject(id = R.id.grandmother_btn)
	private MyTextView grandmother_btn;
	@ViewInject(id = R.id.grandmother_btn_text)
	private MyTextView grandmother_text;
	private MyTextView other_btn;
	private LinearLayout grandpa_btn_layout;
	@ViewInject(id = R.id.grandpa_btn_text)
	private MyTextView grandpa_text;
	private LinearLayout grandma_btn_layout;
	@ViewInject(id = R.id.grandma_btn_text)
	private MyTextView grandma_text;
	private LinearLayout grandfather_btn_layout;
	private LinearLayout grandmother_btn_layout;
	private LinearLayout other_btn_layout;
	private EditText other_btn_edit;
	/**
	 * Last relation confirmed in the other-relations dialog, used to preselect a row when the
	 * dialog reopens. A value other than the four fixed names is put back into the free-text box.
	 */
	private String otherData = "";
	/**
	 * Seeded from Constant.RELATIONNAME in initView and copied into relationStr by setBabyData.
	 * The dad and mother label taps also write it, but submission sends relationStr.
	 */
	private String relation = "";
	@ViewInject(click = "submitBindingClick", id = R.id.bindingKindergarten_titleImg)
	private ImageView bindingKindergarten_titleImg;
	@ViewInject(id = R.id.date_textView)
	private TextView date_textView;
	@ViewInject(id = R.id.text01)
	private MyTextView text01;
	@ViewInject(id = R.id.text02)
	private MyTextView text02;
	@ViewInject(id = R.id.text03)
	private MyTextView text03;

	private String nid = "";
	private String address = "";
	private String name = "";
	private String url = "";
	/**
	 * Limit, by the measure of Utils.getByteLength, enforced on the baby name field by its
	 * TextWatcher.
	 */
	private int maxLength = 6;
	/** 判断是否被选中 报名其他 */
	private boolean isChecked = true;

	private String babyName = "";
	private String picPath = "";
	/**
	 * Taken from the submit reply. It picks the matched or pending handler branch and the wording
	 * of the result dialog.
	 */
	private boolean isMatching = false;
	private SubmitBindingModel submitModel;
	private GetBabyDataModel dataModel;
	private String babyNameStr = "";
	private String adminMobileStr = "";
	private String sexStr = "";
	private String relationStr = "";
	private String dateStr = "";
	private String bid = "";
	/**
	 * boxnum selects the baby for the profile request; bname appears in the heading text.
	 */
	private String boxnum;
	private String bname;
	/**
	 * Value sent to the server: "1" or "2", starting at "1" until a radio or label sets it.
	 */
	private String sex = "1";
	/**
	 * Tags for whoClickShowPopupWindow. When the popup being opened differs from the last one,
	 * popupWindow is set to null first, so the helper never gets the window built around the other
	 * content view.
	 */
	private String CLICKDATEOFBIRTH = "dateofbirth";
	private String CLICKBABYHEADIMG = "babyheadimg";
	private String whoClickShowPopupWindow = "";
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions headOptions;
	protected CircleImageViewOptions circleImageViewOptions = CircleImageViewOptions
			.getInstance();
	/**
	 * Each constant is a msg.what for the handler below. Being final and initialised with
	 * literals, they are compile-time constants, which the switch needs for its case labels, and
	 * they must stay distinct.
	 */
	final private int ISOK_DIALOG_MSG = 0;
	final private int REGISTERED_NEW_USER_DIALOG_OK_MAG = 1;
	final private int START_PROHTRSS_MSG = 2;
	final private int POPWINDOW_DISIMISS_MSG = 4;
	final private int ISNULL_GET_NAME_MSG = 5;
	final private int UPLOAD_HEADIMG_MSG = 6;
	final private int FINISH_DIALOG_MSG = 7;
	final private int ISOK_GET_BABY_DATA = 9;
	final private int ISOK_SUBIT_BINDING_MSG = 11;
	final private int IF_MISMATCHES_MSG = 13;
	final private int IF_MATCHING_MSG = 14;
	final private int ISOK_UPLOAD_IMAGE = 15;
	final private int FINISH_PROGREASS_DIALOG_MSG = 17;
	final private int BINDING_KINDERGARTEN_GOHOME_MSG = 18;
	final private int ISNULL_GET_EIDTTEXT_MDG = 19;
	/**
	 * Built with no Looper argument while the activity is constructed, so it runs on the main
	 * thread. Server and upload callbacks post here so that all view changes happen on that
	 * thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// A fresh cache bean for every message. Only the two submit-result branches fill it
			// and hand it to the cache.
			BabyListDataBaseBean listBean = new BabyListDataBaseBean();
			switch (msg.what) {
			case ISOK_DIALOG_MSG:
				if (myProgressDialog == null) {
					myProgressDialog = new MyProgressDialog(
							SubmitBindingKindergartenActivity.this, true);
				}
				// A failure to show the dialog is swallowed here, so the request that follows
				// still proceeds.
				try {
					myProgressDialog.show();
				} catch (Exception e) {
				}
				break;
			case REGISTERED_NEW_USER_DIALOG_OK_MAG:
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
				break;
			case START_PROHTRSS_MSG:
				if (myProgressDialog == null) {
					myProgressDialog = new MyProgressDialog(
							SubmitBindingKindergartenActivity.this, true);
				}
				// Unlike ISOK_DIALOG_MSG, this guard skips showing the dialog while the activity
				// is finishing.
				if (!isFinishing()) {
					myProgressDialog.show();
				}
				break;
			case POPWINDOW_DISIMISS_MSG:
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				break;
			case ISNULL_GET_NAME_MSG:
				if (myProgressDialog.isShowing()) {
					myProgressDialog.dismiss();
				}
				Toast.makeText(
						SubmitBindingKindergartenActivity.this,
						"请将资料填写完善",
						Constant.TOAST_TIME).show();
				break;
			// Posted by Utils.CropHeadImage, which gets this handler and code in onActivityResult.
			// Element 0 of Utils.cropArray keys the crop output Uri and element 1 keys the crop
			// Intent. mUri is kept so the crop result can be decoded when it returns.
			case UPLOAD_HEADIMG_MSG:
				@SuppressWarnings("unchecked")
				Map<String, Object> corpMap = (Map<String, Object>) msg.obj;
				mUri = (Uri) corpMap.get(Utils.cropArray[0]);
				Intent intent = (Intent) corpMap.get(Utils.cropArray[1]);
				startActivityForResult(intent, UPLOAD_IMAGE_CODE_TORESULE);
				break;
			case FINISH_DIALOG_MSG:
				if (myProgressDialog.isShowing()) {
					myProgressDialog.dismiss();
				}
				break;
			case ISOK_GET_BABY_DATA:
				init_babyData();
				break;
			// isMatching was set in OnSuccessResponse before this message was posted, so it
			// already holds this reply's value.
			case ISOK_SUBIT_BINDING_MSG:
				if (isMatching) {
					handler.sendEmptyMessage(IF_MATCHING_MSG);
				} else {
					handler.sendEmptyMessage(IF_MISMATCHES_MSG);
				}
				break;
			case IF_MISMATCHES_MSG:

				// The cropped path from CropHeadImage wins and picPath is the fallback. With a
				// file, the result dialog waits for the upload callback (ISOK_UPLOAD_IMAGE);
				// without one it opens at once.
				String uploadHeadImg = "";
				if (!TextUtils.isEmpty(upLoadHeadrPath)) {
					uploadHeadImg = upLoadHeadrPath;
				} else {
					uploadHeadImg = picPath;
				}
				File file = new File(uploadHeadImg);
				if (file.exists()) {
					// 上传头像内容
					upLoadHeandImage(uploadHeadImg);
				} else {
					authenticationOkDialog();
				}

				// The cache update does not wait for the upload. The list carries bid to pick the
				// cached row. Status "-1" marks the binding as pending. The birthday string joins
				// the committed fields with dashes, unpadded (year 2012, month 3, day 9 gives
				// "2012-3-9"), and is passed to Utils.dateToS with pattern yyyy-MM-dd.
				List<NameValuePair> list = new ArrayList<NameValuePair>();
				list.add(new BasicNameValuePair("bid", bid));
				listBean.setNurseryid(nid);
				listBean.setNurseryurl(url);
				listBean.setNurserystatus("-1");
				listBean.setSex(sex);
				listBean.setNurseryname(name);
				listBean.setPhone(phone);
				listBean.setBirthday(Utils.dateToS(outyearStr + "-"
						+ outMonthStr + "-" + outDayStr,
						"yyyy-MM-dd"));
				cacheUtil.updataCache(listBean, list);
				Constant.IS_CURRENT_BABY = true;
				break;
			// Same image handling as the pending branch. The cache bean here gets status "1" and
			// only the nursery fields, with no sex, phone or birthday, and two other global flags
			// are raised.
			case IF_MATCHING_MSG:

				String uploadHeadImg1 = "";
				if (!TextUtils.isEmpty(upLoadHeadrPath)) {
					uploadHeadImg1 = upLoadHeadrPath;
				} else {
					uploadHeadImg1 = picPath;
				}
				File file1 = new File(uploadHeadImg1);
				if (file1.exists()) {
					// 上传头像内容
					upLoadHeandImage(uploadHeadImg1);
				} else {
					authenticationOkDialog();
				}

				List<NameValuePair> list1 = new ArrayList<NameValuePair>();
				list1.add(new BasicNameValuePair("bid", bid));
				listBean.setNurseryid(nid);
				listBean.setNurseryurl(url);
				listBean.setNurserystatus("1");
				listBean.setNurseryname(name);
				cacheUtil.updataCache(listBean, list1);
				Constant.IS_BINDING_BACK = true;
				Constant.IS_NEWS_BABY = true;
				break;
			// Posted by the upload callback. Only the exact failure text in getBackUrl shows a
			// toast, and the result dialog opens either way.
			case ISOK_UPLOAD_IMAGE:
				if ("上传失败".equals(getBackUrl)) {
					Toast.makeText(SubmitBindingKindergartenActivity.this, "上传头像失败",
							Constant.TOAST_TIME).show();
				}
				authenticationOkDialog();
				break;
			// Despite its name, this closes the other-relations dialog. Clearing the field makes
			// the next open build a new dialog.
			case FINISH_PROGREASS_DIALOG_MSG:
				if (commonDialog != null && commonDialog.isShowing()) {
					commonDialog.dismiss();
				}
				commonDialog = null;
				break;
			// Posted by the result dialog's button, which gets this handler and code in
			// authenticationOkDialog. It pops the kindergarten chooser and returns to MainActivity
			// with haveBabyStatus "1".
			case BINDING_KINDERGARTEN_GOHOME_MSG:
				Constant.IS_BINDING_BACK = true;
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("haveBabyStatus", "1");
				xinerWindowManager.PopActivity(ChooseKinderGartenActivity.class);
				xinerWindowManager
						.WindowIntentBack(SubmitBindingKindergartenActivity.this,
								MainActivity.class,
								XinerWindowManager.ANIMATION_PUSH_LEFT_IN,
								XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true, map);
				break;
			case ISNULL_GET_EIDTTEXT_MDG:
				Utils.showToast(SubmitBindingKindergartenActivity.this,
						"请将资料填写完整");
			// The case above has no break and falls into default, which does nothing but break.
			default:
				break;
			}

		}

	};
	/**
	 * Upload result string, written by the callback set in uploadContent and read by
	 * ISOK_UPLOAD_IMAGE.
	 */
	private String getBackUrl;
	private UploadContentUtil uploadContentUtil;
	private String dialogTitle = "";
	private String dialogContent = "";
	/**
	 * The committed birth date, sent on submit and cached. It starts as today, is replaced by the
	 * server profile, and then changes only on date_sure.
	 */
	private String outyearStr;
	private String outMonthStr;
	private String outDayStr;
	/**
	 * Pending picker values. Each opening of the date popup seeds them from the committed fields,
	 * the picker listener updates them, and only date_sure copies them back.
	 */
	private String pickYearStr;
	private String pickMonthStr;
	private String pickDayStr;
	@ViewInject(click = "submitBindingClick", id = R.id.date_cancle)
	private TextView date_cancle;
	@ViewInject(click = "submitBindingClick", id = R.id.date_sure)
	private TextView date_sure;
	/**
	 * Read from its field at submit time and written to the cache in the pending branch.
	 */
	private String phone;
	/**
	 * Source image path from the camera or album. It is saved in instance state so it survives the
	 * activity being recreated while another app is in front.
	 */
	private String babyHeadrPath;
	private String upLoadHeadrPath;
	Uri mUri = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restored before initView so the camera result handled later in onActivityResult still
		// finds the path.
		if (savedInstanceState != null) {
			babyHeadrPath = savedInstanceState.getString("babyHeadrPath");
		}
		setContentView(R.layout.activity_submit_binding_kindergarten);
		// Binds the annotated fields from the main layout. initView uses them, so this must come
		// first.
		XinerActivity.initInjectedView(this);
		cacheUtil = new CacheUtil(0,
				0, this);
		xinerWindowManager = XinerWindowManager.create(this);
		initView();
		initData();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("babyHeadrPath", babyHeadrPath);
	}

	@Override
	public void initView() {
		headOptions = circleImageViewOptions.getOptionsHead(true);

		backButton.setVisibility(View.VISIBLE);
		backButton.setBackgroundResource(R.drawable.back_xiner_click_file);
		title.setVisibility(View.VISIBLE);

		title.setText("绑定幼儿园");
		relation = Constant.RELATIONNAME;

		// A missing key gives map.get null, and String.valueOf turns that into the text "null", so
		// these fields are never Java null.
		Map<String, Object> map = xinerWindowManager.getIntentParam(this);
		nid = String.valueOf(map.get("nid"));
		boxnum = String.valueOf(map.get("boxnum"));
		bname = String.valueOf(map.get("bname"));
		url = String.valueOf(map.get("url"));
		name = String.valueOf(map.get("name"));
		address = String.valueOf(map.get("address"));
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		text01.setText("您将为" + bname + "绑定的园所是");
		text02.setText(name);
		text03.setText(address);

		uploadContentUtil = new UploadContentUtil();

		the_class_editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			// Trims the class name to 10 by Utils.getByteLength. The setText call fires this
			// watcher again, but the trimmed text is within the limit, so the second pass does
			// nothing. The cursor is then moved to the end.
			@Override
			public void afterTextChanged(Editable s) {
				if (Utils.getByteLength(s.toString()) > 10) {
					String textContent = Utils.getCutString(s.toString(), 10);
					the_class_editText.setText(textContent);
					the_class_editText.setSelection(textContent.length());
					Utils.showToast(SubmitBindingKindergartenActivity.this,
							R.string.edit_content_outOfLength);
				}

			}
		});

		binding_nameEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			// Same trimming for the baby name, using maxLength (6).
			@Override
			public void afterTextChanged(Editable s) {
				if (Utils.getByteLength(s.toString()) > maxLength) {
					String textContent = Utils.getCutString(s.toString(),
							maxLength);
					binding_nameEditText.setText(textContent);
					binding_nameEditText.setSelection(textContent.length());
					Utils.showToast(SubmitBindingKindergartenActivity.this,
							R.string.edit_content_outOfLength);
				}

			}
		});
		// Both radio groups report to onCheckedChanged, which turns the checked id into sex or
		// relationStr.
		binding_group.setOnCheckedChangeListener(this);
		binding_relationRadioGroup.setOnCheckedChangeListener(this);

		// The deprecated Date getters count years from 1900 and months from zero, hence the +1900
		// and +1. January is 0 and becomes "1". These defaults stand until the server profile
		// arrives.
		Date date = new Date();
		outyearStr = String.valueOf(date.getYear() + 1900);
		outMonthStr = String.valueOf(date.getMonth() + 1);
		outDayStr = String.valueOf(date.getDate());

		// Each popup view is inflated once and injected so its annotated fields, such as
		// date_cancle, date_sure and the three photo buttons, are bound and send their clicks to
		// submitBindingClick.
		otherView = mInflater.inflate(R.layout.other_relationships_popwindow,
				null);
		XinerActivity.initInjectedView(this, otherView);

		dateView = mInflater.inflate(R.layout.date_popupwindow, null);
		XinerActivity.initInjectedView(this, dateView);

		register_setBabyView = mInflater.inflate(
				R.layout.popupwindow_photo_two_view, null);
		XinerActivity.initInjectedView(this, register_setBabyView);
	}

	@Override
	public void initData() {
		// Both models report to OnSuccessResponse and OnFailedResponse. The status strings
		// "babyData" and "submitBinding" tell the replies apart.
		dataModel = new GetBabyDataModel(this);
		dataModel.addResponseListener(this);
		submitModel = new SubmitBindingModel(this);
		submitModel.addResponseListener(this);

		getBabyDateThread();
	}

	/**
	 * Shows the progress dialog through the handler, then requests the profile by boxnum. The
	 * reply arrives as status "babyData".
	 */
	private void getBabyDateThread() {
		handler.sendEmptyMessage(ISOK_DIALOG_MSG);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("boxnum", boxnum);
		dataModel.StartRequest(map);
	}

	public void submitBindingClick(View v) {
		// A second tap arriving too soon after the previous one is dropped for every view routed
		// here.
		if (Utils.isFastDoubleClick()) {
			return;
		}
		switch (v.getId()) {
		case R.id.title_left_imageButton:
			BackParentDir();
			break;
		case R.id.other_textviewBtn:
			// Checks the other radio first so the row shows as selected, and opens the dialog only
			// if none is already showing.
			binding_otherRadio.setChecked(true);
			if (commonDialog == null || !commonDialog.isShowing()) {
				showOtherRelationshipsPopwindow();
			}
			break;
		// The label taps check their radio, which also fires onCheckedChanged. That is where
		// relationStr is set for dad and mother.
		case R.id.binding_manRadio_text:
			sex = "1";
			binding_manRadio.setChecked(true);
			break;
		case R.id.binding_womanRadio_text:
			sex = "2";
			binding_womanRadio.setChecked(true);
			break;
		case R.id.bindingKindergarten_titleImg:
			binding_popwindow_bg.setVisibility(View.VISIBLE);
			showBabyImagePopupWindow();
			break;
		case R.id.binding_date:
			binding_popwindow_bg.setVisibility(View.VISIBLE);
			showDatePopupwindow();
			break;
		case R.id.binding_dadRadio_text:
			relation = "爸爸";
			binding_dadRadio.setChecked(true);
			break;
		case R.id.binding_motherRadio_text:
			relation = "妈妈";
			binding_motherRadio.setChecked(true);
			break;
		case R.id.submit_binding_btn:
			submitBindingThread();
			break;
		// The three photo-popup buttons close the popup before starting the camera or album, which
		// opens in front of it.
		case R.id.babyRunwayHead_photoGraph:
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			startPhotoGraph();
			break;
		case R.id.setBabyRunwayHeadImg_photoAlbum:
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			startPhotoAlbum();
			break;
		case R.id.setBabyRunwayHead_cancle:
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			break;
		case R.id.date_cancle: {
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
		}
			break;
		// Commits the picker values. The label changes only when all three are non-empty, showing
		// year, month and day each followed by 年, 月 or 日, unpadded.
		case R.id.date_sure: {
			outyearStr = pickYearStr;
			outMonthStr = pickMonthStr;
			outDayStr = pickDayStr;
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			String dateContent = "";
			if (!TextUtils.isEmpty(outyearStr) && !TextUtils.isEmpty(outMonthStr) && !TextUtils.isEmpty(outDayStr))
					 {
				dateContent = new StringBuilder(outyearStr).append("年")
						.append(outMonthStr).append("月")
						.append(outDayStr).append("日").toString();
			}
			if (!TextUtils.isEmpty(dateContent)) {
				binding_date.setText(dateContent);
			}				
		} break;
		default:
			break;
		}
	}

	/** 调用相册选择头像的请求码 */
	private final static int BACKGROUND_PHOTOALBUM_CODE = 3;

	/**
	 * 调用相册
	 */
	private void startPhotoAlbum() {
		// Single-select album screen. Its result returns under BACKGROUND_PHOTOALBUM_CODE with a
		// list under "backResult".
		Utils.initImageManager(this);
		Intent intent = new Intent();
		intent.setClass(this, BucketListActivity.class);
		intent.putExtra("selectcondition", "singleselect");
		startActivityForResult(intent, BACKGROUND_PHOTOALBUM_CODE);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	// 拍照
	private void startPhotoGraph() {
		// With no SD card detected, nothing happens and no feedback is given.
		if (Utils.DetectionSDCardExists(this)) {
			String fileDir = Constant.STORAGE_IMAGE_PATH_STR;
			File file = new File(fileDir);
			if (!file.exists()) {
				file.mkdirs();
			}
			// A unique file name from the current time. The camera writes to this path, and
			// onActivityResult reads it back from babyHeadrPath.
			babyHeadrPath = new StringBuilder(fileDir)
					.append(System.currentTimeMillis()).append(".png")
					.toString();
			Uri uri = Uri.fromFile(new File(babyHeadrPath));
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			startActivityForResult(intent, BABYHEADIMG_PHOTOGRAPH_CODE);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}

	/**
	 * 提交绑定信息
	 */
	private void submitBindingThread() {
		// Name, phone and class must be non-empty. isChecked false means the free-text relation
		// was picked but not confirmed, and that also blocks submission.
		String username = binding_nameEditText.getText().toString();
		babyName = username;
		phone = contact_phone_number_editText.getText().toString();
		String className = the_class_editText.getText().toString();
		if (TextUtils.isEmpty(username) || TextUtils.isEmpty(phone) || TextUtils.isEmpty(className) || !isChecked) {
			handler.sendEmptyMessage(ISNULL_GET_EIDTTEXT_MDG);
			return;
		}
		// Only the baby name goes through the character check. Phone and class are sent as typed.
		if (!checkString(babyName)) {
			Utils.showToast(SubmitBindingKindergartenActivity.this, "请勿输入特殊字符");
			return;
		}
		// Sends relationStr, not relation, together with the committed date fields. The reply
		// arrives as status "submitBinding".
		handler.sendEmptyMessage(ISOK_DIALOG_MSG);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("bid", bid);
		map.put("nid", nid);
		map.put("username", username);
		map.put("phone", phone);
		map.put("className", className);
		map.put("sex", sex);
		map.put("relationStr", relationStr);
		map.put("outyearStr", outyearStr);
		map.put("outMonthStr", outMonthStr);
		map.put("outDayStr", outDayStr);
		submitModel.StartRequest(map);
	}

	
	/**
	 * 判断输入的是否是特殊字符
	 */
	private boolean checkString(String tempStr) {
		//只允许汉字、字母和数字
		String regEx = "^[\u4e00-\u9fa5A-Za-z0-9]{1," + 100 +"}$"; 
		// Accepts 1 to 100 characters from the CJK unified range, ASCII letters and digits. An
		// empty string fails, but submitBindingThread has already rejected that case.
		return tempStr.matches(regEx);
	}
	private View register_setBabyView;
	@ViewInject(click = "submitBindingClick", id = R.id.setBabyRunwayHead_cancle)
	private TextView register_cancle;
	@ViewInject(click = "submitBindingClick", id = R.id.setBabyRunwayHeadImg_photoAlbum)
	private TextView register_photoAlbum;
	@ViewInject(click = "submitBindingClick", id = R.id.babyRunwayHead_photoGraph)
	private TextView register_photoGraph;

	/**
	 * 选择婴儿头像
	 */
	
	private void showBabyImagePopupWindow() {
		// The popup is as wide as the screen and 170 high, anchored on the root layout. The
		// dismiss listener, registered after showing, hides the dim background and nulls
		// popupWindow, so the next open passes null to the helper.
		int popWidth = getWindowManager().getDefaultDisplay().getWidth();
		if (!TextUtils.isEmpty(whoClickShowPopupWindow) && !whoClickShowPopupWindow.equals(CLICKBABYHEADIMG)) {
			popupWindow = null;
		}
		whoClickShowPopupWindow = CLICKBABYHEADIMG;
		popupWindow = Utils
 .ShowBottomPopupWindow(this,
				popupWindow, register_setBabyView, popWidth, 170, findViewById(R.id.submit_binding_kindergarten));

		Utils.setPopupWindowListener(new Utils.PopupWindowListener() {
			@Override
			public void myDissmiss() {
				binding_popwindow_bg.setVisibility(View.GONE);
				popupWindow = null;
			}
		});

	}

	/**
	 * 选择年月日
	 */
	@SuppressLint("SimpleDateFormat")
	private void showDatePopupwindow() {
		if (Constant.CHINESESIMPLIFIED != null) {
			date_textView.setTypeface(Constant.CHINESESIMPLIFIED);
		}
		// The picker lives inside dateView, which is inflated once, so its position carries over
		// between openings.
		DatePicker date_datePicker = (DatePicker) dateView
				.findViewById(R.id.date_datePicker);
		// Seeding from the committed date means cancel leaves the committed date unchanged, and
		// confirming without scrolling re-commits the same values.
		pickYearStr = outyearStr;
		pickMonthStr = outMonthStr;
		pickDayStr = outDayStr;
		date_datePicker.setOnChangeListener(datePickerChangeListener);
		SimpleDateFormat dataFormat = new SimpleDateFormat(
				"yyyy-MM-dd");
		try {
			// Label text that is not in yyyy-MM-dd form throws ParseException, which is caught and
			// leaves the picker where it was.
			Date date = dataFormat.parse(binding_date.getText().toString());
			date_datePicker.setYear(date.getYear() + 1900);
			date_datePicker.setMonth(date.getMonth() + 1);
			date_datePicker.setDay(date.getDate());
		} catch (ParseException e) {
			e.printStackTrace();
		}

		final int popWidth = getWindowManager().getDefaultDisplay().getWidth();
		if (!TextUtils.isEmpty(whoClickShowPopupWindow) && !whoClickShowPopupWindow.equals(CLICKDATEOFBIRTH)) {
			popupWindow = null;
		}
		whoClickShowPopupWindow = CLICKDATEOFBIRTH;
		// Same pattern as the photo popup, with a height of 260 and the date view as content.
		popupWindow = Utils
				.ShowBottomPopupWindow(this,
				popupWindow, dateView, popWidth, 260, findViewById(R.id.submit_binding_kindergarten));

		Utils.setPopupWindowListener(new Utils.PopupWindowListener() {
			@Override
			public void myDissmiss() {
				binding_popwindow_bg.setVisibility(View.GONE);
				popupWindow = null;
			}
		});

	}

	DatePicker.OnChangeListener datePickerChangeListener = new cn.com.selsabex.custom_dateandtime.DatePicker.OnChangeListener() {

		@Override
		public void onChange(int year, int month, int day, int day_of_week) {
			// The picker writes pending date fields on every change. Only 确定 copies them into
			// the shared date fields used for submission and caching.
			pickYearStr = String.valueOf(year);
			pickMonthStr = String.valueOf(month);
			pickDayStr = String.valueOf(day);

		}
	};

	/**
	 * Dialog for other relations. authenticationOkDialog uses a local variable of the same name,
	 * so the result dialog never lands in this field.
	 */
	private CommonDialog commonDialog;

	/**
	 * 选择其他关系
	 */
	private void showOtherRelationshipsPopwindow() {
		// Resets the pending free-text state on every open. The fields below are rebound to the
		// newly inflated view each time, so onClick always updates the rows in the visible dialog.
		isChecked = true;
		View otherView = mInflater.inflate(R.layout.other_relationships_popwindow, null);

		grandpa_btn_layout = (LinearLayout) otherView.findViewById(R.id.grandpa_btn_layout);
		grandpa_btn_layout.setOnClickListener(this);
		grandpa_btn = (MyTextView) otherView.findViewById(R.id.grandpa_btn);
		grandpa_text = (MyTextView) otherView.findViewById(R.id.grandpa_btn_text);
		grandma_btn_layout = (LinearLayout) otherView.findViewById(R.id.grandma_btn_layout);
		grandma_btn_layout.setOnClickListener(this);
		grandma_btn = (MyTextView) otherView.findViewById(R.id.grandma_btn);
		grandma_text = (MyTextView) otherView.findViewById(R.id.grandma_btn_text);
		grandfather_btn_layout = (LinearLayout) otherView.findViewById(R.id.grandfather_btn_layout);
		grandfather_btn_layout.setOnClickListener(this);
		grandfather_btn = (MyTextView) otherView.findViewById(R.id.grandfather_btn);
		grandfather_text = (MyTextView) otherView.findViewById(R.id.grandfather_btn_text);
		grandmother_btn_layout = (LinearLayout) otherView.findViewById(R.id.grandmother_btn_layout);
		grandmother_btn_layout.setOnClickListener(this);
		grandmother_btn = (MyTextView) otherView.findViewById(R.id.grandmother_btn);
		grandmother_text = (MyTextView) otherView.findViewById(R.id.grandmother_btn_text);
		other_btn_layout = (LinearLayout) otherView.findViewById(R.id.other_btn_layout);
		other_btn_layout.setOnClickListener(this);
		other_btn = (MyTextView) otherView.findViewById(R.id.other_btn);
		other_btn_edit = (EditText) otherView.findViewById(R.id.other_btn_text);
		other_btn_edit.setOnClickListener(this);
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
				// Limits the free-text relation to 4 by Utils.getByteLength, trimming the same way
				// as the other watchers.
				if (Utils.getByteLength(s.toString()) > 4) {
					String textContent = Utils.getCutString(s.toString(),
							4);
					other_btn_edit.setText(textContent);
					other_btn_edit.setSelection(textContent.length());
					Utils.showToast(SubmitBindingKindergartenActivity.this,
							R.string.edit_content_outOfLength);
				}
			}
		});
		MyTextView preference_relation_ok_btn = (MyTextView) otherView
				.findViewById(R.id.preference_relation_ok_btn);
		preference_relation_ok_btn.setOnClickListener(this);
		MyTextView preference_relation_net_btn = (MyTextView) otherView
				.findViewById(R.id.preference_relation_net_btn);
		preference_relation_net_btn.setOnClickListener(this);

		// Preselects the row matching otherData. Any other value, including the initial empty
		// string, selects the free-text row and fills the box with it.
		if ("爷爷".equals(otherData)) {
			grandpa_btn.setBackgroundResource(R.drawable.btn_sort_check_on);
			grandma_btn.setBackgroundResource(R.drawable.btn_sort_check_off);
			grandfather_btn.setBackgroundResource(R.drawable.btn_sort_check_off);
			grandmother_btn.setBackgroundResource(R.drawable.btn_sort_check_off);
			other_btn.setBackgroundResource(R.drawable.btn_sort_check_off);
		} else if ("奶奶".equals(otherData)) {
			grandpa_btn.setBackgroundResource(R.drawable.btn_sort_check_off);
			grandma_btn.setBackgroundResource(R.drawable.btn_sort_check_on);
			grandfather_btn.setBackgroundResource(R.drawable.btn_sort_check_off);
			grandmother_btn.setBackgroundResource(R.drawable.btn_sort_check_off);
			other_btn.setBackgroundResource(R.drawable.btn_sort_check_off);
		} else if ("外公".equals(otherData)) {
			grandpa_btn.setBackgroundResource(R.drawable.btn_sort_check_off);
			grandma_btn.setBackgroundResource(R.drawable.btn_sort_check_off);
			grandfather_btn.setBackgroundResource(R.drawable.btn_sort_check_on);
			grandmother_btn.setBackgroundResource(R.drawable.btn_sort_check_off);
			other_btn.setBackgroundResource(R.drawable.btn_sort_check_off);
		} else if ("外婆".equals(otherData)) {
			grandpa_btn.setBackgroundResource(R.drawable.btn_sort_check_off);
			grandma_btn.setBackgroundResource(R.drawable.btn_sort_check_off);
			grandfather_btn.setBackgroundResource(R.drawable.btn_sort_check_off);
			grandmother_btn.setBackgroundResource(R.drawable.btn_sort_check_on);
			other_btn.setBackgroundResource(R.drawable.btn_sort_check_off);
		} else {
			grandpa_btn.setBackgroundResource(R.drawable.btn_sort_check_off);
			grandma_btn.setBackgroundResource(R.drawable.btn_sort_check_off);
			grandfather_btn.setBackgroundResource(R.drawable.btn_sort_check_off);
			grandmother_btn.setBackgroundResource(R.drawable.btn_sort_check_off);
			other_btn.setBackgroundResource(R.drawable.btn_sort_check_on);
			other_btn_edit.setText(otherData);
		}

		// On a screen 1080 wide, the dialog is 1040 wide.
		int popwindowWidth = getWindowManager().getDefaultDisplay().getWidth();
		try {
			// A new dialog is built around the fresh view whenever none is showing, including
			// after a close by the back key or an outside touch. Its width is the screen width less 40.
			if (commonDialog == null || !commonDialog.isShowing()) {
				commonDialog = new CommonDialog(
						SubmitBindingKindergartenActivity.this, otherView,
						popwindowWidth - 40);
			}
			commonDialog.show();
		} catch (Exception e) {
			e.fillInStackTrace();
		}

	}

	/**
	 * Receives both radio groups. The other radio only sets isChecked; the relation text comes
	 * from the dialog. The grandparent cases also record otherData.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.binding_manRadio:
			sex = "1";
			break;
		case R.id.binding_womanRadio:
			sex = "2";
			break;
		case R.id.binding_dadRadio:
			isChecked = true;
			relationStr = "爸爸";
			break;
		case R.id.binding_motherRadio:
			isChecked = true;
			relationStr = "妈妈";
			break;
		case R.id.binding_otherRadio:
			isChecked = true;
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
		default:
			break;
		}
	}

	/**
	 * The callback is registered before the upload starts, so an early completion still reaches
	 * the handler.
	 */
	protected void upLoadHeandImage(String headPath) {
		uploadContent();
		uploadContentUtil.contentUpload(this, headPath,
				1);
	}

	private void init_babyData() {
		// Runs on the main thread after setBabyData has filled these fields. Checking a radio here
		// fires onCheckedChanged, which rewrites sex and relationStr from the checked id.
		binding_nameEditText.setText(babyNameStr);
		binding_date.setText(dateStr);
		// setBabyData maps anything other than "1" to 女, so one of the two sex radios is checked
		// after a profile loads.
		if ("男".equals(sexStr)) {
			binding_manRadio.setChecked(true);
		} else if ("女".equals(sexStr)) {
			binding_womanRadio.setChecked(true);
		}
		contact_phone_number_editText.setText(adminMobileStr);
		if ("爸爸".equals(relationStr)) {
			binding_dadRadio.setChecked(true);
		} else if ("妈妈".equals(relationStr)) {
			binding_motherRadio.setChecked(true);
		} else if ("爷爷".equals(relationStr)) {
			binding_otherRadio.setChecked(true);
			other_textviewBtn.setText("爷爷");
		} else if ("奶奶".equals(relationStr)) {
			binding_otherRadio.setChecked(true);
			other_textviewBtn.setText("奶奶");
		} else if ("外公".equals(relationStr)) {
			binding_otherRadio.setChecked(true);
			other_textviewBtn.setText("外公");
		} else if ("外婆".equals(relationStr)) {
			binding_otherRadio.setChecked(true);
			other_textviewBtn.setText("外婆");
		} else {
			binding_otherRadio.setChecked(true);
			other_textviewBtn.setText(relationStr);
		}
		// The avatar is looked up by bid at 120 by 120.
		String headUrl = Utils.getAvatarUrl(
				SubmitBindingKindergartenActivity.this, bid,
				120, 120);
		imageLoader.displayImage(headUrl, bindingKindergarten_titleImg,
				headOptions);
	}

	/**
	 * 弹出认证资料提交OK对话框
	 */
	private void authenticationOkDialog() {
		String buttonStr = "";

		// isMatching picks the title, body and button text. Both buttons get the same text and
		// post BINDING_KINDERGARTEN_GOHOME_MSG to the handler.
		if (isMatching) {
			dialogTitle = "恭喜您,绑定成功";
			dialogContent = "已成功绑定" + name;
			buttonStr = getResources().getString(R.string.go_in_gartenStr);
		} else {
			dialogTitle = "提交成功";
			dialogContent = "认证资料已经提交,请耐心等待园所审核";
			buttonStr = getResources().getString(R.string.got_it_Str);
		}

		CommonDialog commonDialog = new CommonDialog(
				SubmitBindingKindergartenActivity.this, handler,
				BINDING_KINDERGARTEN_GOHOME_MSG, dialogTitle, dialogContent,
				5, buttonStr, buttonStr);
		commonDialog.show();
	}

	/**
	 * Request codes 0, 2 and 3 must stay distinct so each result reaches the right branch.
	 */
	private static final int BABYHEADIMG_PHOTOGRAPH_CODE = 0;
	private final static int UPLOAD_IMAGE_CODE_TORESULE = 2;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// resultCode is not checked. The camera branch relies on whether the file exists, and the
		// album branch on whether data is null. Both return early, skipping the super call, when
		// the file or data is missing.
		switch (requestCode) {
		// 拍照返回
		case BABYHEADIMG_PHOTOGRAPH_CODE:
			File babyHeadFile = new File(babyHeadrPath);
			if (babyHeadFile.exists()) {
				// Returns the cropped path used later for upload, and posts UPLOAD_HEADIMG_MSG so
				// the crop screen starts through the handler.
				upLoadHeadrPath = Utils.CropHeadImage(babyHeadrPath, handler, UPLOAD_HEADIMG_MSG, this);
			} else {
				return;
			}
			break;
		case UPLOAD_IMAGE_CODE_TORESULE:
			// mUri was set by UPLOAD_HEADIMG_MSG before the crop started. This preview is the only
			// place the cropped image is shown.
			Bitmap bitmap = decodeUriAsBitmap(mUri);
			BitmapDrawable bd = new BitmapDrawable(getResources(), bitmap);
			bindingKindergarten_titleImg.setImageDrawable(bd);
			break;
		// 选中图片
		case BACKGROUND_PHOTOALBUM_CODE:
			if (data != null) {
				@SuppressWarnings("unchecked")
				List<Images> list = (List<Images>) data
						.getSerializableExtra("backResult");
				// The single-select album returns one entry. If that entry is null, the previous
				// babyHeadrPath is cropped instead.
				Images images = list.get(0);
				if (images != null) {
					babyHeadrPath = images.get_data();
				}
				
				upLoadHeadrPath = Utils.CropHeadImage(babyHeadrPath, handler, UPLOAD_HEADIMG_MSG, this);// 裁剪图片返回URL
			} else {
				return;
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	protected void displayImage() {
		File file = new File(babyHeadrPath);
		if (file.exists()) {
			imageLoader.displayImage("file://"
					+ babyHeadrPath, bindingKindergarten_titleImg, headOptions);
		} else {
			
			String imgPath = Utils.getWholeResourcePath(
					SubmitBindingKindergartenActivity.this, babyHeadrPath,
					0, 0);
			imageLoader.displayImage(imgPath,
					bindingKindergarten_titleImg, headOptions);
		}
	}

	/**
	 * 上传头像内容
	 */
	private void uploadContent() {
		// The callback parameter url shadows the kindergarten url field, so getBackUrl gets the
		// upload result. Posting to the handler keeps the follow-up on the main thread whatever
		// thread calls back.
		UploadContentUtil
				.setCallBackUpload(new UploadContentUtil.CallBackUpload() {
					@Override
					public void myCallBack(String url, int what) {
						getBackUrl = url;
						handler.sendEmptyMessage(ISOK_UPLOAD_IMAGE);
					}
				});
	}
	
	/**
	 * Returns null when the Uri cannot be opened. decodeStream also gives null for data it cannot
	 * decode.
	 */
	private Bitmap decodeUriAsBitmap(Uri uri){
       Bitmap bitmap = null;
       try {
       	bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(uri));
           } catch (FileNotFoundException e) {
               e.printStackTrace();
           }
       return bitmap;
   }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isKey = false;
		// The back key takes the same path as the title back button and returns false.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			isKey = false; 
			BackParentDir();
		}else{
			isKey = super.onKeyDown(keyCode, event);
		}
	    return isKey;
	} 

	/**
	 * 返回上一个Activity
	 */
	private void BackParentDir() {
		// Leaves with right-push animations. The kindergarten chooser stays in place, unlike the
		// go-home path.
		xinerWindowManager.WindowBack(SubmitBindingKindergartenActivity.this,
				XinerWindowManager.ANIMATION_PUSH_RIGHT_IN,
				XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT, false);
	}

	@Override
	public void onClick(View v) {
		// Both the row layout and its inner button select a row. A fixed row takes its label text
		// as relationStr right away.
		switch (v.getId()) {
		case R.id.grandpa_btn_layout:
		case R.id.grandpa_btn:
			grandpa_btn.setBackgroundResource(R.drawable.btn_sort_check_on);
			grandma_btn.setBackgroundResource(R.drawable.btn_sort_check_off);
			grandfather_btn.setBackgroundResource(R.drawable.btn_sort_check_off);
			grandmother_btn.setBackgroundResource(R.drawable.btn_sort_check_off);
			other_btn.setBackgroundResource(R.drawable.btn_sort_check_off);
			relationStr = grandpa_text.getText().toString();
			isChecked = true;
			break;
		case R.id.grandma_btn_layout:
		case R.id.grandma_btn:
			grandpa_btn.setBackgroundResource(R.drawable.btn_sort_check_off);
			grandma_btn.setBackgroundResource(R.drawable.btn_sort_check_on);
			grandfather_btn.setBackgroundResource(R.drawable.btn_sort_check_off);
			grandmother_btn.setBackgroundResource(R.drawable.btn_sort_check_off);
			other_btn.setBackgroundResource(R.drawable.btn_sort_check_off);
			relationStr = grandma_text.getText().toString();
			isChecked = true;
			break;
		case R.id.grandfather_btn_layout:
		case R.id.grandfather_btn:
			grandpa_btn.setBackgroundResource(R.drawable.btn_sort_check_off);
			grandma_btn.setBackgroundResource(R.drawable.btn_sort_check_off);
			grandfather_btn.setBackgroundResource(R.drawable.btn_sort_check_on);
			grandmother_btn.setBackgroundResource(R.drawable.btn_sort_check_off);
			other_btn.setBackgroundResource(R.drawable.btn_sort_check_off);
			relationStr = grandfather_text.getText().toString();
			isChecked = true;
			break;
		case R.id.grandmother_btn_layout:
		case R.id.grandmother_btn:
			grandpa_btn.setBackgroundResource(R.drawable.btn_sort_check_off);
			grandma_btn.setBackgroundResource(R.drawable.btn_sort_check_off);
			grandfather_btn.setBackgroundResource(R.drawable.btn_sort_check_off);
			grandmother_btn.setBackgroundResource(R.drawable.btn_sort_check_on);
			other_btn.setBackgroundResource(R.drawable.btn_sort_check_off);
			relationStr = grandmother_text.getText().toString();
			isChecked = true;
			break;
		// Tapping the free-text row or its box sets isChecked to false, so OK reads the box and
		// submission is blocked until the relation is confirmed.
		case R.id.other_btn_layout:
		case R.id.other_btn_text:
			grandpa_btn.setBackgroundResource(R.drawable.btn_sort_check_off);
			grandma_btn.setBackgroundResource(R.drawable.btn_sort_check_off);
			grandfather_btn.setBackgroundResource(R.drawable.btn_sort_check_off);
			grandmother_btn.setBackgroundResource(R.drawable.btn_sort_check_off);
			other_btn.setBackgroundResource(R.drawable.btn_sort_check_on);
			isChecked = false;
			break;
		case R.id.preference_relation_net_btn:
			handler.sendEmptyMessage(FINISH_PROGREASS_DIALOG_MSG);
			break;
		case R.id.preference_relation_ok_btn:
			// Free-text path: an empty box shows a toast and keeps the dialog open. Otherwise the
			// dialog closes, and both the label and otherData take the typed text.
			if (!isChecked) {
				relationStr = other_btn_edit.getText().toString();
				if (TextUtils.isEmpty(relationStr)) {
					Toast.makeText(SubmitBindingKindergartenActivity.this, "其他关系不得为空", Constant.TOAST_TIME).show();
					return;
				}
				handler.sendEmptyMessage(FINISH_PROGREASS_DIALOG_MSG);
				other_textviewBtn.setText(relationStr);
				otherData = other_btn_edit.getText().toString();
				isChecked = true;
				break;
			}
			// Fixed-row path: if no relation has been set yet, it falls back to the first row's
			// name before closing.
			if (TextUtils.isEmpty(relationStr)) {
				relationStr = "爷爷";
				otherData = "爷爷";
			}
			handler.sendEmptyMessage(FINISH_PROGREASS_DIALOG_MSG);
			other_textviewBtn.setText(relationStr);
			otherData = relationStr;
			break;
		default:
			break;
		}
	}

	@Override
	public void OnFailedResponse(int errorNo, String strMsg, String status)
			throws JSONException {
		// Both branches close the progress dialog. A toast appears only when status is not
		// Constant.DNF_CODE.
		if (Constant.DNF_CODE.equals(status)) {
			handler.sendEmptyMessage(FINISH_DIALOG_MSG);
		} else {
			handler.sendEmptyMessage(FINISH_DIALOG_MSG);
			Utils.requestFailedToast(SubmitBindingKindergartenActivity.this, strMsg);
		}
	}

	@Override
	public void OnSuccessResponse(String status) throws JSONException {
		// setBabyData runs on the caller's thread before the post. Messages are handled in order,
		// so FINISH_DIALOG_MSG runs after the step message.
		if ("babyData".equals(status)) {
			setBabyData();
			handler.sendEmptyMessage(ISOK_GET_BABY_DATA);
		} else if ("submitBinding".equals(status)) {
			isMatching = submitModel.getIsMatching();
			handler.sendEmptyMessage(ISOK_SUBIT_BINDING_MSG);
		}
		handler.sendEmptyMessage(FINISH_DIALOG_MSG);
	}

	/**
	 * 设置宝宝资料
	 */
	private void setBabyData() {
		// bid is the key used for the submit request, the cache rows and the avatar URL.
		bid = dataModel.getDataBean().getUid();
		babyNameStr = dataModel.getDataBean().getUsername();
		adminMobileStr = dataModel.getDataBean().getTelephone();
		// This local sex shadows the field. The field changes only later, when init_babyData
		// checks a radio.
		String sex = dataModel.getDataBean().getSex();
		if ("1".equals(sex)) {
			sex = "男";
		} else {
			sex = "女";
		}
		sexStr = sex;
		// The relation comes from the value seeded in initView, not from the server profile.
		relationStr = relation;
		String yesr = dataModel.getDataBean().getYear();
		String month = dataModel.getDataBean().getMonth();
		String day = dataModel.getDataBean().getDay();
		// The server date becomes the committed date. Null parts print as "null" in dateStr.
		outyearStr = yesr;
		outMonthStr = month;
		outDayStr = day;
		dateStr = new StringBuilder(String.valueOf(yesr)).append("年")
				.append(month).append("月").append(day)
				.append("日").toString();
	}
}
