/*
 * Lists the help topics returned by UsingHelpModel and, when one is tapped, opens
 * UsingHelpItemActivity with its "id" and "name". initData shows the loading layer and sends a
 * request with empty parameters. OnSuccessResponse replaces helpList with the model's list and
 * then either fills the adapter or shows an empty layer. LoadControlUtil holds the handler and
 * LOAD_MSG; a LOAD_MSG reaching the handler resends the request without the loading step. The
 * title back button and the Back key both leave through WindowBack.
 */
package cn.com.evrilor.set_up.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.com.evrilor.BaseActivity;
import cn.com.evrilor.R;
import cn.com.evrilor.in.ActivityInterface;
import cn.com.evrilor.in.ServerResponse;
import cn.com.evrilor.set_up.adapter.UseHelpAdapter;
import cn.com.evrilor.set_up.model.UsingHelpModel;
import cn.com.evrilor.utils.LoadControlUtil;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.Utils;

import com.minerix.xiner.uibind.ViewInject;
import com.minerix.xiner.uibind.XinerActivity;
import com.minerix.xiner.window.XinerWindowManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * 使用帮助界面
 *
 */
public class UsingHelpActivity extends BaseActivity implements ActivityInterface,ServerResponse {

	@ViewInject(click="usingHelpClick",id=R.id.title_left_imageButton)
	private ImageButton backBtn; 
	@ViewInject(id=R.id.title_main_textView)
	private MyTextView title; //标题
	@ViewInject(id=R.id.use_help_list,itemClick="usingHelpItemClick")
	private ListView useHelpList;
	@ViewInject(id=R.id.use_help_content_layout)
	private RelativeLayout content_layout;
	@ViewInject(id=R.id.use_help_loading)
	private RelativeLayout loading_layout;
	private UseHelpAdapter useHelpAdapter;
	private List<Map<String,Object>> helpList=new ArrayList<Map<String,Object>>(); //使用帮助
	/**
	 * Keys read from each row map in usingHelpItemClick: index 0 is the id and index 1 is the
	 * name.
	 */
	private String[] readKey={"id","name"};
	private XinerWindowManager xinerWindowManager;
	private LoadControlUtil loadControlUtil;
	UsingHelpModel usingHelpModel;
	private final int LOAD_MSG=1; //加载数据
	private final int FAMILY_MANAGE_ACTIVITY_JSON_FAILED_MSG=2; //json解析失败
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_using_help);
		XinerActivity.initInjectedView(this);
		xinerWindowManager=XinerWindowManager.create(this);
		
		initView();
		initData();
	}

	@Override
	public void initView() {
		usingHelpModel=new UsingHelpModel(this);
		usingHelpModel.addResponseListener(this);
		
		xinerWindowManager=XinerWindowManager.create(this);
		title.setVisibility(View.VISIBLE);
		title.setText(R.string.use_help_Str);
		title.setTextColor(getResources().getColor(R.color.white_color));
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setBackgroundResource(R.drawable.back_xiner_click_file);
		// handler is declared at the end of the class, but as a field initializer it is already
		// set when initView runs, so LoadControlUtil receives a non-null handler.
		loadControlUtil=new LoadControlUtil(this, content_layout, loading_layout, handler, LOAD_MSG);
	}

	@Override
	public void initData() {
		//获取使用帮助
		getUseHelpNewData();
	}
	/**
	 * Keeping the loading-layer step separate from the request lets the handler's LOAD_MSG case
	 * resend the request on its own.
	 */
	private void getUseHelpNewData(){
		loadControlUtil.loadLayer(0);
		getUseHelpData();
	}
	private void getUseHelpData(){
		Map<String, Object> param=new HashMap<String, Object>();
		usingHelpModel.StartRequest(param);
	}
	private void initList(){
		// The adapter is created once. After that, updateList receives the current helpList, which
		// OnSuccessResponse may have replaced with a new list object.
		if(useHelpAdapter==null){
			useHelpAdapter=new UseHelpAdapter(this, helpList);
			useHelpList.setAdapter(useHelpAdapter);
		}else{
			useHelpAdapter.updateList(helpList);
		}
		loadControlUtil.loadLayer(1);
	}
	
	public void usingHelpClick(View v){
		if(!Utils.isFastDoubleClick()){
			switch (v.getId()) {
			case R.id.title_left_imageButton://返回上一层界面
				backToParent();
				break;
	
			default:
				break;
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes Back, so the default finish is skipped and WindowBack runs with
		// the right-push animations, as for the title back button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backToParent();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	public void usingHelpItemClick(AdapterView<?> parent,View view,int position,long id){
		//获取使用帮助id和名称
		String useId=(String)helpList.get(position).get(readKey[0]);
		String useName=(String)helpList.get(position).get(readKey[1]);
		//跳转
		Map<String, Object> map=new HashMap<String, Object>();
		map.put("id", useId);
		map.put("name", useName);
		// The map's "id" and "name" entries are what the opened activity receives as its intent
		// parameters.
		xinerWindowManager.WindowIntentForWard(UsingHelpActivity.this, UsingHelpItemActivity.class, XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT,
				true, map);
	}
	
	private void backToParent(){
		xinerWindowManager.WindowBack(UsingHelpActivity.this, XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT, true);
	}

	@Override
	public void OnFailedResponse(int errorNo, String strMsg, String code) throws JSONException {
		if("NetworkNotConnect".equals(strMsg)){//请求失败，显示请求页面，点击刷新
			 loadControlUtil.loadLayer(2);
		}else{
			loadControlUtil.loadLayer(4);
		}
	}

	@Override
	public void OnSuccessResponse(String code) throws JSONException {
		helpList=usingHelpModel.helpList;
		// Null or empty results show the "暂无数据" layer and leave the adapter untouched.
		if(null!=helpList && helpList.size()>0){
			initList();
		}else{
			loadControlUtil.loadLayer(5, 0, "暂无数据", "");
		}
	}
	private Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case LOAD_MSG://加载数据
				getUseHelpData();
				break;
			case FAMILY_MANAGE_ACTIVITY_JSON_FAILED_MSG:
    	        Utils.showToast(UsingHelpActivity.this, (String)msg.obj);
				break;
			default:
				break;
			}
		};
	};
}
