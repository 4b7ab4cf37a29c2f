/*
 * Shows a paged list of glance items fetched through LightGlanceModel, plus a count of the user's
 * subscriptions read from a local cache. onCreate binds the injected views. initView then wires
 * pull-to-refresh and LoadControlUtil, and initData sends both the subscription request and the
 * first list request. Both requests report back through OnSuccessResponse or OnFailedResponse,
 * told apart by the code string "LightGlance" or "MySubscibe". The fields op, startID, startTime,
 * isClear, isMore and isDownRefresh are shared request state: a header refresh resets them to
 * fetch the newest page, a footer refresh takes them from the last list row to fetch older rows,
 * and finishRefresh reads the two flags to close the matching spinner.
 */
package cn.com.evrilor.happy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.com.selsabex.pull_to_refresh.PullToRefreshView;
import cn.com.evrilor.R;
import cn.com.evrilor.happy.adapter.LightGlanceAdapter;
import cn.com.evrilor.happy.model.LightGlanceModel;
import cn.com.evrilor.happy.model.MySubscibeModel;
import cn.com.evrilor.happy.protocol.MySubscibeTable;
import cn.com.evrilor.in.ActivityInterface;
import cn.com.evrilor.in.ServerResponse;
import cn.com.evrilor.utils.AbsListViewBaseActivity;
import cn.com.evrilor.utils.CacheUtil;
import cn.com.evrilor.utils.CircleImageViewOptions;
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

/**
 * 
 * @description 轻松一瞥
 *
 */
public class LightGlanceActivity extends AbsListViewBaseActivity implements PullToRefreshView.OnHeaderRefreshListener,
        PullToRefreshView.OnFooterRefreshListener, ActivityInterface, ServerResponse {

    private MyProgressDialog myProgressDialog = null;

    /**
     * Id of the last loaded row, sent as the paging anchor for an "old" request; a header refresh
     * resets it to empty to ask for the newest page.
     */
    private String startID = "";

    /**
     * Time of the last loaded row, taken from glanceKey[8] together with startID in
     * onFooterRefresh and cleared on header refresh.
     */
    private String startTime = "";

    /**
     * Request direction: starts as Constant.OP_NEW for the first load, becomes "old" in
     * onFooterRefresh and "new" in onHeaderRefresh.
     */
    private String op = Constant.OP_NEW;

    /**
     * Set by adapterChoose when the server reports no next page; while true, onFooterRefresh sends
     * nothing.
     */
    private boolean isComplete = false;

    /**
     * True only during a header refresh, so finishRefresh closes the header spinner.
     */
    private boolean isDownRefresh = false;

    /**
     * True only during a footer load; finishRefresh checks isDownRefresh first, so the two flags
     * are always set as a pair.
     */
    private boolean isMore = false;

    @ViewInject(id = R.id.title_main_textView)
    private MyTextView title;

    @ViewInject(id = R.id.title_bottom_line)
    private View titleLine;

    // / 返回按钮
    @ViewInject(id = R.id.title_left_imageButton, click = "lightGlanceClick")
    private ImageButton backBtn;

    // / ListView
    @ViewInject(id = R.id.light_glance_listview, itemClick = "lightGlanceItemClick")
    private ListView lightGlanceListview;

    /** 右上角添加按钮 */
    @ViewInject(id = R.id.title_right_imageButton, click = "lightGlanceClick")
    private ImageButton addBtn;

    /** 适配器 */
    private LightGlanceAdapter glanceAdapter;

    /** 数据获取接口 */
    private LightGlanceModel lightGlanceModel;

    private XinerWindowManager xinerWindowManager;

    // / 我的订阅
    @ViewInject(id = R.id.light_glance_my_subscibe_layout, click = "lightGlanceClick")
    private RelativeLayout mySubscibeLayout;

    // / 订阅号数
    @ViewInject(id = R.id.light_glance_subscibe_num)
    private MyTextView subscibeNum;

    private MySubscibeModel mySubscibeModel;

    private List<MySubscibeTable> mySubscibeList = new ArrayList<MySubscibeTable>();

    protected CircleImageViewOptions circleImageViewOptions = CircleImageViewOptions.getInstance();

    // / 缓存工具类
    private CacheUtil cacheUtil;

    /**
     * Nothing assigns this before initData, so the first list request sends null for isClear;
     * refreshes set Constant.isClear or Constant.unClear.
     */
    private String isClear;

    // / 下拉控件
    @ViewInject(id = R.id.light_glance_subscibe_pulltorefreshview)
    private PullToRefreshView light_glance_pulltorefreshview;

    // / 内容布局
    @ViewInject(id = R.id.light_glance_content_layout)
    private RelativeLayout content_layout;

    // / 加载布局
    @ViewInject(id = R.id.layout_loading)
    private RelativeLayout loading_layout;

    // / 加载控制工具类
    private LoadControlUtil loadControlUtil;

    /**
     * LoadControlUtil is given this handler and LOAD_MSG in initView, so a LOAD_MSG it sends
     * re-runs getLightGlanceData.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case FAMILY_MANAGE_ACTIVITY_JSON_FAILED_MSG:
                String msgStr = (String) msg.obj;
                Utils.showToast(LightGlanceActivity.this, msgStr);
                break;
            case SHOW_DIALOG_MSG:
                // The dialog is created on the first SHOW_DIALOG_MSG and reused afterwards.
                if (myProgressDialog == null) {
                    myProgressDialog = new MyProgressDialog(LightGlanceActivity.this, true);
                }
                myProgressDialog.show();
                break;
            case FINISH_DIALOG_MSG:
                if (null != myProgressDialog) {
                    if (myProgressDialog.isShowing()) {
                        myProgressDialog.dismiss();
                    }
                }
                break;
            case LOAD_MSG:
                getLightGlanceData();
                break;
            }
        }
    };



    /**
     * Used as an activity request code, not a message code, so sharing the value 0 with
     * SHOW_DIALOG_MSG does not clash.
     */
    private final int FROM_ACTIVITY_BACK_CODE = 0;

    private final int SHOW_DIALOG_MSG = 0;

    private final int FINISH_DIALOG_MSG = 1;

    private final int FAMILY_MANAGE_ACTIVITY_JSON_FAILED_MSG = 3;

    private final int LOAD_MSG = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_light_glance);
        XinerActivity.initInjectedView(this);
        xinerWindowManager = XinerWindowManager.create(this);

        // 设置主要的ListView
        mainListView = lightGlanceListview;

        // 界面初始化
        this.initView();

        // 初始化参数
        this.initData();

    }

    @Override
    public void initView() {
        // 设置标题
        title.setText(R.string.light_glanceStr);
        title.setVisibility(View.VISIBLE);
        titleLine.setBackgroundColor(getResources().getColor(R.color.gray_background_e1));
        // 设置按钮资源及可见性
        backBtn.setBackgroundResource(R.drawable.back_white_title_selector);
        backBtn.setVisibility(View.VISIBLE);
        addBtn.setBackgroundResource(R.drawable.add_orange_no_bg_selector);
        addBtn.setVisibility(View.VISIBLE);
        // 设置监听器
        light_glance_pulltorefreshview.setOnHeaderRefreshListener(this);
        light_glance_pulltorefreshview.setOnFooterRefreshListener(this);
        
        loadControlUtil = new LoadControlUtil(this, content_layout, loading_layout, handler, LOAD_MSG);
        
        // 初始化缓存工具类
        cacheUtil = new CacheUtil(0, 1, this);
        // Cached MySubscibeTable rows are deleted at startup; initNumber later counts whatever
        // that cache holds. Any failure is only printed and startup goes on.
        try {
            cacheUtil.dalateCacheForlist(MySubscibeTable.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initData() {
        // The loading layer stays up until adapterChoose switches to layer 1 or a response handler
        // picks an error or empty layer.
        loadControlUtil.loadLayer(0);
        // 获取订阅号数
        getMySubscibeData();

        // / 发出请求
        isMore = false;
        isDownRefresh = false;
        getLightGlanceData();
    }

    // / 获取订阅号数。
    private void getMySubscibeData() {

        // A new model and listener are created on each call; this method runs once, from initData.
        mySubscibeModel = new MySubscibeModel(this);
        mySubscibeModel.addResponseListener(this);
        Map<String, Object> paramsMap = new HashMap<String, Object>();
        mySubscibeModel.StartRequest(paramsMap);

    }

    /**
     * 
     * 请求服务器数据
     * 
     */
    private void getLightGlanceData() {

        // The model and listener are made on the first call and reused afterwards. adapterChoose
        // then hands the adapter this model's list.
        if (lightGlanceModel == null) {
            lightGlanceModel = new LightGlanceModel(this);
            lightGlanceModel.addResponseListener(this);
        }
        // Same four keys that onFooterRefresh and onHeaderRefresh send, taken here from the
        // current field values.
        Map<String, Object> paramsMap = new HashMap<String, Object>();
        paramsMap.put("op", op);
        paramsMap.put("startID", startID);
        paramsMap.put("startTime", startTime);
        paramsMap.put("isClear", isClear);
        lightGlanceModel.StartRequest(paramsMap);

    }

    /**
     * 
     * listView点击事件
     * 
     * @param parent
     * @param view
     * @param position
     * @param id
     * 
     */
    public void lightGlanceItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Column indexes into glanceKey: 0 id, 1 uid, 2 title, 3 expert name, 8 time. The ListView
        // position is used directly as the glanceList index.
        String readId = (String) lightGlanceModel.glanceList.get(position).get(lightGlanceModel.glanceKey[0]);
        String uid = (String) lightGlanceModel.glanceList.get(position).get(lightGlanceModel.glanceKey[1]);
        String time = (String) lightGlanceModel.glanceList.get(position).get(lightGlanceModel.glanceKey[8]);
        String expertName = (String) lightGlanceModel.glanceList.get(position).get(lightGlanceModel.glanceKey[3]);
        String title = (String) lightGlanceModel.glanceList.get(position).get(lightGlanceModel.glanceKey[2]);
        
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("id", readId);
        map.put("time", time);
        map.put("uid", uid);
        // The category id is fixed at "2" for every item opened from this screen.
        map.put("cateid", "2");
        map.put("title", title);
        map.put("uname", expertName);
        map.put("sourcePage", "lightGlanceActivity");
        
        xinerWindowManager.WindowIntentForWard(this, ReadDetailActivity.class, XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true, map);

        // 通知接口
        lightGlanceModel.setPrompt(uid, 2);

        // Writes "0" into column 9 of the clicked row in place, then adapterChoose redraws the
        // list from the updated data.
        lightGlanceModel.glanceList.get(position).put(lightGlanceModel.glanceKey[9], "0");

        adapterChoose();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the request code is checked; resultCode and data are ignored, so any return under
        // code 0 recounts subscriptions.
        switch (requestCode) {
        case FROM_ACTIVITY_BACK_CODE: {
            initNumber();

            break;
        }
        default:
            break;
        }
    }

    /**
     * 
     * 模块交替
     * 
     */
    private void adapterChoose() {
        // / 判断是否有下一页，来判断上拉加载的显示。
        if ("1".equals(lightGlanceModel.nextDataList)) {
            // 显示刷新
            light_glance_pulltorefreshview.showFooterView();
            // The footer stays visible and paging stays open only when nextDataList is exactly
            // "1"; any other value, including null, closes paging.
            isComplete = false;
        } else {

            light_glance_pulltorefreshview.removeFooterView();
            isComplete = true;
        }

        // The adapter is built once over the model's list; later pages and refreshes go through
        // updateList, so the ListView is never re-bound.
        if (glanceAdapter == null) {
            glanceAdapter = new LightGlanceAdapter(this, lightGlanceModel.glanceList, lightGlanceModel.glanceKey,
                    imageLoader);
            ((ListView) mainListView).setAdapter(glanceAdapter);
        } else {
            glanceAdapter.updateList(lightGlanceModel.glanceList);
        }
        
        // Layer 1 reveals the content layout once rows are bound.
        loadControlUtil.loadLayer(1);
    }

    // / 刷新订阅号数。
    private void initNumber() {
        String num;
        MySubscibeTable mySubscibeTable = new MySubscibeTable();
        try {
            // If getCache throws, mySubscibeList keeps its earlier value; a null result shows "0".
            // For example, three cached rows give the text "3".
            mySubscibeList = (List<MySubscibeTable>) cacheUtil.getCache(MySubscibeTable.class, mySubscibeTable);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mySubscibeList != null) {
            num = String.valueOf(mySubscibeList.size());
        } else {
            num = "0";
        }
        subscibeNum.setText(num);
    }

    /**
     * 
     * 点击事件响应方法
     * 
     * @param v
     * 
     */
    public void lightGlanceClick(View v) {
        // 防止快速点击
        if (!Utils.isFastDoubleClick()) {
            // A click that Utils.isFastDoubleClick reports as too fast is dropped entirely.
            switch (v.getId()) {
            // 返回按钮，返回上一个界面
            case R.id.title_left_imageButton:
                backToParent();
                break;
            // 添加按钮，跳转到订阅号页面
            case R.id.title_right_imageButton: {
                // Setting request code 0 before leaving means onActivityResult recounts
                // subscriptions when this screen is returned to.
                xinerWindowManager.setRequestCode(FROM_ACTIVITY_BACK_CODE);
                xinerWindowManager.WindowIntentForWard(this, SubscibeNumActivity.class, XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true);
                break;
            }
            // 我的订阅按钮，跳转到我的订阅页面
            case R.id.light_glance_my_subscibe_layout: {
                xinerWindowManager.setRequestCode(FROM_ACTIVITY_BACK_CODE);
                xinerWindowManager.WindowIntentForWard(this, MySubscibeActivity.class, XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true);
                break;
            }
            default:
                break;
            }
        }
    }

    /**
     * 
     * 销毁当前页面，返回上一级页面
     * 
     */
    private void backToParent() {
        xinerWindowManager.WindowBack(this, XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT);
    }

    /**
     * 
     * 按键监听事件
     * 
     * @param keyCode
     * @param event
     * @return
     * 
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is routed through WindowBack so the right-push animation plays; returning true
        // stops the default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backToParent();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
    
    private void finishRefresh(){
        // On the first load both flags are false, so no spinner is closed.
        if(isDownRefresh){
            light_glance_pulltorefreshview.onHeaderRefreshComplete();
        }else if(isMore){
            light_glance_pulltorefreshview.onFooterRefreshComplete();
        }
    }

    //上拉加载
    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // Uses the last row of glanceList as the anchor. For example, if the last row has id "57",
        // the request asks for op "old" starting after startID "57" with that row's time.
        if (!isComplete) {
            startID = (String) lightGlanceModel.glanceList.get(lightGlanceModel.glanceList.size() - 1)
                    .get(lightGlanceModel.glanceKey[0]);
            startTime = (String) lightGlanceModel.glanceList.get(lightGlanceModel.glanceList.size() - 1)
                    .get(lightGlanceModel.glanceKey[8]);
            op = "old";
            isMore = true;
            isDownRefresh = false;
            // Constant.unClear is sent so that older rows are added rather than replacing the
            // list.
            isClear = Constant.unClear;

            Map<String, Object> paramsMap = new HashMap<String, Object>();
            paramsMap.put("op", op);
            paramsMap.put("startID", startID);
            paramsMap.put("startTime", startTime);
            paramsMap.put("isClear", isClear);
            lightGlanceModel.StartRequest(paramsMap);

        }

    }

    //下拉刷新
    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // Calls StartRequest directly, so it relies on getLightGlanceData from initData having
        // already created lightGlanceModel.
        startID = "";
        startTime = "";
        op = "new";
        isMore = false;
        isDownRefresh = true;
        // Constant.isClear asks for a fresh first page in place of the current rows.
        isClear = Constant.isClear;

        Map<String, Object> paramsMap = new HashMap<String, Object>();
        paramsMap.put("op", op);
        paramsMap.put("startID", startID);
        paramsMap.put("startTime", startTime);
        paramsMap.put("isClear", isClear);
        lightGlanceModel.StartRequest(paramsMap);

    }

    /**
     * 
     * 数据请求失败或错误
     * 
     */
    @Override
    public void OnFailedResponse(int errorNo, String strMsg, String code) throws JSONException {
        // A "NetworkNotConnect" message takes precedence over the request code. A failed
        // subscription count still reveals the content layer, and every failure closes the active
        // spinner.
        if("NetworkNotConnect".equals(strMsg)){    //网络未连接
            loadControlUtil.loadLayer(2);
        }else if("LightGlance".equals(code)){    //列表请求
            loadControlUtil.loadLayer(4);
        }else if("MySubscibe".equals(code)){     //订阅数量请求
            loadControlUtil.loadLayer(1);
        }
        finishRefresh();
    }

    /**
     * 
     * 数据请求成功
     * 
     */
    @Override
    public void OnSuccessResponse(String code) throws JSONException {
        if ("LightGlance".equals(code)) {
            // 根据数据设置模块选择适配器
            if (lightGlanceModel.glanceList == null || lightGlanceModel.glanceList.size() == 0) {
                loadControlUtil.loadLayer(5, 0, "暂无数据", "");

                lightGlanceModel.nextDataList = "0";

            } else {

                adapterChoose();
            }
            finishRefresh();
        } else if ("MySubscibe".equals(code)) {
            // 刷新订阅号
            initNumber();

        }
    }
}
