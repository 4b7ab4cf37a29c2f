/*
 * Shows one diary entry (a growth diary or a micro-history record, chosen by the intent's cateid)
 * with a picture pager or a text-only header, a voice clip, a weather icon and paged comments. The
 * user can comment by text or voice, play the voice and share the entry. initData requests the
 * detail; its "diaryDetail" success requests comments, and that response renders everything
 * through initDetailContentAndComment. Sending runs from CommentUtils through the handler into
 * sendButtonClicked, an optional voice upload and CommonSendCommentsModel, whose code "1" inserts
 * the comment. All three models report to OnSuccessResponse and OnFailedResponse by code and share
 * intentMap as a parameter map that is cleared after each request.
 */
package cn.com.evrilor.baby.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import cn.com.selsabex.custom_smile.ExpressionConstant;
import cn.com.selsabex.pull_to_refresh.PullToRefreshView;
import cn.com.selsabex.view_larger_image.MultipointMultiImageViewActivity;
import cn.com.evrilor.R;
import cn.com.evrilor.apater.CommentAdapter;
import cn.com.evrilor.baby.model.DiaryDetailModel;
import cn.com.evrilor.baby.protocol.DiaryDetailBean;
import cn.com.evrilor.data_base.FamilyListDataBaseBean;
import cn.com.evrilor.family.activity.FamilyChatDialogActivity;
import cn.com.evrilor.in.ActivityInterface;
import cn.com.evrilor.in.ServerResponse;
import cn.com.evrilor.model.CommonGetCommentDataModel;
import cn.com.evrilor.model.CommonSendCommentsModel;
import cn.com.evrilor.utils.AbsListViewBaseActivity;
import cn.com.evrilor.utils.CacheUtil;
import cn.com.evrilor.utils.CircleImageViewOptions;
import cn.com.evrilor.utils.CommentUtils;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.ContastUtil;
import cn.com.evrilor.utils.DetailsScrollLayout;
import cn.com.evrilor.utils.LoadControlUtil;
import cn.com.evrilor.utils.MyProgressDialog;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.ShareDataBean;
import cn.com.evrilor.utils.ShareFamilyUtils;
import cn.com.evrilor.utils.ShareUtils;
import cn.com.evrilor.utils.UploadContentUtil;
import cn.com.evrilor.utils.Utils;

import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.minerix.xiner.bitmap.core.DisplayImageOptions;
import com.minerix.xiner.bitmap.core.ImageLoader;
import com.minerix.xiner.bitmap.core.assist.FailReason;
import com.minerix.xiner.bitmap.core.listener.SimpleImageLoadingListener;
import com.minerix.xiner.http.AjaxCallBack;
import com.minerix.xiner.http.XinerHttp;
import com.minerix.xiner.uibind.ViewInject;
import com.minerix.xiner.uibind.XinerActivity;
import com.minerix.xiner.window.XinerWindowManager;

import java.io.File;
import java.io.Serializable;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

/**
 * 育儿日记详情
 */
@SuppressLint("NewApi")
public class GrowDiaryDetailActivity extends AbsListViewBaseActivity implements ActivityInterface,
        PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener, ServerResponse {
    /**
     * Static, so it is shared by every instance of this screen. It is set true when the entry has
     * pictures, and it tells voice playback, the voice click and PlayStop which of the two voice
     * icons to animate or reset.
     */
    private static boolean isHaveImg;
    @ViewInject(id = R.id.grow_diary_detail_ListView)
    private ListView growDiaryDetailListView; // 日记详情
    /**
     * Dimming layer shown while a share popup is open and hidden again by each popup's dismiss
     * listener.
     */
    @ViewInject(id = R.id.diary_detail_popup_background)
    private LinearLayout diaryDetailPopupBg;
    @ViewInject(id = R.id.diary_detail_main_layout)
    private View diary_detail_main_layout;
    @ViewInject(id = R.id.name_title_main_textView)
    private MyTextView title;// 标题
    /**
     * The click attribute names growDiaryDetailClick, which the injection binds as the click
     * handler. The same holds for every field below that carries click = "growDiaryDetailClick".
     */
    @ViewInject(click = "growDiaryDetailClick", id = R.id.title_left_imageButton)
    private ImageButton backBtn;// 返回
    @ViewInject(click = "growDiaryDetailClick", id = R.id.title_right_imageButton)
    private ImageButton shareBtn;// 分享按钮
    @ViewInject(id = R.id.title_down_imageButton)
    private ImageButton rightWeather;// 今日的天气图片
    /**
     * The picture layout and the text-only layout below are alternatives.
     * initDetailContentAndComment makes exactly one of them visible and sets isHaveImg to match.
     */
    @ViewInject(id = R.id.diary_havaimg_content_layout)
    RelativeLayout diary_havaimg_content_layout;
    @ViewInject(id = R.id.diary_noimg_content_layout)
    private RelativeLayout diary_noimg_content_layout;
    @ViewInject(click = "growDiaryDetailClick", id = R.id.diary_details_loading_layout)
    private RelativeLayout diaryDetailsLoading;
    @ViewInject(id = R.id.diary_details_content)
    private RelativeLayout diaryDetailsContent;
    /**
     * Its header view is removed in initView, so only the footer pull is used, to page in older
     * comments.
     */
    @ViewInject(id = R.id.content_pullToRefreshView)
    private PullToRefreshView contentPullToRefreshView;// 上下滑动的控件
    @ViewInject(click = "growDiaryDetailClick", id = R.id.diary_details_block_issueHeadBox)
    private ImageView issueHeadBox;// 头像框
    @ViewInject(id = R.id.diary_details_issue_head_imageView)
    private ImageView issueHeadImageView;// 头像
    @ViewInject(id = R.id.diary_details_issueName_textView)
    private MyTextView issueNameTextView;// 发布人姓名
    @ViewInject(id = R.id.diary_details_diary_content)
    private MyTextView diaryContent;// 日记内容
    @ViewInject(id = R.id.diary_details_playRecord_textView)
    private MyTextView playRecordTextView;// 语音秒数
    @ViewInject(click = "growDiaryDetailClick", id = R.id.diary_details_playRecord_layout)
    private RelativeLayout playRecordLayout;// 语音布局
    @ViewInject(id = R.id.diary_details_content_scrollLayout)
    private DetailsScrollLayout contentScrollLayout;// 内容部分滚动的工具
    @ViewInject(id = R.id.details_loading_text)
    private MyTextView detailsLoadingText;
    @ViewInject(id = R.id.diary_details_viewIndentifier_linearLayout)
    private LinearLayout viewIndentifierLinearLayout;// 指示图片的布局

    @ViewInject(click = "growDiaryDetailClick", id = R.id.diarydetails_noimg_block_issueHeadBox)
    private ImageView diarydetails_noimg_block_issueHeadBox;// 无图片时头像框
    @ViewInject(id = R.id.diarydetails_noimg_head_img)
    private ImageView diarydetails_noimg_head_img;// 无图片时发布人头像
    @ViewInject(id = R.id.diarydetails_noimg_issueName_textView)
    private MyTextView diarydetails_noimg_issueName_textView;// 无图片时发布人姓名
    @ViewInject(id = R.id.diarydetails_noimg_diary_content)
    private MyTextView noimg_diary_content;// 无图片时日记内容
    @ViewInject(id = R.id.diarydetails_noimg_playRecord_textView)
    private MyTextView noimg_playRecord_textView;// 无图片时语音秒数
    @ViewInject(click = "growDiaryDetailClick", id = R.id.diarydetails_noimg_playRecord_layout)
    private RelativeLayout noimg_playRecord_layout;// 无图片时语音布局
    @ViewInject(id = R.id.grow_diary_bottom_linearLayout)
    private LinearLayout growDiaryBottomLinearLayout;// 底部发表图标
    @ViewInject(id = R.id.comment_mark_layout)
    private LinearLayout commentMarkLayout;
    @ViewInject(id = R.id.diarydetails_noimg_playRecord_imageView)
    private ImageView noimg_playRecord_imageView;
    @ViewInject(id = R.id.diary_details_playRecord_imageView)
    private ImageView playRecordImageView;
    /**
     * Belongs to the share-to-family popup view and is handed to ShareFamilyUtils.
     */
    @ViewInject(id = R.id.share_send_window_gallery_linearlayout)
    private LinearLayout gallery_linearlayout;

    /**
     * Rebuilt on every family-share tap with the current content, so it stays null until the first
     * such tap.
     */
    private ShareFamilyUtils shareFamilyUtils;
    /**
     * Inflated once in initView; the cancel, send and select-all fields below are injected from
     * it.
     */
    private View shareToFamilyView;
    // 家族发布选择分享联系人 --- 取消 选择全部
    @ViewInject(click = "growDiaryDetailClick", id = R.id.share_cancel_click)
    private MyTextView share_cancel_click;
    @ViewInject(click = "growDiaryDetailClick", id = R.id.share_send_click)
    private MyTextView share_send_click;
    @ViewInject(click = "growDiaryDetailClick", id = R.id.share_send_window_select_all)
    private MyTextView select_all;

    /**
     * Frame animation of whichever voice icon is playing. It is started by the playback message
     * and stopped by the completion listener, the voice click and PlayStop.
     */
    private AnimationDrawable animationDrawable;
    /**
     * Both popups are set back to null by their dismiss listeners, so Utils.ShowBottomPopupWindow
     * receives null the next time one opens.
     */
    private PopupWindow popupWindow;
    private PopupWindow shareFamilyPopupWindow;// 分享到家族
    protected static final String STATE_PAUSE_ON_FLING = "STATE_PAUSE_ON_FLING";
    protected static final String STATE_PAUSE_ON_SCROLL = "STATE_PAUSE_ON_SCROLL";

    /**
     * UMeng social service handed to ShareUtils for the external share targets.
     */
    private final UMSocialService mController = UMServiceFactory.getUMSocialService("my.share");

    /**
     * Diary id from the intent. It is used in the detail URL, as the comment pid, as the id of
     * sent comments and in the delete result returned to the parent.
     */
    private String id = "";
    /**
     * startTime and startID form the paging cursor, copied from the last comment of the latest
     * page. op is empty for the first comment request and Constant.OP_OLD for footer loads.
     */
    private String startTime = "";
    private String startID = "";
    private String op = "";
    /**
     * "1" from the comment model means another page exists; any other value hides the footer and
     * marks paging complete.
     */
    private String nextDataList = "0";
    /**
     * Map keys shared with CommentAdapter. This class reads index 0 (id) and index 8 (mtime) as
     * the paging cursor and writes indices 1 to 7 when inserting a just-sent comment.
     */
    public String[] commentKey = {"id", "content", "contenttype", "second", "avatarUrl", "uname", "sname", "time",
            "mtime", "uid", "gid", "cuid"};
    /**
     * Sender uid from the intent. It picks the avatar and the contact nickname, and decides
     * whether tapping the avatar opens a chat.
     */
    private String senderid = "";
    /**
     * Full playable URL of the entry's voice, empty when the entry has none.
     */
    private String voiceUrl = ""; // 主贴语音
    private String cuid = ""; // 用来获取发布人头像
    private String source = "";
    private String mytime = "";
    /**
     * Holds the URL returned by the voice upload callback; the upload-done message treats 8
     * characters or fewer as a failed upload.
     */
    private String mReocrdPath = ""; // 录音路径;
    /**
     * Duration of the recorded comment, filled in asynchronously by the prepared listener in
     * sendButtonClicked.
     */
    private String mReocrdSecond; // 录音秒数;
    /**
     * 1 for text comments. The upload callback replaces it with the mode code it reports, and a
     * network failure on sending sets it to 0.
     */
    private int uploadMode = 1;
    /**
     * Index of the picture page on screen. The page listener updates it, and it is passed to the
     * full-screen viewer so the viewer opens on the same picture.
     */
    private int mPosition = 0;
    private MyProgressDialog myProgressDialog;

    /**
     * One map per picture under the keys of diaryDetailPicKey. "pic" is the full display URL, "id"
     * is the picture id used for the ascending sort, and "prevPic" is the raw path from the
     * server.
     */
    private List<Map<String, Object>> diaryDetailPiclist = new ArrayList<Map<String, Object>>();
    private String[] diaryDetailPicKey = {"pic", "id", "prevPic"};
    private DiaryDetailBean.DiaryDetailDataBean detailDataBean;
    private CommentAdapter commentAdapter;
    private UploadContentUtil uploadContentUtil;
    private CacheUtil cacheUtil;
    private DiaryDetailModel detailModel;
    private CommonGetCommentDataModel commentModel;
    private DisplayImageOptions picOptions;
    private DisplayImageOptions headOptions;
    private XinerWindowManager xinerWindowManager;
    private XinerHttp xinerHttp;
    private ContastUtil contastUtil;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    protected CircleImageViewOptions circleImageViewOptions = CircleImageViewOptions.getInstance();
    private TimerTask doing = null;
    private LayoutInflater mInflater;
    private ImageView imageView;
    private LoadControlUtil loadControlUtil;
    /**
     * Overwritten in getIntentData with the intent's "cateid", so this default only stands until
     * then.
     */
    private String cateid = "1";// 类型id 1 代表成长日记 2代表小儿纪实
    private String rid = "";
    /**
     * Starts as the intent parameters, then doubles as the request parameter map. Each request
     * method fills it, starts its model and clears it, so two requests must never be filled into
     * it at once.
     */
    private Map<String, Object> intentMap = new HashMap<String, Object>();
    /**
     * Set only to "delete", by OnFailedResponse; backToParent then returns a delete result instead
     * of a plain back.
     */
    private String code;
    private CommentUtils commentUtils;
    /**
     * Set by a footer pull and cleared only by a header pull; while it is true, finishRefresh
     * tells the view the footer load is done.
     */
    private boolean isUpRefresh;
    /**
     * True when the last comment response had no further page, which makes onFooterRefresh do
     * nothing.
     */
    private boolean isComplete;
    private ShareUtils shareUtils;
    // 分享数据对象
    private ShareDataBean shareDataBean = new ShareDataBean();
    /**
     * Besides the handler, this code is handed to CommentUtils, which posts it when the send
     * button is pressed.
     */
    private final int GROWDIARYDETAIL_ACTIVITY_SEND_MSG = 1; // 评论发送
    private final int GROWDIARYDETAIL_ACTIVITY_UPLOAD_CONTENT_MSG = 2; // 录音上传成功
    private final int GROWDIARYDETAIL_ACTIVITY_SHOW_PROGRESS = 3; // 显示进度条
    private final int GROWDIARYDETAIL_ACTIVITY_REMOVE_PROGRESS = 4; // 关闭进度条
    private final int DIARY_DETAIL_LOAD_MSG = 5; // 加载数据
    private final int DIARY_DETAIL_ACTIVITY_UPDATE_PLAYTIME_MSG = 6; // 播放语音
    private final int DELETE_BACK_CODE = 7;
    /**
     * Created while the activity is constructed on the main thread, so it runs on the main looper.
     * Timer, download and upload callbacks post here so their UI work happens on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            // LoadControlUtil was given this code together with the handler, so the message it
            // posts reloads the detail.
            case DIARY_DETAIL_LOAD_MSG:
                getGrowDiaryDetailData();
                break;
            case GROWDIARYDETAIL_ACTIVITY_SEND_MSG:
                sendButtonClicked();
                break;
            case GROWDIARYDETAIL_ACTIVITY_REMOVE_PROGRESS:
                if (myProgressDialog != null && myProgressDialog.isShowing()) {
                    myProgressDialog.dismiss();
                }
                break;
            case GROWDIARYDETAIL_ACTIVITY_SHOW_PROGRESS:
                // The dialog is created lazily on first use and reused for later sends and
                // downloads.
                if (myProgressDialog == null) {
                    myProgressDialog = new MyProgressDialog(GrowDiaryDetailActivity.this, true);
                }
                myProgressDialog.show();
                break;
            case GROWDIARYDETAIL_ACTIVITY_UPLOAD_CONTENT_MSG:// 上传完成
                // The upload callback stores the returned URL. A value of 8 characters or fewer,
                // such as an empty string, is treated as failure, and only a toast appears.
                if (mReocrdPath.length() > 8) {
                    publishCommemtThread();
                } else {
                    Utils.showToast(GrowDiaryDetailActivity.this, R.string.send_failedStr);
                }
                break;
            case DIARY_DETAIL_ACTIVITY_UPDATE_PLAYTIME_MSG:// 播放语音
                // Sent from a prepared listener; if the media handle is gone, nothing is animated
                // or started.
                if (!Utils.mediaHandleIsNull()) {
                    if (isHaveImg) {// 有图片
                        playRecordImageView.setImageResource(R.drawable.record_anim_left_white);
                        animationDrawable = (AnimationDrawable) playRecordImageView.getDrawable();
                        // Starting the animation in a posted runnable lets it begin after the new
                        // drawable has been set on the view.
                        playRecordImageView.post(new Runnable() {
                            @Override
                            public void run() {
                                animationDrawable.start();
                            }
                        });

                        // On completion the player is released and the icon returns to its static
                        // image, so the next tap starts from scratch.
                        Utils.setCompletionListener(new Utils.CompletionListener() {
                            @Override
                            public void completed() {
                                Utils.destoryMedia();
                                animationDrawable.stop();
                                playRecordImageView.setImageResource(R.drawable.play_left_white_02);
                            }
                        });
                        Utils.start();
                    } else { // 无图片
                        noimg_playRecord_imageView.setImageResource(R.drawable.record_anim_left_white);
                        animationDrawable = (AnimationDrawable) noimg_playRecord_imageView.getDrawable();
                        noimg_playRecord_imageView.post(new Runnable() {
                            @Override
                            public void run() {
                                animationDrawable.start();
                            }
                        });
                        Utils.setCompletionListener(new Utils.CompletionListener() {
                            @Override
                            public void completed() {
                                Utils.destoryMedia();
                                animationDrawable.stop();
                                noimg_playRecord_imageView.setImageResource(R.drawable.play_left_white_02);
                            }
                        });
                        Utils.start();
                    }

                }
                break;
            // Posted one second after a "delete" failure by the timer in OnFailedResponse.
            case DELETE_BACK_CODE:
                backToParent();
                break;
            default:
                break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must come before the injection. mainListView must be set before initView,
        // which adds the header to it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grow_diary_detail);
        XinerActivity.initInjectedView(this);
        xinerWindowManager = XinerWindowManager.create(this);
        // cacheUtil has to exist before getFamilyList reads the cached families.
        cacheUtil = new CacheUtil(0, 0, this);
        mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mainListView = growDiaryDetailListView;
        initView();
        initData();
    }

    /**
     * getIntentData runs first because the title is formatted from the intent's mytime. The header
     * is inflated and injected here so the fields bound to its ids are ready before the detail
     * renders.
     */
    @SuppressWarnings("unused")
    @Override
    public void initView() {

        backBtn.setVisibility(View.VISIBLE);
        backBtn.setBackgroundResource(R.drawable.back_xiner_click_file);
        shareBtn.setVisibility(View.VISIBLE);
        shareBtn.setBackgroundResource(R.drawable.share_click_selector);
        getIntentData();

        // This intent date shows until the detail arrives, when OnSuccessResponse replaces it with
        // the entry's own time.
        String sendTime = Utils.formatTime(mytime, "yyyy年MM月dd日");
        title.setText(sendTime);
        title.setClickable(false);
        title.setTextColor(getResources().getColor(R.color.white_color));
        title.setVisibility(View.VISIBLE);
        View contentView = mInflater.inflate(R.layout.diary_details_header, null);
        // A second injection pass binds the fields whose ids live in the inflated header rather
        // than in the content view.
        XinerActivity.initInjectedView(this, contentView);
        ((ListView) mainListView).addHeaderView(contentView);

        shareToFamilyView = LayoutInflater.from(this).inflate(R.layout.share_to_family_poup_view, null);
        XinerActivity.initInjectedView(this, shareToFamilyView);
        contentPullToRefreshView.setOnHeaderRefreshListener(this);
        contentPullToRefreshView.setOnFooterRefreshListener(this);
        // Only the footer pull is kept; onHeaderRefresh just completes at once.
        contentPullToRefreshView.removeHeaderView();

        xinerHttp = new XinerHttp(this);
        uploadContentUtil = new UploadContentUtil();
        shareUtils = new ShareUtils(this, mController);
        headOptions = circleImageViewOptions.getOptionsHead(true);


        // A gray placeholder is used for loading, an empty URI and failure. RGB_565 stores 2 bytes
        // per pixel instead of the 4 of ARGB_8888, halving the memory of pager pictures.
        picOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.color.gray_background_f2)
                .showImageForEmptyUri(R.color.gray_background_f2)
                .showImageOnFail(R.color.gray_background_f2).cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();

        // Switches between the content and loading layers, and reloads by posting
        // DIARY_DETAIL_LOAD_MSG to the handler.
        loadControlUtil = new LoadControlUtil(this, diaryDetailsContent, diaryDetailsLoading, handler,
                DIARY_DETAIL_LOAD_MSG);
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver();
        contastUtil = new ContastUtil(this);

    }

    /**
     * 获取家族列表
     *
     * @return
     */
    private int getFamilyList() {
        // Counts the cached families whose status is "1". The beans added to familyList are empty
        // and only make up the count: cached statuses "1", "0", "1" give 2.
        List<FamilyListDataBaseBean> familyList = new ArrayList<FamilyListDataBaseBean>();
        FamilyListDataBaseBean familyListDataBaseBean = new FamilyListDataBaseBean();
        List<FamilyListDataBaseBean> list = (List<FamilyListDataBaseBean>) cacheUtil.getCache(
                FamilyListDataBaseBean.class, familyListDataBaseBean);
        for (int i = 0; i < list.size(); i++) {
            if ("1".equals(list.get(i).getStatus())) {
                FamilyListDataBaseBean family = new FamilyListDataBaseBean();
                familyList.add(family);
            }
        }
        return familyList.size();
    }

    @Override
    public void initData() {
        // initRecordFunc must run first because commentUtils is passed to CommonSendCommentsModel
        // below. loadLayer(0) shows the loading layer until a response arrives.
        initRecordFunc();
        loadControlUtil.loadLayer(0);
        detailModel = new DiaryDetailModel(this);
        // All three models report to this activity, and the response methods tell them apart by
        // code.
        detailModel.addResponseListener(this);
        commentModel = new CommonGetCommentDataModel(this);
        commentModel.addResponseListener(this);
        sendCommentModel = new CommonSendCommentsModel(this, commentUtils);
        sendCommentModel.addResponseListener(this);
        getGrowDiaryDetailData();
    }

    /*
     * 获取意图传入的数据
     */
    private void getIntentData() {
        // Each value is cast to String, so a missing key leaves the field null. cateid decides
        // which name initName receives; values other than "1" and "2" pass none.
        intentMap = xinerWindowManager.getIntentParam(this);
        source = (String) intentMap.get("source");
        senderid = (String) intentMap.get("uid");
        cateid = (String) intentMap.get("cateid");
        rid = (String) intentMap.get("rid");
        id = (String) intentMap.get("id");
        mytime = (String) intentMap.get("mytime");
        if ("1".equals(cateid)) {
            initName("GrowingDiaryDetail");
        } else if ("2".equals(cateid)) {
            initName("MicrohistoryRecordDetail");
        }
    }

    /**
     * 日记评论功能
     */
    private void initRecordFunc() {
        // CommentUtils gets the title, bottom bar, content and whole-UI views plus the handler and
        // send code, so pressing send posts GROWDIARYDETAIL_ACTIVITY_SEND_MSG back here.
        View titleView = findViewById(R.id.diary_detail_common_title);
        View bottomView = findViewById(R.id.grow_diary_bottom_linearLayout);
        View contentView = findViewById(R.id.content_pullToRefreshView);
        View UIView = findViewById(R.id.grow_diary_detail_ui_linearLayout);
        commentUtils = new CommentUtils(this, titleView, bottomView, contentView, UIView, handler, GROWDIARYDETAIL_ACTIVITY_SEND_MSG);
        commentUtils.init();
    }

    /**
     * Created in initData after commentUtils, which it receives.
     */
    private CommonSendCommentsModel sendCommentModel;

    /**
     * 成长日记详情
     */
    private void getGrowDiaryDetailData() {
        String httpUrl;
        // When opened from the personal center, the manage-detail endpoint is used without rid;
        // otherwise rid is appended. Example: cateid "1" and id "42" from another source give
        // DIARY_DETAIL followed by "&cateid=1&id=42&rid=" and the rid.
        if ("personalCenter".equals(source)) {
            httpUrl = Constant.HEADQUARTERS_INTERFACE + Constant.DIARY_MANAGE_DETAIL + "&cateid=" + cateid + "&id="
                    + id;
        } else {
            httpUrl = Constant.HEADQUARTERS_INTERFACE + Constant.DIARY_DETAIL + "&cateid=" + cateid + "&id=" + id
                    + "&rid=" + rid;
        }
        // On the first call the map still holds the intent parameters, so they travel with
        // httpUrl. After the clear, reloads send httpUrl alone.
        intentMap.put("httpUrl", httpUrl);
        detailModel.StartRequest(intentMap);
        intentMap.clear();
    }

    /**
     * 日记内容的评论
     */
    private void getDiaryCommentsData() {
        // The op, startID and startTime cursor asks for the page after the last loaded comment, or
        // the first page while all three are still empty; module "30" is also used for sending.
        intentMap.put("pid", id);
        intentMap.put("op", op);
        intentMap.put("startID", startID);
        intentMap.put("startTime", startTime);
        intentMap.put("module", "30");
        commentModel.StartRequest(intentMap);
        intentMap.clear();
    }

    /**
     * 点击发送按钮
     */
    protected void sendButtonClicked() {
        // Empty text means a voice comment; with neither text nor a recording path, nothing is
        // sent.
        if (TextUtils.isEmpty(commentUtils.getSendContent())) { // 发送不含文字
            if (!TextUtils.isEmpty(commentUtils.getReocrdPath())) {
                String ReocrdPath = commentUtils.getReocrdPath();
                File file = new File(ReocrdPath);
                // The file is played only to learn its length: the prepared listener stores the
                // seconds and releases the player. The upload below starts at once, whether or not
                // the file exists.
                if (file.exists()) {
                    Utils.playVoice(ReocrdPath);
                    Utils.setPreparedListener(new Utils.PreparedListener() {

                        @Override
                        public void prepared() {
                            String totalSeconds = String.valueOf(Utils.getTotalSeconds());
                            mReocrdSecond = totalSeconds;
                            Utils.destoryMedia();
                        }
                    });
                }
                // The upload result arrives through the callback set in uploadContent, which posts
                // the upload-done message.
                uploadVoice(ReocrdPath);
            }
        } else { // 发送文字
            uploadMode = 1;
            publishCommemtThread();
        }
    }

    /**
     * 多线程发送数据
     */
    protected void publishCommemtThread() {
        // The progress dialog is closed by the success or failure response with code "1".
        handler.sendEmptyMessage(GROWDIARYDETAIL_ACTIVITY_SHOW_PROGRESS);
        // 网络接口传递参数
        intentMap.put("uploadMode", uploadMode);
        intentMap.put("module", "30");
        intentMap.put("mReocrdSecond", mReocrdSecond);
        intentMap.put("mReocrdPath", mReocrdPath);
        intentMap.put("id", id);
        sendCommentModel.StartRequest(intentMap);
        intentMap.clear();
    }

    /**
     * 添加最新评论
     */
    private void insertJustNowComment() {
        /* 隐藏键盘 更多区域 以及表情区域 取得内容之后将输入内容置空 */
        commentUtils.cleanEditText();
        // If the expression panel is open, the back response closes it.
        if (commentUtils.showExpressionLeave()) {
            commentUtils.backButtonResponse();
        }
        // The local entry uses the current user's avatar and the Constant content fields, and
        // shows the "just now" string as its time.
        String headImgUrl = Utils.getAvatarUrl(GrowDiaryDetailActivity.this, Constant.UID, 120, 120);
        /* 评论数据的插入 */
        Map<String, Object> map = new HashMap<String, Object>();
        map.put(commentKey[1], Constant.CONTENT);
        map.put(commentKey[2], Constant.CONTENT_TYPE);
        map.put(commentKey[3], mReocrdSecond);
        map.put(commentKey[4], headImgUrl);
        map.put(commentKey[5], Constant.RELATIONNAME);
        map.put(commentKey[6], Constant.ME);
        map.put(commentKey[7], getString(R.string.just_now));
        // Inserted at index 0 so the newest comment shows first. It has no id or mtime, but the
        // paging cursor is read from the last entry.
        commentModel.commentList.add(0, map);
        // Shown because the list now holds at least one comment.
        commentMarkLayout.setVisibility(View.VISIBLE);
        // After the adapter refresh, the list selects position 1, the new comment, because
        // position 0 is the header view added in initView.
        adaoterChoose();
        ((ListView) mainListView).requestFocusFromTouch();
        ((ListView) mainListView).setSelection(1);
        handler.sendEmptyMessage(GROWDIARYDETAIL_ACTIVITY_REMOVE_PROGRESS);
    }

    /**
     * 适配评论的数据
     */
    private void adaoterChoose() {
        // Set here and reset to false in onDestroy.
        Constant.NEED_CHAT = true;
        // The adapter is created once and afterwards only given the updated list.
        if (commentAdapter == null) {
            commentAdapter = new CommentAdapter(this, commentModel.commentList, commentKey, headOptions,
                    animateFirstListener, imageLoader, diary_detail_main_layout);
            ((ListView) mainListView).setAdapter(commentAdapter);
        } else {
            commentAdapter.updateList(commentModel.commentList);
        }
    }



    /**
     * Share data captured by initDetailContentAndComment and initScrollLayout: the text, a share
     * URL for the voice, the raw voice path and seconds for family sharing, and the first
     * picture's share URL.
     */
    private String contentStr = "";
    private String shareVoiceUrl = "";
    private String familyShareVoice = "";
    private String familyShareVoiceSecond = "";
    private String imgUrlStr = "";

    /**
     * 添加内容，评论
     */
    private void initDetailContentAndComment() {
        // Renders the entry once a comment response arrives and does nothing while detailDataBean
        // is null. It runs again for every comment page, rebuilding the header and picture pager
        // each time.
        String prevPicUrl = "";
        if (detailDataBean != null) {
            String sendername;
            // For cateid "2" the contact nickname from ContastUtil wins, falling back to the
            // server name when it is empty.
            if ("2".equals(cateid)) {   //如果是微历史笔记  需要读通讯录此人的昵称
                sendername = contastUtil.getContastInfo(senderid, 1);
                if (TextUtils.isEmpty(sendername)) {
                    sendername = detailDataBean.getUname();
                }
            } else {
                sendername = detailDataBean.getUname();
            }
            String content = detailDataBean.getContent();
            contentStr = content;
            String prevVoice = detailDataBean.getVoice();
            // voiceUrl is the playable URL. shareVoiceUrl, the share form, is built only when
            // voiceUrl is not empty.
            voiceUrl = Utils.getWholeResourcePath(this, prevVoice, 0, 0);
            if (!TextUtils.isEmpty(voiceUrl)) {
                shareVoiceUrl = Utils.getShareWholeResourcePath(this, prevVoice, 0, 0);
            } else {
                shareVoiceUrl = "";
            }
            String second = detailDataBean.getSecond();
            String weather = detailDataBean.getWeatherpic();
            cuid = senderid;
            String picUrl;
            List<DiaryDetailBean.DiaryDetailDataBean.DiaryPicList> picBean = detailDataBean.getPiclist();
            // Cleared first so re-rendering on later comment pages does not duplicate pictures.
            diaryDetailPiclist.clear();
            if (picBean != null && picBean.size() > 0) {
                for (int i = 0; i < picBean.size(); i++) {
                    Map<String, Object> picMap = new HashMap<String, Object>();
                    if (picBean.size() > 0) {
                        prevPicUrl = picBean.get(i).getPic();
                        // Full URL sized by Constant.WIDTH and 400. The raw path is kept under
                        // "prevPic" for the viewer and sharing.
                        picUrl = Utils.getWholeResourcePath(this, prevPicUrl, Constant.WIDTH, 400);
                    } else {
                        picUrl = "";
                    }
                    String picid = picBean.get(i).getId();
                    picMap.put(diaryDetailPicKey[0], picUrl);
                    picMap.put(diaryDetailPicKey[1], picid);
                    picMap.put(diaryDetailPicKey[2], prevPicUrl);
                    diaryDetailPiclist.add(picMap);

                }
                // Sorted ascending by picture id, so the pager order follows the ids rather than
                // the server order.
                diaryDetailPiclist = Utils.listSort(diaryDetailPiclist, diaryDetailPicKey[1], Constant.LIST_SORT_ASCE);
            }

            setWeatherImg(weather);
            String issueImgUrl = Utils.getAvatarUrl(this, cuid, 120, 120);
            // Any picture selects the pager layout; otherwise the text-only layout is used.
            if (diaryDetailPiclist != null && diaryDetailPiclist.size() > 0) { // 有图片布局
                isHaveImg = true;
                diary_havaimg_content_layout.setVisibility(View.VISIBLE);
                diary_noimg_content_layout.setVisibility(View.GONE);
                imageLoader.displayImage(issueImgUrl, issueHeadImageView, headOptions, animateFirstListener);
                initScrollLayout();
                // The byte length of the name picks its style. Up to 6, the name is shown as is.
                // Exactly 7 uses text size 12. 8 or more uses size 12 and is cut by
                // Utils.cutOutString to 7; a name of byte length 10 takes this last branch.
                int strLength = Utils.getByteLength(sendername);
                if (strLength <= 6) {
                    issueNameTextView.setText(sendername);
                } else if (strLength > 6 && strLength < 8) {
                    issueNameTextView.setText(sendername);
                    issueNameTextView.setTextSize(12);
                } else if (strLength > 7) {
                    issueNameTextView.setTextSize(12);
                    issueNameTextView.setText(Utils.cutOutString(sendername, 7));
                }
                diaryContent.setText(ExpressionConstant.formatSmiles(content, this));
                diaryContent.setTextIsSelectable(true);

                if (!TextUtils.isEmpty(prevVoice)) {
                    playRecordLayout.setVisibility(View.VISIBLE);
                    // An empty or "0" length is shown as 1'', so the clip never reads zero
                    // seconds.
                    if (TextUtils.isEmpty(second) || "0".equals(second)) {
                        second = "1";
                    }
                    playRecordTextView.setText(second + "''");
                } else {
                    playRecordLayout.setVisibility(View.GONE);
                }

            } else { // 无图片布局
                isHaveImg = false;
                diary_havaimg_content_layout.setVisibility(View.GONE);
                diary_noimg_content_layout.setVisibility(View.VISIBLE);
                imageLoader.displayImage(issueImgUrl, diarydetails_noimg_head_img, headOptions, animateFirstListener);
                diarydetails_noimg_issueName_textView.setText(sendername);
                noimg_diary_content.setText(ExpressionConstant.formatSmiles(content, this));
                noimg_diary_content.setTextIsSelectable(true);

                if (!TextUtils.isEmpty(prevVoice)) {
                    noimg_playRecord_layout.setVisibility(View.VISIBLE);
                    if (TextUtils.isEmpty(second) || "0".equals(second)) {
                        second = "1";
                    }
                    // The family-share voice fields are set only in this text-only branch.
                    familyShareVoice = prevVoice;
                    familyShareVoiceSecond = second;
                    noimg_playRecord_textView.setText(second + "''");
                } else {
                    familyShareVoice = "";
                    familyShareVoiceSecond = "";
                    noimg_playRecord_layout.setVisibility(View.GONE);
                }
            }

            // initComment ends by switching to the content layer.
            initComment();
        }
    }

    private void finishRefresh() {
        // Only a footer load has a refresh to complete.
        if (isUpRefresh) {
            contentPullToRefreshView.onFooterRefreshComplete();
        }
    }

    private void initComment() {
        // The comment heading shows only when at least one comment exists.
        if (commentModel.commentList.size() > 0) {
            mainListView.setVisibility(View.VISIBLE);
            commentMarkLayout.setVisibility(View.VISIBLE);
        } else {
            commentMarkLayout.setVisibility(View.GONE);
        }

        // "1" keeps the footer for more pages. Any other value removes the footer and makes
        // onFooterRefresh ignore further pulls.
        if ("1".equals(nextDataList)) {
            isComplete = false;
            contentPullToRefreshView.showFooterView();
        } else {
            isComplete = true;
            contentPullToRefreshView.removeFooterView();
        }
        adaoterChoose();
        loadControlUtil.loadLayer(1);
    }

    /**
     * 根据天气状况设置图片
     *
     * @param weather
     */
    private void setWeatherImg(String weather) {
        // The index of the matching entry in Constant.weatherStr picks the icon: index 0 gives
        // tianqi_icon1_white, and so on up to index 15. With no match the background stays as it
        // was, but the button is still made visible.
        String[] weatherStr = Constant.weatherStr;
        for (int i = 0; i < weatherStr.length; i++) {
            if (weather.equals(weatherStr[i])) {
                switch (i) {
                    case 0:
                        rightWeather.setBackgroundResource(R.drawable.tianqi_icon1_white);
                        break;
                    case 1:
                        rightWeather.setBackgroundResource(R.drawable.tianqi_icon2_white);
                        break;
                    case 2:
                        rightWeather.setBackgroundResource(R.drawable.tianqi_icon3_white);
                        break;
                    case 3:
                        rightWeather.setBackgroundResource(R.drawable.tianqi_icon4_white);
                        break;
                    case 4:
                        rightWeather.setBackgroundResource(R.drawable.tianqi_icon5_white);
                        break;
                    case 5:
                        rightWeather.setBackgroundResource(R.drawable.tianqi_icon6_white);
                        break;
                    case 6:
                        rightWeather.setBackgroundResource(R.drawable.tianqi_icon7_white);
                        break;
                    case 7:
                        rightWeather.setBackgroundResource(R.drawable.tianqi_icon8_white);
                        break;
                    case 8:
                        rightWeather.setBackgroundResource(R.drawable.tianqi_icon9_white);
                        break;
                    case 9:
                        rightWeather.setBackgroundResource(R.drawable.tianqi_icon10_white);
                        break;
                    case 10:
                        rightWeather.setBackgroundResource(R.drawable.tianqi_icon11_white);
                        break;
                    case 11:
                        rightWeather.setBackgroundResource(R.drawable.tianqi_icon12_white);
                        break;
                    case 12:
                        rightWeather.setBackgroundResource(R.drawable.tianqi_icon13_white);
                        break;
                    case 13:
                        rightWeather.setBackgroundResource(R.drawable.tianqi_icon14_white);
                        break;
                    case 14:
                        rightWeather.setBackgroundResource(R.drawable.tianqi_icon15_white);
                        break;
                    case 15:
                        rightWeather.setBackgroundResource(R.drawable.tianqi_icon16_white);
                        break;
                    default:
                        break;
                }
            }
        }

        rightWeather.setVisibility(View.VISIBLE);
    }

    /*
     * 初始化滚动的图片布局
     */
    protected void initScrollLayout() {
        // The pager is a square with Constant.WIDTH on each side.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Constant.WIDTH, Constant.WIDTH);
        contentScrollLayout.setLayoutParams(params);

        // 设置滚动内容布局
        if (diaryDetailPiclist.size() > 1) {
            // Pages loop only when there is more than one picture.
            contentScrollLayout.setIsLoop(true);
        }
        int scrollLayoutAcount;
        // At least one page is built; with no pictures that page shows the static placeholder.
        if (diaryDetailPiclist.size() > 0) {
            scrollLayoutAcount = diaryDetailPiclist.size();
        } else {
            scrollLayoutAcount = 1;
        }
        // Pages and the share image list are rebuilt from scratch on each call.
        contentScrollLayout.removeAllViewsInLayout();
        shareImgList.clear();
        for (int index = 0; index < scrollLayoutAcount; index++) {
            View view = mInflater.inflate(R.layout.activity_details_content, null);
            imageView = (ImageView) view.findViewById(R.id.details_scrollContent);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            final ProgressBar Details_bar = (ProgressBar) view.findViewById(R.id.details_bar);
            final RelativeLayout static_figure_layout = (RelativeLayout) view.findViewById(R.id.static_figure_layout);

            // 点击查看大图
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The fast double-click guard keeps a second viewer from opening. The viewer
                    // gets the list, its keys and mPosition, so it starts on the picture being
                    // shown.
                    if (!Utils.isFastDoubleClick()) {
                        if (diaryDetailPiclist.size() > 0) {
                            Map<String, Object> map = new HashMap<String, Object>();
                            map.put("picListItem", (Serializable) diaryDetailPiclist);
                            map.put("imageInfoArray", diaryDetailPicKey);
                            map.put("source", "DiaryDetail");
                            map.put("position", mPosition);
                            xinerWindowManager.WindowIntentForWard(GrowDiaryDetailActivity.this,
                                    MultipointMultiImageViewActivity.class, XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true, map);
                        }
                    }
                }
            });
            final String Url;
            String imgUrlStr;
            if (diaryDetailPiclist.size() > 0) {
                Url = (String) diaryDetailPiclist.get(index).get("pic");
                // Always the first picture, so imgUrlStr (the share image) is the first picture's
                // share URL whatever the page index.
                String prevPic = (String) diaryDetailPiclist.get(0).get("prevPic");
                imgUrlStr = Utils.getShareWholeResourcePath(GrowDiaryDetailActivity.this, prevPic, Constant.WIDTH, 400);
                // The raw path, or an empty string when absent, goes to shareImgList for family
                // sharing.
                String imhUrl = (String) diaryDetailPiclist.get(index).get(diaryDetailPicKey[2]);
                if (TextUtils.isEmpty(imhUrl)) {
                    imhUrl = "";
                }
                Map<String, Object> imgMap = new HashMap<String, Object>();
                imgMap.put("image", imhUrl);
                shareImgList.add(imgMap);
            } else {
                Url = "";
                imgUrlStr = "";
            }
            // Copies the local value into the field read by showSharePopupWindow.
            this.imgUrlStr = imgUrlStr;
            if (!TextUtils.isEmpty(Url)) {

                // The progress bar shows while the picture loads; on failure the static
                // placeholder replaces it.
                imageLoader.displayImage(Url, imageView, picOptions, new SimpleImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        Details_bar.setProgress(0);
                        Details_bar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        Details_bar.setVisibility(View.GONE);
                        static_figure_layout.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        Details_bar.setVisibility(View.GONE);
                        static_figure_layout.setVisibility(View.GONE);
                    }
                });

            } else { // 无图片
                Details_bar.setVisibility(View.GONE);
                static_figure_layout.setVisibility(View.VISIBLE);
            }
            contentScrollLayout.addView(view);
        }
        // Builds one indicator dot per page.
        initScrollLayoutIdentifierLayout(scrollLayoutAcount, contentScrollLayout);
    }

    /*
     * 初始化滚动内容布局的指示图片布局
     */
    private void initScrollLayoutIdentifierLayout(final int length, DetailsScrollLayout contentScrollLayout) {
        // Indicators are visible only with more than one page; a single page still gets one dot in
        // the hidden layout.
        if (length > 1) {
            viewIndentifierLinearLayout.setVisibility(View.VISIBLE);
            viewIndentifierLinearLayout.removeAllViewsInLayout();
        } else {
            viewIndentifierLinearLayout.setVisibility(View.GONE);
        }

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // More than 5 pictures get a 10-pixel gap between dots, otherwise 20. Example: 3 pictures
        // give 3 dots 20 apart, with the first drawn pressed.
        if (diaryDetailPiclist.size() > 5) {
            params.rightMargin = 10;
        } else {
            params.rightMargin = 20;
        }
        final ImageView[] scrollLayoutPageIndex = new ImageView[length];
        for (int index = 0; index < length; index++) {
            scrollLayoutPageIndex[index] = new ImageView(this);
            scrollLayoutPageIndex[index].setLayoutParams(params);
            if (index == 0) {
                scrollLayoutPageIndex[index].setBackgroundResource(R.drawable.indicator_pressed);
            } else {
                scrollLayoutPageIndex[index].setBackgroundResource(R.drawable.indicator_normal);
            }
            viewIndentifierLinearLayout.addView(scrollLayoutPageIndex[index]);
        }

        // On each page change the index goes into mPosition and only that dot is drawn pressed.
        contentScrollLayout.setPageListener(new DetailsScrollLayout.PageListener() {
            @Override
            public void page(int page) {
                mPosition = page;
                for (int index = 0; index < length; index++) {
                    if (index == page) {
                        scrollLayoutPageIndex[index].setBackgroundResource(R.drawable.indicator_pressed);
                    } else {
                        scrollLayoutPageIndex[index].setBackgroundResource(R.drawable.indicator_normal);
                    }
                }
            }
        });
    }

    /**
     * 点击事件
     *
     * @param v
     */
    public void growDiaryDetailClick(View v) {

        switch (v.getId()) {
            case R.id.title_left_imageButton:
                backToParent();
                break;
            case R.id.title_right_imageButton: // 分享按钮
                showSharePopupWindow();
                break;
            case R.id.diary_details_block_issueHeadBox: // 头像框
            case R.id.diarydetails_noimg_block_issueHeadBox:
                // Tapping the avatar opens a chat with the sender, unless the sender is the
                // current user.
                if (!Constant.UID.equals(senderid)) {
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("rid", senderid);
                    map.put("uname", detailDataBean.getUname());
                    Utils.justPage(GrowDiaryDetailActivity.this, FamilyChatDialogActivity.class, map);
                }
                break;
            case R.id.diary_details_playRecord_layout:// 内容部分
            case R.id.diarydetails_noimg_playRecord_layout:
                // The voice block toggles. While anything plays, it stops the animation, calls
                // commentAdapter.stopPlay, stops the player and resets the icon; otherwise it
                // plays the entry's voice.
                if (Utils.isPlaying()) {
                    if (animationDrawable != null) {
                        animationDrawable.stop();
                    }
                    commentAdapter.stopPlay();
                    Utils.stop();
                    if (isHaveImg) {
                        playRecordImageView.setImageResource(R.drawable.play_left_white_02);
                    } else {
                        noimg_playRecord_imageView.setImageResource(R.drawable.play_left_white_02);
                    }
                } else {
                    playVoice(voiceUrl);
                }
                break;
            case R.id.share_send_window_select_all:// 全选
                // shareFamilyUtils exists here because the family popup is shown only after it has
                // been created.
                shareFamilyUtils.selectAll();
                break;
            case R.id.share_send_click: // 发送
                if (shareFamilyPopupWindow.isShowing()) {
                    shareFamilyPopupWindow.dismiss();
                }
                // The popup is dismissed first; then ShareFamilyUtils uploads the selected
                // content.
                shareFamilyUtils.upLoadContent();
                break;
            case R.id.share_cancel_click: // 取消
                if (shareFamilyPopupWindow.isShowing()) {
                    shareFamilyPopupWindow.dismiss();
                }
                break;
            default:
                break;
        }
    }

    private void playVoice(String inVoiceAddress) {
        // The cache name is the URL-encoded last path segment, slash included: ".../v/a.amr" gives
        // "/a.amr", encoded as "%2Fa.amr", and is looked up under
        // Constant.STORAGE_RECORD_PATH_SRT. Nothing happens without external storage, and any
        // exception is only printed.
        try {
            String ResName = inVoiceAddress;
            final String voiceFileName = URLEncoder
                    .encode(ResName.substring(ResName.lastIndexOf("/")));
            if (Utils.DetectionSDCardExists(this)) {
                boolean record_sdfile = new File(Constant.STORAGE_RECORD_PATH_SRT
                        + voiceFileName).exists();
                if (record_sdfile) {
                    Utils.playVoice(Constant.STORAGE_RECORD_PATH_SRT
                            + voiceFileName);
                    Utils.setPreparedListener(new Utils.PreparedListener() {
                        @Override
                        public void prepared() {
                            // Once prepared, the handler animates the matching icon and calls
                            // Utils.start.
                            handler.sendEmptyMessage(DIARY_DETAIL_ACTIVITY_UPDATE_PLAYTIME_MSG);
                        }
                    });
                } else {
                    // If the voice is not cached, it is downloaded to the record folder first, under
                    // a temporary name until complete. The cache name lets the next tap play it
                    // directly.
                    handler.sendEmptyMessage(GROWDIARYDETAIL_ACTIVITY_SHOW_PROGRESS);
                    xinerHttp.download(inVoiceAddress,
                            Constant.STORAGE_RECORD_PATH_SRT + voiceFileName + ".tmp",
                            new AjaxCallBack<File>() {

                                @Override
                                public void onLoading(long count, long current) {
                                    super.onLoading(count, current);
                                }

                                @Override
                                public void onFailure(Throwable t,
                                                      int errorNo, String strMsg) {
                                    super.onFailure(t, errorNo, strMsg);
                                    handler.sendEmptyMessage(GROWDIARYDETAIL_ACTIVITY_REMOVE_PROGRESS);
                                    Utils.showToast(GrowDiaryDetailActivity.this,
                                            R.string.record_down_lode_not);
                                }

                                @Override
                                public void onSuccess(File t) {
                                    // A failed download leaves only the .tmp name, which the cache
                                    // check above does not match.
                                    t.renameTo(new File(Constant.STORAGE_RECORD_PATH_SRT + voiceFileName));
                                    super.onSuccess(t);
                                    handler.sendEmptyMessage(GROWDIARYDETAIL_ACTIVITY_REMOVE_PROGRESS);
                                    Utils.setPreparedListener(new Utils.PreparedListener() {
                                        @Override
                                        public void prepared() {
                                            handler.sendEmptyMessage(DIARY_DETAIL_ACTIVITY_UPDATE_PLAYTIME_MSG);
                                        }
                                    });
                                    Utils.playVoice(Constant.STORAGE_RECORD_PATH_SRT
                                            + voiceFileName);
                                }
                            });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 家族分享
     */
    protected void showShareFamily() {
        // Turns on the dimming layer and shows a popup 20 pixels narrower than the screen and 240
        // high, anchored at the main layout. Its dismiss listener hides the layer and nulls the
        // popup.
        diaryDetailPopupBg.setVisibility(View.VISIBLE);
        int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        Utils.setPopupWindowListener(new Utils.PopupWindowListener() {
            @Override
            public void myDissmiss() {
                diaryDetailPopupBg.setVisibility(View.GONE);
                shareFamilyPopupWindow = null;
            }
        });
        shareFamilyPopupWindow = Utils.ShowBottomPopupWindow(GrowDiaryDetailActivity.this, shareFamilyPopupWindow,
                shareToFamilyView, screenWidth - 20, 240, findViewById(R.id.diary_detail_main_layout));
        shareFamilyPopupWindow.setOutsideTouchable(true);
    }

    // 分享
    private void showSharePopupWindow() {
        // 详情尚未加载时不分享
        if (detailDataBean == null) {
            return;
        }
        diaryDetailPopupBg.setVisibility(View.VISIBLE);
        final String contentID = detailDataBean.getId();
        if (!TextUtils.isEmpty(contentID)) {
            String titleStr;
            // Growth diaries use the baby name and box number in the title; other entries use the
            // family name and family box number. The target URL is built from "0", "30" and the
            // entry id.
            if (cateid.equals("1")) { // 成长
                titleStr = Constant.BABYNAME + "  " + "邮局编号：" + Constant.BOXNUMBER;
            } else { // 纪实
                titleStr = Constant.FAMILY_NAME + "  " + "家族编号：" + Constant.FAMILYBOXNUMBER;
            }

            shareDataBean.setTitle(titleStr);
            shareDataBean.setContent(contentStr);
            shareDataBean.setImage(imgUrlStr);
            shareDataBean.setVoice(shareVoiceUrl);
            shareDataBean.setVoiceName("邮局编号：" + Constant.BOXNUMBER);
            shareDataBean.setTargetUrl(Utils.getShareTargetUrl("0", "30", contentID));

            View shareView;
            // Growth diaries get the three-option popup with a family entry, and others get the
            // two-option one. Both use the same ids for the two external options and cancel.
            if(cateid.equals("1")){//成长
                shareView = mInflater.inflate(R.layout.popupwindow_share_to_three, null);
                RelativeLayout shareToFamilyLayout = (RelativeLayout) shareView.findViewById(R.id.share_to_three_family_layout);
                shareToFamilyLayout.setOnClickListener(listener);
            }else{
                shareView = mInflater.inflate(R.layout.popupwindow_share_to_two, null);
            }
            RelativeLayout shareToMicroLetterLayout = (RelativeLayout) shareView.findViewById(R.id.share_to_three_micro_letter_layout);
            shareToMicroLetterLayout.setOnClickListener(listener);
            RelativeLayout shareToQQLayout = (RelativeLayout) shareView.findViewById(R.id.share_to_three_qq_layout);
            shareToQQLayout.setOnClickListener(listener);
            MyTextView shareToCancel = (MyTextView) shareView.findViewById(R.id.share_to_three_cancel);
            shareToCancel.setOnClickListener(listener);

            int screenWidth = getWindowManager().getDefaultDisplay().getWidth();

            // The popup is 210 high and 20 pixels narrower than the screen. Its dismiss listener
            // hides the keyboard and the dimming layer and nulls popupWindow.
            popupWindow = Utils.ShowBottomPopupWindow(GrowDiaryDetailActivity.this, popupWindow, shareView,
                    screenWidth - 20, 210, findViewById(R.id.diary_detail_main_layout));
            Utils.setPopupWindowListener(new Utils.PopupWindowListener() {
                @Override
                public void myDissmiss() {
                    Utils.hideKeyboard(GrowDiaryDetailActivity.this);
                    diaryDetailPopupBg.setVisibility(View.GONE);
                    popupWindow = null;
                }
            });
            popupWindow.setOutsideTouchable(true);
        }
    }

    /**
     * One map per picture, holding the raw path under "image"; filled by initScrollLayout and
     * handed to ShareFamilyUtils.
     */
    private List<Map<String, Object>> shareImgList = new ArrayList<Map<String, Object>>();

    View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Each option dismisses the share popup first. ShareUtils.initContent receives target
            // 0 or 2 together with the prepared shareDataBean.
            if (!Utils.isFastDoubleClick()) {
                switch (v.getId()) {
                    case R.id.share_to_three_micro_letter_layout:
                        if (popupWindow != null) {
                            popupWindow.dismiss();
                        }
                        shareUtils.initContent(shareDataBean, 0);
                        break;
                    case R.id.share_to_three_qq_layout:
                        if (popupWindow != null) {
                            popupWindow.dismiss();
                        }
                        shareUtils.initContent(shareDataBean, 2);
                        break;
                    case R.id.share_to_three_cancel:
                        if (popupWindow != null) {
                            popupWindow.dismiss();
                        }
                        break;
                    case R.id.share_to_three_family_layout:// 家族
                        if (popupWindow != null) {
                            popupWindow.dismiss();
                        }
                        // Family sharing needs at least one cached family with status "1";
                        // otherwise only a toast appears.
                        int familyNum = getFamilyList();
                        if (familyNum > 0) {
                            shareFamilyUtils = new ShareFamilyUtils(GrowDiaryDetailActivity.this,
                                    shareImgList, contentStr, familyShareVoice, familyShareVoiceSecond, gallery_linearlayout);
                            showShareFamily();
                        } else {
                            Utils.showToast(GrowDiaryDetailActivity.this, "您还没有家族");
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        // Back is handled here without calling super. It first closes the comment "more" or
        // expression panel, otherwise it leaves through backToParent, and the method returns false
        // either way.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (commentUtils.showMoreLeave() || commentUtils.showExpressionLeave()) {
                commentUtils.backButtonResponse();
            } else {
                backToParent();
            }
        } else {
            flag = super.onKeyDown(keyCode, event);
        }

        return flag;
    }

    private void backToParent() {
        // After a "delete" failure the parent gets a result holding "delete" and this id;
        // otherwise the screen does a plain back.
        if ("delete".equals(code)) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("delete", "delete");
            map.put("id", id);
            xinerWindowManager.WindowBackResult(this, XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT, true, map);
        } else {
            xinerWindowManager.WindowBack(this, XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT, true);
        }
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // Ignored once paging is complete; otherwise it asks for comments older than the cursor.
        if (!isComplete) {
            isUpRefresh = true;
            op = Constant.OP_OLD;
            getDiaryCommentsData();
        }
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // No reload: the header pull is completed at once.
        isUpRefresh = false;
        contentPullToRefreshView.onHeaderRefreshComplete();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // CommentUtils sees each touch first; when it returns false, the event ends here
        // unhandled.
        if (!commentUtils.touchEventResponse(event)) {
            return false;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Called by commentReceiver. It stops the animation and resets the icon of the layout in use,
     * but does not stop the player.
     */
    public void PlayStop() {
        if (isHaveImg) {
            if (animationDrawable != null && playRecordImageView != null) {

                animationDrawable.stop();
                playRecordImageView.setImageResource(R.drawable.play_left_white_02);
            }
        } else {
            if (animationDrawable != null && noimg_playRecord_imageView != null) {
                animationDrawable.stop();
                noimg_playRecord_imageView.setImageResource(R.drawable.play_left_white_02);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops and releases the player, tears down CommentUtils and the adapter's receiver,
        // unregisters the receiver from initView and clears NEED_CHAT.
        Utils.stop();
        Utils.destoryMedia();
        if (commentUtils != null) {
            commentUtils.destroy();
        }
        if (commentAdapter != null) {
            commentAdapter.unRegistReceiver();
        }
        unregisterReceiver(commentReceiver);
        Constant.NEED_CHAT = false;
    }

    /*
     * 上传语音文件
     */
    protected void uploadVoice(String ReocrdPath) {
        // The callback is registered before the upload starts; mode 3 is passed to contentUpload.
        uploadContent();
        uploadContentUtil.contentUpload(this, ReocrdPath, 3);
    }

    /*
     * 上传的回调方法
     */
    private void uploadContent() {
        // Registered through a static method. The callback stores the returned URL and mode, then
        // posts the upload-done message so publishing continues on the main thread.
        UploadContentUtil.setCallBackUpload(new UploadContentUtil.CallBackUpload() {

            @Override
            public void myCallBack(String backUrl, int backModeCode) {
                mReocrdPath = backUrl;
                uploadMode = backModeCode;
                handler.sendEmptyMessage(GROWDIARYDETAIL_ACTIVITY_UPLOAD_CONTENT_MSG);
            }
        });
    }

    private BroadcastReceiver commentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Registered only for the stop-animation action, so any intent with an action stops
            // this screen's voice animation.
            if (intent != null && !TextUtils.isEmpty(intent.getAction())) {
                PlayStop();
            }
        }
    };

    /*
     * 注册广播
     */
    private void registerReceiver() {

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("cn.com.whtxiner.stop_record_anima");
        registerReceiver(commentReceiver, intentFilter);
    }

    /**
     * 网络请求失败 根据此code判断要处理的UI
     */
    @Override
    public void OnFailedResponse(int errorNo, String strMsg, String code) throws JSONException {
        // "diaryDetail" is the detail request and "1" is sending a comment; any other code, the
        // comment list among them, falls through to render the entry. With no network, the detail
        // shows load layer 2 and a failed send clears the voice fields.
        if ("NetworkNotConnect".equals(strMsg)) {
            if ("diaryDetail".equals(code)) {
                loadControlUtil.loadLayer(2);
                shareBtn.setVisibility(View.GONE);
                finishRefresh();
            } else if ("1".equals(code)) {
                uploadMode = 0;
                mReocrdSecond = "";
                mReocrdPath = "";
                handler.sendEmptyMessage(GROWDIARYDETAIL_ACTIVITY_REMOVE_PROGRESS);
                Utils.requestFailedToast(this, strMsg);
            } else {
                initDetailContentAndComment();
            }
        } else if (Constant.DNF_CODE.equals(code)) {
            // DNF_CODE only closes the progress dialog.
            handler.sendEmptyMessage(GROWDIARYDETAIL_ACTIVITY_REMOVE_PROGRESS);
        } else if ("diaryDetail".equals(code)) {
            loadControlUtil.loadLayer(4);
            shareBtn.setVisibility(View.GONE);
            finishRefresh();
        } else if ("1".equals(code)) { // 评论
            handler.sendEmptyMessage(GROWDIARYDETAIL_ACTIVITY_REMOVE_PROGRESS);
            Utils.showToast(GrowDiaryDetailActivity.this, strMsg);
        } else if ("delete".equals(code)) { // 删除
            // Stored so backToParent reports the deletion. The timer fires after 1000 ms on its
            // own thread, so it goes back through the handler.
            this.code = code;
            loadControlUtil.loadLayer(4);
            shareBtn.setVisibility(View.GONE);
            finishRefresh();
            Utils.requestFailedToast(this, strMsg);
            Timer timer = new Timer();
            doing = new TimerTask() {
                public void run() {
                    handler.sendEmptyMessage(DELETE_BACK_CODE);
                }
            };
            timer.schedule(doing, 1000);
        } else {
            initDetailContentAndComment();
        }
    }

    /**
     * 网络请求成功 根据此code来区分UI的更新
     */
    @Override
    public void OnSuccessResponse(String code) throws JSONException {
        // The detail response stores the bean, retitles the screen with its time and requests
        // comments, which then render everything. A null bean only shows the content layer.
        if ("diaryDetail".equals(code)) {
            shareBtn.setVisibility(View.VISIBLE);
            if (detailModel.getDataBean() != null) {
                detailDataBean = detailModel.getDataBean();
                String sendTime = Utils.formatTime(detailDataBean.getMytime(), "yyyy年MM月dd日");
                title.setText(sendTime);
                getDiaryCommentsData();
            } else {
                loadControlUtil.loadLayer(1);
            }
        } else if ("1".equals(code)) { //评论
            // Code "1" is a sent comment; it is inserted locally instead of reloading the list.
            insertJustNowComment();
            handler.sendEmptyMessage(GROWDIARYDETAIL_ACTIVITY_REMOVE_PROGRESS);
        } else { // 获取评论成功
            // Any other code is a comment page, and the last entry's "id" and "mtime" become the
            // next cursor: with 20 comments loaded, entry 19 supplies both. An empty list keeps
            // the old cursor and nextDataList.
            if (commentModel.commentList != null && commentModel.commentList.size() != 0) {
                startID = (String) commentModel.commentList.get(commentModel.commentList.size() - 1).get(commentKey[0]);
                startTime = (String) commentModel.commentList.get(commentModel.commentList.size() - 1).get(commentKey[8]);
                nextDataList = commentModel.nextDataList;
            }
            initDetailContentAndComment();
        }
        // Runs after every response so a pending footer load ends.
        finishRefresh();
    }

}
