/*
 * Collects and checks a new post office management password, then sends it to the server together
 * with the profile fields passed in from the previous screen. If a head image path was also passed
 * in, it uploads that image before moving to the success page. The flow runs as follows: initView
 * loads the intent parameters into fields, and the confirm click runs RegisteredThread, which
 * checks the input and starts a SetupPostOfficePassModel request with this activity as its
 * listener. The response callbacks then post messages to the handler, which does all dialogs,
 * toasts and navigation on the main thread.
 */
package cn.com.evrilor.post_manage.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.evrilor.R;
import cn.com.evrilor.in.ActivityInterface;
import cn.com.evrilor.in.ServerResponse;
import cn.com.evrilor.post_manage.model.SetupPostOfficePassModel;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.MyProgressDialog;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.UploadContentUtil;
import cn.com.evrilor.utils.Utils;

import com.minerix.xiner.uibind.ViewInject;
import com.minerix.xiner.uibind.XinerActivity;
import com.minerix.xiner.window.XinerWindowManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class SetupPostOfficePassActivity extends Activity implements
        ActivityInterface, View.OnFocusChangeListener, ServerResponse {

    @ViewInject(id = R.id.confirm_registered_password)
    private EditText confirm_registered_password;// 确认密码

    @ViewInject(id = R.id.input_registered_password)
    private EditText input_registered_password;// 输入密码

    @ViewInject(id = R.id.set_pass_layout)
    private View mainView;

    @ViewInject(id = R.id.title_left_imageButton, click = "setupPostOfficePassClick")
    private ImageButton title_left_imageButton;

    @ViewInject(id = R.id.title_main_textView)
    private TextView title_main_textView;

    @ViewInject(id = R.id.setpass_bottom_layout)
    private RelativeLayout bottom_layout;

    @ViewInject(id = R.id.confirm_registered_button, click = "setupPostOfficePassClick")
    private MyTextView confirm_registered_button;// 确认设置


    @ViewInject(id = R.id.setpass_text)
    private MyTextView registration_prompt_text;// 注册提示

    private SetupPostOfficePassModel setupPostOfficePassModel;

    /**
     * Profile values filled from the intent map in initView; each one becomes an empty string when
     * missing, so the request map never gets a null for them.
     */
    private String name = "";
    private String sex = "";
    private String outyearStr = "";
    private String outMonthStr = "";
    private String outDayStr = "";
    private String cityid = "";

    String user_uid="";

    private String bid;
    private String relationStr = "";

    private XinerWindowManager xinerWindowManager;
    private MyProgressDialog myProgressDialog;

    /**
     * Message codes the handler switches on; they only need to be distinct, and the gaps between
     * the values carry no meaning.
     */
    private static final int SHOW_DIALOG_MSG = 0;// 显示dialog消息
    private static final int FINISH_DIALOG_MSG = 1;// 完成dialog消息

    private static final int ISNULL_PASSWORD_MSG = 2;
    private static final int ISNULL_PASSWORD2_MSG = 3;

    private static final int ISOK_SET_PASSWORD_MSG = 5;// 设置密码成功

    private static final int ISOK_UPLOAD_HEADIMAGE_MSG = 8;// 上传头像完成

    /**
     * An empty string here makes the success path skip the image upload and go straight to
     * justPage; after an upload starts it is replaced by the path of the compressed, saved copy.
     */
    private String upLoadHeadrPath;//用户头像路径
    private String getBackUrl;  //上传后服务器返回的路径
    private UploadContentUtil uploadContentUtil;

    /**
     * Every response and upload callback posts here rather than touching views itself, so dialogs,
     * toasts and page changes happen on the thread that owns this handler.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_DIALOG_MSG:
                    // The dialog is created lazily once and reused for later submits; any
                    // exception from show is swallowed.
                    if (myProgressDialog == null)
                        myProgressDialog = new MyProgressDialog(
                                SetupPostOfficePassActivity.this, true);
                    try {
                        myProgressDialog.show();
                    } catch (Exception e) {
                    }
                    break;
                case FINISH_DIALOG_MSG:
                    if (myProgressDialog != null && myProgressDialog.isShowing())
                        myProgressDialog.dismiss();
                    break;
                case ISNULL_PASSWORD_MSG:
                    Toast.makeText(SetupPostOfficePassActivity.this,
                            "请输入正确的密码", Constant.TOAST_TIME).show();
                    break;
                case ISNULL_PASSWORD2_MSG:
                    Toast.makeText(SetupPostOfficePassActivity.this,
                            "密码与确认密码不一致", Constant.TOAST_TIME).show();
                    break;
                case ISOK_SET_PASSWORD_MSG:
                // Picks the next step after the password is accepted: if a head image path came
                // in, it uploads it first, otherwise it opens the success page at once.
                if (!TextUtils.isEmpty(upLoadHeadrPath)) {
                    // The bid is copied into the shared Constant only on the upload path, before
                    // the upload starts.
                    Constant.BID = bid;
                    upLoadHeadImage();
                } else {
                    justPage();
                }
                break;


                case ISOK_UPLOAD_HEADIMAGE_MSG:
                    // The page moves on to the success screen even when the upload fails; in that
                    // case the user only sees an extra toast.
                    if ("上传失败".equals(getBackUrl)) {
                        Toast.makeText(SetupPostOfficePassActivity.this, "上传头像失败！", Constant.TOAST_TIME).show();
                    }
                    justPage();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_password);
        xinerWindowManager = XinerWindowManager.create(this);
        XinerActivity.initInjectedView(this);
        initView();
        initData();
    }

    @Override
    public void initView() {
        uploadContentUtil = new UploadContentUtil();
        mainView = findViewById(R.id.set_pass_layout);
        Map<String, Object> map = xinerWindowManager.getIntentParam(this);
        // Each optional key is treated the same way, where null or empty gives an empty string;
        // the name is also copied into Constant.NAME, but only when it is non-empty.
        if (TextUtils.isEmpty(((String) map.get("sex")))) {
            sex = "";
        } else {
            sex = (String) map.get("sex");
        }
        if (TextUtils.isEmpty(((String) map.get("name")))) {
            name = "";
        } else {
            name = (String) map.get("name");
            Constant.NAME = name;
        }
        if (TextUtils.isEmpty(((String) map.get("outyearStr")))) {
            outyearStr = "";
        } else {
            outyearStr = (String) map.get("outyearStr");
        }
        if (TextUtils.isEmpty(((String) map.get("outMonthStr")))) {
            outMonthStr = "";
        } else {
            outMonthStr = (String) map.get("outMonthStr");
        }
        if (TextUtils.isEmpty(((String) map.get("outDayStr")))) {
            outDayStr = "";
        } else {
            outDayStr = (String) map.get("outDayStr");
        }
        if (TextUtils.isEmpty(((String) map.get("relationStr")))) {
            relationStr = "";
        } else {
            relationStr = (String) map.get("relationStr");
        }
        if (TextUtils.isEmpty(((String) map.get("cityid")))) {
            cityid = "";
        } else {
            cityid = (String) map.get("cityid");
        }
        if (TextUtils.isEmpty(((String) map.get("upLoadHeadrPath")))) {
            upLoadHeadrPath = "";
        } else {
            upLoadHeadrPath = (String) map.get("upLoadHeadrPath");
        }
        title_left_imageButton.setBackgroundResource(R.drawable.back_xiner_click_file);
        title_left_imageButton.setVisibility(View.VISIBLE);
        title_main_textView.setText("设置邮局管理密码");
        title_main_textView.setVisibility(View.VISIBLE);
        input_registered_password.setOnFocusChangeListener(this);
        confirm_registered_password.setOnFocusChangeListener(this);
        //输入法弹出或关闭时根据高度差控制底部布局显示
        mainView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The difference between the root height and this layout's height shows
                        // whether the keyboard is up, e.g. root 1920 minus layout 1400 gives 520,
                        // which is over 300 and shows the bottom layout; a difference of 0 hides
                        // it.
                        if (mainView.getRootView().getHeight()
                                - mainView.getHeight() > 300) {
                            bottom_layout.setVisibility(View.VISIBLE);
                        } else {
                            bottom_layout.setVisibility(View.GONE);
                        }
                    }
                });
    }

    @Override
    public void initData() {

    }


    /**
     * 网络请求
     *
     */
    private void RegisteredThread() {
        String password = input_registered_password.getText().toString();
        String password2 = confirm_registered_password.getText().toString();
        //对密码进行验证
        if (TextUtils.isEmpty(password) || password.length() < 8 || password.length() > 24) {
            handler.sendEmptyMessage(ISNULL_PASSWORD_MSG);
            return;
        }

        // Runs only after the first password passes, so at most one error toast is shown per tap;
        // the confirmation must match exactly, case included.
        if (TextUtils.isEmpty(password2) || !(password.equals(password2))) {
            handler.sendEmptyMessage(ISNULL_PASSWORD2_MSG);
            return;
        }
        //密码没有问题，显示 dialog
        handler.sendEmptyMessage(SHOW_DIALOG_MSG);

        // The keys here are the names the request is sent with; the password goes into the map as
        // typed.
        Map<String, Object> param = new HashMap();
        param.put("name", name);
        param.put("sex", sex);
        param.put("outyearStr", outyearStr);//出生年
        param.put("outMonthStr", outMonthStr);//出生月
        param.put("outDayStr", outDayStr);//出生日
        param.put("cityid", cityid);
        param.put("relationStr", relationStr);//关系
        param.put("password", password);//密码
        // A new model is built for each submit and this activity is registered on it, so both
        // OnSuccessResponse and OnFailedResponse arrive here.
        setupPostOfficePassModel = new SetupPostOfficePassModel(this);
        setupPostOfficePassModel.addResponseListener(this);
        setupPostOfficePassModel.StartRequest(param);//启动网络请求

    }

    @Override
    public void OnFailedResponse(int errorNo, String strMsg, String code)
            throws JSONException {
        // On failure the server message is shown and the dialog is closed; the fields keep their
        // contents so the user can submit again.
        Utils.requestFailedToast(this, strMsg);
        handler.sendEmptyMessage(FINISH_DIALOG_MSG);
        //把dialog取消掉
    }

    @Override
    public void OnSuccessResponse(String code) throws JSONException {
        // The bid is read from the model before the message is posted, because the handler later
        // uses the field in justPage or in the upload step.
        bid = setupPostOfficePassModel.bid;
        // Both messages go to the same handler queue, so the next step (upload or success page)
        // runs before the dialog is dismissed.
        handler.sendEmptyMessage(ISOK_SET_PASSWORD_MSG);
        handler.sendEmptyMessage(FINISH_DIALOG_MSG);
        //把dialog取消掉
    }


    /**
     * 点击事件
     *
     */
    public void setupPostOfficePassClick(View v) {
        switch (v.getId()) {
            case R.id.confirm_registered_button:
                RegisteredThread();
                break;

            case R.id.title_left_imageButton:
                // The title back button finishes with a push-right animation, while the hardware
                // back key in onKeyDown finishes without setting one.
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void uploadContent() {
        // The callback is registered through a static setter before contentUpload is called; it
        // saves the returned URL and hands the result to the handler.
        UploadContentUtil.setCallBackUpload(new UploadContentUtil.CallBackUpload() {
            public void myCallBack(String backUrl, int backModeCode) {
                getBackUrl = backUrl;
                handler.sendEmptyMessage(ISOK_UPLOAD_HEADIMAGE_MSG);
            }
        });
    }

    private void upLoadHeadImage() {
        uploadContent();
        // The chosen image is compressed and saved first, and the path of the saved copy is
        // uploaded with mode 1.
        upLoadHeadrPath = Utils.saveBitmap(Utils.compressImageFromFile(upLoadHeadrPath));
        uploadContentUtil.contentUpload(this, upLoadHeadrPath, 1);

    }

    private void justPage() {
        // The success page receives only the bid.
        Map<String, Object> map = new HashMap();
        map.put("bid", bid);
        // 跳转到成功页面
        xinerWindowManager.WindowIntentForWard(this,
                CreatePostOfficeSuccessPage.class, XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true, map);
    }

    // 控制光标移入控件后的操作
    public void onFocusChange(View v, boolean hasFocus) {
        // Both password fields show the same length hint on focus; losing focus leaves the hint
        // text as it was.
        switch (v.getId()) {
            // 输入密码
            case R.id.input_registered_password:
                if (hasFocus) {
                    String showContent1 = "密码8-24位，建议字母、数字、符号组合";
                    registration_prompt_text.setText(showContent1);
                }
                break;
            case R.id.confirm_registered_password:
                if (hasFocus) {
                    String showContent1 = "密码8-24位，建议字母、数字、符号组合";
                    registration_prompt_text.setText(showContent1);
                }
                break;
            default:
                break;
        }
    }

}
