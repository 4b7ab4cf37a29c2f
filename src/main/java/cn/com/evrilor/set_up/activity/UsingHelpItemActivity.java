/*
 * Shows the questions in one help category and opens the detail screen for the question the user
 * picks. onCreate injects the annotated views, reads the category id and name passed by the
 * previous window, and initData shows the loading layer and asks UsingHelpItemModel for that
 * category's questions. The model answers through this activity's ServerResponse callbacks. On
 * success the list goes to the adapter and LoadControlUtil shows the content; on failure or an
 * empty list it shows other states. Item clicks pass the chosen question id and the category name
 * on to HelpDetailActivity.
 */
package cn.com.evrilor.set_up.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.com.evrilor.BaseActivity;
import cn.com.evrilor.R;
import cn.com.evrilor.in.ActivityInterface;
import cn.com.evrilor.in.ServerResponse;
import cn.com.evrilor.set_up.adapter.UsingHelpItemAdapter;
import cn.com.evrilor.set_up.model.UsingHelpItemModel;
import cn.com.evrilor.utils.CacheUtil;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.LoadControlUtil;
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
 * 使用帮助内容页面
 *
 */
public class UsingHelpItemActivity extends BaseActivity implements ActivityInterface,
        ServerResponse {
    /**
     * 内容布局
     */
    @ViewInject(id = R.id.use_help_content_layout)
    private RelativeLayout content_layout;

    /**
     * 加载提示布局
     */
    @ViewInject(id = R.id.use_help_loading)
    private RelativeLayout loading_layout;

    /**
     * 页面标题
     */
    @ViewInject(id = R.id.title_main_textView)
    private MyTextView title;

    /**
     * 返回按钮
     */
    @ViewInject(id = R.id.title_left_imageButton, click = "usingHelpBabyClick")
    private ImageView backButton;

    /**
     * 使用帮助列表
     */
    @ViewInject(id = R.id.baby_use_help_list, itemClick = "usingHelpBabyItemClick")
    private ListView useHelpList;

    /**
     * 使用帮助列表适配器
     */
    private UsingHelpItemAdapter usingHelpItemAdapter;

    /**
     * model
     */
    private UsingHelpItemModel usingHelpItemModel;

    /**
     * Created in onCreate before initView, which reads the intent parameters through it; it also
     * does the forward and back navigation.
     */
    private XinerWindowManager xinerWindowManager;

    /**
     * 联网获取的问题数据
     */
    private List<Map<String, Object>> questionList = new ArrayList<Map<String, Object>>();

    /**
     * 缓存的问题数据
     */
    private List<Map<String, Object>> cacheQuestionList = new ArrayList<Map<String, Object>>();

    /**
     * 获取的问题数据的key
     */
    private String[] key = {"id", "title"};

    /**
     * 使用帮助数据缓存tool
     */
    private CacheUtil cacheUtil;

    /**
     * 缓存关键字
     */
    private String cacheKey = Constant.BID + Constant.UID + "USINGHELPITEMACTIVITY";


    /**
     * 加载控制器
     */
    private LoadControlUtil loadControlUtil;

    /**
     * 加载状态
     */
    private final int LOAD_MSG = 0;
    /**
     * Message code whose obj must be a String; handleMessage shows that String as a toast.
     */
    private final int FAMILY_MANAGE_ACTIVITY_JSON_FAILED_MSG = 1;

    /**
     * 使用帮助id
     */
    private String useId;

    /**
     * 使用帮助名字
     */
    private String name;


    /**
     * Handed to LoadControlUtil together with LOAD_MSG; a LOAD_MSG message sends the item request
     * again for the same useId.
     */
    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOAD_MSG:

                    getItemUseHelpData();

                    break;

                case FAMILY_MANAGE_ACTIVITY_JSON_FAILED_MSG:
                    String showMsg = (String) msg.obj;
                    Utils.showToast(UsingHelpItemActivity.this, showMsg);

                    break;
            }

        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_using_help_baby);
        XinerActivity.initInjectedView(this);
        xinerWindowManager = XinerWindowManager.create(this);
        // Order matters: initView needs the injected views and xinerWindowManager, and initData
        // needs the model and loadControlUtil that initView creates.
        initView();
        initData();
    }


    /*
        * (non-Javadoc)
        * @see
        * cn.com.evrilor.in.ActivityInterface#initView()
        */
    @Override
    public void initView() {
        usingHelpItemModel = new UsingHelpItemModel(this);
        // Registers this activity so the model's results arrive in OnSuccessResponse and
        // OnFailedResponse below.
        usingHelpItemModel.addResponseListener(this);
        backButton.setVisibility(View.VISIBLE);
        backButton.setBackgroundResource(R.drawable.back_xiner_click_file);
        title.setVisibility(View.VISIBLE);
        Map<String, Object> map = xinerWindowManager
                .getIntentParam(UsingHelpItemActivity.this);
        // String.valueOf turns a missing entry into the text "null", so a window opened without an
        // id would request catid=null.
        useId = String.valueOf(map.get("id"));
        name = String.valueOf(map.get("name"));
        title.setText(name);
        cacheUtil = new CacheUtil(1, -1, this);
        loadControlUtil = new LoadControlUtil(this, content_layout,
                loading_layout, handler, LOAD_MSG);
    }

    /*
                 * (non-Javadoc)
                 * @see
                 * cn.com.evrilor.in.ActivityInterface#initData()
                 */
    @Override
    public void initData() {
        getUseHelpNewData();
    }


    /**
     * 获取使用帮助新数据
     */
    private void getUseHelpNewData() {
        // 显示加载
        loadControlUtil.loadLayer(0);
        // The request is asynchronous; the loading layer stays up until a response callback
        // selects another state.
        getItemUseHelpData();

    }

    /**
     * 获取缓存数据
     */
    private void getCache() {

        // The old cache list is emptied before the reference is replaced. getCache may return
        // null, so the result is checked before its entries are appended after whatever
        // questionList already holds.
        if (cacheQuestionList != null) {
            cacheQuestionList.clear();
        }
        cacheQuestionList = cacheUtil.getCache(cacheKey);
        if (cacheQuestionList != null) {
            if (cacheQuestionList.size() > 0) {
                questionList.addAll(cacheQuestionList);
            }
        }
    }

    /**
     * 获取使用帮助 子条目
     */
    private void getItemUseHelpData() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("useId", useId);
        // 请求数据
        usingHelpItemModel.StartRequest(map);
    }

    /**
     * 初始化listview
     */
    private void initList() {
        // The adapter is built and bound only once; later calls give it the current questionList
        // instead. In both cases the controller then switches to state 1.
        if (usingHelpItemAdapter == null) {
            usingHelpItemAdapter = new UsingHelpItemAdapter(this, questionList);
            useHelpList.setAdapter(usingHelpItemAdapter);
        } else {
            usingHelpItemAdapter.updateList(questionList);
        }
        loadControlUtil.loadLayer(1);
    }

    /**
     * 使用帮助list监听
     *
     * @param parent
     * @param v
     * @param position
     * @param id
     */
    public void usingHelpBabyItemClick(AdapterView<?> parent, View v, int position, long id) {
        Map<String, Object> map = new HashMap<String, Object>();
        // Entries hold the question id under key[0] ("id"), as UsingHelpItemModel builds them.
        // position indexes questionList directly, so it must be the list the adapter shows. The
        // name passed on is the category name.
        String useId = (String) questionList.get(position).get(key[0]);
        map.put("id", useId);
        map.put("name", name);
        xinerWindowManager.WindowIntentForWard(UsingHelpItemActivity.this, HelpDetailActivity.class, XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true, map);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through backToParent, so it plays the same slide-right animation as the
        // button; returning true skips the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) { // 按下的如果是BACK
            backToParent();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * 按钮监听
     *
     * @param v
     */
    public void usingHelpBabyClick(View v) {
        // Ignores taps that Utils.isFastDoubleClick reports as quick repeats.
        if (!Utils.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.title_left_imageButton: // 返回按钮
                    backToParent();
                    break;


            }
        }

    }

    /**
     * 回退到上一界面
     */
    private void backToParent() {
        xinerWindowManager.WindowBack(UsingHelpItemActivity.this, XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT, true);
    }

    /*
         * (non-Javadoc)
         * @see cn.com.evrilor.in.ServerResponse
         * #OnFailedResponse(int, java.lang.String, java.lang.String)
         */
    @Override
    public void OnFailedResponse(int errorNo, String strMsg, String code)
            throws JSONException {
        // Only the exact message "NetworkNotConnect" selects state 2; every other failure,
        // including the empty messages the model sends on parse errors, selects state 4.
        if ("NetworkNotConnect".equals(strMsg)) {
            loadControlUtil.loadLayer(2);
        } else {
            loadControlUtil.loadLayer(4);
        }

    }

    /*
        * (non-Javadoc)
        * @see
        * cn.com.evrilor.in.ServerResponse#OnSuccessResponse
        * (java.lang.String)
        */
    @Override
    public void OnSuccessResponse(String code) throws JSONException {

        // The field now refers to the model's own list object, so later additions the model makes
        // also reach this list.
        questionList = usingHelpItemModel.questionList;
        if (questionList != null && questionList.size() > 0) {
            initList();

        } else {
            // An empty or null list is not treated as a failure; it selects state 5 with a fixed
            // message text.
            loadControlUtil.loadLayer(5, 0, "\u6682\u65e0\u6570\u636e", "");
        }

    }


}
