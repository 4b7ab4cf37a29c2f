/*
 * Shows a baby's kindergarten binding request and lets the user act on it. initView reads the baby
 * id, names and ids from the XinerWindowManager intent parameters. initData then shows the binding
 * record from the local cache or, when none is cached, requests it through
 * GetBindinginformationModel. The record's status decides what the bottom button does: status "1"
 * opens ChooseKinderGartenActivity, and status "-1" asks for confirmation and then sends an unbind
 * request through UnBindModel. Both models report to this activity's OnSuccessResponse and
 * OnFailedResponse. The progress dialog, toasts, dialing and the return after unbinding all go
 * through the handler's message codes.
 */
package cn.com.evrilor.baby.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.com.evrilor.BaseActivity;
import cn.com.evrilor.R;
import cn.com.evrilor.baby.model.GetBindinginformationModel;
import cn.com.evrilor.baby.model.UnBindModel;
import cn.com.evrilor.baby_kindergarten.activity.ChooseKinderGartenActivity;
import cn.com.evrilor.data_base.BabyListDataBaseBean;
import cn.com.evrilor.data_base.BindinginformationDataTable;
import cn.com.evrilor.in.ActivityInterface;
import cn.com.evrilor.in.ServerResponse;
import cn.com.evrilor.utils.CacheUtil;
import cn.com.evrilor.utils.CircleImageViewOptions;
import cn.com.evrilor.utils.CommonDialog;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.MyProgressDialog;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.Utils;

import com.minerix.xiner.bitmap.core.DisplayImageOptions;
import com.minerix.xiner.bitmap.core.ImageLoader;
import com.minerix.xiner.uibind.ViewInject;
import com.minerix.xiner.uibind.XinerActivity;
import com.minerix.xiner.window.XinerWindowManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class BindingKindergartenReviewingActivity extends BaseActivity implements
        ActivityInterface, ServerResponse {
    @ViewInject(id = R.id.title_main_textView)
    private MyTextView title;

    @ViewInject(id = R.id.title_left_imageButton, click = "reviewingClick")
    private ImageButton backButton;

    // 头像
    @ViewInject(id = R.id.binding_garten_reviewing_baby_headImg)
    private ImageView babyHeadImg;
    @ViewInject(id = R.id.binding_garten_reviewing_baby_name)
    private MyTextView babyName;
    @ViewInject(id = R.id.binding_garten_reviewing_baby_gender)
    private MyTextView sex;
    @ViewInject(id = R.id.binding_garten_reviewing_baby_birthday)
    private MyTextView baby_birthday;
    // 绑定状态标题
    @ViewInject(id = R.id.baby_data_submit_title)
    private MyTextView babyDataSubmitTitle;
    // 关联者、关联者电话
    @ViewInject(id = R.id.binding_garten_reviewing_phone)
    private MyTextView reviewing_phone;
    // 定义全局MyProgressDialog对象
    private MyProgressDialog myProgressDialog = null;
    // 按钮
    @ViewInject(id = R.id.binding_garten_bottom_btn, click = "reviewingClick")
    private MyTextView bottomBtn;
    // 服务器连接状态
    private String server_status = "2";
    // 参数
    private String nurseryid, bname, bid, boxnum, returnMsgStr, relation,
            statusStr, nurseryname;
    /**
     * Created in initView and shared by getCache, setData and OnSuccessResponse; its list holds
     * the binding record, and only element 0 is ever read.
     */
    private GetBindinginformationModel getBindinginformationModel;
    private DisplayImageOptions headOptions;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    protected CircleImageViewOptions circleImageViewOptions = CircleImageViewOptions
            .getInstance();
    private XinerWindowManager xinerWindowManager; // 页面管理类
    // 判断宝宝信息是否存储,用该条件判断网络数据库中获取的数据显示出来
    private boolean isHaveCache;
    /**
     * Used only after a successful unbind, to reset the nursery fields of this baby's row in the
     * local baby list.
     */
    private CacheUtil cacheUtil;
    @ViewInject(id = R.id.kindergarten_name)
    private MyTextView kindergartenName;
    // 幼儿园名称布局
    @ViewInject(id = R.id.garten_name_layout)
    private LinearLayout gartenNameLayout;

    // 解绑接口
    private UnBindModel unBindModel;
    @ViewInject(id = R.id.call_by_phone, click = "reviewingClick")
    private MyTextView call_by_phone;
    /**
     * Holds only the dial dialog built in reviewingClick, so UN_CALL_BY_PHONE can dismiss and drop
     * it; the cancel-binding dialog lives in a local variable instead.
     */
    private CommonDialog commonDialog;
    private String telephone;
    /**
     * These are the what codes the handler switches on; CALL_BY_PHONE, UN_CALL_BY_PHONE and
     * REVIEWING_CANCEL_BINDING_MSG are handed to CommonDialog together with the handler.
     */
    private final int SHOW_DIALOG_MSG = 0; // 显示对话框
    private final int FINISH_DIALOG_MSG = 1; // 销毁对话框
    private final int REVIEWING_CANCEL_BINDING_MSG = 2; // 取消绑定
    private final int NET_NO_CONNECTION_MSG = 3; // 网络连接失败提示
    private final int ISOK_UNBIND_MSG = 5; // 解绑成功
    private final int MAIN_ACTIVITY_LOGINED_MSG = 6; // 显示登录信息
    private final int CALL_BY_PHONE = 7; // 拨打电话
    private final int UN_CALL_BY_PHONE = -1; // 取消拨打

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_binded_kindergarten_reviewing);
        XinerActivity.initInjectedView(this);
        // The window manager must exist before initView reads the intent parameters, and initView
        // must run before initData because it creates the model that initData fills.
        xinerWindowManager = XinerWindowManager.create(this);
        // 存放数据
        cacheUtil = new CacheUtil(0, 0, this);
        initView();
        initData();
    }

    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_DIALOG_MSG:
                    // 显示进度条
                    if (myProgressDialog == null) {
                        myProgressDialog = new MyProgressDialog(
                                BindingKindergartenReviewingActivity.this, true);
                    }
                    myProgressDialog.show();
                    break;
                case UN_CALL_BY_PHONE:
                    // Dismisses the dial dialog and clears the field; a later dial click builds a
                    // new one.
                    if (commonDialog != null && commonDialog.isShowing()) {
                        commonDialog.dismiss();
                        commonDialog = null;
                    }
                    break;
                case FINISH_DIALOG_MSG:
                    if (myProgressDialog != null && myProgressDialog.isShowing()) {
                        // Only hides the dialog and keeps the instance, so the next
                        // SHOW_DIALOG_MSG reuses it; a dialog that is not showing is left alone.
                        myProgressDialog.dismiss();
                    }
                    break;
                case REVIEWING_CANCEL_BINDING_MSG:
                    unBindThread();
                    break;
                case NET_NO_CONNECTION_MSG:
                    // server_status starts as "2"; only the value "1" selects the no-network text,
                    // and any other value selects the connection-failure text.
                    if ("1".equals(server_status)) {
                        // 提示网络没有链接
                        Toast.makeText(BindingKindergartenReviewingActivity.this,
                                R.string.no_net_connection, Constant.TOAST_TIME)
                                .show();
                    } else {
                        // 连接服务器失败
                        Toast.makeText(BindingKindergartenReviewingActivity.this,
                                R.string.connection_fail, Constant.TOAST_TIME)
                                .show();
                    }
                    break;
                case ISOK_UNBIND_MSG:
                    BabyListDataBaseBean bl = new BabyListDataBaseBean();
                    String where = "bid=" + Utils.quote(bid);
                    // 如果接口没有错误，把保存到本地--数据保存到数据库中的
                    bl.setNurseryid("0");
                    bl.setNurseryurl("");
                    bl.setNurserystatus("0");
                    bl.setNurseryname("");
                    bl.setBid(bid);
                    cacheUtil.updataCache(bl, where);
                    Constant.IS_UPDATA_BABYNAME = false;
                    Constant.IS_CURRENT_BABY = false;
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("ok", "ok");
                    // Returns the map {"ok":"ok"} to the previous window as this screen's result,
                    // instead of a plain back.
                    xinerWindowManager.WindowBackResult(
                            BindingKindergartenReviewingActivity.this,
                            XinerWindowManager.ANIMATION_PUSH_RIGHT_IN,
                            XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT, true, map);
                    break;
                case MAIN_ACTIVITY_LOGINED_MSG:
                    // TextUtils.isEmpty treats null as empty, so with no server message the fixed
                    // logindateStr text is shown.
                    if (!TextUtils.isEmpty(returnMsgStr)) {
                        Utils.showToast(
                                BindingKindergartenReviewingActivity.this,
                                returnMsgStr);
                    } else {
                        Utils.showToast(
                                BindingKindergartenReviewingActivity.this,
                                R.string.logindateStr);
                    }
                    break;
                case CALL_BY_PHONE:
                    // A missing, empty or whitespace-only number such as "  " only shows a warning
                    // toast. Otherwise ACTION_CALL places the call directly with a tel: URI, which
                    // Android allows only with the CALL_PHONE permission.
                    if (TextUtils.isEmpty(telephone) || telephone.trim().length() == 0) {
                        Toast.makeText(BindingKindergartenReviewingActivity.this, R.string.akeycommunication_phonenumber_null_warning, Constant.TOAST_TIME).show();
                    } else {
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
                                + telephone));
                        startActivity(intent);
                    }
                    break;
            }
        }
    };

    // 绑定申请界面点击事件
    public void reviewingClick(View v) {
        /* Utils.isFastDoubleClick()方法是判断用户快速点击 */
        if (!Utils.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.title_left_imageButton:
                    // 返回上一界面
                    BackParentDir();
                    break;
                case R.id.binding_garten_bottom_btn:
                    // statusStr is set only by setData, so the button does nothing before a record
                    // is shown, and nothing for statuses other than "1" and "-1".
                    if ("1".equals(statusStr)) {
                        unBoundKinderGarten();
                    } else if ("-1".equals(statusStr)) {
                        // 取消绑定
                        cancelBindingDialog();
                    }
                    break;
                case R.id.call_by_phone:
                    // Kept in the field so that the UN_CALL_BY_PHONE code can later find and
                    // dismiss this dialog.
                    commonDialog = new CommonDialog(
                            BindingKindergartenReviewingActivity.this, handler,
                            CALL_BY_PHONE, "", telephone, 3, "拨号", "");
                    commonDialog.show();
                    break;
            }
        }
    }

    /**
     * 取消绑定弹出框
     */
    private void cancelBindingDialog() {
        // This local shadows the commonDialog field, so UN_CALL_BY_PHONE never touches this
        // dialog; the confirm choice is wired to REVIEWING_CANCEL_BINDING_MSG.
        CommonDialog commonDialog = new CommonDialog(
                BindingKindergartenReviewingActivity.this, handler,
                REVIEWING_CANCEL_BINDING_MSG, getString(R.string.cancel_binding),
                "确定要取消绑定" + nurseryname + "吗？", 4, getString(R.string.confirm_name),
                getString(R.string.cancel_binding_cancel));
        commonDialog.show();
    }

    /**
     * Shows the progress dialog, then builds a new UnBindModel on each call and registers this
     * activity as its listener. The success reply arrives in OnSuccessResponse with a code other
     * than "1".
     */
    protected void unBindThread() {
        // 开始转动的进度条
        handler.sendEmptyMessage(SHOW_DIALOG_MSG);
        // 传参获取数据
        Map<String, Object> param = new HashMap<String, Object>();
        // 传参获取数据
        param.put("bid", bid);
        unBindModel = new UnBindModel(this);
        unBindModel.addResponseListener(this);
        unBindModel.StartRequest(param);
    }

    /**
     * Shared failure path for both the binding-info and the unbind request. FINISH_DIALOG_MSG is
     * harmless when no progress dialog is showing.
     */
    @Override
    public void OnFailedResponse(int errorNo, String strMsg, String code)
            throws JSONException {
        // 错误提示
        Utils.requestFailedToast(BindingKindergartenReviewingActivity.this,
                strMsg);
        // 结束转动的进度条
        handler.sendEmptyMessage(FINISH_DIALOG_MSG);
    }

    /**
     * Both models report here and are told apart only by code. For example, "1" with a non-empty
     * list displays the record; "1" with an empty list changes nothing and leaves statusStr unset;
     * any other code is handled as a finished unbind.
     */
    @Override
    public void OnSuccessResponse(String code) throws JSONException {
        // 成功接口
        if (code.equals("1")) {
            // 显示数据
            if (getBindinginformationModel.list != null
                    && getBindinginformationModel.list.size() > 0) {
                setData();
            }
        } else {
            // 解绑成功
            handler.sendEmptyMessage(ISOK_UNBIND_MSG);
            // 结束转动的进度条
            handler.sendEmptyMessage(FINISH_DIALOG_MSG);

        }
    }

    /**
     * 重新选择幼儿园
     */
    private void unBoundKinderGarten() {
        // Forwards the intent values unchanged to the kindergarten chooser, which opens with a
        // left push animation.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("relation", relation);
        map.put("boxnum", boxnum);
        map.put("bname", bname);
        map.put("nurseryid", nurseryid);
        xinerWindowManager
                .WindowIntentForWard(
                        BindingKindergartenReviewingActivity.this,
                        ChooseKinderGartenActivity.class,
                        XinerWindowManager.ANIMATION_PUSH_LEFT_IN,
                        XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true, map);
    }

    /**
     * 返回上一个界面方法
     */
    private void BackParentDir() {
        // Shared by the title back button and the hardware back key, using the same right push
        // animation.
        xinerWindowManager.WindowBack(this, XinerWindowManager.ANIMATION_PUSH_RIGHT_IN,
                XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT, true);
    }

    /**
     * The back key goes through BackParentDir; all other keys keep the default handling from
     * super.
     */
    public boolean onKeyDown(int inKeyCode, KeyEvent keyEvent) {
        boolean isReturnMethod = false;
        switch (inKeyCode) {
            case KeyEvent.KEYCODE_BACK:
                isReturnMethod = false;
                BackParentDir();
                break;
            default:
                isReturnMethod = super.onKeyDown(inKeyCode, keyEvent);
                break;
        }
        return isReturnMethod;
    }

    @Override
    public void initView() {
        // 头像加载
        headOptions = circleImageViewOptions.getOptionsClickHead(true);
        // 获取绑定宝宝信息
        getBindinginformationModel = new GetBindinginformationModel(this);
        getBindinginformationModel.addResponseListener(this);
        // String.valueOf turns a missing key into the text "null". For example, with no
        // nurseryname the approved-status title ends in "null".
        Map<String, Object> map = xinerWindowManager
                .getIntentParam(BindingKindergartenReviewingActivity.this);
        // 获取宝宝id
        bid = String.valueOf(map.get("bid"));
        // 上一界面宝宝名字
        bname = String.valueOf(map.get("bname"));
        boxnum = String.valueOf(map.get("boxnum"));
        // 幼儿园id
        nurseryid = String.valueOf(map.get("nurseryid"));
        // 关系
        relation = String.valueOf(map.get("relation"));
        // 幼儿园名字
        nurseryname = String.valueOf(map.get("nurseryname"));
        backButton.setVisibility(View.VISIBLE);
        backButton.setBackgroundResource(R.drawable.back_xiner_click_file);
        title.setVisibility(View.VISIBLE);
        title.setText("绑定幼儿园");
        // The avatar is requested at 120 by 120 from a URL built from the baby id, using the
        // round-head display options.
        String headUrl = Utils.getAvatarUrl(this, bid, 120, 120);
        imageLoader.displayImage(headUrl, babyHeadImg, headOptions);
    }

    /**
     * A cached record is shown without any network request; the server is queried only when the
     * cache has nothing for this baby and user.
     */
    @Override
    public void initData() {
        // 获取缓存
        getCache();
        // 有存储则直接显示，否则获取网络数据
        if (isHaveCache) {
            setData();
        } else {
            getBindinginformation();
        }
    }

    // 获取存在数据库的数据
    private void getCache() {
        BindinginformationDataTable addBabyMode = new BindinginformationDataTable();
        // The old list is cleared before being replaced by the cache query result.
        if (getBindinginformationModel.list != null) {
            getBindinginformationModel.list.clear();
        }
        // The cache key joins bid and Constant.UID, so the same baby is cached separately per user
        // id.
        String where = "code=" + Utils.quote(bid + Constant.UID);
        // 获取数据库中的缓存
        getBindinginformationModel.list = (List<BindinginformationDataTable>) getBindinginformationModel.dataCacheUtil
                .getCacheForWhere(BindinginformationDataTable.class,
                        addBabyMode, where);
        // On a null or empty result the list is replaced with an empty ArrayList, so later size
        // checks and the network fill never see null.
        if (getBindinginformationModel.list != null
                && getBindinginformationModel.list.size() > 0) {
            // 存在
            isHaveCache = true;
        } else {
            // 不存在
            isHaveCache = false;
            getBindinginformationModel.list = new ArrayList<BindinginformationDataTable>();
        }
    }

    // 获取绑定信息
    private void getBindinginformation() {
        // 传参获取数据
        Map<String, Object> param = new HashMap<String, Object>();
        // 传参获取数据
        param.put("bid", bid);
        // The reply fills getBindinginformationModel.list and comes back through OnSuccessResponse
        // with code "1".
        getBindinginformationModel.StartRequest(param);
    }

    // 获取数据并显示
    private void setData() {
        // Callers guarantee a non-empty list before calling this. Gender "1" shows the blue male
        // sign, and any other value, null included, shows the red female sign.
        if ("1".equals(getBindinginformationModel.list.get(0).getGender())) {
            // 男
            sex.setText("♂");
            sex.setTextColor(getResources().getColor(
                    R.color.blue_background_5e80d7));
        } else {
            // 女
            sex.setText("♀");
            sex.setTextColor(getResources().getColor(
                    R.color.red_backgroup_d45069));
        }
        telephone = getBindinginformationModel.list.get(0)
                .getTelephone();
        // TextUtils.isEmpty already covers null, so a missing or empty number hides the dial
        // button.
        if (TextUtils.isEmpty(telephone) || telephone == null) {
            call_by_phone.setVisibility(View.GONE);
        } else {
            call_by_phone.setVisibility(View.VISIBLE);
        }
        // 设置数据
        kindergartenName.setText(getBindinginformationModel.list.get(0)
                .getNurseryname());
        babyName.setText(getBindinginformationModel.list.get(0).getBindname());
        baby_birthday.setText("宝宝生日:"
                + getBindinginformationModel.list.get(0).getBirth());
        reviewing_phone
                .setText(getBindinginformationModel.list.get(0).getRelation()
                        + "电话:"
                        + getBindinginformationModel.list.get(0).getMobile());
        // The status read here also drives reviewingClick. Statuses other than "1" and "-1" leave
        // the title, name layout and button text as they were.
        statusStr = getBindinginformationModel.list.get(0).getStatus();
        if ("1".equals(statusStr)) {
            // 审核通过，隐藏幼儿园名称
            gartenNameLayout.setVisibility(View.INVISIBLE);
            babyDataSubmitTitle.setText(getString(R.string.already_binding)
                    + nurseryname);
            bottomBtn.setText(getString(R.string.updata_binding));
        } else if ("-1".equals(statusStr)) {
            // 审核中，显示幼儿园名称
            gartenNameLayout.setVisibility(View.VISIBLE);
            babyDataSubmitTitle
                    .setText(getString(R.string.baby_data_submit_successful));
            bottomBtn.setText(getString(R.string.cancel_binding));
        }
    }
}
