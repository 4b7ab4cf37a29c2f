/*
 * Shows one author's article list, taking the author id, name and profile fields from the intent
 * parameters. Data comes from ExpertArticleModel, which calls back through OnSuccessResponse and
 * OnFailedResponse. Paging works by keyset: a fresh load or a header pull sends op "new" with
 * empty start values, and a footer pull sends op "old" with the id and time of the last loaded
 * article. LoadControlUtil switches between the loading and content layouts, and it asks for a
 * reload through the handler's LOAD_MSG. Tapping an article opens ReadDetailActivity with that
 * row's fields.
 */
package cn.com.evrilor.happy.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.com.selsabex.pull_to_refresh.PullToRefreshView;
import cn.com.evrilor.R;
import cn.com.evrilor.happy.adapter.PersonalArticleAdapter;
import cn.com.evrilor.happy.model.ExpertArticleModel;
import cn.com.evrilor.in.ActivityInterface;
import cn.com.evrilor.in.ServerResponse;
import cn.com.evrilor.utils.AbsListViewBaseActivity;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.LoadControlUtil;
import cn.com.evrilor.utils.MyProgressDialog;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.Utils;

import com.minerix.xiner.uibind.ViewInject;
import com.minerix.xiner.uibind.XinerActivity;
import com.minerix.xiner.window.XinerWindowManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class PersonalArticleActivity extends AbsListViewBaseActivity implements
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener, ActivityInterface,
		ServerResponse {
	@ViewInject(click = "personalArticleClick", id = R.id.title_left_imageButton)
	private ImageButton backBtn;
	@ViewInject(click = "personalArticleClick", id = R.id.title_right_imageButton)
	private ImageButton addBtn;
	@ViewInject(id = R.id.title_main_textView)
	private MyTextView title;
	@ViewInject(id = R.id.title_bottom_line)
	private View titleLine;
	@ViewInject(id = R.id.expert_article_pulltorefreshview)
	private PullToRefreshView expert_article_pulltorefreshview;
	/**
	 * Paging cursor: the id and time of the last article shown, empty when loading from the start.
	 */
	private String startID = "";
	private String startTime = "";
	private String op = Constant.OP_NEW;
	/**
	 * Set to true once the server says there are no further pages; after that a footer pull sends
	 * no request.
	 */
	private boolean isComplete = false;
	/**
	 * These flags record which pull started the current request, so that finishRefresh completes
	 * only that indicator.
	 */
	private boolean isDownRefresh = false;
	private boolean isMore = false;
	@ViewInject(id = R.id.my_subscibe_contentLayout)
	private RelativeLayout content_layout;
	@ViewInject(id = R.id.my_subscibe_loading_layout)
	private RelativeLayout loading_layout;
	private final int SHOW_DIALOG_MSG = 0;
	private final int FINISH_DIALOG_MSG = 1;
	private final int FAMILY_MANAGE_ACTIVITY_JSON_FAILED_MSG = 3;
	private final int LOAD_MSG = 4;
	private MyProgressDialog myProgressDialog = null;
	private PersonalArticleAdapter subscibeAdapter;
	@ViewInject(id = R.id.my_subscibe_listview, itemClick = "personalArticleItemClick")
	private ListView articleListView;
	private ExpertArticleModel expertArticleModel;
	private String uid;
	private String name;
	private XinerWindowManager xinerWindowManager;
	private LoadControlUtil loadControlUtil;
	private String headUrl;
	private String source;
	private String titles;
	private String subs;
	private String intro;
	private String issub;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_expert_article);
		xinerWindowManager = XinerWindowManager.create(this);
		XinerActivity.initInjectedView(this);
		// mainListView must be assigned before any response arrives, because adapterChoose casts
		// it to set the adapter.
		mainListView = articleListView;
		initView();
		initData();
	}

	@Override
	public void initView() {
		title.setVisibility(View.VISIBLE);
		titleLine
				.setBackgroundColor(getResources().getColor(R.color.gray_background_e1));
		backBtn.setBackgroundResource(R.drawable.back_white_title_selector);
		backBtn.setVisibility(View.VISIBLE);
		addBtn.setBackgroundResource(R.drawable.contact_selector);
		addBtn.setVisibility(View.VISIBLE);
		// Only uid and name are used on this screen; headUrl, source, titles, subs, intro and
		// issub are read in and stored without further use here.
		Map<String, Object> map = xinerWindowManager.getIntentParam(this);
		uid = (String) map.get("uid");
		name = (String) map.get("name");
		headUrl = (String) map.get("headUrl");
		source = (String) map.get("source");
		titles = (String) map.get("title");
		subs = (String) map.get("subs");
		intro = (String) map.get("intro");
		issub = (String) map.get("issub");
		title.setText(name + "的文章");
		loadControlUtil = new LoadControlUtil(this, content_layout,
				loading_layout, handler, LOAD_MSG);
		expert_article_pulltorefreshview.setOnHeaderRefreshListener(this);
		expert_article_pulltorefreshview.setOnFooterRefreshListener(this);
	}

	@Override
	public void initData() {
		loadControlUtil.loadLayer(0);
		// The first load clears both pull flags, so finishRefresh leaves both indicators alone for
		// this request.
		isMore = false;
		isDownRefresh = false;
		getExpertArticle();
	}

	public void personalArticleItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Article fields are read by key index: [0] id, [3] time, [6] author name, [2] title.
		// onFooterRefresh uses the same indices for its cursor.
		String readId = (String) expertArticleModel.articleList.get(position)
				.get(expertArticleModel.articleKey[0]);
		String time = (String) expertArticleModel.articleList.get(position)
				.get(expertArticleModel.articleKey[3]);
		String expertName = (String) expertArticleModel.articleList.get(
				position).get(expertArticleModel.articleKey[6]);
		// The thumbnail is the author's 70 by 70 avatar, built from uid, not from the article.
		String attachment = Utils.getAvatarDataUrl(this,uid, 70, 70);
		String title = (String) expertArticleModel.articleList.get(position)
				.get(expertArticleModel.articleKey[2]);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("id", readId);
		map.put("uid", uid);
		map.put("time", time);
		map.put("cateid", "2");
		map.put("title", title);
		map.put("attachment", attachment);
		map.put("uname", expertName);		
		xinerWindowManager.WindowIntentForWard(this, ReadDetailActivity.class,
				XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true, map);
	}
	private void getExpertArticle() {
		// A new model is created and listened to on every full load, so paging restarts from the
		// newest articles. This request carries no isClear value.
		expertArticleModel = new ExpertArticleModel(this);
		expertArticleModel.addResponseListener(this);
		startID = "";
		startTime = "";
		op = Constant.OP_NEW;
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("op", op);
		paramsMap.put("startID", startID);
		paramsMap.put("startTime", startTime);
		paramsMap.put("uid", uid);
		expertArticleModel.StartRequest(paramsMap);
	}

	/**
	 * When neither flag is set, as on the first load or a LOAD_MSG retry, no indicator is
	 * completed.
	 */
	private void finishRefresh() {
		if (isDownRefresh) {
			expert_article_pulltorefreshview.onHeaderRefreshComplete();
		} else if (isMore) {
			expert_article_pulltorefreshview.onFooterRefreshComplete();
		}
	}

	public void personalArticleClick(View v) {
		// Taps that come too fast after the previous one are dropped. Both title buttons go back.
		if (!Utils.isFastDoubleClick()) {
			switch (v.getId()) {
			case R.id.title_left_imageButton:
				backToParent();
				break;
			case R.id.title_right_imageButton:
				backToParent();
				break;
			default:
				break;
			}
		}
	}

	private void backToParent() {
		xinerWindowManager.WindowBack(this, XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed and treated like the back button. Other keys fall through to
		// the superclass.
		boolean ret = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backToParent();
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	private void adapterChoose() {
		// The model's nextDataList being "1" means more pages exist: the footer is shown and
		// paging stays open. Any other value removes the footer and sets isComplete.
		if ("1".equals(expertArticleModel.nextDataList)) {
			expert_article_pulltorefreshview.showFooterView();
			isComplete = false;
		} else {
			expert_article_pulltorefreshview.removeFooterView();
			isComplete = true;
		}
		// The adapter is created once; later pages and refreshes only hand it the model's current
		// list.
		if (subscibeAdapter == null) {
			subscibeAdapter = new PersonalArticleAdapter(this,expertArticleModel.articleList, expertArticleModel.articleKey,imageLoader);
			((ListView) mainListView).setAdapter(subscibeAdapter);
		} else {
			subscibeAdapter.updateList(expertArticleModel.articleList);
		}
		loadControlUtil.loadLayer(1);
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		if (!isComplete) {
			// The cursor comes from the last row. For example, if 20 articles are loaded, row 19's
			// id and time are sent with op "old" and isClear set to unClear, which appends older
			// articles.
			startID = (String) expertArticleModel.articleList.get(
					expertArticleModel.articleList.size() - 1).get(
					expertArticleModel.articleKey[0]);
			startTime = (String) expertArticleModel.articleList.get(
					expertArticleModel.articleList.size() - 1).get(
					expertArticleModel.articleKey[3]);
			op = "old";
			isMore = true;
			isDownRefresh = false;
			isClear = Constant.unClear;
			Map<String, Object> paramsMap = new HashMap<String, Object>();
			paramsMap.put("op", op);
			paramsMap.put("startID", startID);
			paramsMap.put("uid", uid);
			paramsMap.put("startTime", startTime);
			paramsMap.put("isClear", isClear);
			expertArticleModel.StartRequest(paramsMap);
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// A header pull clears the cursor and sends op "new" with isClear set to isClear on the
		// existing model, so the list starts again from the newest article.
		startID = "";
		startTime = "";
		op = "new";
		isMore = false;
		isDownRefresh = true;
		isClear = Constant.isClear;
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("op", op);
		paramsMap.put("uid", uid);
		paramsMap.put("startID", startID);
		paramsMap.put("startTime", startTime);
		paramsMap.put("isClear", isClear);
		expertArticleModel.StartRequest(paramsMap);
	}

	private String isClear = "";

	@Override
	public void OnFailedResponse(int errorNo, String strMsg, String code)
			throws JSONException {
		// The "NetworkNotConnect" message selects loading-layer state 2; any other failure selects
		// state 4. The pull indicator is completed in both cases.
		if ("NetworkNotConnect".equals(strMsg)) {
			loadControlUtil.loadLayer(2);
		} else {
			loadControlUtil.loadLayer(4);
		}
		finishRefresh();
	}

	@Override
	public void OnSuccessResponse(String code) throws JSONException {
		// An empty or null list forces nextDataList to "0" and shows an empty-state message
		// instead of calling adapterChoose.
		if (expertArticleModel.articleList == null
				|| expertArticleModel.articleList.size() == 0) {
			expertArticleModel.nextDataList = "0";
			loadControlUtil.loadLayer(5, 0, "暂无数据", "");
		} else {
			adapterChoose();
		}
		finishRefresh();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case SHOW_DIALOG_MSG:
				// The progress dialog is created on first use and reused after that.
				if (myProgressDialog == null) {
					myProgressDialog = new MyProgressDialog(
							PersonalArticleActivity.this, true);
				}
				myProgressDialog.show();
				break;
			case FINISH_DIALOG_MSG:
				if (myProgressDialog != null && myProgressDialog.isShowing()) {
					myProgressDialog.dismiss();
				}
				break;
			case FAMILY_MANAGE_ACTIVITY_JSON_FAILED_MSG:
				String errorString = (String) msg.obj;
				Utils.showToast(PersonalArticleActivity.this, errorString);
				break;
			// LOAD_MSG reloads from scratch through getExpertArticle, which resets the cursor and
			// creates a new model.
			case LOAD_MSG:
				getExpertArticle();
				break;
			default:
				break;
			}
		};
	};
}
