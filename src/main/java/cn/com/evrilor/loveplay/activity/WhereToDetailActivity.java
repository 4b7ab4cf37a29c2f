/*
 * Shows the detail page for one advertisement, loaded from one of two models picked by the
 * "sourcePage" intent parameter ("BrandShopDetail" or "WhereToDetail"). onCreate binds the views,
 * initView builds the list header, image options, loading control, share panel and both models,
 * and initData reads the intent and starts the matching model's request with this activity as
 * listener. OnSuccessResponse copies the title and, for the where-to page, the telephone from the
 * model's bean, then setListData gives the model's list to the adapter or shows an empty state.
 * The handler is shared by two flows: a reload message re-issues the request, and a confirm-call
 * message dials the number saved from the last response.
 */
package cn.com.evrilor.loveplay.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import cn.com.evrilor.R;
import cn.com.evrilor.in.ActivityInterface;
import cn.com.evrilor.in.ServerResponse;
import cn.com.evrilor.loveplay.adapter.GraphicTextMixedAdapter;
import cn.com.evrilor.loveplay.model.BrandDetailsModel;
import cn.com.evrilor.loveplay.model.WhereToDetailModel;
import cn.com.evrilor.loveplay.protocol.BrandAdvertiseDetailsBean;
import cn.com.evrilor.loveplay.protocol.GraphicTextMixedBean;
import cn.com.evrilor.loveplay.protocol.WhereToDetailsBean;
import cn.com.evrilor.utils.AbsListViewBaseActivity;
import cn.com.evrilor.utils.CommonDialog;
import cn.com.evrilor.utils.LoadControlUtil;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.ShareDataBean;
import cn.com.evrilor.utils.ShareUtils;
import cn.com.evrilor.utils.Utils;

import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.minerix.xiner.bitmap.core.DisplayImageOptions;
import com.minerix.xiner.bitmap.core.assist.ImageScaleType;
import com.minerix.xiner.uibind.ViewInject;
import com.minerix.xiner.uibind.XinerActivity;
import com.minerix.xiner.window.XinerWindowManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * @ClassName: WhereToDetailActivity
 * @Description: 广告详情
 */
public class WhereToDetailActivity extends AbsListViewBaseActivity implements ActivityInterface, ServerResponse {
    /**
     * 重新加载数据
     */
    private final int WHERETODETAILS_ACTIVITY_RELOAD_DATA_MSG = 0x0001;
    /**
     * 确定电话
     */
    private final int WHERETODETAILS_ACTIVITY_AFFIRM_CALL_MSG = 0x0002;
    /**
     * 通用返回按钮
     */
    @ViewInject(id = R.id.title_left_imageButton, click = "whereToPlayDetailClick")
    private ImageButton backBtn;
    /**
     * 标题
     */
    @ViewInject(id = R.id.title_main_textView)
    private MyTextView title;
    /**
     * 标题下的线
     */
    @ViewInject(id = R.id.title_bottom_line)
    private View titleLine;
    /**
     * 分享
     */
    @ViewInject(id = R.id.title_right_imageButton, click = "whereToPlayDetailClick")
    private ImageButton shareImageButton;
    /**
     * 主容器
     */
    @ViewInject(id = R.id.main_layout)
    private RelativeLayout mainLayout;
    /**
     * 加载控制
     */
    private LoadControlUtil loadControlUtil;
    /**
     * Container handed to LoadControlUtil together with contentList, so the loader can switch
     * between the list and its loading or error layers.
     */
    @ViewInject(id = R.id.read_detail_loading_layout)
    private RelativeLayout loadingLayout;
    /**
     * ListView
     */
    @ViewInject(id = R.id.to_where_detail_list)
    private ListView contentList;
    /**
     * 标题
     */
    @ViewInject(id = R.id.to_where_detail_title)
    private MyTextView contentTheme;
    /**
     * 电话号码
     */
    @ViewInject(id = R.id.phone_number)
    private MyTextView phone_number;
    /**
     * 拨打电话按钮
     */
    @ViewInject(id = R.id.phone_call_btn, click = "whereToPlayDetailClick")
    private MyTextView callBtn;
    /**
     * 布局
     */
    @ViewInject(id = R.id.to_where_bottom_layout)
    private RelativeLayout callLayout;
    /**
     * 图文混排数据适配器
     */
    private GraphicTextMixedAdapter detailsAdapter;
    /**
     * 窗口管理
     */
    private XinerWindowManager xinerWindowManager;
    /**
     * 布局加载
     */
    private LayoutInflater mInflater;

    /**
     * DisplayImageOptions是用于设置图片显示的类
     */
    private DisplayImageOptions options;
    /**
     * 分享工具
     */
    private ShareUtils shareUtils;

    /**
     * 友盟分享具体模块
     */
    private final UMSocialService mController = UMServiceFactory.getUMSocialService("my.share");
    /**
     * ShareData
     */
    private ShareDataBean shareDataBean = new ShareDataBean();

    /**
     * PopupWindow
     */
    private PopupWindow sharePopupWindow;
    /**
     * shareView
     */
    private View shareView;
    /**
     * 灰色背景
     */
    @ViewInject(id = R.id.whereToDetails_popup_background)
    private LinearLayout backGroundLayout;
    /**
     * 取消
     */
    @ViewInject(id = R.id.share_to_cancel, click = "whereToPlayDetailClick")
    private MyTextView toCancel;
    /**
     * 微信
     */
    @ViewInject(id = R.id.share_to_micro_letter, click = "whereToPlayDetailClick")
    private ImageView iToMicroLetter;
    /**
     * 朋友圈
     */
    @ViewInject(id = R.id.share_to_friends_circle, click = "whereToPlayDetailClick")
    private ImageView iToFriendsCircle;
    /**
     * QQ
     */
    @ViewInject(id = R.id.share_to_qq, click = "whereToPlayDetailClick")
    private ImageView iToQq;
    /**
     * QQ空间
     */
    @ViewInject(id = R.id.share_to_qq_space, click = "whereToPlayDetailClick")
    private ImageView iToQqSpace;
    /**
     * 新浪微博
     */
    @ViewInject(id = R.id.share_to_sina_weibo, click = "whereToPlayDetailClick")
    private ImageView iToSinaWeibo;
    /**
     * 微信布局
     */
    @ViewInject(id = R.id.share_to_micro_letter_layout, click = "whereToPlayDetailClick")
    private RelativeLayout toMicroLetter;
    /**
     * 朋友圈布局
     */
    @ViewInject(id = R.id.share_to_friends_circle_layout, click = "whereToPlayDetailClick")
    private RelativeLayout toFriendsCircle;
    /**
     * QQ布局
     */
    @ViewInject(id = R.id.share_to_qq_layout, click = "whereToPlayDetailClick")
    private RelativeLayout toQq;
    /**
     * QQ空间布局
     */
    @ViewInject(id = R.id.share_to_qq_space_layout, click = "whereToPlayDetailClick")
    private RelativeLayout toQqSpace;
    /**
     * 新浪微博布局
     */
    @ViewInject(id = R.id.share_to_sina_weibo_layout, click = "whereToPlayDetailClick")
    private RelativeLayout toSinaWeibo;
    /**
     * 分享到去哪玩
     */
    @ViewInject(id = R.id.share_to_where, click = "whereToPlayDetailClick")
    private LinearLayout toWhere;
    /**
     * 分享的广告ID
     */
    private String adId = "";
    /**
     * 数据来源页
     */
    private String sourcePage = "";
    /**
     * 返回的电话号码
     */
    private String telePhone = "";
    /**
     * 传进来的标题
     */
    private String titleStr = "";
    /**
     * 品牌详情
     */
    private BrandDetailsModel brandDetailsModel;
    /**
     * 去哪玩详情
     */
    private WhereToDetailModel whereToDetailModel;

    /**
     * The loading control and the call confirmation dialog both get this handler and one of the
     * two message codes above, so those components drive these actions through it.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only the reload and confirm-call codes are handled; any other what value is ignored.
            switch (msg.what) {
                case WHERETODETAILS_ACTIVITY_RELOAD_DATA_MSG:
                    // The literal is compared with equals, so a null sourcePage matches neither
                    // branch and nothing is reloaded.
                    if ("BrandShopDetail".equals(sourcePage)) {
                        //刷新数据
                        initBrandDetailsContent(true);
                    } else if ("WhereToDetail".equals(sourcePage)) {
                        //刷新数据
                        initDetailsContent(true);
                    }
                    break;
                case WHERETODETAILS_ACTIVITY_AFFIRM_CALL_MSG:
                    // telePhone stays "" until a where-to response arrives, in which case
                    // callServer only shows a toast.
                    callServer(telePhone);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_where_to_detail_play);

        // Injection must run first: contentList is bound here and is then assigned to the
        // inherited mainListView, and initView uses the bound fields.
        XinerActivity.initInjectedView(this);
        //初始化ListView
        mainListView = contentList;
        //初始化窗口
        xinerWindowManager = XinerWindowManager.create(this);
        //布局加载
        mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        // initView must come before initData, which needs the loadControlUtil and both models
        // created in initView.
        initView();
        initData();
    }

    @Override
    public void initView() {
        //返回按钮
        backBtn.setBackgroundResource(R.drawable.back_white_title_selector);
        backBtn.setVisibility(View.VISIBLE);
        //标题
        title.setVisibility(View.VISIBLE);
        //下线
        titleLine.setBackgroundColor(getResources().getColor(R.color.gray_background_e1));
        //头布局
        View headerView = mInflater.inflate(R.layout.title_view_layout, null);
        // A second injection pass binds the @ViewInject fields whose ids live in the inflated
        // header layout, not the activity layout.
        XinerActivity.initInjectedView(this, headerView);
        //头布局与listView合并
        ((ListView) mainListView).addHeaderView(headerView);
        //DisplayImageOptions是用于设置图片显示的类
        options = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.color.white_color) //设置图片在下载期间显示的图片
            .showImageForEmptyUri(R.color.white_color)//设置图片Uri为空或是错误的时候显示的图片
            .showImageOnFail(R.color.white_color)  //设置图片加载/解码过程中错误时候显示的图片
            .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)//设置图片的缩放方式
            .cacheInMemory(true)//设置下载的图片是否缓存在内存中
            .cacheOnDisk(true)//设置下载的图片是否缓存在SD卡中
            .considerExifParams(true) //是否考虑JPEG图像EXIF参数（旋转，翻转）
            .bitmapConfig(Bitmap.Config.RGB_565)//设置图片的解码类型
            .build();//构建完成
        // The loader gets the handler and the reload code, which is the code handleMessage maps to
        // a fresh request.
        loadControlUtil = new LoadControlUtil(this, contentList, loadingLayout, handler, WHERETODETAILS_ACTIVITY_RELOAD_DATA_MSG);
        // The share panel view is inflated once and reused; injecting it binds the share buttons
        // so their clicks reach whereToPlayDetailClick.
        shareView = LayoutInflater.from(this).inflate(R.layout.popupwindow_share_to_five, null);
        XinerActivity.initInjectedView(this, shareView);
        shareUtils = new ShareUtils(this, mController);
        //品牌详情
        brandDetailsModel = new BrandDetailsModel(this);
        whereToDetailModel = new WhereToDetailModel(this);
    }

    /**
     * The source check decides which model is asked for data; a sourcePage matching neither
     * literal starts no request and leaves the loading state untouched.
     */
    @Override
    public void initData() {
        //获取传过来的参数
        initGetIntentData();
        //判断数据请求来源
        if ("BrandShopDetail".equals(sourcePage)) {
            //请求数据
            initBrandDetailsContent(true);
        } else if ("WhereToDetail".equals(sourcePage)) {
            //请求数据
            initDetailsContent(true);
        }
    }

    /**
     * 请求详情数据
     */
    private void initBrandDetailsContent(boolean isClean) {
        //开始请求数据
        loadControlUtil.loadLayer(0);
        //请求参数
        Map<String, Object> map = new HashMap<String, Object>();
        // adId was read from the intent just before, in initGetIntentData; a missing key yields
        // null here.
        map.put("adId", adId);
        // Every caller in this class passes true, both on first load and on reload.
        map.put("isClean", isClean);
        //添加监听
        brandDetailsModel.addResponseListener(this);
        //开始请求
        brandDetailsModel.StartRequest(map);
    }

    /**
     * 请求详情数据
     */
    private void initDetailsContent(boolean isClean) {
        //开始请求数据
        loadControlUtil.loadLayer(0);
        //请求参数
        Map<String, Object> map = new HashMap<String, Object>();
        // Same parameters as the brand request; only the model receiving them differs.
        map.put("adId", adId);
        map.put("isClean", isClean);
        //添加监听
        whereToDetailModel.addResponseListener(this);
        //开始请求
        whereToDetailModel.StartRequest(map);
    }

    /**
     * 获取传过来的参数
     */
    private void initGetIntentData() {
        //params中包括传过来的各个参数
        Map<String, Object> getMap = xinerWindowManager.getIntentParam(this);
        //获取数据源
        sourcePage = (String) getMap.get("sourcePage");
        //判断数据请求来源
        if ("BrandShopDetail".equals(sourcePage)) {
            //获取标题
            String adName = (String) getMap.get("adName");
            // The intent title is also kept in titleStr, which later becomes the share title in
            // showSharePopupWindow.
            title.setText(adName);
            titleStr = adName;
            //电话布局
            callLayout.setVisibility(View.GONE);
            //分享
            shareImageButton.setBackgroundResource(R.drawable.share_click_selector_orange);
        } else if ("WhereToDetail".equals(sourcePage)) {
            //标题
            title.setText(R.string.details_str);
            //电话布局
            callLayout.setVisibility(View.VISIBLE);
            // The where-to page never shows sharing; setListData hides the button again after data
            // arrives.
            shareImageButton.setVisibility(View.GONE);
        }
        //获取广告ID
        adId = (String) getMap.get("adId");
    }

    /**
     * 为ListView设置数据
     */
    private void setListData() {
        // The empty default is kept only when sourcePage matches neither branch, which then falls
        // into the no-data layer below.
        List<GraphicTextMixedBean> list = new ArrayList<>();
        // On the brand page the share button is shown only now, after a response, so sharing is
        // offered once data has loaded.
        if ("BrandShopDetail".equals(sourcePage)) {
            list = brandDetailsModel.getList();
            //分享
            shareImageButton.setVisibility(View.VISIBLE);
        } else if ("WhereToDetail".equals(sourcePage)) {
            list = whereToDetailModel.getList();
            //分享
            shareImageButton.setVisibility(View.GONE);
        }
        // A null or empty model list shows the "no data" layer instead of the list.
        if (null != list && list.size() != 0) {
            // The adapter is built on the first successful response; later ones, such as after a
            // reload, push the new list through updateList.
            if (detailsAdapter == null) {
                // imageLoader and animateFirstListener come from AbsListViewBaseActivity, and
                // options is the white-placeholder, RGB_565 configuration built in initView.
                detailsAdapter = new GraphicTextMixedAdapter(this, list, imageLoader, options, animateFirstListener);
                //设置适配器
                ((ListView) mainListView).setAdapter(detailsAdapter);
            } else {
                //刷新数据
                detailsAdapter.updateList(list, false);
            }
            //隐藏加载
            loadControlUtil.loadLayer(1);
        } else {
            loadControlUtil.loadLayer(5, 0, "暂无数据", "");
        }
    }

    /**
     * @Title: whereToPlayDetailClick
     * @Description: 各种点击
     */
    public void whereToPlayDetailClick(View v) {
        // Every click goes through Utils.isFastDoubleClick; a click it reports as too fast is
        // dropped with no action.
        if (!Utils.isFastDoubleClick()) {
            //根据对应ID做出响应
            switch (v.getId()) {
                //返回按钮
                case R.id.title_left_imageButton:
                    backToParent();
                    break;
                //拨打电话
                case R.id.phone_call_btn:
                    // The dialog gets the handler and the confirm-call code, and handleMessage
                    // answers that code by dialing telePhone; the prompt embeds the number as it
                    // stood when the dialog opened.
                    CommonDialog commonDialog = new CommonDialog(WhereToDetailActivity.this, handler, WHERETODETAILS_ACTIVITY_AFFIRM_CALL_MSG, "", "给" + telePhone + "拨打电话？", 3);
                    commonDialog.show();
                    break;
                //右边的分享
                case R.id.title_right_imageButton:
                    // The grey backdrop is shown before the panel opens and hidden again by the
                    // dismiss listener set in showSharePopupWindow.
                    backGroundLayout.setVisibility(View.VISIBLE);
                    showSharePopupWindow();
                    break;
                //分享--取消
                case R.id.share_to_cancel:
                    //分享--到去哪玩
                case R.id.share_to_where:
                    // Cancel and the in-app share target both only close the panel; these buttons
                    // sit in shareView, shown through sharePopupWindow.
                    if (sharePopupWindow.isShowing()) {
                        sharePopupWindow.dismiss();
                    }
                    break;
                //分享--微信
                case R.id.share_to_micro_letter_layout:
                // The outer layout and its icon share a case so a tap on either shares; the index
                // passed to ShareUtils follows the field comments: 0 WeChat, 1 Moments, 2 QQ, 3
                // Qzone, 4 Sina Weibo.
                case R.id.share_to_micro_letter:
                    if (sharePopupWindow.isShowing()) {
                        sharePopupWindow.dismiss();
                    }
                    // The panel closes first, then shareDataBean, filled when the panel was
                    // opened, is handed over with the platform index.
                    shareUtils.initContent(shareDataBean, 0);
                    break;
                //分享--朋友圈
                case R.id.share_to_friends_circle_layout:
                case R.id.share_to_friends_circle:
                    if (sharePopupWindow.isShowing()) {
                        sharePopupWindow.dismiss();
                    }
                    shareUtils.initContent(shareDataBean, 1);
                    break;
                //分享--QQ
                case R.id.share_to_qq_layout:
                case R.id.share_to_qq:
                    if (sharePopupWindow.isShowing()) {
                        sharePopupWindow.dismiss();
                    }
                    shareUtils.initContent(shareDataBean, 2);
                    break;
                //分享--QQ空间
                case R.id.share_to_qq_space_layout:
                case R.id.share_to_qq_space:
                    if (sharePopupWindow.isShowing()) {
                        sharePopupWindow.dismiss();
                    }
                    shareUtils.initContent(shareDataBean, 3);
                    break;
                //分享--新浪微博
                case R.id.share_to_sina_weibo_layout:
                case R.id.share_to_sina_weibo:
                    if (sharePopupWindow.isShowing()) {
                        sharePopupWindow.dismiss();
                    }
                    shareUtils.initContent(shareDataBean, 4);
                    break;
            }
        }
    }

    /**
     * 分享弹出框
     */
    private void showSharePopupWindow() {
        //ShareUtils的title
        shareDataBean.setTitle(titleStr);
        //ShareUtils的content
        shareDataBean.setContent("");
        //分享的网址
        shareDataBean.setTargetUrl(Utils.getShareTargetUrl("0", "102", adId));
        //显示分享界面
        int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        //隐藏弹框
        Utils.setPopupWindowListener(new Utils.PopupWindowListener() {
            // Listener registered with Utils before the panel is shown, so closing it by any route
            // restores the screen.
            @Override
            public void myDissmiss() {
                backGroundLayout.setVisibility(View.GONE);
                // Clearing the field means the next showSharePopupWindow call passes null to
                // ShowBottomPopupWindow instead of the dismissed window.
                sharePopupWindow = null;
            }
        });
        // Width is the screen width less 20, so a 1080-wide display gives 1060; the returned
        // window is kept for the dismiss checks in the click handler.
        sharePopupWindow = Utils.ShowBottomPopupWindow(this, sharePopupWindow, shareView, (screenWidth - 20), 285, mainLayout);
        // Lets a touch outside the panel close it, which also fires the listener above.
        sharePopupWindow.setOutsideTouchable(true);
    }

    /**
     * 返回按钮
     */
    private void backToParent() {
        // Shared by the title back button and the hardware back key, so both leave with the same
        // push-right animation.
        xinerWindowManager.WindowBack(this, XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key so the default handling does not run as well as
        // backToParent.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backToParent();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * @Title: callServer
     * @Description: 拨打电话
     */
    private void callServer(String phoneNumStr) {
        // TextUtils.isEmpty covers both null and "", so either gives the warning toast instead of
        // a call.
        if (TextUtils.isEmpty(phoneNumStr)) {
            //Toast错误提示
            Utils.showToast(this, getString(R.string.whereToDetail_phoneNumber_error_warning));
        } else {
            // ACTION_CALL places the call directly without showing the dialer, which on Android
            // needs the CALL_PHONE permission.
            Intent phoneIntent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + phoneNumStr));
            startActivity(phoneIntent);
        }
    }

    /**
     * Both models report here; the failure maps to one of two error layers in the loading control.
     */
    @Override
    public void OnFailedResponse(int errorNo, String strMsg, String code) throws JSONException {
        // Only the exact message "NetworkNotConnect" selects the no-network layer (2); any other
        // failure shows the general error layer (4).
        if ("NetworkNotConnect".equals(strMsg)) {
            //加载无网络错误
            loadControlUtil.loadLayer(2);
        } else {
            //加载网络错误
            loadControlUtil.loadLayer(4);
        }
    }

    @Override
    public void OnSuccessResponse(String code) throws JSONException {
        // Response codes are "brandDetails" and "whereToDetail", distinct from the sourcePage
        // literals; any other code skips straight to setListData.
        if ("brandDetails".equals(code)) {
            BrandAdvertiseDetailsBean.BrandAdvertiseDetailsDataBean dataBean = brandDetailsModel.getDataBean();
            // The local titleStr shadows the field, so the share title stays the adName read from
            // the intent.
            String titleStr = dataBean.getTitle();
            contentTheme.setText(titleStr);
        } else if ("whereToDetail".equals(code)) {
            WhereToDetailsBean.WhereToDetailsDataBean dataBean = whereToDetailModel.getDataBean();
            String titleStr = dataBean.getTitle();
            contentTheme.setText(titleStr);
            //电话号码
            telePhone = dataBean.getTelephone();
            // A telephone of "0" counts as missing too, so the call bar stays hidden and the call
            // button cannot be reached.
            if (TextUtils.isEmpty(telePhone) || "0".equals(telePhone)) {
                //无有效电话号码，隐藏联系电话栏
                callLayout.setVisibility(View.GONE);
            } else {
                callLayout.setVisibility(View.VISIBLE);
                //拨打电话
                phone_number.setText("联系电话：" + telePhone);
            }
        }
        //设置列表数据
        setListData();
    }
}
