/*
 * Fetches one text for a nursery through NoticeModel, using the nurseryid and a fixed module "18",
 * and shows it in a single text view. onCreateView resolves the context, restores nurseryid,
 * injects views and creates the model and LoadControlUtil in initView, then requests at once
 * through initData. A successful response posts a message whose handler shows the itemArray[1]
 * entry of the model's map. A failure chooses an error layer by its message, and LoadControlUtil
 * can post LOAD_MSG to retry.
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
public class RegulationsFragment extends Fragment implements ActivityInterface,
		ServerResponse {

	private MyTextView admissionsprofileContent;
	private RelativeLayout content_layout;
	private LoadControlUtil loadControlUtil;
	private RelativeLayout loading_layout;
	private NoticeModel noticeModel;
	private View view;
	/**
	 * Set by the constructor and saved in onSaveInstanceState, so a fragment recreated through the
	 * no-argument constructor gets it back in onCreateView instead of keeping "".
	 */
	private String nurseryid = "";
	private String module = "18";
	/* 初始化数据 */
	private final int SIGNUPACTIVITY_ACTIVITY_INIT_MSG = 1;
	/* 错误信息 */
	private final int SIGNUPACTIVITY_ACTIVITY_FAILED_WARNING_MSG = 2;
	/* 无信息提示 */
	private final int SIGNUPACTIVITY_ACTIVITY_INIT_NLL_MSG = 3;
	/* 点击加载更多 */
	private final int LOAD_MSG = 4;
	private Context context;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Map<String, Object> param = null;
			String content = "";
			switch (msg.what) {
			// Reads the itemArray[1] value from the model's map, then switches to the content
			// layer.
			case SIGNUPACTIVITY_ACTIVITY_INIT_MSG:
				content = (String) noticeModel.map.get(noticeModel.itemArray[1]);
				admissionsprofileContent.setText(content);
				loadControlUtil.loadLayer(1);
				break;
			case SIGNUPACTIVITY_ACTIVITY_FAILED_WARNING_MSG:
				Toast.makeText(context, (String) msg.obj, Toast.LENGTH_LONG)
						.show();
				break;
			case SIGNUPACTIVITY_ACTIVITY_INIT_NLL_MSG:
				Toast.makeText(context, R.string.null_data_str,
						Constant.TOAST_TIME).show();
				break;
			// Retry posted by LoadControlUtil, which was given this handler and LOAD_MSG.
			case LOAD_MSG:
				param = addMap();
				noticeModel.StartRequest(param);
				break;
			default:
				break;
			}
		}
	};

	public RegulationsFragment() {
	}

	public RegulationsFragment(Context context, String nurseryid) {
		this.context = context;
		this.nurseryid = nurseryid;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_regulations, null);
		// Used when the no-argument constructor left context null.
		if (context == null) {
			context = getActivity();
		}
		if (savedInstanceState != null) {
			nurseryid = savedInstanceState.getString("nurseryid");
		}
		// Injection runs before initView's lookups, and initView must run before initData because
		// it creates the model and loadControlUtil.
		XinerActivity.initInjectedView(this, view);
		initView();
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
		admissionsprofileContent = (MyTextView) view
				.findViewById(R.id.admissionsprofileContent);
		content_layout = (RelativeLayout) view
				.findViewById(R.id.admissionsprofile_content_layout);
		loading_layout = (RelativeLayout) view
				.findViewById(R.id.admissionsprofile_loading_layout);
		loadControlUtil = new LoadControlUtil(context, content_layout,
				loading_layout, handler, LOAD_MSG);

	}

	@Override
	public void initData() {
		Map<String, Object> param = addMap();
		noticeModel.StartRequest(param);

	}

	/**
	 * Also switches to the loading layer (0) before each request it feeds.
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
		// A "NetworkNotConnect" message selects layer 2; any other failure selects layer 4.
		if ("NetworkNotConnect".equals(strMsg)) {
			loadControlUtil.loadLayer(2);
		} else {
			loadControlUtil.loadLayer(4);
		}
	}

	@Override
	public void OnSuccessResponse(String code) throws JSONException {
		// sendEmptyMessage only queues the message, so when this callback runs on the handler's
		// thread, layer 5 is set below first and the handler's layer 1 follows.
		if (noticeModel.map != null) {
			handler.sendEmptyMessage(SIGNUPACTIVITY_ACTIVITY_INIT_MSG);
		}
		loadControlUtil.loadLayer(5, 0,
				"\u6682\u65e0\u6570\u636e", "");
	}
}
