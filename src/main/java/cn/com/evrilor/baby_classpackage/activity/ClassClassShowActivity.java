/*
 * Shows a class's works in a paged grid, filled from a local cache or from requests made through
 * ClassClassShowModel, with a search box, a bottom picker for switching class fed by
 * GetClassListModel, pull-down refresh and pull-up paging. Each trigger (startup, search, class
 * choice, pull gestures, the handler message, the broadcast) sets the shared fields op, startID,
 * startTime, isClear, isState, classId and searchStr, then calls getPersonInterfaceData, which
 * packs them into the request. Replies come back through OnSuccessResponse or OnFailedResponse;
 * both end in finishRefresh, which closes whichever pull gesture started the request. The model's
 * classWorkShowList is the one list read by the activity, the cache step and the grid adapter.
 */
package cn.com.evrilor.baby_classpackage.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.selsabex.pull_to_refresh.PullToRefreshView;
import cn.com.evrilor.BaseActivity;
import cn.com.evrilor.R;
import cn.com.evrilor.baby_classpackage.adapter.AdapterWorkShow;
import cn.com.evrilor.baby_classpackage.model.ClassClassShowModel;
import cn.com.evrilor.baby_classpackage.model.GetClassListModel;
import cn.com.evrilor.baby_classpackage.protocol.ClassWorkShowDB;
import cn.com.evrilor.in.ActivityInterface;
import cn.com.evrilor.in.ServerResponse;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.LoadControlUtil;
import cn.com.evrilor.utils.MinutePicker;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.NewMsgUtil;
import cn.com.evrilor.utils.Utils;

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
 * 班级展示列表
 */
public class ClassClassShowActivity extends BaseActivity implements ActivityInterface,
        PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener, TextView.OnEditorActionListener, ServerResponse {
    @ViewInject(id = R.id.person_show_main_layout)
    private RelativeLayout mainLayout;
    @ViewInject(click = "classPersonShowClick", id = R.id.title_left_imageButton)
    private ImageView backButton;
    @ViewInject(click = "classPersonShowClick", id = R.id.title_main_textView)
    private MyTextView title;
    @ViewInject(id = R.id.search_background)
    private LinearLayout background;
    @ViewInject(id = R.id.person_show_gridView)
    private GridView worksShowGridView;
    @ViewInject(click = "classPersonShowClick", id = R.id.title_right_textButton)
    private MyTextView rightButton;
    @ViewInject(id = R.id.person_show_pullToRefreshView)
    private PullToRefreshView worksShowPullToRefreshView;

    @ViewInject(click = "classPersonShowClick", id = R.id.search_editText_layout) // 搜索信息编辑框的布局
    private RelativeLayout search_editText_layout; // 搜索信息编辑框的布局
    @ViewInject(click = "classPersonShowClick", id = R.id.search_button)
    private MyTextView searchButton;
    @ViewInject(click = "classPersonShowClick", id = R.id.title_down_imageButton)
    private ImageButton down_imageButton;
    @ViewInject(id = R.id.person_show_popup_background)
    private LinearLayout popupBackground;

    @ViewInject(id = R.id.person_show_content_layout)
    private RelativeLayout contentLayout;
    @ViewInject(id = R.id.person_show_loading_layout)
    private RelativeLayout loadingLayout;
    @ViewInject(click = "classPersonShowClick", id = R.id.person_show_click_background)
    private LinearLayout search_background; // 搜索背景
    @ViewInject(id = R.id.search_editText)
    private EditText searchEditText;// 搜索信息编辑框
    /**
     * Built in initView around the content and loading layouts; every loadLayer call here goes
     * through it.
     */
    private LoadControlUtil loadControlUtil;

    /**
     * Its classWorkShowList, nextDataList, className and cacheUtil fields are read and replaced
     * directly by this activity.
     */
    private ClassClassShowModel classClassShowModel;
    private GetClassListModel getClassListModel;
    private XinerWindowManager xinerWindowManager;
    private AdapterWorkShow adapter;
    //选择班级框
    private PopupWindow classPopupWindow;

    /**
     * Rebuilt on every grid click so the detail screen gets the ids of all listed works in grid
     * order.
     */
    private List<Map<String, Object>> idList = new ArrayList<Map<String, Object>>();
    private String[] idKey = new String[]{"id"};

    /**
     * Request state sent by getPersonInterfaceData; an empty string means no value, and classId
     * stays empty until a class is confirmed in the picker.
     */
    private String classId = "", op = "", startID = "", startTime = "", searchStr = "";

    /**
     * Set by refreshAdapter; while true, onFooterRefresh does nothing.
     */
    private boolean isComplete = false;// 是否到底
    /**
     * Record which gesture started the current request, so finishRefresh closes the matching
     * header or footer; while both are false, getPersonInterfaceData shows the loading layer.
     */
    private boolean isDownRefresh = false, isUpRefresh = false;

    /**
     * isState is 0 with no search text, 1 with search text and 2 after a class is confirmed;
     * currentposition is the picker index into the class list and survives between popups.
     */
    private int isState = 0, currentposition = 0;
    /**
     * Set by getCache and cleared by a search or a class change.
     */
    private boolean isHaveCache = false;

    /**
     * Sent with each request: isClear on every fresh load and unClear only when paging from the
     * footer.
     */
    private String isClear = Constant.unClear;

    private final int LOAD_MSG = 1;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case LOAD_MSG:
                    op = "";
                    startID = "";
                    startTime = "";
                    isState = 0;
                    isClear = Constant.isClear;
                    getPersonInterfaceData();
                    getClassList();
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_person_show);
        // Injection must run before initView, since every annotated view field is null until then.
        XinerActivity.initInjectedView(this);
        initView();
        initData();
    }

    @Override
    public void initView() {
        title.setVisibility(View.VISIBLE);
        rightButton.setText("个人展");
        down_imageButton.setVisibility(View.VISIBLE);
        rightButton.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);
        backButton.setBackgroundResource(R.drawable.back_xiner_click_file);
        background.setVisibility(View.GONE);// 去掉背景色
        worksShowPullToRefreshView.setOnHeaderRefreshListener(this);// 下拉监听
        worksShowPullToRefreshView.setOnFooterRefreshListener(this);// 上拉监听

        loadControlUtil = new LoadControlUtil(this, contentLayout, loadingLayout, handler, LOAD_MSG);
        classClassShowModel = new ClassClassShowModel(this);
        // Both models report to this activity through ServerResponse, so their replies share one
        // pair of callbacks.
        classClassShowModel.addResponseListener(this);
        getClassListModel = new GetClassListModel(this);
        getClassListModel.addResponseListener(this);
        xinerWindowManager = XinerWindowManager.create(this);
        searchEditText.setOnEditorActionListener(this);
        // The frame turns grey just before each edit and orange during and after it, so it always
        // ends orange once the text changes.
        searchEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                search_editText_layout.setBackgroundResource(R.drawable.edit_bg_orange);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                search_editText_layout.setBackgroundResource(R.drawable.edit_bg_grey);
            }

            @Override
            public void afterTextChanged(Editable s) {
                search_editText_layout.setBackgroundResource(R.drawable.edit_bg_orange);
            }
        });
        // 输入框获取点击事件后显示背景
        searchEditText.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                search_background.setVisibility(View.VISIBLE);
                return false;
            }
        });
        // Paired with unregisterReceiver in onDestroy.
        registReceiver();
    }

    @Override
    public void initData() {
        // The works load and the class-list request run independently, so cached works can appear
        // before any class names arrive.
        initFadeData();
        getClassList();
    }

    // 获取班级接口
    private void getClassList() {
        Map<String, Object> param = new HashMap<String, Object>();
        getClassListModel.StartRequest(param);
    }

    /**
     * Chooses the first data source. With the counter at "3", the cache is skipped and the first
     * page comes from the server; with it empty or "0", cached rows are shown and no request is
     * made, unless the cache is empty.
     */
    private void initFadeData() {
        NewMsgUtil newMsgUtil = new NewMsgUtil(this);
        // The count is read before ClearMessage below. Only with no new items is the cache read
        // first; new items are fetched from the server.
        String num = newMsgUtil.getNewMsg(6, Constant.BID, "1");
        // 从缓存读取数据
        if (TextUtils.isEmpty(num) || "0".equals(num)) {
            getCache();
            if (isHaveCache) {
                loadControlUtil.loadLayer(1);
                refreshAdapter();
            } else {
                loadControlUtil.loadLayer(0);
                isUpRefresh = false;
                isDownRefresh = false;
                getPersonInterfaceData();
            }
        } else {
            loadControlUtil.loadLayer(0);
            isUpRefresh = false;
            isDownRefresh = false;
            getPersonInterfaceData();
        }
        newMsgUtil.ClearMessage(6, Constant.BID, "1");
    }

    private void getCache() {
        // The old list is emptied before the cache result replaces it.
        if (classClassShowModel.classWorkShowList != null) {
            classClassShowModel.classWorkShowList.clear();
        }
        ClassWorkShowDB classWorkShowDB = new ClassWorkShowDB();
        // Rows are matched on code equal to Constant.BID followed by Constant.UID, quoted through
        // Utils.quote.
        String where = "code=" + Utils.quote(Constant.BID + Constant.UID);
        classClassShowModel.classWorkShowList = (List<ClassWorkShowDB>) classClassShowModel.cacheUtil.getCacheForWhere(ClassWorkShowDB.class, classWorkShowDB, where);
        if (classClassShowModel.classWorkShowList != null && classClassShowModel.classWorkShowList.size() > 0) {
            // The last cached item becomes the paging cursor, just as onFooterRefresh does with
            // loaded items.
            startID = classClassShowModel.classWorkShowList.get((classClassShowModel.classWorkShowList.size() - 1)).getLid();
            startTime = classClassShowModel.classWorkShowList.get(classClassShowModel.classWorkShowList.size() - 1).getTime();
            isHaveCache = true;
            classClassShowModel.nextDataList = "1";
            // Fewer than six rows counts as the last page: 4 cached rows give "0" and no footer, 6
            // rows give "1".
            if (classClassShowModel.classWorkShowList.size() < 6) {
                classClassShowModel.nextDataList = "0";
            }
        } else {
            isHaveCache = false;
            classClassShowModel.classWorkShowList = new ArrayList<ClassWorkShowDB>();
        }
    }

    /**
     * 父控件的点击事件
     *
     * @param v
     */
    public void classPersonShowClick(View v) {
        // Taps that Utils.isFastDoubleClick reports as too quick are dropped for every view
        // handled here.
        if (!Utils.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.person_show_click_background: // 点击背景后隐藏背景、键盘
                    Utils.hideKeyboard(this);
                    search_background.setVisibility(View.GONE);
                    break;
                case R.id.search_button: // 搜索点击事件
                    Utils.hideKeyboard(this);
                    search_background.setVisibility(View.GONE);
                    // 清空集合
                    classClassShowModel.classWorkShowList.clear();
                    // Trimmed, so text of only spaces counts as empty and gives isState 0.
                    searchStr = String.valueOf(searchEditText.getText()).trim();
                    if (TextUtils.isEmpty(searchStr)) {
                        isState = 0;// 设置显示状态
                    } else {
                        isState = 1;
                    }
                    op = "";
                    startID = "";
                    startTime = "";
                    isClear = Constant.isClear;
                    isHaveCache = false;
                    // 以下接口获取界面数据
                    getPersonInterfaceData();
                    break;
                case R.id.search_editText_layout:// 让editText获取焦点的点击事件
                    searchEditText.setFocusable(true);
                    break;
                // The personal-show button and the back button take the same path and both leave
                // this screen.
                case R.id.title_right_textButton: // 点击个人展按钮
                case R.id.title_left_imageButton:// 返回按钮点击事件
                    Utils.hideKeyboard(this);
                    search_background.setVisibility(View.GONE);
                    BackParentDir();
                    break;
                case R.id.title_main_textView:// 点击更换班级
                case R.id.title_down_imageButton:// 点击更换班级
                    Utils.hideKeyboard(this);
                    showClassPopupWindow();
                    break;
                default:
                    break;
            }
        }
    }

    // 点击班级弹出框
    private void showClassPopupWindow() {
        popupBackground.setVisibility(View.VISIBLE);
        List<String> classStr = new ArrayList<String>();
        // Names come from classKey[1] of each class entry, while confirm reads the id from
        // classKey[0]; before the class list arrives the picker has no entries.
        for (int i = 0; i < getClassListModel.classList.size(); i++) {
            classStr.add(String.valueOf(getClassListModel.classList.get(i).get(getClassListModel.classKey[1])));
        }
        @SuppressLint("InflateParams") View classView = LayoutInflater.from(this).inflate(R.layout.activity_class_person_show_class_poupwindow, null);
        LinearLayout classLayoutPicker = (LinearLayout) classView.findViewById(R.id.activity_class_person_show_weekpicker_layout);
        // A new picker is built on each opening; setWeek restores the last chosen index.
        MinutePicker classPicker = new MinutePicker(this, classStr, 0, "", "");
        classPicker.setOnChangeListener(new MinutePicker.OnChangeListener() {

            @Override
            public void onChange(int age) {
                // Only stores the index; nothing loads until confirm is pressed.
                currentposition = age;
            }
        });
        classPicker.setWeek(currentposition);
        classLayoutPicker.addView(classPicker);
        MyTextView cancel = (MyTextView) classView.findViewById(R.id.activity_class_person_show_poupwindow_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (classPopupWindow.isShowing()) {
                    classPopupWindow.dismiss();
                }
            }
        });
        MyTextView confirm = (MyTextView) classView.findViewById(R.id.activity_class_person_show_poupwindow_confirm);
        confirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (classPopupWindow.isShowing()) {
                    classPopupWindow.dismiss();
                }
                // A class change starts over: the cursor is reset, isState becomes 2, the search
                // text is cleared and the title takes the chosen class name.
                op = "";
                startID = "";
                startTime = "";
                isState = 2;
                isClear = Constant.isClear;
                isHaveCache = false;
                searchEditText.setText("");
                classId = String.valueOf(getClassListModel.classList.get(currentposition).get(
                        getClassListModel.classKey[0]));
                String classNameStr = String.valueOf(getClassListModel.classList.get(currentposition).get(
                        getClassListModel.classKey[1]));
                classClassShowModel.classWorkShowList.clear();
                title.setText(classNameStr);
                getPersonInterfaceData();
            }
        });
        int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        // The popup spans the full screen width and is anchored to mainLayout; the returned window
        // is kept so cancel, confirm and the back key can dismiss it.
        classPopupWindow = Utils.ShowBottomPopupWindow(this, classPopupWindow, classView, screenWidth, 170, mainLayout);
        classPopupWindow.setOutsideTouchable(true);
        // The dismiss hook hides the keyboard and the dim background and sets classPopupWindow to
        // null, which is why onKeyDown checks for null.
        Utils.setPopupWindowListener(new Utils.PopupWindowListener() {

            @Override
            public void myDissmiss() {
                Utils.hideKeyboard(ClassClassShowActivity.this);
                popupBackground.setVisibility(View.GONE);
                classPopupWindow = null;
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg) {
        // Back first closes an open class picker and only otherwise leaves the screen; both paths
        // return false, and other keys go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (classPopupWindow != null && classPopupWindow.isShowing()) {
                classPopupWindow.dismiss();
            } else {
                BackParentDir();
            }
        } else {
            return super.onKeyDown(keyCode, msg);
        }
        return false;

    }

    private void BackParentDir() {
        xinerWindowManager.WindowBack(this, XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT, true);
    }

    // 获取网络请求数据
    private void getPersonInterfaceData() {
        // Gesture-driven loads show their own pull indicator, so the full loading layer is shown
        // only for the other triggers.
        if (!isDownRefresh && !isUpRefresh) {
            loadControlUtil.loadLayer(0);
        }
        Map<String, Object> param = new HashMap<String, Object>();
        // All values go out as strings, so isState 2 is sent as "2".
        param.put("isState", isState + "");
        param.put("classId", classId);
        param.put("searchStr", searchStr);
        param.put("op", op);
        param.put("startID", startID);
        param.put("startTime", startTime);
        param.put("isClear", isClear);
        classClassShowModel.StartRequest(param);
    }

    // 请求失败的回调
    @Override
    public void OnFailedResponse(int errorNo, String strMsg, String code) throws JSONException {
        // A network-not-connected message, a reply code of "0" (whose message is shown) and any
        // other failure each get a different loadLayer state; a toast follows in every case.
        if ("NetworkNotConnect".equals(strMsg)) {
            loadControlUtil.loadLayer(2);
        } else if (code.equals("0")) {
            loadControlUtil.loadLayer(5, 0, strMsg, "");
        } else {
            loadControlUtil.loadLayer(4);
        }
        Utils.requestFailedToast(this, strMsg);
        // Closes the pull indicator so a failed gesture does not leave it spinning.
        finishRefresh();
    }

    // 请求成功的回调
    @Override
    public void OnSuccessResponse(String code) throws JSONException {

        // Called for replies from both models, and it reads only the works list; an empty list
        // turns paging off and shows the no-data message.
        if (classClassShowModel.classWorkShowList == null || classClassShowModel.classWorkShowList.size() == 0) {//加入班级无作品
            classClassShowModel.nextDataList = "0";
            loadControlUtil.loadLayer(5, 0, "暂无数据", "");
        } else {
            // The title follows the class name from the model's reply.
            title.setText(classClassShowModel.className);// 设置title
            refreshAdapter();
        }
        finishRefresh();
    }


    private void refreshAdapter() {
        // Fewer than six works overrides the model's flag, so no footer is shown even when
        // nextDataList came back as "1".
        if (classClassShowModel.classWorkShowList.size() < 6) {
            classClassShowModel.nextDataList = "0";
        }
        if ("1".equals(classClassShowModel.nextDataList)) {
            worksShowPullToRefreshView.showFooterView();
            isComplete = false;
        } else {
            worksShowPullToRefreshView.removeFooterView();
            isComplete = true;
        }
        chooseAdapter();// 选择适配器刷新界面
        loadControlUtil.loadLayer(1);
        // The listener is set again on each refresh and reads the list at click time, so a click
        // always matches the current items.
        worksShowGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                idList.clear();
                for (int i = 0; i < classClassShowModel.classWorkShowList.size(); i++) {
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put(idKey[0], classClassShowModel.classWorkShowList.get(i).getLid());
                    idList.add(map);
                }
                Utils.hideKeyboard(ClassClassShowActivity.this);
                String oid = classClassShowModel.classWorkShowList.get(position).getLid();
                String title = classClassShowModel.classWorkShowList.get(position).getTitle();
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("id", oid);
                map.put("title", title);
                map.put("mPosition", position);
                // idList is an ArrayList, which is Serializable, so the cast lets it travel in the
                // window manager's parameter map.
                map.put("idList", (Serializable) idList);
                xinerWindowManager.WindowIntentForWard(ClassClassShowActivity.this, ClassWorkShowDetailActivity.class, XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true, map);
            }
        });
    }

    // 选择适配器刷新界面
    private void chooseAdapter() {
        // The adapter is created once; later loads hand it the current list through upDateList.
        if (adapter == null) {
            adapter = new AdapterWorkShow(this, classClassShowModel.classWorkShowList);
            worksShowGridView.setAdapter(adapter);
        } else {
            adapter.upDateList(classClassShowModel.classWorkShowList);
        }
        loadControlUtil.loadLayer(1);
    }

    // 上拉加载调用接口
    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // Paging uses the last loaded item's id and time as the cursor, with OP_OLD and unClear so
        // the reply continues the list.
        if (!isComplete) {
            op = Constant.OP_OLD;
            isDownRefresh = false;
            isUpRefresh = true;
            startID = classClassShowModel.classWorkShowList.get((classClassShowModel.classWorkShowList.size() - 1)).getLid();
            startTime = classClassShowModel.classWorkShowList.get((classClassShowModel.classWorkShowList.size() - 1)).getTime();
            isClear = Constant.unClear;
            getPersonInterfaceData();
        }
    }

    // 下拉刷新调用接口
    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // Pull-down always starts a fresh load: OP_NEW, an empty cursor and isClear.
        op = Constant.OP_NEW;
        isDownRefresh = true;
        isUpRefresh = false;
        startID = "";
        startTime = "";
        isClear = Constant.isClear;
        getPersonInterfaceData();
    }

    // 搜索回车回调
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The text is read untrimmed, unlike the search button, and true is returned for every
        // editor action, including ones ignored here.
        searchStr = String.valueOf(searchEditText.getText());
        switch (actionId) {
            case EditorInfo.IME_ACTION_SEARCH:
                Utils.hideKeyboard(this);
                search_background.setVisibility(View.GONE);
                if (TextUtils.isEmpty(searchStr)) {
                    isState = 0;// 设置显示状态
                } else {
                    isState = 1;
                }
                op = "";
                startID = "";
                startTime = "";
                isClear = Constant.isClear;
                isHaveCache = false;
                // 以下接口获取界面数据
                getPersonInterfaceData();
                break;
            default:
                break;
        }
        return true;
    }

    // 刷新动作完成时调用
    private void finishRefresh() {
        // Neither flag is reset here, so the last gesture's flags remain until another trigger
        // sets them.
        if (isDownRefresh) {
            worksShowPullToRefreshView.onHeaderRefreshComplete();
        } else if (isUpRefresh) {
            worksShowPullToRefreshView.onFooterRefreshComplete();
        }
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Intents with no action are ignored; any other intent delivered to this receiver runs
            // getPrompt.
            if (intent == null || TextUtils.isEmpty(intent.getAction())) {
                return;
            }
            getPrompt();
        }
    };

    private void registReceiver() {
        IntentFilter filter = new IntentFilter();
        // Only this one action is registered, so it is the only broadcast that reaches the
        // receiver.
        filter.addAction("cn.com.whtxiner.prompt");
        registerReceiver(receiver, filter);
    }

    /**
     * Reads the same counter as initFadeData; only a non-empty, non-zero count starts a pull-down
     * style reload of the works and class list, after which the counter is cleared.
     */
    protected void getPrompt() {
        NewMsgUtil newMsgUtil = new NewMsgUtil(this);
        String num = newMsgUtil.getNewMsg(6, Constant.BID, "1");
        if (!TextUtils.isEmpty(num) && !"0".equals(num)) {
            op = Constant.OP_NEW;
            isDownRefresh = true;
            isUpRefresh = false;
            startID = "";
            startTime = "";
            isClear = Constant.isClear;
            getPersonInterfaceData();
            getClassList();
            newMsgUtil.ClearMessage(6, Constant.BID, "1");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in registReceiver.
        unregisterReceiver(receiver);
    }
}
