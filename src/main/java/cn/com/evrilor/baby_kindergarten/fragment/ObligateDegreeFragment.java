/*
 * Shows a kindergarten's reserved-place notice and lets the user go on to pick a baby for the
 * reservation. onCreateView restores the nursery id, source and nursery name, builds the views,
 * and then initData asks NoticeModel for module "19" of that nursery. The model reports back
 * through OnSuccessResponse or OnFailedResponse, and the handler writes the notice text into
 * reserveAContent. Tapping submit first checks Constant.BID, then filters the cached babies down
 * to those with status and nursery status "1" in this nursery. A non-empty result opens
 * ObligateDegreeBybyChoosedActivity; otherwise a dialog explains why the user cannot go on.
 */
package cn.com.evrilor.baby_kindergarten.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.com.evrilor.R;
import cn.com.evrilor.baby_kindergarten.activity.ObligateDegreeBybyChoosedActivity;
import cn.com.evrilor.baby_kindergarten.model.NoticeModel;
import cn.com.evrilor.data_base.BabyListDataBaseBean;
import cn.com.evrilor.in.ActivityInterface;
import cn.com.evrilor.in.ServerResponse;
import cn.com.evrilor.utils.CacheUtil;
import cn.com.evrilor.utils.CommonDialog;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.LoadControlUtil;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.Utils;

import com.minerix.xiner.uibind.XinerActivity;
import com.minerix.xiner.window.XinerWindowManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * 预留学位
 *
 */
@SuppressLint("ValidFragment")
public class ObligateDegreeFragment extends Fragment implements ActivityInterface, View.OnClickListener, ServerResponse {
	/**
	 * Null when the system recreates the fragment through the no-argument constructor;
	 * onCreateView then falls back to getActivity().
	 */
	private Context context;
	private View view;
	private RelativeLayout content_layout;
	private RelativeLayout loading_layout;
	/**提交按钮*/
	private MyTextView obligateDegree_submit_text;
	private String nurseryid = "";
	/**
	 * Sent as the "module" parameter on every notice request from addMap.
	 */
	private String module = "19";
	/**预留学位内容*/
	private MyTextView reserveAContent;
	/**园所名称*/
	private String nurseryName;
	/**选择宝宝跳转至下一个界面的标记*/
	private String source;
	/**本地保存数据的工具类*/
	private CacheUtil cacheUtil;
	/**宝宝列表list*/
	private List<Map<String, Object>> selectBabyListItem = new ArrayList<Map<String,Object>>();
	/**
	 * Keys of each baby map; getAllBabyData fills only the first two.
	 */
	private String [] selectBabyArray = new String [] {"bid", "bname", "bimg"};

	/**
	 * Used when the system recreates the fragment; the fields then come from the saved Bundle, and
	 * context comes from getActivity().
	 */
	public ObligateDegreeFragment() {
	}

	/**
	 * Every value this fragment needs arrives through this constructor, or from the saved state
	 * when the system recreates it. nurseryid must be non-null, because getAllBabyData calls
	 * nurseryid.equals on it. The context is cast to Activity when opening the next screen.
	 */
	public ObligateDegreeFragment(Context context, String nurseryId, String source, String nurseryName) {
		super();
		this.context = context;
		this.nurseryid = nurseryId;
		this.source = source;
		this.nurseryName = nurseryName;
	}

	/**model*/
	private NoticeModel noticeModel;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.obligate_degree_notice, null);
		if (context == null) {
			context = getActivity();
		}
		// Saved values replace the constructor values; the keys must match those written in
		// onSaveInstanceState.
		if (savedInstanceState != null) {
			nurseryid = savedInstanceState.getString("nurseryid");
			source = savedInstanceState.getString("source");
			nurseryName = savedInstanceState.getString("nurseryName");
		}
		XinerActivity.initInjectedView(this, view);
		xinerWindowManager = XinerWindowManager.create(context);
		cacheUtil = new CacheUtil(0, 0, context);
		/*********************************初始化视图***************************************/
		initView();
		/*********************************请求数据*******************************************/
		initData();
		return view;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("nurseryid", nurseryid);
		outState.putString("source", source);
		outState.putString("nurseryName", nurseryName);
	}

	/**窗口管理类*/
	private XinerWindowManager xinerWindowManager;

	/**常量标识：初始化视图*/
	private final int SIGNUPACTIVITY_ACTIVITY_INIT_MSG = 1;
	/**常量标识：提示失败信息*/
	private final int SIGNUPACTIVITY_ACTIVITY_FAILED_WARNING_MSG = 2;
	/**常量标识：无数据*/
	private final int SIGNUPACTIVITY_ACTIVITY_INIT_NLL_MSG = 3;
	/**常量标识：控制加载状态*/
	private final int LOAD_MSG = 4;

	/**加载状态控制*/
	private LoadControlUtil loadControlUtil;

	/**
	 * Bound to the looper of the thread that constructs the fragment, so the UI work in these
	 * cases runs there rather than in the response callbacks.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SIGNUPACTIVITY_ACTIVITY_INIT_MSG:
				// 请求网络完毕后对UI进行操作
				String content = (String) noticeModel.map.get(noticeModel.itemArray[1]);
				reserveAContent.setText(content);
				loadControlUtil.loadLayer(1);
				break;
			case SIGNUPACTIVITY_ACTIVITY_FAILED_WARNING_MSG:
				// The sender must put a String in msg.obj, or this cast fails.
				Toast.makeText(context, (String)msg.obj, Toast.LENGTH_LONG).show();
				break;
			case SIGNUPACTIVITY_ACTIVITY_INIT_NLL_MSG:
				// 当网络连接成功，返回数据为空时进行操作
				Toast.makeText(context, R.string.null_data_str, Constant.TOAST_TIME).show();
				break;
			case LOAD_MSG:
				// A reload request re-sends the same nursery and module parameters; addMap also
				// switches the load layer to 0 first.
				Map<String, Object> param = addMap();
				noticeModel.StartRequest(param);
				break;
			}
		}
	};

	@Override
	public void initView() {

		// The model and its listener are set up here so that responses call back into this
		// fragment.
		noticeModel = new NoticeModel(context);
		noticeModel.addResponseListener(this);
		content_layout = (RelativeLayout) view.findViewById(R.id.reserve_content_layout);
		reserveAContent = (MyTextView) view.findViewById(R.id.reserveAContent);
		loading_layout = (RelativeLayout) view.findViewById(R.id.reserve_loading_layout);
		obligateDegree_submit_text = (MyTextView) view.findViewById(R.id.obligateDegree_submit_text);
		obligateDegree_submit_text.setOnClickListener(this);
		// LoadControlUtil receives handler and LOAD_MSG; the handler answers LOAD_MSG by repeating
		// the request.
		loadControlUtil = new LoadControlUtil(context, content_layout, loading_layout, handler, LOAD_MSG);
	}

	@Override
	public void initData() {
		Map<String, Object> param = addMap();
		noticeModel.StartRequest(param);
	}

	/**
	 * Builds the request parameters and, as a side effect, sets load layer 0 before each request.
	 * For example, with nurseryid "12" it yields {nurseryid="12", module="19"}.
	 */
	private Map<String, Object> addMap() {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("nurseryid", nurseryid);
		param.put("module", module);
		loadControlUtil.loadLayer(0);
		return param;
	}

	@Override
	public void OnFailedResponse(int errorNo, String strMsg, String code) throws JSONException {
		// Only the exact message "NetworkNotConnect" selects layer 2; any other message, including
		// null, selects layer 4.
		if ("NetworkNotConnect".equals(strMsg)) {
			loadControlUtil.loadLayer(2);
		}else {
			loadControlUtil.loadLayer(4);
		}
	}

	@Override
	public void OnSuccessResponse(String code) throws JSONException {
		// The message is queued, so the content is set later by the handler, not inside this call.
		// loadLayer(5, ...) with "暂无预留学位" runs on every success, whether or not the map was
		// present.
		if(noticeModel.map != null){
			handler.sendEmptyMessage(SIGNUPACTIVITY_ACTIVITY_INIT_MSG);
		}
		loadControlUtil.loadLayer(5, 0, "暂无预留学位", "");
	}

	@Override
	public void onClick(View v) {
		// Clicks that Utils reports as a fast double click are ignored.
		if (!Utils.isFastDoubleClick()) {
			switch (v.getId()) {
			case R.id.obligateDegree_submit_text:
				// A null or empty BID shows the dialog and returns before the cache is read.
				if (TextUtils.isEmpty(Constant.BID)) {
					CommonDialog commonDialog = new CommonDialog(context,
							handler,
							-1,
							"未关联邮局",
							"您要创建或关联宝宝的邮局之后，才可以进行预留学位操作",
							5, "知道了", "");
					commonDialog.show();
					return;
				}
				getAllBabyData();
				break;

			default:
				break;
			}
		}
	}

	/**加载缓存中的宝宝数据*/
	private void getAllBabyData() {

		// 首先如果先前还有保存的数据，就全部清除掉
		if (selectBabyListItem != null) {
			// The list is rebuilt on each tap, so repeated taps do not pile up duplicate entries.
			selectBabyListItem.clear();
		}

		BabyListDataBaseBean babyListDataBaseBean = new BabyListDataBaseBean();
		List<BabyListDataBaseBean> list = (List<BabyListDataBaseBean>) cacheUtil.getCache(BabyListDataBaseBean.class, babyListDataBaseBean);
		// 如果缓存数据不为空，把遍历缓存，将不符条件的宝宝剔除
		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				String bid = list.get(i).getBid();
				String bname = list.get(i).getBname();
				String status = list.get(i).getStatus();
				String nurseryStatus = list.get(i).getNurserystatus();
				String nurseryId = list.get(i).getNurseryid();
				Map<String, Object> map = new HashMap<String, Object>();
				// 只有状态有效且在此园所就读或录取的宝宝才有资格加入列表
				if ("1".equals(nurseryStatus) && "1".equals(status) && nurseryid.equals(nurseryId)) {
					map.put(selectBabyArray[0], bid);
					map.put(selectBabyArray[1], bname);
					selectBabyListItem.add(map);
				}
			}
			// 有符合条件的宝宝时跳转选择界面
			if (selectBabyListItem.size() > 0) {
				// Only source, nurseryId and nurseryName go to the next screen; the filtered list
				// itself is not passed.
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("source", source);
				map.put("nurseryId", nurseryid);
				map.put("nurseryName", nurseryName);
				xinerWindowManager.WindowIntentForWard((Activity)context,
						ObligateDegreeBybyChoosedActivity.class,
						XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true, map);
			}else{
				// Reached when the cache has babies but none qualify for this nursery.
				CommonDialog commonDialog = new CommonDialog(context,
						handler,
						-1,
						"不能预留学位",
						" 您关联的邮局中没有在此园所就读或录取的宝宝，不能预留学位",
						5, "知道了", "");
				commonDialog.show();
			}
			// 缓存无数据
		}else{
			// A null or empty cache shows the same dialog as a missing BID.
			CommonDialog commonDialog = new CommonDialog(context,
					handler,
					-1,
					"未关联邮局",
					"您要创建或关联宝宝的邮局之后，才可以进行预留学位操作",
					5, "知道了", "");
			commonDialog.show();
		}
	}

}
