/*
 * Shows a class's works in a paged grid inside a fragment. The first time the fragment becomes
 * visible it loads cached rows from the local store, or asks the server if there are none.
 * Pull-down, pull-up and a "prompt" broadcast each set the shared cursor fields (op, startID,
 * startTime, isClear) before calling getClassWorksShowInterfaceData. The model reports back
 * through OnSuccessResponse or OnFailedResponse, which update the grid or the status layer and
 * close the active refresh gesture.
 */
package cn.com.evrilor.baby_classpackage.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import cn.com.selsabex.pull_to_refresh.PullToRefreshView;
import cn.com.evrilor.R;
import cn.com.evrilor.baby_classpackage.activity.ClassWorkShowDetailActivity;
import cn.com.evrilor.baby_classpackage.adapter.AdapterPersonShow;
import cn.com.evrilor.baby_classpackage.model.ClassPersonWorkModel;
import cn.com.evrilor.baby_classpackage.protocol.PersonWorkShowDB;
import cn.com.evrilor.in.ActivityInterface;
import cn.com.evrilor.in.ServerResponse;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.LoadControlUtil;
import cn.com.evrilor.utils.NewMsgUtil;
import cn.com.evrilor.utils.Utils;

import com.minerix.xiner.bitmap.core.ImageLoader;
import com.minerix.xiner.bitmap.core.listener.PauseOnScrollListener;
import com.minerix.xiner.window.XinerWindowManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

/**
 * 班级作品展示Fragment
 *
 */
@SuppressLint("ValidFragment")
public class ClassPersonWorkFragment extends Fragment implements ActivityInterface,
        PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener, ServerResponse {

    private View view;
    /** 是否有缓存 */
    private boolean isHaveCache = false;
    private ClassPersonWorkModel classPersonWorkModel;

    /** No Ui Component */
    private String isClear = Constant.unClear;
    // 参数使用
    private List<Map<String, Object>> idList = new ArrayList<Map<String, Object>>();
    /**
     * Single key used for each entry of idList, so every map built in refreshAdapter holds one
     * "id" entry.
     */
    private String[] idKey = new String[] {"id"};// 详情Key
    protected static ImageLoader imageLoader = ImageLoader.getInstance();
    protected boolean pauseOnScroll = false;
    protected boolean pauseOnFling = true;
    protected static final String STATE_PAUSE_ON_SCROLL = "STATE_PAUSE_ON_SCROLL";
    protected static final String STATE_PAUSE_ON_FLING = "STATE_PAUSE_ON_FLING";
    /**
     * op, startID and startTime form the paging cursor. Empty values mean a first or full reload,
     * and load-more fills them from the last row in the list.
     */
    private String op = "";
    private String startID = "";
    private String startTime = "";
    /**
     * True when no further page is expected; while it is true, onFooterRefresh does nothing.
     */
    private boolean isComplete = false;
    /**
     * These two flags record which gesture started the current request, so that finishRefresh
     * closes the matching header or footer and the full-screen loading layer is skipped.
     */
    private boolean isDownRefresh = false;
    private boolean isUpRefresh = false;

    /** GridView */
    private GridView worksShowGridView;
    private AdapterPersonShow adapter;

    /** RelativeLayout */
    private RelativeLayout contentLayout;
    private RelativeLayout loadingLayout;

    /** Class */
    private PullToRefreshView worksShowPullToRefreshView;
    private Context context;// 上下文
    private XinerWindowManager xinerWindowManager;
    private LoadControlUtil loadControlUtil;
    private TimerTask doing;
    private Timer timer;

    /** Constant */
    private final int LOAD_MSG = 1;
    private final int LAZY_LOADING_MSG = 2;

    /**
     * Runs on the thread that built the fragment, which lets the Timer thread and loadControlUtil
     * hand work back here through messages.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Full reload: clears the cursor and the in-memory list before requesting, so the
                // reply starts from an empty list. loadControlUtil is built with this handler and
                // LOAD_MSG.
                case LOAD_MSG:
                    op = "";
                    startID = "";
                    startTime = "";
                    isClear = Constant.isClear;
                    classPersonWorkModel.personWorkShowList.clear();
                    getClassWorksShowInterfaceData();
                    break;
                // Posted by the Timer in setUserVisibleHint, so initData runs on the handler
                // thread and not on the timer thread.
                case LAZY_LOADING_MSG:
                    initData();
                    break;

                default:
                    break;
            }
        }
    };
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Any intent with a non-empty action that reaches the registered filter triggers a
            // new-message check.
            if(intent == null || TextUtils.isEmpty(intent.getAction())){
                return;
            }
            getPrompt();
        }
    };

    /**
     * Keeps the given context; the no-argument constructor leaves it null until onCreateView falls
     * back to the host activity.
     */
    public ClassPersonWorkFragment(Context context) {
        super();
        this.context = context;
    }

    public ClassPersonWorkFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_class_works_show, null);
        if (context == null) {
            context = getActivity();
        }
        initView();
        return view;
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The timer acts as a run-once guard: after the first visible hint, later hints return
        // early, so the lazy load happens at most once per instance. The 300 ms delay defers
        // loading until after the page becomes visible.
        if (isVisibleToUser) {
            if(timer != null){
                return;
            }
            timer = new Timer();
            doing = new TimerTask() {

                public void run() {
                    handler.sendEmptyMessage(LAZY_LOADING_MSG);
                }
            };
            timer.schedule(doing, 300);
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void initView() {
        worksShowGridView = (GridView) view.findViewById(R.id.fragment_classworks_show_gridView);
        worksShowPullToRefreshView = (PullToRefreshView) view.findViewById(R.id.fragment_classworks_show_pullToRefreshView);
        contentLayout = (RelativeLayout) view.findViewById(R.id.fragment_classworks_show_content_layout);
        loadingLayout = (RelativeLayout) view.findViewById(R.id.fragment_classworks_show_loading_layout);
        loadControlUtil = new LoadControlUtil(context, contentLayout, loadingLayout, handler, LOAD_MSG);
        xinerWindowManager = XinerWindowManager.create(context);
        worksShowPullToRefreshView.setOnHeaderRefreshListener(this);
        worksShowPullToRefreshView.setOnFooterRefreshListener(this);
        classPersonWorkModel = new ClassPersonWorkModel(context);
        classPersonWorkModel.addResponseListener(this);
        registReceiver();
    }

    @Override
    public void initData() {

        initFadeData();
    }

    /**
     * 第一次加载数据时，有缓存的情况， 先加载缓存
     */
    private void initFadeData() {
        // 班级作品展示数据缓存
        getCache();
        if (isHaveCache) {
            loadControlUtil.loadLayer(1);
            refreshAdapter();
        } else {
            loadControlUtil.loadLayer(0);
            isUpRefresh = false;
            isDownRefresh = false;
            getClassWorksShowInterfaceData();
        }
    }

    /** 缓存数据 */
    private void getCache() {
        if (classPersonWorkModel.personWorkShowList != null) {
            classPersonWorkModel.personWorkShowList.clear();
        }
        PersonWorkShowDB personWorkShowDB = new PersonWorkShowDB();
        String where = "code=" + Utils.quote(Constant.BID + "" + Constant.UID);
        classPersonWorkModel.personWorkShowList = (List<PersonWorkShowDB>) classPersonWorkModel.cacheUtil.getCacheForWhere(PersonWorkShowDB.class, personWorkShowDB, where);
        if (classPersonWorkModel.personWorkShowList != null && classPersonWorkModel.personWorkShowList.size() > 0) {
            startID = classPersonWorkModel.personWorkShowList.get(classPersonWorkModel.personWorkShowList.size() - 1).getLid();
            startTime = classPersonWorkModel.personWorkShowList.get(classPersonWorkModel.personWorkShowList.size() - 1).getTime();
            isHaveCache = true;
            classPersonWorkModel.nextDataList = "1";
            // A cached page shorter than six rows is taken as the last one. For example, 4 rows
            // set nextDataList to "0", so no footer is offered.
            if (classPersonWorkModel.personWorkShowList.size() < 6) {
                classPersonWorkModel.nextDataList = "0";
            }
        } else {
            isHaveCache = false;
            classPersonWorkModel.personWorkShowList = new ArrayList<PersonWorkShowDB>();
        }
    }

    @Override
    public void OnFailedResponse(int errorNo, String strMsg, String code) throws JSONException {
        if ("NetworkNotConnect".equals(strMsg)) {
            loadControlUtil.loadLayer(2);
        } else if (code.equals("0")) {
            loadControlUtil.loadLayer(5, 0, strMsg, "");
        } else {
            loadControlUtil.loadLayer(4);
        }
        finishRefresh();
    }

    @Override
    public void OnSuccessResponse(String code) throws JSONException {
        // An empty result marks the end of the data and shows layer 5 with a "no data" message
        // instead of the grid.
        if (classPersonWorkModel.personWorkShowList == null || classPersonWorkModel.personWorkShowList.size() == 0) {
            classPersonWorkModel.nextDataList = "0";
            loadControlUtil.loadLayer(5, 0, "暂无数据", "");
        } else {
            refreshAdapter();
            loadControlUtil.loadLayer(1);
        }
        finishRefresh();
    }


    /**
     * 获得班级作品展示数据接口
     *
     */
    private void getClassWorksShowInterfaceData() {
        if (!isDownRefresh && !isUpRefresh) {
            loadControlUtil.loadLayer(0);
        }
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("op", op);
        param.put("startID", startID);
        param.put("startTime", startTime);
        param.put("isClear", isClear);

        classPersonWorkModel.StartRequest(param);
    }

    /**
     * Adapter 刷新
     *
     */
    private void refreshAdapter() {
        // The same six-row rule as getCache applies: a short list forces "0" even if the server
        // reported more.
        if (classPersonWorkModel.personWorkShowList.size() < 6) {
            classPersonWorkModel.nextDataList = "0";

        }

        // The footer is shown only when nextDataList is "1", and by the check above that needs at
        // least six rows. This keeps onFooterRefresh from reading the last row of an empty list.
        if ("1".equals(classPersonWorkModel.nextDataList)) {
            worksShowPullToRefreshView.showFooterView();
            isComplete = false;
        } else {
            worksShowPullToRefreshView.removeFooterView();
            isComplete = true;
        }
        /** idList更新 */
        idList.clear();
        for (int i = 0; i < classPersonWorkModel.personWorkShowList.size(); i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put(idKey[0], classPersonWorkModel.personWorkShowList.get(i).getLid());

            idList.add(map);
        }
        if (adapter == null) {
            adapter = new AdapterPersonShow(context, classPersonWorkModel.personWorkShowList);
            worksShowGridView.setAdapter(adapter);
        } else {
            // After the first refresh the existing adapter is updated in place rather than
            // replaced.
            adapter.upDateList(classPersonWorkModel.personWorkShowList);
        }
        // 点击事件
        worksShowGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the model's list at tap time, so it uses whatever list is current, not the
                // one present when the listener was set.
                String oid = classPersonWorkModel.personWorkShowList.get(position).getLid();
                String title = classPersonWorkModel.personWorkShowList.get(position).getTitle();
                // 数据
                Map<String, Object> map = new HashMap<>();
                map.put("id", oid);
                map.put("title", title);
                map.put("mPosition", position);
                map.put("idList", (Serializable) idList);
                // Casts the stored context to Activity, so the fragment must have been given an
                // Activity context.
                xinerWindowManager.WindowIntentForWard((Activity) context, ClassWorkShowDetailActivity.class,
                       XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true, map);
            }
        });
    }

    /**
     * 上拉刷新
     */
    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // Pages backward using the last row's lid and time as the start point. isClear is unClear,
        // so the list is not cleared for this request.
        if (!isComplete) {
            op = Constant.OP_OLD;
            isDownRefresh = false;
            isUpRefresh = true;
            startID = classPersonWorkModel.personWorkShowList.get(classPersonWorkModel.personWorkShowList.size() - 1).getLid();
            startTime = classPersonWorkModel.personWorkShowList.get(classPersonWorkModel.personWorkShowList.size() - 1).getTime();
            isClear = Constant.unClear;
            getClassWorksShowInterfaceData();

        }
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // Reloads from the newest items with an empty cursor and isClear set.
        op = Constant.OP_NEW;
        isDownRefresh = true;
        isUpRefresh = false;
        startID = "";
        startTime = "";
        isClear = Constant.isClear;
        getClassWorksShowInterfaceData();
    }

    /**
     * 完成刷新
     */
    private void finishRefresh() {
        // When neither flag is set (an initial or LOAD_MSG load), there is no gesture to close and
        // nothing happens.
        if (isDownRefresh) {
            worksShowPullToRefreshView.onHeaderRefreshComplete();

        } else if (isUpRefresh) {
            worksShowPullToRefreshView.onFooterRefreshComplete();
        }
    }

    /**
     * 停止滑动listener
     *
     */
    private void applyScrollListener() {
        // Image loading is paused while the grid is touch-scrolled or flung, as set by
        // pauseOnScroll and pauseOnFling (false and true by default). The null check covers a call
        // made before initView.
        if (worksShowGridView != null) {
            worksShowGridView.setOnScrollListener(new PauseOnScrollListener(imageLoader, pauseOnScroll, pauseOnFling));
        }
    }

    public void onResume() {
        super.onResume();
        // The listener is re-applied on every resume, so flags restored in onActivityCreated take
        // effect.
        applyScrollListener();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters with the same context used in registReceiver; a different context would not
        // match the registration.
        context.unregisterReceiver(receiver);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the two pause flags are saved; list data and the paging cursor are not kept across
        // recreation.
        outState.putBoolean(STATE_PAUSE_ON_SCROLL, pauseOnScroll);
        outState.putBoolean(STATE_PAUSE_ON_FLING, pauseOnFling);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // The fallbacks match the field defaults, so a missing key leaves behavior unchanged.
            pauseOnScroll = savedInstanceState.getBoolean(STATE_PAUSE_ON_SCROLL, false);
            pauseOnFling = savedInstanceState.getBoolean(STATE_PAUSE_ON_FLING, true);
        }
        super.onActivityCreated(savedInstanceState);
    }
    /**
     * 注册广播
     */
    private void registReceiver(){
        IntentFilter filter = new IntentFilter();
        // The receiver only fires for this single action string.
        filter.addAction("cn.com.whtxiner.prompt");
        context.registerReceiver(receiver, filter);
    }


    protected void getPrompt() {
        NewMsgUtil newMsgUtil = new NewMsgUtil(context);
        // A null, empty or "0" count means nothing new, so no request is made.
        String num = newMsgUtil.getNewMsg(6, Constant.BID, "1");
        if (TextUtils.isEmpty(num) || "0".equals(num)) {
            return;
        }
        // Acts as a pull-down refresh: the isDownRefresh flag makes finishRefresh close the
        // header. The stored count is cleared right after the request is started, not after it
        // succeeds.
        op = "new";
        isDownRefresh = true;
        isUpRefresh = false;
        startID = "";
        startTime = "";
        isClear = Constant.isClear;
        getClassWorksShowInterfaceData();
        newMsgUtil.ClearMessage(6, Constant.BID, "1");
    }

}
