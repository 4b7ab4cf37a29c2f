/*
 * Shows one expert's subscription details and lets the user subscribe or unsubscribe. onCreate
 * binds the annotated views and then calls initData. initData either requests the details from the
 * server, when the source is "HappyActivity", or fills the screen straight from the intent
 * parameters. Both request models report back through OnSuccessResponse and OnFailedResponse,
 * which branch on the returned code string, and the handler shows or dismisses a progress dialog
 * and reruns the detail request on LOAD_MSG. The isCancel field holds the action that the next
 * button press sends, and each successful subscribe or cancel flips it, updates the count and
 * changes the local subscription cache.
 */
package cn.com.evrilor.happy.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import cn.com.evrilor.BaseActivity;
import cn.com.evrilor.R;
import cn.com.evrilor.happy.model.SubscibeNumDetailModel;
import cn.com.evrilor.happy.model.SubscibeOrcancelModel;
import cn.com.evrilor.happy.protocol.MySubscibeTable;
import cn.com.evrilor.in.ActivityInterface;
import cn.com.evrilor.in.ServerResponse;
import cn.com.evrilor.utils.CacheUtil;
import cn.com.evrilor.utils.CircleImageViewOptions;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.LoadControlUtil;
import cn.com.evrilor.utils.MyProgressDialog;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.Utils;

import com.minerix.xiner.bitmap.core.DisplayImageOptions;
import com.minerix.xiner.bitmap.core.ImageLoader;
import com.minerix.xiner.uibind.ViewInject;
import com.minerix.xiner.uibind.XinerActivity;
import com.minerix.xiner.window.XinerWindowManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * 描述：订阅号详情
 */
public class SubscibeNumDetailActivity extends BaseActivity  implements ActivityInterface, ServerResponse{
	@ViewInject(id = R.id.title_main_textView)
	private MyTextView title;// 标题
	@ViewInject(id = R.id.title_bottom_line)
	private View titleLine;// 标题下面的分割线
	@ViewInject(click = "subscibeNumDetailClick",id = R.id.title_left_imageButton)
	private ImageButton backBtn;// 返回按钮

	@ViewInject(click = "subscibeNumDetailClick",id = R.id.num_detail_look_all_btn)
	private RelativeLayout numDetailLookAllBtn;
	@ViewInject(id = R.id.num_detail_subscibe_button)
	private ImageView subscibe_icon;
	@ViewInject(id = R.id.subscibe_button)
	private MyTextView subscibe_text;

	@ViewInject(id = R.id.num_detail_img)
	private ImageView numDetailImg;
	@ViewInject(id = R.id.num_detail_name)
	private MyTextView numDetailName;
	@ViewInject(id = R.id.num_detail_position)
	private MyTextView numDetailPosition;
	@ViewInject(id = R.id.num_detail_subscibe_count)
	private MyTextView numDetailSubscibeCount;
	@ViewInject(id = R.id.num_detail_research_area_content)
	private MyTextView numDetailResearchAreaContent;
	@ViewInject(id = R.id.num_detail_undergo_content)
	private MyTextView numDetailUndergoContent;
	@ViewInject(click = "subscibeNumDetailClick",id = R.id.num_detail_subscibe_layout)
	private RelativeLayout numDetailSubscibeLayout;

	/**
	 * Filled either from the intent parameters or from the server reply in setData, then reused
	 * for the article screen and for the subscription cache row.
	 */
	private String uid, expertName, titles,subs, intro, issub;
	private String source;

	private String headUrl;

	private XinerWindowManager xinerWindowManager;
	private SubscibeNumDetailModel subscibeNumDetailModel;

	protected ImageLoader imageLoader = ImageLoader.getInstance();

	private SubscibeOrcancelModel subscibeOrcancelModel;
	/**
	 * Sent as "isCancel" with the next subscribe request; OnSuccessResponse flips it between "0"
	 * and "1", so it stays in step with the label on the button.
	 */
	private String isCancel = "0";// 0：订阅，1：取消订阅
	
	protected CircleImageViewOptions circleImageViewOptions = CircleImageViewOptions.getInstance();
    private DisplayImageOptions options;

	@ViewInject(id = R.id.subscibe_loading_layout)
	private RelativeLayout loading_layout;
	@ViewInject(id = R.id.subscibe_content_layout)
	private ScrollView content_layout;
	private LoadControlUtil loadControlUtil;

	private CacheUtil cacheUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_subscibe_num_detail);

		xinerWindowManager = XinerWindowManager.create(this);
		// Must run after setContentView so the annotated ids can be found in the layout, and
		// before initView, which dereferences the injected fields.
		XinerActivity.initInjectedView(this);
		initView();
		initData();
	}

	@Override
	public void initView() {
		title.setText(getString(R.string.subscibe_num_detail));
		title.setVisibility(View.VISIBLE);
		titleLine.setBackgroundColor(this.getResources().getColor(R.color.gray_background_e1));
		// 返回按钮
		backBtn.setBackgroundResource(R.drawable.back_white_title_selector);
		backBtn.setVisibility(View.VISIBLE);

		cacheUtil = new CacheUtil(0, 1, this);

		options = circleImageViewOptions.getOptionsHead(true);
		
		// The handler's LOAD_MSG case reruns getExpertData, so passing the handler and LOAD_MSG
		// here gives this loader a way to ask for the detail request again.
		loadControlUtil = new LoadControlUtil(this, content_layout, loading_layout, handler,LOAD_MSG);
	}

	@Override
	public void initData() {
		Map<String, Object> map = xinerWindowManager.getIntentParam(this);
		uid=(String) map.get("uid");
		source = (String) map.get("source");
		// Built from uid alone, so the avatar can load in either branch below even before the name
		// and other details arrive.
		headUrl = Utils.getAvatarUrl(this, uid, 120, 120);

		// Only this source fetches from the server; the loader stays on layer 0 until setData
		// switches it to layer 1.
		if ("HappyActivity".equals(source)) {
			loadControlUtil.loadLayer(0);
			getExpertData();
		} else {
			loadControlUtil.loadLayer(1);
			expertName = (String) map.get("name");
			titles = (String) map.get("title");
			subs=(String) map.get("subs");
			intro = (String) map.get("intro");
			issub = (String) map.get("issub");

			numDetailName.setText(expertName);
			numDetailPosition.setText(titles);
			numDetailSubscibeCount.setText(subs + " 人已订阅");
			numDetailResearchAreaContent.setText(intro);

			// From "mySubscibe" the expert is taken as already subscribed, whatever issub says;
			// from "SubscibeNum", issub decides; any other source leaves isCancel at "0" and the
			// button as inflated.
			if ("mySubscibe".equals(source)) {
				isCancel = "1";
				numDetailSubscibeLayout.setBackgroundResource(R.drawable.gray_circle_bg);
				subscibe_text.setText("取消订阅");
				subscibe_text.setTextColor(getResources().getColor(R.color.gray_background_93));
				subscibe_icon.setVisibility(View.GONE);
			} else if ("SubscibeNum".equals(source)) {
				if ("1".equals(issub)) {
					isCancel = "1";
					numDetailSubscibeLayout.setBackgroundResource(R.drawable.gray_circle_bg);
					subscibe_text.setText("取消订阅");
					subscibe_text.setTextColor(getResources().getColor(R.color.gray_background_93));
					subscibe_icon.setVisibility(View.GONE);
				} else {
					isCancel = "0";
					numDetailSubscibeLayout.setBackgroundResource(R.drawable.green_circel_selector);
					subscibe_text.setText("订阅");
					subscibe_text.setTextColor(getResources().getColor(R.color.green_background_30aa7b));
					subscibe_icon.setVisibility(View.VISIBLE);
				}
			}

		}

		// Runs for every source, because headUrl depends only on uid.
		imageLoader.displayImage(headUrl, numDetailImg, options);
	}

	/****
	 * 获取专家详情数据
	 */
	private void getExpertData() {
		// A new model is built on each call, including retries through LOAD_MSG; the listener is
		// registered before StartRequest, so the reply reaches OnSuccessResponse under the code
		// "SubscibeNumDetail".
		subscibeNumDetailModel = new SubscibeNumDetailModel(this);
		subscibeNumDetailModel.addResponseListener(this);
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("uid", uid);
		subscibeNumDetailModel.StartRequest(paramsMap);
	}

	private void setData() {
		// uid is replaced by the server's value, so later requests and cache keys use what the
		// server returned.
		expertName=subscibeNumDetailModel.dataBeans.getUname().toString();
		uid=subscibeNumDetailModel.dataBeans.getUid().toString();
		titles=subscibeNumDetailModel.dataBeans.getTitle().toString();
		subs=subscibeNumDetailModel.dataBeans.getSubs().toString();
		intro=subscibeNumDetailModel.dataBeans.getIntro().toString();
		issub=subscibeNumDetailModel.dataBeans.getIssub().toString();
		numDetailName.setText(expertName);
		numDetailPosition.setText(titles);
		numDetailSubscibeCount.setText(subs + " 人已订阅");
		numDetailResearchAreaContent.setText(intro);
		// Same rule as the "SubscibeNum" path: "1" means subscribed, so the button offers
		// cancellation and the next request sends isCancel "1".
		if ("1".equals(issub)) {
			isCancel = "1";
			numDetailSubscibeLayout.setBackgroundResource(R.drawable.gray_circle_bg);
			subscibe_text.setText("取消订阅");
			subscibe_text.setTextColor(getResources().getColor(R.color.gray_background_93));
			subscibe_icon.setVisibility(View.GONE);
		} else {
			isCancel = "0";
			numDetailSubscibeLayout.setBackgroundResource(R.drawable.green_circel_selector);
			subscibe_text.setText("订阅");
			subscibe_text.setTextColor(getResources().getColor(R.color.green_background_30aa7b));
			subscibe_icon.setVisibility(View.VISIBLE);
		}
		loadControlUtil.loadLayer(1);
	}

	public void subscibeNumDetailClick(View v) {
		// Rapid repeat taps are dropped here, so one burst of clicks does not start two subscribe
		// requests.
		if (!Utils.isFastDoubleClick()) {
			switch (v.getId()) {
			case R.id.title_left_imageButton:
				backToParent();
				break;
			case R.id.num_detail_subscibe_layout:
				subscibeOrcancel();
				break;
			case R.id.num_detail_look_all_btn:// 查看全部
				// Forwards the fields as they now stand, so the article screen can show the header
				// without fetching it again.
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("uid", uid);
				map.put("name", expertName);
				map.put("headUrl", headUrl);
				map.put("source", source);
				map.put("title", titles);
				map.put("subs", subs);
				map.put("intro", intro);
				map.put("issub", issub);
				xinerWindowManager.WindowIntentForWard(this, PersonalArticleActivity.class, XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true, map);
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Message codes for the handler below; LOAD_MSG is also handed to LoadControlUtil in initView.
	 */
	private final int SHOW_DIALOG_MSG = 0;
	private final int FINISH_DIALOG_MSG = 1;

	private MyProgressDialog myProgressDialog = null;
	private final int LOAD_MSG = 4;
	
	/**
	 * The dialog is created on the first SHOW_DIALOG_MSG and reused afterwards; FINISH_DIALOG_MSG
	 * does nothing if the dialog was never created or is already hidden.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_DIALOG_MSG:
				if (myProgressDialog == null) {
					myProgressDialog = new MyProgressDialog(
							SubscibeNumDetailActivity.this, true);
				}
				myProgressDialog.show();
				break;
			case FINISH_DIALOG_MSG:
				if (myProgressDialog != null) {
					if (myProgressDialog.isShowing()) {
						myProgressDialog.dismiss();
					}
				}
				break;
			case LOAD_MSG:
				getExpertData();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * 描述：订阅或取消订阅
	 * 
	 */
	private void subscibeOrcancel() {
		// The dialog is opened before the request starts; each response branch for the "Subscibe"
		// code, and the network failure branch, sends FINISH_DIALOG_MSG to close it.
		handler.sendEmptyMessage(SHOW_DIALOG_MSG);
		subscibeOrcancelModel = new SubscibeOrcancelModel(this);
		subscibeOrcancelModel.addResponseListener(this);
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("uid", uid);
		// "0" subscribes and "1" cancels, per the field's own comment.
		paramsMap.put("isCancel", isCancel);
		subscibeOrcancelModel.StartRequest(paramsMap);
	}

	// 更新订阅表
	private void upDataSubscibe() {
		// Builds the cache row from the current fields; only the successful-subscribe branch calls
		// this.
		MySubscibeTable mySubscibeTabl = new MySubscibeTable();
		mySubscibeTabl.setUid(uid);
		mySubscibeTabl.setTitle(titles);
		mySubscibeTabl.setUname(expertName);
		mySubscibeTabl.setHeadUrl(headUrl);
		mySubscibeTabl.setIntro(intro);
		mySubscibeTabl.setSubs(subs);
		try {
			// Any failure is printed and swallowed, so the screen still shows the subscribed state
			// even if this write fails.
			cacheUtil.saveCache(mySubscibeTabl, Constant.EXPIRATION_TIME);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void backToParent() {
		xinerWindowManager.WindowBack(this, XinerWindowManager.ANIMATION_PUSH_RIGHT_IN,
				XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key uses the same animated return as the title button; returning true
		// stops the default finish.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backToParent();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}

	@Override
	public void OnFailedResponse(int errorNo, String strMsg, String code) throws JSONException {
		// The network check comes first, whatever the code. The detail failure shows layer 4
		// without touching the dialog, since none is opened for that request. The subscribe
		// failure shows a toast and returns to the content layer.
		if("NetworkNotConnect".equals(strMsg)){
			loadControlUtil.loadLayer(2);
			handler.sendEmptyMessage(FINISH_DIALOG_MSG);
		}else if ("SubscibeNumDetail".equals(code)) {
			loadControlUtil.loadLayer(4);
		} else if ("Subscibe".equals(code)) {
			Utils.showToast(this, strMsg);
			loadControlUtil.loadLayer(1);
			handler.sendEmptyMessage(FINISH_DIALOG_MSG);
		}
	}

	@Override
	public void OnSuccessResponse(String code) throws JSONException {
		if ("SubscibeNumDetail".equals(code)) {
			// An empty reply shows layer 5 with the text "暂无数据" instead of calling setData, which
			// would dereference dataBeans.
			if(subscibeNumDetailModel.dataBeans==null){
				loadControlUtil.loadLayer(5, 0, "暂无数据", "");
			}else{
				setData();
			}
		} else if ("Subscibe".equals(code)) {
			if ("1".equals(isCancel)) {
				isCancel = "0";
				// Keeps the count from going below zero: "0" stays "0", while "12" becomes "11".
				if (subs.equals("0")) {
					subs = "0";
				} else {
					subs = String.valueOf(Integer.parseInt(subs) - 1);
				}
				numDetailSubscibeCount.setText(subs + " 人已订阅");
				numDetailSubscibeLayout.setBackgroundResource(R.drawable.green_circel_selector);
				subscibe_text.setText("订阅");
				subscibe_text.setTextColor(getResources().getColor(R.color.green_background_30aa7b));
				subscibe_icon.setVisibility(View.VISIBLE);
				
				// Removes this expert's cached row; the uid is passed through Utils.quote to build
				// the where clause.
				String where="uid="+Utils.quote(uid);
				cacheUtil.dalateCacheForWhere(MySubscibeTable.class, where);
			} else {
				isCancel = "1";
				// Worked example: "11" becomes "12". Integer.parseInt throws NumberFormatException
				// if subs is not a plain integer.
				subs = String.valueOf(Integer.parseInt(subs) + 1);
				numDetailSubscibeCount.setText(subs + " 人已订阅");
				numDetailSubscibeLayout.setBackgroundResource(R.drawable.gray_circle_bg);
				subscibe_text.setText("取消订阅");
				subscibe_text.setTextColor(getResources().getColor(R.color.gray_background_93));
				subscibe_icon.setVisibility(View.GONE);
				// Adds the expert to the subscription cache, the counterpart of the delete in the
				// cancel branch.
				upDataSubscibe();
			}
			handler.sendEmptyMessage(FINISH_DIALOG_MSG);
		}

	}
}
