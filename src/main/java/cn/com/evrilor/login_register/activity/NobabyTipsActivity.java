/*
 * Builds the tips panel shown when a user has no linked baby, though it is a plain helper and not
 * an Activity subclass. It injects its fields from a view it is given, fills the hint texts
 * according to haveBabyStatus and nameStr, and sends its two buttons forward to the relate or
 * create post office screens. It uses the supplied context both for resources and as the Activity
 * that navigation starts from.
 */
package cn.com.evrilor.login_register.activity;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import cn.com.evrilor.R;
import cn.com.evrilor.post_manage.activity.CreatePostOfficeActivity;
import cn.com.evrilor.post_manage.activity.RelatePostOfficeActivity;
import cn.com.evrilor.utils.MyTextView;

import com.minerix.xiner.uibind.ViewInject;
import com.minerix.xiner.uibind.XinerActivity;
import com.minerix.xiner.window.XinerWindowManager;

import java.util.HashMap;
import java.util.Map;

public class NobabyTipsActivity {

    private Context context;
    private XinerWindowManager xinerWindowManager;
    private View view;
    private String nameStr;
    private String haveBabyStatus;
    @ViewInject(click = "NobabyTipsClick", id = R.id.parallel_post_office_btn)
    private MyTextView parallel_post_office_btn;// 关联邮局按钮
    @ViewInject(click = "NobabyTipsClick", id = R.id.create_post_office_btn)
    private MyTextView create_post_office_btn;// 创建邮局按钮
    @ViewInject(id = R.id.succeed_hint_bigtext)
    private MyTextView succeed_hint_bigtext;// 大字体显示
    @ViewInject(id = R.id.succeed_hint_text)
    private MyTextView succeed_hint_text;// 小字体显示
    @ViewInject(id = R.id.create_post_text)
    private MyTextView create_post_text;// 创建邮局按钮显示的文本
    @ViewInject(id = R.id.relevance_post_text)
    private MyTextView relevance_post_text;// 关联邮局按钮显示的文本
    /**
     * Fields are assigned before injection and initView because initView reads haveBabyStatus,
     * nameStr and context.
     */
    public NobabyTipsActivity(Context context, View view, String haveBabyStatus, String nameStr) {
        this.context = context;
        this.view = view;
        this.haveBabyStatus = haveBabyStatus;
        this.nameStr = nameStr;
        // Binds the annotated fields from the given view rather than from an activity, and routes
        // the button clicks to NobabyTipsClick on this object.
        XinerActivity.initInjectedView(this, view);
        xinerWindowManager = XinerWindowManager.create(context);
        initView();
    }

    private void initView() {
        // Only "0" shows the no-post-office texts and hides the small hint; any other value,
        // including null, shows the pending-relation texts built from nameStr.
        if ("0".equals(haveBabyStatus)) {
            succeed_hint_bigtext.setText("时时刻刻关注宝宝定向");
            succeed_hint_bigtext.setTextColor(context.getResources().getColor(R.color.green_backgroup_54));
            succeed_hint_text.setVisibility(View.GONE);
            create_post_text.setText("宝宝还没有自己的专属邮局，您可以");
            relevance_post_text.setText("宝宝已经有了邮局，您可以");
        } else {
            succeed_hint_bigtext.setText("您已经申请关联" + nameStr + "邮局");
            succeed_hint_bigtext.setTextColor(context.getResources().getColor(R.color.gray_background_c2));
            succeed_hint_text.setText("请耐心等待" + nameStr + "邮局创建者通过");
            create_post_text.setText("为自己的宝宝创建专属邮局");
            relevance_post_text.setText("继续关联其他宝宝的邮局");
        }
    }

    /**
     * context is cast to Activity, so passing any other kind of Context throws ClassCastException
     * on either button. Both maps tag "ActivityStr" with this class's name for the target screen.
     */
    public void NobabyTipsClick(View v) {
        switch (v.getId()) {
            case R.id.parallel_post_office_btn:// 关联邮局按钮
                Map<String, Object> RelatePostOfficeMap = new HashMap<String, Object>();
                RelatePostOfficeMap.put("ActivityStr", "NobabyTipsActivity");
                xinerWindowManager.WindowIntentForWard((Activity) context,
                        RelatePostOfficeActivity.class, XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true,
                        RelatePostOfficeMap);
                break;
            case R.id.create_post_office_btn:// 创建邮局按钮
                Map<String, Object> CreatePostOfficeMap = new HashMap<String, Object>();
                CreatePostOfficeMap.put("ActivityStr", "NobabyTipsActivity");
                xinerWindowManager.WindowIntentForWard((Activity) context,
                        CreatePostOfficeActivity.class, XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true,
                        CreatePostOfficeMap);
                break;

            default:
                break;
        }
    }
}
