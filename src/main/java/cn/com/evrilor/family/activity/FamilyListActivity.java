/*
 * Shows a grid of families handed over by the calling screen, lets the user tick entries one by
 * one or all at once, and returns the list to the caller. onCreate binds the annotated views and
 * creates the window manager. initView then sets up the title bar, and initData reads the list and
 * builds the adapter. The adapter and this class share the same list and map objects, so ticks
 * made through the adapter are read back by getFamilyId when the confirm button is pressed. Image
 * loading pauses during grid scrolling through a listener rebuilt on each resume from flags kept
 * across state saves.
 */
package cn.com.evrilor.family.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import cn.com.evrilor.BaseActivity;
import cn.com.evrilor.R;
import cn.com.evrilor.family.adapter.AdapterFamilyList;
import cn.com.evrilor.in.ActivityInterface;
import cn.com.evrilor.utils.MyProgressDialog;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.Utils;

import com.minerix.xiner.bitmap.core.ImageLoader;
import com.minerix.xiner.bitmap.core.listener.PauseOnScrollListener;
import com.minerix.xiner.uibind.ViewInject;
import com.minerix.xiner.uibind.XinerActivity;
import com.minerix.xiner.window.XinerWindowManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * Title: FamilyListActivity
 * </p>
 * <p>
 * Description: 家族列表Activity
 * </p>
 * 
 */
public class FamilyListActivity extends BaseActivity implements
		ActivityInterface {

	/**
	 * Created in onCreate before initView and initData, and used afterwards for intent parameters
	 * and for closing the screen.
	 */
	private XinerWindowManager xinerWindowManager;
	@ViewInject(id = R.id.title_main_textView)
	private MyTextView title_main_textView;
	@ViewInject(id = R.id.family_list_ui_linearLayout)
	private LinearLayout family_list_ui_linearLayout;
	@ViewInject(id = R.id.family_list_gridview)
	private GridView family_list_gridview;
	/**
	 * All three clickable views reach FamilyListClick through the method name given in the
	 * annotation.
	 */
	@ViewInject(click = "FamilyListClick", id = R.id.title_left_imageButton)
	private ImageButton title_left_imageButton;
	@ViewInject(click = "FamilyListClick", id = R.id.title_right_textButton)
	private MyTextView title_right_textButton;
	@ViewInject(click = "FamilyListClick", id = R.id.determine_button)
	private MyTextView determonr_button;
	/**
	 * True means the next press of the title button selects every item; each press flips it.
	 */
	private boolean isAllcheck = true;
	private AdapterFamilyList adapterFamilyList;
	/**
	 * Each map is one family keyed by the names in familyKey; the adapter receives this same list,
	 * so its changes are visible here.
	 */
	private List<Map<String, Object>> familyListData = new ArrayList<Map<String, Object>>();
	/**
	 * Order matters: getFamilyId reads index 1 as the id and index 6 as the selection flag.
	 */
	private String familyKey[] = { "boxnum", "id", "name", "status", "cid",
			"icon", "isShow" };
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Defaults keep images loading during slow scrolls but pause them during flings; both can be
	 * replaced from saved state.
	 */
	protected boolean pauseOnScroll = false;
	protected boolean pauseOnFling = true;

	private MyProgressDialog myProgressDialog = null;
	/**
	 * Message codes matched in the switch of handler.
	 */
	private final int SHOW_DIALOG_MSG = 0;
	private final int FINISH_DIALOG_MSG = 1;
	private final int FAMILY_MANAGE_ACTIVITY_JSON_FAILED_MSG = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_family_list);
		XinerActivity.initInjectedView(this);
		xinerWindowManager = XinerWindowManager.create(this);
		this.initView();
		initData();
	}

	@Override
	public void initView() {
		// 标题栏处理
		title_main_textView.setVisibility(View.VISIBLE);
		title_main_textView.setText("家族列表");
		title_left_imageButton.setVisibility(View.VISIBLE);
		title_left_imageButton
				.setBackgroundResource(R.drawable.back_xiner_click_file);
		title_right_textButton.setVisibility(View.VISIBLE);
		title_right_textButton.setText("全选");
	}

	@Override
	public void initData() {
		// Expects the caller to pass a list under the key familyListData. An empty list shows a
		// toast and leaves no adapter, and FamilyListClick checks for that case.
		familyListData = (List<Map<String, Object>>) xinerWindowManager
				.getIntentParam(FamilyListActivity.this).get("familyListData");
		if (familyListData.size() > 0) {
			initFamilyList();
		} else {
			Utils.showToast(this, "暂无家族");
		}
	}

	/**
	 * 取得要添加的家族ID
	 */
	private void getFamilyId() {
		Map<String, Object> map = new HashMap<String, Object>();
		String addIdStr = "";
		// An item counts as chosen when its isShow value is the string "0". The ids are joined
		// with trailing commas (ids 5 and 9 give "5,9,"), and the joined string decides only the
		// ok flag below.
		for (int i = 0; i < familyListData.size(); i++) {
			if ("0".equals(familyListData.get(i).get(familyKey[6]))) {
				addIdStr += familyListData.get(i).get(familyKey[1]).toString()
						+ ",";
			}
		}
		// With at least one chosen item the whole list is returned, unchosen entries included, so
		// the caller has to filter by isShow; with none, only ok set to "no" is sent.
		if (addIdStr.length() > 0) {
			map.put("ok", "ok");
			map.put("familyListData", (Serializable) familyListData);
		} else {
			map.put("ok", "no");
		}
		// Closes this screen with the push-right animations and hands map back to the caller as
		// the result.
		xinerWindowManager.WindowBackResult(FamilyListActivity.this,
				XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT, true, map);
	}

	/**
	 * 监听处理
	 * 
	 * @param v
	 */
	public void FamilyListClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_imageButton:
			justBack();
			break;
		case R.id.title_right_textButton:
			// 列表为空时没有适配器
			if (adapterFamilyList == null) {
				break;
			}
			// Each press switches between selecting all items and clearing all items.
			if (isAllcheck) {
				adapterFamilyList.AllCheckBox();
				isAllcheck = false;
			} else {
				adapterFamilyList.AllCleanCheckBox();
				isAllcheck = true;
			}
			break;
		case R.id.determine_button:
			getFamilyId();
			break;
		}
	}

	// 界面后退
	private void justBack() {
		xinerWindowManager.WindowBack(FamilyListActivity.this,
				XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT, true);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		 // The back key is consumed so that the same animated close as the title button runs
		 // instead of the default finish.
		 boolean bool = true;
	     if (keyCode == KeyEvent.KEYCODE_BACK) {
	     	justBack();
	     } else {
	     	bool = super.onKeyDown(keyCode, event);
	     }
	     return bool;
	}

	

	private void initFamilyList() {
		// The adapter is built once; later calls only refresh it against the same list.
		if (null == adapterFamilyList) {
			adapterFamilyList = new AdapterFamilyList(FamilyListActivity.this,
					familyListData, familyKey);
			family_list_gridview.setAdapter(adapterFamilyList);
			family_list_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int posotion, long id) {
					// Tapping a cell passes its position to the adapter's ShowCheckBox.
					adapterFamilyList.ShowCheckBox(posotion);
				}
			});
		} else {
			adapterFamilyList.notifyDataSetChanged();
		}
	}

	// ImageLoader

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Restores the flags written in onSaveInstanceState, with the same defaults as the field
		// initialisers.
		pauseOnScroll = savedInstanceState.getBoolean(STATE_PAUSE_ON_SCROLL, false);
		pauseOnFling = savedInstanceState.getBoolean(STATE_PAUSE_ON_FLING, true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The listener is rebuilt on every resume so that flags restored before onResume take
		// effect.
		applyScrollListener();
	}

	private void applyScrollListener() {
		// The listener pauses the shared image loader while the grid scrolls or flings, according
		// to the two flags.
		family_list_gridview.setOnScrollListener(new PauseOnScrollListener(imageLoader, pauseOnScroll, pauseOnFling));
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(STATE_PAUSE_ON_SCROLL, pauseOnScroll);
		outState.putBoolean(STATE_PAUSE_ON_FLING, pauseOnFling);
	}
	
	protected static final String STATE_PAUSE_ON_SCROLL = "STATE_PAUSE_ON_SCROLL";
	protected static final String STATE_PAUSE_ON_FLING = "STATE_PAUSE_ON_FLING";
	/** hander信息交互类 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 显示等待框
			case SHOW_DIALOG_MSG:
				// The dialog is created on first use and reused for later show requests.
				if (myProgressDialog == null)
					myProgressDialog = new MyProgressDialog(
							FamilyListActivity.this, true);
				myProgressDialog.show();
				break;
			// 关闭进度条
			case FINISH_DIALOG_MSG:
				if (myProgressDialog != null && myProgressDialog.isShowing()) {
					myProgressDialog.dismiss();
				}
				break;
			case FAMILY_MANAGE_ACTIVITY_JSON_FAILED_MSG:
				// Expects msg.obj to hold the text to display.
				Utils.showToast(FamilyListActivity.this, (String)msg.obj);
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
