/*
 * Shows a paged, searchable list of diary entries backed by DiaryFragmentModel, where pulling down
 * loads newer entries and pulling up loads older ones. Every request goes through initDiaryData,
 * which packs the cursor fields (op, startID, startTime, searchStr) and the clear and search flags
 * into the model. The model answers through OnSuccessResponse or OnFailedResponse, which rebind
 * the adapter via adapterChoose and close whichever pull spinner was open. The first load waits
 * for a timer that posts to the handler once the page becomes visible, and broadcasts registered
 * in initView drive prompt reloads, reinitialisation and search, so callers must set the shared
 * flags before calling initDiaryData.
 */
package cn.com.evrilor.baby.fragment;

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
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.com.selsabex.pull_to_refresh.PullToRefreshView;
import cn.com.evrilor.FragmentDatapost;
import cn.com.evrilor.R;
import cn.com.evrilor.baby.activity.GrowDiaryDetailActivity;
import cn.com.evrilor.baby.adapter.GrowDiaryAdapter;
import cn.com.evrilor.baby.model.DiaryFragmentModel;
import cn.com.evrilor.in.ServerResponse;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.FloatingTitleListView;
import cn.com.evrilor.utils.LoadControlUtil;
import cn.com.evrilor.utils.Utils;

import com.minerix.xiner.bitmap.core.ImageLoader;
import com.minerix.xiner.bitmap.core.display.FadeInBitmapDisplayer;
import com.minerix.xiner.bitmap.core.listener.ImageLoadingListener;
import com.minerix.xiner.bitmap.core.listener.PauseOnScrollListener;
import com.minerix.xiner.bitmap.core.listener.SimpleImageLoadingListener;
import com.minerix.xiner.window.XinerWindowManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

@SuppressLint("ValidFragment")
public class DiaryFragment extends FragmentDatapost implements
        PullToRefreshView.OnHeaderRefreshListener,
        PullToRefreshView.OnFooterRefreshListener,AbsListView.OnScrollListener, ServerResponse {
    /**
     * Single loader shared by the adapter and by the pause-on-scroll listeners, so pausing affects
     * the images the adapter requests.
     */
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    protected AbsListView mainListView;
    /**
     * Passed to PauseOnScrollListener: image loading keeps running during a touch scroll and
     * pauses only while the list flings.
     */
    protected boolean pauseOnScroll = false;
    protected boolean pauseOnFling = true;
    protected static final String STATE_PAUSE_ON_SCROLL = "STATE_PAUSE_ON_SCROLL";
    protected static final String STATE_PAUSE_ON_FLING = "STATE_PAUSE_ON_FLING";
    /**
     * Fades in each image URI only the first time any instance of the listener shows it.
     */
    protected ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
    private Context context;
    /**
     * Paging cursor, taken from the lid and mytime of the first row for newer pages or the last
     * row for older pages; empty strings request from the top.
     */
    private String startID = "";
    private String startTime = "";
    /**
     * Request direction, Constant.OP_NEW or Constant.OP_OLD, or empty for upDataRefresh and for a
     * new search.
     */
    private String op = "";
    /**
     * Set by adapterChoose once no further older page exists; onFooterRefresh then sends nothing.
     */
    private boolean isComplete = false;
    /**
     * Records which pull gesture started the pending request; finishRefresh closes the matching
     * spinner, and the failure handler uses these flags to choose a toast over a full-area load
     * layer.
     */
    private boolean isUpRefresh = false;
    private boolean isDownRefresh = false;
    private PullToRefreshView growDiaryPulltorefreshview;
    private FloatingTitleListView growDiaryListView;
    private LoadControlUtil loadControlUtil;
    private DiaryFragmentModel diaryModel;
    private RelativeLayout growDiaryContentLayout;
    private RelativeLayout growDiaryLoadingLayout;
    private boolean isSearch = false;
    private final static int DIARY_FRAGMENT_MODIFY_BACK_CODE = 200;
    /**
     * Reused both for request parameters and for detail-screen extras on item clicks.
     */
    private Map<String, Object> intentMap = new HashMap<String, Object>();
    /**
     * Handed to the model through setIsClear on each request; true for header pulls outside
     * search, prompt reloads and resetContent, false for footer pages and reinitialising loads.
     */
    private boolean isClear = false;
    /**
     * Next-page flags read from the model after each success, one for the diary list and one for
     * search; only "1" keeps the footer.
     */
    private String nextDataList;
    private String seaNextDataList;
    private String searchStr = "";
    private XinerWindowManager xinerWindowManager;
    private GrowDiaryAdapter growDiaryAdapter = null;
    private Timer timer;
    private TimerTask doing;
    private View view;
    /**
     * Handler codes: DIARY_LOAD_MSG is given to LoadControlUtil and LAZY_LOADING_MSG comes from
     * the visibility timer, and both run initDiaryData.
     */
    private final int DIARY_LOAD_MSG= 0;
    private final int LAZY_LOADING_MSG = 1;
    int mDeltaY;

    /**
     * Keeps the given context; the no-argument constructor leaves it null until onAttach fills it
     * in.
     */
    public DiaryFragment(Context context) {
        this.context = context;
    }

    public DiaryFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Only fills in the context when the constructor supplied none, so a context passed in is
        // kept.
        if(context == null) {
            context = activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_diary, null);
        initView(view);
        return view;
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Load the list lazily, once, shortly after the page first becomes visible
        if(isVisibleToUser && timer==null){
            // A non-null timer marks the lazy load as scheduled, so later visibility changes never
            // schedule another one.
            timer = new Timer();
            doing = new TimerTask() {

                @Override
                public void run() {
                    // The task runs on the timer's thread, so it only posts a message and the
                    // handler runs the request on its own thread.
                    handler.sendEmptyMessage(LAZY_LOADING_MSG);
                }
            };
            // Fires once, 600 ms after the first visible call.
            timer.schedule(doing, 600);
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // AbsListView keeps a single scroll listener, so when the list already has rows the next
        // line replaces this pause-on-scroll listener with the fragment's floating-title listener.
        applyScrollListener();
        if(diaryModel != null && diaryModel.getList()!=null && diaryModel.getList().size()>0) {
            growDiaryListView.setOnScrollListener(this);
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        // Pausing while the diary page is the selected one calls writeData through diaryUpData.
        diaryUpData();
    }

    public void diaryUpData() {
        // Writes only when the shared Constant.FRAGMENT_VIEWID names this page; upData writes
        // unconditionally.
        if("GrowingDiary".equals(Constant.FRAGMENT_VIEWID)) {
            writeData();
        }
    }
    
   public  void upData() {
       writeData();
    }

    private void initView(View view) {
        xinerWindowManager = XinerWindowManager.create(context);
        isUpRefresh = false;
        isDownRefresh = false;
        // This registration pairs with the unregisterReceiver call in onDestroy, which uses the
        // same context.
        registReceiver();
        growDiaryPulltorefreshview = (PullToRefreshView)view.findViewById(R.id.grow_diary_pulltorefreshview);
        growDiaryPulltorefreshview.setOnHeaderRefreshListener(this);
        growDiaryPulltorefreshview.setOnFooterRefreshListener(this);
        growDiaryListView = (FloatingTitleListView)view.findViewById(R.id.grow_diary_ListView);
        growDiaryContentLayout = (RelativeLayout)view.findViewById(R.id.grow_diary_content_layout);
        growDiaryLoadingLayout = (RelativeLayout)view.findViewById(R.id.grow_diary_loading_layout);
        // The load-control helper receives the handler and DIARY_LOAD_MSG, and messages with that
        // code re-run initDiaryData.
        loadControlUtil = new LoadControlUtil(context,growDiaryContentLayout,growDiaryLoadingLayout,handler,DIARY_LOAD_MSG);
        diaryModel = new DiaryFragmentModel(context);
        diaryModel.addResponseListener(this);
        // The first load may use cached data; refresh and search paths switch caching off, and
        // every response turns it back on.
        diaryModel.setNeedCache(true);
    }
    private void initDiaryData() {
        intentMap.put("op",op);
        intentMap.put("startTime",startTime);
        intentMap.put("startID",startID);
        intentMap.put("searchStr",searchStr);
        // The flags must be set before StartRequest so that the model handles this request with
        // them.
        diaryModel.setIsClear(isClear);
        diaryModel.setIsSearch(isSearch);
        diaryModel.StartRequest(intentMap);
        // Cleared after each request so the map starts empty for its next use.
        intentMap.clear();
    }

    /**
     * Rebinds the list after data arrives and decides whether the footer can load more. Example: a
     * search returns 7 rows with seaNextDataList "1"; 7 is under the page size of 10, so nextData
     * becomes "0", the footer is removed and isComplete becomes true.
     */
    private void adapterChoose() {
        String nextData;
        if(isSearch) {
            nextData =  seaNextDataList;
        } else {
            nextData = nextDataList;
        }
        // Fewer than a full page means there is nothing more to load
        if(diaryModel.getList().size() < 10) {
            nextData = "0";
        }
        if("1".equals(nextData)) {
            growDiaryPulltorefreshview.showFooterView();
            isComplete = false;
        } else {
            growDiaryPulltorefreshview.removeFooterView();
            isComplete = true;
        }
        growDiaryListView.setWhichTitle("diary");
        // The adapter is created once; later calls reuse it with the model's current list.
        if(growDiaryAdapter == null) {
            growDiaryAdapter = new GrowDiaryAdapter(context, diaryModel.getList());
            growDiaryAdapter.setImageLoader(imageLoader, animateFirstListener);
            growDiaryListView.setAdapter(growDiaryAdapter);
        } else {
            growDiaryAdapter.updateList(diaryModel.getList());
        }
        // Reads the clicked row from the model's list by position and opens the detail activity
        // with that row's lid, uid and mytime.
        growDiaryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position,long id) {
                String itemId = diaryModel.getList().get(position).getLid();
                String uid = diaryModel.getList().get(position).getUid();
                String mytime = diaryModel.getList().get(position).getMytime();
                intentMap.put("id", itemId);
                intentMap.put("source", "GrowDiaryList");
                intentMap.put("uid", uid);
                intentMap.put("cateid", "1");
                intentMap.put("mytime", mytime);
                intentMap.put("rid", Constant.BID);
                // The cast requires context to be an Activity.
                xinerWindowManager.WindowIntentForWard((Activity)context, GrowDiaryDetailActivity.class, XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true, intentMap);
            }
        });
        // The floating-title listener is installed only once rows exist, because onScroll indexes
        // the model's list.
        if(diaryModel.getList()!=null && diaryModel.getList().size()>0) {
            growDiaryListView.setOnScrollListener(this);
        }
        
    }
    private void finishRefresh() {
        // isDownRefresh is checked first; when neither flag is set, as for the lazy load, prompt
        // reloads and searches, no spinner is closed.
        if(isDownRefresh) {
            growDiaryPulltorefreshview.onHeaderRefreshComplete();
        } else if(isUpRefresh) {
            growDiaryPulltorefreshview.onFooterRefreshComplete();
        }
    }
    
    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // Once the last page is known, a footer pull sends no request.
        if(!isComplete) {
            if(diaryModel.getList()!=null && diaryModel.getList().size() > 0) {
                // The oldest loaded row becomes the cursor for OP_OLD; with an empty list the
                // previous cursor values stay.
                startID = diaryModel.getList().get(diaryModel.getList().size() - 1).getLid();
                startTime = diaryModel.getList().get(diaryModel.getList().size() - 1).getMytime();
            }
            op = Constant.OP_OLD;
            isUpRefresh = true;
            isDownRefresh = false;
            isClear = false;
            diaryModel.setNeedCache(false);
            initDiaryData();
        }
    }
    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // The newest loaded row becomes the cursor for OP_NEW.
        if(diaryModel.getList() != null && diaryModel.getList().size() > 0) {
            startID = diaryModel.getList().get(0).getLid();
            startTime = diaryModel.getList().get(0).getMytime();
        }
        op = Constant.OP_NEW;
        isComplete = false;
        isUpRefresh = false;
        isDownRefresh = true;
        diaryModel.setNeedCache(false);
        // Outside search the pull sets isClear. During a search, preSearch already holds the
        // active query set by the receiver, so the equality holds and the pull only closes its
        // spinner without sending a request.
        if(!isSearch) {
            isClear = true;
        } else {
            if(searchStr.equals(preSearch)) {
                finishRefresh();
                return;
            }
        }
        initDiaryData();
    }
    
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result with data for the modify request code reloads the list from the top.
        if (data != null && resultCode == Activity.RESULT_OK) {
            if (requestCode == DIARY_FRAGMENT_MODIFY_BACK_CODE) {
                resetContent();
            }
        }
    }
    
    public void applyScrollListener() {
        // Called on every resume, with pauseOnScroll false and pauseOnFling true.
        growDiaryListView.setOnScrollListener(new PauseOnScrollListener(imageLoader, pauseOnScroll,pauseOnFling));
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(STATE_PAUSE_ON_SCROLL, pauseOnScroll);
        outState.putBoolean(STATE_PAUSE_ON_FLING, pauseOnFling);
    }
    
    /**
     * Reloads from the top with empty cursors, OP_NEW and isClear true. Both pull flags are off,
     * so a failure shows a load layer rather than a toast, and caching is switched off only when
     * rows already exist.
     */
    public void resetContent() {
        isDownRefresh = false;
        isUpRefresh = false;
        isClear = true;
        startID = "";
        startTime = "";
        nextDataList = "1";
        op = Constant.OP_NEW;
        if(diaryModel.getList() != null && diaryModel.getList().size() > 0) {
            diaryModel.setNeedCache(false);
        }
        initDiaryData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        context.unregisterReceiver(diaryRecevier);
    }
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        
    }
    /**
     * Chooses the floating date title from the formattime of the first visible row and of the row
     * after it. Out-of-range reads are caught: a missing first row leaves "0", and a missing next
     * row copies the first, so the last row keeps its title. Example: for rows dated A, A, B,
     * first visible 0 updates the title to A; first visible 1 sees A then B and moves the title
     * away.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        PauseOnScrollListener pauseOnScrollListener = new PauseOnScrollListener(imageLoader, pauseOnScroll,pauseOnFling);
        String firstTime = "0";
        String  nextTime ="0";
        try {
            firstTime = diaryModel.getList().get(firstVisibleItem).getFormattime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            nextTime = diaryModel.getList().get(firstVisibleItem+1).getFormattime();
        } catch (Exception e) {
            nextTime = firstTime;
            e.printStackTrace();
        }
        // Keep the floating date title in place while the next item shares its date, otherwise push it out
        if(!TextUtils.isEmpty(firstTime) && firstTime.equals(nextTime)) {
            ((FloatingTitleListView)(view)).updateTitle(firstTime);
        }else if(firstVisibleItem == 0){
            ((FloatingTitleListView)(view)).updateTitle(firstTime);
        }else{
            ((FloatingTitleListView)(view)).moveTitle();
        }        
    }
    
    /**
     * The list of shown URIs is static and synchronized, so every instance shares it and the
     * loader's threads can touch it; entries are never removed.
     */
    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
        
        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
        
        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                // The 500 ms fade runs only on the first completion for a URI; later loads of the
                // same URI display without it.
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }
     /**
      * Listens for three actions; onReceive treats any action that is neither prompt nor reinit as
      * a search request.
      */
     private void registReceiver() {
         IntentFilter intentFilter = new IntentFilter();
         intentFilter.addAction("cn.com.evrilor.diaryfragemnt");
         intentFilter.addAction("cn.com.whtxiner.prompt");
         intentFilter.addAction("cn.com.whtxiner.reinit_diary");
         context.registerReceiver(diaryRecevier, intentFilter);
    }
     
     /**
      * Returns to the unfiltered list with caching allowed. It matches the reinit broadcast except
      * that op stays empty instead of OP_NEW.
      */
     public void upDataRefresh() {
         op = "";
         startTime = "";
         startID = "";
         isSearch = false;
         searchStr = "";
         preSearch = "";
         isClear = false;
         diaryModel.setNeedCache(true);
         initDiaryData();
     }
     
     int mDownPos = -1 ;
     /**
      * Loads entries newer than the current first row with isClear set. Both pull flags are off,
      * so no spinner is closed and a failure shows a load layer.
      */
     protected void getPrompt() {
         if(diaryModel.getList() != null && diaryModel.getList().size() > 0) {
             startID = diaryModel.getList().get(0).getLid();
             startTime = diaryModel.getList().get(0).getMytime();
         }
         op = Constant.OP_NEW;
         isComplete = false;
         isUpRefresh = false;
         isDownRefresh = false;
         isClear = true;
         diaryModel.setNeedCache(false);
         initDiaryData();
     }
     boolean isHide = true;
     boolean isShow = true;
     private String preSearch = "";
     private BroadcastReceiver diaryRecevier = new BroadcastReceiver() {
        
        @Override
        public void onReceive(Context context, Intent intent) {
             if(intent != null && !TextUtils.isEmpty(intent.getAction())) {
                 if("cn.com.whtxiner.prompt".equals(intent.getAction())) {
                     getPrompt();
                 } else if("cn.com.whtxiner.reinit_diary".equals(intent.getAction())) {
                     op = Constant.OP_NEW;
                     startID = "";
                     startTime = "";
                     isClear = false;
                     isSearch = false;
                     searchStr = "";
                     preSearch = "";
                     diaryModel.setNeedCache(true);
                     initDiaryData();
                 } else {
                     // Search request: an empty query restores the cached diary list
                     searchStr = intent.getStringExtra("searchStr");
                     if(TextUtils.isEmpty(searchStr)) {
                         // Refills the model's list from getDiaryList without a request;
                         // adapterChoose then reads nextDataList because isSearch is now false.
                         diaryModel.getList().clear();
                         isSearch = false;
                         preSearch = "";
                         diaryModel.getList().addAll(diaryModel.getDiaryList());
                         adapterChoose();
                         loadControlUtil.loadLayer(1);
                     } else if(!searchStr.equals(preSearch)){
                         preSearch = searchStr;
                         op = "";
                         startTime = "";
                         startID = "";
                         isSearch = true;
                         diaryModel.setNeedCache(false);
                         initDiaryData();
                     }
                 }
             }    
        }
    };
    
     @SuppressLint("HandlerLeak")
     private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
             switch (msg.what) {
                case DIARY_LOAD_MSG:
                    initDiaryData();
                    break;
                case LAZY_LOADING_MSG:
                    initDiaryData();
                default:
                    break;
            }
        }
    };
    /**
     * Both failure kinds restore caching and close any open spinner. A pull-triggered request only
     * shows a toast; any other request switches the whole area to a load layer, code 2 when strMsg
     * is NetworkNotConnect and 4 for other errors.
     */
    @Override
    public void OnFailedResponse(int errorNo, String strMsg, String code)
            throws JSONException {
        if("NetworkNotConnect".equals(strMsg)) {
            if(!isUpRefresh && !isDownRefresh) {
                loadControlUtil.loadLayer(2);
            }  else {
                Utils.requestFailedToast(context, strMsg);
            }
        } else {
            if(!isUpRefresh && !isDownRefresh) {
                loadControlUtil.loadLayer(4);
            }  else {
                Utils.requestFailedToast(context, strMsg);
            }
        }
        diaryModel.setNeedCache(true);
        finishRefresh();
    }
    @Override
    public void OnSuccessResponse(String code) throws JSONException {
        // With rows, the next-page flags are copied from the model before adapterChoose reads
        // them. With no rows, search and the diary list each get their own empty-state text, and
        // the adapter is not rebound.
        if(diaryModel.getList()!=null && diaryModel.getList().size()>0) {
            nextDataList = diaryModel.getNextList();
            seaNextDataList = diaryModel.getSearchNextList();
            loadControlUtil.loadLayer(1);
            adapterChoose();
        } else {
            if(isSearch) {
                loadControlUtil.loadLayer(5, 0, "暂无搜索内容", "");
            } else {
                loadControlUtil.loadLayer(5, 0, "赶紧写篇日记", "让大家都来见证宝宝的成长");
            } 
        }
        diaryModel.setNeedCache(true);
        finishRefresh();
    }
     
 }
