/*
 * Shows a class's photo albums in a grid with pull-down refresh and pull-up paging. Items come
 * from a local cache or from ClassPhotoAlbumModel. The first time the fragment becomes visible, a
 * one-shot timer posts to the handler. The handler then reads the cache, checks a new-message
 * value, and either shows the cached list or asks the model for data. The model reports back
 * through OnSuccessResponse or OnFailedResponse, which update the adapter and load layer and then
 * stop any running refresh animation. Header and footer pulls, search, cancelled search and a
 * broadcast receiver each set the shared fields op, startID, startTime, isClear and isSearch
 * before getClassPhotoAlbumInterfaceData sends them as request parameters.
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
import cn.com.evrilor.baby_classpackage.activity.ClassPhotoAlbumDetailActivity;
import cn.com.evrilor.baby_classpackage.adapter.AdapterClassPhotoAlbum;
import cn.com.evrilor.baby_classpackage.model.ClassPhotoAlbumModel;
import cn.com.evrilor.baby_classpackage.protocol.ClassPhotoAlbumDB;
import cn.com.evrilor.in.ActivityInterface;
import cn.com.evrilor.in.ServerResponse;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.LoadControlUtil;
import cn.com.evrilor.utils.NewMsgUtil;
import cn.com.evrilor.utils.Utils;

import com.minerix.xiner.bitmap.core.ImageLoader;
import com.minerix.xiner.window.XinerWindowManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

//班级相册
@SuppressLint("ValidFragment")
public class ClassPhotoAlbumFragment extends Fragment implements ActivityInterface, PullToRefreshView.OnHeaderRefreshListener,
        PullToRefreshView.OnFooterRefreshListener, ServerResponse {

    // 获取图片帮助类
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    // 短连接接口
    private ClassPhotoAlbumModel classPhotoAlbumModel;
    // 相册适配器
    private AdapterClassPhotoAlbum adapter;
    // 请求方式 首次加载：空 下拉刷新：new 上拉加载：old
    private String op = "";
    // 最后一条的ID
    private String startID = "";
    // 最后一条的时间
    private String startTime = "";
    // 是否为最后一页 true是 false否
    private boolean isComplete = false;
    // 是否是下拉刷新
    private boolean isDownRefresh = false;
    // 是否是上拉加载
    private boolean isUpRefresh = false;
    // 是否重新定位置顶
    private String isClear = Constant.unClear;
    
    // 下拉刷新控件
    private PullToRefreshView photoAlbumPullToRefreshView;
    // 相册对象
    private GridView photoAlbumGridView;
    // 缓冲管理层
    private LoadControlUtil loadControlUtil;
    // 加载
    private RelativeLayout contentLayout, loadingLayout;
    // 主界面最外层xml
    private View view;
    // 是否有缓存
    private boolean isHaveCache = false;
    // 进行判断图片大于0
    private int piccount = 0;
    // 定时器
    private Timer timer;
    // 定时任务
    private TimerTask doing;
    /**
     * Set by the one-argument constructor or, if still null, from getActivity() in onCreateView;
     * used for the model, the receiver, toasts and opening the detail screen.
     */
    private Context context;
    // 加载首页数据标示
    private final int LOAD_MSG = 1;
    /**
     * LAZY_LOADING_MSG is posted from the timer thread; LOAD_MSG is handed to LoadControlUtil
     * together with this handler.
     */
    private final int LAZY_LOADING_MSG = 2;

    
    /**
     * 监听搜索情况
     */
    private String searchContent = "";
    /**
     * Chooses "1" or "0" for the isSearch request parameter and which empty-state text
     * OnSuccessResponse shows.
     */
    private boolean isSearch = false;


    /******************* 窗口管理器 *******************/
    private XinerWindowManager xinerWindowManager;


	/**
	 * Lets the timer thread hand work back to the thread that created the fragment, so view and
	 * model calls run there rather than on the Timer thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case LOAD_MSG:
                	// Clears op, startID and startTime so the request is a first load with no
                	// paging cursor, and sets isClear.
                	op="";
        			startID="";
        			startTime="";
        			isClear=Constant.isClear;
                    getClassPhotoAlbumInterfaceData();
                    break;
                case LAZY_LOADING_MSG:
                    initFadeData();
                    break;
                default:
                    break;
            }
        }
    };
	
	
    
    /**
     * Needed when the framework re-creates the fragment without arguments; context is then filled
     * from getActivity() in onCreateView.
     */
    public ClassPhotoAlbumFragment(){
    }
    
    public ClassPhotoAlbumFragment(Context context){
    	this.context = context;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_class_photo_album, null);
        if (context == null) {
        	context = getActivity();
        }
        initView();
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The timer is created once and never reset to null, so only the first visible event
        // schedules the lazy load; later ones return here.
        if (isVisibleToUser) {// fragment可见，进行UI和数据的加载
            if (timer != null) {
                return;
            }
            timer = new Timer();
            doing = new TimerTask() {
                @Override
                public void run() {
                    handler.sendEmptyMessage(LAZY_LOADING_MSG);
                }
            };
            // Runs once after 300 ms on the Timer's own thread, which is why it only posts a
            // message instead of touching views.
            timer.schedule(doing, 300);
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void initView() {
    	
    	//窗口管理器
		xinerWindowManager=XinerWindowManager.create(context);
    	
        photoAlbumPullToRefreshView = (PullToRefreshView) view.findViewById(R.id.fragment_class_photo_album_pullToRefreshView);
        photoAlbumGridView = (GridView) view.findViewById(R.id.fragment_class_photo_album_gridView);
        contentLayout = (RelativeLayout) view.findViewById(R.id.fragment_class_photo_album_content_layout);
        loadingLayout = (RelativeLayout) view.findViewById(R.id.fragment_class_photo_album_loading_layout);
        // Load layers used in this class: 0 before requests, 1 once data is shown, 2 for no
        // network, 4 for other failures, and 5 with a message text.
        loadControlUtil = new LoadControlUtil(context, contentLayout, loadingLayout, handler, LOAD_MSG);

        // 下拉刷新和上拉加载
        photoAlbumPullToRefreshView.setOnHeaderRefreshListener(this);
        photoAlbumPullToRefreshView.setOnFooterRefreshListener(this);

        // 相册数据模型
        classPhotoAlbumModel = new ClassPhotoAlbumModel(context);
        // Registers this fragment so the model's results arrive in OnSuccessResponse and
        // OnFailedResponse.
        classPhotoAlbumModel.addResponseListener(this);
        // Registered here and unregistered in onDestroy.
        registReceiver();
    }

    /**
     * The cache is read first, so isHaveCache, startID and startTime reflect the cached list
     * before the branch below decides what to do.
     */
    private void initFadeData() {
		//读取本地缓存数据
		getCache();
		//是否有更新数据
		NewMsgUtil newMsgUtil = new NewMsgUtil(context);

		String actPhoto=newMsgUtil.getNewMsg(25, Constant.BID, "1");
		// A non-empty value other than "0" forces a server request even when a cache exists.
		// startID and startTime still hold the last cached item's values from getCache.
		if(!TextUtils.isEmpty(actPhoto) && !"0".equals(actPhoto)){
			loadControlUtil.loadLayer(0);
			isUpRefresh = false;
			isClear=Constant.isClear;
			isDownRefresh = false;
			getClassPhotoAlbumInterfaceData();
		}else{
			if (isHaveCache) {
	            loadControlUtil.loadLayer(1);
	            refreshAdapter();
			}else{ 
	            loadControlUtil.loadLayer(0);
	            isUpRefresh = false;
				isDownRefresh = false;
	            getClassPhotoAlbumInterfaceData();
			}
        }
		// Cleared after either branch, so one pending value triggers only one forced reload.
		newMsgUtil.ClearMessage(25, Constant.BID, "1");
	}

    /**
     * 获得缓存方法
     */
    private void getCache() {
        // 数据集合为空清空
        if (classPhotoAlbumModel.classPhotoAlbumList != null)
        	classPhotoAlbumModel.classPhotoAlbumList.clear();
        ClassPhotoAlbumDB classPhotoAlbumDB = new ClassPhotoAlbumDB();
        // The cache key joins BID and UID, so each such pair has its own cached album list.
        String where = "code=" + Utils.quote(Constant.BID + "" + Constant.UID);
        classPhotoAlbumModel.classPhotoAlbumList = (List<ClassPhotoAlbumDB>) classPhotoAlbumModel.cacheUtil.getCacheForWhere(ClassPhotoAlbumDB.class, classPhotoAlbumDB, where);

        if (classPhotoAlbumModel.classPhotoAlbumList != null && classPhotoAlbumModel.classPhotoAlbumList.size() > 0) {
            // The last item becomes the paging cursor: with 3 cached albums, index 2's lid and
            // time become startID and startTime.
            startID = classPhotoAlbumModel.classPhotoAlbumList.get(classPhotoAlbumModel.classPhotoAlbumList.size() - 1).getLid();
            startTime = classPhotoAlbumModel.classPhotoAlbumList.get(classPhotoAlbumModel.classPhotoAlbumList.size() - 1).getTime();
            isHaveCache = true;
            // Assumes more pages may exist; refreshAdapter changes this to "0" when fewer than 10
            // albums are held.
            classPhotoAlbumModel.nextDataList = "1";
        } else {
            isHaveCache = false;
            // Replaced with an empty list so later size() and clear() calls always have a list to
            // work on.
            classPhotoAlbumModel.classPhotoAlbumList = new ArrayList<ClassPhotoAlbumDB>();
        }
    }

    @Override
    public void OnFailedResponse(int id, String strMsg, String code) throws JSONException {
        // Three outcomes: no network gives layer 2, code "0" shows the server's message in layer
        // 5, and any other code gives layer 4.
        if ("NetworkNotConnect".equals(strMsg)) {
            loadControlUtil.loadLayer(2);
        } else {
            if (code.equals("0")) {
                loadControlUtil.loadLayer(5, 0, strMsg, "");
            } else {
                loadControlUtil.loadLayer(4);
            }
        }
        // Stops whichever pull spinner started this request, if any.
        finishRefresh();
    }

    @Override
    public void OnSuccessResponse(String code) throws JSONException {
        // Reads the list the model filled before calling back; an empty list is treated as the end
        // of the data.
        if (classPhotoAlbumModel.classPhotoAlbumList != null && classPhotoAlbumModel.classPhotoAlbumList.size() != 0) {
            refreshAdapter();
            loadControlUtil.loadLayer(1);
        } else {
        	// With no results, the footer is removed and isComplete is set, so onFooterRefresh
        	// ignores further pulls.
        	classPhotoAlbumModel.nextDataList = "0";
        	photoAlbumPullToRefreshView.removeFooterView();
        	isComplete = true;
            if (isSearch)
                loadControlUtil.loadLayer(5, 0, "无搜索结果", "");
            else
                loadControlUtil.loadLayer(5, 0, "暂无数据", "");
        }
        finishRefresh();
    }

    // 加载数据
    private void getClassPhotoAlbumInterfaceData() {
        // Only requests not started by a pull show the full loading layer; pulls keep their own
        // spinner.
        if (!isDownRefresh && !isUpRefresh)
            loadControlUtil.loadLayer(0);
        Map<String, Object> param = new HashMap<String, Object>();
		// All paging state travels in the request. After a footer pull, for example, op is OP_OLD,
		// startID and startTime are the last item's, and isClear is unClear.
		String isSerStr="0";
		if(isSearch){
			isSerStr="1";
		}
    	param.put("isSearch", isSerStr);
		param.put("wd",searchContent);
        param.put("op", op);
        param.put("startID", startID);
        param.put("startTime", startTime);
        param.put("isClear", isClear);
        classPhotoAlbumModel.StartRequest(param);
    }
    
    // 更新适配器里面数据
    private void refreshAdapter() {
		// Page-size threshold of 10: a list of 7 sets nextDataList to "0", which removes the
		// footer and sets isComplete. With 10 or more items, the model's value decides.
		if (classPhotoAlbumModel.classPhotoAlbumList.size() < 10){
			classPhotoAlbumModel.nextDataList = "0";
        }
        if ("1".equals(classPhotoAlbumModel.nextDataList)) {
        	photoAlbumPullToRefreshView.showFooterView();
			isComplete=false;
		} else {
			photoAlbumPullToRefreshView.removeFooterView();
			isComplete=true;
		}
        // The adapter is built once. Later calls pass the current list to upDateList, because
        // getCache can replace the list object.
        if (adapter == null) {
            adapter = new AdapterClassPhotoAlbum(context, classPhotoAlbumModel.classPhotoAlbumList, imageLoader);
            photoAlbumGridView.setAdapter(adapter);
            photoAlbumGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Utils.isFastDoubleClick filters repeated taps so one album is not opened
                    // twice.
                    if (!Utils.isFastDoubleClick()) {
                        // The picture count arrives as a string; a value of 0 shows a toast
                        // instead of opening the album.
                        piccount = Integer.parseInt(classPhotoAlbumModel.classPhotoAlbumList.get(position).getPiccount());
                        if (piccount != 0) {
                        	Map<String, Object> map = new HashMap<String, Object>();
                    		map.put("photoId",classPhotoAlbumModel.classPhotoAlbumList.get(position).getLid());
                    		map.put("photoName",classPhotoAlbumModel.classPhotoAlbumList.get(position).getTitle());
                    		// Opens the detail screen with the album's lid as photoId and its
                    		// title as photoName; context must be an Activity for this cast.
                    		xinerWindowManager.WindowIntentForWard((Activity) context, ClassPhotoAlbumDetailActivity.class, XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true, map);
                        } else {
                            Utils.showToast(context, R.string.now_have_no_activity_photo_str);
                        }
                    }
                }
            });
        } else {
            adapter.upDateList(classPhotoAlbumModel.classPhotoAlbumList);
        }
    }

    private BroadcastReceiver actPhotoRecevier = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only this broadcast action is handled.
            if (intent != null && !TextUtils.isEmpty(intent.getAction()) && "cn.com.whtxiner.prompt".equals(intent.getAction())) {//action参数
            	NewMsgUtil newMsgUtil = new NewMsgUtil(context);
            	String classsysc=newMsgUtil.getNewMsg(25, Constant.BID, "1");
            	// Same new-message check as initFadeData. The cursor is reset with op OP_NEW, both
            	// pull flags are cleared so the loading layer shows, and then the value is
            	// cleared.
            	if (!TextUtils.isEmpty(classsysc) && !"0".equals(classsysc)) {
            		startID = "";
        			startTime = "";
            		op=Constant.OP_NEW;
            		isHaveCache=false;
            		isComplete=false;
            		isUpRefresh=false;
            		isDownRefresh=false;
            		isClear=Constant.isClear;
                	getClassPhotoAlbumInterfaceData();
                	newMsgUtil.ClearMessage(25, Constant.BID, "1");
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registReceiver, called from initView.
        context.unregisterReceiver(actPhotoRecevier);
    }

    // 搜索接口
    public void search(String searchStr, boolean isSearch) {
    	// A search restarts paging with op "new". An empty searchStr clears searchContent, but
    	// isSearch is still taken from the argument.
    	op = "new";
		startID="";
		startTime="";
    	if (!TextUtils.isEmpty(searchStr)) {
			this.searchContent = searchStr;
			this.isSearch = isSearch;
			
		} else {
			this.searchContent = "";
			this.isSearch = isSearch;
		}
		Utils.hideKeyboard(context);
		// The old results are removed before the request, so the list holds nothing until the
		// response arrives.
		classPhotoAlbumModel.classPhotoAlbumList.clear();
		isClear=Constant.isClear;
		getClassPhotoAlbumInterfaceData();
    }

	// 取消搜索
    public void cancelSearch(boolean isSearch,String isRefresh) {
    	// Reloads only when isRefresh is "0"; any other value leaves all state, including
    	// isSearch, unchanged.
    	if ("0".equals(isRefresh)) {
			Utils.hideKeyboard(context);
			op = "new";
			startID = "";
			startTime = "";
			this.isSearch = isSearch;
			isClear=Constant.isClear;
			getClassPhotoAlbumInterfaceData();
		}
	}
    
    
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// 上拉加载
		if (!isComplete) {
			op = Constant.OP_OLD;
			isDownRefresh = false;
			isUpRefresh = true;
			startID=classPhotoAlbumModel.classPhotoAlbumList.get(classPhotoAlbumModel.classPhotoAlbumList.size()-1).getLid();
			startTime=classPhotoAlbumModel.classPhotoAlbumList.get(classPhotoAlbumModel.classPhotoAlbumList.size()-1).getTime();
			isClear=Constant.unClear;
			getClassPhotoAlbumInterfaceData();
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// 下拉刷新
		op = Constant.OP_NEW;
		isDownRefresh = true;
		isUpRefresh = false;
		startID="";
		startTime="";
		isClear=Constant.isClear;
		getClassPhotoAlbumInterfaceData();
	}
	
	/**
	 * When neither flag is set, as after a search or a broadcast reload, no refresh control is
	 * told to finish.
	 */
	private void finishRefresh() {
		if (isDownRefresh) {
			photoAlbumPullToRefreshView.onHeaderRefreshComplete();
		} else if (isUpRefresh) {
			photoAlbumPullToRefreshView.onFooterRefreshComplete();
		}
	}

	@Override
	public void initData() {
		
	}
	
	private void registReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("cn.com.whtxiner.prompt");
		context.registerReceiver(actPhotoRecevier, intentFilter);
	}
}
