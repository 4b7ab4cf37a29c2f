/*
 * Shows a paged, searchable list of class diary entries backed by a local cache and a server
 * request through ClassDiaryModel. The first time the fragment becomes visible, a 300 ms timer
 * posts LAZY_LOADING_MSG, and the handler then runs initFadeData, which shows cached rows or
 * starts a request. Every request goes through getClassDiaryInterfaceData, which packs the shared
 * fields op, startID, startTime, isClear and the search state into parameters. The model answers
 * through OnSuccessResponse or OnFailedResponse, which redraw the list and stop any pull
 * animation. Header pulls, broadcasts and search reset the paging cursor, while footer pulls
 * continue from the last loaded row.
 */
package cn.com.evrilor.baby_classpackage.fragment;

import android.annotation.SuppressLint;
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
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.com.selsabex.pull_to_refresh.PullToRefreshView;
import cn.com.evrilor.R;
import cn.com.evrilor.baby_classpackage.activity.ClassDiaryDetailActivity;
import cn.com.evrilor.baby_classpackage.adapter.AdapterClassDiary;
import cn.com.evrilor.baby_classpackage.model.ClassDiaryModel;
import cn.com.evrilor.baby_classpackage.protocol.ClassDiaryDB;
import cn.com.evrilor.in.ServerResponse;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.LoadControlUtil;
import cn.com.evrilor.utils.NewMsgUtil;
import cn.com.evrilor.utils.Utils;

import com.minerix.xiner.window.XinerWindowManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

/**
 * 功能描述：班级日记
 */
@SuppressLint("ValidFragment") public class ClassDiaryFragment extends Fragment implements
        PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener,ServerResponse{
    /**
     * Its header and footer refresh callbacks are this fragment's onHeaderRefresh and
     * onFooterRefresh.
     */
    private PullToRefreshView classDiaryPullToRefreshView;

    /**listView*/
    private ListView classDiaryListView;

    /** 加载页面*/
    private RelativeLayout loadingLayout;

    /** 内容页面 */
    private RelativeLayout contentLayout;
    
    /**
     * Built with the handler and LOAD_MSG; the LOAD_MSG case in handleMessage resets all paging
     * state and refetches from scratch.
     */
    private LoadControlUtil loadControlUtil;
    
    /**
     * The fragment reads and writes classDiaryList, nextDataList and cacheUtil on this model
     * directly, and the adapter is handed the same list reference.
     */
    private ClassDiaryModel classDiaryModel;

    private AdapterClassDiary adapter;

    /**窗口跳转管理*/
    private XinerWindowManager xinerWindowManager;

    /** 向上拉进行分辨 空为第一次加载 new为刷新*/
    private String op = "";

    /** 分页起始的id*/
    private String startID = "";

    /** 分页起始的时间*/
    private String startTime = "";

    /** 判断是否加载全部*/
    private boolean isComplete = false;

    /** 向下刷新*/
    private boolean isDownRefresh = false;

    /** 向上刷新*/
    private boolean isUpRefresh = false;

    /** 判断是否有缓存*/
    private boolean isHaveCache = false;
    
    /** 确定是否清除原有的缓存*/
    private String isClear = Constant.unClear;

    /** 搜索关键字*/
    private String searchContent = "";

    /** 判断是否搜索*/
    private boolean isSearch = false;  
    
    /**
     * Request code set on the window manager before opening the detail screen and matched again in
     * onActivityResult.
     */
    private final int HAVE_READ = 0;
    
    /** 重新加载 */
    private final int LOAD_MSG = 1;

    /** 延迟加载 */
    private final int LAZY_LOADING_MSG = 2;
    
    /**
     * Once created it is kept, so setUserVisibleHint schedules the lazy load at most once per
     * fragment instance.
     */
    private Timer timer;

    private TimerTask doing;

    /**
     * Comes from the constructor, or from getActivity in onCreateView; the receiver is registered
     * and unregistered through it.
     */
    private Context context = null;
    
    /** 构造函数*/
	public ClassDiaryFragment() {
	}

	public ClassDiaryFragment(Context context) {
		this.context = context;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_class_diary, null);
		if (context == null) {
			context = getActivity();
		}
		
		initView(v);
		return v;
	}
	
	/**
	 * The TimerTask runs on the Timer's own thread, so it only posts a message, and initFadeData
	 * runs in handleMessage on the handler's thread.
	 */
	@Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser) {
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
            timer.schedule(doing, 300);
        }
        super.setUserVisibleHint(isVisibleToUser);
    }
	
	private void initView(View v) {
		
		classDiaryPullToRefreshView = (PullToRefreshView) v.findViewById(R.id.class_diary_pulltorefreshview);
		classDiaryListView = (ListView) v.findViewById(R.id.class_diary_ListView);
		contentLayout = (RelativeLayout)v.findViewById(R.id.class_diary_content_layout);
		loadingLayout = (RelativeLayout)v.findViewById(R.id.class_diary_loading_layout);
		
        /* 添加刷新 */
		classDiaryPullToRefreshView.setOnHeaderRefreshListener(this);
		classDiaryPullToRefreshView.setOnFooterRefreshListener(this);
		// Listeners and the model's response listener are set here, before any request can be made
		// by the lazy load or a pull.
		loadControlUtil = new LoadControlUtil(context, contentLayout, loadingLayout, handler, LOAD_MSG);
		/** 数据Model*/
		classDiaryModel = new ClassDiaryModel(context);

		classDiaryModel.addResponseListener(this);
		/** 初始化window弹出单例*/
		xinerWindowManager = XinerWindowManager.create(context);
		/** 接受一个广播，让其自动刷新*/
		registReceiver();
	}
	
	/** 初始化数据*/
    private void initFadeData() {
        NewMsgUtil newMsgUtil = new NewMsgUtil(context);
        // A non-empty count other than "0" forces a server fetch even when cached rows exist. For
        // example, "3" fetches from the server, while "0" with 5 cached rows shows the cache.
        String classDiaryNum = newMsgUtil.getNewMsg(15, Constant.BID, "1");
        if (!TextUtils.isEmpty(classDiaryNum) && !"0".equals(classDiaryNum)) {
			loadControlUtil.loadLayer(0);
			isUpRefresh = false;
			isDownRefresh = false;
            getClassDiaryInterfaceData();
        } else {
            /** 优先获取缓存中的数据 */
            getCache();
            if (isHaveCache) {
                loadControlUtil.loadLayer(1);
                refreshAdapter();
            } else {
                /** 若是没有缓存，就取数据，反之不需要*/
                loadControlUtil.loadLayer(0);
                isUpRefresh = false;
                isDownRefresh = false;
                getClassDiaryInterfaceData();
            }
            
        }
        
        // The count is cleared on both paths, so a later visible hint or broadcast does not
        // refetch for the same messages.
        newMsgUtil.ClearMessage(15, Constant.BID, "1");
    }
    
    /** 获取缓存中的数据*/
    private void getCache() {
        if (classDiaryModel.classDiaryList != null) {
            // The old list is emptied, but the field is then replaced by a new list object, which
            // is why refreshAdapter hands the current list to the adapter again.
            classDiaryModel.classDiaryList.clear();
        }
        ClassDiaryDB classDiaryDB = new ClassDiaryDB();
        String where = "code=" + Utils.quote(Constant.BID + Constant.UID);
        classDiaryModel.classDiaryList = (List<ClassDiaryDB>) classDiaryModel.cacheUtil.getCacheForWhere(ClassDiaryDB.class, classDiaryDB, where);
        if (classDiaryModel.classDiaryList != null && classDiaryModel.classDiaryList.size() > 0) {
            // The last cached row's lid and time become the paging cursor, so a footer pull asks
            // for rows after what is already shown.
            startID = classDiaryModel.classDiaryList.get(classDiaryModel.classDiaryList.size() - 1).getLid();
            startTime = classDiaryModel.classDiaryList.get(classDiaryModel.classDiaryList.size() - 1).getTime();
            isHaveCache = true;
            /**缓存中有数据，数据是可以继续向上滑动的*/
            classDiaryModel.nextDataList = "1"; 
        } else {
            isHaveCache = false;
            // An empty list instead of null lets refreshAdapter, LOAD_MSG and onFooterRefresh call
            // size() and clear() safely.
            classDiaryModel.classDiaryList = new ArrayList<ClassDiaryDB>();
        }

    }
    
    
    /** 处理重新加载和延迟加载的消息*/
    @SuppressLint("HandlerLeak") private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case LOAD_MSG:
                    // A full reload: the cursor is cleared, isClear is set, and the in-memory rows
                    // are emptied before the request goes out.
                    op = "";
                    isDownRefresh = false;
                    isUpRefresh = false;
                    startID = "";
                    startTime = "";
                    isClear = Constant.isClear;
                    classDiaryModel.classDiaryList.clear();
                    getClassDiaryInterfaceData();
                    break;
                case LAZY_LOADING_MSG:
                    initFadeData();
                    break;
            }
        }
    };
    
    /**  获取网络数据 */
    private void getClassDiaryInterfaceData() {
		// Layer 0 is shown only for requests not started by a pull gesture; pulls keep the list on
		// screen and use the PullToRefreshView's own header or footer.
		if (!isDownRefresh && !isUpRefresh) {
			loadControlUtil.loadLayer(0);
		}
        
        Map<String, Object> param = new HashMap<String, Object>();
        String isSearchStr;
        if (isSearch) {
            // The search flag is sent as the string "1" or "0".
            isSearchStr = "1";
        } else {
            isSearchStr = "0";
        }
        param.put("isSearch", isSearchStr);
        param.put("searchContent", searchContent);
        param.put("op", op);
        param.put("startID", startID);
        param.put("startTime", startTime);
        param.put("isClear", isClear);
        classDiaryModel.StartRequest(param);
    }

    @Override public void OnFailedResponse(int errorNo,String strMsg, String code) throws JSONException {
        // "NetworkNotConnect" picks layer 2. Otherwise code "0" picks layer 5 with the server
        // message, and any other code picks layer 4.
        if ("NetworkNotConnect".equals(strMsg)) {
			loadControlUtil.loadLayer(2);
        } else {
            /** 显示数据为空的页面*/
	        if (code.equals("0")) {
	        	loadControlUtil.loadLayer(5, 0, strMsg, "");
	        } else {
	        	loadControlUtil.loadLayer(4);
	        }
        }
        
        // Runs on every failure path so a header or footer animation stops even when the request
        // fails.
        finishRefresh();
    }


    @Override public void OnSuccessResponse(String code) throws JSONException {
        // An empty result turns paging off and shows layer 5 with a fixed no-data text instead of
        // the list.
        if (classDiaryModel.classDiaryList == null|| classDiaryModel.classDiaryList.size() == 0) {
            classDiaryModel.nextDataList = "0";
            loadControlUtil.loadLayer(5, 0, "暂无数据", "");
        } else {
        	refreshAdapter();
        }
        finishRefresh();
    }

    private void refreshAdapter() {
		// Fewer than 10 rows means there is no next page, whatever the model says. For example, 7
		// rows set "0": the footer is removed and isComplete becomes true, so footer pulls are
		// ignored. With 10 rows and "1", the footer stays.
		if (classDiaryModel.classDiaryList.size() < 10) {
            classDiaryModel.nextDataList = "0";
        }

		if ("1".equals(classDiaryModel.nextDataList)) {
            classDiaryPullToRefreshView.showFooterView();
            isComplete = false;
        } else {
            classDiaryPullToRefreshView.removeFooterView();
            isComplete = true;
        }
		
		// The adapter is created once. Later calls pass the current list object through
		// upDataList, because getCache can swap that object.
		if (adapter == null) {
	        adapter = new AdapterClassDiary(context, classDiaryModel.classDiaryList);
	        classDiaryListView.setAdapter(adapter);
	        classDiaryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	
	            @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	                Map<String, Object> map = new HashMap<String, Object>();
	                // The row index is sent as a string, and upData parses it back, so it must
	                // stay an index into classDiaryList.
	                map.put("position", position + "");
	                map.put("activityStr", "ClassDiary");
	                map.put("id", classDiaryModel.classDiaryList.get(position).getLid());
	                map.put("status", classDiaryModel.classDiaryList.get(position).getReadstatus());
	                xinerWindowManager.setRequestCode(HAVE_READ);
	                xinerWindowManager.WindowIntentForWard(getActivity(), ClassDiaryDetailActivity.class,
	                        XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true, map);
	            }
	        });
		} else {
			adapter.upDataList(classDiaryModel.classDiaryList);
		}
        loadControlUtil.loadLayer(1);
	}

	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case HAVE_READ:
                // HAVE_READ with null data returns without calling super. With non-null data there
                // is no break, so control falls into default and calls super.
                if (data == null) {
                    return;
                }
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /** 搜索 */
    public void search(String searchStr, boolean isSearch) {
    	/** 搜索 */
        op = "new";
        startID = "";
        startTime = "";
        isClear = Constant.isClear;
        // An empty search string clears searchContent, but isSearch still takes the caller's
        // value. isDownRefresh and isUpRefresh are left as they were, so they still decide the
        // loading layer and which animation finishRefresh stops.
        if (!TextUtils.isEmpty(searchStr)) {
            this.searchContent = searchStr;
            this.isSearch = isSearch;
        } else {
            searchContent = "";
            this.isSearch = isSearch;
        }
        getClassDiaryInterfaceData();
        Utils.hideKeyboard(context);
        
    }
    
    /** 点击取消搜索 */
    public void cancelSearch(boolean isSearch, String isRefresh) {
    	/** 标识为取消搜索 */
        if ("0".equals(isRefresh)) {
            op = "new";
            startID = "";
            startTime = "";
            isClear = Constant.isClear;
            this.isSearch = isSearch;
            getClassDiaryInterfaceData();
            Utils.hideKeyboard(context);
            
        }
    }

    private void finishRefresh() {
		// The down flag is checked first. If neither flag is set, as in a lazy or LOAD_MSG load,
		// nothing is stopped.
		if (isDownRefresh) {
			/** 结束刷新*/
			classDiaryPullToRefreshView.onHeaderRefreshComplete();
		} else if (isUpRefresh) {
			/** 结束刷新*/
			classDiaryPullToRefreshView.onFooterRefreshComplete();
		}
	}
    
    /** 设置已读*/
    public void upData(Map<String, Object> map) {
        // The map must carry "position" as written by the item click listener, and the adapter
        // must already exist.
        int position = Integer.parseInt(String.valueOf(map.get("position")));
        ClassDiaryDB classDiaryDB = new ClassDiaryDB();
        classDiaryModel.classDiaryList.get(position).setReadstatus("1");
        // This row object carries only the read status, so updataCache changes that field on the
        // cached row whose lid matches.
        classDiaryDB.setReadstatus("1");
        String lid = classDiaryModel.classDiaryList.get(position).getLid();
        String where = "lid=" + Utils.quote(lid);
        classDiaryModel.cacheUtil.updataCache(classDiaryDB, where);

        adapter.upDataList(classDiaryModel.classDiaryList);
    }
    
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		/** 向上划瞬时获取数据 */
        if (!isComplete) {
            // Only acts while more pages remain. It reads the cursor from the last row, so the
            // list must be non-empty, because get(size() - 1) throws on an empty list.
            op = Constant.OP_OLD;
            
            isDownRefresh = false;
			isUpRefresh = true;
            startID = classDiaryModel.classDiaryList.get(classDiaryModel.classDiaryList.size() - 1).getLid();
            startTime = classDiaryModel.classDiaryList.get(classDiaryModel.classDiaryList.size() - 1).getTime();
            isClear = Constant.unClear;
            getClassDiaryInterfaceData();
        }
		
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		/** 下拉刷新*/
        op = Constant.OP_NEW;
        
        isDownRefresh = true;
		isUpRefresh = false;
        startID = "";
        startTime = "";
        isClear = Constant.isClear;
        getClassDiaryInterfaceData();
	}
	
	private BroadcastReceiver receiver = new BroadcastReceiver() {
        /** 接收的 intent */
        @Override public void onReceive(Context context, Intent intent) {
            // The filter admits only one action, so any intent with a non-empty action triggers
            // the new-message check.
            if (intent != null && !TextUtils.isEmpty(intent.getAction())) {
                getPrompt();
            }
        }
    };

    private void registReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.com.whtxiner.prompt");
        context.registerReceiver(receiver,filter);
    }

    /** 接收广播刷新*/
    protected void getPrompt() {
        NewMsgUtil newMsgUtil = new NewMsgUtil(context);
        // This is the same counter initFadeData reads. A refresh runs as if the header were
        // pulled, so finishRefresh later calls onHeaderRefreshComplete.
        String num = newMsgUtil.getNewMsg(15, Constant.BID, "1");
        if (!TextUtils.isEmpty(num) && !"0".equals(num)) {
            op = Constant.OP_NEW;
			isDownRefresh = true;
			isUpRefresh = false;
            startID = "";
            startTime = "";
            isClear = Constant.isClear;
            getClassDiaryInterfaceData();
            // The count is cleared as soon as the request starts, not when it succeeds.
            newMsgUtil.ClearMessage(15, Constant.BID, "1");
        }
    }
    
    @Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with registReceiver in initView and uses the same context field, so that field
		// must still hold the context the receiver was registered on.
		context.unregisterReceiver(receiver);
	}
}
