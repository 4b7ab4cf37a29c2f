/*
 * Shows the record list of one user: the signed-in user when no uid arrives in the window
 * parameters, otherwise the contact whose uid was passed in. onCreate injects the views and then
 * runs initView. initView reads the uid, sets the title and avatar and builds a LoadControlUtil.
 * initData then creates the model and sends the first request. The model answers through
 * OnSuccessResponse or OnFailedResponse, and each of these picks the loading layer to show.
 * LoadControlUtil is also given the handler and message code 4, and when that message arrives the
 * request is sent again.
 */
package cn.com.evrilor.family.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import cn.com.evrilor.BaseActivity;
import cn.com.evrilor.R;
import cn.com.evrilor.family.adapter.InformArchivesAdapter;
import cn.com.evrilor.family.model.InformArchivesModel;
import cn.com.evrilor.in.ActivityInterface;
import cn.com.evrilor.in.ServerResponse;
import cn.com.evrilor.utils.CircleImageViewOptions;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.ContastUtil;
import cn.com.evrilor.utils.LoadControlUtil;
import cn.com.evrilor.utils.MyListView;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.Utils;

import com.minerix.xiner.bitmap.core.DisplayImageOptions;
import com.minerix.xiner.bitmap.core.ImageLoader;
import com.minerix.xiner.http.XinerHttp;
import com.minerix.xiner.uibind.ViewInject;
import com.minerix.xiner.uibind.XinerActivity;
import com.minerix.xiner.window.XinerWindowManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class InformArchivesActivity extends BaseActivity implements
		ActivityInterface, ServerResponse {
	/**
	 * Created in onCreate before initView, because getIntentData reads the incoming parameters
	 * through it.
	 */
	private XinerWindowManager xinerWindowManager;
	/**
	 * Serves both as the incoming parameter map and as the outgoing request map. getIntentData
	 * replaces it with whatever the window manager returns, and getMyRecordData fills it and then
	 * empties it.
	 */
	private Map<String, Object> intentMap = new HashMap<String, Object>();
	/**
	 * Empty until getIntentData runs. It becomes Constant.UID when no uid was passed in.
	 */
	private String uid = "";
	private XinerHttp xinerHttp = new XinerHttp(this);
	@ViewInject(click = "InformArchivesClick", id = R.id.title_left_imageButton)
	private ImageButton backBtn;
	@ViewInject(id = R.id.name_title_main_textView)
	private MyTextView title;
	@ViewInject(id = R.id.inform_archives_scroll_layout)
	private ScrollView informArchivesScrolLayout;
	@ViewInject(id = R.id.personal_record_list)
	private MyListView personalRecordList;
	@ViewInject(id = R.id.inform_archives_name)
	private MyTextView informArchivesName;
	@ViewInject(id = R.id.inform_archives_image)
	private ImageView informArchivesImage;
	@ViewInject(click = "InformArchivesClick", id = R.id.inform_archives_loading_layout)
	private RelativeLayout informArchivesLoadingLayout;
	@ViewInject(id = R.id.details_loading_text)
	private MyTextView detailsLoadingText;

	private LoadControlUtil loadControlUtil;
	private ContastUtil contastUtil;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	protected CircleImageViewOptions circleImageViewOptions = CircleImageViewOptions
			.getInstance();
	private DisplayImageOptions options;
	private InformArchivesAdapter recordAdapter;
	private InformArchivesModel archiveModel;

	/**
	 * The same code is handed to LoadControlUtil and matched in the handler, so the two must stay
	 * equal.
	 */
	private final int INFORM_ARCHIVES_LOAD_MSG = 4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_inform_archives);
		// Fills the @ViewInject fields. initView uses them, so this call has to come first.
		XinerActivity.initInjectedView(this);
		xinerWindowManager = XinerWindowManager.create(this);
		initView();
		initData();
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case INFORM_ARCHIVES_LOAD_MSG:
				getMyRecordData();// 重新加载数据
				break;

			default:
				break;
			}
		}

	};

	@Override
	public void initView() {
		title.setVisibility(View.VISIBLE);
		options = circleImageViewOptions.getOptionsHead(true);
		backBtn.setBackgroundResource(R.drawable.back_xiner_click_file);
		backBtn.setVisibility(View.VISIBLE);
		contastUtil = new ContastUtil(this);
		// Must run after contastUtil is created, which getIntentData uses, and before the avatar
		// URL is built, so that uid already holds the chosen user.
		getIntentData();
		loadControlUtil = new LoadControlUtil(this, informArchivesScrolLayout,
				informArchivesLoadingLayout, handler, INFORM_ARCHIVES_LOAD_MSG);
		// The avatar is requested at 120 by 120 for the resolved uid.
		String headUrl = Utils.getAvatarUrl(this, uid, 120, 120);
		imageLoader.displayImage(headUrl, informArchivesImage, options);
	}

	/**
	 * 接收数据
	 */
	private void getIntentData() {
		intentMap = xinerWindowManager.getIntentParam(this);
		// When the window manager returns null, uid keeps its empty initial value and no title
		// text is set.
		if (intentMap != null) {
			uid = (String) intentMap.get("uid");
			// A missing or empty uid means the user's own records: uid falls back to Constant.UID
			// and the title is fixed. Otherwise the name that contastUtil returns for field 1
			// fills both the name view and the title; for example, a name "A" gives the title
			// "A的档案".
			if (TextUtils.isEmpty(uid)) {
				uid = Constant.UID;
				title.setText("我的档案");
			} else {
				String name = contastUtil.getContastInfo(uid, 1);
				informArchivesName.setText(name);
				title.setText(name + "的档案");
			}
		}
	}

	@Override
	public void initData() {
		archiveModel = new InformArchivesModel(this);
		archiveModel.addResponseListener(this);// 添加监听
		getMyRecordData();
	}

	/**
	 * 获取服务器数据
	 */
	private void getMyRecordData() {
		// Layer 0 is shown first. When the device is offline it is replaced at once by layer 2 and
		// no request is sent.
		loadControlUtil.loadLayer(0);
		if (!xinerHttp.isOnline(this)) {
			loadControlUtil.loadLayer(2);
		} else {
			// uid is added just before the request and the map is cleared right after it. This
			// keeps the next request free of leftover keys, but it also drops the incoming window
			// parameters.
			intentMap.put("uid", uid);
			archiveModel.StartRequest(intentMap);
			intentMap.clear();
		}
	}

	private void adapterChoose() {
		// The first successful load creates the adapter and attaches it. Later loads push the new
		// list into that same adapter, so the list view keeps one adapter.
		if (recordAdapter == null) {
			recordAdapter = new InformArchivesAdapter(this,
					archiveModel.getList(), false);
			personalRecordList.setAdapter(recordAdapter);
		} else {
			recordAdapter.upDataList(archiveModel.getList());
		}
	}

	/**
	 * @return void
	 * @Description:点击事件集合
	 */
	public void InformArchivesClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_imageButton:
			backToParent();
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backToParent();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void backToParent() { // 返回上一级目录
		xinerWindowManager.WindowBack(this, XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT);
	}

	@Override
	public void OnFailedResponse(int errorNo, String strMsg, String code)
			throws JSONException {
		// The model's "NetworkNotConnect" message leads to layer 2, the same layer as the offline
		// check; any other failure leads to layer 4.
		if ("NetworkNotConnect".equals(strMsg)) {
			loadControlUtil.loadLayer(2);
		} else {
			loadControlUtil.loadLayer(4);
		}
	}

	@Override
	public void OnSuccessResponse(String code) throws JSONException {
		// A non-empty list is bound and layer 1 is shown. A null or empty list shows layer 5 with
		// the no-record string.
		if (archiveModel.getList() != null && archiveModel.getList().size() > 0) {
			adapterChoose();
			loadControlUtil.loadLayer(1);
		} else {
			loadControlUtil.loadLayer(5, 0,
					getString(R.string.lazy_no_recordStr), "");
		}
	}
}
