/*
 * Shows kindergartens near the user's current location as a list, with keyword search, a map view,
 * a detail or voting page for each row, and binding to a kindergarten triggered by a broadcast.
 * onCreate runs initView, which reads the intent parameters, wires the views, creates the model
 * with this activity as its response listener and registers the receiver, and then initData, which
 * shows the loading layer and starts location. Each location fix stores lat/lng and sends a
 * request through the model, which calls back OnSuccessResponse or OnFailedResponse to fill the
 * list or show an empty or error layer. Searching changes searchStr, isSearch and isClear and then
 * sends the same request again. The single handler is shared by the progress dialog,
 * LoadControlUtil and the common dialog.
 */
package cn.com.evrilor.baby_kindergarten.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.evrilor.BaseActivity;
import cn.com.evrilor.R;
import cn.com.evrilor.baby_kindergarten.adapter.ChooseNearGartenAdapter;
import cn.com.evrilor.baby_kindergarten.model.ChooseBindingKingderGartenModel;
import cn.com.evrilor.in.ActivityInterface;
import cn.com.evrilor.in.ServerResponse;
import cn.com.evrilor.utils.CommonDialog;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.LoadControlUtil;
import cn.com.evrilor.utils.MyProgressDialog;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.Utils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.minerix.xiner.bitmap.core.ImageLoader;
import com.minerix.xiner.bitmap.core.display.FadeInBitmapDisplayer;
import com.minerix.xiner.bitmap.core.listener.ImageLoadingListener;
import com.minerix.xiner.bitmap.core.listener.PauseOnScrollListener;
import com.minerix.xiner.bitmap.core.listener.SimpleImageLoadingListener;
import com.minerix.xiner.uibind.ViewInject;
import com.minerix.xiner.uibind.XinerActivity;
import com.minerix.xiner.window.XinerWindowManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class ChooseKinderGartenActivity extends BaseActivity implements ActivityInterface,
        TextView.OnEditorActionListener, ServerResponse{
    /**
     * Bundle keys under which onSaveInstanceState stores the two pause flags and
     * onRestoreInstanceState reads them back.
     */
    protected static final String STATE_PAUSE_ON_FLING = "STATE_PAUSE_ON_FLING";
    protected static final String STATE_PAUSE_ON_SCROLL = "STATE_PAUSE_ON_SCROLL";
    @ViewInject(id = R.id.title_main_textView)
    private MyTextView title;
    @ViewInject(id = R.id.choose_kindergarden_search_placeholder)
    private RelativeLayout searchPlaceHolderLayout;
    @ViewInject(id = R.id.search_editText)
    private EditText searchBox;
    @ViewInject(id = R.id.search_editText_layout)
    private RelativeLayout search_editText_layout;
    @ViewInject(id = R.id.choose_kindergarden_listView, itemClick = "chooseKinderGartenItemClick")
    private ListView kindergardenListView;
    @ViewInject(click = "chooseKinderGartenClick", id = R.id.title_left_imageButton)
    private ImageButton backButton;
    @ViewInject(click = "chooseKinderGartenClick", id = R.id.title_right_imageButton)
    private ImageButton mapButton;
    @ViewInject(click = "chooseKinderGartenClick", id = R.id.title_right_textButton)
    private MyTextView cancelButton;
    @ViewInject(click = "chooseKinderGartenClick", id = R.id.search_button)
    private MyTextView affirmSearch;
    @ViewInject(click = "chooseKinderGartenClick", id = R.id.title_right_before_imageButton)
    private ImageButton titleSearchButton;
    @ViewInject(id = R.id.choose_kindergarten_search_layout)
    private RelativeLayout searchLayout;
    @ViewInject(click = "chooseKinderGartenClick", id = R.id.search_background)
    private LinearLayout searchBackground;
    @ViewInject(id = R.id.choose_kindergarten_content_layout)
    private  RelativeLayout contentLayout;
    @ViewInject(id = R.id.choose_kindergarten_loading_layout)
    private  RelativeLayout loadingLayout;
    private XinerWindowManager xinerWindowManager;
    private ChooseNearGartenAdapter gartenAdpater;
    //photo
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Passed to PauseOnScrollListener in applyScrollListener; kept across recreation through the
     * saved-state bundle.
     */
    protected boolean pauseOnScroll = false; // or true
    protected boolean pauseOnFling = true; // or false
    /**
     * A single listener instance is handed to the adapter so that each image fades in only the
     * first time its URI is shown.
     */
    protected ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
    private ChooseBindingKingderGartenModel chooseModel;
    /**
     * True when the last search had non-empty text; it is sent with the request and decides which
     * empty-list message showNullData shows.
     */
    private boolean isSearch = false;
    /**
     * Starts true so the first response replaces the list; searchKinderGarten sets it to true
     * again, and getNearKindergartenData resets it to false after each request.
     */
    private boolean isClear = true;
    private  String searchStr;
    private LoadControlUtil loadControlUtil;
    /**
     * Filled from the intent in initView; the receiver compares it with a row's id to detect that
     * the row is already bound. String.valueOf turns a missing entry into the text "null".
     */
    private String nurseryid = "";
    //定位功能
    private LocationClient locationClient = null;
    private LocationListenner locListener = new LocationListenner();
    /**
     * Boxed and null until the first location fix, so a request sent before then carries null
     * coordinates.
     */
    private Double lat;
    private Double lng;
    private final String COOR_TYPE_09LL = "bd09ll";
    private String relation;//隶属
    private String boxnum;//自动绑定序列号
    private String bname;//昵称
    /**
     * Row index of the last tapped unbound kindergarten, kept so onActivityResult updates the same
     * row when the vote page returns.
     */
    private int mPosition = 0;
    /**
     * Request code for the vote page; it shares the value 4 with HAVE_MSG, but one is an activity
     * request code and the other a handler message code, so they never meet.
     */
    private final int VOTE_BACK_CODE = 4;
    private final int CHOOSE_KINGDERGARTEN_SHOW_PROGRESS = 1;
    private final int CHOOSE_KINGDERGARTEN_REMOVE_PROGRESS = 2;
    /**
     * Passed to CommonDialog as its message code; the handler's switch has no branch for 3, so
     * such a message does nothing here.
     */
    private final int CHOOSE_KINDERGARTEN_BINDINGED_MSG_CODE = 3;
    private final int HAVE_MSG = 4;
    //加载提示框和获取定位消息返回
    private MyProgressDialog myProgressDialog;
    /**
     * Runs on the main thread and serves three message codes: show the progress dialog, hide it,
     * or start location again (HAVE_MSG, the code given to LoadControlUtil).
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CHOOSE_KINGDERGARTEN_SHOW_PROGRESS:
                    // The dialog is created once and reused for every later show.
                    if (myProgressDialog == null) {
                        myProgressDialog = new MyProgressDialog(ChooseKinderGartenActivity.this, true);
                    }
                    // show() is wrapped so that an exception is only printed and does not escape
                    // handleMessage.
                    try {
                        myProgressDialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case CHOOSE_KINGDERGARTEN_REMOVE_PROGRESS:
                    if (myProgressDialog != null && myProgressDialog.isShowing() ) {
                        myProgressDialog.dismiss();
                    }
                    break;
                case HAVE_MSG:
                    getPresentLocation(); //获取当前经纬度
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_kindergarten);
        XinerActivity.initInjectedView(this);
        xinerWindowManager = XinerWindowManager.create(this);
        //初始化控件和事件
        initView();
        //初始化数据
        initData();
    }
    @Override
    public void initView() {
        // String.valueOf gives "null" for any key the caller did not pass, so these fields are
        // never null but may hold that text.
        Map<String, Object> map = xinerWindowManager.getIntentParam(this);
        //本页面绘图赋值
        relation = String.valueOf(map.get("relation"));
        boxnum = String.valueOf(map.get("boxnum"));
        bname = String.valueOf(map.get("bname"));
        nurseryid = String.valueOf(map.get("nurseryid"));
        title.setText(R.string.choose_kindergartenStr);
        title.setVisibility(View.VISIBLE);
        backButton.setBackgroundResource(R.drawable.back_xiner_click_file);
        backButton.setVisibility(View.VISIBLE);
        mapButton.setBackgroundResource(R.drawable.go_to_map_selector);
        mapButton.setVisibility(View.VISIBLE);
        titleSearchButton.setBackgroundResource(R.drawable.search_btn_selector);
        titleSearchButton.setVisibility(View.VISIBLE);
        cancelButton.setText(R.string.cancel_name);
        if (Constant.CHINESESIMPLIFIED != null)
            searchBox.setTypeface(Constant.CHINESESIMPLIFIED);
        searchBox.setOnEditorActionListener(this);
        // 初始化加载控制工具类
        loadControlUtil = new LoadControlUtil(this, contentLayout, loadingLayout, handler, HAVE_MSG);
        //搜索框watcher动态更改背景
        searchBox.addTextChangedListener(new TextWatcher() {

            // beforeTextChanged sets grey and the two later callbacks set orange, so after any
            // edit the box ends orange; the title search button resets it to grey.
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
        //初始化本模块model
        chooseModel = new ChooseBindingKingderGartenModel(ChooseKinderGartenActivity.this);
        //本类实现了ServerResponse接口
        chooseModel.addResponseListener(ChooseKinderGartenActivity.this);
        //注册接受广播信息
        registeReceiver();
    }
    @Override
    public void initData() {
        // Shows the loading layer before the location lookup starts.
        loadControlUtil.loadLayer(0);
        //获取当前位置
        getPresentLocation();
    }
    //获取当前位置
    private void getPresentLocation(){
        // Each call builds a new LocationClient and replaces the previous reference; HAVE_MSG
        // calls it again after the first call from initData.
        locationClient = new LocationClient( this );
        locationClient.registerLocationListener( locListener );
        LocationClientOption option = new LocationClientOption();
        //打开gps
        option.setOpenGps(true);
        // The bd09ll coordinate type is the one stored into lat/lng and sent to the server.
        option.setCoorType(COOR_TYPE_09LL);     //设置坐标类型
        option.setPriority(LocationClientOption.NetWorkFirst);
        option.setProdName("EvriLor");
        locationClient.setLocOption(option);
        locationClient.start();
        locationClient.requestLocation();
    }
    /**
     * 初始化附近幼儿园数据
     */
    public  void  getNearKindergartenData(){
        // The model receives coordinates, the search text and the search flag in one map, and the
        // clear flag through a separate setter just before the request.
        Map<String,Object> map = new HashMap<String, Object>();
        map.put("lat",lat);
        map.put("searchStr", searchStr);
        map.put("lng",lng);
        map.put("isSearch", isSearch);
        chooseModel.setIsClear(isClear);
        chooseModel.StartRequest(map);
        // Only the request right after a search or the first load sends true; for example, a
        // second location fix that arrives later sends false.
        isClear = false;
    }
    /**
     * 为空时的处理
     */
    private void showNullData(){
        // loadLayer(5, ...) shows the empty state, with "no search results" after a keyword search
        // and "no data yet" otherwise.
        if (isSearch){
            loadControlUtil.loadLayer(5, 0, "无搜索结果", "");
        }else{
            loadControlUtil.loadLayer(5, 0, "暂无数据", "");
        }
    }
    // 响应事件
    public void chooseKinderGartenItemClick(AdapterView<?> parent, View view, int position, long id){
        // Each field is read from the row's map with the model's key array; index 9 is read as the
        // status, 4 as the url, 0 as the id, 13 as the phone, 6 and 7 as the coordinates, 5 as the
        // name, 16 as the logo, 11 as the vote count and 19 as the voted flag.
        String status = String.valueOf(chooseModel.getList().get(position).get(chooseModel.getKey()[9]));
        String urlNum = String.valueOf(chooseModel.getList().get(position).get(chooseModel.getKey()[4]));//用户传给详情的参数
        // Set before the status branch, so the url is stored for both the detail and the vote
        // path.
        Constant.YELLOW_PAGE_PUBLIC = urlNum;
        String nid = String.valueOf(chooseModel.getList().get(position).get(chooseModel.getKey()[0]));//用户传给详情的参数
        String telephone = String.valueOf(chooseModel.getList().get(position).get(chooseModel.getKey()[13]));//用户传给详情的参数
        String lat = String.valueOf(chooseModel.getList().get(position).get(chooseModel.getKey()[6]));//用户传给详情的参数
        String lng = String.valueOf(chooseModel.getList().get(position).get(chooseModel.getKey()[7]));//用户传给详情的参数
        String nname = String.valueOf(chooseModel.getList().get(position).get(chooseModel.getKey()[5]));//用户传给详情的参数
        String logo = String.valueOf(chooseModel.getList().get(position).get(chooseModel.getKey()[16]));//用户传给详情的参数
        String voteNumStr = String.valueOf(chooseModel.getList().get(position).get(chooseModel.getKey()[11]));
        String isVotedStr = String.valueOf(chooseModel.getList().get(position).get(chooseModel.getKey()[19]));
        // The address joins the values at indices 1, 2 and 3 with no separator; a missing part
        // appears as the text "null".
        String addressStr = String.valueOf(chooseModel.getList().get(position).get(chooseModel.getKey()[1])) + String.valueOf(chooseModel.getList().get(position).get(chooseModel.getKey()[2])) +
                String.valueOf(chooseModel.getList().get(position).get(chooseModel.getKey()[3]));
        //status为1时点击跳转到详情，否则跳投票页
        if("1".equals(status)){
            // The detail page receives its data through the "kinder_data" preferences and not the
            // intent map, which carries only the source tag.
            SharedPreferences userInfoShare = this.getSharedPreferences("kinder_data", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = userInfoShare.edit();
            editor.putString("nid", nid);
            editor.putString("telephone", telephone);
            editor.putString("lat", lat);
            editor.putString("lng", lng);
            editor.putString("nname", nname);
            editor.putString("logo", logo);
            editor.commit();
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("source","BrandKinderGarten");
            xinerWindowManager.WindowIntentForWard(ChooseKinderGartenActivity.this, KinderGartenDetailActivity.class, XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true, map);
        }else{
            // Saved so onActivityResult knows which row to update; the vote page also gets it in
            // its map.
            mPosition = position;
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("mPosition",mPosition);
            map.put("nid",nid);
            map.put("nname",nname);
            map.put("voteNum",voteNumStr);
            map.put("address",addressStr);
            map.put("isVoted",isVotedStr);
            // The request code must be set before forwarding so the result comes back to
            // onActivityResult as VOTE_BACK_CODE.
            xinerWindowManager.setRequestCode(VOTE_BACK_CODE);
            xinerWindowManager.WindowIntentForWard(ChooseKinderGartenActivity.this, VoteActivity.class, XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true, map);
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case VOTE_BACK_CODE:
                // With null data the method returns without calling super; both other paths fall
                // through to super.
                if (data!=null){
                    Map<String, Object> map = xinerWindowManager.getIntentParam(data);
                    String okStr =String.valueOf(map.get("ok"));
                    if ("ok".equals(okStr)){
                        // On "ok" the row is marked voted and its count goes up by one, for
                        // example "12" becomes "13", and the list is redrawn without a new
                        // request. parseInt needs the stored count to be numeric text, otherwise
                        // it throws.
                        chooseModel.getList().get(mPosition).put(chooseModel.getKey()[19],"1");
                        String voteNumStr = String.valueOf(chooseModel.getList().get(mPosition).get(chooseModel.getKey()[11]));
                        int voteNum = Integer.parseInt(voteNumStr) + 1;
                        chooseModel.getList().get(mPosition).put(chooseModel.getKey()[11],String.valueOf(voteNum));
                        gartenAdpater.notifyDataSetChanged();
                    }
                    break;
                }
                return;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    // 适配器
    private void adapterChoose(){
        // The adapter is created once and later only gets the new list, which keeps the ListView's
        // adapter and its scroll listener in place.
        if (gartenAdpater == null) {
            gartenAdpater = new ChooseNearGartenAdapter(this, chooseModel.getList(), chooseModel.getKey());
            gartenAdpater.setImageLoader(imageLoader,animateFirstListener);
            kindergardenListView.setAdapter(gartenAdpater);
        }else{
            gartenAdpater.updateList(chooseModel.getList());
        }
        /**************加载动画消除，显示出数据***************/
        loadControlUtil.loadLayer(1);
    }
    public void chooseKinderGartenClick(View v){
        switch (v.getId()){
            // Both the dimmed background and the cancel text reset the search UI; because
            // cancelSearch clears the text, the following search runs with isSearch false and
            // reloads the plain nearby list.
            case R.id.search_background:
            case R.id.title_right_textButton:
                // 点击取消搜索
                Utils.hideKeyboard(this);
                cancelSearch();
                searchKinderGarten();
                break;
            // Hides only the dim background and keeps the search bar open while the request runs
            // with the typed text.
            case R.id.search_button:
                Utils.hideKeyboard(this);
                cancelSearchBackGround();
                searchKinderGarten();
                break;
            case R.id.title_left_imageButton:
                //返回上一页
                backToParent();
                break;
            case R.id.title_right_imageButton:
                //跳转到地图
                justMap();
                break;
            // Switches the title bar into search mode: the search and map buttons hide, the cancel
            // text and search layers appear, and the keyboard opens on the box.
            case R.id.title_right_before_imageButton:
                search_editText_layout.setBackgroundResource(R.drawable.edit_bg_grey);
                titleSearchButton.setVisibility(View.GONE);
                mapButton.setVisibility(View.GONE);
                cancelButton.setVisibility(View.VISIBLE);
                searchLayout.setVisibility(View.VISIBLE);
                searchBackground.setVisibility(View.VISIBLE);
                searchPlaceHolderLayout.setVisibility(View.VISIBLE);
                //弹出软键盘
                searchBox.requestFocus();
                Utils.showKeyboard(this);
                break;
            default:
                break;
        }
    }
    //搜索消除背景
    private void  cancelSearchBackGround(){
        searchBackground.setVisibility(View.GONE);
    }
   // 跳转至地图
    public void justMap(){
        // The map page receives the model's current list and key array, so it shows whatever rows
        // were last loaded.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("ActivityStr", "ChooseKindergarten");
        map.put("list",chooseModel.getList());
        map.put("key", chooseModel.getKey());
        xinerWindowManager.WindowIntentForWard(ChooseKinderGartenActivity.this, XinerBaiduMapOverlayActivity.class,XinerWindowManager.ANIMATION_PUSH_LEFT_IN,XinerWindowManager.ANIMATION_PUSH_LEFT_OUT,true,map);
    }
    //点击物理返回键的处理
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back stops location and also drops the client reference, unlike backToParent alone, then
        // sets the shared binding-back flag before leaving.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            //退出时停止定位
            if (locationClient != null  && locationClient.isStarted() ){
                locationClient.stop();
                locationClient = null;
            }
            //判断是正确的返回模块
            Constant.IS_BINDING_BACK = true;
            backToParent();
            return true;
        }else{
            return super.onKeyDown(keyCode, event);
        }
    }
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        switch (actionId){
            case EditorInfo.IME_ACTION_SEARCH:
                // 点击虚拟键盘搜索按钮
                Utils.hideKeyboard(this);
                cancelSearchBackGround();
                searchKinderGarten();
                break;
            default:
                break;
        }
        return true;
    }
    private void searchKinderGarten(){
        // Reads the box text each time; for example "abc" sets isSearch true and "" sets it false,
        // and both force isClear so the reply replaces the list.
        searchStr = String.valueOf(searchBox.getText());
        // 由用户输入的字符串区分，用户是否输入了搜索内容
        if (TextUtils.isEmpty(searchStr)) {
            isSearch = false;
        } else{
            isSearch = true;
        }
        // 本次请求加载数据后，清除原列表
        isClear = true;
        getNearKindergartenData();
    }// 取消搜索
    private void cancelSearch() {
        // Restores the title bar to its normal state and empties the box.
        cancelButton.setVisibility(View.GONE);
        searchLayout.setVisibility(View.GONE);
        searchBackground.setVisibility(View.GONE);
        searchBox.setText("");
        searchPlaceHolderLayout.setVisibility(View.GONE);
        titleSearchButton.setVisibility(View.VISIBLE);
        mapButton.setVisibility(View.VISIBLE);
    }
    //返回上一页
    private  void  backToParent(){
        // Stops location if it is running so no further fix sends a request after the page closes.
        if (locationClient != null  && locationClient.isStarted() ){
            locationClient.stop();
        }
        xinerWindowManager.WindowBack(ChooseKinderGartenActivity.this,XinerWindowManager.ANIMATION_PUSH_RIGHT_IN,XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT,true);
    }
    /**
     * Each non-null fix updates the coordinates and sends a new request, so every fix the client
     * reports causes one more request.
     */
    public class  LocationListenner implements BDLocationListener{
        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location != null ){
                lat = location.getLatitude() ;
                lng = location.getLongitude() ;
                //初始化附近幼儿园数据
                getNearKindergartenData();
            }
        }
        @Override
        public void onReceivePoi(BDLocation poiLocation) {}
    }

    /**
     * The set of shown URIs is static and synchronized, so it is shared by all instances and all
     * threads; entries are added and never removed here.
     */
    public static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                // Only a URI not yet in the set fades in over 500 ms; later displays of the same
                // image appear at once.
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }

    /**
     * 恢复因Activity挂起破坏的数据
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // The defaults match the field initializers, so a bundle without these keys leaves the
        // behaviour unchanged.
        pauseOnScroll = savedInstanceState.getBoolean(STATE_PAUSE_ON_SCROLL, false);
        pauseOnFling = savedInstanceState.getBoolean(STATE_PAUSE_ON_FLING, true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set in onResume so the listener uses the flags after onRestoreInstanceState, which runs
        // before onResume.
        applyScrollListener();
    }

    private void applyScrollListener() {
        kindergardenListView.setOnScrollListener(new PauseOnScrollListener(imageLoader,
                pauseOnScroll, pauseOnFling));
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean(STATE_PAUSE_ON_SCROLL, pauseOnScroll);
        outState.putBoolean(STATE_PAUSE_ON_FLING, pauseOnFling);
    }


    /**
     * Handles the binding broadcast: the row at the "position" extra (0 when absent) is either
     * reported as already bound or forwarded to the binding submit page.
     */
    private BroadcastReceiver chooseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && !TextUtils.isEmpty(intent.getAction())){
                int position = intent.getIntExtra("position",0);
                // Guards against a missing list and an out-of-range position before any row is
                // read.
                if (chooseModel.getList() == null || position < 0 || position >= chooseModel.getList().size()){
                    return;
                }
                // These casts need the stored values to be Strings, unlike the item click, which
                // uses String.valueOf.
                String nurserId = (String) chooseModel.getList().get(position).get(chooseModel.getKey()[0]);
                // A row whose id equals the nurseryid passed to this page only shows the
                // already-bound dialog.
                if (nurseryid.equals(nurserId)){
                    CommonDialog commonDialog = new CommonDialog(
                            ChooseKinderGartenActivity.this, handler,
                            CHOOSE_KINDERGARTEN_BINDINGED_MSG_CODE, "",
                            getString(R.string.binding_toastStr),
                            1);
                    commonDialog.show();
                }else{
                    String name = (String) chooseModel.getList().get(position).get(chooseModel.getKey()[5]);
                    // The address here is read from index 8, not from the three joined parts used
                    // by the item click.
                    String address = (String) chooseModel.getList().get(position).get(chooseModel.getKey()[8]);
                    String url = (String) chooseModel.getList().get(position).get(chooseModel.getKey()[4]);
                    Constant.YELLOW_PAGE_PUBLIC = url;//用户传给详情的参数
                    String nid = (String) chooseModel.getList().get(position).get(chooseModel.getKey()[0]);//用户传给详情的参数
                    Map<String ,Object> map = new HashMap<String, Object>();
                    map.put("nid",nid);
                    map.put("relation",relation);
                    map.put("boxnum",boxnum);
                    map.put("bname",bname);
                    map.put("url",url);
                    map.put("name",name);
                    map.put("address",address);
                    xinerWindowManager.WindowIntentForWard(ChooseKinderGartenActivity.this, SubmitBindingKindergartenActivity.class,XinerWindowManager.ANIMATION_PUSH_LEFT_IN,XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true, map);
                }
                // Runs after either branch, so location stops once the broadcast has been handled.
                if (locationClient != null  && locationClient.isStarted() ){
                    locationClient.stop();
                    locationClient = null;
                }
            }
        }
    };
    /**
     * Registered in initView and unregistered in onDestroy; the two calls must stay paired.
     */
    private void registeReceiver(){
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("cn.com.whtxiner.choose_kingdergarten_bingding");
        registerReceiver(chooseReceiver , intentFilter);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(chooseReceiver);
    }





    @Override
    public void OnFailedResponse(int errorNo, String strMsg, String code)
            throws JSONException {
        // The strMsg "NetworkNotConnect" selects layer 2; any other failure shows layer 4.
        if("NetworkNotConnect".equals(strMsg)){
            loadControlUtil.loadLayer(2);
        }else{
            loadControlUtil.loadLayer(4);
        }
    }
    @Override
    public void OnSuccessResponse(String code) throws JSONException {
        // A null or empty list shows the empty state; any rows go to the adapter, which also
        // removes the loading layer.
        if (chooseModel.getList() != null && chooseModel.getList().size() >0){
            adapterChoose();
        }else{
            showNullData();
        }
    }

}
