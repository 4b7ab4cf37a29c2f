/*
 * Lets the user set their relationship to one baby, either by picking one of six fixed labels or
 * by typing a custom one. On start it asks the server, through GetRelationModel, which relations
 * are already recorded for this box and baby, and disables the matching fixed options. Confirming
 * sends the chosen text through UpDataRelationModel. On success it updates the local baby row when
 * the baby is Constant.BID, and returns the new relation to the caller. Both models report to the
 * same callbacks, and every UI change is routed through one Handler keyed by message codes.
 */
package cn.com.evrilor.post_manage.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import cn.com.evrilor.BaseActivity;
import cn.com.evrilor.R;
import cn.com.evrilor.data_base.BabyListDataBaseBean;
import cn.com.evrilor.data_base.DatabaseManager;
import cn.com.evrilor.in.ActivityInterface;
import cn.com.evrilor.in.ServerResponse;
import cn.com.evrilor.post_manage.model.GetRelationModel;
import cn.com.evrilor.post_manage.model.UpDataRelationModel;
import cn.com.evrilor.utils.CircleImageViewOptions;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.MyProgressDialog;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.Utils;

import com.minerix.xiner.bitmap.core.DisplayImageOptions;
import com.minerix.xiner.bitmap.core.ImageLoader;
import com.minerix.xiner.uibind.ViewInject;
import com.minerix.xiner.uibind.XinerActivity;
import com.minerix.xiner.window.XinerWindowManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

/**
 * 修改关系
 */
public class ModifyRelationActivity extends BaseActivity implements
		ActivityInterface, ServerResponse {
	/**
	 * Created lazily by the SHOW_DIALOG_MDG branch of the handler and reused for every later
	 * request; it stays null until the first request starts.
	 */
	private MyProgressDialog myProgressDialog = null;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions headOptions; // 头像
	// 标题
	@ViewInject(id = R.id.title_main_textView)
	private MyTextView title;
	/**
	 * The injector binds the view by id and wires its click to modifyRelationClick by name. Every
	 * clickable field below uses the same method, so a new option only needs a case added there.
	 */
	@ViewInject(click = "modifyRelationClick", id = R.id.title_left_imageButton)
	private ImageView backButton;
	// 关系文本
	@ViewInject(click = "modifyRelationClick", id = R.id.modify_relation)
	private MyTextView modify_relation;
	// 头像
	@ViewInject(click = "modifyRelationClick", id = R.id.modify_relation_headImg)
	private ImageView modify_relation_headImg;
	// 其他按钮
	@ViewInject(click = "modifyRelationClick", id = R.id.modify_relation_other_radio_btn)
	private ImageButton otherRadioBtn;
	// 其他内容
	@ViewInject(click = "modifyRelationClick", id = R.id.modify_relation_other_radio_tv)
	private MyTextView otherRadioStr;
	// 其他编辑框
	@ViewInject(click = "modifyRelationClick", id = R.id.modify_relation_otehr_radio_edit)
	private EditText otehrRadioEdit;
	// 爸爸按钮
	@ViewInject(click = "modifyRelationClick", id = R.id.modify_relation_father_radio_btn)
	private ImageButton fatherRadioBtn;
	// 爸爸内容
	@ViewInject(click = "modifyRelationClick", id = R.id.modify_relation_father_radio_tv)
	private MyTextView fatherRadioStr;
	// 妈妈按钮
	@ViewInject(click = "modifyRelationClick", id = R.id.modify_relation_mother_radio_btn)
	private ImageButton motherRadioBtn;
	// 妈妈内容
	@ViewInject(click = "modifyRelationClick", id = R.id.modify_relation_mother_radio_tv)
	private MyTextView motherRadioStr;
	// 爷爷按钮
	@ViewInject(click = "modifyRelationClick", id = R.id.modify_relation_grandpa_radio_btn)
	private ImageButton grandPaRadioBtn;
	// 爷爷内容
	@ViewInject(click = "modifyRelationClick", id = R.id.modify_relation_grandpa_radio_tv)
	private MyTextView grandPaRadioStr;
	// 奶奶按钮
	@ViewInject(click = "modifyRelationClick", id = R.id.modify_relation_grandma_radio_btn)
	private ImageButton grandMaRadioBtn;
	// 奶奶内容
	@ViewInject(click = "modifyRelationClick", id = R.id.modify_relation_grandma_radio_tv)
	private MyTextView grandMaRadioStr;
	// 外公按钮
	@ViewInject(click = "modifyRelationClick", id = R.id.modify_relation_grandfather_radio_btn)
	private ImageButton grandFatherRadioBtn;
	// 外公内容
	@ViewInject(click = "modifyRelationClick", id = R.id.modify_relation_grandfather_radio_tv)
	private MyTextView grandFatherRadioStr;
	// 外婆按钮
	@ViewInject(click = "modifyRelationClick", id = R.id.modify_relation_grandmother_radio_btn)
	private ImageButton grandMotherRadioBtn;
	// 外婆内容
	@ViewInject(click = "modifyRelationClick", id = R.id.modify_relation_grandmother_radio_tv)
	private MyTextView grandMotherRadioStr;
	// 确定按钮
	@ViewInject(click = "modifyRelationClick", id = R.id.modify_relation_confirm_btn)
	private MyTextView confirmBtn;
	// 确定按钮
	@ViewInject(click = "modifyRelationClick", id = R.id.modify_relation_confirm_btn)
	private MyTextView modify_relation_confirm_btn;
	/**
	 * Supplies the launch parameters read in initView and performs the animated back navigation in
	 * BackParentDir.
	 */
	private XinerWindowManager xinerWindowManager; // 参数传递页面
	private UpDataRelationModel upDataRelationModel;
	private String bid; // 宝宝Id
	private String bname; // 宝宝名字
	/**
	 * Starts empty so that confirming before any choice is rejected with IS_NULL_RELATION. Each
	 * fixed option overwrites it, and in Other mode it is overwritten from the edit box at confirm
	 * time.
	 */
	private String relationStr = ""; // 修改关系内容
	private String boxnum; // 盒子号
	private String uid; // 用户id
	private String username; // 用户名
	private GetRelationModel getRelationModel; // 获取修改的关系
	private DatabaseManager mdba;
	/**
	 * When true, confirm sends the edit box text; when false, it sends the last fixed label stored
	 * in relationStr.
	 */
	private boolean isOther = false;
	/**
	 * Compared against Utils.getByteLength, so the limit is in the units that utility measures,
	 * not in characters.
	 */
	private int maxLength = 4; // 其他编辑框最大长度
	protected CircleImageViewOptions circleImageViewOptions = CircleImageViewOptions
			.getInstance();// 圆角对象

	/**
	 * The order matters here. Views must be inflated before injection, the window manager must
	 * exist before initView reads the intent parameters, and initView must fill bid and boxnum
	 * before initData sends them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_relation);
		XinerActivity.initInjectedView(this);
		xinerWindowManager = XinerWindowManager.create(this);
		mdba = new DatabaseManager(this);
		initView();
		initData();
	}

	// 显示加载框、
	private static final int SHOW_DIALOG_MDG = 0;
	// 隐藏加载框、
	private static final int FINISH_DIALOG_MDG = 1;
	// 获取关系成功
	private static final int ISOK_GETRELATION_MSG = 5;
	// 关系为空
	private static final int IS_NULL_RELATION = 6;
	// 修改关系成功
	private static final int ISOK_UPDATA_REALTION_MSG = 9;

	/**
	 * Callbacks and the click handler post message codes here instead of touching views directly.
	 * Messages are handled in the order they are sent, so a result message queued before
	 * FINISH_DIALOG_MDG runs first.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case SHOW_DIALOG_MDG:
				if (myProgressDialog == null) {
					myProgressDialog = new MyProgressDialog(
							ModifyRelationActivity.this, true);
				}
				myProgressDialog.show();
				break;

			case FINISH_DIALOG_MDG:
				// Dismissal is guarded because the failure and success callbacks both send this
				// message, and the dialog may never have been created.
				if (null != myProgressDialog && myProgressDialog.isShowing()) {
					myProgressDialog.dismiss();
				}
				break;

			case ISOK_UPDATA_REALTION_MSG:// 修改关系成功
				Utils.showToast(ModifyRelationActivity.this, "修改成功");
				 // The local database is changed only when the edited baby is the one held in
				 // Constant.BID. The row is matched on its bid column and gets the new relation
				 // text.
				 if(bid.equals(Constant.BID)){
					BabyListDataBaseBean listBean=new  BabyListDataBaseBean();
					List<NameValuePair> listCondition = new ArrayList<NameValuePair>();
					listCondition.add(new BasicNameValuePair("bid",bid));//条件修改
					listBean.setRelation(relationStr);
					mdba.getDBObj().update(listBean, listCondition);
				}
				// The new relation and the baby name go back to the caller as the RESULT_OK
				// payload before the activity closes with the slide-right animation.
				Intent intent = new Intent();
				intent.putExtra("relationStr", relationStr);
				intent.putExtra("bname", bname);
				setResult(RESULT_OK, intent);
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
				break;

			case ISOK_GETRELATION_MSG:// 获取关系
				// Each returned entry is a map whose relation text sits under relationKey[1]. A
				// match against a fixed label disables both the button and the label of that
				// option. For example, a list holding entries "爸爸" and "外婆" disables the father
				// and maternal grandmother options and leaves the other four clickable. Unknown
				// labels are ignored.
				for (int i = 0; i < getRelationModel.relationList.size(); i++) {
					// 爸爸
					if ("爸爸".equals(getRelationModel.relationList.get(i).get(
							getRelationModel.relationKey[1]))) {
						fatherRadioBtn.setEnabled(false);
						fatherRadioStr.setEnabled(false);
					} else if ("妈妈".equals(getRelationModel.relationList.get(i)
							.get(getRelationModel.relationKey[1]))) {
						motherRadioBtn.setEnabled(false);
						motherRadioStr.setEnabled(false);
					} else if ("爷爷".equals(getRelationModel.relationList.get(i)
							.get(getRelationModel.relationKey[1]))) {
						grandPaRadioBtn.setEnabled(false);
						grandPaRadioStr.setEnabled(false);
					} else if ("奶奶".equals(getRelationModel.relationList.get(i)
							.get(getRelationModel.relationKey[1]))) {
						grandMaRadioBtn.setEnabled(false);
						grandMaRadioStr.setEnabled(false);
					} else if ("外公".equals(getRelationModel.relationList.get(i)
							.get(getRelationModel.relationKey[1]))) {
						grandFatherRadioBtn.setEnabled(false);
						grandFatherRadioStr.setEnabled(false);
					} else if ("外婆".equals(getRelationModel.relationList.get(i)
							.get(getRelationModel.relationKey[1]))) {
						grandMotherRadioBtn.setEnabled(false);
						grandMotherRadioStr.setEnabled(false);
					}
				}
				break;

			case IS_NULL_RELATION:// 字段为空，输入正确的信息
				Utils.showToast(ModifyRelationActivity.this, "请选择正确的关系");
				break;
			}
		}

	};

	@Override
	public void initView() {
		backButton.setVisibility(View.VISIBLE);
		backButton.setBackgroundResource(R.drawable.back_xiner_click_file);
		title.setVisibility(View.VISIBLE);
		title.setText("修改关系");

		// String.valueOf turns a missing key into the four-letter string "null" rather than a null
		// reference, so these fields are never null after this point.
		Map<String, Object> map = xinerWindowManager.getIntentParam(this);
		bid = String.valueOf(map.get("bid"));// 宝宝Id
		bname = String.valueOf(map.get("bname"));// 宝宝名称
		boxnum = String.valueOf(map.get("boxnum"));// 盒子
		uid = String.valueOf(map.get("uid"));// 用户Uid
		username = String.valueOf(map.get("username"));// 用户名称
		otehrRadioEdit.addTextChangedListener(new TextWatcher() {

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
				// When the text is longer than maxLength, it is cut with Utils.getCutString and
				// written back. That setText fires this watcher again with the cut text. The
				// cursor is then moved to the end and a toast explains the limit.
				if (Utils.getByteLength(s.toString()) > maxLength) {
					String textContent = Utils.getCutString(s.toString(),
							maxLength);
					otehrRadioEdit.setText(textContent);
					otehrRadioEdit.setSelection(textContent.length());
					Utils.showToast(ModifyRelationActivity.this,
							R.string.edit_content_outOfLength);
				}
			}
		});

		headOptions = circleImageViewOptions.getOptionsHead(true);

		// The avatar is fetched for the current uid at 120 by 120 and drawn with the round head
		// options built just above.
		String picUrl = Utils
				.getAvatarUrl(ModifyRelationActivity.this, uid, 120, 120);
		imageLoader.displayImage(picUrl, modify_relation_headImg, headOptions);
		// The heading combines the user name and baby name read from the launch parameters, so it
		// shows "null" if either was absent.
		modify_relation.setText(username + "与" + bname + "宝宝的关系:");
	}

	/**
	 * Clicks that Utils.isFastDoubleClick reports as too quick are dropped entirely. Each option
	 * case sets the selection state and draws only its own button as checked, so the buttons
	 * behave as a single-choice group.
	 */
	public void modifyRelationClick(View v) {
		if (!Utils.isFastDoubleClick()) {
			switch (v.getId()) {
			// Tapping the Other button, its label or the edit box itself all switch to free-text
			// mode. relationStr is left as it was, because confirm rereads it from the edit box.
			case R.id.modify_relation_other_radio_btn:
			case R.id.modify_relation_other_radio_tv:
			case R.id.modify_relation_otehr_radio_edit:
				// 其他
				isOther = true;
				otehrRadioEdit.setVisibility(View.VISIBLE);
				otherRadioStr.setVisibility(View.GONE);
				fatherRadioBtn.setBackgroundResource(R.drawable.btn_sort_check_off);
				motherRadioBtn.setBackgroundResource(R.drawable.btn_sort_check_off);
				grandPaRadioBtn.setBackgroundResource(R.drawable.btn_sort_check_off);
				grandMaRadioBtn.setBackgroundResource(R.drawable.btn_sort_check_off);
				grandFatherRadioBtn.setBackgroundResource(R.drawable.btn_sort_check_off);
				grandMotherRadioBtn.setBackgroundResource(R.drawable.btn_sort_check_off);
				otherRadioBtn.setBackgroundResource(R.drawable.btn_sort_check_on);
				break;

			case R.id.title_left_imageButton:
				BackParentDir();
				break;

			case R.id.modify_relation_father_radio_btn:
				// 爸爸
			case R.id.modify_relation_father_radio_tv:
				// Choosing a fixed option clears Other mode, so confirm ignores any text typed in
				// the edit box.
				isOther = false;
				relationStr = "爸爸";
				fatherRadioBtn
						.setBackgroundResource(R.drawable.btn_sort_check_on);
				motherRadioBtn
						.setBackgroundResource(R.drawable.btn_sort_check_off);
				grandPaRadioBtn
						.setBackgroundResource(R.drawable.btn_sort_check_off);
				grandMaRadioBtn
						.setBackgroundResource(R.drawable.btn_sort_check_off);
				grandFatherRadioBtn
						.setBackgroundResource(R.drawable.btn_sort_check_off);
				grandMotherRadioBtn
						.setBackgroundResource(R.drawable.btn_sort_check_off);
				otherRadioBtn
						.setBackgroundResource(R.drawable.btn_sort_check_off);
				break;

			case R.id.modify_relation_mother_radio_btn:
				// 妈妈
			case R.id.modify_relation_mother_radio_tv:
				isOther = false;
				relationStr = "妈妈";
				fatherRadioBtn
						.setBackgroundResource(R.drawable.btn_sort_check_off);
				motherRadioBtn
						.setBackgroundResource(R.drawable.btn_sort_check_on);
				grandPaRadioBtn
						.setBackgroundResource(R.drawable.btn_sort_check_off);
				grandMaRadioBtn
						.setBackgroundResource(R.drawable.btn_sort_check_off);
				grandFatherRadioBtn
						.setBackgroundResource(R.drawable.btn_sort_check_off);
				grandMotherRadioBtn
						.setBackgroundResource(R.drawable.btn_sort_check_off);
				otherRadioBtn
						.setBackgroundResource(R.drawable.btn_sort_check_off);
				break;

			case R.id.modify_relation_grandpa_radio_btn:
				// 爷爷
			case R.id.modify_relation_grandpa_radio_tv:
				isOther = false;
				relationStr = "爷爷";
				fatherRadioBtn
						.setBackgroundResource(R.drawable.btn_sort_check_off);
				motherRadioBtn
						.setBackgroundResource(R.drawable.btn_sort_check_off);
				grandPaRadioBtn
						.setBackgroundResource(R.drawable.btn_sort_check_on);
				grandMaRadioBtn
						.setBackgroundResource(R.drawable.btn_sort_check_off);
				grandFatherRadioBtn
						.setBackgroundResource(R.drawable.btn_sort_check_off);
				grandMotherRadioBtn
						.setBackgroundResource(R.drawable.btn_sort_check_off);
				otherRadioBtn
						.setBackgroundResource(R.drawable.btn_sort_check_off);
				break;

			case R.id.modify_relation_grandma_radio_btn:
				// 奶奶
			case R.id.modify_relation_grandma_radio_tv:
				isOther = false;
				relationStr = "奶奶";
				fatherRadioBtn
						.setBackgroundResource(R.drawable.btn_sort_check_off);
				motherRadioBtn
						.setBackgroundResource(R.drawable.btn_sort_check_off);
				grandPaRadioBtn
						.setBackgroundResource(R.drawable.btn_sort_check_off);
				grandMaRadioBtn
						.setBackgroundResource(R.drawable.btn_sort_check_on);
				grandFatherRadioBtn
						.setBackgroundResource(R.drawable.btn_sort_check_off);
				grandMotherRadioBtn
						.setBackgroundResource(R.drawable.btn_sort_check_off);
				otherRadioBtn
						.setBackgroundResource(R.drawable.btn_sort_check_off);
				break;

			case R.id.modify_relation_grandfather_radio_btn:
				// 外公
			case R.id.modify_relation_grandfather_radio_tv:
				isOther = false;
				relationStr = "外公";
				fatherRadioBtn
						.setBackgroundResource(R.drawable.btn_sort_check_off);
				motherRadioBtn
						.setBackgroundResource(R.drawable.btn_sort_check_off);
				grandPaRadioBtn
						.setBackgroundResource(R.drawable.btn_sort_check_off);
				grandMaRadioBtn
						.setBackgroundResource(R.drawable.btn_sort_check_off);
				grandFatherRadioBtn
						.setBackgroundResource(R.drawable.btn_sort_check_on);
				grandMotherRadioBtn
						.setBackgroundResource(R.drawable.btn_sort_check_off);
				otherRadioBtn
						.setBackgroundResource(R.drawable.btn_sort_check_off);
				break;

			case R.id.modify_relation_grandmother_radio_btn:
				// 外婆
			case R.id.modify_relation_grandmother_radio_tv:
				isOther = false;
				relationStr = "外婆";
				fatherRadioBtn
						.setBackgroundResource(R.drawable.btn_sort_check_off);
				motherRadioBtn
						.setBackgroundResource(R.drawable.btn_sort_check_off);
				grandPaRadioBtn
						.setBackgroundResource(R.drawable.btn_sort_check_off);
				grandMaRadioBtn
						.setBackgroundResource(R.drawable.btn_sort_check_off);
				grandFatherRadioBtn
						.setBackgroundResource(R.drawable.btn_sort_check_off);
				grandMotherRadioBtn
						.setBackgroundResource(R.drawable.btn_sort_check_on);
				otherRadioBtn
						.setBackgroundResource(R.drawable.btn_sort_check_off);
				break;

			// Both confirm fields share this id, so a tap on the confirm view lands here.
			case R.id.modify_relation_confirm_btn:
				// 更新关系
				updataRelationThread();
				break;

			default:
				break;
			}
		}

	}

	/**
	 * 更新 关系线程 Init
	 */
	private void updataRelationThread() {// 获取信息数据
		// Validation differs only in where the text comes from. Other mode takes it fresh from the
		// edit box, while fixed mode uses the label already stored. In both, an empty value shows
		// a toast and stops before any request is sent.
		if (isOther == true) {
			relationStr = otehrRadioEdit.getText().toString();
			if (TextUtils.isEmpty(relationStr)) {
				handler.sendEmptyMessage(IS_NULL_RELATION);
				return;
			}
		} else {
			if (TextUtils.isEmpty(relationStr)) {
				handler.sendEmptyMessage(IS_NULL_RELATION);
				return;
			}
		}
		// The dialog is shown before the request starts and is hidden only by OnSuccessResponse or
		// OnFailedResponse.
		handler.sendEmptyMessage(SHOW_DIALOG_MDG);
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("bid", bid);// 宝宝Id
		param.put("uid", uid);// 用户Id
		param.put("boxnum", boxnum);// 盒子号码
		param.put("relationStr", relationStr);// 修改内容
		// A new model is built for every confirm and registers this activity as its listener, so
		// its result comes back through the shared callbacks below.
		upDataRelationModel = new UpDataRelationModel(this);// 请求的网络数据model层
		upDataRelationModel.addResponseListener(this);
		upDataRelationModel.StartRequest(param);
	}

	@Override
	public void initData() {
		getRelationThread();
	}

	/**
	 * 获取 关系线程 Init
	 */
	private void getRelationThread() {// 获取信息数据
		// Runs once from initData. Its success is told apart from the update's success only by the
		// code checked in OnSuccessResponse.
		handler.sendEmptyMessage(SHOW_DIALOG_MDG);
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("boxnum", boxnum);// 盒子号码
		param.put("bid", bid);// 宝宝Id
		// The model is kept in a field because the ISOK_GETRELATION_MSG branch later reads
		// relationList and relationKey from it.
		getRelationModel = new GetRelationModel(this);// 请求的网络数据model层
		getRelationModel.addResponseListener(this);
		getRelationModel.StartRequest(param);
	}

	/**
	 * 返回上一层目录
	 */
	private void BackParentDir() {
		// Leaves without returning a result, unlike the success path, which calls setResult before
		// finishing.
		xinerWindowManager.WindowBack(this, XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT, true);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key takes the same exit as the title back button, with its animation,
		// instead of the default back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			BackParentDir();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void OnFailedResponse(int errorNo, String strMsg, String code)
			throws JSONException {
		// A response whose code equals Constant.DNF_CODE only hides the dialog silently. Any other
		// failure first shows strMsg in a toast.
		if (Constant.DNF_CODE.equals(code)) {
			handler.sendEmptyMessage(FINISH_DIALOG_MDG);
		} else {
			Utils.requestFailedToast(this, strMsg);
			handler.sendEmptyMessage(FINISH_DIALOG_MDG);
		}

	}

	@Override
	public void OnSuccessResponse(String code) throws JSONException {
		// A code of "1" is taken as the relation list arriving and refreshes which options are
		// enabled. Any other code, for example "2", is taken as the update succeeding and closes
		// the screen.
		if (code.equals("1")) {
			handler.sendEmptyMessage(ISOK_GETRELATION_MSG);
		} else {
			handler.sendEmptyMessage(ISOK_UPDATA_REALTION_MSG);
		}
		// This is sent after the result message, so the result is handled first. On the update
		// path this runs after finish(), and the isShowing guard still applies.
		handler.sendEmptyMessage(FINISH_DIALOG_MDG);
	}

}
