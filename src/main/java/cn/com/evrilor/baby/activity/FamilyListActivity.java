/*
 * Loads the family list for the id passed by the previous window and shows it in a ListView.
 * initView builds FamilyListModel with this activity as its response listener and gives
 * LoadControlUtil the handler, so a LOAD_MSG empties the list and repeats the request. addMap puts
 * LoadControlUtil in state 0 for every request, and the response callbacks move it to state 2, 4,
 * 5 or 1. chooseAdapter drops entries whose name is an empty string before filling the adapter.
 * The pull-to-refresh view has its header and footer removed, and its listeners only end a
 * refresh.
 */
package cn.com.evrilor.baby.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.com.selsabex.pull_to_refresh.PullToRefreshView;
import cn.com.evrilor.BaseActivity;
import cn.com.evrilor.R;
import cn.com.evrilor.baby.adapter.MyFamilyListAdapter;
import cn.com.evrilor.baby.model.FamilyListModel;
import cn.com.evrilor.in.ActivityInterface;
import cn.com.evrilor.in.ServerResponse;
import cn.com.evrilor.utils.LoadControlUtil;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.Utils;

import com.minerix.xiner.uibind.ViewInject;
import com.minerix.xiner.uibind.XinerActivity;
import com.minerix.xiner.window.XinerWindowManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * 家族列表
 */
@SuppressLint("HandlerLeak")
public class FamilyListActivity extends BaseActivity implements ActivityInterface, 
PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener,ServerResponse{
	// 标题
    @ViewInject(id = R.id.title_main_textView)
    private MyTextView title;
    // 返回
    @ViewInject(id = R.id.title_left_imageButton, click = "familyDynamicPraiseClick")
    private ImageView backButton;
    // 动态内容布局
    @ViewInject(id = R.id.family_dynamic_praise_listView)
    private ListView contentListView;
    //主动态跟布局内容
    @ViewInject(id = R.id.family_dynamic_praise_content_layout)
    private RelativeLayout contentLayout;
    // 内容的下拉刷新
    @ViewInject(id = R.id.family_dynamic_praise_pulltorefreshview)
    private PullToRefreshView contentPullToRefreshView;
    //主动态加载布局
    @ViewInject(id = R.id.family_dynamic_praise_loading_layout)
    private RelativeLayout loadingLayout;
    /**
     * Created on the first non-empty result; later results reuse it through upDataList.
     */
    private MyFamilyListAdapter adapter;
    //获取家族列表数据的model
    private FamilyListModel familyListModel;
    private XinerWindowManager xinerWindowManager;
    private LoadControlUtil loadControlUtil;// 页面UI加载类
    /**
     * Starts empty and is replaced in initView by the intent's "id" value, which becomes the "pid"
     * request parameter.
     */
    private String id = "";// 从上一页面传过来的id
    private final int LOAD_MSG = 1;     // 加载数据
  
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置根VIEW界面
        setContentView(R.layout.activity_family_dynamic_praise);
        XinerActivity.initInjectedView(this);
        initView();
        initData();
	}

	@Override
	public void initView() {
		// 页面管理类初始化
        xinerWindowManager = XinerWindowManager.create(this);
        familyListModel = new FamilyListModel(this);
        familyListModel.addResponseListener(this);
        backButton.setVisibility(View.VISIBLE);
        backButton.setBackgroundResource(R.drawable.back_xiner_click_file);
        title.setVisibility(View.VISIBLE);
        title.setText("家族列表");
    	contentPullToRefreshView.setOnHeaderRefreshListener(FamilyListActivity.this);
    	contentPullToRefreshView.setOnFooterRefreshListener(FamilyListActivity.this);
        // 禁止下拉和上拉(请求数据)
     	contentPullToRefreshView.removeHeaderView();
     	contentPullToRefreshView.removeFooterView();
        // The handler and LOAD_MSG are given to LoadControlUtil. Nothing in
        // this class sends LOAD_MSG itself.
        loadControlUtil = new LoadControlUtil(FamilyListActivity.this,
				contentLayout, loadingLayout, handler, LOAD_MSG);
        // String.valueOf turns a missing "id" key into the text "null", which is then sent as pid.
        id=String.valueOf(xinerWindowManager.getIntentParam(this).get("id"));
	}

	@Override
	public void initData() {
		 // 通过网络穿参获取数据
        Map<String, Object> param = addMap();
        // 网络获取数据
        familyListModel.StartRequest(param);
	}
	 /**
     * 设置穿参
     */
    private Map<String, Object> addMap() {
        // 穿参获取数据
        Map<String, Object> param = new HashMap<String, Object>();
        // 穿参获取数据
        param.put("pid", id);
        // 设置页面是加载状态
        loadControlUtil.loadLayer(0);
      
        // Building the parameters also switches the page to loading state 0, so each request, the
        // first one and each LOAD_MSG retry alike, shows the loading layer.
        return param;
    }

    private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case LOAD_MSG:
				// The list is emptied before the new request is sent.
				familyListModel.familyDynamicList.clear();
				// 通过网络穿参获取数据
				Map<String, Object> param = addMap();
				// 网络获取数据
				familyListModel.StartRequest(param);
				break;
			}
		}
	};

    // 接口失败
	@Override
	public void OnFailedResponse(int errorNo, String strMsg, String code)
			throws JSONException {
		// Only the exact message "NetworkNotConnect" selects state 2; every other failure selects
		// state 4.
		if ("NetworkNotConnect".equals(strMsg)) {
			loadControlUtil.loadLayer(2);
		} else {
			loadControlUtil.loadLayer(4);
		}
		
	}

	@Override
	public void OnSuccessResponse(String code) throws JSONException {
		// The emptiness check runs before chooseAdapter filters names, so a result where every
		// name is empty still ends in state 1 with an empty list, not the empty-data message.
		if (familyListModel.familyDynamicList != null&& familyListModel.familyDynamicList.size() > 0){// 数据不为空
			chooseAdapter();
		}else{//数据为空
			loadControlUtil.loadLayer(5, 1,"大家还没有分享动态","来做第一个吃螃蟹的人吧");
		}
		
	}
	private void chooseAdapter() {
		// Removes in place and steps i back after each removal. For example, names
		// ["a","","","b"]: i=1 is removed and i returns to 0, then i=1 holds the second "" and is
		// removed, leaving ["a","b"]. A null name becomes "null" and is kept.
		for (int i = 0; i < familyListModel.familyDynamicList.size(); i++) {
			// 去除没有名字的人
			String name = String.valueOf(familyListModel.familyDynamicList.get(i)
					.get(familyListModel.Key[1]));
			if (TextUtils.isEmpty(name)) {
				familyListModel.familyDynamicList.remove(i);
				// 删除后下一项移到当前位置，需重新检查
				i--;
			}

		}
		if (adapter == null) {
			adapter = new MyFamilyListAdapter(
					FamilyListActivity.this, familyListModel.familyDynamicList,
					familyListModel.Key);
			contentListView.setAdapter(adapter);
		} else {
			adapter.upDataList(familyListModel.familyDynamicList);
		}
		 // State 1 is set only after the adapter has the filtered list.
		 loadControlUtil.loadLayer(1);
	}
	/**
     * 点击事件
     */
    public void familyDynamicPraiseClick(View view) {
		/* Utils.isFastDoubleClick()方法是判断用户快速点击 */
		if (!Utils.isFastDoubleClick()) {
			switch (view.getId()) {
			case R.id.title_left_imageButton:
				backToParent();
				break;
			}

		}
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isReturn = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // The back key returns true as handled, after backToParent has closed this window.
                isReturn = true;
                backToParent();
                break;
            default:
                isReturn = super.onKeyDown(keyCode, event);
                break;
        }
        return isReturn;
    }

    // 上一页面
    private void backToParent() {
        xinerWindowManager.WindowBack(FamilyListActivity.this,
                XinerWindowManager.ANIMATION_PUSH_RIGHT_IN,
                XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT, true);
    }

    // 上拉刷新结束
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Header and footer were removed in initView; these callbacks only end a refresh and never
		// reload data.
		contentPullToRefreshView.onFooterRefreshComplete();
	}

	// 下拉刷新结束
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		contentPullToRefreshView.onHeaderRefreshComplete();
	}

}
