/*
 * Shows the signed-in user's evaluations in a pull-to-refresh list: tapping a row opens its goods
 * details, and a long press offers deletion. onCreate injects the views, initView builds the
 * helpers and both request models, and initData starts the first load through
 * initEvaluationContent. Both models report back through OnSuccessResponse and OnFailedResponse,
 * which tell the two requests apart by their code string. The fields op, startID, isMore,
 * isDownRefresh and isComplete are shared across calls and decide the next request, which loading
 * indicator shows and which one is closed. Deletion runs long press, action dialog, confirm
 * dialog, handler message 2, deleteComment, and on success the row is removed locally.
 */
package cn.com.evrilor.myorder.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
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
import cn.com.evrilor.myorder.adapter.EvaluationAdapter;
import cn.com.evrilor.myorder.model.DeleteEvaluationModel;
import cn.com.evrilor.myorder.model.EvaluationContentModel;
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
 * 
 * FileName: MyEvaluationActivity.java
 * @Description: 我的评价
 */
public class MyEvaluationActivity extends AbsListViewBaseActivity implements ActivityInterface, PullToRefreshView.OnHeaderRefreshListener,PullToRefreshView.OnFooterRefreshListener,ServerResponse{
	/**
	 * XinerActivity.initInjectedView fills the annotated fields by id, and each click or itemClick
	 * value names a handler method of this class as a string, so renaming those methods breaks the
	 * binding.
	 */
	@ViewInject(id = R.id.title_main_textView)
	private MyTextView title;
	@ViewInject(id = R.id.title_bottom_line)
	private View titleLine;
	@ViewInject(click = "playMyEvaluationClick", id = R.id.title_left_imageButton)
	private ImageButton backBtn;
	
	@ViewInject(click = "playMyEvaluationClick", id = R.id.title_right_textButton)
	private MyTextView noEvaluationBtn;
	
	@ViewInject(id = R.id.play_my_evaluation_loading_layout)
	private RelativeLayout loadingLayout;
	
	@ViewInject(id = R.id.play_my_evaluation_listview, 
			itemClick = "playMyEvaluationItemClick",
			itemLongClick = "playMyEvaluationItemLongClick")
	private ListView contentListView;
	
	private XinerWindowManager xinerWindowManager;
	private LoadControlUtil loadControlUtil;
	protected DisplayImageOptions options;
	
	private LayoutInflater mInflater;
	private View view;
	/**
	 * These four views belong to the dialog_update_delete layout and are bound when
	 * updateOrDeleteDialog inflates that layout and injects it.
	 */
	@ViewInject(click = "playMyEvaluationClick", id = R.id.updata_dialog_cancel_relativeLayout)
	private RelativeLayout cancelBtn;
	@ViewInject(id = R.id.update_dialog_name_relativeLayout)
	private RelativeLayout updateBtn;
	@ViewInject(click = "playMyEvaluationClick", id = R.id.delete_dailog_call_relativeLayout)
	private RelativeLayout deleteBtn;
	@ViewInject(id = R.id.updata_dialog_name_line)
	private View updateBoundary;
	private CommonDialog commonDialog;//删除/更改常用字框
	/**
	 * Set on each long press and read again by the delete-confirm message and by the delete
	 * success branch, so it must still index the same row in the model's list.
	 */
	private int longClickPos = 0;//listview点击哪一项
	private EvaluationAdapter adapter;
	private EvaluationContentModel evaluationContentModel;
	/**
	 * The value is "" for the first load or a reload, "new" for pull-down and "old" for loading
	 * more, and it is sent together with startID.
	 */
	private String op = "";
	private String startID = "";
	private boolean isMore = false;//是否是分页：加载更多
	private boolean isDownRefresh = false;
	/**
	 * True once the server reports no further page; onFooterRefresh does nothing while it is set.
	 */
	private boolean isComplete = false;
	private DeleteEvaluationModel deleteEvaluationModel;
	private MyProgressDialog myProgressDialog = null;
	@ViewInject(id = R.id.myEvaluation_pullToRefreshView)
	private PullToRefreshView pullToRefreshView;
	/**
	 * Message 1 is handed to LoadControlUtil with the handler, 2 comes from the delete confirm
	 * dialog, and 3 and 4 close the header and footer refresh indicators.
	 */
	private final int MYEVALUATION_ACTIVITY_RELOAD_DATA_MSG = 1;
	private final int MYEVALUATION_ACTIVITY_DELETE_CONFIRMBUTTON_MSG = 2;
	private final int MYEVALUATION_ACTIVITY_REMOVE_DOWNREFRESH_MSG = 3;
	private final int MYEVALUATION_ACTIVITY_REMOVE_PULLUPREFRESH_MSG = 4;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Puts the paging state back to what a first load uses, so the reload shows the full
			// loading layer.
			case MYEVALUATION_ACTIVITY_RELOAD_DATA_MSG:
				startID = "";
				op = "";
				isComplete = false;
				isMore = false;
				isDownRefresh = false;
				initEvaluationContent(true);
				break;
			case MYEVALUATION_ACTIVITY_DELETE_CONFIRMBUTTON_MSG:
				List<Map<String, Object>> playEvaluationList = evaluationContentModel.getPlayEvaluationList();
				// Index 6 of playEvaluationKey is the key under which each row stores its comment
				// id.
				String commentId = (String) playEvaluationList.get(longClickPos).get(evaluationContentModel.playEvaluationKey[6]);
				deleteComment(commentId);
				break;
			case MYEVALUATION_ACTIVITY_REMOVE_DOWNREFRESH_MSG:
				// The handler was created on the main thread, so indicator completion always runs
				// there whatever thread delivered the response.
				pullToRefreshView.onHeaderRefreshComplete();
				break;
			case MYEVALUATION_ACTIVITY_REMOVE_PULLUPREFRESH_MSG:
				pullToRefreshView.onFooterRefreshComplete();
				break;
			default:
				break;
			}
		};
	};
	
	
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_play_my_evaluation);
		// Must follow setContentView so the ids can be found, and must precede initView, which
		// dereferences the injected fields.
		XinerActivity.initInjectedView(this);
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		initView();
		initData();
	}
	@Override
	public void initView() {
		title.setText(R.string.myEvaluation_title_textStr);
		title.setVisibility(View.VISIBLE);
		titleLine.setBackgroundColor(getResources().getColor(R.color.gray_background_e1));
		backBtn.setBackgroundResource(R.drawable.back_white_title_selector);
		backBtn.setVisibility(View.VISIBLE);
		noEvaluationBtn.setText(R.string.myEvaluation_evaluation_order_textStr);
		noEvaluationBtn.setVisibility(View.VISIBLE);
		xinerWindowManager = XinerWindowManager.create(this);
		loadControlUtil = new LoadControlUtil(this, contentListView,loadingLayout,handler,MYEVALUATION_ACTIVITY_RELOAD_DATA_MSG);
		
        options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.color.gray_background_f2) //设置图片在下载期间显示的图片
		.showImageForEmptyUri(R.color.gray_background_f2)//设置图片Uri为空或是错误的时候显示的图片
		.showImageOnFail(R.color.gray_background_f2)  //设置图片加载/解码过程中错误时候显示的图片
		.cacheInMemory(true)//设置下载的图片是否缓存在内存中
		.cacheOnDisk(true)//设置下载的图片是否缓存在SD卡中
		.considerExifParams(true)  //是否考虑JPEG图像EXIF参数（旋转，翻转）
		.bitmapConfig(Bitmap.Config.RGB_565)//设置图片的解码类型
		.build();//构建完成
		// mainListView comes from the base class, and initListView casts it back to ListView when
		// it attaches the adapter.
		mainListView = contentListView;
		pullToRefreshView.setOnHeaderRefreshListener(this);
		pullToRefreshView.setOnFooterRefreshListener(this);
		evaluationContentModel = new EvaluationContentModel(this);
		deleteEvaluationModel = new DeleteEvaluationModel(this);
	}
	@Override
	public void initData() {
		initEvaluationContent(true);
	}
	private void initEvaluationContent(boolean isClean){
		//进度加载
		if(!isMore&&!isDownRefresh){
			loadControlUtil.loadLayer(0);
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("op", op);
		map.put("startID", startID);
		map.put("isClean", isClean);
		evaluationContentModel.addResponseListener(this);
		evaluationContentModel.StartRequest(map);
	}
	
	protected void initListView() {
		// Only "1" keeps the footer and allows more pages; "0", null or any other value removes
		// the footer and sets isComplete.
		if ("0".equals(evaluationContentModel.getAllCommentNextDataList())) {
			pullToRefreshView.removeFooterView();
			isComplete = true;
		} else if("1".equals(evaluationContentModel.getAllCommentNextDataList())){
			pullToRefreshView.showFooterView();
			isComplete = false;
		}else{
			pullToRefreshView.removeFooterView();
			isComplete = true;
		}
		List<Map<String, Object>> playEvaluationList = evaluationContentModel
				.getPlayEvaluationList();
		// An empty or null list switches to the no-data layer, and this also happens after the
		// last row is deleted.
		if (playEvaluationList == null || playEvaluationList.size() == 0) {
			loadControlUtil.loadLayer(5, 0, "暂无数据","");
		} else {
			// The adapter is created once with the model's list and then refreshed through
			// upDataList on later responses.
			if (adapter == null) {
				adapter = new EvaluationAdapter(this, playEvaluationList,
						evaluationContentModel.playEvaluationKey,imageLoader, options, animateFirstListener);
				((ListView) mainListView).setAdapter(adapter);
			} else {
				adapter.upDataList(playEvaluationList);
			}
			loadControlUtil.loadLayer(1);
		}
	}
	public void playMyEvaluationItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		//直接跳转商品详情
		List<Map<String, Object>> playEvaluationList = evaluationContentModel.getPlayEvaluationList();
		// Index 7 of playEvaluationKey holds the goods id, which is passed to the details screen
		// as "goodsId".
		String goodsId = (String) playEvaluationList.get(position).get(evaluationContentModel.playEvaluationKey[7]);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("goodsId", goodsId);
		xinerWindowManager.WindowIntentForWard(this, GoodsDetailsActivity.class,
				XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true, map);
	}
	public boolean playMyEvaluationItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
		longClickPos = position;
		updateOrDeleteDialog();
		// Returning true consumes the long press so the item click handler does not also fire.
		return true;
	}
	
	/**
	 * 长按评价弹出删除对话框
	 */
	protected void updateOrDeleteDialog(){
		// The dialog view and its injected buttons are built once and reused on later long
		// presses, and commonDialog is likewise created only once.
		if(view == null){
			view = mInflater.inflate(R.layout.dialog_update_delete, null);
			XinerActivity.initInjectedView(this, view);
		}
		// Only cancel and delete are offered, so the update row and its divider are hidden.
		updateBtn.setVisibility(View.GONE);
		updateBoundary.setVisibility(View.GONE);
		DisplayMetrics dm = this.getResources().getDisplayMetrics();
		int width = 320;
		// Converts 320 dp to pixels; at density 2.0 the dialog is 640 px wide.
		int widthPx = (int) (width * dm.density);
		if (commonDialog == null) {
			commonDialog = new CommonDialog(this, view, widthPx);
		}
		commonDialog.show();
	}
	public void playMyEvaluationClick(View v) {
		// Clicks are ignored whenever Utils.isFastDoubleClick returns true.
		if(!Utils.isFastDoubleClick()){
			switch (v.getId()) {
			case R.id.title_left_imageButton:
				//回到上一层
				backToParent();
				break;
			case R.id.title_right_textButton:
				//跳转到全部订单
				Map<String, Object> evaluateMap = new HashMap<String, Object>();
				evaluateMap.put("position", 4);
				xinerWindowManager.WindowIntentForWard(MyEvaluationActivity.this, MyAllOrderActivity.class, XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true, evaluateMap );
				break;
			case R.id.updata_dialog_cancel_relativeLayout:
				//取消
				if(commonDialog!=null){
					commonDialog.dismiss();
				}
				break;
			case R.id.delete_dailog_call_relativeLayout: {
				//删除
				if (this.commonDialog != null) {
					this.commonDialog.dismiss();
				}
				// The local variable shadows the field, so the field still holds the reusable
				// action dialog; confirming this one posts message 2 to the handler.
				CommonDialog commonDialog = new CommonDialog(this, handler, MYEVALUATION_ACTIVITY_DELETE_CONFIRMBUTTON_MSG, "", this
								.getString(R.string.affirmdelete_Str), 3);
				commonDialog.show();
				break;
			}
			default:
				break;
			}
		}
		
	}
	/**
	 * 返回上一层
	 */
	private void backToParent(){
		xinerWindowManager.WindowBack(this, XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back key uses backToParent so it plays the same right-push animation as the title back
		// button.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			backToParent();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * 删除评论接口
	 */
	protected void deleteComment(String commentId){
		// The progress dialog stays up until a deleteEvaluation success or failure calls
		// stopProgressDialog.
		startProgressDialog();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("commentId", commentId);
		deleteEvaluationModel.addResponseListener(this);
		deleteEvaluationModel.StartRequest(map);
	}
	/**
	 * 开启滚动条
	 */
	private void startProgressDialog(){
		if (myProgressDialog == null) {
			myProgressDialog = new MyProgressDialog(this,true);
		}
		myProgressDialog.show();
	}
	/**
	 * 停止滚动条
	 */
	private void stopProgressDialog(){
		if(myProgressDialog!=null){
			if(myProgressDialog.isShowing()){
				myProgressDialog.dismiss();
			}
		}
		
	}
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Requests the next page starting at the model's last cached id, and it is the only load
		// that passes isClean as false.
		if(!isComplete){
			op = "old";
			startID = evaluationContentModel.getAllCommentCacheIdLast();
			isMore = true;
			isDownRefresh = false;
			initEvaluationContent(false);
		}
	}
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// When offline no request is sent: the network-error layer is shown and the header
		// indicator closes at once.
		XinerHttp xinerHttp = new XinerHttp(this);
		boolean isOnLine = xinerHttp.isOnline(this);
		if(!isOnLine){
			loadControlUtil.loadLayer(2);
			pullToRefreshView.onHeaderRefreshComplete();
		}else{
			startID = "";
			op = "new";
			isComplete = false;
			isMore = false;
			isDownRefresh = true;
			initEvaluationContent(true);
		}
	}
	@Override
	public void OnFailedResponse(int errorNo, String strMsg, String code)
			throws JSONException {
		// Both flags are cleared only when another load starts, so after a pull-down, a later
		// delete failure also posts message 3.
		if(isDownRefresh){
			handler.sendEmptyMessage(MYEVALUATION_ACTIVITY_REMOVE_DOWNREFRESH_MSG);
		}else if(isMore){
			handler.sendEmptyMessage(MYEVALUATION_ACTIVITY_REMOVE_PULLUPREFRESH_MSG);
		}
		// A failed delete only shows a toast and keeps the list; a failed content load swaps in
		// layer 2 when the message is NetworkNotConnect and layer 4 for any other error.
		if("deleteEvaluation".equals(code)){
			stopProgressDialog();
			Utils.requestFailedToast(this, strMsg);
		}else{
			if ("NetworkNotConnect".equals(strMsg)) {
				loadControlUtil.loadLayer(2);
			} else {
				loadControlUtil.loadLayer(4);
			}
		}
	}
	@Override
	public void OnSuccessResponse(String code) throws JSONException {
		if("evaluationContent".equals(code)){
			if(isDownRefresh){
				handler.sendEmptyMessage(MYEVALUATION_ACTIVITY_REMOVE_DOWNREFRESH_MSG);
			}else if(isMore){
				handler.sendEmptyMessage(MYEVALUATION_ACTIVITY_REMOVE_PULLUPREFRESH_MSG);
			}
			initListView();
		}else if("deleteEvaluation".equals(code)){
			stopProgressDialog();
			Utils.showToast(this, this.getString(R.string.myEvaluation_delete_success_textStr));
			List<Map<String, Object>> playEvaluationList = evaluationContentModel.getPlayEvaluationList();
			// The deleted row is removed from the model's list at longClickPos instead of
			// reloading from the server, and initListView then redraws or shows the empty layer.
			playEvaluationList.remove(longClickPos);
			evaluationContentModel.setPlayEvaluationList(playEvaluationList);
			initListView();
			
		}
	}
	
}
