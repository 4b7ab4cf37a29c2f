/*
 * Loads park introduction entries through a ParkIntroductionModel and shows each one as a page of
 * a horizontal scroll layout, with an image, a title, text and a row of dot indicators. A load
 * starts when the page becomes visible, or in onCreateView if it became visible first. initData
 * asks the model to load, and the model answers through the ServerResponse callbacks registered in
 * onCreateView. On success the model's list replaces the field and setData rebuilds every page.
 * Otherwise the static LoadControlUtil switches load layers, and the handler reloads when it
 * receives LOAD_MSG.
 */
package cn.com.evrilor.announcement.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.evrilor.R;
import cn.com.evrilor.announcement.model.ParkIntroductionModel;
import cn.com.evrilor.data_base.ParkIntroductionTable;
import cn.com.evrilor.in.ServerResponse;
import cn.com.evrilor.utils.CacheUtil;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.LoadControlUtil;
import cn.com.evrilor.utils.MyProgressDialog;
import cn.com.evrilor.utils.MyScrollLayoutForStart;

import com.minerix.xiner.bitmap.core.DisplayImageOptions;
import com.minerix.xiner.bitmap.core.ImageLoader;
import com.minerix.xiner.bitmap.core.assist.FailReason;
import com.minerix.xiner.bitmap.core.listener.SimpleImageLoadingListener;
import com.minerix.xiner.window.XinerWindowManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * ValidFragment is suppressed because a constructor takes a Context; the no-argument one is
 * used when the system recreates the fragment.
 */
@SuppressLint({ "ValidFragment", "NewApi" })
public class ParkIntroductionFragment extends Fragment implements ServerResponse {
    private View view;
    ParkIntroductionModel parkIntroductionModel;
    private Context context;
    private XinerWindowManager xinerWindowManager;
    private MyScrollLayoutForStart abstractScrollLayout;
    private LinearLayout abstractIdentifier;
    private MyProgressDialog myProgressDialog = null;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private RelativeLayout contentLayout, loadingLayout;
    // Static, so all instances share it: each initView replaces it, and showLoadView acts on
    // whichever instance ran initView last.
    private static LoadControlUtil loadControlUtil;
    private DisplayImageOptions options;
    private CacheUtil cacheUtil;
    private boolean isHaveCache = false;
    private String nid;
    // 最终要存放相关信息的容器
    private List<ParkIntroductionTable> list = new ArrayList<ParkIntroductionTable>();
    // Codes 2 and 3 both make the handler show layer 4, the same layer OnFailedResponse shows for
    // a server error. LOAD_MSG makes it call initData.
    private final int ABSTRACTKINDERGARTEN_ACTIVITY_REMOVE_PROGRESSDIALOG_MSG = 2;
    private final int ABSTRACTKINDERGARTEN_ACTIVITY_JSON_FAILED_MSG = 3;
    private final int LOAD_MSG = 4;
    /** 视图建好之前已被设为可见：建好视图后再加载 */
    private boolean isLoadOnCreateView = false;

    // Leaves context null; onCreateView then takes it from the host activity.
    public ParkIntroductionFragment() {
    }

    public ParkIntroductionFragment(Context context) {
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent, the layout params of the XML root are not applied.
        view = inflater.inflate(R.layout.fragment_kinder_garten_abstract, null);
        if (context == null) {
            context = getActivity();
        }
        // A new model and listener are created on every onCreateView. A non-null model is what
        // tells setUserVisibleHint that the views exist.
        parkIntroductionModel = new ParkIntroductionModel(context);
        parkIntroductionModel.addResponseListener(this);
        initView(view);
        if (isLoadOnCreateView) {
            initData();
        }
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            // A pager may mark the page visible before onCreateView has made the model and the
            // views; the load then waits for onCreateView.
            if (parkIntroductionModel == null) {
                isLoadOnCreateView = true;
            } else {
                initData();
            }
        }
        // Runs after the load decision, so the load is triggered whatever the superclass does with
        // the hint.
        super.setUserVisibleHint(isVisibleToUser);
    }

    // 初始化view
    public void initView(View view) {
        cacheUtil = new CacheUtil(0, 1, context);
        abstractScrollLayout = (MyScrollLayoutForStart) view
                .findViewById(R.id.kindergarten_detail_abstract_scrollLayout);
        abstractIdentifier = (LinearLayout) view.findViewById(R.id.kindergarten_detail_abstract_identifier);
        contentLayout = (RelativeLayout) view.findViewById(R.id.kindergarten_detail_abstract_contentLayout);
        loadingLayout = (RelativeLayout) view.findViewById(R.id.kindergarten_detail_abstract_loading_layout);
        // The util gets the handler and LOAD_MSG, so any LOAD_MSG it sends comes back to the
        // handler and runs initData again.
        loadControlUtil = new LoadControlUtil(context, contentLayout, loadingLayout, handler, LOAD_MSG);

        // The same gray color is shown while loading, for an empty URI and on failure. RGB_565
        // takes 2 bytes per pixel instead of the 4 of ARGB_8888 and has no alpha.
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.color.gray_background_f7)
                .showImageForEmptyUri(R.color.gray_background_f7).showImageOnFail(R.color.gray_background_f7)
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    // 加载数据源
    public void initData() {
        // The request has no parameters; the model alone decides what to fetch.
        Map<String, Object> param = new HashMap<String, Object>();
        parkIntroductionModel.loadData(param);
    }

    /*
     * 使用handle控制加载动画层
     */
    static public void showLoadView(boolean isShow) {
        // Works through the static util, so at least one instance must already have run initView.
        // true gives layer 1 and false gives layer 0.
        if (isShow)
            loadControlUtil.loadLayer(1);
        else
            loadControlUtil.loadLayer(0);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    // 绑定值，更新view
    private void setData() {
        if (abstractScrollLayout != null) {
            // Clears the pages of an earlier load, so a second successful response does not add
            // duplicates.
            abstractScrollLayout.removeAllViews();
        }
        abstractScrollLayout.setIsScroll(false);
        abstractScrollLayout.setParentUnableScroll(true);
        abstractScrollLayout.setIsLoop(false);
        // Builds one page per entry. If the list held zero entries, no pages and no dots would be
        // made.
        final int scrollLayoutCount = list.size();
        for (int i = 0; i < scrollLayoutCount; i++) {

            // Inflated without a parent; addView below attaches it.
            View view = LayoutInflater.from(context).inflate(R.layout.lobbying_group_item, null);

            // These views are final because the image-loading listener uses them after this loop
            // has moved on.
            final ImageView introduceImageView = (ImageView) view.findViewById(R.id.details_scrollContent);
            final ProgressBar Details_bar = (ProgressBar) view.findViewById(R.id.details_bar);
            final RelativeLayout static_figure_layout = (RelativeLayout) view
                    .findViewById(R.id.static_figure_layout);
            TextView introduceTheme = (TextView) view.findViewById(R.id.scrollView_title_textview_lobbying_group);
            TextView introduceContent = (TextView) view.findViewById(R.id.scrollView_content_textview_lobbying_group);
            introduceContent.setTextIsSelectable(true);
            // 加载图片，无图片时随机显示默认图
            String picUrl = list.get(i).getPic();
            // With a URL, the image loads asynchronously and the listener switches the progress
            // bar and the fallback layout. Without one, the bar is hidden and a default picture is
            // chosen.
            if (!TextUtils.isEmpty(picUrl)) {
                imageLoader.displayImage(picUrl, introduceImageView, options, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        // Resets and shows the bar each time a load starts, so it does not keep an
                        // earlier value.
                        Details_bar.setProgress(0);
                        Details_bar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        // On failure the spinner goes away and static_figure_layout is shown in
                        // the image's place.
                        Details_bar.setVisibility(View.GONE);
                        static_figure_layout.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        Details_bar.setVisibility(View.GONE);
                        static_figure_layout.setVisibility(View.GONE);
                    }
                });
            } else {
                Details_bar.setVisibility(View.GONE);
                // Math.random() is in [0,1), so the product is in [0,2) and the cast truncates it
                // to 0 or 1. For example, 0.73 gives 1.46, then 1, so the second picture is used.
                // The default branch cannot be reached.
                int randomNum = (int) (Math.random() * 2); // 产生0或1的随机数
                switch (randomNum) {
                case 0:
                    // Sets the background, not the image source, so it sits behind any image the
                    // view holds.
                    introduceImageView.setBackgroundResource(R.drawable.list_default_diagram1);
                    break;
                case 1:
                    introduceImageView.setBackgroundResource(R.drawable.list_default_diagram2);
                    break;
                default:
                    break;
                }
            }
            String theme = list.get(i).getTitle();
            String content = String.valueOf(list.get(i).getContent());
            introduceTheme.setText(theme);
            introduceContent.setText(Constant.formatSmiles(content, context));
            // The shared typeface is applied only when it has been set; otherwise the TextViews
            // keep their default.
            if (null != Constant.CHINESESIMPLIFIED) {
                introduceTheme.setTypeface(Constant.CHINESESIMPLIFIED);
                introduceContent.setTypeface(Constant.CHINESESIMPLIFIED);
            }
            abstractScrollLayout.addView(view);
        }
        // 设置scrollView
        abstractScrollLayout.scrollBy(0, 0);
        // The dots are built with the same count as the pages, so dot i stands for page i.
        initsSrollLayoutIdentifier(scrollLayoutCount, abstractScrollLayout);
        // The same call showLoadView(true) makes, done once all pages are in place.
        loadControlUtil.loadLayer(1);
    }

    // 轮播图片
    // viewpager小圆点
    private void initsSrollLayoutIdentifier(final int length, MyScrollLayoutForStart abstractScrollLayout) {
        if (abstractIdentifier != null) {
            abstractIdentifier.removeAllViews();
        }
        // With one page the indicator row is hidden; it appears only with two or more.
        if (length > 1) {
            abstractIdentifier.setVisibility(View.VISIBLE);
        } else {
            abstractIdentifier.setVisibility(View.GONE);
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Layout margins are in pixels, so the gap between dots does not scale with screen
        // density.
        params.rightMargin = 10;
        final ImageView scrollLayoutPageIndex[] = new ImageView[length];
        for (int i = 0; i < length; i++) {
            scrollLayoutPageIndex[i] = new ImageView(context);
            scrollLayoutPageIndex[i].setLayoutParams(params);
            // The first dot starts highlighted to match the first page.
            if (i == 0) {
                scrollLayoutPageIndex[i].setBackgroundResource(R.drawable.indicator_pressed_orange);
            } else {
                scrollLayoutPageIndex[i].setBackgroundResource(R.drawable.indicator_normal_orange);
            }
            abstractIdentifier.addView(scrollLayoutPageIndex[i]);
        }
        // On each page change, only the dot at that index is highlighted. For example, with 3
        // pages and page 2, dots 0 and 1 become normal and dot 2 pressed. A page outside
        // 0..length-1 leaves no dot highlighted.
        abstractScrollLayout.setPageListener(new MyScrollLayoutForStart.PageListener() {
            @Override
            public void page(int page) {
                for (int i = 0; i < length; i++) {
                    if (i == page) {
                        scrollLayoutPageIndex[i].setBackgroundResource(R.drawable.indicator_pressed_orange);
                    } else {
                        scrollLayoutPageIndex[i].setBackgroundResource(R.drawable.indicator_normal_orange);
                    }
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void OnFailedResponse(final int errorNo, String strMsg, final String code) throws JSONException {
        // 服务器返回失败，数据验证失败，都会执行此函数
        if ("NetworkNotConnect".equals(strMsg)) {
            // 网络未连接
            loadControlUtil.loadLayer(2);
        } else {
            // 服务端返回错误
            loadControlUtil.loadLayer(4);
        }
    }

    // A Handler created with no Looper binds to the Looper of the thread that constructs the
    // fragment.
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case ABSTRACTKINDERGARTEN_ACTIVITY_REMOVE_PROGRESSDIALOG_MSG:
                loadControlUtil.loadLayer(4);
                break;
            case ABSTRACTKINDERGARTEN_ACTIVITY_JSON_FAILED_MSG:
                loadControlUtil.loadLayer(4);
                break;
            case LOAD_MSG:
                initData();
                break;

            default:
                break;
            }
        }
    };

    @Override
    public void OnSuccessResponse(String code) throws JSONException {
        // 服务器返回正确，UI和逻辑，做相应处理
        list = parkIntroductionModel.list;
        if (null != list && list.size() > 0) {
            setData();
        } else {
            loadControlUtil.loadLayer(5, 0, "暂无数据", "");
        }
    }
}
