/*
 * Shows the user's collection list with pull-down refresh and pull-up paging, opens a goods detail
 * screen on tap, and deletes an entry after a long-press confirmation. Requests go through
 * CollectionModel and DeleteCollectionModel, which call back into OnSuccessResponse or
 * OnFailedResponse with a code string ("collection" or "deleteCollection") that picks the branch.
 * The fields op, startID, isMore, isDownRefresh and isComplete are shared state: each trigger sets
 * them before calling initCoolectionData, and the callbacks read them to decide which refresh
 * indicator to close. The rows live in collectionModel, and each removal edits that list and then
 * re-runs initListView.
 */
package cn.com.evrilor.myorder.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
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
import cn.com.evrilor.in.ActivityInterface;
import cn.com.evrilor.in.ServerResponse;
import cn.com.evrilor.loveplay.activity.GoodsDetailsActivity;
import cn.com.evrilor.myorder.adapter.CollectionAdapter;
import cn.com.evrilor.myorder.model.CollectionModel;
import cn.com.evrilor.myorder.model.DeleteCollectionModel;
import cn.com.evrilor.utils.AbsListViewBaseActivity;
import cn.com.evrilor.utils.CommonDialog;
import cn.com.evrilor.utils.LoadControlUtil;
import cn.com.evrilor.utils.MyProgressDialog;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.Utils;

import com.minerix.xiner.bitmap.core.DisplayImageOptions;
import com.minerix.xiner.http.XinerHttp;
import com.minerix.xiner.uibind.ViewInject;
import com.minerix.xiner.uibind.XinerActivity;
import com.minerix.xiner.window.XinerWindowManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * @function: 我的收藏
 */

public class MyCollectionActivity extends AbsListViewBaseActivity implements ActivityInterface,
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener, ServerResponse {

	@ViewInject(id = R.id.title_main_textView)
	private MyTextView title;
	@ViewInject(id = R.id.title_left_imageButton, click = "myCollectionClick")
	private ImageButton backBtn;
	@ViewInject(id = R.id.title_bottom_line)
	private View titleLine;
	@ViewInject(id = R.id.myCollection_pullToRefreshView)
	private PullToRefreshView pullToRefreshView;
	/**
	 * The handler methods are named here by string, so myCollectionItemClick and
	 * myCollectionItemLongClick must keep these names and signatures for the injection in onCreate
	 * to bind them.
	 */
	@ViewInject(id = R.id.play_my_collection_listview, itemClick = "myCollectionItemClick", itemLongClick = "myCollectionItemLongClick")
	private ListView contentListView;
	@ViewInject(id = R.id.play_my_collection_loading_layout)
	private RelativeLayout loadingLayout;

	protected DisplayImageOptions options;

	private CollectionAdapter adapter;

	private CollectionModel collectionModel;// 我的收藏Model
	private DeleteCollectionModel deleteCollectionModel; 

	private XinerWindowManager xinerWindowManager;

	/**
	 * op and startID are sent with every list request: pull-down sends "new" with an empty
	 * startID, pull-up sends "old" with the last cached id, and the handler's reload sends an
	 * empty op.
	 */
	private String op = "";
	private String startID = "";

	/**
	 * isMore is set only by pull-up and isDownRefresh only by pull-down or reload; both false
	 * marks a first load, the only case that shows the loading layer.
	 */
	private boolean isMore = false; // 判断列表是否有更多
	private boolean isDownRefresh = false; // 判断是否下拉更新
	/**
	 * Once true, onFooterRefresh does nothing until a pull-down or reload clears it.
	 */
	private boolean isComplete = false; // 判断列表数据是否全部加载完

	/**
	 * Saved on tap so onActivityResult knows which row to drop when the detail screen returns
	 * RESULT_OK.
	 */
	private int tempClickPos = -1; // 当前点击位置

	private MyProgressDialog myProgressDialog = null; //  进度条

	/**
	 * Passed to LoadControlUtil in initView together with the handler; the handler answers it by
	 * reloading from scratch.
	 */
	private final int MYCOLLECTION_ACTIVITY_RELOAD_DATA_MSG = 1;
	// 传递取消收藏Msg
	private final int MYCOLLECTION_ACTIVITY_DELETE_CONFIRMBUTTON_MSG = 2;
	// 移除下拉刷新
	private final int MYCOLLECTION_ACTIVITY_REMOVE_DOWNREFRESH_MSG = 3;
	// 移除上拉刷新
	private final int MYCOLLECTION_ACTIVITY_REMOVE_PULLUPREFRESH_MSG = 4;

	private LoadControlUtil loadControlUtil;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MYCOLLECTION_ACTIVITY_RELOAD_DATA_MSG:

				// Reload resets paging like a pull-down but with an empty op. isDownRefresh is set
				// so the response closes the header indicator and the loading layer is skipped.
				startID = "";
				op = "";
				isComplete = false;
				isMore = false;
				isDownRefresh = true;
				initCoolectionData(true);
				break;
		
			case MYCOLLECTION_ACTIVITY_REMOVE_DOWNREFRESH_MSG:
				pullToRefreshView.onHeaderRefreshComplete();
				break;
			case MYCOLLECTION_ACTIVITY_REMOVE_PULLUPREFRESH_MSG:
				pullToRefreshView.onFooterRefreshComplete();
				break;
			// msg.obj is the Integer position boxed by the long-press dialog, and key index 0 of
			// myCollectionKey holds the collection id used for deletion.
			case MYCOLLECTION_ACTIVITY_DELETE_CONFIRMBUTTON_MSG:
				List<Map<String, Object>> list2 = collectionModel
						.getMyCollectionList();
				int position = (Integer) msg.obj;
				String collectionId = (String) list2.get(position).get(
						collectionModel.myCollectionKey[0]);
				deleteComment(collectionId, position);
				break;

			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_collection);
		XinerActivity.initInjectedView(this);
		initView();
		initData();
	}

	@Override
	public void initView() {
		title.setText(R.string.myCollection_title_textStr);
		title.setVisibility(View.VISIBLE);
		titleLine.setBackgroundColor(getResources().getColor(
				R.color.gray_background_e1));

		backBtn.setBackgroundResource(R.drawable.back_white_title_selector);
		backBtn.setVisibility(View.VISIBLE);

		xinerWindowManager = XinerWindowManager.create(this);

		// Receives the handler and the reload message code, so reload requests arrive here as
		// MYCOLLECTION_ACTIVITY_RELOAD_DATA_MSG.
		loadControlUtil = new LoadControlUtil(this, pullToRefreshView,
				loadingLayout, handler, MYCOLLECTION_ACTIVITY_RELOAD_DATA_MSG);

		// mainListView is the base class field; initListView casts it back to ListView to attach
		// the adapter.
		mainListView = contentListView;
		// 设置图片加载参数
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.color.gray_background_f2)
				// 导入图片时显示的图像
				.showImageForEmptyUri(R.color.gray_background_f2)
				// 图像为空时显示的图像
				.showImageOnFail(R.color.gray_background_f2)
				// 无法加载图像时显示的图像
				.cacheInMemory(true)
				// 设置下载的图像是否缓存在内存中
				.cacheOnDisk(true)
				// 设置下载的图像是否缓存在SD卡中
				.considerExifParams(true)
				// 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型
				.build();

		pullToRefreshView.setOnHeaderRefreshListener(this);
		pullToRefreshView.setOnFooterRefreshListener(this);
		// The models are built once; the response listener is registered just before each request
		// in initCoolectionData and deleteComment.
		collectionModel = new CollectionModel(this);
		deleteCollectionModel = new DeleteCollectionModel(this);
	}

	@Override
	public void initData() {
		initCoolectionData(true);
	}

	/**
	 * @function:初始化收藏数据
	 */
	private void initCoolectionData(boolean isClean) {
		// Only a first load (both flags false) shows the loading layer; refreshes rely on the
		// pull-to-refresh indicators instead.
		if (!(isMore) && !(isDownRefresh)) {
			loadControlUtil.loadLayer(0);
		}

		Map<String, Object> mapParam = new HashMap<String, Object>();
		mapParam.put("op", op);
		mapParam.put("startID", startID);
		// true for first load, reload and pull-down, false for pull-up paging.
		mapParam.put("isClean", isClean);
		collectionModel.addResponseListener(this);
		collectionModel.StartRequest(mapParam);
	}

	/**
	 * @function:收藏列表加载成功
	 */
	protected void initListView() {
		// "0" means no further page and "1" means more. Any other value, including null, is
		// treated like "0", hiding the footer and marking the list complete.
		if ("0".equals(collectionModel.getCollectionNextDataList())) {
			pullToRefreshView.removeFooterView();
			isComplete = true;
		} else if ("1".equals(collectionModel.getCollectionNextDataList())) {
			pullToRefreshView.showFooterView();
			isComplete = false;
		} else {
			pullToRefreshView.removeFooterView();
			isComplete = true;
		}

		List<Map<String, Object>> list = collectionModel.getMyCollectionList();
		// An empty list shows the no-data layer rather than the list.
		if (list == null || list.size() == 0) {
			loadControlUtil.loadLayer(5, 0, "暂无数据", "");
		} else {
			// The adapter is created once on the first non-empty result; later results only
			// replace its data.
			if (adapter == null) {
				adapter = new CollectionAdapter(this, list,
						collectionModel.myCollectionKey, imageLoader, options,
						animateFirstListener);
				((ListView) mainListView).setAdapter(adapter);
			} else {
				adapter.upDataList(list);
			}
			loadControlUtil.loadLayer(1);
		}
	}

	/**
	 * @function:条目点击事件
	 * @param adapterView
	 * @param view
	 * @param position
	 * @param id
	 */
	public void myCollectionItemClick(AdapterView<?> adapterView, View view,
			int position, long id) {
		List<Map<String, Object>> list = collectionModel.getMyCollectionList();
		// Key index 1 holds the goods id; tapping row 2 sends list.get(2)'s value as "goodsId" to
		// the detail screen.
		String goodsId = (String) list.get(position).get(
				collectionModel.myCollectionKey[1]);
		Map<String, Object> mapParam = new HashMap<String, Object>();
		mapParam.put("goodsId", goodsId);
		tempClickPos = position;
		// Request code 1 matches case 1 in onActivityResult.
		xinerWindowManager.setRequestCode(1);
		xinerWindowManager.WindowIntentForWard(MyCollectionActivity.this,
				GoodsDetailsActivity.class, XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true, mapParam);
	}

	/**
	 * @function:收藏条目长按事件
	 * @param parent
	 * @param view
	 * @param position
	 * @param id
	 */
	public boolean myCollectionItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		CommonDialog commonDialog = new CommonDialog(MyCollectionActivity.this,
				handler, MYCOLLECTION_ACTIVITY_DELETE_CONFIRMBUTTON_MSG, "",
				getString(R.string.myCollection_cancel_warning), 3, Integer.valueOf(position));
		commonDialog.show();
		// Returning true consumes the long press so the normal item click does not also fire.
		return true;
	}

	public void myCollectionClick(View v) {
		// Repeated taps in quick succession are ignored.
		if (Utils.isFastDoubleClick()) {
			return;
		}
		switch (v.getId()) {
		case R.id.title_left_imageButton:
			backToParent();
			break;
		}
	}

	private void backToParent() {
		xinerWindowManager.WindowBack(this, XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT);
	}

	// 监听返回按钮事件
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key goes through backToParent so it gets the same exit animation as
		// the title button.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			backToParent();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * @function：删除收藏
	 * @param collectionId
	 * @param position
	 */
	protected void deleteComment(String collectionId, int position) {
		startProgressDialog();
		Map<String, Object> mapParam = new HashMap<String, Object>();
		mapParam.put("collectionId", collectionId);
		// The position travels with the request so the success callback can read it back through
		// deleteCollectionModel.getPosition().
		mapParam.put("position", position);
		deleteCollectionModel.addResponseListener(this);
		deleteCollectionModel.StartRequest(mapParam);
	}

	/**
	 * @function：显示进度条
	 */
	private void startProgressDialog() {
		// Created lazily on first use and reused for later deletions.
		if (myProgressDialog == null)
			myProgressDialog = new MyProgressDialog(this, true);
		myProgressDialog.show();
	}

	/**
	 * @function：取消进度条
	 */
	private void stopProgressDialog() {
		if (myProgressDialog != null && myProgressDialog.isShowing()) {
			myProgressDialog.dismiss();
		}
	}

	/**
	 * 上拉刷新监听
	 * 
	 * @param view
	 */
	public void onFooterRefresh(PullToRefreshView view) {
		if (!isComplete) {
			op = "old";
			// Paging continues from the last cached id, with op "old".
			startID = collectionModel.getCollectionCacheIdLast();
			isMore = true;
			isDownRefresh = false;
			initCoolectionData(false);
		}
	}

	/**
	 * 下拉刷新监听
	 * 
	 * @param view
	 */
	public void onHeaderRefresh(PullToRefreshView view) {

		XinerHttp xinerHttp = new XinerHttp(this);
		boolean isOnLine = xinerHttp.isOnline(this);
		// When offline no request is made: the network-error layer is shown and the header
		// indicator is closed at once.
		if (!isOnLine) {
			loadControlUtil.loadLayer(2);
			pullToRefreshView.onHeaderRefreshComplete();
		} else {
			startID = "";
			op = "new";
			isComplete = false;
			isMore = false;
			isDownRefresh = true;
			initCoolectionData(true);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			if (resultCode == RESULT_OK) {
				List<Map<String, Object>> list1 = collectionModel
						.getMyCollectionList();
				// remove(int) drops by index, so the row opened in myCollectionItemClick is
				// removed, and initListView then rechecks the footer and empty state.
				list1.remove(tempClickPos);
				collectionModel.setMyCollectionList(list1);
				initListView();
			}
			break;
		}
	}

	@Override
	public void OnFailedResponse(int errorNo, String strMsg, String code)
			throws JSONException {
		// The flags still describe the last list request, so a delete response also closes
		// whichever indicator that request used.
		if (isDownRefresh) {
			handler.sendEmptyMessage(MYCOLLECTION_ACTIVITY_REMOVE_DOWNREFRESH_MSG);
		} else if (isMore) {
			handler.sendEmptyMessage(MYCOLLECTION_ACTIVITY_REMOVE_PULLUPREFRESH_MSG);
		}
		// A failed delete keeps the list and only shows a toast; other failures show layer 2 for
		// "NetworkNotConnect" and layer 4 otherwise.
		if ("deleteCollection".equals(code)) {
			stopProgressDialog();
			Utils.requestFailedToast(this, strMsg);
		} else {
			if ("NetworkNotConnect".equals(strMsg)) {
				loadControlUtil.loadLayer(2);
			} else {
				loadControlUtil.loadLayer(4);
			}
		}
	}

	/**
	 * @function: 网络访问请求成功后的回调
	 */

	@Override
	public void OnSuccessResponse(String code) throws JSONException {
		if (isDownRefresh) {
			handler.sendEmptyMessage(MYCOLLECTION_ACTIVITY_REMOVE_DOWNREFRESH_MSG);
		} else if (isMore) {
			handler.sendEmptyMessage(MYCOLLECTION_ACTIVITY_REMOVE_PULLUPREFRESH_MSG);
		}
		if ("collection".equals(code)) { // 收藏
			initListView();
		} else if ("deleteCollection".equals(code)) {
			stopProgressDialog();
			Utils.showToast(this,getString(R.string.myCollection_delete_success_textStr));
			List<Map<String, Object>> list = collectionModel
					.getMyCollectionList();
			// Removes by the index sent with the delete request, then initListView redraws;
			// deleting the only remaining row ends in the no-data layer.
			list.remove(deleteCollectionModel.getPosition());
			collectionModel.setMyCollectionList(list);
			initListView();
		}
	}

}
