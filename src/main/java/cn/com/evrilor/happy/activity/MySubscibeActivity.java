/*
 * Lists the subscriptions stored in the local MySubscibeTable cache and makes no network request
 * of its own. initData shows the loading layer and calls adapterChoose, which reads the cache and
 * either binds the rows or shows an empty-state layer. adapterChoose also runs on
 * LoadControlUtil's LOAD_MSG and in onActivityResult after returning from the subscription
 * screens, so the list picks up changes made there. Tapping a row passes that row's fields to the
 * subscription detail screen.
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

import cn.com.evrilor.R;
import cn.com.evrilor.happy.adapter.MySubscibeAdapter;
import cn.com.evrilor.happy.protocol.MySubscibeTable;
import cn.com.evrilor.in.ActivityInterface;
import cn.com.evrilor.utils.AbsListViewBaseActivity;
import cn.com.evrilor.utils.CacheUtil;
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

/**
 * 
 * @description 订阅号
 *
 */
public class MySubscibeActivity extends AbsListViewBaseActivity implements ActivityInterface {

    @ViewInject(id = R.id.title_main_textView)
    private MyTextView title;

    @ViewInject(id = R.id.title_bottom_line)
    private View titleLine;

    // / 返回按钮
    @ViewInject(id = R.id.title_left_imageButton, click = "mySubscibeClick")
    private ImageButton backBtn;

    @ViewInject(id = R.id.title_right_imageButton, click = "mySubscibeClick")
    private ImageButton addBtn;

    // / ListView
    @ViewInject(id = R.id.my_subscibe_listview, itemClick = "mySubscibeItemClick")
    private ListView mySubscibeListView;

    
    private XinerWindowManager xinerWindowManager;

    private CacheUtil cacheUtil;

    /**
     * Replaced by each adapterChoose call with the list read from the cache, and indexed directly
     * by row position in mySubscibeItemClick.
     */
    private List<MySubscibeTable> subscibeList = new ArrayList<MySubscibeTable>();

    private MySubscibeAdapter subscibeAdapter;

    /**
     * Key names passed to MySubscibeAdapter along with the rows; this activity reads row fields
     * through MySubscibeTable getters instead.
     */
    private String[] subscibeKey = { "id", "headUrl", "name", "title", "uid", "subs", "intro" };

    // / 内容布局
    @ViewInject(id = R.id.my_subscibe_contentLayout)
    private RelativeLayout content_layout;

    // / 加载布局
    @ViewInject(id = R.id.my_subscibe_loading_layout)
    private RelativeLayout loading_layout;

    // / 加载控制工具类
    private LoadControlUtil loadControlUtil;

    /**
     * Message code for the handler below; it shares the value 0 with FROM_ACTIVITY_BACK_CODE, but
     * that is a request code, so the two do not clash.
     */
    private final int LOAD_MSG = 0;

    /**
     * LoadControlUtil receives this handler and LOAD_MSG, so its reload re-reads the cache through
     * adapterChoose.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case LOAD_MSG:
                adapterChoose();
                break;
            }
        }
    };

    private final int FROM_ACTIVITY_BACK_CODE = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_subscibe_me);
        xinerWindowManager = XinerWindowManager.create(this);
        XinerActivity.initInjectedView(this);
        // 设置主要的ListView
        mainListView = mySubscibeListView;
        this.initView();
        this.initData();

    }

    @Override
    public void initView() {
        // 设置标题
        title.setText(R.string.my_subscibeStr);
        title.setVisibility(View.VISIBLE);
        titleLine.setBackgroundColor(getResources().getColor(R.color.gray_background_e1));
        // 加载缓存工具
        cacheUtil = new CacheUtil(0, 1, this);
        // 设置按钮资源和可见性
        backBtn.setBackgroundResource(R.drawable.back_white_title_selector);
        backBtn.setVisibility(View.VISIBLE);
        addBtn.setBackgroundResource(R.drawable.add_orange_no_bg_selector);
        addBtn.setVisibility(View.VISIBLE);
        loadControlUtil = new LoadControlUtil(this, content_layout, loading_layout, handler, LOAD_MSG);
    }

    @Override
    public void initData() {
        // The loading layer shows until adapterChoose picks the content layer or the empty layer.
        loadControlUtil.loadLayer(0);

        adapterChoose();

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
    public void mySubscibeItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 跳转到订阅号详情页面
        String headUrl = subscibeList.get(position).getHeadUrl();
        String name = subscibeList.get(position).getUname();
        String title = subscibeList.get(position).getTitle();
        String uid = subscibeList.get(position).getUid();
        String subs = subscibeList.get(position).getSubs();
        String intro = subscibeList.get(position).getIntro();
        // The "source" entry marks that the detail screen was opened from this list; the other
        // entries copy the tapped row.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("headUrl",headUrl);
        map.put("source","mySubscibe");
        map.put("name",name);
        map.put("title",title);
        map.put("uid",uid);
        map.put("subs",subs);
        map.put("intro",intro);
        
        // Request code 0 makes onActivityResult reload the list when the detail screen returns,
        // for example after an unsubscribe.
        xinerWindowManager.setRequestCode(FROM_ACTIVITY_BACK_CODE);
        
        xinerWindowManager.WindowIntentForWard(this, SubscibeNumDetailActivity.class, XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true, map);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // resultCode is ignored, so any return under code 0 re-reads the cache and redraws the
        // list.
        switch (requestCode) {
        case FROM_ACTIVITY_BACK_CODE: {

            adapterChoose();

            break;
        }
        default:
            break;
        }
    }

    /**
     * 
     * 点击事件响应方法
     * 
     * @param v
     * 
     */
    public void mySubscibeClick(View v) {
        // A click that Utils.isFastDoubleClick reports as too fast is ignored.
        if (!Utils.isFastDoubleClick()) {
            switch (v.getId()) {
            // 返回按钮，返回上一个界面
            case R.id.title_left_imageButton:
                backToParent();
                break;
            // 添加按钮，跳转到订阅号页面
            case R.id.title_right_imageButton: {
                xinerWindowManager.setRequestCode(FROM_ACTIVITY_BACK_CODE);
                xinerWindowManager.WindowIntentForWard(this, SubscibeNumActivity.class, XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true);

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
        // Back goes through WindowBack for the right-push animation and is consumed by returning
        // true.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backToParent();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void adapterChoose() {
        MySubscibeTable mySubscibeTable = new MySubscibeTable();
        try {
            // If getCache throws, subscibeList keeps its earlier rows, so the previous list is
            // shown again.
            subscibeList = (List<MySubscibeTable>) cacheUtil.getCache(MySubscibeTable.class, mySubscibeTable);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The adapter is created and attached only once; later calls pass the new list to
        // updateList.
        if (subscibeList != null && subscibeList.size() > 0) {
            if (subscibeAdapter == null) {
                subscibeAdapter = new MySubscibeAdapter(this, subscibeList, subscibeKey, imageLoader);
                ((ListView) mainListView).setAdapter(subscibeAdapter);
            } else {
                subscibeAdapter.updateList(subscibeList);
            }

            loadControlUtil.loadLayer(1);

        } else {
            // A null or empty cache shows layer 5 with a "not subscribed yet" message instead of
            // the list.
            loadControlUtil.loadLayer(5, 0, "你还没有订阅", "");

        }
    }

}
