/*
 * Shows the photos of one class album in a grid. The album id, name and source are read from the
 * intent, and the album's title depends on where the user came from. A request goes out through
 * ClassPhotoAlbumDetailModel, and LoadControlUtil swaps between loading, error, empty and content
 * layers according to the response callbacks. LoadControlUtil is also given the handler and
 * LOAD_MSG, and that message clears the list and repeats the request. Tapping a photo opens
 * ClassPhotoDetailActivity with the whole list and the tapped position.
 */
package cn.com.evrilor.baby_classpackage.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.com.evrilor.BaseActivity;
import cn.com.evrilor.R;
import cn.com.evrilor.baby_classpackage.adapter.AdapterPhotoAlbumDetail;
import cn.com.evrilor.baby_classpackage.model.ClassPhotoAlbumDetailModel;
import cn.com.evrilor.in.ActivityInterface;
import cn.com.evrilor.in.ServerResponse;
import cn.com.evrilor.utils.LoadControlUtil;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.Utils;

import com.minerix.xiner.uibind.ViewInject;
import com.minerix.xiner.uibind.XinerActivity;
import com.minerix.xiner.window.XinerWindowManager;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class ClassPhotoAlbumDetailActivity extends BaseActivity implements ActivityInterface, ServerResponse{

	@ViewInject(id = R.id.title_main_textView)
	private MyTextView title;
	
	@ViewInject(id = R.id.class_photo_album_detail_gridView, itemClick = "classPhotoAlbumDetailItemClick")
	private GridView myGridView;
	
	@ViewInject(id = R.id.class_photo_album_detail_content_layout)
	private RelativeLayout contentLayout;
	
	@ViewInject(id = R.id.class_photo_album_detail_loading_layout)
	private RelativeLayout loadingLayout;
	
	@ViewInject(click = "classPhotoAlbumDetailClick", id = R.id.title_left_imageButton)
	private ImageView backButton;

	private ClassPhotoAlbumDetailModel classPhotoAlbumDetailModel;
	
	private AdapterPhotoAlbumDetail adapter;
	
	private LoadControlUtil loadControlUtil;
	
	private String photoId = "";
	
	//相册名称
	private String photoName = "";
	
	//来源
	private String source = "";
	
	private XinerWindowManager xinerWindowManager;
	
	/**
	 * The handler and this code go to LoadControlUtil; receiving it clears the old list and
	 * requests the album again.
	 */
	private final int LOAD_MSG = 1;
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case LOAD_MSG:
				// The list is cleared first so a reload does not show stale photos while the new
				// request runs.
				if(classPhotoAlbumDetailModel.photoDetailList != null){
					classPhotoAlbumDetailModel.photoDetailList.clear();
				}
				getPhotoAlbumDetailInterfaceData();
				break;
			}
		}
		
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_class_photo_album_detail);
		XinerActivity.initInjectedView(this);
		xinerWindowManager = XinerWindowManager.create(this);
		
		initView();
		initData();
	}

	@Override
	public void initView() {
		title.setVisibility(View.VISIBLE);

		backButton.setVisibility(View.VISIBLE);
		backButton.setBackgroundResource(R.drawable.back_xiner_click_file);
		
		// Needs the injected layouts and the handler, so it must come after initInjectedView.
		loadControlUtil = new LoadControlUtil(this, contentLayout, loadingLayout, handler, LOAD_MSG);
		classPhotoAlbumDetailModel = new ClassPhotoAlbumDetailModel(this);
		// Registers this activity so the model's OnSuccessResponse and OnFailedResponse calls
		// arrive here.
		classPhotoAlbumDetailModel.addResponseListener(this);
	}

	@Override
	public void initData() {
		Map<String,Object> intentMap = xinerWindowManager.getIntentParam(this);
		// String.valueOf turns a missing key into the text "null", so these fields are never null
		// and the equals call below cannot throw.
		photoId = String.valueOf(intentMap.get("photoId"));
		photoName = String.valueOf(intentMap.get("photoName"));
		source = String.valueOf(intentMap.get("source"));
		
		// Coming from "ExpressMailBabyPhoto", the title is fixed at "班级相册"; otherwise it shows the
		// album name.
		if(source.equals("ExpressMailBabyPhoto")){
			title.setText("班级相册");
		}else{
			title.setText(photoName);
		}
		
		getPhotoAlbumDetailInterfaceData();
	}

	@Override
	public void OnFailedResponse(int errorNo, String strMsg, String code)
			throws JSONException {
		
		// A "NetworkNotConnect" message selects layer 2, and any other failure selects layer 4.
		if("NetworkNotConnect".equals(strMsg)){
			loadControlUtil.loadLayer(2);
		}else{
			loadControlUtil.loadLayer(4);
		}
	}

	@Override
	public void OnSuccessResponse(String code) throws JSONException {
		// A null or empty list shows the "暂无数据" layer instead of the grid.
		if(classPhotoAlbumDetailModel.photoDetailList == null || classPhotoAlbumDetailModel.photoDetailList.size() == 0){
			loadControlUtil.loadLayer(5, 0, "暂无数据", "");
		}else{
			refreshAdapter();
		}
	}

	/**
	 * 调取班级相册详情
	 */
	private void getPhotoAlbumDetailInterfaceData(){
		loadControlUtil.loadLayer(0);
		Map<String,Object> param = new HashMap<String,Object>();
		param.put("photoId", photoId);
		classPhotoAlbumDetailModel.StartRequest(param);
	}
	
	/**
	 * 刷新数据
	 */
	private void refreshAdapter(){
		// The adapter is built once with the list and photoDetailKey; later loads hand it the new
		// list instead of replacing it.
		if(adapter == null){
			adapter = new AdapterPhotoAlbumDetail(this, classPhotoAlbumDetailModel.photoDetailList, classPhotoAlbumDetailModel.photoDetailKey);
			myGridView.setAdapter(adapter);
		}else{
			adapter.upDateList(classPhotoAlbumDetailModel.photoDetailList);
		}
		loadControlUtil.loadLayer(1);
	}
	
	public void classPhotoAlbumDetailClick(View view){
		if(!Utils.isFastDoubleClick()){
			switch (view.getId()) {
			case R.id.title_left_imageButton:
				BackParentDir();
				break;
			}
		}
	}
	
	public void classPhotoAlbumDetailItemClick(AdapterView<?> parent, View view, int position, long id){
		if(!Utils.isFastDoubleClick()){
			Map<String,Object> map = new HashMap<String,Object>();
			// The position travels as a string. The list must really be Serializable, or the cast
			// throws ClassCastException.
			map.put("mPosition", position + "");
			map.put("list", (Serializable) classPhotoAlbumDetailModel.photoDetailList);
			xinerWindowManager.WindowIntentForWard(this, ClassPhotoDetailActivity.class, XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true, map);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		if(keyCode == KeyEvent.KEYCODE_BACK){
			BackParentDir();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void BackParentDir() {
		xinerWindowManager.WindowBack(this, XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT, true);
	}
}
