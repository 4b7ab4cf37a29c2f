/*
 * Lists kindergartens that have sent messages and opens a conversation with the one tapped.
 * initData shows the loading layer, clears the model's list and starts a request. The model fills
 * that list and calls back: an empty list shows a no-data layer, and a non-empty one is bound to
 * the adapter. LoadControlUtil is given the handler and LOAD_MSG, and a message with that code
 * reruns initData. Tapping an item clears its unread marker through NewMsgUtil and on the bean
 * before the dialogue screen opens.
 */
package cn.com.evrilor.baby_kindergarten.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.com.evrilor.R;
import cn.com.evrilor.baby_kindergarten.adapter.KinderGartenHaveXinerAdapter;
import cn.com.evrilor.baby_kindergarten.model.HaveXinerListModel;
import cn.com.evrilor.baby_kindergarten.protocol.HaveXinerListAdapterBean;
import cn.com.evrilor.in.ActivityInterface;
import cn.com.evrilor.in.ServerResponse;
import cn.com.evrilor.utils.AbsListViewBaseActivity;
import cn.com.evrilor.utils.LoadControlUtil;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.NewMsgUtil;
import cn.com.evrilor.utils.Utils;

import com.minerix.xiner.uibind.ViewInject;
import com.minerix.xiner.uibind.XinerActivity;
import com.minerix.xiner.window.XinerWindowManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * 园所有信儿：已关注幼儿园的来信列表，点击进入与该园的对话
 */
public class KinderGartenHaveXinerActivity extends AbsListViewBaseActivity implements ActivityInterface, ServerResponse {

	@ViewInject(id = R.id.title_main_textView)
	private MyTextView title;
	@ViewInject(id = R.id.title_left_imageButton, click = "haveXinerClick")
	private ImageView backButton;
	@ViewInject(id = R.id.have_xiner_content_layout)
	private RelativeLayout contentLayout;
	@ViewInject(id = R.id.have_xiner_loading_layout)
	private RelativeLayout loadingLayout;
	@ViewInject(id = R.id.have_xiner_list_view, itemClick = "haveXinerItemClick")
	private ListView haveXinerListView;

	private XinerWindowManager xinerWindowManager;
	private LoadControlUtil loadControlUtil;
	private HaveXinerListModel haveXinerListModel;
	private KinderGartenHaveXinerAdapter adapter;

	/**
	 * Must equal the code given to LoadControlUtil, because handleMessage reloads only for this
	 * what value.
	 */
	private final int LOAD_MSG = 0;
	/** 加载失败后点击重新加载 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == LOAD_MSG) {
				initData();
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kindergarten_have_xiner);
		XinerActivity.initInjectedView(this);
		xinerWindowManager = XinerWindowManager.create(this);
		// Hands this list view to the base class field before initView and initData run.
		mainListView = haveXinerListView;
		initView();
		initData();
	}

	@Override
	public void initView() {
		title.setVisibility(View.VISIBLE);
		title.setText(R.string.kinder_have_xiner_title_str);
		backButton.setVisibility(View.VISIBLE);
		backButton.setBackgroundResource(R.drawable.back_xiner_click_file);
		loadControlUtil = new LoadControlUtil(this, contentLayout, loadingLayout, handler, LOAD_MSG);
		haveXinerListModel = new HaveXinerListModel(this);
		haveXinerListModel.addResponseListener(this);
	}

	@Override
	public void initData() {
		// Each request starts from this loading layer, and every response callback switches to a
		// different layer, so the loading state never outlives a reply.
		loadControlUtil.loadLayer(0);
		// 模型只追加不清空，重新加载前先清空
		haveXinerListModel.getList().clear();
		haveXinerListModel.StartRequest(null);
	}

	@Override
	public void OnSuccessResponse(String code) throws JSONException {
		// On an empty result, the null-data text is shown and any existing adapter is left as it
		// was.
		if (haveXinerListModel.getList().size() == 0) {
			loadControlUtil.loadLayer(5, 0, getString(R.string.null_data_str), "");
			return;
		}
		// The adapter is built once, using the base class image loader, and later loads pass it
		// the model's list again through updateList.
		if (adapter == null) {
			adapter = new KinderGartenHaveXinerAdapter(this, haveXinerListModel.getList());
			adapter.setImageLoader(imageLoader, animateFirstListener);
			haveXinerListView.setAdapter(adapter);
		} else {
			adapter.updateList(haveXinerListModel.getList());
		}
		loadControlUtil.loadLayer(1);
	}

	@Override
	public void OnFailedResponse(int errorNo, String strMsg, String code) throws JSONException {
		// A lost network is recognized only by this exact message text. Every other failure goes
		// to the generic failure layer.
		if ("NetworkNotConnect".equals(strMsg)) {
			loadControlUtil.loadLayer(2);
		} else {
			loadControlUtil.loadLayer(4);
		}
	}

	/** 点击一所幼儿园，进入与该园的对话 */
	public void haveXinerItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes the model's list, the same list the adapter was given.
		HaveXinerListAdapterBean bean = haveXinerListModel.getList().get(position);
		// 进入对话即已读
		new NewMsgUtil(this).ClearMessage(8, bean.getId(), "3");
		// The flag is reset on the bean itself, and notifyDataSetChanged redraws the row without
		// its unread marker.
		bean.setMsgpromop("0");
		adapter.notifyDataSetChanged();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("nid", bean.getId());
		map.put("logo", bean.getLogo());
		map.put("name", bean.getName());
		xinerWindowManager.WindowIntentForWard(this, KinderGartenHaveXinerDialogueActivity.class, XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true, map);
	}

	public void haveXinerClick(View v) {
		if (Utils.isFastDoubleClick()) {
			return;
		}
		if (v.getId() == R.id.title_left_imageButton) {
			BackParentDir();
		}
	}

	/** 返回上级界面 */
	private void BackParentDir() {
		xinerWindowManager.WindowBack(this, XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT, true);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key follows the same animated WindowBack path as the title button instead
			// of the default finish.
			BackParentDir();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
