/*
 * Shows a header summary for one child and a paged list of detail records in a pull-to-refresh
 * list. Startup takes the bid passed in the intent and requests the summary through
 * AllbabyGoodNewsModel. On success it fills a list header, then requests details through
 * AllbabyGoodNewsListModel. Both models report to this activity's OnSuccessResponse and
 * OnFailedResponse, which tell the two apart by the code argument. Pull-down and pull-up reuse the
 * detail request with different op, isClear and cursor values. A Handler message then ends
 * whichever refresh animation is running.
 */
package cn.com.evrilor.baby_mymailbox.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.com.selsabex.pull_to_refresh.PullToRefreshView;
import cn.com.selsabex.view_larger_image.MultipointImageViewActivity;
import cn.com.evrilor.BaseActivity;
import cn.com.evrilor.R;
import cn.com.evrilor.baby_mymailbox.adapter.GoodNewsDetailsAdapter;
import cn.com.evrilor.baby_mymailbox.model.AllbabyGoodNewsListModel;
import cn.com.evrilor.baby_mymailbox.model.AllbabyGoodNewsModel;
import cn.com.evrilor.in.ActivityInterface;
import cn.com.evrilor.in.ServerResponse;
import cn.com.evrilor.utils.CircleImageViewOptions;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.LoadControlUtil;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.Utils;

import com.minerix.xiner.bitmap.core.DisplayImageOptions;
import com.minerix.xiner.bitmap.core.ImageLoader;
import com.minerix.xiner.bitmap.core.assist.FailReason;
import com.minerix.xiner.bitmap.core.display.FadeInBitmapDisplayer;
import com.minerix.xiner.bitmap.core.listener.ImageLoadingListener;
import com.minerix.xiner.bitmap.core.listener.PauseOnScrollListener;
import com.minerix.xiner.bitmap.core.listener.SimpleImageLoadingListener;
import com.minerix.xiner.http.XinerHttp;
import com.minerix.xiner.window.XinerWindowManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class GoodNewsActivity extends BaseActivity implements ActivityInterface, ServerResponse
{

    private ImageView backBtn;
    private MyTextView titleText;
    private PullToRefreshView contentPullToRefreshView;
    private ListView contentListView;
    private RelativeLayout contentLayout;
    private RelativeLayout loadingLayout;
    private XinerHttp xinerHttp;
    private XinerWindowManager xinerWindowManager;
    private LoadControlUtil loadControlUtil;

    /**
     * Summary rows from the first request; only entry 0 is ever read, by initContentData.
     */
    private List<Map<String, Object>> goodNewsList = new ArrayList<Map<String, Object>>();
    /**
     * Values are looked up by index into this array, so reordering it changes which value fills
     * each header field. Index 6 supplies the large-avatar source.
     */
    private String[] goodNewsKey = {"sid", "sname", "rednum", "allrednum", "classname", "avatarUrl", "bid"};
    private List<Map<String, Object>> goodNewsDetailList = new ArrayList<Map<String, Object>>();
    /**
     * Index 0 ("ID") and index 7 ("time") of the last row form the paging cursor sent as startID
     * and startTime.
     */
    private String[] goodNewsDetailKey = {"ID", "sid", "uid", "semester", "uname", "rednum", "reason", "time", "avatarUrl"};
    private String bid;
    /**
     * Empty until the summary arrives; initContentData sets it before the first detail request.
     */
    private String sid = "";
    /**
     * Cursor for the detail request; empty strings ask for the start of the list, as on the first
     * load and on pull-down.
     */
    private String startID = "";
    private String startTime = "";
    /**
     * Left empty on the first detail request; pull-down sets "new" and pull-up sets "old".
     */
    private String op = "";
    /**
     * Sent with every detail request; pull-down switches it to Constant.isClear and pull-up
     * switches it back.
     */
    private String isClear = Constant.unClear;
    /**
     * Paging flag from the detail model. "0" removes the footer and "1" shows it; any other value
     * leaves the footer as it was.
     */
    private String nextDataList;
    private String gardeurl = "";

    private MyTextView titleRedNum;
    private ImageView titleHeadImg;
    private MyTextView titleClass;
    private MyTextView titleName;
    private MyTextView titleTotalNum;

    private GoodNewsDetailsAdapter adapter;
    /**
     * Set by refreshAdapter; while true the footer listener ignores pull-up.
     */
    private boolean isComplete = false;
    /**
     * Both flags are false during the first load, so the finish message then completes neither
     * refresh view.
     */
    private boolean isDownRefresh = false;
    private boolean isUpRefresh = false;
    private boolean isFirst = false;
    /**
     * Result of the last header-avatar load. The header click opens the large image only while
     * this is false, which is also its starting value.
     */
    private boolean isFailed;

    private AllbabyGoodNewsModel allbabyGoodNewsModel;
    private AllbabyGoodNewsListModel allbabyGoodNewsListModel;
    protected static ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Static, so all instances share it; initView reassigns it each time the activity is built.
     */
    private static DisplayImageOptions options;
    protected static ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

    protected CircleImageViewOptions circleImageViewOptions = CircleImageViewOptions.getInstance();
    protected static final String STATE_PAUSE_ON_SCROLL = "STATE_PAUSE_ON_SCROLL";
    protected static final String STATE_PAUSE_ON_FLING = "STATE_PAUSE_ON_FLING";
    /**
     * With scroll false and fling true, PauseOnScrollListener pauses image loading only while the
     * list flings.
     */
    protected boolean pauseOnScroll = false;
    protected boolean pauseOnFling = true;

    private final int GOODNEWS_ACTIVITY_FINISH_REFRESH = 1;
    private final int LOAD_MSG = 2;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
                // Finishes the header or the footer animation, depending on which pull started the
                // request.
                case GOODNEWS_ACTIVITY_FINISH_REFRESH:
                    if (isDownRefresh)
                    {
                        contentPullToRefreshView.onHeaderRefreshComplete();
                    }
                    else if (isUpRefresh)
                    {
                        contentPullToRefreshView.onFooterRefreshComplete();
                    }
                    break;
                // This handler and LOAD_MSG are handed to LoadControlUtil in initView; this case
                // turns that message into a fresh summary request.
                case LOAD_MSG:
                    getRedList();
                    break;
                default:
                    break;
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_good_news);

        // Created before initView, which reads the intent parameters through it.
        xinerWindowManager = XinerWindowManager.create(this);

        initView();
        initData();
    }


    @Override
    public void initView()
    {
        allbabyGoodNewsModel = new AllbabyGoodNewsModel(this);
        allbabyGoodNewsModel.addResponseListener(this);
        allbabyGoodNewsListModel = new AllbabyGoodNewsListModel(this);
        allbabyGoodNewsListModel.addResponseListener(this);

        // bid comes from the launching intent and is sent with both the summary and the detail
        // requests.
        Map<String, Object> paramsMap = xinerWindowManager.getIntentParam(this);
        bid = (String) paramsMap.get("bid");

        // Derived from bid and sent as gardeurl on every request.
        gardeurl = Utils.getGardeurl(bid, this);

        titleText = (MyTextView) findViewById(R.id.title_main_textView);
        titleText.setVisibility(View.VISIBLE);
        titleText.setText("喜讯");
        backBtn = (ImageView) findViewById(R.id.title_left_imageButton);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setBackgroundResource(R.drawable.back_xiner_click_file);
        backBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                justBack();
            }
        });

        contentPullToRefreshView = (PullToRefreshView) findViewById(R.id.good_news_pulltorefreshview);
        contentListView = (ListView) findViewById(R.id.good_news_listview);

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // The header is inflated with no parent and added before any adapter exists; setAdapter is
        // only called later, in refreshAdapter, after the first detail response.
        View titleHead = inflater.inflate(R.layout.red_flowers_head_layout, null);
        contentListView.addHeaderView(titleHead);

        titleRedNum = (MyTextView) titleHead.findViewById(R.id.good_news_redflower_count);
        titleHeadImg = (ImageView) titleHead.findViewById(R.id.good_news_babyHead);
        titleClass = (MyTextView) titleHead.findViewById(R.id.good_news_class_textView);
        titleName = (MyTextView) titleHead.findViewById(R.id.good_news_name_textView);
        titleTotalNum = (MyTextView) titleHead.findViewById(R.id.good_news_redflower_totalCount);

        contentLayout = (RelativeLayout) findViewById(R.id.goodnews_content_layout);
        loadingLayout = (RelativeLayout) findViewById(R.id.goodnews_loading_layout);

        // Given the content and loading layouts plus the handler and LOAD_MSG. loadLayer is called
        // with 0 before the summary request and with 1 once the header is filled. A failed summary
        // calls it with 2 or 4.
        loadControlUtil = new LoadControlUtil(this, contentLayout, loadingLayout, handler, LOAD_MSG);
        xinerHttp = new XinerHttp(this);
        xinerWindowManager = XinerWindowManager.create(this);
        // Circular-head options used for the header avatar and passed on to the detail adapter.
        options = circleImageViewOptions.getOptionsClickHead(true);
    }

    private void justBack()
    {
        xinerWindowManager.WindowBack(this, XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT, true);
    }

    @Override
    public void initData()
    {
        // Only the summary is requested here; the detail request waits until the summary response
        // has set sid.
        getRedList();
        contentPullToRefreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener()
        {
            @Override
            public void onHeaderRefresh(PullToRefreshView view)
            {
                // Pull-down clears the cursor and sets op to "new" with isClear, asking again from
                // the start.
                op = "new";
                isClear = Constant.isClear;
                isDownRefresh = true;
                isUpRefresh = false;
                startID = "";
                startTime = "";
                getgoodNewsInterfaceData(sid, startID, startTime);
            }
        });
        contentPullToRefreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener()
        {
            @Override
            public void onFooterRefresh(PullToRefreshView view)
            {
                // Pull-up does nothing once a response has marked the list complete.
                if (!isComplete)
                {
                    // With no rows there is no cursor to take, so the footer is closed at once.
                    if (goodNewsDetailList.isEmpty())
                    {
                        view.onFooterRefreshComplete();
                        return;
                    }
                    op = "old";
                    isClear = Constant.unClear;
                    isDownRefresh = false;
                    isUpRefresh = true;
                    // The cursor comes from the last row currently held, using the "ID" and "time"
                    // keys.
                    startID = goodNewsDetailList.get(goodNewsDetailList.size() - 1).get(goodNewsDetailKey[0]).toString();
                    startTime = goodNewsDetailList.get(goodNewsDetailList.size() - 1).get(goodNewsDetailKey[7]).toString();
                    getgoodNewsInterfaceData(sid, startID, startTime);
                }
            }
        });
    }

    private void getRedList()
    {
        // Layer 0 is shown while the summary loads.
        loadControlUtil.loadLayer(0);

        Map<String, Object> map = new HashMap<>();
        map.put("bid", bid);
        map.put("gardeurl", gardeurl);
        allbabyGoodNewsModel.StartRequest(map);
    }

    /**
     * Runs after a successful summary response and reads entry 0 of goodNewsList, so that list
     * must hold at least one row here. String.valueOf turns a missing value into the text "null"
     * rather than throwing.
     */
    private void initContentData()
    {
        sid = String.valueOf(goodNewsList.get(0).get(goodNewsKey[0]));
        String sname = String.valueOf(goodNewsList.get(0).get(goodNewsKey[1]));
        String rednum = String.valueOf(goodNewsList.get(0).get(goodNewsKey[2]));
        String allrednum = String.valueOf(goodNewsList.get(0).get(goodNewsKey[3]));
        String classname = String.valueOf(goodNewsList.get(0).get(goodNewsKey[4]));
        String avatarUrl = String.valueOf(goodNewsList.get(0).get(goodNewsKey[5]));

        // The value under key index 6 ("bid") goes through Utils.getAvatarUrl with 0, 0 to build
        // the URL for the full-size image.
        String bigAvatarUrl = String.valueOf(goodNewsList
                .get(0).get(goodNewsKey[6]));
        bigAvatarUrl = Utils.getAvatarUrl(this, bigAvatarUrl, 0, 0);
        // A null or empty result becomes "", so the click intent never carries null.
        if (TextUtils.isEmpty(bigAvatarUrl))
        {
            bigAvatarUrl = "";
        }

        titleRedNum.setText(rednum);
        // The listener records whether this load failed, and that flag gates the click handler
        // below.
        imageLoader.displayImage(avatarUrl, titleHeadImg, options,
                new SimpleImageLoadingListener()
                {

                    @Override
                    public void onLoadingStarted(String imageUri, View view)
                    {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view,
                                                FailReason failReason)
                    {
                        isFailed = true;
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                                                  Bitmap loadedImage)
                    {
                        isFailed = false;
                    }
                });
        final String bigHeadUrl = bigAvatarUrl;
        titleHeadImg.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                if (!isFailed)
                {
                    Intent intent = new Intent(GoodNewsActivity.this,
                            MultipointImageViewActivity.class);
                    intent.putExtra("imageFlag", "imageurl");
                    intent.putExtra("imageURL", bigHeadUrl);
                    intent.putExtra("isShare", "false");
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_left_in,
                            R.anim.push_left_out);
                }
            }
        });

        titleClass.setText(classname);
        titleName.setText(sname);
        titleTotalNum.setText(allrednum);


        // Layer 1 switches from loading to content before the details arrive.
        loadControlUtil.loadLayer(1);
        // First detail request. op is still empty, and the cursor is "" and "" unless an earlier
        // detail response set it.
        getgoodNewsInterfaceData(sid, startID, startTime);
    }

    /**
     * Builds one request map from the arguments plus the op, isClear, bid and gardeurl fields, so
     * op and isClear must be set before calling. The result comes back through OnSuccessResponse
     * or OnFailedResponse.
     */
    private void getgoodNewsInterfaceData(String sid, String startID,
                                          String startTime)
    {
        Map<String, Object> map = new HashMap<>();
        map.put("sid", sid);
        map.put("bid", bid);
        map.put("op", op);
        map.put("startID", startID);
        map.put("startTime", startTime);
        map.put("gardeurl", gardeurl);
        map.put("isClear", isClear);
        allbabyGoodNewsListModel.StartRequest(map);
    }

    /**
     * Footer state follows nextDataList. The adapter is built on the first call and afterwards
     * given the new list through updataList.
     */
    private void refreshAdapter(List<Map<String, Object>> detailList)
    {
        if ("0".equals(nextDataList))
        {
            contentPullToRefreshView.removeFooterView();
            isComplete = true;
        }
        else if ("1".equals(nextDataList))
        {
            contentPullToRefreshView.showFooterView();
            isComplete = false;
        }

        if (adapter == null)
        {
            adapter = new GoodNewsDetailsAdapter(this, detailList,
                    goodNewsDetailKey, imageLoader, options);
            contentListView.setAdapter(adapter);
        }
        else
        {
            adapter.updataList(detailList);
        }
    }

    /**
     * Called from onResume, so the scroll listener is attached again each time the activity
     * returns to the front.
     */
    private void applyScrollListener()
    {
        if (contentListView != null)
        {
            contentListView.setOnScrollListener(new PauseOnScrollListener(imageLoader, pauseOnScroll, pauseOnFling));
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * Stores the two pause flags under the STATE_ keys.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        outState.putBoolean(STATE_PAUSE_ON_SCROLL, pauseOnScroll);
        outState.putBoolean(STATE_PAUSE_ON_FLING, pauseOnFling);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        applyScrollListener();
    }

    /**
     * Back is consumed and routed through justBack, so it uses the same push-right animation as
     * the title button.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            justBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Code "1" marks a failed summary request. The load layer switches to 2 when strMsg is
     * "NetworkNotConnect" and to 4 otherwise. Any other code only shows a toast.
     */
    @Override
    public void OnFailedResponse(int errorNo, String strMsg, String code) throws JSONException
    {
        if ("1".equals(code))
        {
            if ("NetworkNotConnect".equals(strMsg))
            {
                loadControlUtil.loadLayer(2);
            }
            else
            {
                loadControlUtil.loadLayer(4);
            }
            Utils.requestFailedToast(GoodNewsActivity.this, strMsg);
        }
        else
        {
            Utils.requestFailedToast(GoodNewsActivity.this, strMsg);
        }
        // Sent for both outcomes so a pending pull-down or pull-up animation always ends.
        handler.sendEmptyMessage(GOODNEWS_ACTIVITY_FINISH_REFRESH);
    }

    @Override
    public void OnSuccessResponse(String code) throws JSONException
    {

        // Code "1" carries the summary; any other code is treated as a detail response.
        if ("1".equals(code))
        {
            goodNewsList = allbabyGoodNewsModel.goodNewsList;
            if (goodNewsList != null)
            {
                initContentData();
            }
        }
        else
        {
            goodNewsDetailList = allbabyGoodNewsListModel.goodNewsDetailList;
            nextDataList = allbabyGoodNewsListModel.nextDataList;
            // A non-empty page moves the cursor to its last row before the adapter is updated.
            if (goodNewsDetailList != null && goodNewsDetailList.size() > 0)
            {
                startID = (String) goodNewsDetailList.get(goodNewsDetailList.size() - 1).get(goodNewsDetailKey[0]);
                startTime = (String) goodNewsDetailList.get(goodNewsDetailList.size() - 1).get(goodNewsDetailKey[7]);
                refreshAdapter(goodNewsDetailList);
            }
            else
            {
                // Empty result: forcing nextDataList to "0" makes refreshAdapter remove the footer
                // and mark the list complete. The cursor is also cleared and the whole
                // pull-to-refresh view is hidden.
                nextDataList = "0";
                startID = "";
                startTime = "";
                contentPullToRefreshView.setVisibility(View.GONE);
                refreshAdapter(goodNewsDetailList);
                Utils.showToast(this, R.string.null_data_str);
            }

        }
        handler.sendEmptyMessage(GOODNEWS_ACTIVITY_FINISH_REFRESH);
    }


    /**
     * Fades an image in over 500 ms the first time its URI finishes loading. The URI list is
     * static and synchronized, so every use shares it, and no entry is ever removed.
     */
    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener
    {

        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
        {
            if (loadedImage != null)
            {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay)
                {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }
}
