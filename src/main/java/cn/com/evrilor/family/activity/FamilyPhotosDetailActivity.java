/*
 * Shows the photos of one family album in a grid, and lets the viewer open one photo, enter a
 * delete-selection mode, or go to the upload screen. The album id, name and owner uid arrive as
 * intent params in initData, which starts the first fetch through FamilyPhotosDetailModel. The
 * model calls back OnSuccessResponse or OnFailedResponse on this activity, which then binds the
 * model's shared familyPhotosDetailList to the adapter or sets the LoadControlUtil state. The same
 * fetch runs again, after the list is cleared, when the handler receives LOAD_MSG or when the
 * upload screen returns "ok". Back, by key or by title button, first leaves delete mode and only
 * then closes the screen.
 */
package cn.com.evrilor.family.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.com.evrilor.BaseActivity;
import cn.com.evrilor.R;
import cn.com.evrilor.family.adapter.AdapterPhotoDetail;
import cn.com.evrilor.family.model.FamilyPhotosDetailModel;
import cn.com.evrilor.in.ActivityInterface;
import cn.com.evrilor.in.ServerResponse;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.LoadControlUtil;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.Utils;

import com.minerix.xiner.uibind.ViewInject;
import com.minerix.xiner.uibind.XinerActivity;
import com.minerix.xiner.window.XinerWindowManager;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * @describe 家族相册详细页面
 * 
 * 
 */
public class FamilyPhotosDetailActivity extends BaseActivity implements	ActivityInterface, ServerResponse {

	@ViewInject(id = R.id.title_main_textView)
	private MyTextView title;
	/**
	 * The click attribute names familyPhotosDetailClick as a string, so that method's name and
	 * signature must stay in step with it. The button is shown only while the grid is in delete
	 * mode.
	 */
	@ViewInject(id = R.id.title_right_textButton, click = "familyPhotosDetailClick")
	private MyTextView cancelButton; // 删除
	@ViewInject(id = R.id.title_left_imageButton, click = "familyPhotosDetailClick")
	private ImageView backButton;
	/**
	 * Taps go to familyPhotosDetailItemClick and long presses go to
	 * familyPhotosDetailItemLongClick, both named here as strings.
	 */
	@ViewInject(id = R.id.family_photos_detail_gridView, itemClick = "familyPhotosDetailItemClick", itemLongClick = "familyPhotosDetailItemLongClick")
	private GridView myGridView;
	@ViewInject(id = R.id.family_photos_detail_upload_photo, click = "familyPhotosDetailClick")
	private ImageView uploadPhoto;
	/**
	 * The layout and the image inside it share one handler case, so a tap on either opens the
	 * upload screen.
	 */
	@ViewInject(id = R.id.family_photos_detail_upload_photo_layout, click = "familyPhotosDetailClick")
	private LinearLayout uploadPhotoLayout;
	@ViewInject(id = R.id.family_photos_detail_loading_layout)
	private RelativeLayout loadingLayout;
	@ViewInject(id = R.id.family_photos_detail_content_layout)
	private RelativeLayout contentLayout;

	private XinerWindowManager xinerWindowManager;
	private LoadControlUtil loadControlUtil;
	private FamilyPhotosDetailModel familyPhotosDetailModel;
	/**
	 * Set from intent params in initData. photoId is reused for every later fetch and is handed to
	 * the adapter and to each screen opened from here.
	 */
	private String photoId = "";
	private String photoName = "";
	/**
	 * Compared with Constant.UID to decide whether the upload entry is shown.
	 */
	private String uid = "";
	private AdapterPhotoDetail adapter;

	/**
	 * Passed to setRequestCode before the upload screen opens; onActivityResult matches on it.
	 */
	private static final int UP_PHOTO_CODE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_family_photos__detail);
		// Injection must run after setContentView and before initView, because initView uses the
		// injected view fields straight away.
		XinerActivity.initInjectedView(this);
		// Created before initData, which reads the intent params through this manager.
		xinerWindowManager = XinerWindowManager.create(this);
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
				familyPhotosDetailModel.familyPhotosDetailList.clear();
				getPhotosDetailInterfaceData(photoId);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * A final field with a constant initializer is a constant variable, which is why it can serve
	 * as a case label above its declaration.
	 */
	private final int LOAD_MSG = 6;

	/*
	 * (non-Javadoc)控件加载
	 * 
	 * @see cn.com.evrilor.in.ActivityInterface#initView()
	 */
	@Override
	public void initView() {
		title.setVisibility(View.VISIBLE);
		backButton.setVisibility(View.VISIBLE);
		backButton.setBackgroundResource(R.drawable.back_xiner_click_file);

		familyPhotosDetailModel = new FamilyPhotosDetailModel(this);
		// Registering the listener routes the model's OnSuccessResponse and OnFailedResponse
		// callbacks to this activity.
		familyPhotosDetailModel.addResponseListener(this);
		loadControlUtil = new LoadControlUtil(this, contentLayout, loadingLayout, handler, LOAD_MSG);
	}

	/*
	 * (non-Javadoc) 数据加载
	 * 
	 * @see cn.com.evrilor.in.ActivityInterface#initData()
	 */
	@Override
	public void initData() {
		Map<String, Object> map = xinerWindowManager.getIntentParam(this);
		// String.valueOf turns an absent key into the text "null" rather than an empty string.
		// Because of that, the isEmpty check below only catches a value that was passed as empty.
		photoId = String.valueOf(map.get("photoId"));
		photoName = String.valueOf(map.get("photoName"));
		uid = String.valueOf(map.get("uid"));
		// Only the album owner gets the upload entry: visible when the passed uid matches
		// Constant.UID, gone otherwise.
		if (Constant.UID.equals(uid)) {
			uploadPhotoLayout.setVisibility(View.VISIBLE);
		} else {
			uploadPhotoLayout.setVisibility(View.GONE);
		}
		if (TextUtils.isEmpty(photoName)) {
			title.setText("相册列表");
		} else {
			title.setText(photoName);
		}
		getPhotosDetailInterfaceData(photoId);
	}

	// 获取图片服务器数据
	private void getPhotosDetailInterfaceData(String photoId) {
		// Called with state 0 before every request. Callers reach this from initData, from
		// LOAD_MSG and from a successful upload.
		loadControlUtil.loadLayer(0);
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("photoId", photoId);
		familyPhotosDetailModel.StartRequest(param);
	}

	/*
	 * (non-Javadoc)失败调用
	 * 
	 * @see cn.com.evrilor.in.ServerResponse#OnFailedResponse(int, java.lang.String, java.lang.String)
	 */
	@Override
	public void OnFailedResponse(int errorNo, String strMsg, String route)
			throws JSONException {
		// A strMsg of exactly "NetworkNotConnect" selects state 2, and any other failure selects
		// state 4.
		if("NetworkNotConnect".equals(strMsg)){
			loadControlUtil.loadLayer(2);
		}else{
		loadControlUtil.loadLayer(4);
		}

	}

	/*
	 * (non-Javadoc)成功加载数据
	 * 
	 * @see cn.com.evrilor.in.ServerResponse#OnSuccessResponse(java.lang.String)
	 */
	@Override
	public void OnSuccessResponse(String route) throws JSONException {
		// A non-empty result is bound to the grid. An empty one sets state 5 with the text "暂无数据"
		// and leaves any existing adapter as it is.
		if (familyPhotosDetailModel.familyPhotosDetailList.size() != 0 && familyPhotosDetailModel.familyPhotosDetailList != null) {
			refreshAdapter(familyPhotosDetailModel.familyPhotosDetailList);
			
		} else {
			loadControlUtil.loadLayer(5, 0,"暂无数据","");
		}

	}

	// listAdapter刷新
	private void refreshAdapter(List<Map<String, Object>> list) {
		// The adapter is built once with the model's key array and photoId, and later results only
		// replace its list. State 1 is set after either path.
		if (adapter == null) {
			adapter = new AdapterPhotoDetail(this, list, familyPhotosDetailModel.familyPhotosDetailKey, photoId);
			myGridView.setAdapter(adapter);
		} else {
			adapter.upDateList(list);
		}
		loadControlUtil.loadLayer(1);
	}

	// 页面响应方法
	public void familyPhotosDetailClick(View v) {
		// Utils.isFastDoubleClick filters out rapid repeat taps, so a double tap cannot open the
		// upload screen twice.
		if (!Utils.isFastDoubleClick())
			switch (v.getId()) {
			case R.id.family_photos_detail_upload_photo_layout:
			case R.id.family_photos_detail_upload_photo:
				// Selection for delete is cleared before leaving for the upload screen. It opens
				// under UP_PHOTO_CODE, which onActivityResult handles.
				if (adapter != null && adapter.isDelete) {
					adapter.unSelectAllForDelete();
				}
				Map<String, Object> map=new HashMap<String, Object>();
				map.put("familyPhotoName",photoName);
				map.put("familyPhotoID",photoId);
				map.put("sourse","");
				xinerWindowManager.setRequestCode(UP_PHOTO_CODE);
				xinerWindowManager.WindowIntentForWard(this, FamilyUploadPhotoActivity.class, XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT,true,map);
				break;
			case R.id.title_left_imageButton:
				// Mirrors onKeyDown: the first back press only leaves delete mode, and the screen
				// closes on the next one.
				if (adapter != null && adapter.isDelete) {
					adapter.unSelectAllForDelete();
				}else{
					BackParentDir();
				}
				break;
			case R.id.title_right_textButton:
				// The done button hides itself and clears the delete selection.
				cancelButton.setVisibility(View.GONE);
				cancelButton.setText("完成");
				adapter.unSelectAllForDelete();
				break;
			}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only UP_PHOTO_CODE, the upload screen opened from familyPhotosDetailClick, is handled.
		// When the returned map's "ok" value is "ok", the list is cleared and fetched again. If
		// it comes back with no data, the method returns without calling super.
		switch (requestCode) {
		case UP_PHOTO_CODE:
			if(data!=null){
				Map<String, Object> map=xinerWindowManager.getIntentParam(data);
				String resultOk=String.valueOf(map.get("ok"));
				if("ok".equals(resultOk)){
					familyPhotosDetailModel.familyPhotosDetailList.clear();
					getPhotosDetailInterfaceData(photoId);
				}
				break;
			}
			return;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void familyPhotosDetailItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (!Utils.isFastDoubleClick()) {
				Map<String, Object> map = new HashMap<String, Object>();
				// The position goes as a string. The whole list goes along with it so the
				// single-photo screen can index into it.
				map.put("mPosition", position+"");
				map.put("photoId", photoId);
				// The cast only compiles. At run time the model's list object must actually
				// implement Serializable.
				map.put("list", (Serializable) familyPhotosDetailModel.familyPhotosDetailList);
				xinerWindowManager.WindowIntentForWard(this, FamilySinglePhotoDetailActivity.class, XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT,true,map);
		}
	}

	public boolean familyPhotosDetailItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// A long press selects every photo for delete and shows the done button. Returning true
		// consumes the long press, so the item click does not also fire.
		adapter.selectAllForDelete();
		cancelButton.setVisibility(View.VISIBLE);
		cancelButton.setText("完成");
		return true;
	}

	// 返回键监听方法
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (adapter != null && adapter.isDelete) {
				adapter.unSelectAllForDelete();
			} else {
				BackParentDir();
			}
			// Returning true consumes the back key, so the default finish never runs and
			// BackParentDir controls the exit animation.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// 返回方法
	private void BackParentDir() {
		// Leaves with the push-right animations, the reverse of the push-left ones used when
		// opening screens from here.
		xinerWindowManager.WindowBack(this, XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT,true);
	}

}
