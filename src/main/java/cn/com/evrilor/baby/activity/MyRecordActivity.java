/*
 * Shows the signed-in user's profile entries as a list and lets the user add, modify or delete
 * them. One model loads the entries for Constant.UID, and a second model deletes one entry by its
 * key. Both models report back through OnSuccessResponse and OnFailedResponse, which tell them
 * apart by the codes "informArchives" and "deleRecord". The Handler handles the progress dialog,
 * reloads, and the modify or delete choice from the long-press popup. Add and modify open
 * AddRecordActivity, and initNewReocrd merges the entries it returns into the model's list. Every
 * path ends in adapterChoose.
 */
package cn.com.evrilor.baby.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.com.evrilor.BaseActivity;
import cn.com.evrilor.R;
import cn.com.evrilor.baby.model.DeleteRecordModel;
import cn.com.evrilor.family.adapter.InformArchivesAdapter;
import cn.com.evrilor.family.model.InformArchivesModel;
import cn.com.evrilor.family.protocol.InformArchivesAdapterBean;
import cn.com.evrilor.in.ActivityInterface;
import cn.com.evrilor.in.ServerResponse;
import cn.com.evrilor.utils.CommonModifyAndDelete;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.LoadControlUtil;
import cn.com.evrilor.utils.MyProgressDialog;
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

public class MyRecordActivity extends BaseActivity implements
		ActivityInterface, ServerResponse {

	/**
	 * Made visible on long-press and handed to the popup together with the main layout.
	 */
	@ViewInject(id = R.id.my_record_background)
	private LinearLayout backGroundLayout;

	@ViewInject(id = R.id.title_main_textView)
	private MyTextView title;
	@ViewInject(id = R.id.title_left_imageButton,click = "recordClick")
	private ImageView backButton;
	@ViewInject(id = R.id.my_record_list,itemLongClick = "recordItemLongClick")
	private ListView myRecordListView;
	@ViewInject(id = R.id.my_record_loading_layout)
	private RelativeLayout recordLoadingLayout;
	@ViewInject(id = R.id.my_record_send_button,click = "recordClick")
	private RelativeLayout my_record_send_button;
	
	private LoadControlUtil loadControlUtil;

	private InformArchivesModel myRecordModel;

	private XinerWindowManager xinerWindowManager;
	/**
	 * Maps each field code to its display label; entries whose code has no label here are dropped
	 * when returned records are merged.
	 */
	private Map<String, Object> recordMap = new HashMap<String, Object>();
	/**
	 * Scratch parameter map shared by requests and navigation; each sender clears it right after
	 * sending so keys do not leak into the next call.
	 */
	private Map<String, Object> intentMap = new HashMap<String, Object>();
	/**
	 * Index of the long-pressed row, read later by modify, delete and the delete success handler,
	 * so the list must not change in between.
	 */
	private int mPosition = 0;
	private String jsonKey = "";
	/**
	 * Request code for AddRecordActivity; it equals RECORD_SHOW_PROGRESS_MSG in value, but the two
	 * are only compared in different switches.
	 */
	private final int MY_RECORD_BACK_MSG = 0;

	private MyProgressDialog myProgressDialog = null;
	private final int RECORD_SHOW_PROGRESS_MSG = 0;
	private final int RECORD_REMOVE_PROGRESS_MSG = 1;
	private final int RECORD_LOAD_MSG = 2;
	private final int RECORD_MODIFY_MSG = 3;
	private final int RECORD_DELETE_MSG = 4;
	private InformArchivesAdapter recordAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_record);
		XinerActivity.initInjectedView(this);
		xinerWindowManager = XinerWindowManager.create(this);
		initView();
		initData();
	}

	@Override
	public void initView() {
		backButton.setVisibility(View.VISIBLE);
		backButton.setBackgroundResource(R.drawable.back_xiner_click_file);
		title.setVisibility(View.VISIBLE);
		title.setText("我的档案");
		
		// Hands the loader the handler and RECORD_LOAD_MSG; the handler answers that message by
		// requesting the data again.
		loadControlUtil = new LoadControlUtil(this, myRecordListView, recordLoadingLayout, handler, RECORD_LOAD_MSG);
		
		// Labels must exist before any returned entry is merged, because initNewReocrd looks them
		// up here.
		recordChinaMap();
	}

	@Override
	public void initData() {
		loadControlUtil.loadLayer(0);
		
		myRecordModel = new InformArchivesModel(this);
		// The listener is registered before the first request so its response reaches this
		// activity.
		myRecordModel.addResponseListener(this);
		getMyRecordData();
		
	}
	
	/**
	 * Sends only the uid, then clears the shared map so the next sender starts empty.
	 */
	private void getMyRecordData(){
		// 组包
		intentMap.put("uid", Constant.UID);
		myRecordModel.StartRequest(intentMap);
		intentMap.clear();
	}
	/**
	 * Creates the adapter on the first call and later only hands it the model's current list; then
	 * shows the list when it has entries, or hides it and shows the empty-state layer with the
	 * write-a-record prompt.
	 */
	private void adapterChoose() {

		if (recordAdapter == null) {
			recordAdapter = new InformArchivesAdapter(this,myRecordModel.getList(), true);
			myRecordListView.setAdapter(recordAdapter);
		} else {
			recordAdapter.upDataList(myRecordModel.getList());;
		}
		if (myRecordModel.getList() != null && myRecordModel.getList().size() > 0) {
			myRecordListView.setVisibility(View.VISIBLE);
			loadControlUtil.loadLayer(1);
		} else {
			myRecordListView.setVisibility(View.GONE);
			loadControlUtil.loadLayer(5, 0, getString(R.string.to_write_a_recordStr),"");
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// The dialog is created once and reused; any exception from show() is ignored.
			case RECORD_SHOW_PROGRESS_MSG:
				if (myProgressDialog == null) {
					myProgressDialog = new MyProgressDialog(MyRecordActivity.this, true);
				}
				try {
					myProgressDialog.show();
				} catch (Exception e) {
				}
				break;
			case RECORD_REMOVE_PROGRESS_MSG:
				if (myProgressDialog != null) {
					myProgressDialog.dismiss();
				}
				break;
			case RECORD_LOAD_MSG:
				getMyRecordData();
				break;
				
			// Passes the flattened entry at mPosition under "recodeMap" so the next screen can
			// edit it.
			case RECORD_MODIFY_MSG:
				xinerWindowManager.setRequestCode(MY_RECORD_BACK_MSG);
				intentMap.put("source", "modify");
				intentMap.put("recodeMap", resetList().get(mPosition));
				windowIntent(AddRecordActivity.class);
				break;
			case RECORD_DELETE_MSG:

				deleteMyRecord();
				break;
			}
		}

	};

	public boolean recordItemLongClick(AdapterView<?> parent, View view, int position,long id) {

		mPosition = position;
		backGroundLayout.setVisibility(View.VISIBLE);
		// The popup reports the user's choice back as RECORD_MODIFY_MSG or RECORD_DELETE_MSG on
		// the handler.
		CommonModifyAndDelete commonModifyAndDelete = new CommonModifyAndDelete(
				MyRecordActivity.this, handler, RECORD_MODIFY_MSG,
				RECORD_DELETE_MSG, 1,
				MyRecordActivity.this.findViewById(R.id.my_record_main_layout),
				backGroundLayout, mPosition);
		commonModifyAndDelete.Show();
		// Returning true consumes the long press so no normal click follows.
		return true;
	}

	public void recordClick(View v) {
		// Quick repeat taps are ignored so the next screen is not opened twice.
		if (!Utils.isFastDoubleClick()) {
			switch (v.getId()) {
			case R.id.title_left_imageButton:
				BackParentDir();
				break;

			case R.id.my_record_send_button:
				xinerWindowManager.setRequestCode(MY_RECORD_BACK_MSG);
				intentMap.put("source", "add");
				// The add screen receives every existing entry, flattened, under "recordList".
				intentMap.put("recordList", resetList());
				windowIntent(AddRecordActivity.class);
				break;
			}
		}
	}

	/**
	 * Copies each model entry into a plain map of name, content and namecode; an entry with
	 * namecode "height" becomes a map whose "namecode" is "height".
	 */
	private List<Map<String, Object>> resetList() {
		List<Map<String, Object>> recordList = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < myRecordModel.getList().size(); i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("name", myRecordModel.getList().get(i).getName());
			map.put("content", myRecordModel.getList().get(i).getContent());
			map.put("namecode", myRecordModel.getList().get(i).getNamecode());
			recordList.add(map);
		}
		return recordList;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isBack = false;
		// Back is routed through the window manager's animated return and the method then returns
		// false; other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			BackParentDir();

		} else {
			return super.onKeyDown(keyCode, event);
		}
		return isBack;
	}

	// 下一步跳转
	private void windowIntent(Class<?> goalClass) {
		xinerWindowManager.WindowIntentForWard(this, goalClass,
				XinerWindowManager.ANIMATION_PUSH_LEFT_IN,
				XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true, intentMap);
		// Cleared after the window manager receives the parameters, so the map can be reused.
		intentMap.clear();
	}

	// 返回上页
	private void BackParentDir() {
		xinerWindowManager.WindowBack(MyRecordActivity.this,
				XinerWindowManager.ANIMATION_PUSH_RIGHT_IN,
				XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT, true);
	}

	// 接收activity返回的处理结果
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only OK results that carry data and use the add/modify request code are handled.
		if (resultCode == RESULT_OK) {
			if (data != null) {
				switch (requestCode) {
				case MY_RECORD_BACK_MSG:
					// Replaces the shared map with the returned parameters, which initNewReocrd
					// reads.
					intentMap = xinerWindowManager.getIntentParam(data);
					initNewReocrd();
					break;
				default:
					break;
				}
			}
		}

	}

	private void recordChinaMap() {
		recordMap.put("height", "身高：");
		recordMap.put("weight", "体重：");
		recordMap.put("occupation", "职业：");
		recordMap.put("company", "单位：");
		recordMap.put("constellation", "星座：");
		recordMap.put("zodiac", "生肖：");
		recordMap.put("homeadress", "家庭住址：");
		recordMap.put("homephone", "家庭电话：");
		recordMap.put("favorite", "兴趣爱好：");
		recordMap.put("bloodtype", "血型：");
		recordMap.put("disease", "慢性病：");
		recordMap.put("allergic", "过敏史：");
		recordMap.put("dresscode", "衣码：");
		recordMap.put("shoescode", "鞋码：");
		recordMap.put("specialty", "特长：");
		recordMap.put("motto", "座右铭：");
		recordMap.put("memorial", "纪念日：");
		recordMap.put("telephone", "手机：");
		recordMap.put("birthday", "生日：");
	}

	private void initNewReocrd() {
		// The list and key array are parallel: element i holds its value under key jsonKeyArr[i];
		// e.g. key "height" with value "170" becomes an entry labelled "身高：" with content "170".
		List<Map<String, Object>> newRecordList = (List<Map<String, Object>>) intentMap.get("newrecord");
		String[] jsonKeyArr = (String[]) intentMap.get("jsonkeyarr");

		if (newRecordList == null ||newRecordList.size() <= 0) {
			return;
		}
		myRecordListView.setVisibility(View.VISIBLE);

		for (int i = 0; i < newRecordList.size(); i++) {
			InformArchivesAdapterBean adapterBean = new InformArchivesAdapterBean();
			String content = (String) newRecordList.get(i).get(jsonKeyArr[i]);
			String name = (String) recordMap.get(jsonKeyArr[i]);
			adapterBean.setContent(content);
			adapterBean.setName(name);
			adapterBean.setNamecode(jsonKeyArr[i]);
			// 替换列表中已有的同名条目
			if (!TextUtils.isEmpty(name)) {
				// Any existing entry with the same code is removed and the new one appended, so a
				// modified entry moves to the end of the list.
				for (int j = 0; j < myRecordModel.getList().size(); j++) {
					String keycode = myRecordModel.getList().get(j).getNamecode();
					if (keycode.equals(jsonKeyArr[i])) {
						myRecordModel.getList().remove(j);
						break;
					}
				}
				myRecordModel.getList().add(adapterBean);
			}

		}
		adapterChoose();
	}

	private DeleteRecordModel deleModel;

	private void deleteMyRecord() {

		// The key of the selected entry is what the delete request sends.
		jsonKey = myRecordModel.getList()
				.get(mPosition).getNamecode();
		handler.sendEmptyMessage(RECORD_SHOW_PROGRESS_MSG);

		deleModel = new DeleteRecordModel(this);
		deleModel.addResponseListener(this);
		intentMap.put("jsonKey", jsonKey);
		deleModel.StartRequest(intentMap);
		intentMap.clear();
	}

	@Override
	public void OnFailedResponse(int errorNo, String strMsg, String code)
			throws JSONException {

		// A missing connection and other failures get different load layers or toasts; the
		// progress dialog is only shown for delete, so only delete failures dismiss it.
		if ("NetworkNotConnect".equals(strMsg)) {
			if ("informArchives".equals(code)) {
				loadControlUtil.loadLayer(2);
			}else if ("deleRecord".equals(code)) {
				handler.sendEmptyMessage(RECORD_REMOVE_PROGRESS_MSG);
				Utils.requestFailedToast(this, strMsg);
			}
		} else {
			if ("informArchives".equals(code)) {
				loadControlUtil.loadLayer(4);
			}else if ("deleRecord".equals(code)) {
				handler.sendEmptyMessage(RECORD_REMOVE_PROGRESS_MSG);
				Utils.showToast(this, strMsg);
			}
			
		}
	}

	@Override
	public void OnSuccessResponse(String code) throws JSONException {
		if ("informArchives".equals(code)) {
			adapterChoose();
		}else if ("deleRecord".equals(code)) {
			handler.sendEmptyMessage(RECORD_REMOVE_PROGRESS_MSG);
			// Removes the row by the position saved at long-press time, then redraws.
			myRecordModel.getList().remove(mPosition);
			adapterChoose();
		}
	}
}
