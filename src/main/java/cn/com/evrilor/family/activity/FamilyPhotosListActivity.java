/*
 * Lists the albums of one family with pull-down refresh and pull-up paging, and hands the chosen
 * album's id and name back to the screen that opened it. Request state lives in the fields op,
 * startID, startTime and isClear, which each trigger sets before calling
 * getPhotosListInterfaceData. The model answers through OnSuccessResponse or OnFailedResponse, and
 * both end with finishRefresh, which reads isDownRefresh and isUpRefresh to stop the matching
 * indicator. Paging is allowed only while the model's nextDataList is "1". Results go back through
 * WindowBackResult under familyPhotoName and familyPhotoID, the same keys the detail screen passes
 * to the upload screen.
 */
package cn.com.evrilor.family.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.com.selsabex.pull_to_refresh.PullToRefreshView;
import cn.com.evrilor.BaseActivity;
import cn.com.evrilor.R;
import cn.com.evrilor.family.adapter.AdapterPhotosList;
import cn.com.evrilor.family.model.FamilyPhotosListModel;
import cn.com.evrilor.in.ActivityInterface;
import cn.com.evrilor.in.ServerResponse;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.LoadControlUtil;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.Utils;

import com.minerix.xiner.uibind.ViewInject;
import com.minerix.xiner.uibind.XinerActivity;
import com.minerix.xiner.window.XinerWindowManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * 
 * @describe 家族相册列表
 *
 */
public class FamilyPhotosListActivity extends BaseActivity implements ActivityInterface ,PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener, ServerResponse {
	
	@ViewInject(id = R.id.title_main_textView)
	private MyTextView title;
	@ViewInject(id = R.id.title_left_imageButton,click="familyPhotosListClick")
	private ImageView backButton; 
	@ViewInject(id = R.id.family_photos_list_pullToRefreshView)
	private PullToRefreshView photosPullToRefreshView;
	@ViewInject(id = R.id.family_photos_list_ListView,itemClick = "familyPhotosListItemClick")
	private ListView photosListView;
	@ViewInject(id = R.id.family_photos_list_add_photos_layout,click="familyPhotosListClick")
	private RelativeLayout uploadPhotoLayout;
	@ViewInject(id = R.id.family_photos_list_add_photos_image,click="familyPhotosListClick")
	private ImageView uploadPhoto;
	@ViewInject(id=R.id.family_photos_list_loading_layout)
	private RelativeLayout loadingLayout;
	@ViewInject(id=R.id.family_photos_list_content_layout)
	private RelativeLayout contentLayout;
	
	private AdapterPhotosList adapterPhotosList;
	private FamilyPhotosListModel familyPhotosListModel;
	/**
	 * Read in initData from the "id" intent param and sent with every request.
	 */
	private String familyId;
	/**
	 * Paging cursor: both fields stay empty for a fresh load and take the last album's values when
	 * loading older ones.
	 */
	private String startID = "";
	private String startTime = "";
	private String op = "";
	private LoadControlUtil loadControlUtil;
	/**
	 * Set by refreshAdapter from nextDataList. While it is true, onFooterRefresh does nothing.
	 */
	private boolean isComplete = false;
	/**
	 * At most one of these two flags is true, set by the trigger. They choose which indicator
	 * finishRefresh stops, and together they decide whether state 0 is shown.
	 */
	private boolean isDownRefresh = false;
	private boolean isUpRefresh = false;
	/**
	 * Starts as Constant.unClear. Full reloads switch it to Constant.isClear, and paging sets it
	 * back.
	 */
	private String isClear = Constant.unClear;
	private XinerWindowManager xinerWindowManager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_family_photos_list);
		XinerActivity.initInjectedView(this);
		initView();
		initData();
	}
		
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case LOAD_MSG:
				op = Constant.OP_NEW;
				isDownRefresh = true;
				isUpRefresh = false;
				startID = "";
				startTime = "";
				isClear = Constant.isClear;
				getPhotosListInterfaceData();
				break;
			default:
				break;
			}
		}
	};
	private final int LOAD_MSG = 1;
	@Override
	public void initView() {
		title.setVisibility(View.VISIBLE);
		title.setText("家族相册");
		backButton.setVisibility(View.VISIBLE);
		backButton.setBackgroundResource(R.drawable.back_xiner_click_file);
		xinerWindowManager = XinerWindowManager.create(this);
		// Built after xinerWindowManager and before the model, with the handler and LOAD_MSG it
		// will send back.
		loadControlUtil=new LoadControlUtil(this, contentLayout, loadingLayout, handler, LOAD_MSG);
		
		photosPullToRefreshView.setOnHeaderRefreshListener(this);
		photosPullToRefreshView.setOnFooterRefreshListener(this);
		
		familyPhotosListModel = new FamilyPhotosListModel(this);
		familyPhotosListModel.addResponseListener(this);
	}

	@Override
	public void initData() {
		// The first load runs with op empty and both refresh flags false, so
		// getPhotosListInterfaceData shows state 0.
		familyId=String.valueOf(xinerWindowManager.getIntentParam(this).get("id"));//从上一界面获取familyID
		getPhotosListInterfaceData();
	}
	public void familyPhotosListItemClick(AdapterView<?> parent, View view,
			int position, long id){
		Map<String, Object> map=new HashMap<String, Object>();
		// Column 0 of photosListKey holds the album id and column 2 holds its name. BackParentDir
		// and onFooterRefresh index the same array.
		String photoID = String.valueOf(familyPhotosListModel.photosListList.get(
				position).get(familyPhotosListModel.photosListKey[0]));
		String photoName = String.valueOf(familyPhotosListModel.photosListList.get(
				position).get(familyPhotosListModel.photosListKey[2]));
		map.put("familyPhotoName",photoName);
		map.put("familyPhotoID",photoID);
		map.put("sourse","");
		// Returns the chosen album to the caller instead of opening a new screen; "sourse" is sent
		// as an empty string.
		xinerWindowManager.WindowBackResult(this,
				XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT,true,map);
	}
	
	@Override
	public void OnFailedResponse(int errorNo, String strMsg, String route) throws JSONException {
		// Same failure split as the detail screen: "NetworkNotConnect" selects state 2 and
		// anything else state 4. The refresh indicator is closed in both cases.
		if("NetworkNotConnect".equals(strMsg)){
			loadControlUtil.loadLayer(2);
		}else{
		loadControlUtil.loadLayer(4);
		}
		finishRefresh();
	}

	@Override
	public void OnSuccessResponse(String route) throws JSONException {
		if (familyPhotosListModel.photosListList!=null&&familyPhotosListModel.photosListList.size() != 0) {
			refreshAdapter(familyPhotosListModel.photosListList);
		} else {
			// An empty result forces nextDataList to "0", so paging stays off until a later result
			// says otherwise.
			familyPhotosListModel.nextDataList="0";
			loadControlUtil.loadLayer(5, 0,"您还没有自己创建的相册","");
		}
		finishRefresh();
	}
	
	/**
	 * 获取家族相册列表接口数据
	 */
	private void getPhotosListInterfaceData() {
		// State 0 is set only for a load that neither refresh gesture started, because the pull
		// view already shows its own indicator.
		if (!isDownRefresh && !isUpRefresh) {
			loadControlUtil.loadLayer(0);
		}
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("familyId", familyId);
		param.put("op", op);
		param.put("startID", startID);
		param.put("startTime", startTime);
		param.put("isClear", isClear);
		familyPhotosListModel.StartRequest(param);
	}

	/**
	 * 列表刷新
	 * @param list
	 */
	private void refreshAdapter(List<Map<String, Object>> list) {

		// Example: a response with nextDataList "1" shows the footer and clears isComplete. Any
		// other value removes the footer and blocks onFooterRefresh.
		if ("1".equals(familyPhotosListModel.nextDataList)) {
			photosPullToRefreshView.showFooterView();
			isComplete = false;
		} else {
			photosPullToRefreshView.removeFooterView();
			isComplete = true;
		}
		if (adapterPhotosList == null) {
			// The adapter is created once and later results only replace its list. State 1 is set
			// after the list is bound.
			adapterPhotosList = new AdapterPhotosList(FamilyPhotosListActivity.this, familyPhotosListModel.photosListList, familyPhotosListModel.photosListKey);
			photosListView.setAdapter(adapterPhotosList);
		} else {
			adapterPhotosList.upDataList(list);
		}
		loadControlUtil.loadLayer(1);
	}
	
	//添加相册点击事件
	public void familyPhotosListClick(View v){
		if(!Utils.isFastDoubleClick()){
			switch (v.getId()) {
			case R.id.family_photos_list_add_photos_layout:
			case R.id.family_photos_list_add_photos_image:
				// Opens the album-creation screen with no params and no request code.
				xinerWindowManager.WindowIntentForWard(this,CreatFamilyPhotosActivity.class, XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT,true);
				break;
			case R.id.title_left_imageButton:
				BackParentDir();
				break;
			}
		}
	}
	
	// 返回方法
	private void BackParentDir() {
		
		Map<String, Object> map=new HashMap<String, Object>();
		String photoID = "";
		String photoName = "";
		// Returns the first album as the default. With no albums, both values are sent as empty
		// strings.
		if(familyPhotosListModel.photosListList.size()>0){
			photoID = String.valueOf(familyPhotosListModel.photosListList.get(0).get(familyPhotosListModel.photosListKey[0]));
			photoName = String.valueOf(familyPhotosListModel.photosListList.get(0).get(familyPhotosListModel.photosListKey[2]));
		}
		map.put("familyPhotoName",photoName);
		map.put("familyPhotoID",photoID);
		xinerWindowManager.WindowBackResult(this,
				XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT,true,map);
	}
	
	// 返回键监听方法
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key is consumed, so every exit goes through BackParentDir and returns a
			// result.
			BackParentDir();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 上拉加载刷新
	 */
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		if (!isComplete) {
			op = Constant.OP_OLD;
			isDownRefresh = false;
			isUpRefresh = true;
			// Example: with 20 albums loaded, item 19's column 0 becomes startID and its column 4
			// becomes startTime, and op OP_OLD asks for entries after that cursor.
			startID = familyPhotosListModel.photosListList
					.get(familyPhotosListModel.photosListList.size() - 1)
					.get(familyPhotosListModel.photosListKey[0]).toString();
			startTime = familyPhotosListModel.photosListList
					.get(familyPhotosListModel.photosListList.size() - 1)
					.get(familyPhotosListModel.photosListKey[4]).toString();
			isClear = Constant.unClear;
			getPhotosListInterfaceData();
		}
	}
	/**
	 * 手动刷新
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Clears the cursor and sets op to OP_NEW with isClear set, so the next result replaces
		// the list from the top.
		op = Constant.OP_NEW;
		isDownRefresh = true;
		isUpRefresh = false;
		startID = "";
		startTime = "";
		isClear = Constant.isClear;
		getPhotosListInterfaceData();
	}
	
	/**
	 * 刷新完成
	 * 
	 */
	private void finishRefresh() {
		// Only one indicator is stopped. When neither flag is set (the initial load), nothing is
		// stopped.
		if (isDownRefresh) {
			photosPullToRefreshView.onHeaderRefreshComplete();
		} else if (isUpRefresh) {
			photosPullToRefreshView.onFooterRefreshComplete();
		}
	}

}
