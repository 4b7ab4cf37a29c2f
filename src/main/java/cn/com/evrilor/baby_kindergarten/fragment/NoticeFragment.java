/*
 * Loads one notice text for a nursery and shows it in a text view. onCreateView restores the
 * nursery id and injects views. initView then creates the model and LoadControlUtil, and initData
 * sends the request with the nursery id and module "17". A success with a non-null model map posts
 * a message whose handler sets the text from itemArray[1] and switches to layer 1, while failures
 * pick layer 2 or 4. LoadControlUtil can post LOAD_MSG to send the same request again.
 */
package cn.com.evrilor.baby_kindergarten.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.com.evrilor.R;
import cn.com.evrilor.baby_kindergarten.model.NoticeModel;
import cn.com.evrilor.in.ActivityInterface;
import cn.com.evrilor.in.ServerResponse;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.LoadControlUtil;
import cn.com.evrilor.utils.MyTextView;

import com.minerix.xiner.uibind.XinerActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

@SuppressLint("ValidFragment")
public class NoticeFragment extends Fragment implements ActivityInterface,
		ServerResponse {

	private View view;
	private String nurseryid = "";
	private String module = "17";

	private RelativeLayout content_layout, loading_layout;
	private MyTextView noticeInParkContent;

	private final int SIGNUPACTIVITY_ACTIVITY_INIT_MSG = 0x00000001;
	private final int SIGNUPACTIVITY_ACTIVITY_FAILED_WARNING_MSG = 0x00000002;
	private final int SIGNUPACTIVITY_ACTIVITY_INIT_NLL_MSG = 0x00000003;
	private final int LOAD_MSG = 0x00000004;

	private NoticeModel noticeModel;
	private LoadControlUtil loadControlUtil;
	private Context context;

	/**
	 * Used on system recreation; nurseryid then comes from the saved state in onCreateView.
	 */
	public NoticeFragment() {
	}

	@SuppressLint("ValidFragment")
	public NoticeFragment(Context context, String nurseryid) {
		this.context = context;
		this.nurseryid = nurseryid;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_notice, null);
		if (context == null) {
			context = getActivity();
		}
		// A saved id replaces the constructor's value, which is lost when the system recreates the
		// fragment through the no-argument constructor.
		if (savedInstanceState != null) {
			nurseryid = savedInstanceState.getString("nurseryid");
		}
		// 注释框架
		XinerActivity.initInjectedView(this, view);
		// 加载组建
		initView();
		// Runs after initView because it needs the model and LoadControlUtil created there.
		initData();
		return view;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("nurseryid", nurseryid);
	}

	@Override
	public void initView() {
		noticeModel = new NoticeModel(context);
		noticeModel.addResponseListener(this);
		noticeInParkContent = (MyTextView) view
				.findViewById(R.id.noticeInParkContent);
		content_layout = (RelativeLayout) view
				.findViewById(R.id.noticeInPark_content_layout);
		loading_layout = (RelativeLayout) view
				.findViewById(R.id.noticeInPark_loading_layout);
		loadControlUtil = new LoadControlUtil(context, content_layout,
				loading_layout, handler, LOAD_MSG);
	}

	@Override
	public void initData() {

		Map<String, Object> param = addMap();
		noticeModel.StartRequest(param);

	}

	/**
	 * Besides building the parameters this switches to layer 0, so both the first request and the
	 * LOAD_MSG retry show that layer before sending.
	 */
	private Map<String, Object> addMap() {

		Map<String, Object> param = new HashMap<String, Object>();
		param.put("nurseryid", nurseryid);
		param.put("module", module);
		loadControlUtil.loadLayer(0);
		return param;

	}

	@Override
	public void OnFailedResponse(int errorNo, String strMsg, String code)
			throws JSONException {
		// A no-network failure shows layer 2; any other failure shows layer 4.
		if ("NetworkNotConnect".equals(strMsg)) {
			loadControlUtil.loadLayer(2);
		} else {
			loadControlUtil.loadLayer(4);
		}
	}

	@Override
	public void OnSuccessResponse(String code) throws JSONException {
		// The text is set through a handler message; layer 5 with the no-data message is set here
		// in every case, and the queued message switches to layer 1 when the handler runs it.
		if (null != noticeModel.map) {
			handler.sendEmptyMessage(SIGNUPACTIVITY_ACTIVITY_INIT_MSG);
		}
		loadControlUtil.loadLayer(5, 0, "暂无数据", "");
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Expects msg.obj to hold the String to show.
			case SIGNUPACTIVITY_ACTIVITY_FAILED_WARNING_MSG:
				Toast.makeText(context, (String) msg.obj, Toast.LENGTH_LONG)
						.show();
				break;
			case SIGNUPACTIVITY_ACTIVITY_INIT_NLL_MSG:
				Toast.makeText(context, R.string.null_data_str,
						Constant.TOAST_TIME).show();
				break;
			// Reads the notice text from the model map under itemArray[1].
			case SIGNUPACTIVITY_ACTIVITY_INIT_MSG:
				String content = (String) noticeModel.map
						.get(noticeModel.itemArray[1]);
				noticeInParkContent.setText(content);
				loadControlUtil.loadLayer(1);
				break;
			case LOAD_MSG:
				Map<String, Object> param = addMap();
				noticeModel.StartRequest(param);
			}
		}
	};

}
