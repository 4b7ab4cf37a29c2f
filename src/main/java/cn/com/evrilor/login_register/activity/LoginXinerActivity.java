/*
 * Runs the login screen. On creation it loads fonts and creates storage folders. If a stored
 * access token and uid exist, it rebuilds baby and family status from local caches and opens the
 * main screen at once. Otherwise the typed account and password, or fixed experience credentials,
 * are encrypted with MyAes and sent through a chain of three requests, each success callback
 * starting the next: authentication gives a token, authorization sends it, and a list request
 * returns baby status, ids and name. State passes between steps in instance fields and in Constant
 * statics that later screens read.
 */
package cn.com.evrilor.login_register.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import cn.com.evrilor.MainActivity;
import cn.com.evrilor.R;
import cn.com.evrilor.data_base.BabyListDataBaseBean;
import cn.com.evrilor.data_base.FamilyListDataBaseBean;
import cn.com.evrilor.in.ActivityInterface;
import cn.com.evrilor.in.ServerResponse;
import cn.com.evrilor.login_register.model.GetLoginListModel;
import cn.com.evrilor.login_register.model.LoginAuthenticationModel;
import cn.com.evrilor.login_register.model.LoginAuthorizationModel;
import cn.com.evrilor.login_register.protocol.AttestationLoginBean;
import cn.com.evrilor.service.PushService;
import cn.com.evrilor.utils.CacheUtil;
import cn.com.evrilor.utils.ClearEditText;
import cn.com.evrilor.utils.CommonDialog;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.MyAes;
import cn.com.evrilor.utils.MyProgressDialog;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.NetWorkURL;
import cn.com.evrilor.utils.Utils;

import com.minerix.xiner.uibind.ViewInject;
import com.minerix.xiner.uibind.XinerActivity;
import com.minerix.xiner.window.XinerWindowManager;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;

/**
 * Registers itself as listener on all three models, so every reply arrives in OnSuccessResponse or
 * OnFailedResponse and is told apart only by its response key.
 */
public class LoginXinerActivity extends Activity implements
		ActivityInterface, ServerResponse {

	/**
	 * initInjectedView binds these fields by id; the click attribute sends taps on the four text
	 * views to LoginXinerClick.
	 */
	@ViewInject(click = "LoginXinerClick", id = R.id.login_button)
	private MyTextView login_button;

	@ViewInject(click = "LoginXinerClick", id = R.id.registered_button)
	private MyTextView registered_button;

	@ViewInject(click = "LoginXinerClick", id = R.id.forgot_password)
	private MyTextView forgot_password;

	@ViewInject(click = "LoginXinerClick", id = R.id.experience_text)
	private MyTextView experience_text;

	@ViewInject(id = R.id.login_account)
	private EditText login_account;

	@ViewInject(id = R.id.login_PSword)
	private ClearEditText login_PSword;

	@ViewInject(id = R.id.title_main_textView)
	private MyTextView title_main_textView;

	@ViewInject(id = R.id.title_left_imageButton)
	private ImageButton title_left_imageButton;

	private LoginAuthenticationModel loginAuthenticationModel;

	private LoginAuthorizationModel loginAuthorizationModel;

	private GetLoginListModel getLoginListModel;

	private SharedPreferences userInfoShare;

	/**
	 * Set in loginAuthentication and copied to Constant.USERNAME only once the login chain reaches
	 * justActivity.
	 */
	private String username;
	private MyProgressDialog myProgressDialog;
	private XinerWindowManager xinerWindowManager;
	private String tokenStr;
	/**
	 * Holds "1", "0" or "-1", from the caches in automaticLogin or from the list model; "1" means
	 * bid identifies the baby passed on.
	 */
	private String babyStatusStr;
	private String bid;
	private String uid;
	private String fid;
	private String nameStr;
	/**
	 * Message code handed to CommonDialog; when the dialog sends it back, the handler below starts
	 * the file-deleting service and closes this screen.
	 */
	private static final int MAIN_ACTIVITY_EXTI_APP_MSG = 0;
	private Handler handler = new Handler() {
		public void handleMessage(Message msn) {
			switch (msn.what) {
			case MAIN_ACTIVITY_EXTI_APP_MSG:
				Intent intent = new Intent(
						"cn.com.evrilor.service.MyService.deleteFiles");
				// Android 5.0 and later reject implicit service intents, so the action is limited
				// to this app's own package.
				intent.setPackage(getPackageName());
				startService(intent);
				finish();
				break;
			}
		}

	};
	/**
	 * Starts non-null and is replaced by the authentication model's bean on a key "1" success.
	 */
	private AttestationLoginBean attestationBean=new AttestationLoginBean();
	/**
	 * Both caches must exist before initView, because automaticLogin reads them during initView.
	 */
	private CacheUtil cacheUtilBabyby;
	private CacheUtil cacheUtilFamily;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_xiner);
		// Must follow setContentView, since injection looks views up in the layout just set.
		XinerActivity.initInjectedView(this);
		NetWorkURL netWorkURL = NetWorkURL.getInstance();
		netWorkURL.NetSwitch();
		xinerWindowManager = XinerWindowManager.create(this);
		cacheUtilBabyby = new CacheUtil(0, 0, this);
		cacheUtilFamily = new CacheUtil(0, 0, this);
		initView();
		initData();
	}

	@Override
	public void initView() {
		initFont();
		createDirs();
		// Runs before the models are built. If it navigates, the rest of initView still runs
		// because the main screen is opened without finishing this one.
		automaticLogin();
		loginAuthenticationModel = new LoginAuthenticationModel(this);
		loginAuthenticationModel.addResponseListener(this);
		loginAuthorizationModel = new LoginAuthorizationModel(this);
		loginAuthorizationModel.addResponseListener(this);
		getLoginListModel = new GetLoginListModel(this);
		getLoginListModel.addResponseListener(this);
		userInfoShare = getSharedPreferences("user_data", Activity.MODE_PRIVATE);
		String key = userInfoShare.getString("username", "");
		// Pre-fills the account field from the last saved username unless it is empty or equals
		// the fixed account name checked here.
		if (!TextUtils.isEmpty(key) && !key.equals("wht61post")) {
			login_account.setText(key);
		}

		title_main_textView.setVisibility(View.VISIBLE);
		title_main_textView.setText("登录儿童邮局");
		title_left_imageButton
				.setBackgroundResource(R.drawable.back_xiner_click_file);
		// INVISIBLE keeps the button's space in the title bar while it cannot be seen or tapped.
		title_left_imageButton.setVisibility(View.INVISIBLE);
	}

	@Override
	public void initData() {

	}

	/**
	 * Named by the click attribute of the injected views. The experience entry only raises a flag
	 * and then takes the normal login path.
	 */
	public void LoginXinerClick(View view) {
		switch (view.getId()) {
		case R.id.forgot_password:
			xinerWindowManager.WindowIntentForWard(this,
                    RetrievePasswordActivity.class, XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true);
			break;
		case R.id.registered_button:
			xinerWindowManager.WindowIntentForWard(this,
                    NewUserRegistrationActivity.class, XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true);
			break;
		case R.id.login_button:
			loginAuthentication();
			break;
		case R.id.experience_text:
			// loginAuthentication reads and clears this flag, so only the request it starts uses
			// the experience credentials.
			Constant.ISEXPERIENCE = true;
			loginAuthentication();
			break;
		default:
			break;
		}
	}

	/**
	 * "1" maps to a no-network toast and any other value to a general failure toast; either way
	 * the progress dialog is closed first.
	 */
	private void dataLoadFailed(String failedStr) {
		if ("1".equals(failedStr)) {
			finishDialog();
			Utils.showToast(this, R.string.no_net_connection);
		} else {
			finishDialog();
			Utils.showToast(this, R.string.connection_fail);
		}
	}

	private void loginAuthentication() {
		String password;
		if (Constant.ISEXPERIENCE) {
			Constant.ISEXPERIENCE = false;
			username = Constant.EXPERIENCE_ACCOUNT;
			password = Constant.EXPERIENCE_PASS;
		}else {
			username = login_account.getText().toString();
			password = login_PSword.getText().toString();
		}
		// The username must pass checkString, while the password is only checked for being
		// non-empty; experience credentials go through the same checks.
		if (!TextUtils.isEmpty(username) && checkString(username)) {
			if (TextUtils.isEmpty(password)) {
				Utils.showToast(LoginXinerActivity.this, "请输入密码");
			} else {

				try {
					MyAes myAes = new MyAes();
					// The dialog is shown before encrypting, so an exception from encryption
					// reaches dataLoadFailed, which closes it again.
					showDialog();
					// Joins the fields with double quotes as separators, e.g. user tom and
					// password abc become tom"abc" followed by the app key.
					String namepass = myAes.encrypt(username + '"' + password
							+ '"' + Constant.APPKEY);
					namepass = Utils.replaceNamePass(namepass);
					Map<String, Object> param = new HashMap<String, Object>();
					param.put("namepass", namepass);
					loginAuthenticationModel.StartRequest(param);
				} catch (Exception e1) {
					e1.fillInStackTrace();
					dataLoadFailed("2");
				}
			}
		} else {
			Utils.showToast(LoginXinerActivity.this, "请输入正确的账号");
		}

	}

	/**
	 * Takes the token from the authentication reply and at once starts the authorization request;
	 * getData() must not be null here.
	 */
	private void dillData() {
		tokenStr = attestationBean.getData().getToken();
		loginAuthorization();
	}

	private void loginAuthorization() {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("tokenStr", tokenStr);
		loginAuthorizationModel.StartRequest(param);
	}

	private void getBabyList() {
		// The list request is sent with an empty parameter map.
		Map<String, Object> param = new HashMap<String, Object>();
		getLoginListModel.StartRequest(param);
	}

	/**
	 * Last step of manual login. It closes the dialog, publishes status and username, and stores
	 * the status under ishave_baby. Only "1", "0" and "-1" lead to the main screen: "1" passes
	 * bid, "0" and "-1" pass nameStr. Any other value leaves the user here with the dialog closed.
	 */
	private void justActivity() {
		finishDialog();
		Constant.STATUSSTR = babyStatusStr;
		Constant.USERNAME = username;
		userInfoShare = getSharedPreferences("user_data", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = userInfoShare.edit();
		editor.putString("ishave_baby", babyStatusStr);
		editor.commit();
		Map<String, Object> map = new HashMap<String, Object>();
		if ("1".equals(babyStatusStr)) {
			map.put("bid", bid);
			map.put("haveBabyStatus", babyStatusStr);
			Constant.ISHAVEBABY = babyStatusStr;
			xinerWindowManager.WindowIntentForWard(this,
                    MainActivity.class, XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, false, map);
		} else if ("-1".equals(babyStatusStr) || "0".equals(babyStatusStr)) {
			map.put("haveBabyStatus", babyStatusStr);
			map.put("nameStr", nameStr);
			Constant.ISHAVEBABY = babyStatusStr;
			xinerWindowManager.WindowIntentForWard(this,
                    MainActivity.class, XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, false, map);
		}
	}


	private boolean checkString(String searchCondition) {
		// Anchored pattern with +, so an empty string fails. For example tom_01 matches, while
		// tom.01 or a name with a space does not.
		Pattern pattern = Pattern.compile("^[a-zA-Z0-9_]+$");
		Matcher m = pattern.matcher(searchCondition);
		if (m.matches()) {
			return true;
		} else {
			return false;
		}
	}

	private void showDialog() {
		// A single dialog instance is created lazily and reused for every later request.
		if (myProgressDialog == null) {
			myProgressDialog = new MyProgressDialog(LoginXinerActivity.this,
					true);
		}
		myProgressDialog.show();
	}

	private void finishDialog() {
		if (myProgressDialog != null && myProgressDialog.isShowing()) {
			myProgressDialog.dismiss();
		}
	}

	/**
	 * Typefaces are kept in Constant for other screens. If one asset fails to load, the exception
	 * is swallowed and that typeface and any after it stay unset.
	 */
	private void initFont() {
		try {
			Constant.CHINESESIMPLIFIED = Typeface.createFromAsset(getAssets(),
					"fonts/FZXTJW.TTF");
			Constant.ENGLISHSIMPLIFIED = Typeface.createFromAsset(getAssets(),
					"fonts/FZHTJW.TTF");
			Constant.NUMBERSTYLE = Typeface.createFromAsset(getAssets(),
					"fonts/Number_style.otf");
		} catch (Exception e) {
			e.fillInStackTrace();
		}
	}

	/**
	 * Each of the six storage folders is created only if it is missing; the result of mkdirs is
	 * not checked.
	 */
	private final void createDirs() {
		File file = new File(Constant.STORAGE_IMAGE_PATH_STR);
		if (!file.exists()) {
			file.mkdirs();
		}
		File fileIsSave = new File(Constant.STORAGE_IMAGE_PATH_SAVE);
		if (!fileIsSave.exists()) {
			fileIsSave.mkdirs();
		}
		File storage_record_path = new File(Constant.STORAGE_RECORD_PATH_SRT);
		if (!storage_record_path.exists()) {
			storage_record_path.mkdirs();
		}
		File storage_pic_path = new File(Constant.STORAGE_PIC_PATH_STR);
		if (!storage_pic_path.exists()) {
			storage_pic_path.mkdirs();
		}
		File storage_video_path = new File(Constant.STORAGE_VIDEO_PATH_STR);
		if (!storage_video_path.exists()) {
			storage_video_path.mkdirs();
		}
		File storage_audio_path = new File(Constant.STORAGE_AUDIO_PATH_SRT);
		if (!storage_audio_path.exists()) {
			storage_audio_path.mkdirs();
		}
	}

	private void automaticLogin() {
		SharedPreferences userInfoShare = getSharedPreferences("user_data", Activity.MODE_PRIVATE);
		String key = userInfoShare.getString("accesstoken", "");
		bid = userInfoShare.getString("bid", "");
		uid = userInfoShare.getString("uid", "");
		fid = userInfoShare.getString("fid", "");
		Constant.FAMILYID = fid;
		// Skipped when either stored value is empty or when the uid equals "1"; in that case the
		// screen waits for manual login.
		if (!uid.equals("1") && !TextUtils.isEmpty(key)
				&& !TextUtils.isEmpty(uid)) {
			// Values already set in Constant are kept; only empty ones are filled from
			// preferences.
			if (TextUtils.isEmpty(Constant.KEY)) {
				Constant.KEY = key;
			}
			if (TextUtils.isEmpty(Constant.UID)) {
				Constant.UID = uid;
			}
			Utils.setRequestHeaders(this, key, uid);
			BabyListDataBaseBean babyListDataBaseBean = new BabyListDataBaseBean();
			List<BabyListDataBaseBean> cacheBabyList = (List<BabyListDataBaseBean>) cacheUtilBabyby
					.getCache(BabyListDataBaseBean.class, babyListDataBaseBean);
			if (cacheBabyList != null && cacheBabyList.size() > 0) {
				// With a single cached baby, its status decides directly: "-1" keeps its name, "1"
				// takes its bid and name, and anything else counts as "0".
				if (cacheBabyList.size() == 1) {
					if ("-1".equals(cacheBabyList.get(0).getStatus())) {
						babyStatusStr = "-1";
						nameStr = cacheBabyList.get(0).getBname();
					} else if ("1".equals(cacheBabyList.get(0).getStatus())) {
						babyStatusStr = "1";
						bid = cacheBabyList.get(0).getBid();
						nameStr = cacheBabyList.get(0).getBname();
					} else {
						babyStatusStr = "0";
					}
				} else {
					// With several entries and no stored bid, the first status "1" entry with a
					// bid is taken. Until then, each status "-1" entry overwrites nameStr. For
					// example, [{-1, name A}, {1, bid 7}] sets nameStr to A and then bid to 7.
					for (int i = 0; i < cacheBabyList.size(); i++) {
						String myBid = cacheBabyList.get(i).getBid();
						if (TextUtils.isEmpty(bid)) {
							if (!TextUtils.isEmpty(myBid)
									&& "1".equals(cacheBabyList.get(i)
											.getStatus())) {
								bid = cacheBabyList.get(i).getBid();
							}
							if (TextUtils.isEmpty(bid)
									&& "-1".equals(cacheBabyList.get(i)
											.getStatus())) {
								nameStr = cacheBabyList.get(i).getBname();
							}
						} else {
							if (bid.equals(myBid)
									&& "1".equals(cacheBabyList.get(i)
											.getStatus())) {
								bid = cacheBabyList.get(i).getBid();
							}
						}
					}
					// The result depends only on whether bid ends up non-empty. Without a bid, the
					// name comes from the first cached entry.
					if (TextUtils.isEmpty(bid)) {
						babyStatusStr = "-1";
						nameStr = cacheBabyList.get(0).getBname();
					} else {
						babyStatusStr = "1";
					}
				}
			} else {
				babyStatusStr = "0";
			}

			// Family status uses the same scheme, starting from Constant.FAMILYID, which holds the
			// stored fid. Here a single entry with an unknown status counts as "-1", not "0".
			FamilyListDataBaseBean familyListDataBaseBean = new FamilyListDataBaseBean();
			List<FamilyListDataBaseBean> cacheFamilyList = (List<FamilyListDataBaseBean>) cacheUtilFamily
					.getCache(FamilyListDataBaseBean.class,
							familyListDataBaseBean);
			if (cacheFamilyList != null && cacheFamilyList.size() > 0) {
				if (cacheFamilyList.size() == 1) {
					if ("1".equals(cacheFamilyList.get(0).getStatus())) {
						Constant.ISHAVEFAMILY = "1";
						Constant.FAMILYID = cacheFamilyList.get(0).getFid();
					} else if ("0".equals(cacheFamilyList.get(0).getStatus())) {
						Constant.ISHAVEFAMILY = "0";
					} else {
						Constant.ISHAVEFAMILY = "-1";
						Constant.FAMILY_NAME = cacheFamilyList.get(0).getName();
					}
				} else {
					for (int i = 0; i < cacheFamilyList.size(); i++) {
						String myFid = cacheFamilyList.get(i).getFid();
						if (TextUtils.isEmpty(Constant.FAMILYID)) {
							if (!TextUtils.isEmpty(myFid)
									&& "1".equals(cacheFamilyList.get(i)
											.getStatus())) {
								Constant.FAMILYID = cacheFamilyList.get(i)
										.getFid();
								Constant.ISHAVEFAMILY = "1";
							}
							if (TextUtils.isEmpty(Constant.FAMILYID)
									&& "-1".equals(cacheFamilyList.get(i)
											.getStatus())) {
								Constant.ISHAVEFAMILY = "-1";
								Constant.FAMILY_NAME = cacheFamilyList.get(i)
										.getName();
							}
						} else {
							if (Constant.FAMILYID.equals(myFid)
									&& "1".equals(cacheFamilyList.get(i)
											.getStatus())) {
								Constant.FAMILYID = cacheFamilyList.get(i)
										.getFid();
								Constant.ISHAVEFAMILY = "1";
							}
						}
					}
					if (TextUtils.isEmpty(Constant.FAMILYID)) {
						Constant.ISHAVEFAMILY = "-1";
						Constant.FAMILY_NAME = cacheFamilyList.get(0).getName();
					} else {
						Constant.ISHAVEFAMILY = "1";
					}
				}
			} else {
				Constant.ISHAVEFAMILY = "0";
			}
			// The push service starts before navigation, matching what the manual path does after
			// authorization.
			PushService.actionStart(this);
			juetMainPage();
		}
	}

	/**
	 * Unlike justActivity, passes bid, status and name together and also publishes the name in
	 * Constant.RELAVANCE_BABYNAME.
	 */
	private void juetMainPage() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("bid", bid);
		map.put("haveBabyStatus", babyStatusStr);
		map.put("nameStr", nameStr);
		Constant.RELAVANCE_BABYNAME=nameStr;
		Constant.ISHAVEBABY = babyStatusStr;
		xinerWindowManager.WindowIntentForWard(this,
                MainActivity.class, XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, false, map);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed by returning true. The app only exits when the confirmation dialog
		// sends its message to the handler.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
            CommonDialog dialog = new CommonDialog(this, handler,
                    MAIN_ACTIVITY_EXTI_APP_MSG, "",
                    getString(R.string.main_dialog_confirm_exitStr),
                    3);
            dialog.show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void OnFailedResponse(int errorNo, String strMsg, String responseKey)
			throws JSONException {
		// Toasts are shown only for the keys tested here. A server message is shown when present,
		// otherwise a fallback string.
		if("1".equals(responseKey) || "2".endsWith(responseKey)){
			if ("NetworkNotConnect".equals(strMsg)) {
				Utils.showToast(this, R.string.no_net_connection);
			} else if (!TextUtils.isEmpty(strMsg)) {
				Utils.showToast(this, strMsg);
			} else {
				Utils.showToast(this, R.string.connection_fail);
			}
		}
		// Runs for every failure, so no response key leaves the progress dialog open.
		finishDialog();
	}

	@Override
	public void OnSuccessResponse(String responseKey) throws JSONException {
		// Each success key starts the next request: "1" authorization, "2" list request, "3"
		// navigation.
		if ("1".equals(responseKey)) {
			attestationBean =loginAuthenticationModel.attestationBean;
			dillData();
		}else if("2".equals(responseKey)){
			getBabyList();
			// The push service is started while the list request is still pending.
			PushService.actionStart(this);
		} else if ("3".equals(responseKey)) {
			// Copies the list model's results into fields before justActivity reads them.
			babyStatusStr = getLoginListModel.babyStatusStr;
			bid = getLoginListModel.bid;
			uid = getLoginListModel.uid;
			fid = getLoginListModel.fid;
			nameStr = getLoginListModel.nameStr;
			justActivity();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs right after onCreate, so it replaces the headers set by
		// automaticLogin with empty values, and clears them again on every return to this screen.
		Utils.setRequestHeaders(this, "", "");
	}
	
}
