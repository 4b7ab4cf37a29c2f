/*
 * Shows a tip page for a user with no family, or with a family relevance request still waiting for
 * approval, and offers buttons to create or join a family. onCreateView inflates the layout, looks
 * up the views, fills the texts from the shared Constant.ISHAVEFAMILY and registers a broadcast
 * receiver on the constructor context. Broadcasts then redraw the texts through initNoFamilyData,
 * and onDestroy unregisters the receiver from that same context. onPause and upData pass data on
 * through the inherited writeData, depending on the shared Constant.FRAGMENT_VIEWID.
 */
package cn.com.evrilor.family.fragment;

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

import cn.com.evrilor.FragmentDatapost;
import cn.com.evrilor.R;
import cn.com.evrilor.family_manage.activity.CreateFamilyActivity;
import cn.com.evrilor.family_manage.activity.RelevanceFamilyActivity;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.MyTextView;

import com.minerix.xiner.uibind.XinerActivity;
import com.minerix.xiner.window.XinerWindowManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 当没有关联家族或关联申请等待通过时显示的提示页面
 *
 */
@SuppressLint("ValidFragment")
public class NoFamilyDynamicFragment extends FragmentDatapost implements
        View.OnClickListener {

    /**
     * Supplied by the constructor and used for the window manager, the Activity cast in onClick,
     * and both registering and unregistering the receiver, so it must be an Activity and stay the
     * same object for the fragment's life.
     */
    private Context context;
    private XinerWindowManager xinerWindowManager;
    private MyTextView succeed_hint_bigtext;// 提示信息大字体
    private MyTextView succeed_hint_text;// 提示信息小字体
    private MyTextView create_family_text;// 创建家族字体
    private MyTextView relevance_family_text;// 关联家族字体

    /**
     * The context comes in through this constructor instead of the attached activity, which is why
     * the class carries the ValidFragment lint suppression.
     */
    public NoFamilyDynamicFragment(Context context) {
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_nofamily_tips, null);

        // onClick relies on this manager, so it is only usable once onCreateView has run.
        xinerWindowManager = XinerWindowManager.create(context);
        XinerActivity.initInjectedView(this, view);
        // initView also registers the receiver, so each onCreateView call adds one registration.
        initView(view);

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing triggers dynamicUpdata, which writes data only when the current view id is
        // "FamilyDynamicList".
        dynamicUpdata();
    }

    /**********
     * 方法名:  dynamicUpdata()
     **********/
    public void dynamicUpdata() {
        // The literal is compared first, so a null Constant.FRAGMENT_VIEWID gives false instead of
        // throwing.
        if ("FamilyDynamicList".equals(Constant.FRAGMENT_VIEWID)) {
            writeData();
        }
    }

    /**********
     * 方法名:  upData()
     **********/
    public void upData() {
        // Unlike dynamicUpdata, this writes for any non-empty view id; null or "" skips the write.
        if (!TextUtils.isEmpty(Constant.FRAGMENT_VIEWID)) {
            writeData();
        }
    }

    /**
     * 方法名:  initView() 初始化页面
     *
     * @param view
     */
    private void initView(View view) {
        //提示信息大字体
        succeed_hint_bigtext = (MyTextView) view.findViewById(R.id.succeed_hint_bigtext);
        //提示信息小字体
        succeed_hint_text = (MyTextView) view.findViewById(R.id.succeed_hint_text);
        //创建家族字体
        create_family_text = (MyTextView) view.findViewById(R.id.create_family_text);
        //创建家族按钮
        MyTextView create_family_office_btn = (MyTextView) view.findViewById(R.id.create_family_office_btn);
        // Both buttons use this fragment as their listener, and onClick tells them apart by view
        // id.
        create_family_office_btn.setOnClickListener(this);
        //关联家族字体
        relevance_family_text = (MyTextView) view.findViewById(R.id.relevance_family_text);
        //关联家族按钮
        MyTextView parallel_family_office_btn = (MyTextView) view.findViewById(R.id.parallel_family_office_btn);
        parallel_family_office_btn.setOnClickListener(this);

        // Only "-1" selects the pending-request texts; any other value, including null, shows the
        // default no-family texts.
        initNoFamilyData(Constant.ISHAVEFAMILY);
        registNoBabyReceiver();
    }

    /**
     * 方法名: initNoFamilyData(String ishaveFamily) 根据家族状态初始化提示信息
     *
     * @param ishaveFamily
     */
    private void initNoFamilyData(String ishaveFamily) {
        // In the pending case the big text names Constant.FAMILY_NAME in gray and the small hint
        // is shown; the else branch shows the default big text in green and hides the hint. Both
        // branches set the same two button labels.
        if ("-1".equals(ishaveFamily)) {
            //信息大字体
            succeed_hint_bigtext.setText("您已经申请关联" + Constant.FAMILY_NAME + "家族");
            // getResources needs the fragment to be attached, which holds when this runs from
            // onCreateView or from the receiver before onDestroy.
            succeed_hint_bigtext.setTextColor(getResources().getColor(R.color.gray_background_61));
            //提示信息小字体
            succeed_hint_text.setVisibility(View.VISIBLE);
            succeed_hint_text.setText("请耐心等待家族创建者通过");
            //创建家族字体
            create_family_text.setText(R.string.create_family_textStr);
            //关联家族字体
            relevance_family_text.setText(R.string.relevance_family_textStr);
        } else {
            //信息大字体
            succeed_hint_bigtext.setText(R.string.succeed_hint_bigtextStr);
            succeed_hint_bigtext.setTextColor(getResources().getColor(R.color.green_backgroup_54));
            //提示信息小字体
            succeed_hint_text.setVisibility(View.GONE);
            //创建家族字体
            create_family_text.setText(R.string.create_family_textStr);
            //关联家族字体
            relevance_family_text.setText(R.string.relevance_family_textStr);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opens CreateFamilyActivity with the push-left enter and exit animations.
            case R.id.create_family_office_btn:
                //创建家族按钮
                xinerWindowManager.WindowIntentForWard((Activity) context, CreateFamilyActivity.class,
                        XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true);
                break;
            case R.id.parallel_family_office_btn:
                //关联家族按钮
                Map<String, Object> makeUpMap = new HashMap<String, Object>();
                // The map carries this fragment's name under "ActivityStr" and is handed to the
                // window manager with the launch of RelevanceFamilyActivity.
                makeUpMap.put("ActivityStr", "NoFamilyDynamicFragment");
                xinerWindowManager.WindowIntentForWard((Activity) context, RelevanceFamilyActivity.class,
                        XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true, makeUpMap);
                break;

            default:
                break;
        }
    }

    /**
     * 方法名: registNoBabyReceiver() 用途 :注册家族关联及系统消息广播监听
     */
    private void registNoBabyReceiver() {
        // One receiver listens for two actions: family relevance updates and system messages.
        IntentFilter mfilter = new IntentFilter();
        mfilter.addAction("cn.com.whtxiner.relate_first_post_family");//家族关联更新
        mfilter.addAction("cn.com.whtxiner.system.messages");//系统消息接收
        context.registerReceiver(noFamilyReceiver, mfilter);
    }

    /**
     * 监听家族关联与系统消息广播
     */
    private BroadcastReceiver noFamilyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A null intent or an empty action is ignored.
            if (intent != null && !TextUtils.isEmpty(intent.getAction())) {
                String actionStr = intent.getAction();
                if ("cn.com.whtxiner.relate_first_post_family".equals(actionStr)) {
                    //家族关联回调
                    String type = intent.getStringExtra("type");
                    // A relevance broadcast with type "family" switches to the pending texts, but
                    // it leaves Constant.ISHAVEFAMILY unchanged.
                    if ("family".equals(type)) {
                        initNoFamilyData("-1");
                    }
                } else if ("cn.com.whtxiner.system.messages".equals(actionStr)) {
                    //系统消息
                    String type = intent.getStringExtra("type");
                    // System messages matter only for type "2". A non-empty status of "0" restores
                    // the default texts. With no status, an "add" of "0" restores them and also
                    // sets Constant.ISHAVEFAMILY to "0", so later views start from the default
                    // texts. For example, status "" with add "0" gives initNoFamilyData("0") and
                    // ISHAVEFAMILY "0".
                    if ("2".equals(type)) {
                        String status = intent.getStringExtra("status");
                        if (!TextUtils.isEmpty(status)) {
                            if ("0".equals(status)) {
                                initNoFamilyData("0");
                            }
                        } else {
                            String add = intent.getStringExtra("add");
                            if ("0".equals(add)) {
                                initNoFamilyData("0");
                                Constant.ISHAVEFAMILY = "0";
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * 方法名: onDestroy()
     */
    @Override
    public void onDestroy() {
        // Unregisters from the same context used in registNoBabyReceiver; this pairs with the
        // registration made in initView.
        super.onDestroy();
        //注销监听
        context.unregisterReceiver(noFamilyReceiver);
    }
}
