/*
 * Shows the details of one announcement. onCreate binds the annotated views, then initView reads
 * id, position, source and status from the intent parameters and builds the image options, and
 * initData starts the request through AnnouncementDetailsModel. The model calls back
 * OnSuccessResponse or OnFailedResponse, which switch LoadControlUtil's layers and, when data
 * arrives, fill the title, date, text and first picture. The question and comment buttons forward
 * the loaded fields to AnnouncementQuestionAndCommentActivity. The back button and the back key
 * both return position and isWho through the window manager.
 */
package cn.com.evrilor.announcement.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import cn.com.selsabex.view_larger_image.MultipointImageViewActivity;
import cn.com.evrilor.BaseActivity;
import cn.com.evrilor.R;
import cn.com.evrilor.announcement.model.AnnouncementDetailsModel;
import cn.com.evrilor.announcement.protocol.AnnouncementBean;
import cn.com.evrilor.in.ActivityInterface;
import cn.com.evrilor.in.ServerResponse;
import cn.com.evrilor.protocol.AttachBean;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.LoadControlUtil;
import cn.com.evrilor.utils.MyProgressDialog;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.Utils;

import com.minerix.xiner.bitmap.core.DisplayImageOptions;
import com.minerix.xiner.bitmap.core.ImageLoader;
import com.minerix.xiner.bitmap.core.assist.FailReason;
import com.minerix.xiner.bitmap.core.listener.SimpleImageLoadingListener;
import com.minerix.xiner.uibind.ViewInject;
import com.minerix.xiner.uibind.XinerActivity;
import com.minerix.xiner.window.XinerWindowManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

@SuppressLint("NewApi")
public class AnnouncementDetailsActivity extends BaseActivity implements
        ActivityInterface, ServerResponse {
    @ViewInject(id = R.id.title_main_textView)
    private MyTextView title;
    @ViewInject(click = "AnnouncementDetailsClick", id = R.id.title_left_imageButton)
    private ImageButton backButton;
    @ViewInject(click = "AnnouncementDetailsClick", id = R.id.announcement_details_loading_layout)
    private RelativeLayout loading_layout;
    @ViewInject(click = "AnnouncementDetailsClick", id = R.id.myAnnouncement_question_button)
    private ImageView questionButton;
    @ViewInject(click = "AnnouncementDetailsClick", id = R.id.myAnnouncement_comment_button)
    private ImageView commentButton;
    @ViewInject(id = R.id.myAnnouncement_question_text)
    private MyTextView questionText;
    @ViewInject(id = R.id.myAnnouncement_comment_text)
    private MyTextView commentText;
    @ViewInject(id = R.id.announcement_details_content_layout)
    private RelativeLayout content_layout;
    /**
     * Passed to LoadControlUtil together with the handler, as the message code it uses.
     */
    private static final int LOAD_MSG = 6;
    private AnnouncementDetailsModel announcementDetailsModel;
    private String returnMsgStr, source, theme, dateStr, frameName, status;
    private AnnouncementBean.AnnouncementDataBean announcementDataBean;
    private static final int SHOW_PROGRESS_DIALOG_MSG = 0;
    private static final int FINISH_PROGRESS_DIALOG_MSG = 1;
    private MyProgressDialog myProgressDialog;
    private LoadControlUtil loadControlUtil;
    /**
     * id and pathPosition start as empty strings, so the request and back maps hold "" rather than
     * null when the intent lacks them; source and status have no default and stay null in that
     * case.
     */
    private String id = "", pathPosition = "";
    private XinerWindowManager xinerWindowManager;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;
    private String imageUrl = "";
    private String preImgUrl="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_announcement_detail);
        // Must run after setContentView and before initView, since the ViewInject fields stay null
        // until here; each click attribute routes that view's clicks to AnnouncementDetailsClick.
        XinerActivity.initInjectedView(this);
        // Created before initView, which reads the intent parameters through it.
        xinerWindowManager = XinerWindowManager.create(this);
        initView();
        initData();
    }

    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            }
        }

    };

    @Override
    public void initView() {

        Utils.getResolution(AnnouncementDetailsActivity.this);
        loadControlUtil = new LoadControlUtil(
                AnnouncementDetailsActivity.this, content_layout, loading_layout,
                handler, LOAD_MSG);
        backButton.setVisibility(View.VISIBLE);
        backButton.setBackgroundResource(R.drawable.back_xiner_click_file);
        title.setVisibility(View.VISIBLE);
        Map<String, Object> paramsMap = new HashMap<String, Object>();
        // The HashMap created above is replaced by the window manager's map. Each value is copied
        // only when it is a non-empty string; a non-String value would make its cast throw
        // ClassCastException.
        paramsMap = xinerWindowManager.getIntentParam(this);
        if (!TextUtils.isEmpty((String) paramsMap.get("id"))) {
            id = (String) paramsMap.get("id");
        }
        if (!TextUtils.isEmpty((String) paramsMap.get("position"))) {
            pathPosition = (String) paramsMap.get("position");
        }
        if (!TextUtils.isEmpty((String) paramsMap.get("source"))) {
            source = (String) paramsMap.get("source");
        }
        if (!TextUtils.isEmpty((String) paramsMap.get("status"))) {
            status = (String) paramsMap.get("status");
        }
        // Any source other than "garden", including null or "class", gives "ClassDetail"; onResume
        // passes this name to initName.
        if ("garden".equals(source)) {
            frameName = "GardenDetail";
        } else {
            frameName = "ClassDetail";
        }
        // The gray color is shown while loading, for an empty URI and on failure. Images are
        // cached in memory and on disk, and RGB_565 stores 2 bytes per pixel instead of the 4 of
        // ARGB_8888.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.color.gray_background_f7)
                .showImageForEmptyUri(R.color.gray_background_f7)
                .showImageOnFail(R.color.gray_background_f7).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume; frameName is already set because onCreate, and with it initView,
        // runs before the first onResume.
        initName(frameName);
    }

    @Override
    public void initData() {
        getNoticeDetail();
    }

    /** 获得详细内容 */
    private void getNoticeDetail() {
        // Shows layer 0 before the request; the response callbacks later switch to layer 1 or 5 on
        // success and to 2 or 4 on failure.
        loadControlUtil.loadLayer(0);
        // A new model is built on each call and registers this activity, so its results arrive in
        // OnSuccessResponse and OnFailedResponse.
        announcementDetailsModel = new AnnouncementDetailsModel(this);
        announcementDetailsModel.addResponseListener(this);
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("source", source);
        map.put("id", id);
        map.put("status", status);
        announcementDetailsModel.StartRequest(map);
    }

    /**
     * Fills the detail views from announcementDataBean. The theme field is overwritten with its
     * shortened form, and that form is what the question and comment screens later receive.
     */
    private void initNoticeDetail() {
        if (announcementDataBean == null) {
            title.setVisibility(View.VISIBLE);
            if ("garden".equals(source)) {
                title.setText(R.string.garten_notice_str);
            } else if ("class".equals(source)) {
                title.setText(R.string.class_notice_str);
            }
            Utils.showToast(AnnouncementDetailsActivity.this,
                    R.string.null_data_str);
        } else {
            theme = announcementDataBean.getTitle();
            List<AttachBean> pic = announcementDataBean.getPic();
            dateStr = announcementDataBean.getTime();
            String content = announcementDataBean.getContent();

            final MyTextView announcementTheme = (MyTextView) findViewById(R.id.myAnnouncement_noticeTitle);
            MyTextView announcementReleaseTime = (MyTextView) findViewById(R.id.myAnnouncement_noticeDate);
            LinearLayout announcementImageViewLayout = (LinearLayout) findViewById(R.id.myAnnouncement_imageView_layout);
            ImageView announcementImageView = (ImageView) findViewById(R.id.details_scrollContent);
            final RelativeLayout static_figure_layout = (RelativeLayout) findViewById(R.id.static_figure_layout);
            final ProgressBar myAnnouncement_bar = (ProgressBar) findViewById(R.id.details_bar);
            MyTextView announcementDetails = (MyTextView) findViewById(R.id.myAnnouncement_details);
            announcementDetails.setTextIsSelectable(true);
            List<Map<String, Object>> picList = new ArrayList<Map<String, Object>>();
            // Utils.getAttachList turns the attachments into maps; only the first entry is used,
            // reading its "attachment" and "prevPath" keys.
            picList = Utils.getAttachList(
                    AnnouncementDetailsActivity.this, pic, 0, 0);
            String[] picKey = { "attachment", "extend", "prevPath" };
            if (picList.size() > 0) {// 有图片时显示图片
                // imageUrl is shown inline, while preImgUrl is later expanded by
                // getWholeResourcePath for the full-size viewer.
                imageUrl = (String) picList.get(0).get(picKey[0]);
                preImgUrl = (String) picList.get(0).get(picKey[2]);
                imageLoader.displayImage(imageUrl, announcementImageView,
                        options, new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri,
                                                         View view) {
                                // The progress bar appears when loading starts and is hidden again
                                // on failure or completion; static_figure_layout becomes visible
                                // only when loading fails.
                                myAnnouncement_bar.setProgress(0);
                                myAnnouncement_bar.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onLoadingFailed(String imageUri,
                                                        View view, FailReason failReason) {
                                myAnnouncement_bar.setVisibility(View.GONE);
                                static_figure_layout.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onLoadingComplete(String imageUri,
                                                          View view, Bitmap loadedImage) {
                                myAnnouncement_bar.setVisibility(View.GONE);
                                static_figure_layout.setVisibility(View.GONE);
                            }
                        });

                announcementImageView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // isFastDoubleClick keeps rapid taps from opening the viewer twice.
                        if (!Utils.isFastDoubleClick()) {
                            Intent intent = new Intent(
                                    AnnouncementDetailsActivity.this, MultipointImageViewActivity.class);
                            String sourceUrl = Utils
                                    .getWholeResourcePath(AnnouncementDetailsActivity.this, preImgUrl, 0, 0);
                            // The viewer gets a single full image URL under "imageURL", plus fixed
                            // values for "source" and "imageFlag".
                            intent.putExtra("source", "PrivateChat");
                            intent.putExtra("imageFlag", "imageurl");
                            intent.putExtra("imageURL", sourceUrl);
                            startActivity(intent);
                            overridePendingTransition(R.anim.push_left_in,
                                    R.anim.push_left_out);
                        }

                    }
                });
            } else {
                // With no pictures, imageUrl is cleared and the whole image area is hidden.
                imageUrl = "";
                announcementImageViewLayout.setVisibility(View.GONE);

            }
            // Themes longer than 12 characters keep their first 11 and gain "..."; a 15-character
            // theme becomes 11 characters plus "..." (14 in all), while a 12-character theme stays
            // whole.
            if (theme.length() > 12) {
                theme = theme.substring(0, 11) + "...";
            }
            title.setText(theme);
            title.setVisibility(View.VISIBLE);
            // The header says garden or class notice; any other source leaves announcementTheme
            // with its layout text.
            if (source.equals("garden")) {
                announcementTheme.setText(R.string.garten_notice_str);
            } else if (source.equals("class")) {
                announcementTheme.setText(R.string.class_notice_str);
            }
            // The release time is shown in "yyyy-MM-dd HH:mm" form, and the content goes through
            // Constant.formatSmiles before it is displayed.
            announcementReleaseTime.setText(Utils.formatTime(dateStr,
                    "yyyy-MM-dd HH:mm"));
            announcementDetails
                    .setText(Constant.formatSmiles(content,
                            AnnouncementDetailsActivity.this));
        }
    }

    /**
     * Returns to the previous window with the position received in the intent. isWho is set only
     * for "garden" or "class", so any other source sends no isWho.
     */
    private void justBack() {
        Map<String, Object> backMap = new HashMap<String, Object>();
        backMap.put("position", pathPosition);
        if ("garden".equals(source)) {
            backMap.put("isWho", "garden");
        } else if ("class".equals(source)) {
            backMap.put("isWho", "class");
        }
        xinerWindowManager.WindowBackResult(this, XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT, true, backMap);

    }

    /**
     * Its name matches the click attribute in the ViewInject annotations. Each text id shares its
     * button's branch, and both branches forward only after data has loaded; the two maps differ
     * only in the "do" value.
     */
    public void AnnouncementDetailsClick(View v) {
        switch (v.getId()) {
            case R.id.myAnnouncement_question_button:
            case R.id.myAnnouncement_question_text:
                if (announcementDataBean != null) {
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("source", source);
                    map.put("do", "question");
                    map.put("dateStr", dateStr);
                    map.put("id", id);
                    map.put("theme", theme);
                    xinerWindowManager.WindowIntentForWard(this,
                            AnnouncementQuestionAndCommentActivity.class, XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT,
                            true, map);
                }
                break;
            case R.id.myAnnouncement_comment_button:
            case R.id.myAnnouncement_comment_text:
                if (announcementDataBean != null) {
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("source", source);
                    map.put("do", "comment");
                    map.put("dateStr", dateStr);
                    map.put("id", id);
                    map.put("theme", theme);
                    xinerWindowManager.WindowIntentForWard(this,
                            AnnouncementQuestionAndCommentActivity.class, XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT,
                            true, map);
                }
                break;
            case R.id.title_left_imageButton:
                justBack();
                break;
            default:
                break;
        }
    }

    /**
     * The back key is consumed (returns true) and handled by justBack instead of the default
     * finish; every other key goes to the superclass.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            justBack();
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    @Override
    public void OnFailedResponse(int errorNo, String strMsg, String code) throws JSONException {
        // Only the exact message "NetworkNotConnect" selects layer 2; any other failure shows
        // layer 4, and errorNo and code are not used.
        if ("NetworkNotConnect".equals(strMsg)) {
            loadControlUtil.loadLayer(2);
        } else {
            loadControlUtil.loadLayer(4);
        }
    }

    @Override
    public void OnSuccessResponse(String code) throws JSONException {
        // With data, the bean is stored and the views are filled before layer 1 shows the content;
        // without data, layer 5 is shown with 0 and empty strings.
        if (announcementDetailsModel.getAnnouncementDataBean() != null) {

            announcementDataBean = announcementDetailsModel
                    .getAnnouncementDataBean();

            initNoticeDetail();

            loadControlUtil.loadLayer(1);
        } else {
            loadControlUtil.loadLayer(5, 0, "", "");
        }
    }

}
