/*
 * Shows the comment list for the item given by the intent's "pid" and "module", pages through it,
 * and lets the user post a new comment. A pull-down reloads from the start, and a pull-up asks for
 * entries after the last loaded item. Both kinds of refresh write the shared paging fields (op,
 * startID, startTime, isClear), which addParamsMap reads into each request. Results from both
 * models arrive in OnSuccessResponse or OnFailedResponse and are told apart by the code
 * "CommentList" or "SubComment". A successful post adds a local entry at the top and bumps the
 * title count instead of reloading.
 */
package cn.com.evrilor.happy.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.com.selsabex.pull_to_refresh.PullToRefreshView;
import cn.com.evrilor.R;
import cn.com.evrilor.happy.adapter.CommentAdapter;
import cn.com.evrilor.happy.model.CommentModel;
import cn.com.evrilor.happy.model.SubmitCommentModel;
import cn.com.evrilor.in.ActivityInterface;
import cn.com.evrilor.in.ServerResponse;
import cn.com.evrilor.utils.AbsListViewBaseActivity;
import cn.com.evrilor.utils.CircleImageViewOptions;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.LoadControlUtil;
import cn.com.evrilor.utils.MyProgressDialog;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.Utils;

import com.minerix.xiner.bitmap.core.ImageLoader;
import com.minerix.xiner.uibind.ViewInject;
import com.minerix.xiner.uibind.XinerActivity;
import com.minerix.xiner.window.XinerWindowManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * 功能：评论详情
 */
public class CommentDetailActivity extends AbsListViewBaseActivity implements PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener, ActivityInterface, ServerResponse {

	@ViewInject(id = R.id.title_main_textView)
	private MyTextView title;
	@ViewInject(click = "commentDetailClick", id = R.id.title_left_imageButton)
	private ImageButton backBtn;
	@ViewInject(id = R.id.comment_detail_list)
	private ListView readListView;
	/**
	 * Rebuilt by each getCommentData call, but reused by pull-down and pull-up, which call
	 * addParamsMap directly; its commentList backs the adapter.
	 */
	private CommentModel commentModel;
	private SubmitCommentModel submitCommentModel;
	private CommentAdapter commentAdapter;
	private MyProgressDialog myProgressDialog = null;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Empty startID and startTime with OP_NEW ask for the first page; onFooterRefresh fills them
	 * from the last loaded item.
	 */
	private String startID = "";
	private String startTime = "";
	private String op = Constant.OP_NEW;
	/**
	 * Set by initList when the server reports no next page; while true, pull-up sends no request.
	 */
	private boolean isComplete = false;
	/**
	 * Only one of these two is set per refresh, so finishRefresh closes the matching indicator;
	 * the first load sets neither.
	 */
	private boolean isDownRefresh = false;
	private boolean isMore = false;
	private String module, pid;
	private String content, comments;

	// 当前评论数量
	private int commentNum;
	@ViewInject(id = R.id.comment_detail_pulltorefreshview)
	private PullToRefreshView comment_detail_pulltorefreshview;
	@ViewInject(id = R.id.comment_detail_loading_layout)
	private RelativeLayout loading_layout;
	@ViewInject(id = R.id.comment_detail_content_layout)
	private RelativeLayout content_layout;
	private LoadControlUtil loadControlUtil;
	protected CircleImageViewOptions circleImageViewOptions = CircleImageViewOptions.getInstance();
	@ViewInject(id = R.id.send_btn, click = "commentDetailClick")
	private MyTextView send_btn;
	@ViewInject(id = R.id.post_comment)
	private EditText comment;
	@ViewInject(id = R.id.no_comment_reminder)
	private MyTextView no_comment_reminder;
	@ViewInject(id = R.id.title_bottom_line)
	private View titleLine;
	@ViewInject(id = R.id.main_layout)
	private View main_layout;

	private XinerWindowManager xinerWindowManager;
	/**
	 * Empty on the first load, Constant.isClear on pull-down and Constant.unClear on pull-up.
	 */
	private String isClear = "";

	private final int SHOW_DIALOG_MSG = 0;
	private final int FINISH_DIALOG_MSG = 1;
	private final int FAMILY_MANAGE_ACTIVITY_JSON_FAILED_MSG = 3;
	private final int LOAD_MSG = 4;

	/**
	 * Handler() binds to the looper of the thread that creates the activity, so these cases run on
	 * that thread in the order they were queued.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_DIALOG_MSG:
				if (myProgressDialog == null) {
					myProgressDialog = new MyProgressDialog(CommentDetailActivity.this, true);
				}
				myProgressDialog.show();
				break;
			case FINISH_DIALOG_MSG:
				if (myProgressDialog != null && myProgressDialog.isShowing()) {
					myProgressDialog.dismiss();
				}
				break;
			// msg.obj must be a String here or the cast throws.
			case FAMILY_MANAGE_ACTIVITY_JSON_FAILED_MSG:
				Utils.showToast(CommentDetailActivity.this, (String) msg.obj);
				break;
			// loadControlUtil is given this handler and LOAD_MSG, so this case re-runs the list
			// request.
			case LOAD_MSG:
				getCommentData();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment_detail);
		XinerActivity.initInjectedView(this);
		// initList and insertJustNowComment cast mainListView back to ListView, so it must hold
		// readListView before they run.
		mainListView = readListView;
		xinerWindowManager = XinerWindowManager.create(this);
		initView();
		initData();
	}

	@Override
	public void initView() {
		titleLine.setBackgroundColor(getResources().getColor(R.color.gray_background_e1));
		Map<String, Object> map = xinerWindowManager.getIntentParam(this);
		pid = (String) map.get("pid");
		module = (String) map.get("module");
		comments = (String) map.get("comments");
		// Throws NumberFormatException if "comments" is missing or not an integer; for "12" the
		// title becomes "12条评论".
		commentNum = Integer.parseInt(comments);
		
		title.setVisibility(View.VISIBLE);
		title.setText(comments + "条评论");
		title.setTextColor(getResources().getColor(R.color.gray_background_36));
		
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setBackgroundResource(R.drawable.back_white_title_selector);

		comment_detail_pulltorefreshview.setOnHeaderRefreshListener(this);
		comment_detail_pulltorefreshview.setOnFooterRefreshListener(this);
		loadControlUtil = new LoadControlUtil(this, content_layout, loading_layout, handler, LOAD_MSG);
	}

	@Override
	public void initData() {
		// Layer 0 is shown before the first request; initList switches to layer 1 once data is
		// bound.
		loadControlUtil.loadLayer(0);
		isMore = false;
		isDownRefresh = false;
		getCommentData();
	}

	/**
	 * Registers this activity for responses, then sends the request built from the current paging
	 * fields.
	 */
	private void getCommentData() {
		commentModel = new CommentModel(this);
		commentModel.addResponseListener(this);
		addParamsMap();
	}

	private void addParamsMap() {
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("module", module);
		paramsMap.put("pid", pid);
		paramsMap.put("op", op);
		paramsMap.put("startID", startID);
		paramsMap.put("isClear", isClear);
		paramsMap.put("startTime", startTime);
		commentModel.StartRequest(paramsMap);
	}

	private void finishRefresh() {
		if (isDownRefresh) {
			comment_detail_pulltorefreshview.onHeaderRefreshComplete();
		} else if (isMore) {
			comment_detail_pulltorefreshview.onFooterRefreshComplete();
		}
	}

	private void initList() {
		// Only "1" keeps the footer and further paging; any other value, null included, ends
		// paging.
		if ("1".equals(commentModel.nextDataList)) {
			comment_detail_pulltorefreshview.showFooterView();
			isComplete = false;
		} else {
			comment_detail_pulltorefreshview.removeFooterView();
			isComplete = true;
		}
		// The adapter is built once; later results only replace its list.
		if (commentAdapter == null) {
			commentAdapter = new CommentAdapter(this, commentModel.commentList, commentModel.commentKey, imageLoader,
					main_layout);
			((ListView) mainListView).setAdapter(commentAdapter);
		} else {
			commentAdapter.updateList(commentModel.commentList);
		}
		if (commentModel.commentList != null && commentModel.commentList.size() < 1) {
			no_comment_reminder.setVisibility(View.VISIBLE);
		} else {
			no_comment_reminder.setVisibility(View.GONE);
		}
		loadControlUtil.loadLayer(1);
	}

	public void commentDetailClick(View v) {
		// Clicks that come too fast after the previous one are dropped.
		if (!Utils.isFastDoubleClick()) {
			switch (v.getId()) {
			case R.id.title_left_imageButton:
				backToParent();
				break;
			case R.id.send_btn:
				sendComment();
				// sendComment has already read the text into content, so clearing here does not
				// affect the request; the field is cleared even when the text was blank.
				comment.setText("");
				break;

			}
		}
	}

	private void sendComment() {
		content = comment.getText().toString().trim();
		// trim() first, so text made only of spaces counts as empty.
		if (TextUtils.isEmpty(content)) {
			Utils.showToast(this, "内容不能为空！");
		} else {
			// SHOW and FINISH are queued back to back and handled in that order, right after
			// StartRequest returns.
			handler.sendEmptyMessage(SHOW_DIALOG_MSG);
			submitCommentModel = new SubmitCommentModel(this);
			submitCommentModel.addResponseListener(this);
			Map<String, Object> paramsMap = new HashMap<String, Object>();
			paramsMap.put("pid", pid);
			paramsMap.put("content", content);
			paramsMap.put("module", module);
			submitCommentModel.StartRequest(paramsMap);
			handler.sendEmptyMessage(FINISH_DIALOG_MSG);
		}
	}

	/**
	 * Builds the entry from content cached by sendComment, Constant.ME, the user's avatar and the
	 * "just now" label, using commentKey slots 2 to 5.
	 */
	private void insertJustNowComment() {
		String headImgUrl = Utils.getAvatarUrl(this, Constant.UID, 120, 120);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(commentModel.commentKey[2], content);
		map.put(commentModel.commentKey[3], Constant.ME);
		map.put(commentModel.commentKey[5], headImgUrl);
		map.put(commentModel.commentKey[4], getString(R.string.just_now));
		// Index 0 puts the new comment first; the list is then scrolled to it.
		commentModel.commentList.add(0, map);
		if (commentAdapter == null) {
			commentAdapter = new CommentAdapter(this, commentModel.commentList, commentModel.commentKey, imageLoader,
					main_layout);
			((ListView) mainListView).setAdapter(commentAdapter);
		} else {
			commentAdapter.updateList(commentModel.commentList);
		}
		((ListView) mainListView).requestFocusFromTouch();
		((ListView) mainListView).setSelection(0);

	}

	/**
	 * Used by both the title back button and the hardware back key.
	 */
	private void backToParent() {
		xinerWindowManager.WindowBack(this, XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true stops the default back handling, so the push-right animation is used.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backToParent();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		if (!isComplete) {
			// The last item's commentKey[0] and commentKey[6] become the cursor; with op "old" the
			// next page follows that item.
			startID = (String) commentModel.commentList.get(commentModel.commentList.size() - 1).get(
					commentModel.commentKey[0]);
			startTime = (String) commentModel.commentList.get(commentModel.commentList.size() - 1).get(
					commentModel.commentKey[6]);
			op = "old";
			isMore = true;
			isDownRefresh = false;
			isClear = Constant.unClear;
			addParamsMap();
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Clearing the cursor with op "new" asks the server for the newest page again.
		startID = "";
		startTime = "";
		op = "new";
		isMore = false;
		isDownRefresh = true;
		isClear = Constant.isClear;
		addParamsMap();
	}

	@Override
	public void OnFailedResponse(int errorNo, String strMsg, String code) throws JSONException {
		// The network check comes before the code check, so with no connection any request shows
		// layer 2; failures with other codes only end the refresh.
		if ("NetworkNotConnect".equals(strMsg)) {
			loadControlUtil.loadLayer(2);
		} else {
			if ("CommentList".equals(code)) {
				loadControlUtil.loadLayer(4);
			} else if ("SubComment".equals(code)) {
				Utils.showToast(this, strMsg);
				// A failed post shows the server message and returns to the content layer.
				loadControlUtil.loadLayer(1);
			}
		}
		finishRefresh();
	}

	@Override
	public void OnSuccessResponse(String code) throws JSONException {
		if ("CommentList".equals(code)) {
			// With an empty or null list, initList is skipped and layer 5 shows "暂无数据".
			if (commentModel.commentList != null && commentModel.commentList.size() != 0) {
				initList();
			} else {
				loadControlUtil.loadLayer(5, 0, "暂无数据", "");
				commentModel.nextDataList = "0";
			}
		} else if ("SubComment".equals(code)) {
			insertJustNowComment();
			// The count grows locally by one per successful post; e.g. "12" becomes "13条评论".
			commentNum++;	
			title.setText(commentNum + "条评论");
		}
		// Runs after both response codes, so a pending pull indicator is always closed.
		finishRefresh();
	}

}
