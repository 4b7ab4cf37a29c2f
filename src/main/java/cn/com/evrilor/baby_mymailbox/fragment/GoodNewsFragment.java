/*
 * Shows a class's red-flower records: a header for the selected baby, a horizontal strip of
 * classmates, a pageable list of award details, and a bottom shortcut back to the user's own baby.
 * Loading starts lazily, 600 ms after the fragment first becomes visible, through
 * GoodNewsFragmentModel. A successful main load fills the header fields, the classmate list and
 * the first detail page, then posts handler messages that draw them. Every later detail request
 * (classmate tap, own-baby tap, pull-down, pull-up, broadcast prompt) sets the shared op, startID,
 * startTime, isClear and refresh flags and then calls getgoodNewsInterfaceData. Both models report
 * back to this object, and OnSuccessResponse tells them apart by code, with "1" meaning a detail
 * page.
 */
package cn.com.evrilor.baby_mymailbox.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.com.selsabex.pull_to_refresh.PullToRefreshView;
import cn.com.selsabex.view_larger_image.MultipointImageViewActivity;
import cn.com.evrilor.R;
import cn.com.evrilor.baby_mymailbox.adapter.GoodNewsBabyListAdapter;
import cn.com.evrilor.baby_mymailbox.adapter.GoodNewsDetailsFragmentAdapter;
import cn.com.evrilor.baby_mymailbox.model.GoodNewsFragmentInterfaceModel;
import cn.com.evrilor.baby_mymailbox.model.GoodNewsFragmentModel;
import cn.com.evrilor.baby_mymailbox.protocol.GoodNewsBean;
import cn.com.evrilor.baseui.EScrollView;
import cn.com.evrilor.in.ServerResponse;
import cn.com.evrilor.utils.CircleImageViewOptions;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.LoadControlUtil;
import cn.com.evrilor.utils.MyProgressDialog;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.NewMsgUtil;
import cn.com.evrilor.utils.Utils;

import com.minerix.xiner.bitmap.core.DisplayImageOptions;
import com.minerix.xiner.bitmap.core.ImageLoader;
import com.minerix.xiner.bitmap.core.assist.FailReason;
import com.minerix.xiner.bitmap.core.display.FadeInBitmapDisplayer;
import com.minerix.xiner.bitmap.core.listener.ImageLoadingListener;
import com.minerix.xiner.bitmap.core.listener.PauseOnScrollListener;
import com.minerix.xiner.bitmap.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

/**
 * Lint's ValidFragment check is suppressed because a constructor takes a Context.
 */
@SuppressLint("ValidFragment")
public class GoodNewsFragment extends Fragment implements PullToRefreshView.OnHeaderRefreshListener,
        PullToRefreshView.OnFooterRefreshListener, ServerResponse {

    private Context context;
    private View view;

    /**
     * Message codes for handler. They must stay distinct from the progress-dialog codes 0x01–0x03
     * declared further down, because all of them share one switch.
     */
    private static final int HAVE_MSG = 5;// 有数据处理消息
    private static final int LAZY_LOADING_MSG = 4;// 懒加载的消息
    private static final int LOADING_MSG = 6;// 准备加载的消息
    private static final int INIT_APATER_ONE_MSG = 7;// 初始化适配器
    private static final int INIT_APATER_TWO_MSG = 8;// 再次初始化适配器
    private static final int INIT_TITLEDATA_MSG = 9;// 初始化数据
    private static final int DATA_NO_MSG = 10;// 没有数据
    private static final int NETWORK_MSG = 11;// 网络未连接
    private static final int NULL_CLASS = 12;// 未：班级--不能获取宝贝列表，请联系班主任

    private RelativeLayout loadingLayout;
    private LoadControlUtil loadControlUtil;
    private RelativeLayout contentLayout;

    /**
     * 红花top导航条信息
     */
    private String rednum, allrednum, sname, classname, bid, headUrl;

    private MyTextView titleRedNum;// 红花数
    private ImageView titleHeadImg;// 大头小头相同
    private MyTextView titleClass;// 班级
    private MyTextView titleName;// 宝贝姓名信息
    private MyTextView titleTotalNum;// 总红花数

    private MyProgressDialog myProgressDialog;// 进度条

    private PullToRefreshView contentPullToRefreshView;// 下拉刷新，上拉加载
    private ListView contentListView;

    private GoodNewsDetailsFragmentAdapter adapter;

    private RelativeLayout good_news_my_layout;

    /**
     * Copied from GoodNewsFragmentModel on each main load. A click on the bottom layout switches
     * the detail list to this sid.
     */
    private String bottomSid = "";// 底部我的宝贝的sid

    private ImageView mySelfImg;
    private MyTextView mySelfName, mySelfNum;

    private EScrollView babyEScrollView;// 一个班级全部宝贝精彩

    private View headView;// 头布局

    private GoodNewsBabyListAdapter imageAdapter;

    /**
     * Shared singleton loader; every image in the header, the strip and both adapters goes through
     * it.
     */
    protected static ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * Static, so every instance shares them. initView reassigns both on each view creation with
     * the same getOptionsHead(true) call.
     */
    private static DisplayImageOptions options, optionsHead;

    protected CircleImageViewOptions circleImageViewOptions = CircleImageViewOptions.getInstance();

    private GoodNewsBean goodNewsBean;// 获取json信息实体类

    /**
     * Classmates for the horizontal strip, read through goodNewsKey, whose indices 0–6 are sid,
     * sname, rednum, allrednum, classname, avatarUrl and bid. For example, index 6 gives the bid
     * used to build the large avatar URL. The whole list is replaced by the model's list on each
     * main load.
     */
    private List<Map<String, Object>> goodNewsList = new ArrayList<Map<String, Object>>();

    private String[] goodNewsKey = {"sid", "sname", "rednum", "allrednum", "classname",
            "avatarUrl", "bid"};

    /**
     * Detail rows, read through goodNewsDetailKey. Index 0 (ID) and index 7 (time) of the last row
     * become the paging cursor, and index 5 (rednum) feeds the prompt total. The reference is
     * replaced by whichever model answered, and refreshAdapter hands the new list to the adapter.
     */
    private List<Map<String, Object>> goodNewsDetailList = new ArrayList<Map<String, Object>>();

    private String[] goodNewsDetailKey = {"ID", "sid", "uid", "semester", "uname", "rednum",
            "reason", "time", "avatarUrl", "cuid"};

    protected static final String STATE_PAUSE_ON_SCROLL = "STATE_PAUSE_ON_SCROLL";

    protected static final String STATE_PAUSE_ON_FLING = "STATE_PAUSE_ON_FLING";

    /**
     * Passed to PauseOnScrollListener in applyScrollListener. With this value and pauseOnFling
     * true, image loading keeps running while the list is dragged but pauses during a fling.
     */
    protected boolean pauseOnScroll = false;

    protected boolean pauseOnFling = true;

    /**
     * Paging cursor sent with each detail request. It is empty for op "new" and holds the ID and
     * time of the last loaded row for op "old".
     */
    private String startID = "";

    private String startTime = "";

    /**
     * "new" asks for the first page of sid; "old" asks for the page that follows
     * startID/startTime.
     */
    private String op = "";

    /**
     * "1" means more pages exist, so refreshAdapter shows the footer and onFooterRefresh is
     * allowed. Any other value, including null, removes the footer and marks the list complete.
     */
    private String nextDataList;

    // 监听
    View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Ignores a second tap that arrives too soon after the first, so one tap cannot start
            // two identical requests.
            if (!Utils.isFastDoubleClick()) {
                switch (v.getId()) {
                    case R.id.good_news_my_layout:
                        // Switches the details to the user's own baby. Because isDownRefresh is
                        // true, no progress dialog is shown, and when the reply arrives the
                        // removal message ends a header refresh instead.
                        sid = bottomSid;
                        goodNewsDetailList.clear();
                        setMySelfContent();
                        op = "new";
                        isDownRefresh = true;
                        isClear = Constant.isClear;
                        isUpRefresh = false;
                        startID = "";
                        startTime = "";
                        getgoodNewsInterfaceData();
                        break;
                }
            }
        }

        /**
         * 我的宝贝
         *
         */
        private void setMySelfContent() {
            // Rewrites the header from the mybabyred part of the last main response held in
            // goodNewsBean. The avatar URL is rebuilt from bid and also stored in bigheadUrl, so
            // tapping the head then opens this baby's large image.
            String sname = goodNewsBean.getData().getMybabyred().getSname();
            String rednum = goodNewsBean.getData().getMybabyred().getRednum();
            String allrednum = goodNewsBean.getData().getMybabyred().getAllrednum();
            String classname = goodNewsBean.getData().getClassname();
            String bid = goodNewsBean.getData().getMybabyred().getBid();
            String imgUrl = Utils.getAvatarUrl(context, bid, 0, 0);
            bigheadUrl = imgUrl;

            titleRedNum.setText(rednum);
            imageLoader.displayImage(imgUrl, titleHeadImg, optionsHead);
            titleClass.setText(classname);
            titleName.setText(sname);
            titleTotalNum.setText(allrednum);

        }
    };

    /**
     * Keeps the given context. The no-argument constructor leaves context null, and onAttach fills
     * it in.
     */
    public GoodNewsFragment(Context context) {
        super();
        this.context = context;
    }

    public GoodNewsFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fills context only when the constructor gave none, so a supplied context takes
        // precedence over the host activity.
        if (context == null) {
            context = activity;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_good_news, null);
        initView(view);

        return view;
    }

    private GoodNewsFragmentModel goodNewsFragmentModel;

    @Override
    public void onResume() {
        super.onResume();
        // Reinstalls the scroll listener on every resume; before onCreateView has run,
        // contentListView is null and the call does nothing.
        applyScrollListener();
    }

    private GoodNewsFragmentInterfaceModel goodNewsFragmentInterfaceModel;

    private Timer timer;
    private TimerTask doing;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case GOODNEWS_ACTIVITY_START_PROGRESSDIALOG_MSG:
                    myProgressDialog.show();
                    break;
                case GOODNEWS_ACTIVITY_REMOVE_PROGRESSDIALOG_MSG:
                    // Ends whichever pull gesture started the request. A request started by a tap
                    // has both flags false, so only the dialog is dismissed.
                    if (isDownRefresh) {
                        contentPullToRefreshView.onHeaderRefreshComplete();
                    } else if (isUpRefresh) {
                        contentPullToRefreshView.onFooterRefreshComplete();
                    }
                    if (myProgressDialog.isShowing()) {
                        myProgressDialog.dismiss();
                    }
                    break;
                case GOODNEWS_ACTIVITY_JSON_FAILED_MSG:
                    if (myProgressDialog.isShowing()) {
                        myProgressDialog.dismiss();
                    }
                    // For this code, msg.obj must be the toast text as a String.
                    Utils.showToast(context, (String) msg.obj);

                    break;
                case LAZY_LOADING_MSG:
                    initData();
                    break;

                // Full reload. It resets paging to a first page and repeats the main request with
                // the last stored isFirstSid. LoadControlUtil receives this code in initView.
                case HAVE_MSG:
                    if (goodNewsDetailList != null) {
                        goodNewsDetailList.clear();
                    }
                    op = "new";
                    isDownRefresh = false;
                    isClear = Constant.isClear;
                    isUpRefresh = false;
                    startID = "";
                    startTime = "";
                    Map<String, Object> param = new HashMap<String, Object>();
                    param.put("isFirstSid", isFirstSid);
                    goodNewsFragmentModel.loadData(param);

                    break;
                case LOADING_MSG:
                    loadControlUtil.loadLayer(1);
                    break;
                case INIT_APATER_ONE_MSG:

                    refreshAdapter();
                    break;
                case INIT_APATER_TWO_MSG:
                    initContentData();
                    break;
                case INIT_TITLEDATA_MSG:
                    initTitleData();
                    break;
                case DATA_NO_MSG:
                    loadControlUtil.loadLayer(4);
                    break;
                case NETWORK_MSG:
                    loadControlUtil.loadLayer(2);
                    break;
                case NULL_CLASS:
                    loadControlUtil.loadLayer(5, 0, "暂未分班", "");
                    break;
            }

        }

    };

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Only the first visible call schedules a load. Once timer exists, later calls return
        // early, so coming back to the fragment does not reload it. The 600 ms wait runs on the
        // Timer thread, and the task only posts LAZY_LOADING_MSG, so initData itself runs on the
        // handler's thread.
        if (isVisibleToUser) {

            if (timer != null) {
                return;
            }
            timer = new Timer();
            doing = new TimerTask() {

                @Override
                public void run() {
                    handler.sendEmptyMessage(LAZY_LOADING_MSG); // 发送一个消息到消息队列中
                }

            };
            timer.schedule(doing, 600);
        }

        super.setUserVisibleHint(isVisibleToUser);
    }

    private void initView(View view) {
        // Both models report to this fragment, and the response callbacks separate them by code.
        goodNewsFragmentModel = new GoodNewsFragmentModel(context);
        goodNewsFragmentModel.addResponseListener(this);

        goodNewsFragmentInterfaceModel = new GoodNewsFragmentInterfaceModel(context);
        goodNewsFragmentInterfaceModel.addResponseListener(this);
        contentLayout = (RelativeLayout) view.findViewById(R.id.good_news_content_layout);
        // 拿到显示加载或错误信息的父布局
        loadingLayout = (RelativeLayout) view.findViewById(R.id.good_news_loading_layout);
        // LoadControlUtil switches between contentLayout and loadingLayout and is given handler
        // and HAVE_MSG. Layer 0 is the starting state before any data arrives.
        loadControlUtil = new LoadControlUtil(context, contentLayout, loadingLayout, handler, HAVE_MSG);
        loadControlUtil.loadLayer(0);

        // 下拉刷新，上拉加载更多容器
        contentPullToRefreshView = (PullToRefreshView) view.findViewById(R.id.good_news_pulltorefreshview);
        contentListView = (ListView) view.findViewById(R.id.good_news_listview);

        // 初始化头布局
        // 获取系统服务
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // 从布局文件中获取子布局
        headView = mInflater.inflate(R.layout.red_flowers_head_layout, null);
        // Added before refreshAdapter sets an adapter; on older Android versions, adding a header
        // after setAdapter throws.
        contentListView.addHeaderView(headView);
        // 小红花个数
        titleRedNum = (MyTextView) headView.findViewById(R.id.good_news_redflower_count);
        // 我的头像
        titleHeadImg = (ImageView) headView.findViewById(R.id.good_news_babyHead);
        // 班级信息
        titleClass = (MyTextView) headView.findViewById(R.id.good_news_class_textView);
        // 我的之宝贝姓名信息
        titleName = (MyTextView) headView.findViewById(R.id.good_news_name_textView);
        // 总红花数量
        titleTotalNum = (MyTextView) headView.findViewById(R.id.good_news_redflower_totalCount);

        // 我的layout
        good_news_my_layout = (RelativeLayout) view.findViewById(R.id.good_news_my_layout);

        // 左下角我的头像
        mySelfImg = (ImageView) view.findViewById(R.id.good_news_myBabyHeadImage);
        // 名称
        mySelfName = (MyTextView) view.findViewById(R.id.good_news_myBabyName);
        // 数量
        mySelfNum = (MyTextView) view.findViewById(R.id.good_news_mybabyredflower);

        // 只有一个班级横向滑动的宝贝
        babyEScrollView = (EScrollView) view.findViewById(R.id.good_news_otherBaby_gallery);
        // Created only once per instance; all later requests reuse the same dialog.
        if (myProgressDialog == null) {
            myProgressDialog = new MyProgressDialog(getActivity(), true);
        }
        good_news_my_layout.setOnClickListener(listener);
        contentPullToRefreshView.setOnHeaderRefreshListener(this);
        contentPullToRefreshView.setOnFooterRefreshListener(this);

        options = circleImageViewOptions.getOptionsHead(true);
        optionsHead = circleImageViewOptions.getOptionsHead(true);

        // Registers the prompt receiver; onDestroy unregisters it with the same context.
        registNewsReceiver();
    }

    private void initData() {
        // isFirstSid starts as "true" and is replaced by the model's value after each successful
        // main load.
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("isFirstSid", isFirstSid);
        goodNewsFragmentModel.loadData(param);
    }

    private String bigheadUrl;

    /**
     * Fills the header and the bottom "my baby" area from the fields stored by the last main load.
     */
    private void initTitleData() {
        titleRedNum.setText(rednum);
        imageLoader.displayImage(headUrl, titleHeadImg, optionsHead, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // Records whether the header avatar loaded; the click handler below reads this
                // flag.
                isFailed = true;
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                isFailed = false;
            }
        });

        titleHeadImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Opens the large image only when the current header avatar has loaded. bigheadUrl
                // points at the baby shown last, whether that came from a main load, a classmate
                // tap or the own-baby tap.
                if (!isFailed) {
                    Intent intent = new Intent(context, MultipointImageViewActivity.class);
                    intent.putExtra("imageFlag", "imageurl");
                    intent.putExtra("imageURL", bigheadUrl);
                    intent.putExtra("isShare", "false");
                    startActivity(intent);
                    ((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }
            }
        });

        titleClass.setText(classname);
        // Names longer than four characters get size 18 instead of 20; a five-character name, for
        // example, is shown at 18.
        if (sname.length() > 4) {
            titleName.setTextSize(18);
        } else {
            titleName.setTextSize(20);
        }
        titleName.setText(sname);
        titleTotalNum.setText(allrednum);

        imageLoader.displayImage(headUrl, mySelfImg, optionsHead);
        mySelfName.setText(sname);
        mySelfNum.setText(rednum);

    }

    /**
     * 初始化班级宝贝信息，只有一个班级
     *
     */
    private void initContentData() {
        // Posted first, so the loading layer switch runs only after this method returns.
        handler.sendEmptyMessage(LOADING_MSG);
        // 加载宝贝精彩信息
        if (imageAdapter == null) {
            // The strip adapter is created once; later main loads pass the new list through
            // updateData.
            imageAdapter = new GoodNewsBabyListAdapter(context, goodNewsList, goodNewsKey, imageLoader, options);
            babyEScrollView.setAdapter(imageAdapter);
        } else {
            imageAdapter.updateData(goodNewsList);
        }

        // Replaced on every call, so the strip always has exactly one listener, which reads the
        // current goodNewsList.
        babyEScrollView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the sid and bid fields change. The other values are locals, so the fields
                // from the main load stay as they were, and initTitleData would still draw the
                // original baby.
                sid = String.valueOf(goodNewsList.get(position).get(goodNewsKey[0]));
                bid = String.valueOf(goodNewsList.get(position).get(goodNewsKey[6]));

                String sname = String.valueOf(goodNewsList.get(position).get(goodNewsKey[1]));
                String rednum = String.valueOf(goodNewsList.get(position).get(goodNewsKey[2]));
                String allrednum = String.valueOf(goodNewsList.get(position).get(goodNewsKey[3]));
                String classname = String.valueOf(goodNewsList.get(position).get(goodNewsKey[4]));
                String avatarUrl = String.valueOf(goodNewsList.get(position).get(goodNewsKey[5]));
                // The large-image URL comes from bid (key index 6), while the header thumbnail
                // uses the row's avatarUrl (index 5).
                bigheadUrl = Utils.getAvatarUrl(context, String.valueOf(goodNewsList.get(position).get(goodNewsKey[6])), 0, 0);

                titleRedNum.setText(rednum);
                imageLoader.displayImage(avatarUrl, titleHeadImg, options);
                titleClass.setText(classname);
                if (sname.length() > 4) {
                    titleName.setTextSize(18);
                } else {
                    titleName.setTextSize(20);
                }
                titleName.setText(sname);
                titleTotalNum.setText(allrednum);
                if (goodNewsDetailList != null) {
                    goodNewsDetailList.clear();
                }
                op = "new";
                startID = "";
                startTime = "";
                // isComplete is reset so the footer works until the reply's nextDataList says
                // otherwise. Both refresh flags are false, so this request shows the progress
                // dialog.
                isComplete = false;
                isDownRefresh = false;
                isClear = Constant.isClear;
                isUpRefresh = false;
                getgoodNewsInterfaceData();
            }
        });

    }

    /**
     * 获取红花数据列表接口
     *
     */
    private void getgoodNewsInterfaceData() {
        // 下拉或上拉刷新时不显示进度条
        if (!isDownRefresh && !isUpRefresh) {
            // A tap-started request shows the dialog, while a pull gesture relies on its own
            // header or footer indicator.
            handler.sendEmptyMessage(GOODNEWS_ACTIVITY_START_PROGRESSDIALOG_MSG);
        }
        // The request is built entirely from the shared fields, so callers must set sid, op, the
        // cursor and isClear before calling.
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("sid", sid);
        param.put("op", op);
        param.put("startID", startID);
        param.put("startTime", startTime);
        param.put("isClear", isClear);
        goodNewsFragmentInterfaceModel.StartRequest(param);

    }

    private void refreshAdapter() {

        // Exact match on "1". For example, a null or "0" nextDataList removes the footer and sets
        // isComplete, so onFooterRefresh does nothing.
        if ("1".equals(nextDataList)) {
            contentPullToRefreshView.showFooterView();
            isComplete = false;
        } else {
            contentPullToRefreshView.removeFooterView();
            isComplete = true;
        }
        if (adapter == null) {
            // Created on the first detail page; after that, updataList hands over the newly
            // assigned list reference.
            adapter = new GoodNewsDetailsFragmentAdapter(context, goodNewsDetailList, goodNewsDetailKey, imageLoader, options);
            contentListView.setAdapter(adapter);
        } else {
            adapter.updataList(goodNewsDetailList);
        }
        // Layer 1 is also what LOADING_MSG requests, so the content is shown after every detail
        // refresh.
        loadControlUtil.loadLayer(1);
    }

    private void applyScrollListener() {

        if (contentListView != null) {
            // Lets the loader skip image work while a fling is in progress.
            contentListView.setOnScrollListener(new PauseOnScrollListener(imageLoader, pauseOnScroll, pauseOnFling));
        }
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        // Pairs with registNewsReceiver in initView and uses the same context.
        context.unregisterReceiver(receiver);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        // Saves both pause flags under the STATE_ keys.
        outState.putBoolean(STATE_PAUSE_ON_SCROLL, pauseOnScroll);
        outState.putBoolean(STATE_PAUSE_ON_FLING, pauseOnFling);
    }

    /**
     * Baby whose details are requested. It is set by the main load, a classmate tap, the own-baby
     * tap and the prompt.
     */
    private String sid = "";

    /**
     * True once a reply reported no further pages; it blocks pull-up loading.
     */
    private boolean isComplete = false;

    private boolean isDownRefresh = false;

    /**
     * Every "new" request sets this to Constant.isClear and every "old" request sets
     * Constant.unClear.
     */
    private String isClear = Constant.unClear;

    private boolean isUpRefresh = false;

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // Ignored while the last reply said there are no more pages; isComplete also blocks the
        // request in that case.
        if (!isComplete) {
            if (goodNewsDetailList.isEmpty()) {
                view.onFooterRefreshComplete();
                return;
            }
            // Pull-up asks for the page after the last row and keeps the existing rows (unClear).
            op = "old";
            isDownRefresh = false;
            isClear = Constant.unClear;
            isUpRefresh = true;
            // Paging continues after the last loaded row, so nothing is sent while the list is
            // empty.
            startID = goodNewsDetailList.get(goodNewsDetailList.size() - 1).get(goodNewsDetailKey[0]).toString();
            startTime = goodNewsDetailList.get(goodNewsDetailList.size() - 1).get(goodNewsDetailKey[7]).toString();
            getgoodNewsInterfaceData();
        }

    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // Pull-down restarts from the first page of the current sid with an empty cursor.
        op = "new";
        isDownRefresh = true;
        isClear = Constant.isClear;
        isUpRefresh = false;
        startID = "";
        startTime = "";
        getgoodNewsInterfaceData();
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Reacts to any intent with a non-empty action; registration only admits the single
            // prompt action.
            if (intent != null) {
                if (!TextUtils.isEmpty(intent.getAction())) {
                    getPrompt();
                }
            }
        }

    };

    private void registNewsReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        // The only action this receiver is registered for.
        intentFilter.addAction("cn.com.whtxiner.prompt");
        context.registerReceiver(receiver, intentFilter);
    }

    /**
     * The user's own baby, copied from the main model. The prompt reload uses it rather than the
     * baby currently shown.
     */
    private String myBabySid = "";

    private void getPrompt() {
        NewMsgUtil newMsgUtil = new NewMsgUtil(context);

        // A null, empty or "0" result means nothing new, and no request is sent.
        String type = newMsgUtil.getNewMsg(16, Constant.BID, "1");
        if (!TextUtils.isEmpty(type) && !"0".equals(type)) {
            sid = myBabySid;
            op = "new";
            isDownRefresh = true;
            isClear = Constant.isClear;
            isUpRefresh = false;
            startID = "";
            startTime = "";
            // Read and reset by OnSuccessResponse so the header totals are bumped once.
            isPrompt = true;
            getgoodNewsInterfaceData();
        }
    }

    /**
     * Passed with every main request and replaced by the model's value after each main load.
     */
    private String isFirstSid = "true";

    /**
     * Progress-dialog codes, handled in the same switch as the codes 4–12 above.
     */
    private final int GOODNEWS_ACTIVITY_START_PROGRESSDIALOG_MSG = 0x01;

    private final int GOODNEWS_ACTIVITY_REMOVE_PROGRESSDIALOG_MSG = 0x02;

    private final int GOODNEWS_ACTIVITY_JSON_FAILED_MSG = 0x03;

    private boolean isPrompt = false;

    /**
     * Starts as false and is updated by the header avatar listener in initTitleData.
     */
    private boolean isFailed;

    @Override
    public void OnFailedResponse(int errorNo, String strMsg, String code) throws JSONException {
        // With code "1", the current content stays: a toast appears and the dialog and pull
        // indicator end. Otherwise the content is replaced by a state layer: network missing, no
        // class (code "0") or no data.
        if ("1".equals(code)) {
            Utils.requestFailedToast(context, strMsg);
            handler.sendEmptyMessage(GOODNEWS_ACTIVITY_REMOVE_PROGRESSDIALOG_MSG);
        } else {
            if ("NetworkNotConnect".equals(strMsg)) {
                handler.sendEmptyMessage(NETWORK_MSG);
            }
            else if (code.equals("0")) {    //无班级
                handler.sendEmptyMessage(NULL_CLASS);
            }
            else {
                handler.sendEmptyMessage(DATA_NO_MSG);
            }

        }

    }

    @Override
    public void OnSuccessResponse(String code) throws JSONException {
        if ("1".equals(code)) {
            // Reads the last row of the list held before the reply's list is adopted below, and
            // passes its rednum to Utils.numAdd together with the shown totals.
            if (isPrompt) {
                isPrompt = false;
                if (!goodNewsDetailList.isEmpty()) {
                    String promptNum = (String) goodNewsDetailList.get(goodNewsDetailList.size() - 1).get(goodNewsDetailKey[5]);
                    titleTotalNum.setText(Utils.numAdd(promptNum, titleTotalNum.getText().toString()));
                    mySelfNum.setText(Utils.numAdd(promptNum, mySelfNum.getText().toString()));
                }
            }

            // Adopts the detail model's results; refreshAdapter then decides on the footer and
            // redraws the list.
            nextDataList = goodNewsFragmentInterfaceModel.nextDataList;
            goodNewsDetailList = goodNewsFragmentInterfaceModel.goodNewsDetailList;

            refreshAdapter();
            handler.sendEmptyMessage(GOODNEWS_ACTIVITY_REMOVE_PROGRESSDIALOG_MSG);
        } else {
            // Any other code is a main load: every header, classmate and detail field is copied
            // from the main model.
            sid = goodNewsFragmentModel.sid;
            sname = goodNewsFragmentModel.sname;
            rednum = goodNewsFragmentModel.rednum;

            allrednum = goodNewsFragmentModel.allrednum;
            classname = goodNewsFragmentModel.classname;
            bid = goodNewsFragmentModel.bid;

            // Default large image points at the loaded baby until a tap changes it.
            bigheadUrl = Utils.getAvatarUrl(context, bid, 0, 0);
            myBabySid = goodNewsFragmentModel.myBabySid;
            isFirstSid = goodNewsFragmentModel.isFirstSid;

            headUrl = goodNewsFragmentModel.headUrl;

            bottomSid = goodNewsFragmentModel.bottomSid;

            nextDataList = goodNewsFragmentModel.nextDataList;

            goodNewsBean = goodNewsFragmentModel.goodNewsBean;

            goodNewsList = goodNewsFragmentModel.goodNewsList;

            goodNewsDetailList = goodNewsFragmentModel.goodNewsDetailList;

            // With classmates present, the cursor comes from the last detail row and three
            // messages are posted. The handler runs them in order: header, detail adapter, then
            // classmate strip.
            if (goodNewsList != null && goodNewsList.size() > 0) {
                if (goodNewsDetailList != null && goodNewsDetailList.size() > 0) {
                    startID = goodNewsDetailList.get(goodNewsDetailList.size() - 1).get(goodNewsDetailKey[0]).toString();
                    startTime = goodNewsDetailList.get(goodNewsDetailList.size() - 1).get(goodNewsDetailKey[7]).toString();
                } else {
                    startID = "";
                    startTime = "";
                }

                handler.sendEmptyMessage(INIT_TITLEDATA_MSG);
                handler.sendEmptyMessage(INIT_APATER_ONE_MSG);
                handler.sendEmptyMessage(INIT_APATER_TWO_MSG);
            } else {
                // Without classmates, nothing is drawn. nextDataList set to "0" keeps a later
                // refreshAdapter from showing the footer.
                nextDataList = "0";
                startID = "";
                startTime = "";
                loadControlUtil.loadLayer(5, 0, "暂无数据", "");
            }
        }
    }

    /**
     * Fades an image in only the first time its URI finishes loading; later displays of the same
     * URI appear without animation.
     */
    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        /**
         * Static and synchronized, so every listener instance shares one record of already
         * displayed URIs, which is safe across loader threads.
         */
        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    // 500 ms fade, applied only when a bitmap was actually loaded.
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }

    /**
     * One shared listener instance, using the shared URI record above.
     */
    protected static ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
}
