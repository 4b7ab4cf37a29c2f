/*
 * Shows a paged list of express mail entries supplied by ExpressMailModel in a pull-to-refresh
 * list, and opens a detail screen chosen by each entry's module code. onCreate binds the views,
 * then initView wires the model listener, the load-control helper, the refresh listeners and a
 * broadcast receiver, and initData asks the model for the first page. A pull down requests the
 * newest entries with isClear set, and a pull up requests older ones from the last item's lid and
 * time. The model answers through OnSuccessResponse or OnFailedResponse, which swap in the list,
 * set the footer and loading layer, and end whichever refresh is running. The paging cursor (op,
 * startID, startTime, isClear), the refresh flags and the reused intentMap are shared state that
 * every request path and every navigation helper reads and rewrites.
 */
package cn.com.evrilor.baby_kindergarten.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.com.selsabex.pull_to_refresh.PullToRefreshView;
import cn.com.evrilor.BaseActivity;
import cn.com.evrilor.R;
import cn.com.evrilor.baby_classpackage.activity.ClassDiaryDetailActivity;
import cn.com.evrilor.baby_classpackage.activity.ClassPackageActivity;
import cn.com.evrilor.baby_classpackage.activity.ClassPhotoAlbumDetailActivity;
import cn.com.evrilor.baby_classpackage.activity.ClassWorkShowDetailActivity;
import cn.com.evrilor.baby_classpackage.activity.ParentsAccompanyDetailActivity;
import cn.com.evrilor.baby_kindergarten.adapter.ExpressMailAdapter;
import cn.com.evrilor.baby_kindergarten.model.ExpressMailModel;
import cn.com.evrilor.baby_mymailbox.activity.MyMailBoxActivity;
import cn.com.evrilor.baby_mymailbox.activity.PostCardDetailActivity;
import cn.com.evrilor.data_base.ExpressMailListTable;
import cn.com.evrilor.in.ActivityInterface;
import cn.com.evrilor.in.ServerResponse;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.LoadControlUtil;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.NewMsgUtil;
import cn.com.evrilor.utils.Utils;

import com.minerix.xiner.http.XinerHttp;
import com.minerix.xiner.uibind.ViewInject;
import com.minerix.xiner.uibind.XinerActivity;
import com.minerix.xiner.window.XinerWindowManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * 功能：快信模块
 */
public class ExpressMailActivity extends BaseActivity implements ActivityInterface,
        PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener,
        ServerResponse {
    /**
     * Filled by XinerActivity.initInjectedView in onCreate; the click and itemClick strings in
     * these annotations must keep matching the handler method names below.
     */
    @ViewInject(id = R.id.title_main_textView)
    private MyTextView title;
    //刷新布局
    @ViewInject(id = R.id.express_mail_pullToRefreshView)
    private PullToRefreshView expressMailPullToRefreshView;

    /**
     * Item positions index expressMailList directly, so the adapter must show that list in the
     * same order.
     */
    @ViewInject(id = R.id.express_mail_list_view, itemClick = "expressMailItemClick")
    private ListView expressMailListView;

    //加载布局
    @ViewInject(click = "expressMailClick", id = R.id.express_mail_loading_layout)
    private RelativeLayout expressMailLoadingLayout;

    //返回按钮
    @ViewInject(click = "expressMailClick", id = R.id.title_left_imageButton)
    private ImageButton backBtn;

    /**
     * Replaced wholesale by the model's list in OnSuccessResponse rather than appended to here.
     */
    private List<ExpressMailListTable> expressMailList = new ArrayList<ExpressMailListTable>();

    private ExpressMailAdapter expressMailAdapter;

    private XinerHttp xinerHttp;

    private XinerWindowManager xinerWindowManager;

    /**
     * Set while a pull-down request is in flight, so finishRefresh knows to close the header and
     * getExpressMailData skips the offline loading layer.
     */
    private boolean isDownRefresh = false;

    /**
     * True once the last response reported no more pages; onFooterRefresh then sends no request.
     */
    private boolean isComplete = false;

    /**
     * Set while a pull-up request is in flight, so finishRefresh closes the footer instead of the
     * header.
     */
    private boolean isUpRefresh = false;

    /**
     * Switched to Constant.isClear for pull-down and prompt reloads, and put back to unClear by
     * finishRefresh.
     */
    private String isClear = Constant.unClear;

    /**
     * Extras for the next screen; the item-click helpers fill it, and windowIntent passes it on
     * and then empties it so keys do not carry over to a later jump.
     */
    private Map<String, Object> intentMap = new HashMap<String, Object>();

    private boolean isHaveCache = false;

    /**
     * Paging cursor: lid of the last listed item, empty when asking for the newest page.
     */
    private String startID = "";

    /**
     * Paging cursor paired with startID: time of the last listed item.
     */
    private String startTime = "";

    private String op = "";

    /**
     * Compared only against "1" in adapterChoose; OnSuccessResponse forces it to "0" when a
     * response is empty.
     */
    private String nextDataList = "1";  //0没有更多 1 有更多

    /**
     * Handed to LoadControlUtil together with handler; the handler reruns initData when a message
     * with this code arrives.
     */
    private final int EXPRESSMAIL_LOAD_MSG = 0;  //消息类型

    //逻辑模块
    private ExpressMailModel expressMailModel;

    /**
     * Static so showLoadView can reach it; it holds the helper of the activity that most recently
     * ran initView, and showLoadView must not be called before that.
     */
    private static LoadControlUtil loadControlUtil;    //加载控制

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_express_mail);
        // Must run before initView, which dereferences the injected views.
        XinerActivity.initInjectedView(this);
        xinerWindowManager = XinerWindowManager.create(this);
        initView();
        initData();
    }

    @Override
    public void initView() {
        expressMailModel = new ExpressMailModel(this);
        // Registered before initData so the first response reaches this activity.
        expressMailModel.addResponseListener(this);
        //加载布局控制
        loadControlUtil = new LoadControlUtil(this, expressMailPullToRefreshView, expressMailLoadingLayout, handler, EXPRESSMAIL_LOAD_MSG);
        loadControlUtil.loadLayer(0); //第一次进来加载loading布局
        title.setText(R.string.express_mailStr);
        title.setVisibility(View.VISIBLE);
        backBtn.setBackgroundResource(R.drawable.back_xiner_click_file);
        backBtn.setVisibility(View.VISIBLE);
        expressMailPullToRefreshView.setOnHeaderRefreshListener(this);
        expressMailPullToRefreshView.setOnFooterRefreshListener(this);
        xinerHttp = new XinerHttp(this);
        // Paired with unregisterReceiver in onDestroy.
        registReceiver();
    }

    @Override
    public void initData() {
        // On the first load the field defaults apply: empty op and cursor, and isClear unClear.
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("op", op);
        param.put("startID", startID);
        param.put("startTime", startTime);
        param.put("isClear", isClear);
        // Uses loadDatea, while the refresh paths use StartRequest; both get the same four
        // parameters.
        expressMailModel.loadDatea(param);
    }

    /**
     * 快信接口请求
     */
    private void getExpressMailData() {
        // Pull gestures check connectivity and toast before getting here, so the offline layer is
        // shown only for other callers, yet the request is still sent.
        if (!xinerHttp.isOnline(this) && !isDownRefresh && !isUpRefresh) {
            loadControlUtil.loadLayer(2);
        }
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("op", op);
        param.put("startID", startID);
        param.put("startTime", startTime);
        param.put("isClear", isClear);
        expressMailModel.StartRequest(param);
    }

    /**
     * 结束刷新
     */
    private void finishRefresh() {
        // Only one flag is ever handled; after the initial load both are false and nothing is
        // completed.
        if (isDownRefresh) {
            isDownRefresh = false;
            isClear = Constant.unClear;
            expressMailPullToRefreshView.onHeaderRefreshComplete();
        } else if (isUpRefresh) {
            isUpRefresh = false;
            expressMailPullToRefreshView.onFooterRefreshComplete();
        }
    }

    /**
     * 快信适配器
     */
    private void adapterChoose() {
        // "1" keeps the footer so more pages can be pulled; anything else marks the list complete
        // and hides it.
        if ("1".equals(nextDataList)) {
            isComplete = false;
            expressMailPullToRefreshView.showFooterView();
        } else {
            isComplete = true;
            expressMailPullToRefreshView.removeFooterView();
        }
        // The adapter is created on the first non-empty response and afterwards is only given the
        // new list.
        if (expressMailAdapter == null) {
            expressMailAdapter = new ExpressMailAdapter(this, expressMailList);
            expressMailListView.setAdapter(expressMailAdapter);
        } else {
            expressMailAdapter.updateList(expressMailList);
        }
    }

    public void expressMailClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_imageButton:
                backToParent();
                break;

        }
    }

    public void expressMailItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!xinerHttp.isOnline(this)) {
            Utils.showToast(ExpressMailActivity.this, R.string.no_net_connection);
        } else {
            // Debounces rapid taps so one tap opens a single screen.
            if (!Utils.isFastDoubleClick()) {
                String type = expressMailList.get(position).getModule();
                // The module string must parse as an int; module codes not listed below are
                // ignored.
                switch (Integer.parseInt(type)) {
                    case 1:  //幼儿动态
                        expressMailBabyTrendsIntent(position);
                        break;
                    case 3:  //宝贝相册
                        expressMailBabyPhotoIntent(position);
                        break;
                    case 5:  //邮吧
                        // The mailbox screen only needs to know where it was opened from.
                        intentMap.put("source", "ExpressMailSyllabus");
                        windowIntent(MyMailBoxActivity.class);
                        break;
                    case 6:  //课程表
                        expressMailSyllabusIntent(position);
                        break;
                    case 8:  //作品展示
                        expressMailWorkShowIntent(position);
                        break;
                    case 9:  //家长之声
                        expressMailSynergyIntent(position);
                        break;
                    case 12:  //班级日志
                        expressMailClassDiarIntent(position);
                        break;
                }
            }
        }

    }

    /**
     * 课程表详情
     *
     * @param position 位置
     */
    private void expressMailSyllabusIntent(int position) {
        //课程表id  课程表星期名称
        String weekTime = expressMailList.get(position).getPid();
        // The entry's pid is passed as weekTime and its sname as weekDay.
        String weekDay = expressMailList.get(position).getSname();
        intentMap.put("weekTime", weekTime);
        intentMap.put("weekDay", weekDay);
        intentMap.put("source", "ExpressMailSyllabus");
        windowIntent(ClassPackageActivity.class);
    }

    /**
     * 宝贝相册详情
     */
    protected void expressMailBabyPhotoIntent(int position) {
        String emsPhotoId = expressMailList.get(position).getPid();
        String photoName = expressMailList.get(position).getContent();
        intentMap.put("photoId", emsPhotoId);
        intentMap.put("photoName", photoName);
        intentMap.put("source", "ExpressMailBabyPhoto");
        windowIntent(ClassPhotoAlbumDetailActivity.class);
    }

    /**
     * 作品展示详情
     */
    protected void expressMailWorkShowIntent(int position) {
        String emsWorkShowId = expressMailList.get(position).getPid();
        String workShowTitle = expressMailList.get(position).getContent();
        intentMap.put("id", emsWorkShowId);
        intentMap.put("title", workShowTitle);
        // The work-show detail screen takes a list of ids plus a start index, so a single-entry
        // list is sent with index "0".
        intentMap.put("mPosition", "0");
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("id", emsWorkShowId);
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        list.add(map);
        // ArrayList is Serializable, which lets the list travel as an extra.
        intentMap.put("idList", (Serializable) list);
        windowIntent(ClassWorkShowDetailActivity.class);
    }

    /**
     * 班级日志详情
     */
    protected void expressMailClassDiarIntent(int position) {
        String emsClassDiaryId = expressMailList.get(position).getPid();
        intentMap.put("id", emsClassDiaryId);
        windowIntent(ClassDiaryDetailActivity.class);
    }

    /**
     * 家长之声详情
     */
    protected void expressMailSynergyIntent(int position) {
        String emsSynergyId = expressMailList.get(position).getPid();
        intentMap.put("id", emsSynergyId);
        intentMap.put("source", "expressMailSynergy");
        windowIntent(ParentsAccompanyDetailActivity.class);
    }

    /**
     * 幼儿动态详情
     */
    protected void expressMailBabyTrendsIntent(int position) {
        String dynamicPid = expressMailList.get(position).getPid();
        intentMap.put("id", dynamicPid);
        intentMap.put("status", "0");
        windowIntent(PostCardDetailActivity.class);
    }

    /**
     * 页面跳转统一处理
     *
     * @param goalClass 跳转目标类
     */
    private void windowIntent(Class<?> goalClass) {
        xinerWindowManager.WindowIntentForWard(ExpressMailActivity.this, goalClass, XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true, intentMap);
        if (intentMap != null && intentMap.size() > 0) {
            intentMap.clear();
        }

    }


    /**
     * 监听实体返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed after navigating back; other keys get default handling.
        boolean flag = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backToParent();
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    /**
     * 返回主页面
     */
    private void backToParent() {
        //返回
        xinerWindowManager.WindowBack(ExpressMailActivity.this, XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT);
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        if (!xinerHttp.isOnline(this)) {
            Utils.showToast(this, getString(R.string.no_net_connection));
            expressMailPullToRefreshView.onFooterRefreshComplete();
        } else {
            if (!isComplete) {
                // Example: if the last item has lid "42" and its time, the request asks with
                // OP_OLD for entries older than item 42.
                startID = expressMailList.get(expressMailList.size() - 1).getLid();
                startTime = expressMailList.get(expressMailList.size() - 1).getTime();
                op = Constant.OP_OLD;
                isHaveCache = false;
                isUpRefresh = true;
                isDownRefresh = false;
                isClear = Constant.unClear;
                getExpressMailData();
            }
        }
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        if (!xinerHttp.isOnline(this)) {
            Utils.showToast(this, getString(R.string.no_net_connection));
            expressMailPullToRefreshView.onHeaderRefreshComplete();
        } else {
            // Clearing the cursor with OP_NEW and isClear asks for the newest page in place of
            // what is listed.
            startID = "";
            startTime = "";
            op = Constant.OP_NEW;
            isHaveCache = false;
            isComplete = false;
            isUpRefresh = false;
            isDownRefresh = true;
            isClear = Constant.isClear;
            getExpressMailData();
        }
    }

    /**
     * 注册广播
     */
    private void registReceiver() {
        IntentFilter filter = new IntentFilter();
        // Any broadcast with this action leads to getPrompt.
        filter.addAction("cn.com.whtxiner.prompt");
        registerReceiver(receiver, filter);
    }

    /**
     * 获取消息展示提示消息
     */
    protected void getPrompt() {
        NewMsgUtil newMsgUtil = new NewMsgUtil(this);
        // A non-empty count other than "0" triggers a reload that works like a pull down.
        String num = newMsgUtil.getNewMsg(1, Constant.BID, "1");
        if (!TextUtils.isEmpty(num)) {
            if (!"0".equals(num)) {
                isDownRefresh = true;
                isClear = Constant.isClear;
                op = Constant.OP_NEW;
                startID = "";
                startTime = "";
                getExpressMailData();
            }
        }
        // The stored count is cleared whether or not a reload was started.
        newMsgUtil.ClearMessage(1, Constant.BID, "1");
    }

    //定义广播
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Any intent with a non-empty action is enough; no extras are read.
            if (intent != null && !TextUtils.isEmpty(intent.getAction())) {
                getPrompt();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in initView, so the receiver does not outlive the activity.
        unregisterReceiver(receiver);
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only EXPRESSMAIL_LOAD_MSG has an action; other codes are ignored.
            switch (msg.what) {
                case EXPRESSMAIL_LOAD_MSG:   //加载
                    initData();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Maps "1" to layer 1 and "0" to layer 0; any other value, null included, gives layer 2.
     */
    public static void showLoadView(String isShow) {
        if ("1".equals(isShow)) {
            loadControlUtil.loadLayer(1);
        } else if ("0".equals(isShow)) {
            loadControlUtil.loadLayer(0);
        } else {
            loadControlUtil.loadLayer(2);
        }
    }

    @Override
    public void OnFailedResponse(int errorNo, String strMsg, String code) throws JSONException {
        // The network-message check comes first, so an offline failure always shows layer 2
        // whatever its code.
        if ("NetworkNotConnect".equals(strMsg)) {
            loadControlUtil.loadLayer(2);
        } else if (code.equals("0")) {
            // A failure with code "0" shows the server's message text in layer 5.
            loadControlUtil.loadLayer(5, 0, strMsg, "");
        } else {
            loadControlUtil.loadLayer(4);
        }
        // Runs on every failure so a running pull gesture does not stay stuck.
        finishRefresh();
    }

    @Override
    public void OnSuccessResponse(String code) throws JSONException {
        // The activity keeps no list of its own: whatever the model's list holds is what gets
        // shown.
        expressMailList = expressMailModel.expressMailList;
        nextDataList = expressMailModel.nextDataList;
        if (expressMailList != null && expressMailList.size() > 0) {
            // The cursor is moved to the last item so the next pull up continues from there.
            startID = expressMailList.get(expressMailList.size() - 1).getLid();
            startTime = expressMailList.get(expressMailList.size() - 1).getTime();
            adapterChoose();
            loadControlUtil.loadLayer(1);
        } else {
            nextDataList = "0";
            // An empty result shows the "暂无数据" text in layer 5 and leaves the adapter untouched.
            loadControlUtil.loadLayer(5, 0, "暂无数据", "");
        }
        // Runs after both branches, closing whichever pull gesture started the request.
        finishRefresh();
    }
}
