/*
 * Shows a kindergarten's messages in two tabs, parents' messages (cate 0) and social evaluations
 * (cate 1), loading them page by page into a pull-to-refresh waterfall list, and lets the user
 * post a new evaluation. Both request models report back through OnSuccessResponse and
 * OnFailedResponse, which treat code "1" as the result of a post and any other code as the result
 * of a list load. Paging state lives in shared fields that each caller sets before addMap builds
 * the request from them. Dialog and list-footer changes go to the handler as message codes, and
 * the first load after the fragment becomes visible also runs from a timer through that handler.
 */
package cn.com.evrilor.baby_kindergarten.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.selsabex.custom_waterfall_flow.PLA_AdapterView;
import cn.com.selsabex.custom_waterfall_flow.XListView;
import cn.com.evrilor.R;
import cn.com.evrilor.baby_kindergarten.activity.YellowLeaveMessageWallDetailsActivity;
import cn.com.evrilor.baby_kindergarten.adapter.EvaluateKinderGartenAdapter;
import cn.com.evrilor.baby_kindergarten.model.EvaluateKinderGartenModel;
import cn.com.evrilor.baby_kindergarten.model.EvaluateKinderGartenSendModel;
import cn.com.evrilor.in.ServerResponse;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.LoadControlUtil;
import cn.com.evrilor.utils.MyProgressDialog;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.Utils;

import com.minerix.xiner.window.XinerWindowManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

/**
 * The fragment can also take its Context through a constructor besides the no-argument one, so the lint
 * check for that is suppressed.
 */
@SuppressLint("ValidFragment")
public class EvaluateKinderGartenFragment extends Fragment implements
		TextView.OnEditorActionListener, XListView.IXListViewListener, ServerResponse {
	/**
	 * Comes from the constructor, or from getActivity in onCreateView when null; initView and the
	 * models need it set.
	 */
	private Context context;
	// 界面
	private View view;
	private MyTextView parentsVoiceText;// 家长留言
	private RelativeLayout socialAssessmentSendLayout;// 社会评价发送
	private EditText sendEditText;// 评论输入框
	private MyTextView sendButton;// 评论发送按钮
	private RelativeLayout contentLayout;
	private RelativeLayout loadingLayout;
	private MyTextView socialAssessmentText;

	private XListView listView;

	// 用户数据
	private String nid;
	/**
	 * Read from the "user_data" preferences and sent with each posted evaluation.
	 */
	private String user_name;
	// 数据模型类
	private EvaluateKinderGartenModel evaluateKinderGartenModel;
	private EvaluateKinderGartenSendModel evaluateKinderGartenSendModel;
	/**
	 * Created on the first non-empty load and then only refreshed with the model's list.
	 */
	private EvaluateKinderGartenAdapter adapterlaft;
	// 界面跳转工具类
	private XinerWindowManager xinerWindowManager;

	// 刷新数据
	private String op = "";// 下拉刷新或者上拉加载判断
	/**
	 * startID and startTime hold the keys of the last loaded item for an "old" page request, and
	 * are emptied for a first-page load.
	 */
	private String startID = "";// 第一次请求
	private String startTime = "";// 第一次请求
	/**
	 * True once no further page exists; onLoadMore then only stops the footer.
	 */
	private boolean isComplete = false; // 区分是否显示加载更多
	/**
	 * The two gesture flags pick which spinner finishRefresh stops, and while either is set addMap
	 * skips the full loading layer.
	 */
	private boolean isDownRefresh = false;
	private boolean isUpRefresh = false;
	// 判断是否要清空数据
	private String isClear = Constant.isClear;
	/**
	 * 0 for parents' messages and 1 for social evaluations; it is sent with each load, picks the
	 * empty-list text and is passed on as "sourse" to the details screen.
	 */
	private int cate = 0;
	/**
	 * Last text taken from the input box; addSendMap sends it.
	 */
	private String contentText = "";
	// 延迟加载
	private Timer timer;
	private TimerTask doing;

	public EvaluateKinderGartenFragment() {
	}

	public EvaluateKinderGartenFragment(Context context) {
		this.context = context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (null == context) {
			context = getActivity();
		}
		// The view is inflated with no parent.
		view = inflater.inflate(R.layout.fragment_kinder_garten_evaluate, null);
		initView(view);
		return view;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// On the first visible call a 300 ms timer posts LAZY_LOADING_MSG, so initData then runs
		// on the handler's thread rather than the timer's; later visible calls run initData
		// directly.
		if (isVisibleToUser) {
			if (null != timer) {
				initData();
			} else {
				timer = new Timer();
				doing = new TimerTask() {
					@Override
					public void run() {
						handler.sendEmptyMessage(LAZY_LOADING_MSG);
					}
				};
				timer.schedule(doing, 300);
			}
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	/**
	 * 初始化
	 * 
	 * @param view
	 */
	public void initView(View view) {
		// Builds the models, progress dialog and loadControlUtil used by addMap and the responses,
		// so initData must not run before this.
		parentsVoiceText = (MyTextView) view
				.findViewById(R.id.evaluate_kindergarten_parents_voice);
		parentsVoiceText.setOnClickListener(evaluateKinderGartenClick);
		socialAssessmentSendLayout = (RelativeLayout) view
				.findViewById(R.id.evaluate_kindergarten_social_assessment_send_layout);
		sendEditText = (EditText) view
				.findViewById(R.id.evaluate_kindergarten_social_assessment_send_editText);
		sendButton = (MyTextView) view
				.findViewById(R.id.evaluate_kindergarten_social_assessment_send_button);
		sendButton.setOnClickListener(evaluateKinderGartenClick);

		contentLayout = (RelativeLayout) view
				.findViewById(R.id.evaluate_kindergarten_content_layout1);
		loadingLayout = (RelativeLayout) view
				.findViewById(R.id.evaluate_kindergarten_loading_layout);
		socialAssessmentText = (MyTextView) view
				.findViewById(R.id.evaluate_kindergarten_social_assessment);
		socialAssessmentText.setOnClickListener(evaluateKinderGartenClick);
		listView = (XListView) view.findViewById(R.id.leave_word_list);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		if (null == myProgressDialog) {
			myProgressDialog = new MyProgressDialog(getActivity(), true);
		}
		evaluateKinderGartenModel = new EvaluateKinderGartenModel(context);
		evaluateKinderGartenSendModel = new EvaluateKinderGartenSendModel(
				context);
		evaluateKinderGartenModel.addResponseListener(this);
		evaluateKinderGartenSendModel.addResponseListener(this);
		// loadControlUtil gets the handler and LOAD_MSG; the handler answers that message with a
		// fresh first-page load.
		loadControlUtil = new LoadControlUtil(context, contentLayout,
				loadingLayout, handler, LOAD_MSG);
		xinerWindowManager = XinerWindowManager.create(context);
		// 取出用户数据
		nid = context.getSharedPreferences("kinder_data", Context.MODE_PRIVATE).getString("nid",
				"");
		user_name = getActivity().getSharedPreferences("user_data", Context.MODE_PRIVATE)
				.getString("username", "");
		if (null != Constant.CHINESESIMPLIFIED) {
			sendEditText.setTypeface(Constant.CHINESESIMPLIFIED);
		}
		sendEditText.setOnEditorActionListener(this);
	}

	/**
	 * 初始化数据
	 */
	public void initData() {
		// Requests with whatever paging state the fields hold now.
		Map<String, Object> param = addMap();
		evaluateKinderGartenModel.StartRequest(param);
	}

	/**
	 * 构造请求参数
	 * 
	 * @return
	 */
	private Map<String, Object> addMap() {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("nid", nid);
		param.put("op", op);
		param.put("startID", startID);
		param.put("startTime", startTime);
		param.put("cate", cate);
		param.put("nid", nid);
		param.put("isClear", isClear);
		// A tab switch or first load shows the full loading layer (state 0); after onRefresh sets
		// isDownRefresh, the list's own spinner is used instead.
		if (!isDownRefresh && !isUpRefresh) {
			loadControlUtil.loadLayer(0);
		}
		return param;
	}

	@Override
	public void OnFailedResponse(int errorNo, String strMsg, String code)
			throws JSONException {
		// Code "1" is a failed post: toast the message and hide the dialog. Otherwise a list load
		// failed: layer 2 when strMsg is "NetworkNotConnect", layer 4 for anything else.
		if (code.equals("1")) {
			Utils.requestFailedToast(context, strMsg);
			handler.sendEmptyMessage(EVALUATEKINDERGARTEN_ACTIVITY_REMOVE_PROGRESSDIALOG_MSG);
		} else {
			if ("NetworkNotConnect".equals(strMsg)) {
				loadControlUtil.loadLayer(2);
			} else {
				loadControlUtil.loadLayer(4);
			}
			finishRefresh();
		}
	}

	@Override
	public void OnSuccessResponse(String code) throws JSONException {
		// A successful post clears the list, switches to cate 1 and reloads its first page so the
		// new evaluation can appear, then hides the dialog.
		if (code.equals("1")) {
			if (null != evaluateKinderGartenModel.evaluateList) {
				evaluateKinderGartenModel.evaluateList.clear();
			}
			cate = 1;
			isClear = Constant.isClear;
			Map<String, Object> param = addMap();
			evaluateKinderGartenModel.StartRequest(param);
			handler.sendEmptyMessage(EVALUATEKINDERGARTEN_ACTIVITY_REMOVE_PROGRESSDIALOG_MSG);
		} else {
			if (evaluateKinderGartenModel.evaluateList.size() > 0
					&& null != evaluateKinderGartenModel.evaluateList) {
				refreshAdapter();
			} else {
				// An empty result is marked as the last page and shows the empty text for the
				// current tab.
				evaluateKinderGartenModel.nextDataList = "0";
				switch (cate) {
				case 0:
					loadControlUtil.loadLayer(5, 0, "还没有家长留言", "");
					break;
				case 1:
					loadControlUtil
							.loadLayer(5, 0, "还没有评价，赶快来发一条吧", "");
					break;
				}
			}
			finishRefresh();
		}
	}

	/**
	 * 刷新adapter及重写onitemclick事件
	 */
	private void refreshAdapter() {
		// Fewer than 10 items counts as the last page whatever the server flag says: 7 items set
		// nextDataList to "0", isComplete true and remove the footer, while 10 or more leave the
		// server's "0" or "1" in charge.
		if (evaluateKinderGartenModel.evaluateList.size() < 10) {
			evaluateKinderGartenModel.nextDataList = "0";
		}
		if ("0".equals(evaluateKinderGartenModel.nextDataList)) {
			isComplete = true;
			// 显示加载更多 false 显示 true 隐藏
			listView.removeFooterView();
		} else if ("1".equals(evaluateKinderGartenModel.nextDataList)) {
			isComplete = false;
		}

		if (null == adapterlaft) {
			adapterlaft = new EvaluateKinderGartenAdapter(context,
					evaluateKinderGartenModel.evaluateList,
					evaluateKinderGartenModel.evaluateKey);
			listView.setAdapter(adapterlaft);
		} else {
			adapterlaft.upDataList(evaluateKinderGartenModel.evaluateList);
		}

		// The listener is set again on each refresh so it reads the current list.
		listView.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(PLA_AdapterView<?> parent,
					final View view, final int position, final long id) {
				// List positions are offset by one from list indices, so position 1 opens item 0.
				int i = position - 1;
				Map<String, Object> firstMap = new HashMap<String, Object>();
				firstMap.put("sourse", cate + "");
				// Key slots 2, 6, 4, 7 and 8 of evaluateKey fill userName, time, content, nail and
				// wall for the details screen.
				firstMap.put(
						"userName",
						(String) evaluateKinderGartenModel.evaluateList.get(i).get(
								evaluateKinderGartenModel.evaluateKey[2]));
				firstMap.put(
						"time",
						(String) evaluateKinderGartenModel.evaluateList.get(i).get(
								evaluateKinderGartenModel.evaluateKey[6]));
				firstMap.put(
						"content",
						(String) evaluateKinderGartenModel.evaluateList.get(i).get(
								evaluateKinderGartenModel.evaluateKey[4]));
				firstMap.put(
						"nail",
						(String) evaluateKinderGartenModel.evaluateList.get(i).get(
								evaluateKinderGartenModel.evaluateKey[7]));
				firstMap.put(
						"wall",
						(String) evaluateKinderGartenModel.evaluateList.get(i).get(
								evaluateKinderGartenModel.evaluateKey[8]));
				xinerWindowManager.WindowIntentForWard(getActivity(),
						YellowLeaveMessageWallDetailsActivity.class,
						XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true,
						firstMap);
			}
		});
		// Stops any gesture spinner and then shows the content layer (state 1).
		finishRefresh();
		loadControlUtil.loadLayer(1);
	}

	/**
	 * 构造请求参数
	 * 
	 * @return
	 */
	private Map<String, Object> addSendMap() {
		Map<String, Object> param2 = new HashMap<String, Object>();
		param2.put("user_name", user_name);
		param2.put("nid", nid);
		param2.put("contentText", contentText);
		// Shows the progress dialog for the post; OnSuccessResponse or OnFailedResponse with code
		// "1" hides it.
		handler.sendEmptyMessage(EVALUATEKINDERGARTEN_ACTIVITY_START_PROGRESSDIALOG_MSG);
		return param2;
	}

	/**
	 * 输入框监听
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Only IME_ACTION_SEND posts, and empty text is ignored; true is returned for every
		// action, so the event is always consumed.
		switch (actionId) {
		case EditorInfo.IME_ACTION_SEND:
			contentText = String.valueOf(sendEditText.getText());
			if (!TextUtils.isEmpty(contentText)) {
				sendEditText.setText("");
				Utils.hideKeyboard(context);
				Map<String, Object> param = addSendMap();
				evaluateKinderGartenSendModel.StartRequest(param);
			}
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		// A pull-down requests newest items with op "new" and empty paging keys, replacing the
		// list.
		op = "new";
		isDownRefresh = true;
		isUpRefresh = false;
		startID = "";
		startTime = "";
		isClear = Constant.isClear;
		Map<String, Object> param = addMap();
		evaluateKinderGartenModel.StartRequest(param);
		// Both spinners stop right after the request is sent; finishRefresh later posts another
		// stop.
		listView.stopRefresh();
		listView.stopLoadMore();
	}

	/**
	 * 上拉加载
	 */
	@Override
	public void onLoadMore() {
		// Paging runs only while more pages exist and the list is not empty. Otherwise the
		// footer is just stopped.
		if (!isComplete) {
			if (evaluateKinderGartenModel.evaluateList.size() > 0) {
				op = "old";
				isDownRefresh = false;
				isUpRefresh = true;
				// The last item supplies the next page's keys: with 10 items, index 9 gives
				// startID from key slot 0 and startTime from key slot 6.
				startID = (String) evaluateKinderGartenModel.evaluateList.get(
						evaluateKinderGartenModel.evaluateList.size() - 1)
						.get(evaluateKinderGartenModel.evaluateKey[0]);
				startTime = (String) evaluateKinderGartenModel.evaluateList.get(
						evaluateKinderGartenModel.evaluateList.size() - 1)
						.get(evaluateKinderGartenModel.evaluateKey[6]);
				// unClear makes the next page append to the current list.
				isClear = Constant.unClear;
				Map<String, Object> param = addMap();
				evaluateKinderGartenModel.StartRequest(param);
			} else {
				listView.stopLoadMore();
			}
		}
		listView.stopRefresh();
		listView.stopLoadMore();
	}

	/**
	 * 结束刷新或加载
	 */
	private void finishRefresh() {
		// Stops only the spinner of the gesture that started the load; with neither flag set
		// nothing is posted.
		if (isDownRefresh) {
			handler.sendEmptyMessage(LEAVEWORDWALL_ACTIVITY_REMOVE_DOWNREFRESH_MSG);
		} else if (isUpRefresh) {
			handler.sendEmptyMessage(LEAVEWORDWALL_ACTIVITY_REMOVE_PULLUPREFRESH_MSG);
		}
	}

	View.OnClickListener evaluateKinderGartenClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Fast double clicks are ignored.
			if (!Utils.isFastDoubleClick()) {
				switch (v.getId()) {
				case R.id.evaluate_kindergarten_parents_voice:// 家长留言
					// Each tab switch enlarges and colours its own label, greys the other, shows
					// the send bar only for social evaluations, resets paging, clears the list and
					// loads the first page of the chosen category.
					parentsVoiceText.setTextSize(16);
					parentsVoiceText.setTextColor(getResources().getColor(
							R.color.orange_backgroup_ff));
					socialAssessmentText.setTextSize(14);
					socialAssessmentText.setTextColor(getResources().getColor(
							R.color.gray_background_93));
					socialAssessmentSendLayout.setVisibility(View.GONE);
					cate = 0;
					op = "";
					startID = "";
					startTime = "";
					evaluateKinderGartenModel.evaluateList.clear();
					Map<String, Object> param = addMap();
					evaluateKinderGartenModel.StartRequest(param);

					break;
				case R.id.evaluate_kindergarten_social_assessment:// 社会评价
					socialAssessmentText.setTextSize(16);
					parentsVoiceText.setTextSize(14);
					socialAssessmentText.setTextColor(getResources().getColor(
							R.color.orange_backgroup_ff));
					parentsVoiceText.setTextColor(getResources().getColor(
							R.color.gray_background_93));
					socialAssessmentSendLayout.setVisibility(View.VISIBLE);
					cate = 1;
					op = "";
					startID = "";
					startTime = "";
					evaluateKinderGartenModel.evaluateList.clear();
					Map<String, Object> param1 = addMap();
					evaluateKinderGartenModel.StartRequest(param1);
					break;
				case R.id.evaluate_kindergarten_social_assessment_send_editText:
					Utils.showKeyboard(context);
					break;
				case R.id.evaluate_kindergarten_social_assessment_send_button:
					// Same as sending from the keyboard, except the keyboard is hidden before the
					// box is cleared.
					contentText = String.valueOf(sendEditText.getText());
					if (!TextUtils.isEmpty(contentText)) {
						Utils.hideKeyboard(context);
						sendEditText.setText("");
						Map<String, Object> param2 = addSendMap();
						evaluateKinderGartenSendModel.StartRequest(param2);
					}
					break;
				}
			}
		}
	};

	/**
	 * 消息处理
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Messages posted from the timer thread or by loadControlUtil are handled here on the
			// handler's thread.
			switch (msg.what) {
			case EVALUATEKINDERGARTEN_ACTIVITY_START_PROGRESSDIALOG_MSG:
				// 显示等待提示框
				myProgressDialog.show();
				break;
			case EVALUATEKINDERGARTEN_ACTIVITY_REMOVE_PROGRESSDIALOG_MSG:
				// 隐藏等待提示框
				if (myProgressDialog.isShowing()) {
					myProgressDialog.dismiss();
				}
				break;
			// Expects msg.obj to be the String to toast.
			case EVALUATEKINDERGARTEN_ACTIVITY_JSON_FAILED_MSG:
				// 隐藏等待提示框
				if (myProgressDialog.isShowing()) {
					myProgressDialog.dismiss();
				}
				String reMsg = (String) msg.obj;
				Utils.showToast(context, reMsg);
				break;
			case LEAVEWORDWALL_ACTIVITY_REMOVE_DOWNREFRESH_MSG:
				listView.stopRefresh();
				break;
			case LEAVEWORDWALL_ACTIVITY_REMOVE_PULLUPREFRESH_MSG:
				listView.stopLoadMore();
				break;
			// Resets paging and reloads the first page of the current cate.
			case LOAD_MSG:
				if (evaluateKinderGartenModel.evaluateList.size() > 0) {
					evaluateKinderGartenModel.evaluateList.clear();
				}
				op = "";
				startID = "";
				startTime = "";
				isClear = Constant.isClear;
				Map<String, Object> param = addMap();
				evaluateKinderGartenModel.StartRequest(param);
				break;
			case LAZY_LOADING_MSG:
				initData();
				break;
			}
		}
	};
	/**
	 * Message codes 1 to 7 must stay distinct, counting LOAD_MSG (6) declared below.
	 */
	private final int EVALUATEKINDERGARTEN_ACTIVITY_START_PROGRESSDIALOG_MSG = 1;// 显示等待提示框
	private final int EVALUATEKINDERGARTEN_ACTIVITY_REMOVE_PROGRESSDIALOG_MSG = 2;// 隐藏等待提示框
	private final int EVALUATEKINDERGARTEN_ACTIVITY_JSON_FAILED_MSG = 3;
	private static final int LEAVEWORDWALL_ACTIVITY_REMOVE_DOWNREFRESH_MSG = 4; // 停止下拉刷新消息标识
	private static final int LEAVEWORDWALL_ACTIVITY_REMOVE_PULLUPREFRESH_MSG = 5; // 停止上拉加载消息标识
	private final int LAZY_LOADING_MSG = 7;

	// 等待提示框
	private MyProgressDialog myProgressDialog;

	private LoadControlUtil loadControlUtil;
	private final static int LOAD_MSG = 6; // 主动加载消息标识
}
