/*
 * Shows the current user's cached babies that are bound to one nursery and lets the user submit a
 * reserved-place request for that nursery. onCreate injects the views, then initView builds the
 * request model and load layer, and initData reads the intent parameters and fills the grid from
 * the local cache. A submit click opens a confirm dialog, which feeds message 4 back to the
 * handler; the handler starts the model request, and the ServerResponse callbacks post the success
 * dialog and dismiss the progress dialog. All dialog, toast and navigation work passes through the
 * single handler, and submitClickShowDialog records whether a submit is in progress.
 */
package cn.com.evrilor.baby_kindergarten.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.com.evrilor.R;
import cn.com.evrilor.apater.SelectBabyGridAdapter;
import cn.com.evrilor.baby_kindergarten.model.ObligateDegreeBybyChoosedModel;
import cn.com.evrilor.data_base.BabyListDataBaseBean;
import cn.com.evrilor.in.ActivityInterface;
import cn.com.evrilor.in.ServerResponse;
import cn.com.evrilor.utils.AbsListViewBaseActivity;
import cn.com.evrilor.utils.CacheUtil;
import cn.com.evrilor.utils.CircleImageViewOptions;
import cn.com.evrilor.utils.CommonDialog;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.LoadControlUtil;
import cn.com.evrilor.utils.MyProgressDialog;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.Utils;

import com.minerix.xiner.bitmap.core.DisplayImageOptions;
import com.minerix.xiner.uibind.ViewInject;
import com.minerix.xiner.uibind.XinerActivity;
import com.minerix.xiner.window.XinerWindowManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class ObligateDegreeBybyChoosedActivity extends AbsListViewBaseActivity
		implements ActivityInterface, ServerResponse {
	// 头部
	@ViewInject(click = "bybyChoosedClick", id = R.id.title_left_imageButton)
	private ImageView backButton;
	@ViewInject(id = R.id.title_main_textView)
	private MyTextView title;
	// 中部
	@ViewInject(id = R.id.baby_choosed_content_layout)
	private RelativeLayout content_layout;
	@ViewInject(id = R.id.baby_choosed_loading)
	private RelativeLayout loading_layout;
	//加载boj
	private LoadControlUtil loadControlUtil;
	// 下部
	@ViewInject(click = "bybyChoosedClick", id = R.id.baby_choosed_submit_text)
	private MyTextView baby_choosed_submit_text;

	// 工具类
	private ObligateDegreeBybyChoosedModel obligateDegreeBybyChoosedModel;
	private XinerWindowManager xinerWindowManager;
	private MyProgressDialog myProgressDialog = null;
	private CacheUtil cacheUtil;// 缓存获取
	// 数据相关
	@ViewInject(click = "bybyChoosedItemClick", id = R.id.obligate_degree_baby_choosed_gridview)
	private GridView gridView;
	private SelectBabyGridAdapter selectBabyGridAdapter;
	private List<Map<String, Object>> selectBabyListItem = new ArrayList<Map<String, Object>>();
	/**
	 * Map keys for each grid item; getAllBabyData fills only the first three (id, name, avatar
	 * URL), and the array is handed to the adapter so it reads the same keys.
	 */
	private String[] selectBabyArray = { "bid", "bname", "bimg", "msgPrompt" };

	private String source;
	private String nurseryid;
	private String nurseryName;
	/**
	 * Set to true on a submit click and back to false on success; while it is true, message -1
	 * does not open the dialogue screen.
	 */
	private Boolean submitClickShowDialog = false;


	// 头像相关
	private DisplayImageOptions options;
	protected CircleImageViewOptions circleImageViewOptions = CircleImageViewOptions
			.getInstance();
	// -------------------handler---------------------------
	private final int OBLIGATEDEGREEBYBYCHOOSED_ACTIVITY_START_PROGRESSDIALOG_MSG = 1;
	private final int OBLIGATEDEGREEBYBYCHOOSED_ACTIVITY_REMOVE_PROGRESSDIALOG_MSG = 2;
	private final int OBLIGATEDEGREEBYBYCHOOSED_ACTIVITY_FAILED_WARNING_MSG = 3;
	private final int OBLIGATEDEGREEBYBYCHOOSED_AUDIOSERIES_CONFIRMBUTTON_MSG = 4;
	private final int OBLIGATEDEGREEBYBYCHOOSED_AUDIOSERIES_SUCCEED_MSG = 5;
	private final int MAKE_THINGS_AFTER_SUCCEED_MSG = 6;
	/**
	 * Negative id; when submitClickShowDialog is false, its case opens the nursery dialogue screen
	 * with this nursery's name and id.
	 */
	private final int MOVE_XIER_AFTER_SUCCEED_MSG = -1;
	private final int LOAD_MSG = 7;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case OBLIGATEDEGREEBYBYCHOOSED_ACTIVITY_START_PROGRESSDIALOG_MSG:
				// Creates the progress dialog lazily once and reuses it on later requests.
				if (myProgressDialog == null) {
					myProgressDialog = new MyProgressDialog(
							ObligateDegreeBybyChoosedActivity.this, true);
				}
				myProgressDialog.show();
				break;
			case OBLIGATEDEGREEBYBYCHOOSED_ACTIVITY_REMOVE_PROGRESSDIALOG_MSG:
				if (myProgressDialog != null && myProgressDialog.isShowing()) {
					myProgressDialog.dismiss();
				}
				break;
			case OBLIGATEDEGREEBYBYCHOOSED_ACTIVITY_FAILED_WARNING_MSG:
				Toast.makeText(ObligateDegreeBybyChoosedActivity.this,
						(String) msg.obj, Toast.LENGTH_LONG).show();

				break;
			case OBLIGATEDEGREEBYBYCHOOSED_AUDIOSERIES_CONFIRMBUTTON_MSG:
				// The request sends only the nursery id; which baby is chosen is kept in
				// Constant.BID, not in this map.
				Map<String, Object> param = new HashMap<String, Object>();
				param.put("nurseryid", nurseryid);
				// The start message is queued behind the current one, so the progress dialog
				// appears after StartRequest has been called.
				handler.sendEmptyMessage(OBLIGATEDEGREEBYBYCHOOSED_ACTIVITY_START_PROGRESSDIALOG_MSG);
				obligateDegreeBybyChoosedModel.StartRequest(param);
				break;
			case OBLIGATEDEGREEBYBYCHOOSED_AUDIOSERIES_SUCCEED_MSG:
				submitClickShowDialog = false;

				// Hands the dialog the handler and MAKE_THINGS_AFTER_SUCCEED_MSG, the id whose
				// case below navigates back.
				CommonDialog commonDialog = new CommonDialog(
						ObligateDegreeBybyChoosedActivity.this,
						handler,
						MAKE_THINGS_AFTER_SUCCEED_MSG,
						"恭喜,提交成功",
						"预留学位信息，请关注园所有信儿",
						5,
						"知道了",
						"");
				commonDialog.show();
				break;
			case MAKE_THINGS_AFTER_SUCCEED_MSG:

				// Goes back to the screen that opened this one, chosen by the intent's "source";
				// "ZeParkRegistrationActivity" returns to ChooseSignUpActivity, and any other
				// value leaves the user here.
				if ("MyAttentionActivity".equals(source)) {

					xinerWindowManager.WindowIntentBack(
							ObligateDegreeBybyChoosedActivity.this,
							MyAttentionActivity.class, XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT, true);
				} else if ("KinderGartenDetailActivity".equals(source)) {

					xinerWindowManager.WindowIntentBack(
							ObligateDegreeBybyChoosedActivity.this,
							KinderGartenDetailActivity.class, XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT, true);
				} else if ("ZeParkRegistrationActivity".equals(source)) {

					xinerWindowManager.WindowIntentBack(
							ObligateDegreeBybyChoosedActivity.this,
							ChooseSignUpActivity.class, XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT, true);
				}
				break;
			case MOVE_XIER_AFTER_SUCCEED_MSG:
				if (!submitClickShowDialog) {
					Map<String, Object> contactOfficeMap = new HashMap<String, Object>();
					contactOfficeMap.put("name", nurseryName);
					contactOfficeMap.put("nid", nurseryid);
					xinerWindowManager
							.WindowIntentForWard(
									ObligateDegreeBybyChoosedActivity.this,
									KinderGartenHaveXinerDialogueActivity.class,
									XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true, contactOfficeMap);
				}
				break;
			default:
				break;
			}
		}
	};

	// -------------------handler---end---------------------------

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.obligate_degree_baby_choosed);
		XinerActivity.initInjectedView(this);
		// The cache helper is needed by getAllBabyData, which initData runs, so it must exist
		// before initData.
		cacheUtil = new CacheUtil(0, 0, this);
		xinerWindowManager = XinerWindowManager.create(this);
		// Gives the list base class this grid before the grid is filled.
		mainListView = gridView;
		initView();
		initData();
	}

	@Override
	public void initView() {
		obligateDegreeBybyChoosedModel = new ObligateDegreeBybyChoosedModel(
				this);
		obligateDegreeBybyChoosedModel.addResponseListener(this);
		backButton.setVisibility(View.VISIBLE);
		backButton.setBackgroundResource(R.drawable.back_xiner_click_file);
		title.setVisibility(View.VISIBLE);
		title.setText("预留学位");
		options = circleImageViewOptions.getOptionsHead(true);

		// The load helper shows either the content layout or the loading layout; initData and
		// getAllBabyData switch between them through loadLayer.
		loadControlUtil = new LoadControlUtil(this, content_layout,
				loading_layout, handler, LOAD_MSG);
	}

	@Override
	public void initData() {
		Map<String, Object> map = xinerWindowManager
				.getIntentParam(ObligateDegreeBybyChoosedActivity.this);
		// Concatenating with "" turns a missing key into the text "null", so these fields are
		// never null and nurseryid.equals in getAllBabyData cannot throw.
		source = map.get("source") + "";
		nurseryName = map.get("nurseryName") + "";
		nurseryid = map.get("nurseryId") + "";
		// With no selected baby id, the message layer is shown and the grid is never built.
		if (TextUtils.isEmpty(Constant.BID)) {
			// 沒有宝宝信息
			loadControlUtil.loadLayer(5, 0, "没有宝宝信息!", "");
		} else {
			// 当前用户有宝宝信息
			getAllBabyData();
		}

	}

	public void bybyChoosedClick(View v) {
		// Ignores a second tap that comes too fast, so the confirm dialog or the back step does
		// not run twice.
		if (!Utils.isFastDoubleClick()) {
			switch (v.getId()) {
			case R.id.title_left_imageButton:
				BackParentDir();
				break;
			case R.id.baby_choosed_submit_text:
				// The flag is set before the account check, so it stays true even when no dialog
				// is shown.
				submitClickShowDialog = true;
				if (Utils
						.experienceAccountcommon(ObligateDegreeBybyChoosedActivity.this)) {
					CommonDialog commonDialog = new CommonDialog(
							ObligateDegreeBybyChoosedActivity.this,
							handler,
							OBLIGATEDEGREEBYBYCHOOSED_AUDIOSERIES_CONFIRMBUTTON_MSG,
							"",
							getString(R.string.obligate_submit_textStr),
							3);
					commonDialog.show();
				}
				break;

			default:
				break;
			}
		}
	}

	// -------------------------------ServerResponse---------------------------------------------

	@Override
	public void OnFailedResponse(int errorNo, String strMsg, String code)
			throws JSONException {
		// On failure the progress dialog is removed but submitClickShowDialog stays true.
		Utils.requestFailedToast(ObligateDegreeBybyChoosedActivity.this, strMsg);
		handler.sendEmptyMessage(OBLIGATEDEGREEBYBYCHOOSED_ACTIVITY_REMOVE_PROGRESSDIALOG_MSG);
	}

	@Override
	public void OnSuccessResponse(String code) throws JSONException {
		// Both messages are queued in this order, so the success dialog is built before the
		// progress dialog is dismissed.
		handler.sendEmptyMessage(OBLIGATEDEGREEBYBYCHOOSED_AUDIOSERIES_SUCCEED_MSG);
		handler.sendEmptyMessage(OBLIGATEDEGREEBYBYCHOOSED_ACTIVITY_REMOVE_PROGRESSDIALOG_MSG);
	}

	// -------------------------------ServerResponse---------------------------------------------

	/**
	 * 获取当前用户的本地数据库里有的宝宝信息
	 */
	private void getAllBabyData() {
		// Clearing first keeps a repeat call from adding the same babies twice.
		if (selectBabyListItem != null) {
			selectBabyListItem.clear();
		}
		String bid = "";
		String bname = "";
		String status = "";// 宝宝状态
		String nurseryStatus = "";// 宝宝绑定园所状态
		String nurseryId = "";
		BabyListDataBaseBean babyListDataBaseBean = new BabyListDataBaseBean();
		// The cache result is cast without a check and read by index.
		List<BabyListDataBaseBean> Lists = (List<BabyListDataBaseBean>) cacheUtil
				.getCache(BabyListDataBaseBean.class, babyListDataBaseBean);
		for (int i = 0; i < Lists.size(); i++) {
			bid = Lists.get(i).getBid();
			bname = Lists.get(i).getBname();
			status = Lists.get(i).getStatus();
			nurseryStatus = Lists.get(i).getNurserystatus();
			nurseryId = Lists.get(i).getNurseryid();
			Map<String, Object> map = new HashMap<String, Object>();
			// Asks for a 120 by 120 avatar URL; a null or empty result is stored as "".
			String HeadImgUrl = Utils.getAvatarUrl(this, bid, 120, 120);
			if (TextUtils.isEmpty(HeadImgUrl)) {
				HeadImgUrl = "";
			}
			// A baby is kept only when both its status and its nursery status are "1" and its
			// nursery id matches this screen's; for example, with nurseryId "12", a baby bound to
			// "12" is listed and one bound to "13" is skipped.
			if ("1".equals(nurseryStatus) && "1".equals(status)
					&& nurseryid.equals(nurseryId)) {
				map.put(selectBabyArray[0], bid);
				map.put(selectBabyArray[1], bname);
				map.put(selectBabyArray[2], HeadImgUrl);
				selectBabyListItem.add(map);
			}
		}
		// Shows the grid when at least one baby matched, otherwise a message saying the baby is
		// not in this kindergarten.
		if (selectBabyListItem.size() > 0) {
			loadControlUtil.loadLayer(1);
			initSelectBabyCurtainView();
		} else {
			loadControlUtil.loadLayer(5, 0, "您的宝宝不在该幼儿园", "");
		}
	}

	/**
	 * 显示选择宝宝的grid
	 */
	private void initSelectBabyCurtainView() {
		// The adapter and click listener are created on the first fill only; later fills pass the
		// new list and the selected id to updateData.
		if (selectBabyGridAdapter == null) {
			selectBabyGridAdapter = new SelectBabyGridAdapter(this,
					selectBabyListItem, selectBabyArray, Constant.BID, options,
					animateFirstListener, imageLoader,
					"baby");
			gridView.setAdapter(selectBabyGridAdapter);
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
					// Without a network connection the tap changes neither the highlight nor the
					// selected baby.
					if (Utils.IsHaveInternet(ObligateDegreeBybyChoosedActivity.this)) {
						selectBabyGridAdapter.setClickPosition(position);
						// Writes the chosen baby into the shared Constant.BID, which the adapter
						// uses to mark the selection.
						Constant.BID = selectBabyListItem.get(position)
								.get(selectBabyArray[0]).toString();
					}

				}
			});
		} else {
			selectBabyGridAdapter.updateData(selectBabyListItem, Constant.BID);
		}
	}

	/**
	 * 退回父界面
	 */
	private void BackParentDir() {
		// Used by both the title back button and the hardware back key, so both leave with the
		// same push-right animation.
		xinerWindowManager
				.WindowBack(ObligateDegreeBybyChoosedActivity.this, XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT, true);
	}

	// 系统物理按钮点击事件
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			BackParentDir();
			// Returns false after starting the back navigation rather than passing the key on to
			// the superclass.
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}

}
