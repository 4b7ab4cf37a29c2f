/*
 * Shows one filtered list of orders in a pull-to-refresh view and pages through it with
 * OtherClassicOrderModel. Every load goes through initSendGoodsData, which sends the current op
 * and startID cursor to the model with this fragment as listener. The model answers through
 * OnSuccessResponse or OnFailedResponse. Each closes whichever refresh indicator the isDownRefresh
 * and isMore flags say is open, then rebuilds the list or shows an error state. One Handler
 * carries UI work: closing indicators, reloading, and opening order details for rows the adapter
 * posts back.
 */
package cn.com.evrilor.myorder.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.com.selsabex.pull_to_refresh.PullToRefreshView;
import cn.com.evrilor.R;
import cn.com.evrilor.in.ServerResponse;
import cn.com.evrilor.myorder.activity.OrderDetailActivity;
import cn.com.evrilor.myorder.adapter.OrderAdpter;
import cn.com.evrilor.myorder.model.OtherClassicOrderModel;
import cn.com.evrilor.utils.LoadControlUtil;

import com.minerix.xiner.bitmap.core.ImageLoader;
import com.minerix.xiner.bitmap.core.display.FadeInBitmapDisplayer;
import com.minerix.xiner.bitmap.core.listener.ImageLoadingListener;
import com.minerix.xiner.bitmap.core.listener.PauseOnScrollListener;
import com.minerix.xiner.bitmap.core.listener.SimpleImageLoadingListener;
import com.minerix.xiner.http.XinerHttp;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

@SuppressLint("ValidFragment")
public class SendGoodsFragment extends Fragment implements View.OnClickListener,
        PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener, ServerResponse {
    private ListView allOrderListVew;
    private Activity activity;
    private RelativeLayout loadingLayout;
    private PullToRefreshView pullToRefreshView;
    private OtherClassicOrderModel otherClassicOrderModel;
    private OrderAdpter orderAdpter;

    /**
     * Image loader shared with the adapter. The two pause flags configure PauseOnScrollListener.
     * By default, loading continues while scrolling but pauses during a fling.
     */
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    protected boolean pauseOnScroll = false;
    protected boolean pauseOnFling = true;
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
    protected static final String STATE_PAUSE_ON_SCROLL = "STATE_PAUSE_ON_SCROLL";
    protected static final String STATE_PAUSE_ON_FLING = "STATE_PAUSE_ON_FLING";

    private LoadControlUtil loadControlUtil;

    /**
     * Paging cursor sent with every request. op is empty for a first load or reload, "new" for
     * pull-down and "old" for load-more. startID is empty except on load-more, where it holds the
     * model's last cached order id.
     */
    private String op = "";
    private String startID = "";
    /**
     * isMore and isDownRefresh record which gesture started the pending request. isComplete
     * becomes true once the model reports no further page, and footer pulls are then ignored.
     */
    private boolean isMore = false;
    private boolean isDownRefresh = false;
    private boolean isComplete = false;

    /**
     * The handler and the reload id are given to LoadControlUtil, and the handler and the intent
     * id to the adapter.
     */
    private final int SENDGOODS_ACTIVITY_RELOAD_DATA_MSG = 1;
    private final int SENDGOODS_ACTIVITY_REMOVE_DOWNREFRESH_MSG = 2;
    private final int SENDGOODS_ACTIVITY_REMOVE_PULLUPREFRESH_MSG = 3;
    private final int SENDGOODS_ACTIVITY_INTENT_ACTIVITY_MSG = 4;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case SENDGOODS_ACTIVITY_REMOVE_DOWNREFRESH_MSG:
                    pullToRefreshView.onHeaderRefreshComplete();
                    break;
                case SENDGOODS_ACTIVITY_REMOVE_PULLUPREFRESH_MSG:
                    pullToRefreshView.onFooterRefreshComplete();
                    break;
                case SENDGOODS_ACTIVITY_INTENT_ACTIVITY_MSG: {
                    // Payload map from the adapter. Only a sourceFunc of "details" opens the
                    // detail screen; any other value does nothing.
                    Map<String, Object> map = (Map<String, Object>) msg.obj;
                    String sourceFunc = (String) map.get("sourceFunc");
                    if ("details".equals(sourceFunc)) {
                        String orderId = (String) map.get("orderId");
                        String showState = (String) map.get("showState");
                        String showContent = (String) map.get("showContent");
                        Intent intent = new Intent(activity, OrderDetailActivity.class);
                        intent.putExtra("orderId", orderId);
                        intent.putExtra("showState", showState);
                        intent.putExtra("showContent", showContent);
                        startActivity(intent);
                        activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    }
                }
                    break;
                case SENDGOODS_ACTIVITY_RELOAD_DATA_MSG:
                    op = "";
                    startID = "";
                    initSendGoodsData(true);
                    break;
                default:
                    break;
            }
        }

    };

    @Override
    public void onAttach(Activity activity) {
        // The model is created here so it exists if setUserVisibleHint runs before the view.
        // initView later replaces it with a new one.
        this.activity = activity;
        otherClassicOrderModel = new OtherClassicOrderModel(activity);
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Becoming visible loads a clean first page, but only once attached, because the activity may
     * still be null. Becoming hidden drops the adapter and resets the cursor, the model's last-id
     * and next-page markers, and all three flags, so the next showing rebuilds the list from the
     * first page.
     */
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            if (activity != null) {
                initSendGoodsData(true);
            }
        }else{
            orderAdpter = null;
            startID = "";
            op = "";
            if (otherClassicOrderModel != null) {
                otherClassicOrderModel.setOrderCacheIdLast("");
                otherClassicOrderModel.setOrderNextDataList("0");
            }
            isComplete = false;
            isMore = false;
            isDownRefresh = false;
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order_common, null);
        initView(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initData issues the first load once initView has set up loadControlUtil. The restored
        // pause flags take effect when onResume installs the scroll listener.
        initData();
        if (savedInstanceState != null) {
            pauseOnScroll = savedInstanceState.getBoolean(STATE_PAUSE_ON_SCROLL, false);
            pauseOnFling = savedInstanceState.getBoolean(STATE_PAUSE_ON_FLING, true);
        }
    }


    @Override
    public void onClick(View v) {

    }

    /**
     * Must run before any load, because initSendGoodsData and both response handlers use
     * loadControlUtil and pullToRefreshView.
     */
    public void initView(View view) {
        allOrderListVew = (ListView) view.findViewById(R.id.order_common_list_view);
        loadingLayout = (RelativeLayout) view.findViewById(R.id.order_common_loading_layout);
        pullToRefreshView = (PullToRefreshView) view.findViewById(R.id.order_common_pullToRefreshView);
        pullToRefreshView.setOnHeaderRefreshListener(this);
        pullToRefreshView.setOnFooterRefreshListener(this);
        loadControlUtil = new LoadControlUtil(activity, pullToRefreshView, loadingLayout, handler,
                SENDGOODS_ACTIVITY_RELOAD_DATA_MSG);
        otherClassicOrderModel = new OtherClassicOrderModel(activity);
    }

    public void initData() {
        initSendGoodsData(true);
    }


    /**
     * isClean is true for first loads, reloads and pull-down, and false only for load-more. The
     * loading layer is shown only for loads not started by a pull gesture.
     */
    private void initSendGoodsData(boolean isClean) {
        if (!isMore && !isDownRefresh) {
            loadControlUtil.loadLayer(0);
        }
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("op", op);
        map.put("startID", startID);
        map.put("isClean", isClean);
        map.put("ordertype", "2");
        map.put("showText", "待发货");
        map.put("showStatus", "0");
        otherClassicOrderModel.addResponseListener(this);
        otherClassicOrderModel.StartRequest(map);
    }


    /**
     * A next-page marker of "1" shows the footer and allows load-more. "0", null or any other
     * value removes the footer and sets isComplete. An empty or null list shows the no-orders
     * layer. Otherwise the adapter is built on the first non-empty result after being cleared, and
     * later results go through updateList.
     */
    private void initListView() {
        if ("0".equals(otherClassicOrderModel.getOrderNextDataList())) {
            pullToRefreshView.removeFooterView();
            isComplete = true;
        } else if ("1".equals(otherClassicOrderModel.getOrderNextDataList())) {
            pullToRefreshView.showFooterView();
            isComplete = false;
        } else {
            pullToRefreshView.removeFooterView();
            isComplete = true;
        }
        List<Map<String, Object>> orderList = otherClassicOrderModel.getOrderList();
        if (orderList == null || orderList.size() == 0) {
            loadControlUtil.loadLayer(5, 2, "您还没有相关的订单","");
        } else {
            if (orderAdpter == null) {
                orderAdpter = new OrderAdpter(activity, orderList, otherClassicOrderModel.orderKey,
                        otherClassicOrderModel.goodsKey, imageLoader, animateFirstListener, handler, -1,SENDGOODS_ACTIVITY_INTENT_ACTIVITY_MSG);
                allOrderListVew.setAdapter(orderAdpter);
            } else {
                orderAdpter.updateList(orderList);
            }
            loadControlUtil.loadLayer(1);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        applyScrollListener();
    }

    /**
     * Runs from onResume so the restored pause flags apply; each call replaces the previous
     * listener.
     */
    public void applyScrollListener() {
        allOrderListVew.setOnScrollListener(new PauseOnScrollListener(imageLoader, pauseOnScroll, pauseOnFling));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(STATE_PAUSE_ON_SCROLL, pauseOnScroll);
        outState.putBoolean(STATE_PAUSE_ON_FLING, pauseOnFling);
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // After the last page, pulls change nothing. Otherwise the request continues from the
        // model's last cached id and appends rather than clearing.
        if (!isComplete) {
            op = "old";
            startID = otherClassicOrderModel.getOrderCacheIdLast();
            isMore = true;
            isDownRefresh = false;
            initSendGoodsData(false);
        }
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // When offline, no request is sent, so the header is closed here at once because no
        // response will arrive to close it.
        XinerHttp xinerHttp = new XinerHttp(activity);
        boolean isOnLine = xinerHttp.isOnline(activity);
        if (!isOnLine) {
            loadControlUtil.loadLayer(2);
            pullToRefreshView.onHeaderRefreshComplete();
        } else {
            // isComplete is cleared so load-more works again if the new first page reports another
            // page.
            startID = "";
            op = "new";
            isComplete = false;
            isMore = false;
            isDownRefresh = true;
            initSendGoodsData(true);
        }

    }


    @Override
    public void OnFailedResponse(int errorNo, String strMsg, String code) throws JSONException {
        // Indicators are closed through handler, so this runs on the handler's thread whichever
        // thread delivers the response. If neither flag is set, the load was not a pull and
        // nothing is closed.
        if (isDownRefresh) {
            handler.sendEmptyMessage(SENDGOODS_ACTIVITY_REMOVE_DOWNREFRESH_MSG);
        } else if (isMore) {
            handler.sendEmptyMessage(SENDGOODS_ACTIVITY_REMOVE_PULLUPREFRESH_MSG);
        }
        // Only a message exactly equal to "NetworkNotConnect" selects the no-network layer; every
        // other failure gets the generic one.
        if ("NetworkNotConnect".equals(strMsg)) {
            loadControlUtil.loadLayer(2);
        } else {
            loadControlUtil.loadLayer(4);
        }

    }


    @Override
    public void OnSuccessResponse(String code) throws JSONException {
        if (isDownRefresh) {
            handler.sendEmptyMessage(SENDGOODS_ACTIVITY_REMOVE_DOWNREFRESH_MSG);
        } else if (isMore) {
            handler.sendEmptyMessage(SENDGOODS_ACTIVITY_REMOVE_PULLUPREFRESH_MSG);
        }
        initListView();
    }

    /**
     * Fades an image in over 500 ms only the first time its URI finishes loading, and skips null
     * bitmaps. The list is static and synchronized, so a URI faded once anywhere in the process is
     * not faded again.
     */
    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }

}
