/*
 * Shows a kindergarten entry page with four entry tiles, a bind button and a badge counting new
 * items. onCreateView inflates the layout and injects the annotated views. initView then sizes the
 * tile icons by the screen's pixel count, registers a broadcast receiver and fills the badge from
 * NewMsgUtil. Each tile opens another window through windowIntent, which passes the current
 * relation, box number and baby name taken from Constant. The receiver re-reads the badge count
 * whenever the prompt broadcast arrives, and it is unregistered in onDestroy.
 */
package cn.com.evrilor.baby.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.com.evrilor.FragmentDatapost;
import cn.com.evrilor.R;
import cn.com.evrilor.baby_kindergarten.activity.BrandKinderGartenActivity;
import cn.com.evrilor.baby_kindergarten.activity.ChooseKinderGartenActivity;
import cn.com.evrilor.baby_kindergarten.activity.ChooseSignUpActivity;
import cn.com.evrilor.baby_kindergarten.activity.KinderGartenHaveXinerActivity;
import cn.com.evrilor.baby_kindergarten.activity.MyAttentionActivity;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.NewMsgUtil;
import cn.com.evrilor.utils.Utils;

import com.minerix.xiner.uibind.ViewInject;
import com.minerix.xiner.uibind.XinerActivity;
import com.minerix.xiner.window.XinerWindowManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 幼儿园页面
 *
 */
@SuppressLint("ValidFragment")
public class UnboundedKindergartenFragment extends FragmentDatapost {

    /**
     * The context passed to the constructor is used to read the screen size and to register the
     * receiver. It is also cast to Activity when opening windows, so it must be an Activity.
     */
    private Context context;
    private XinerWindowManager xinerWindowManager;
    @ViewInject(click = "UnboundedKindergartenClick", id = R.id.brand_square_layout)
    private LinearLayout brand_square_layout;
    @ViewInject(click = "UnboundedKindergartenClick", id = R.id.zepark_registration_layout)
    private LinearLayout zepark_registration_layout;
    @ViewInject(click = "UnboundedKindergartenClick", id = R.id.garden_havexiner_layout)
    private LinearLayout garden_havexiner_layout;
    @ViewInject(click = "UnboundedKindergartenClick", id = R.id.my_attention_layout)
    private LinearLayout my_attention_layout;
    /**
     * Badge text showing the count from NewMsgUtil; it is hidden when there is none.
     */
    @ViewInject(id=R.id.garden_havexiner_num)
    private MyTextView gardenHavexinerNum;
    /** 绑定幼儿园 */
    @ViewInject(click = "UnboundedKindergartenClick", id = R.id.binding_btn)
    private MyTextView binding_btn;
    @ViewInject(id=R.id.yellowpages_zepark_registration_img)
    private ImageView yellowpages_zepark_registration_img;
    @ViewInject(id=R.id.yellowpages_garden_havexiner_img)
    private ImageView yellowpages_garden_havexiner_img;
    @ViewInject(id=R.id.yellowpages_my_attention_img)
    private ImageView yellowpages_my_attention_img;
    @ViewInject(id=R.id.yellowpages_brand_square_img)
    private ImageView yellowpages_brand_square_img;
    /**
     * Screen width times height in pixels, computed in initView and matched against the cases in
     * FitGridView.
     */
    private int result_resolution = 0;
    private float fsize = 0.0F;

    /**
     * The constructor takes an argument, which is why the ValidFragment lint check is suppressed
     * on the class.
     */
    public UnboundedKindergartenFragment(Context context) {
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_unbounded_kindergarten,
                null);
        xinerWindowManager = XinerWindowManager.create(context);
        // Binds the annotated fields to this inflated view and wires their click handlers by name.
        // This must run before initView, which reads those fields.
        XinerActivity.initInjectedView(this, view);
        initView(view);
        return view;
    }

    private void initView(View view) {
        // Called first, so Constant.WIDTH and Constant.HEIGHT are read only after it.
        Utils.getResolution(context);
        // Example: a 1280 x 720 screen gives 921600, which selects 70-pixel icons in FitGridView.
        result_resolution = Constant.WIDTH * Constant.HEIGHT;
        FitGridView();
        registReceiver();
        getHaveXinerNum();
    }

    /**
     * 按屏幕像素总数设置各入口图标的尺寸
     */
    private void FitGridView() {
        // The switch matches exact pixel totals, not ranges. 800 x 480 = 384000 and 854 x 480 =
        // 409920 get 45-pixel icons, while 960 x 540 = 518400 and 1024 x 600 = 614400 get 60. 1280
        // x 800 = 1024000 and 1920 x 1080 = 2073600 get 70, and any total not listed falls to the
        // default of 45.
        switch (result_resolution) {
            // HVGA分辨率
            case 480 * 320:
                fsize = 46.0F;
                setParams40();
            case 294400:
                fsize = 46.0F;
                setParams45();
                break;
            case 375360:
                fsize = 46.0F;
                setParams45();
                break;
            // WVGA分辨率
            case 800 * 480:
                fsize = 46.0F;
                setParams45();
                break;
            // FWVGA分辨率
            case 854 * 480:
                fsize = 46.0F;
                setParams45();
                break;
            // qHD分辨率
            case 960 * 540:
                fsize = 46.0F;
                setParams60();
                break;
            // WSVGA分辨率
            case 1024 * 600:
                fsize = 46.0F;
                setParams60();
                break;
            // HD720分辨率
            case 1280 * 720:
                setParams70();
                break;
            // WXGA分辨率
            case 1280 * 800:
                fsize = 46.0F;
                setParams70();
                break;
            case 1944000:
                fsize = 46.0F;
                setParams70();
                break;
            //  FHD分辨率
            case 1920 * 1080:
                fsize = 46.0F;
                setParams70();
                break;
            default:
                setParams45();
                fsize = 46.0F;
                break;
        }
    }

    /**
     * Sets each tile layout's own current parameters back on it, then gives all four icons one
     * shared 40 x 40 LayoutParams.
     */
    private void setParams40() {
        LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) brand_square_layout.getLayoutParams();
        brand_square_layout.setLayoutParams(params1);
        LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) zepark_registration_layout.getLayoutParams();
        zepark_registration_layout.setLayoutParams(params2);
        LinearLayout.LayoutParams params3 = (LinearLayout.LayoutParams) garden_havexiner_layout.getLayoutParams();
        garden_havexiner_layout.setLayoutParams(params3);
        LinearLayout.LayoutParams params4 = (LinearLayout.LayoutParams) my_attention_layout.getLayoutParams();
        my_attention_layout.setLayoutParams(params4);
        // The sizes are raw pixels, not dp, and the one LayoutParams instance is shared by all
        // four icons, so they always match in size.
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(40, 40);
        yellowpages_brand_square_img.setLayoutParams(lp1);
        yellowpages_zepark_registration_img.setLayoutParams(lp1);
        yellowpages_garden_havexiner_img.setLayoutParams(lp1);
        yellowpages_my_attention_img.setLayoutParams(lp1);
    }

    /**
     * Same steps as setParams40 but with 45-pixel icons, the size also used by the default case.
     */
    private void setParams45() {
        LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) brand_square_layout.getLayoutParams();
        brand_square_layout.setLayoutParams(params1);
        LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) zepark_registration_layout.getLayoutParams();
        zepark_registration_layout.setLayoutParams(params2);
        LinearLayout.LayoutParams params3 = (LinearLayout.LayoutParams) garden_havexiner_layout.getLayoutParams();
        garden_havexiner_layout.setLayoutParams(params3);
        LinearLayout.LayoutParams params4 = (LinearLayout.LayoutParams) my_attention_layout.getLayoutParams();
        my_attention_layout.setLayoutParams(params4);
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(45, 45);
        yellowpages_brand_square_img.setLayoutParams(lp1);
        yellowpages_zepark_registration_img.setLayoutParams(lp1);
        yellowpages_garden_havexiner_img.setLayoutParams(lp1);
        yellowpages_my_attention_img.setLayoutParams(lp1);
    }

    /**
     * Same steps as setParams40 but with 70-pixel icons, used for the largest totals.
     */
    private void setParams70() {
        LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) brand_square_layout.getLayoutParams();
        brand_square_layout.setLayoutParams(params1);
        LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) zepark_registration_layout.getLayoutParams();
        zepark_registration_layout.setLayoutParams(params2);
        LinearLayout.LayoutParams params3 = (LinearLayout.LayoutParams) garden_havexiner_layout.getLayoutParams();
        garden_havexiner_layout.setLayoutParams(params3);
        LinearLayout.LayoutParams params4 = (LinearLayout.LayoutParams) my_attention_layout.getLayoutParams();
        my_attention_layout.setLayoutParams(params4);
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(70, 70);
        yellowpages_brand_square_img.setLayoutParams(lp1);
        yellowpages_zepark_registration_img.setLayoutParams(lp1);
        yellowpages_garden_havexiner_img.setLayoutParams(lp1);
        yellowpages_my_attention_img.setLayoutParams(lp1);
    }
    /**
     * Same steps as setParams40 but with 60-pixel icons, used for the 518400 and 614400 totals.
     */
    private void setParams60() {
        LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) brand_square_layout.getLayoutParams();
        brand_square_layout.setLayoutParams(params1);
        LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) zepark_registration_layout.getLayoutParams();
        zepark_registration_layout.setLayoutParams(params2);
        LinearLayout.LayoutParams params3 = (LinearLayout.LayoutParams) garden_havexiner_layout.getLayoutParams();
        garden_havexiner_layout.setLayoutParams(params3);
        LinearLayout.LayoutParams params4 = (LinearLayout.LayoutParams) my_attention_layout.getLayoutParams();
        my_attention_layout.setLayoutParams(params4);
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(60, 60);
        yellowpages_brand_square_img.setLayoutParams(lp1);
        yellowpages_zepark_registration_img.setLayoutParams(lp1);
        yellowpages_garden_havexiner_img.setLayoutParams(lp1);
        yellowpages_my_attention_img.setLayoutParams(lp1);
    }
    /**
     * 新消息数
     */
    private void getHaveXinerNum() {
        // The count is read as a string. The badge shows only when it is non-empty and not "0", so
        // null, "" and "0" all hide it with GONE, which also frees its space.
        NewMsgUtil newMsgUtil = new NewMsgUtil(context);
        String num = newMsgUtil.getHaveXinerNum();
        if (!TextUtils.isEmpty(num) && !"0".equals(num)) {// 有新消息
            gardenHavexinerNum.setText(num);
            gardenHavexinerNum.setVisibility(View.VISIBLE);
        } else {// 无新消息
            gardenHavexinerNum.setVisibility(View.GONE);
        }

    }

    /**
     * Delegates to writeData inherited from FragmentDatapost.
     */
    public void upData() {
        writeData();
    }

    public void UnboundedKindergartenClick(View v) {
        switch (v.getId()) {
            case R.id.brand_square_layout:// 品牌广场
                windowIntent(BrandKinderGartenActivity.class);
                break;
            case R.id.zepark_registration_layout:// 报名
                windowIntent(ChooseSignUpActivity.class);
                break;
            case R.id.my_attention_layout:// 我的关注
                windowIntent(MyAttentionActivity.class);
                break;
            case R.id.binding_btn:// 绑定幼儿园
                // Binding is allowed when Constant.CID equals Constant.UID or Constant.ADMIN is
                // "1". Anyone else gets a toast and no window opens.
                if (Constant.CID.equals(Constant.UID)
                        || "1".equals(Constant.ADMIN)) {
                    windowIntent(ChooseKinderGartenActivity.class);
                } else {
                    Utils.showToast(context, "您没有权限绑定幼儿园");
                }
                break;
            case R.id.garden_havexiner_layout:
                windowIntent(KinderGartenHaveXinerActivity.class);
                break;

        }
    }

    /**
     * Every target window gets the same map: relation, box number and baby name from Constant,
     * plus empty nurseryid and source. The context is cast to Activity here, so a fragment built
     * with a non-Activity context throws ClassCastException on the first tap.
     */
    private void windowIntent(Class<?> goalClass) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("relation", Constant.RELATIONNAME);
        map.put("boxnum", Constant.BOXNUMBER);
        map.put("bname", Constant.BABYNAME);
        map.put("nurseryid", "");
        map.put("source", "");
        xinerWindowManager.WindowIntentForWard((Activity) context, goalClass, XinerWindowManager.ANIMATION_PUSH_LEFT_IN,
                XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true, map);
    }

    /**
     * Reacts only to an intent whose action is the prompt action registered in registReceiver, and
     * then re-reads the badge count.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && !TextUtils.isEmpty(intent.getAction())
                    && "cn.com.whtxiner.prompt".equals(intent.getAction())) {
                UnboundedKindergartenFragment.this.getHaveXinerNum();
            }
        }
    };

    /**
     * Registered on the context passed to the constructor; onDestroy unregisters it from that same
     * context.
     */
    private void registReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("cn.com.whtxiner.prompt");
        context.registerReceiver(receiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        // This pairs with registReceiver in initView; without it the context would keep a
        // reference to this receiver after the fragment is destroyed.
        super.onDestroy();
        // 注销广播
        context.unregisterReceiver(receiver);
    }
}
