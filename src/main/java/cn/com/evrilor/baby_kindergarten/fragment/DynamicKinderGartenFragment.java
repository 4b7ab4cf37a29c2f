/*
 * Shows a school's feed of news items as a pull-to-refresh list, with the first item featured in a
 * header image and title and the rest in an adapter below it. Requests go through
 * DynamicKinderGartenModel, which calls back OnSuccessResponse or OnFailedResponse. Those
 * callbacks either show a status layer through LoadControlUtil or split the model's list in
 * setData. Paging state lives in the op, startID, startTime and isClear fields: addMap copies them
 * into each request. A pull down resets them for the newest page, and a pull up sets them from the
 * last loaded item. The handler moves timer and LoadControlUtil events onto the handler's thread
 * before loading.
 */
package cn.com.evrilor.baby_kindergarten.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import cn.com.selsabex.pull_to_refresh.PullToRefreshView;
import cn.com.evrilor.R;
import cn.com.evrilor.baby_kindergarten.activity.DynamicKinderGartenDetailedActivity;
import cn.com.evrilor.baby_kindergarten.adapter.DynamicKinderGartenAdapter;
import cn.com.evrilor.baby_kindergarten.model.DynamicKinderGartenModel;
import cn.com.evrilor.in.ServerResponse;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.LoadControlUtil;
import cn.com.evrilor.utils.MyTextView;

import com.minerix.xiner.bitmap.core.DisplayImageOptions;
import com.minerix.xiner.bitmap.core.ImageLoader;
import com.minerix.xiner.bitmap.core.assist.FailReason;
import com.minerix.xiner.bitmap.core.listener.SimpleImageLoadingListener;
import com.minerix.xiner.window.XinerWindowManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

/**
 * Fragment that acts as its own pull-to-refresh listener and as the response listener of its
 * model, so all loading and paging state is kept in its fields.
 */
@SuppressLint("ValidFragment")
public class DynamicKinderGartenFragment extends Fragment implements PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener, ServerResponse {
    private DynamicKinderGartenModel dynamicKinderGartenModel;
    private ListView dynamicListView;
    private RelativeLayout contentLayout;
    private RelativeLayout loadingLayout;
    private PullToRefreshView dynamicPullToRefreshView;
    private View view;
    private DynamicKinderGartenAdapter adapter;
    private LoadControlUtil loadControlUtil;
    private XinerWindowManager xinerWindowManager;
    /**
     * Key read from the first entry of an item's picture list to get the header image URL.
     */
    private String[] picKey = {"attachment"};
    private ImageView oneImg;                          //第一位的图片
    private MyTextView oneText;                        //第一位的文字
    private ProgressBar Details_bar;
    private RelativeLayout static_figure_layout;  //无图片时

    private String nid = "";         //学校id
    private String op = "";         //new  old
    private String startID = "";    //第一些可以为空，后面当为old(上一页)时，则不能为空
    private String startTime = "";  //第一些可以为空，后面当为old(上一页)时，则不能为空
    /**
     * Set by refreshAdapter when the model reports no further page; while true, onFooterRefresh
     * does nothing.
     */
    private boolean isComplete = false;
    private boolean isDownRefresh = false;   //下拉刷新
    private boolean isUpRefresh = false;    //上拉刷新
    private String isClear = "0";   //是否清空之前的数据

    /**
     * The timer's only roles are a delayed first load and, once non-null, marking that the first
     * visible call has already happened.
     */
    private Timer timer;
    private TimerTask doing;

    private Context context;
    private DisplayImageOptions big_options;
    /**
     * Static, so every instance of this fragment shares the one loader instance and its configured
     * caches.
     */
    protected static ImageLoader imageLoader = ImageLoader.getInstance();

    private final int LOAD_MSG = 1;
    private final int LAZY_LOADING_MSG = 2;

    /**
     * No-argument constructor for when the framework recreates the fragment; context then stays
     * null until onCreateView fills it from getActivity().
     */
    public DynamicKinderGartenFragment() {
    }

    @SuppressLint("ValidFragment")
    public DynamicKinderGartenFragment(Context context) {
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        // Covers the framework-recreated case; later code casts context to Activity to open the
        // detail screen, so it must be an Activity context.
        if (null == context) {
            context = getActivity();
        }
        view = inflater.inflate(R.layout.fragment_kinder_garten_dynamic, null);
        // initView also builds the model and LoadControlUtil, so onActivityCreated, initData and
        // the handler depend on this having run first.
        initView(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Skips the request when the model already holds items, for example when the view is
        // rebuilt while the model still has data.
        if (dynamicKinderGartenModel.dynamicList == null || dynamicKinderGartenModel.dynamicList.size() <= 0) {
            initData();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Invisible calls only reach super; the fragment never pauses or cancels anything when
        // hidden.
        if (isVisibleToUser) {
            if (timer != null) {
                // Every visible call after the first reloads through initData, which reuses cached
                // items if there are any.
                initData();
            } else {
                timer = new Timer();
                doing = new TimerTask() {

                    @Override
                    public void run() {
                        // The task runs on the timer's own thread, so it only posts a message and
                        // initData runs on the handler's thread.
                        handler.sendEmptyMessage(LAZY_LOADING_MSG);
                    }
                };
                // First visible call: the load is delayed by 300 ms rather than run at once.
                timer.schedule(doing, 300);
            }
        }

        super.setUserVisibleHint(isVisibleToUser);
    }

    public void initView(View view) {
        dynamicPullToRefreshView = (PullToRefreshView) view.findViewById(R.id.fragment_kinder_garten_dynamic_pulltorefreshview);
        dynamicListView = (ListView) view.findViewById(R.id.fragment_kinder_garten_dynamic_list);
        contentLayout = (RelativeLayout) view.findViewById(R.id.fragment_kinder_garten_dynamic_content_layout);
        loadingLayout = (RelativeLayout) view.findViewById(R.id.fragment_kinder_garten_dynamic_loading_layout);
        dynamicPullToRefreshView.setOnHeaderRefreshListener(this);
        dynamicPullToRefreshView.setOnFooterRefreshListener(this);
        // LOAD_MSG is handed to LoadControlUtil, which sends it back to this handler to trigger a
        // fresh load.
        loadControlUtil = new LoadControlUtil(context, contentLayout, loadingLayout, handler, LOAD_MSG);
        xinerWindowManager = XinerWindowManager.create(context);
        dynamicKinderGartenModel = new DynamicKinderGartenModel(context);
        dynamicKinderGartenModel.addResponseListener(this);
        View headView = LayoutInflater.from(context).inflate(R.layout.headerview_yellowpage_dynamic, null);
        oneImg = (ImageView) headView.findViewById(R.id.details_scrollContent);
        Details_bar = (ProgressBar) headView.findViewById(R.id.details_bar);
        static_figure_layout = (RelativeLayout) headView.findViewById(R.id.static_figure_layout);
        oneText = (MyTextView) headView.findViewById(R.id.kindergarten_detail_one_text);

        // The header takes list position 0, which the item-click handler relies on to map
        // positions straight to model indexes.
        dynamicListView.addHeaderView(headView);
        // One gray color is used for loading, empty URI and failure, and bitmaps are RGB_565 with
        // memory and disk caching.
        big_options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.color.gray_background_f2).showImageForEmptyUri(R.color.gray_background_f2)
                .showImageOnFail(R.color.gray_background_f2).cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    public void initData() {
        // The school id is read on every call, so a change in the "kinder_data" preferences is
        // used by the next request.
        SharedPreferences preferences = context.getSharedPreferences("kinder_data", Context.MODE_PRIVATE);
        nid = preferences.getString("nid", "");

        // With cached items, the content layer is shown and the header and adapter are rebuilt
        // without a network call.
        if (dynamicKinderGartenModel.dynamicList.size() > 0 && dynamicKinderGartenModel.dynamicList != null) {
            loadControlUtil.loadLayer(1);
            setData(dynamicKinderGartenModel.dynamicList);
        } else {
            Map<String, Object> param = addMap();
            dynamicKinderGartenModel.StartRequest(param);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private Map<String, Object> addMap() {
        Map<String, Object> param = new HashMap<>();
        param.put("nid", nid);
        param.put("op", op);
        param.put("startID", startID);
        param.put("startTime", startTime);
        param.put("isClear", isClear);
        // Loads started by a pull gesture keep the pull-to-refresh indicator; layer 0 is only set
        // while neither gesture flag is true.
        if (!isDownRefresh && !isUpRefresh) {
            loadControlUtil.loadLayer(0);
        }
        return param;
    }

    /*错误信息*/
    @Override
    public void OnFailedResponse(int errorNo, String strMsg, String code)
            throws JSONException {
        //如果在网络请求的时候无网络--->设置无网络的时候显示的图片
        if ("NetworkNotConnect".equals(strMsg)) {
            // Layer 2 marks a missing network; any other failure message selects layer 4.
            loadControlUtil.loadLayer(2);   //无网络
        } else {
            loadControlUtil.loadLayer(4);
        }
        // Closes whichever pull indicator started the request, even when it failed, so the header
        // or footer does not stay spinning.
        finishRefresh();
    }

    /*成功信息*/
    @Override
    public void OnSuccessResponse(String code) throws JSONException {
        if (dynamicKinderGartenModel.dynamicList == null || dynamicKinderGartenModel.dynamicList.size() == 0) {
            // An empty result forces nextDataList to "0", so no footer paging is offered over an
            // empty screen.
            dynamicKinderGartenModel.nextDataList = "0";
            // Layer 5 carries the text "暂无数据" ("no data yet").
            loadControlUtil.loadLayer(5, 0, "暂无数据", "");
        } else {
            setData(dynamicKinderGartenModel.dynamicList);
        }
        finishRefresh();
    }

    /**
     * Callers only pass non-empty lists, which matters because initfristData reads index 0 without
     * checking.
     */
    private void setData(List<Map<String, Object>> dynamicList) {
        List<Map<String, Object>> dynamicFirstList = new ArrayList<>();
        List<Map<String, Object>> datalist = new ArrayList<>();
        if (dynamicList != null && dynamicList.size() > 0) {
            /*数据处理  0位数据做特殊处理 放在dynamicFirstList中pic listview显示其他的listview 数据放在datalist中*/
            for (int i = 0; i < dynamicList.size(); i++) {
                // Each map copies keys dynamicKey[0] to dynamicKey[7]; with five items, item 0
                // goes to the header list and items 1 to 4 go to the adapter.
                if (i == 0) {
                    Map<String, Object> map = new HashMap<>();
                    map.put(dynamicKinderGartenModel.dynamicKey[0], dynamicList.get(i).get(dynamicKinderGartenModel.dynamicKey[0]));   //记录id   主键
                    map.put(dynamicKinderGartenModel.dynamicKey[1], dynamicList.get(i).get(dynamicKinderGartenModel.dynamicKey[1]));
                    map.put(dynamicKinderGartenModel.dynamicKey[2], dynamicList.get(i).get(dynamicKinderGartenModel.dynamicKey[2]));
                    map.put(dynamicKinderGartenModel.dynamicKey[3], dynamicList.get(i).get(dynamicKinderGartenModel.dynamicKey[3]));
                    map.put(dynamicKinderGartenModel.dynamicKey[4], dynamicList.get(i).get(dynamicKinderGartenModel.dynamicKey[4]));
                    map.put(dynamicKinderGartenModel.dynamicKey[5], dynamicList.get(i).get(dynamicKinderGartenModel.dynamicKey[5]));   //图片obj
                    map.put(dynamicKinderGartenModel.dynamicKey[6], dynamicList.get(i).get(dynamicKinderGartenModel.dynamicKey[6]));
                    map.put(dynamicKinderGartenModel.dynamicKey[7], dynamicList.get(i).get(dynamicKinderGartenModel.dynamicKey[7]));
                    dynamicFirstList.add(map);
                } else {
                    Map<String, Object> map = new HashMap<>();
                    map.put(dynamicKinderGartenModel.dynamicKey[0], dynamicList.get(i).get(dynamicKinderGartenModel.dynamicKey[0]));   //记录id   主键
                    map.put(dynamicKinderGartenModel.dynamicKey[1], dynamicList.get(i).get(dynamicKinderGartenModel.dynamicKey[1]));
                    map.put(dynamicKinderGartenModel.dynamicKey[2], dynamicList.get(i).get(dynamicKinderGartenModel.dynamicKey[2]));
                    map.put(dynamicKinderGartenModel.dynamicKey[3], dynamicList.get(i).get(dynamicKinderGartenModel.dynamicKey[3]));
                    map.put(dynamicKinderGartenModel.dynamicKey[4], dynamicList.get(i).get(dynamicKinderGartenModel.dynamicKey[4]));
                    map.put(dynamicKinderGartenModel.dynamicKey[5], dynamicList.get(i).get(dynamicKinderGartenModel.dynamicKey[5]));   //图片obj
                    map.put(dynamicKinderGartenModel.dynamicKey[6], dynamicList.get(i).get(dynamicKinderGartenModel.dynamicKey[6]));
                    map.put(dynamicKinderGartenModel.dynamicKey[7], dynamicList.get(i).get(dynamicKinderGartenModel.dynamicKey[7]));
                    datalist.add(map);
                }
            }
        }
        // Header first, then the adapter; refreshAdapter ends by switching to the content layer.
        initfristData(dynamicFirstList);
        refreshAdapter(datalist);
    }

    private void initfristData(final List<Map<String, Object>> dataList) {
        // dynamicKey[5] holds the item's picture list; only the first picture is used for the
        // header image.
        List<Map<String, Object>> mPicList = (List<Map<String, Object>>) dataList.get(0).get(dynamicKinderGartenModel.dynamicKey[5]);
        String imgUrl = "";
        if (mPicList != null && mPicList.size() > 0) {
            imgUrl = String.valueOf(mPicList.get(0).get(picKey[0])).trim();
        }
        // A null, empty or whitespace-only URL ends up as "", which the loader handles with its
        // empty-URI image.
        if (TextUtils.isEmpty(imgUrl)) imgUrl = "";

        imageLoader.displayImage(imgUrl, oneImg, big_options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                Details_bar.setProgress(0);
                // The progress bar is reset and shown for each new load of the header image.
                Details_bar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                Details_bar.setVisibility(View.GONE);
                // On failure the static placeholder layout replaces the image area.
                static_figure_layout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                Details_bar.setVisibility(View.GONE);
                // A successful load hides the placeholder that an earlier failed load may have
                // left visible.
                static_figure_layout.setVisibility(View.GONE);
            }
        });

        // dynamicKey[1] supplies the header title, while dynamicKey[0] below supplies the id for
        // the detail screen.
        String titleStr = String.valueOf(dataList.get(0).get(dynamicKinderGartenModel.dynamicKey[1])).trim();
        oneText.setText(titleStr);

        oneImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, Object> map = new HashMap<>();
                // dataList is the one-element header list captured by this listener, so the click
                // always opens the featured item.
                map.put("id", String.valueOf(dataList.get(0).get(dynamicKinderGartenModel.dynamicKey[0]))); //动态id
                map.put("nid", nid); //学校id
                xinerWindowManager.WindowIntentForWard((Activity) context, DynamicKinderGartenDetailedActivity.class, XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true, map);
            }
        });
    }

    private void refreshAdapter(final List<Map<String, Object>> list) {
        // A nextDataList of "1" from the model means more pages exist; any other value removes the
        // footer and stops footer paging.
        if ("1".equals(dynamicKinderGartenModel.nextDataList)) {
            dynamicPullToRefreshView.showFooterView();
            isComplete = false;
        } else {
            dynamicPullToRefreshView.removeFooterView();
            isComplete = true;
        }
        // The adapter is created once and keeps its key order; later calls only replace its list.
        if (adapter == null) {
            adapter = new DynamicKinderGartenAdapter(context, list, dynamicKinderGartenModel.dynamicKey);
            dynamicListView.setAdapter(adapter);
        } else {
            adapter.upDataList(list);
        }
        // Reattached on each refresh, replacing the previous listener.
        dynamicListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Map<String, Object> map = new HashMap<>();
                // Position counts the header, so position n is model item n: a tap on the third
                // list row (position 3) opens dynamicList item 3, and a tap on the header opens
                // item 0.
                map.put("id", String.valueOf(dynamicKinderGartenModel.dynamicList.get(position).get(dynamicKinderGartenModel.dynamicKey[0]))); //动态id
                map.put("nid", nid); //学校id
                xinerWindowManager.WindowIntentForWard((Activity) context, DynamicKinderGartenDetailedActivity.class, XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true, map);
            }
        });
        loadControlUtil.loadLayer(1);
    }

    private void finishRefresh() {
        // Only one indicator is closed; the gesture flags are left as they are until the next
        // gesture sets them.
        if (isDownRefresh) {
            dynamicPullToRefreshView.onHeaderRefreshComplete();
        } else if (isUpRefresh) {
            dynamicPullToRefreshView.onFooterRefreshComplete();
        }
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // Pulling up after the last page makes no request, so the footer indicator is not closed
        // here.
        if (!isComplete) {
            op = Constant.OP_OLD;
            isDownRefresh = false;
            isUpRefresh = true;
            // The last loaded item gives the paging cursor: its dynamicKey[0] id and its
            // dynamicKey[3] value as startTime.
            startID = dynamicKinderGartenModel.dynamicList.get(dynamicKinderGartenModel.dynamicList.size() - 1).get(dynamicKinderGartenModel.dynamicKey[0]).toString();
            startTime = dynamicKinderGartenModel.dynamicList.get(dynamicKinderGartenModel.dynamicList.size() - 1).get(dynamicKinderGartenModel.dynamicKey[3]).toString();
            // unClear keeps the current items, so the next page is loaded in addition to them.
            isClear = Constant.unClear;
            Map<String, Object> param = addMap();
            dynamicKinderGartenModel.StartRequest(param);
        }
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        op = Constant.OP_NEW;
        isDownRefresh = true;
        isUpRefresh = false;
        // An empty cursor with OP_NEW asks for the newest page, and isClear tells the request to
        // drop earlier data.
        startID = "";
        startTime = "";
        isClear = Constant.isClear;
        Map<String, Object> param = addMap();
        dynamicKinderGartenModel.StartRequest(param);
    }

    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // LOAD_MSG is the message id given to LoadControlUtil. It drops the current items
                // and requests the newest page again with isClear and an empty cursor.
                case LOAD_MSG:
                    if (dynamicKinderGartenModel.dynamicList.size() > 0) {
                        // The model's list is emptied here before the request, unlike a pull down,
                        // which leaves dropping the old items to the request.
                        dynamicKinderGartenModel.dynamicList.clear();
                    }
                    op = Constant.OP_NEW;
                    startID = "";
                    startTime = "";
                    isClear = Constant.isClear;
                    Map<String, Object> param = addMap();
                    dynamicKinderGartenModel.StartRequest(param);
                    break;
                case LAZY_LOADING_MSG:
                    // Runs on the handler's thread after the 300 ms timer fired in
                    // setUserVisibleHint.
                    initData();
                    break;
            }
        }
    };
}
