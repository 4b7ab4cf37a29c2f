/*
 * Shows the user's diary drafts in a list. Tapping a draft opens it in WriteDiaryActivity, and a
 * long press deletes it after a confirmation dialog. Requests go through
 * DraftBoxModel.StartRequest with a "code" entry. OnSuccessResponse matches the returned code
 * against the two request codes to tell a list load from a delete. The model's list is the one
 * data source: the adapter wraps it, clicks index into it, and deletes remove from it at
 * mPosition. A context must exist, from the constructor or onAttach, before onCreateView builds
 * the views, registers the refresh broadcast receiver and sends the first list request.
 */
package cn.com.evrilor.draft_box.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.com.evrilor.R;
import cn.com.evrilor.baby.activity.WriteDiaryActivity;
import cn.com.evrilor.draft_box.adapter.DiaryDraftAdapter;
import cn.com.evrilor.draft_box.model.DraftBoxModel;
import cn.com.evrilor.in.ActivityInterface;
import cn.com.evrilor.in.ServerResponse;
import cn.com.evrilor.utils.CommonDialog;
import cn.com.evrilor.utils.LoadControlUtil;
import cn.com.evrilor.utils.Utils;

import com.minerix.xiner.bitmap.core.ImageLoader;
import com.minerix.xiner.bitmap.core.display.FadeInBitmapDisplayer;
import com.minerix.xiner.bitmap.core.listener.ImageLoadingListener;
import com.minerix.xiner.bitmap.core.listener.PauseOnScrollListener;
import com.minerix.xiner.bitmap.core.listener.SimpleImageLoadingListener;
import com.minerix.xiner.window.XinerWindowManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * Implements the click, long-click and server-response callbacks itself, so one instance is
 * registered both on the ListView and on the DraftBoxModel.
 */
@SuppressLint("ValidFragment")
public class BabyDiaryDraftFragment extends Fragment implements ActivityInterface, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, ServerResponse {
	private ListView draftListView;
	private Context context;
	
	private DiaryDraftAdapter adapterBabyDiaryDraft;
	
	/**
	 * Holds the draft list that the adapter, clicks and deletes all use; this fragment registers
	 * itself as its response listener wherever the model is created.
	 */
	private DraftBoxModel draftModel;
	private XinerWindowManager xinerWindowManager;
	
	private RelativeLayout draftNoLayout;// 暂无
	
	protected AbsListView mainListView;
	protected static final String STATE_PAUSE_ON_SCROLL = "STATE_PAUSE_ON_SCROLL";
	protected static final String STATE_PAUSE_ON_FLING = "STATE_PAUSE_ON_FLING";
	
	/**
	 * Passed to the adapter for its pictures and to PauseOnScrollListener together with
	 * pauseOnScroll and pauseOnFling.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	protected boolean pauseOnScroll = false;
	protected boolean pauseOnFling = true;
	
	protected ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	
	//点击编辑时请求码
	private final int EDITE_CODE=0;
	
	//当前点击项
	private int mPosition=0;
	//长按删除确定
	private final int DIARY_DELETE_CONFIRMBUTTON_MSG=1;
	private View view;
	
	private LoadControlUtil loadControlUtil;
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			//删除草稿箱一项
			case DIARY_DELETE_CONFIRMBUTTON_MSG:
				int itemId = draftModel.getList().get(mPosition).get_id();
				Map<String, Object> intentMap = new HashMap<String, Object>();
				intentMap.put("itemId", itemId);
				intentMap.put("code", "darftBoxDel");
				draftModel.StartRequest(intentMap);
				break;
			default:
				break;
			}
		};
	}; 

	/**
	 * Builds the model at once; the no-arg constructor leaves context and model null until
	 * onAttach fills them.
	 */
	public BabyDiaryDraftFragment(Context context) {
		this.context = context;
		draftModel = new DraftBoxModel(context);
		draftModel.addResponseListener(this);
	}

	public BabyDiaryDraftFragment() {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Runs only after the no-arg constructor; a context given to the other constructor is kept
		// and its model is not replaced.
		if (context == null) {
			context = activity;
			draftModel = new DraftBoxModel(context);
			draftModel.addResponseListener(this);
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_baby_diary_draft, null);
		// Created before any row can be tapped, since onItemClick relies on it.
		xinerWindowManager = XinerWindowManager.create(context);
		// initView runs before initData because the list view and loadControlUtil it sets up are
		// needed once OnSuccessResponse runs.
		initView();
		initData();
		return view;
	}
	
	@Override
	public void initView() {
		draftListView = (ListView) view.findViewById(R.id.babydiary_draft_list);
		draftListView.setOnItemClickListener(this);
		draftListView.setOnItemLongClickListener(this);
		// Paired with the unregister in onDestroy on the same context field.
		registReceiver();
		RelativeLayout contentLayout = (RelativeLayout) view.findViewById(R.id.babydiary_draft_content_relativeLayout);
		 draftNoLayout = (RelativeLayout) view.findViewById(R.id.babydiary_draft_loading_layout);
		
		loadControlUtil = new LoadControlUtil(context, contentLayout, draftNoLayout, handler, 1);
	}

	@Override
	public void initData() {
		// Asks for the list with cateid "1"; the answer returns to OnSuccessResponse under the
		// code darftBoxList.
		Map<String, Object> intentMap = new HashMap<String, Object>();
		intentMap.put("cateid", "1");
		intentMap.put("code", "darftBoxList");
		draftModel.StartRequest(intentMap);
	}

	/**
	 * The first successful response builds the adapter over the model's list and attaches it;
	 * every later response passes the list to upDataList, so the ListView keeps one adapter.
	 */
	private void adapterChoose(){
		if(adapterBabyDiaryDraft == null){
			adapterBabyDiaryDraft = new DiaryDraftAdapter(context, draftModel.getList());
			adapterBabyDiaryDraft.setImageLoader(imageLoader, animateFirstListener);
			draftListView.setAdapter(adapterBabyDiaryDraft);
		}else{
			adapterBabyDiaryDraft.upDataList(draftModel.getList());
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Set again on each resume, replacing any earlier scroll listener on the list.
		applyScrollListener();
	}


	private void applyScrollListener() {
		draftListView.setOnScrollListener(new PauseOnScrollListener(imageLoader, pauseOnScroll, pauseOnFling));
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putBoolean(STATE_PAUSE_ON_SCROLL, pauseOnScroll);
		outState.putBoolean(STATE_PAUSE_ON_FLING, pauseOnFling);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes straight into the model's list, so adapter and model must hold the same
		// rows; the draft id and source "diaryDraft" go to WriteDiaryActivity, started with
		// EDITE_CODE.
		int itemId = draftModel.getList().get(position).get_id();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("source", "diaryDraft");
		map.put("draftid", itemId);
		xinerWindowManager.setRequestCode(EDITE_CODE);
		xinerWindowManager.WindowIntentForWard((Activity)context, WriteDiaryActivity.class, XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true, map);
	
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// For EDITE_CODE with non-null data the switch breaks without calling super; with null
		// data the case falls through to default. Example: requestCode 0 with data null reaches
		// super.onActivityResult, as does any other requestCode.
		switch (requestCode) {

		case EDITE_CODE:
			
			if(data != null){
				break;
			}
		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Only the position is kept here; deletion waits for the dialog's message on the handler.
		// Returning true marks the long press as handled.
		mPosition = position;
		CommonDialog commonDialog = new CommonDialog(context, handler, DIARY_DELETE_CONFIRMBUTTON_MSG,"", getString(R.string.affirmdelete_Str),3);
		commonDialog.show();
		return true;
	}

	
	//注册广播
		private void registReceiver(){
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("cn.com.whtxiner.baby_diary_draft");
			context.registerReceiver(babyReceiver, intentFilter);
			
		}
		//宝宝日记草稿箱
		private BroadcastReceiver babyReceiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				// Reloads only when the intent carries a non-empty action.
				if(intent != null){
					if( intent.getAction()!=null && !TextUtils.isEmpty(intent.getAction())){
					initData();
					}
				}
			}
	}; 
	@Override
	public void onDestroy() {
		super.onDestroy();
		context.unregisterReceiver(babyReceiver);
	}
	
	public void upContentData(){
		// Empties the shared list before requesting again, so old rows are gone even before the
		// answer comes.
		draftModel.getList().clear();
		initData();
	}
	
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Static, so URIs shown by any instance count; entries are only ever added.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// Fades in over 500 ms only the first time a URI loads with a bitmap; a null
				// bitmap records nothing, so that URI can still fade later.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
	@Override
	public void OnFailedResponse(int errorNo, String strMsg, String code)
			throws JSONException {
		// Shows the server message for either request code and leaves the list and layers
		// unchanged.
		Utils.showToast(context, strMsg);
		
	}

	@Override
	public void OnSuccessResponse(String code) throws JSONException {
		// A list answer with rows switches LoadControlUtil to layer 1; a delete answer removes the
		// row at mPosition locally.
		if("darftBoxList".equals(code)) {
			if(draftModel.getList() != null && draftModel.getList().size() > 0) {
				loadControlUtil.loadLayer(1);
			}
		} else  if("darftBoxDel".equals(code)) {
			draftModel.getList().remove(mPosition);
		}
		// Either path can empty the list. Example: one draft, long-pressed at 0 and confirmed. The
		// delete removes index 0, size becomes 0, layer 5 shows the no-draft text, and
		// adapterChoose pushes the empty list.
		if(draftModel.getList().size() == 0) {
			loadControlUtil.loadLayer(5, 0, context.getString(R.string.no_draftStr), "");
		}
		adapterChoose();
	}
}
