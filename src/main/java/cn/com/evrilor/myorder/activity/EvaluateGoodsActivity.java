/*
 * Loads the goods of one order, whose id comes from the launching intent, through
 * EvaluateGoodsModel and lists them with EvaluateGoodsAdapter. Each row map keeps a star rank and
 * a comment under keys from evaluateGoodsModel.goodsItems. On submit, the rows are checked for at
 * least one rank or comment, serialized with Gson into a SubmitEvaluateGoodsBean and sent through
 * SubmitEvaluateModel together with the anonymity flag. Both models report to the same callbacks,
 * which tell the two requests apart by the code "evaluateGoods" or "submitEvaluate". A successful
 * submit closes the screen and returns "refresh" = true to the caller.
 */
package cn.com.evrilor.myorder.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.com.evrilor.R;
import cn.com.evrilor.in.ActivityInterface;
import cn.com.evrilor.in.ServerResponse;
import cn.com.evrilor.loveplay.protocol.SubmitEvaluateGoodsBean;
import cn.com.evrilor.loveplay.protocol.SubmitEvaluateGoodsDataBean;
import cn.com.evrilor.myorder.adapter.EvaluateGoodsAdapter;
import cn.com.evrilor.myorder.model.EvaluateGoodsModel;
import cn.com.evrilor.myorder.model.SubmitEvaluateModel;
import cn.com.evrilor.utils.AbsListViewBaseActivity;
import cn.com.evrilor.utils.LoadControlUtil;
import cn.com.evrilor.utils.MyProgressDialog;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.SlideSwitchButton;
import cn.com.evrilor.utils.Utils;

import com.google.gson.Gson;
import com.minerix.xiner.bitmap.core.DisplayImageOptions;
import com.minerix.xiner.uibind.ViewInject;
import com.minerix.xiner.uibind.XinerActivity;
import com.minerix.xiner.window.XinerWindowManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * 评论商品
 */
public class EvaluateGoodsActivity extends AbsListViewBaseActivity implements ActivityInterface,ServerResponse{

	@ViewInject(id=R.id.title_main_textView)
	private MyTextView title;
	
	@ViewInject(id=R.id.title_bottom_line)
	private View titleLine;

	/**
	 * The back button and the submit view both route taps to evaluateGoodsClick, which dispatches
	 * on the view id.
	 */
	@ViewInject(click = "evaluateGoodsClick", id = R.id.title_left_imageButton)
	private ImageButton backBtn;

	private XinerWindowManager xinerWindowManager;

	@ViewInject(id = R.id.evaluate_detail_list)
	private ListView evaluateListView;

	@ViewInject(id = R.id.evaluate_loading_layout)
	private RelativeLayout loadingLayout;
	
	private LoadControlUtil loadControlUtil;
	
	@ViewInject(click = "evaluateGoodsClick", id = R.id.submit_ImageButton)
	private MyTextView submit_ImageButton;
	
	private EvaluateGoodsAdapter adapter;
	
	private EvaluateGoodsModel evaluateGoodsModel;
	
	@ViewInject(id = R.id.anonymity_evaluate_slideLinearLayout)
	private LinearLayout slideLinearLayout;

	/**
	 * Created on the first submit and reused afterwards.
	 */
	private MyProgressDialog myProgressDialog = null;

	/**
	 * Mirrors the anonymity switch, starting unchecked; submitComment sends it as status "1" when
	 * checked and "0" otherwise.
	 */
	private boolean defaultChecked = false;
	
	private String orderId = "";
	
	/**
	 * Image options built in initView and handed to the adapter.
	 */
	protected DisplayImageOptions options;

	/**
	 * Passed to LoadControlUtil, which posts it back to the handler to request a reload.
	 */
	private final int EVALUATEGOODS_ACTIVITY_RELOAD_DATA_MSG = 1;

	private SubmitEvaluateModel submitEvaluateModel;
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case EVALUATEGOODS_ACTIVITY_RELOAD_DATA_MSG:
				// A reload always clears and refetches the whole goods list.
				initEvaluateGoodsData(true);
				break;

			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_evaluate_goods);
		XinerActivity.initInjectedView(this);
		xinerWindowManager = XinerWindowManager.create(this);
		initView();
		initData();
	}

	@Override
	public void initView() {
		
		title.setVisibility(View.VISIBLE);
		title.setText(R.string.evaluateGoods_title_textStr);
		
		titleLine.setBackgroundColor(getResources().getColor(R.color.gray_background_e1));
		
		backBtn.setBackgroundResource(R.drawable.back_white_title_selector);
		backBtn.setVisibility(View.VISIBLE);

		// The switch is created in code with defaultChecked as its starting state and placed
		// inside slideLinearLayout.
		SlideSwitchButton sliderBtn = new SlideSwitchButton(this,
				defaultChecked);
		sliderBtn
				.setOnCheckedChangeListener(new SlideSwitchButton.OnCheckedChangeListener() {
					public void onCheckedChanged(boolean isChecked) {
						if (isChecked) {
							// 匿名评论
							defaultChecked = true;
						} else {
							defaultChecked = false;
						}
					}

				});
		slideLinearLayout.addView(sliderBtn);

		loadControlUtil = new LoadControlUtil(this, evaluateListView, loadingLayout, handler, EVALUATEGOODS_ACTIVITY_RELOAD_DATA_MSG);
		
		mainListView = evaluateListView;
		
		// A plain gray placeholder is used while loading, for an empty URI and on failure; RGB_565
		// stores each pixel in 2 bytes instead of the 4 of ARGB_8888.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.color.gray_background_f2)
		.showImageForEmptyUri(R.color.gray_background_f2)
		.showImageOnFail(R.color.gray_background_f2).cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		// Both models must exist before initData runs, since the load and the submit each use one.
		evaluateGoodsModel = new EvaluateGoodsModel(this);
		submitEvaluateModel = new SubmitEvaluateModel(this);
	}

	@Override
	public void initData() {
		// orderId must be read first because the goods request sends it.
		initGetIntentData();
		initEvaluateGoodsData(true);
	}
	
	/**
	 * 初始化商品评价
	 */
	private void initEvaluateGoodsData(boolean isClean){
		loadControlUtil.loadLayer(0);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("orderId", orderId);
		map.put("isClean", isClean);
		evaluateGoodsModel.addResponseListener(this);
		evaluateGoodsModel.StartRequest(map);
	}
	
	protected void initListView() {
		List<Map<String, Object>> goodsListItem = evaluateGoodsModel.getGoodsListItem();
		if ((goodsListItem == null) || (goodsListItem.size() == 0)) {
			// With no rows, the empty-state layer (type 5) is shown and the adapter is left
			// untouched.
			loadControlUtil.loadLayer(5, 0, "\u6682\u65e0\u6570\u636e", "");
			return;
		}
		
		if(adapter == null){
			// The adapter receives the goodsItems key array so it reads the same row fields that
			// submit later collects.
			adapter = new EvaluateGoodsAdapter(EvaluateGoodsActivity.this, goodsListItem, evaluateGoodsModel.goodsItems, imageLoader, options, animateFirstListener);
			((ListView)mainListView).setAdapter(adapter);
		}else{
			adapter.updateList(goodsListItem);
		}
		loadControlUtil.loadLayer(1);
	}
	
	
	/**
	 * 初始化上一个页面的传值
	 */
	private void initGetIntentData(){
		// getStringExtra yields null when the extra is absent, replacing the empty default.
		orderId = getIntent().getStringExtra("orderId");
	}
	
	public void evaluateGoodsClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_imageButton:
			backToParent();
			break;
			
		case R.id.submit_ImageButton:
			// The scan stops at the first row with a non-zero rank or a non-empty comment; for
			// rows (rank 0, "") and (rank 3, ""), the second row allows the submit.
			boolean isComment = false;
			List<Map<String, Object>> goodsListItem = evaluateGoodsModel.getGoodsListItem();
			for (int index = 0; index < goodsListItem.size(); index++) {
				//星级
				int rankNum = (Integer) goodsListItem.get(index).get(
						evaluateGoodsModel.goodsItems[4]);
				//评论内容
				String comment = (String) goodsListItem.get(index).get(
						evaluateGoodsModel.goodsItems[3]);

				// TextUtils.isEmpty treats a null comment as empty, so such a row counts only if
				// it has a rank.
				if (rankNum != 0 || !TextUtils.isEmpty(comment)) {
					isComment = true;
					break;
				}
			}
			if(isComment){
				submitComment();
			}else{
				Utils.showToast(EvaluateGoodsActivity.this, EvaluateGoodsActivity.this.getString(R.string.evaluateGoods_isNull_submit_warning));
			}
			break;
		default:
			break;
		}
	}

	private void submitComment() {
		// The dialog is dismissed in either callback once the "submitEvaluate" response arrives.
		startProgressDialog();
		String status;
		if (defaultChecked) {
			status = "1";
		} else {
			status = "0";
		}

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("status", status);
		map.put("json", getJsonByGson());
		map.put("orderId", orderId);
		submitEvaluateModel.addResponseListener(this);
		submitEvaluateModel.StartRequest(map);
	
	}

	private void startProgressDialog() {
		if (myProgressDialog == null) {
			myProgressDialog = new MyProgressDialog(this, true);
		}
		myProgressDialog.show();
	}

	private void stopProgressDialog() {
		// Checking isShowing makes a dismiss with no dialog visible do nothing.
		if (myProgressDialog != null && myProgressDialog.isShowing()) {
			myProgressDialog.dismiss();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key goes through backToParent for the same exit animation as the title button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backToParent();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void backToParent() {
		xinerWindowManager.WindowBack(EvaluateGoodsActivity.this, XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT);
	}

	private String getJsonByGson() {
		SubmitEvaluateGoodsBean submitEvaluateGoodsBean = new SubmitEvaluateGoodsBean();
		List<SubmitEvaluateGoodsDataBean> listBean = submitEvaluateGoodsBean.getData();
		List<Map<String, Object>> goodsListItem = evaluateGoodsModel.getGoodsListItem();
		// Every row is serialized, including unrated ones, which are sent with rank "0".
		for (int index = 0; index < goodsListItem.size(); index++) {
			
			String recid = (String) goodsListItem.get(index).get(evaluateGoodsModel.goodsItems[5]);
			String goodsId = (String) goodsListItem.get(index).get(evaluateGoodsModel.goodsItems[2]);
			String comment = (String) goodsListItem.get(index).get(evaluateGoodsModel.goodsItems[3]);
			// Each row becomes one data bean: rec_id from goodsItems[5], goods_id from [2],
			// content from [3] and rank from [4] as a decimal string, so a rank of 4 is sent as
			// "4".
			int rankNum = (Integer) goodsListItem.get(index).get(evaluateGoodsModel.goodsItems[4]);
			
			SubmitEvaluateGoodsDataBean submitEvaluateGoodsDataBean = new SubmitEvaluateGoodsDataBean();
			submitEvaluateGoodsDataBean.setRec_id(recid);
			submitEvaluateGoodsDataBean.setGoods_id(goodsId);
			submitEvaluateGoodsDataBean.setContent(comment);
			submitEvaluateGoodsDataBean.setRank(String.valueOf(rankNum));
			listBean.add(submitEvaluateGoodsDataBean);
		}
		submitEvaluateGoodsBean.setData(listBean);
		Gson gson = new Gson();
		
		String backResult = gson.toJson(submitEvaluateGoodsBean);
		return backResult;
	}

	@Override
	public void OnSuccessResponse(String code) throws JSONException {
		// The code string identifies which model answered, since both share this listener.
		if("evaluateGoods".equals(code)){
			initListView();
		}else if("submitEvaluate".equals(code)){
			stopProgressDialog();
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("refresh", true);
			// Closes the screen and returns a map with "refresh" set to true.
			xinerWindowManager.WindowBackResult(EvaluateGoodsActivity.this, XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT, true, map);
		}
	}

	@Override
	public void OnFailedResponse(int errorNo, String strMsg, String code)
			throws JSONException {
		// A failed submit keeps the list in place and only shows a toast; a failed load shows the
		// network-error layer (type 2) or the generic error layer (type 4).
		if("submitEvaluate".equals(code)){
			stopProgressDialog();
			Utils.requestFailedToast(EvaluateGoodsActivity.this, strMsg);
		}else{
			if ("NetworkNotConnect".equals(strMsg)) {
				loadControlUtil.loadLayer(2);
			} else {
				loadControlUtil.loadLayer(4);
			}
		}
	}

}
