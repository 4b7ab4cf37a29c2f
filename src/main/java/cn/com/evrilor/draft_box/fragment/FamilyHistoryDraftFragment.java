/*
 * Lists a second category of drafts in the same draft box, with the same open-to-edit and
 * long-press delete flow as the baby diary draft fragment. The differences are that the list
 * request sends cateid "2", the refresh broadcast has its own action, and the receiver reloads
 * without checking the intent. If no context was passed in, onCreateView takes it from
 * getActivity. DraftBoxModel's list backs the adapter. OnSuccessResponse uses the returned code to
 * choose between a reload and removing the row at mPosition.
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

@SuppressLint("ValidFragment")
public class FamilyHistoryDraftFragment extends Fragment implements ActivityInterface, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, ServerResponse {

	private ListView draftListView;
	private Context context;
	
	private DiaryDraftAdapter adapterBabyDiaryDraft;
	
	private DraftBoxModel draftModel;
	private XinerWindowManager xinerWindowManager;
	
	private RelativeLayout draftNoLayout;// 暂无
	
	protected AbsListView mainListView;
	protected static final String STATE_PAUSE_ON_SCROLL = "STATE_PAUSE_ON_SCROLL";
	protected static final String STATE_PAUSE_ON_FLING = "STATE_PAUSE_ON_FLING";
	
	/**
	 * Static here, so all instances of this fragment share one loader reference and one fade-in
	 * listener.
	 */
	protected static ImageLoader imageLoader = ImageLoader.getInstance();
	protected static ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	
	/**
	 * Handed to PauseOnScrollListener on each resume; onSaveInstanceState also stores both flags.
	 */
	protected boolean pauseOnScroll = false;
	protected boolean pauseOnFling = true;
	
	//长按删除当前点击项
	private int mPosition=0;
	//长按删除确定
	private final int DIARY_DELETE_CONFIRMBUTTON_MSG=1;
	private View view;

	private LoadControlUtil loadControlUtil;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DIARY_DELETE_CONFIRMBUTTON_MSG:
				// The dialog built in onItemLongClick posts DIARY_DELETE_CONFIRMBUTTON_MSG to this
				// handler; the id is read from the row at mPosition, and the row is removed only
				// in OnSuccessResponse.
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
	//点击编辑时请求码
	private final int EDITE_CODE=0;
	/**
	 * Leaves context and model null; onCreateView fills both from getActivity.
	 */
	public FamilyHistoryDraftFragment() {
	}
	public FamilyHistoryDraftFragment(Context context) {
		this.context = context;
		draftModel = new DraftBoxModel(context);
		draftModel.addResponseListener(this);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
			// Must run before initView, because LoadControlUtil, the receiver and the window
			// manager all use context.
			if (context == null) {
				context = getActivity();
				draftModel = new DraftBoxModel(context);
				draftModel.addResponseListener(this);
			}
			view = inflater.inflate(R.layout.fragment_family_histor_draft, null);
			xinerWindowManager = XinerWindowManager.create(context);
			initView();
			initData();
		return view;
	}
	
	@Override
	public void initView() {
		// loadControlUtil and the receiver are set up here before initData sends the first
		// request, so a response or broadcast finds them ready.
		RelativeLayout contentLayout = (RelativeLayout) view.findViewById(R.id.familyhistory_draft_content_relativeLayout);
		draftListView = (ListView) view.findViewById(R.id.familyhistory_draft_list);
		draftListView.setOnItemClickListener(this);
		draftListView.setOnItemLongClickListener(this);
		draftNoLayout = (RelativeLayout) view.findViewById(R.id.familydiary_draft_loading_layout);
		loadControlUtil = new LoadControlUtil(context, contentLayout, draftNoLayout, handler, 1);
		registReceiver();
	}

	@Override
	public void initData() {
		Map<String, Object> intentMap = new HashMap<String, Object>();
		// Same list request as the baby diary fragment except for cateid "2".
		intentMap.put("cateid", "2");
		intentMap.put("code", "darftBoxList");
		draftModel.StartRequest(intentMap);
	}

	private void adapterChoose(){
		// First success builds and attaches the adapter; later successes refresh it through
		// upDataList.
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
		// The tapped position indexes the model's list directly; the draft opens in
		// WriteDiaryActivity with source "diaryDraft" and request code EDITE_CODE.
		int itemId = draftModel.getList().get(position).get_id();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("source", "diaryDraft");
		map.put("draftid", itemId);
		xinerWindowManager.setRequestCode(EDITE_CODE);
		xinerWindowManager.WindowIntentForWard((Activity)context, WriteDiaryActivity.class, XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true, map);
	
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Records which row to delete and shows the confirmation; returning true marks the long
		// press as handled.
		mPosition = position;
		CommonDialog commonDialog = new CommonDialog(context, handler, DIARY_DELETE_CONFIRMBUTTON_MSG,"", getString(R.string.affirmdelete_Str),3);
		commonDialog.show();
		return true;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only EDITE_CODE with non-null data skips super; null data falls through to default and
		// reaches super.onActivityResult.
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
	private void registReceiver(){
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("cn.com.whtxiner.family_diary_draft");
		context.registerReceiver(babyReceiver, intentFilter);
		
	}
		private BroadcastReceiver babyReceiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
					// Reloads on every broadcast delivered to it, with no check of the intent or
					// its action.
					initData();
			}
	}; 
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Undoes registReceiver on the same context.
		context.unregisterReceiver(babyReceiver);
	}
	public void upContentData(){
		// Clears the list first, so stale rows are dropped before the new list arrives.
		draftModel.getList().clear();
		initData();
	}
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Shared by all instances; a URI fades in over 500 ms only on its first load with a
		 * bitmap.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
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
		// Toasts the server message for both request codes without touching the list.
		Utils.showToast(context, strMsg);
	}
	@Override
	public void OnSuccessResponse(String code) throws JSONException {
		// List answers with rows show layer 1; delete answers remove the row at mPosition.
		if("darftBoxList".equals(code)) {
			if(draftModel.getList() != null && draftModel.getList().size() > 0) {
				loadControlUtil.loadLayer(1);
			}
		} else  if("darftBoxDel".equals(code)) {
			draftModel.getList().remove(mPosition);
		}
		
		// Example: two drafts, delete at position 1 confirmed: size drops to 1, so the empty layer
		// is skipped and adapterChoose shows the remaining draft.
		if(draftModel.getList().size() == 0) {
			loadControlUtil.loadLayer(5, 0, context.getString(R.string.no_draftStr), "");
		}
		adapterChoose();
	}
}
