/*
 * Shows a kindergarten's text introduction as swipeable pages with a row of page-indicator dots,
 * and loads it lazily once the fragment becomes visible. initView builds the views, the image
 * options and the AbstractKinderGartenModel, registers this fragment as the model's response
 * listener, and reads the nid. setUserVisibleHint then starts initData, either directly or through
 * a 300 ms timer and the handler. initData reuses the model's abstractList when it already has
 * items; otherwise it builds parameters with addMap and calls StartRequest. The model answers
 * through OnSuccessResponse or OnFailedResponse, and a non-empty list is drawn by setData, which
 * ends by rebuilding the dots.
 */
package cn.com.evrilor.baby_kindergarten.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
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
import cn.com.evrilor.baby_kindergarten.model.AbstractKinderGartenModel;
import cn.com.evrilor.baby_kindergarten.protocol.AbstractKinderGartenJsonBean;
import cn.com.evrilor.in.ServerResponse;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.LoadControlUtil;
import cn.com.evrilor.utils.MyScrollLayoutForStart;

import com.minerix.xiner.bitmap.core.DisplayImageOptions;
import com.minerix.xiner.bitmap.core.ImageLoader;
import com.minerix.xiner.bitmap.core.assist.FailReason;
import com.minerix.xiner.bitmap.core.listener.SimpleImageLoadingListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

/**
 * The lint suppression is needed because the class also has a constructor that takes a Context,
 * besides the no-argument one.
 */
@SuppressLint("ValidFragment")
public class AbstractKinderGartenFragment extends Fragment implements ServerResponse {


    /**
     * This is null when the fragment is built with the no-argument constructor; onCreateView then
     * fills it from getActivity() before initView uses it.
     */
    private Context context;
    private MyScrollLayoutForStart abstractScrollLayout;//文字描述标记
    private LinearLayout abstractIdentifier;//文字描述标记
    private LoadControlUtil loadControlUtil;
    private RelativeLayout contentLayout;//列表加载
    private RelativeLayout loadingLayout;//列表加载
    /**
     * The timer is created on the first visible call and never cleared, so a non-null timer marks
     * that the delayed first load has already been scheduled.
     */
    private Timer timer;
    private TimerTask doing;

    // 创建默认的ImageLoader配置参数
    private DisplayImageOptions options;//其他可用此配置
    protected ImageLoader imageLoader = ImageLoader.getInstance();

    //-----------------------------------------网络数据请求参数---------------------------------
    //网络请求工具类实例化
    private AbstractKinderGartenModel abstractKinderGartenModel;//文字介绍实例化
    /**
     * The nid is read once in initView from the "kinder_data" preferences and is an empty string
     * when no value is stored; it is the only request parameter.
     */
    private String nid;//幼儿园nid


    /**
     * This id is handed to LoadControlUtil together with the handler below, so any message with
     * this id that LoadControlUtil sends is handled as a forced reload.
     */
    private final int LOAD_MSG = 1;
    private final int LAZY_LOADING_MSG = 2;
    //重新加载与延迟加载
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // A reload clears the cached list first, so it always goes to the network instead
                // of redrawing old data the way initData would.
                case LOAD_MSG:
                    if (abstractKinderGartenModel.abstractList.size() > 0) {
                        abstractKinderGartenModel.abstractList.clear();
                    }
                    Map<String, Object> param = addMap();
                    abstractKinderGartenModel.StartRequest(param);
                    break;
                // The timer task posts this message, so initData runs on the handler's thread
                // rather than on the Timer's background thread.
                case LAZY_LOADING_MSG:
                    initData();
                    break;
            }
        }
    };

    public AbstractKinderGartenFragment() {
    }

    public AbstractKinderGartenFragment(Context context){
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fallback covers creation through the no-argument constructor, for example when the
        // system recreates the fragment.
        if (null == context) {
            context = getActivity();
        }
        View view = inflater.inflate(R.layout.fragment_kinder_garten_abstract, null);
        initView(view);
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The first visible call defers the load by 300 ms through the handler, and every later
        // visible call loads at once. initData depends on the model that initView creates, so it
        // must not run before onCreateView.
        if (isVisibleToUser) {//fragment可见的时候加载数据
            if (timer != null) {
                initData();
            } else {
                timer = new Timer();
                doing = new TimerTask() {
                    public void run() {
                        handler.sendEmptyMessage(LAZY_LOADING_MSG);
                    }
                };
                timer.schedule(doing, 300);
            }
        }

        // The superclass call comes after the load logic, so it also runs when the fragment
        // becomes hidden, which triggers no loading.
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * 初始化控件
     */
    public void initView(View view) {
        abstractScrollLayout = (MyScrollLayoutForStart) view.findViewById(R.id.kindergarten_detail_abstract_scrollLayout);
        abstractIdentifier = (LinearLayout) view.findViewById(R.id.kindergarten_detail_abstract_identifier);
        contentLayout = (RelativeLayout) view.findViewById(R.id.kindergarten_detail_abstract_contentLayout);
        loadingLayout = (RelativeLayout) view.findViewById(R.id.kindergarten_detail_abstract_loading_layout);
        // LoadControlUtil receives the content and loading layouts plus this handler and LOAD_MSG.
        // The integers later passed to loadLayer select its states.
        loadControlUtil = new LoadControlUtil(context, contentLayout, loadingLayout, handler, LOAD_MSG);
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.color.gray_background_f2) //设置图片下载期间显示的图片
                .showImageForEmptyUri(R.color.gray_background_f2) //设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.color.gray_background_f2)  //设置图片加载/解码过程中错误时候显示的图片
                .cacheInMemory(true)//设置下载的图片是否缓存在内存中
                .cacheOnDisk(true)//设置下载的图片是否缓存在SD卡中
                .considerExifParams(true) //是否考虑JPEG图像EXIF参数（旋转，翻转）
                .bitmapConfig(Bitmap.Config.RGB_565)//设置图片的解码类型//
                .build();
        //创建网络请求接口
        abstractKinderGartenModel = new AbstractKinderGartenModel(context);
        // Registering here makes the model call back OnSuccessResponse and OnFailedResponse on
        // this fragment.
        abstractKinderGartenModel.addResponseListener(this);
        //getSharedPreferences是创建或者打开自己名字的一个文件，就是数据存储的文件。
        SharedPreferences preference = context.getSharedPreferences("kinder_data", Context.MODE_PRIVATE);
        nid = preference.getString("nid", "");
    }

    //获取数据
    public void initData() {
        // The cached list acts as the result of an earlier request, so returning to the page
        // redraws without requesting again.
        if (abstractKinderGartenModel.abstractList.size() > 0) {
            setData(abstractKinderGartenModel.abstractList);
        } else {
            Map<String, Object> param = addMap();
            abstractKinderGartenModel.StartRequest(param);
        }
    }

    //集合参数
    private Map<String, Object> addMap() {
        Map<String, Object> param = new HashMap<>();
        param.put("nid", nid);
        // Besides building the map, this sets load state 0, so every request path switches the
        // loading layer before StartRequest is called.
        loadControlUtil.loadLayer(0);
        return param;
    }

    @Override
    public void OnFailedResponse(int errorNo, String strMsg, String code) throws JSONException {
        // Only the exact message "NetworkNotConnect" selects state 2; any other failure, including
        // a null message, selects state 4.
        if ("NetworkNotConnect".equals(strMsg)) {
            loadControlUtil.loadLayer(2);
        } else {
            loadControlUtil.loadLayer(4);
        }
    }

    @Override
    public void OnSuccessResponse(String code) throws JSONException {
        // The result comes from the model's abstractList, not from the code argument. An empty or
        // null list shows state 5 with the text for "no data yet" instead of calling setData.
        if (abstractKinderGartenModel.abstractList != null && abstractKinderGartenModel.abstractList.size() != 0) {
            setData(abstractKinderGartenModel.abstractList);
        } else {
            loadControlUtil.loadLayer(5, 0, "暂无数据", "");
        }
    }

    /**
     * 设置数据
     */
    private void setData(List<AbstractKinderGartenJsonBean> list) {
        // State 1 is set before the pages are rebuilt. Old pages are removed first, so calling
        // this again replaces the pages rather than adding more.
        loadControlUtil.loadLayer(1);
        View view = null;//加载页面
        ImageView introduceImageView;//文字配图
        TextView introduceTheme;//文字介绍标题
        TextView introduceContent;//文字介绍内容
        String picUrl;//配图

        if (abstractScrollLayout != null) {
            abstractScrollLayout.removeAllViews();
        }
        abstractScrollLayout.setParentUnableScroll(true);
        int scrollLayoutCount = list.size();
        // Each bean becomes one page. A list of 3 items gives 3 inflated pages, added in list
        // order.
        for (int i = 0; i < scrollLayoutCount; i++) {
            view = LayoutInflater.from(context).inflate(R.layout.lobbying_group_item, null);
            introduceImageView = (ImageView) view.findViewById(R.id.details_scrollContent);
            final ProgressBar Details_bar = (ProgressBar) view.findViewById(R.id.details_bar);//加载图片进度条
            final RelativeLayout static_figure_layout = (RelativeLayout) view.findViewById(R.id.static_figure_layout);//默认头像
            introduceTheme = (TextView) view.findViewById(R.id.scrollView_title_textview_lobbying_group);
            introduceContent = (TextView) view.findViewById(R.id.scrollView_content_textview_lobbying_group);

            picUrl = list.get(i).getPic();
            if (!TextUtils.isEmpty(picUrl)) {


                // The progress bar is shown while the image loads. On failure the bar is hidden
                // and the static placeholder layout is shown; on success both are hidden.
                imageLoader.displayImage(picUrl, introduceImageView, options, new
                        SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                                Details_bar.setProgress(0);
                                Details_bar.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason
                                    failReason) {
                                Details_bar.setVisibility(View.GONE);
                                static_figure_layout.setVisibility(View.VISIBLE);

                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap
                                    loadedImage) {
                                Details_bar.setVisibility(View.GONE);
                                static_figure_layout.setVisibility(View.GONE);
                            }
                        });
            } else {
                /**
                 * 随机生成默认图片
                 */
                Details_bar.setVisibility(View.GONE);
                // Math.random() returns a value in [0, 1), so the product lies in [0, 2) and the
                // cast gives 0 or 1. For example, 0.73 * 2 = 1.46 casts to 1 and picks the second
                // drawable.
                int randomNum = (int) (Math.random() * 2);
                switch (randomNum) {
                    case 0:
                        introduceImageView.setBackgroundResource(R.drawable.list_default_diagram1);
                        break;
                    case 1:
                        introduceImageView.setBackgroundResource(R.drawable.list_default_diagram2);
                        break;
                }
            }

            String theme = list.get(i).getTitle();
            String content = list.get(i).getContent();
            introduceTheme.setText(theme);

            // The content text passes through Constant.formatSmiles before display, while the
            // title is set as plain text.
            introduceContent.setText(Constant.formatSmiles(content, context));

            if (Constant.CHINESESIMPLIFIED == null) {
                introduceTheme.setTypeface(Constant.CHINESESIMPLIFIED);
                introduceContent.setTypeface(Constant.CHINESESIMPLIFIED);
            }
            abstractScrollLayout.addView(view);
        }
        // The page count passed here must match the number of pages just added, because the dot
        // array and the page listener are both sized by it.
        initsSrollLayoutIdentifier(scrollLayoutCount, abstractScrollLayout);
    }

    /**
     * 下方页码指示圆点
     *
     * @param length
     * @param abstractScrollLayout
     */
    private void initsSrollLayoutIdentifier(final int length, MyScrollLayoutForStart
            abstractScrollLayout) {
        if (abstractIdentifier != null) {
            abstractIdentifier.removeAllViews();
        }
        // The dots row is hidden when there is one page or none; the loop below still builds one
        // dot for a single page.
        if (length > 1) {
            abstractIdentifier.setVisibility(View.VISIBLE);
        } else {
            abstractIdentifier.setVisibility(View.GONE);
        }

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams
                .WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.rightMargin = 10;//设置右边间距
        // This array is captured by the page listener below, so each later page change updates
        // these same dot views.
        final ImageView[] scrollLayoutPageIndex = new ImageView[length];

        for (int i = 0; i < length; i++) {//动态添加控制小圆球的数量
            scrollLayoutPageIndex[i] = new ImageView(context);
            scrollLayoutPageIndex[i].setLayoutParams(params);
            if (i == 0) {//默认选中第一个图标
                scrollLayoutPageIndex[i].setBackgroundResource(R.drawable
                        .indicator_pressed_orange);
            } else {//非选中状态
                scrollLayoutPageIndex[i].setBackgroundResource(R.drawable
                        .indicator_normal_orange);
            }
            abstractIdentifier.addView(scrollLayoutPageIndex[i]);//设置图标的父布局
        }
        // The listener's page argument is treated as a zero-based index. For 3 pages, page(2)
        // marks dot 2 as pressed and dots 0 and 1 as normal. A value outside 0 to length-1 leaves
        // every dot normal.
        abstractScrollLayout.setPageListener(new MyScrollLayoutForStart.PageListener() {
            public void page(int page) {
                for (int i = 0; i < length; i++) {
                    if (i == page) {
                        scrollLayoutPageIndex[i].setBackgroundResource(R.drawable
                                .indicator_pressed_orange);
                    } else {
                        scrollLayoutPageIndex[i].setBackgroundResource(R.drawable
                                .indicator_normal_orange);
                    }
                }
            }
        });
    }
}
