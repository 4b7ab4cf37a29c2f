/*
 * Runs the new-user registration screen. Fields are bound by annotation, and a "next" click checks
 * the terms checkbox, the username pattern, the password length and the password match before
 * passing the values to a NewUserRegistrationModel. That model reports back through this
 * activity's OnSuccessResponse and OnFailedResponse. Validation errors, the progress dialog and
 * result toasts all go through one Handler keyed by message codes. On success the activity stores
 * a "0" baby status in Constant and the "user_data" preferences, calls PopActivity for
 * LoginXinerActivity, then moves forward to BindingPhoneRegisterActivity with the username.
 */
package cn.com.evrilor.login_register.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.com.evrilor.R;
import cn.com.evrilor.in.ActivityInterface;
import cn.com.evrilor.in.ServerResponse;
import cn.com.evrilor.login_register.model.NewUserRegistrationModel;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.MyProgressDialog;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.Utils;

import com.minerix.xiner.http.XinerHttp;
import com.minerix.xiner.uibind.ViewInject;
import com.minerix.xiner.uibind.XinerActivity;
import com.minerix.xiner.window.XinerWindowManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class NewUserRegistrationActivity extends Activity implements
        ActivityInterface ,View.OnFocusChangeListener, ServerResponse {
    /**
     * Message codes read by handler; each what value selects exactly one case in handleMessage, so
     * the codes must stay distinct.
     */
    private final static int SHOW_DIALOG_MSG = 0;
    private final static int FINISH_DIALOG_MSG = 1;
    private final static int USERNAME_ERROR_MSG = 2;// 用户名
    private final static int PASS_ERROE_MSG = 3;// 密码
    private final static int TOPASS_ERROE_MSG = 4;// 确认密码
    private static final int ISNOT_REGISTRATION_MSG = 5;// 注册失败
    private final static int ISOK_REGISTRATION_MSG = 6;// 注册成功
    private static final int NET_NO_CONNECTION_MSG = 7;// 网络无连接
    private final static int SELECT_ERROR_MSG = 8;// 勾选使用条款
    private static final int MAIN_ACTIVITY_LOGINED_MSG = 9;
    private MyProgressDialog myProgressDialog=null;
    private XinerWindowManager xinerWindowManager;
    /**
     * Only "1" selects the no_net_connection toast in NET_NO_CONNECTION_MSG; the class sets no
     * other value, so that case shows connection_fail as written.
     */
    private String server_status = "2";// 服务器状态
    /**
     * Read by the failure and login cases of handler; when it is null or empty they fall back to
     * fixed text.
     */
    private String returnMsgStr;
    /**
     * Captured from the username field in NewUserRegistration and read later by the success case
     * to carry the name forward.
     */
    private String nameStr;
    private SharedPreferences userInfoShare;
    private XinerHttp xinerHttp = new XinerHttp(this);
    /**
     * Created in initView, so clicks that start a request depend on initView having run first.
     */
    NewUserRegistrationModel registrationModel;
    /**
     * Fields marked ViewInject are filled by XinerActivity.initInjectedView; click names route
     * those views to newUserRegistrationClick.
     */
    @ViewInject(id = R.id.init_phone_registered_user_editview)
    private EditText init_phone_registered_editview;// 输入用户名
    @ViewInject(id = R.id.enter_password_editview)
    private EditText enter_password_editview;// 输入密码
    @ViewInject(id = R.id.confirm_passwordeditview)
    private EditText confirm_passwordeditview;// 确认密码
    @ViewInject(click = "newUserRegistrationClick", id = R.id.next_registered_btn)
    private MyTextView next_registered_btn;// 注册下一步
    @ViewInject(id = R.id.registration_prompt_text)
    private MyTextView registration_prompt_text;// 提示内容
    @ViewInject(click = "newUserRegistrationClick", id = R.id.registered_CheckBoxBtn)
    private MyTextView registered_CheckBoxBtn;// 同意条款btn
    @ViewInject(id = R.id.title_main_textView)
    private MyTextView title_main_textView;
    @ViewInject(click = "newUserRegistrationClick", id = R.id.title_left_imageButton)
    private ImageButton title_left_imageButton;
    @ViewInject(id = R.id.registered_CheckBox)
    private CheckBox registered_CheckBox;
    @ViewInject(id = R.id.user_registration_view)
    private View mainView;
    @ViewInject(id = R.id.bottom_layout)
    private RelativeLayout bottom_layout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must come before initInjectedView so the ids resolve, and initView must
        // come last because it dereferences the injected fields.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_user_registration);
        XinerActivity.initInjectedView(this);
        xinerWindowManager = XinerWindowManager.create(NewUserRegistrationActivity.this);
        initView();
    }


    @Override
    public void initView() {
        registrationModel = new NewUserRegistrationModel(this);
        // Without this listener the model's results would never reach OnSuccessResponse or
        // OnFailedResponse here.
        registrationModel.addResponseListener(this);
        title_left_imageButton.setBackgroundResource(R.drawable.back_xiner_click_file);
        title_left_imageButton.setVisibility(View.VISIBLE);
        title_main_textView.setText("新用户注册");
        title_main_textView.setVisibility(View.VISIBLE);
        init_phone_registered_editview.setOnFocusChangeListener(this);
        enter_password_editview.setOnFocusChangeListener(this);

        //软键盘的控制
        mainView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                //根视图与当前视图的高度差大于300时认为软键盘已弹出
                if ((mainView.getRootView().getHeight() - mainView.getHeight()) > 300) {
                    bottom_layout.setVisibility(View.VISIBLE);

                } else {
                    bottom_layout.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void initData() {
        SharedPreferences userInfoShare =getSharedPreferences("user_data", MODE_PRIVATE);
        // commit writes synchronously and blanks the stored "key" value.
        SharedPreferences.Editor userInfoEditor = userInfoShare.edit();
        userInfoEditor.putString("key","");
        userInfoEditor.commit();
    }

    /**
     * The no-arg Handler binds to the Looper of the thread that builds the activity, so every case
     * runs on that thread even when posted from model callbacks.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_DIALOG_MSG:
                    // The dialog is created lazily once and reused on later requests.
                    if (myProgressDialog == null)
                        myProgressDialog = new MyProgressDialog(
                                NewUserRegistrationActivity.this, true);
                    // Any exception thrown by show() is swallowed, so the request still proceeds
                    // without a visible dialog.
                    try {
                        myProgressDialog.show();
                    } catch (Exception e) {
                    }
                    break;
                case FINISH_DIALOG_MSG:
                    // These guards make FINISH_DIALOG_MSG a no-op when no dialog was ever shown or
                    // it is already dismissed.
                    if (myProgressDialog != null && myProgressDialog.isShowing()) {
                        myProgressDialog.dismiss();
                    }
                    break;
                case USERNAME_ERROR_MSG:
                    Toast.makeText(NewUserRegistrationActivity.this, "用户名不符合注册规则",
                            Constant.TOAST_TIME).show();
                    break;
                case PASS_ERROE_MSG:
                    Toast.makeText(NewUserRegistrationActivity.this, "密码不符合规则",
                            Constant.TOAST_TIME).show();
                    break;
                case TOPASS_ERROE_MSG:
                    Toast.makeText(NewUserRegistrationActivity.this, "密码与确认密码不一致",
                            Constant.TOAST_TIME).show();
                    break;
                case ISNOT_REGISTRATION_MSG:
                    if (!TextUtils.isEmpty(returnMsgStr)) {
                        Toast.makeText(NewUserRegistrationActivity.this, returnMsgStr,
                                Constant.TOAST_TIME).show();
                    } else {
                        Toast.makeText(NewUserRegistrationActivity.this, "注册失败",
                                Constant.TOAST_TIME).show();
                    }
                    break;
                case ISOK_REGISTRATION_MSG:
                    Map<String, Object> ISOK_REGISTRATION_Map = new HashMap<String, Object>();
                    ISOK_REGISTRATION_Map.put("nameStr", nameStr);
                    ISOK_REGISTRATION_Map.put("haveBabyStatus", "0");
                    // The "0" status is written to Constant and to preferences before navigating,
                    // so the next screen sees it.
                    Constant.ISHAVEBABY = "0";
                    userInfoShare = getSharedPreferences("user_data", MODE_PRIVATE);
                    SharedPreferences.Editor editor = userInfoShare.edit();
                    editor.putString("ishave_baby", "0");
                    editor.commit();
                    // The login screen is popped before moving forward, so it is removed before
                    // BindingPhoneRegisterActivity is pushed.
                    xinerWindowManager.PopActivity(LoginXinerActivity.class);
                    ISOK_REGISTRATION_Map.put("activityStr", "NewUserRegistrationActivity");
                    xinerWindowManager.WindowIntentForWard(
                            NewUserRegistrationActivity.this,
                            BindingPhoneRegisterActivity.class, XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, false,
                            ISOK_REGISTRATION_Map);
                    break;
                case NET_NO_CONNECTION_MSG:
                    if (myProgressDialog != null && myProgressDialog.isShowing()) {
                        myProgressDialog.dismiss();
                    }
                    // Any dialog is dismissed first, so the toast is not left behind a spinner.
                    if ("1".equals(server_status)) {
                        Toast.makeText(NewUserRegistrationActivity.this, R.string.no_net_connection, Constant.TOAST_TIME).show();
                    } else {
                        Toast.makeText(NewUserRegistrationActivity.this, R.string.connection_fail, Constant.TOAST_TIME).show();
                    }

                    break;
                case SELECT_ERROR_MSG:
                    Toast.makeText(NewUserRegistrationActivity.this, "未同意使用条款与隐私政策", Constant.TOAST_TIME).show();
                    break;
                case MAIN_ACTIVITY_LOGINED_MSG:
                    if (!TextUtils.isEmpty(returnMsgStr)) {
                        Utils.showToast(NewUserRegistrationActivity.this, returnMsgStr);
                    } else {
                        Utils.showToast(NewUserRegistrationActivity.this, R.string.logindateStr);
                    }
                    break;
            }
        }
    };

    /**
     * Checks run in a fixed order (terms box, username, password length, match); the first failure
     * posts its message and stops. For example, "pass123" (7 characters) fails the length check
     * before the match is compared. Only when all checks pass is the dialog shown and the request
     * started.
     */
    private void NewUserRegistration() {
        if (!registered_CheckBox.isChecked()) {
            handler.sendEmptyMessage(SELECT_ERROR_MSG);// 勾选使用条款
        } else {
            nameStr = init_phone_registered_editview.getText().toString();
            String pass = enter_password_editview.getText().toString();
            String topass = confirm_passwordeditview.getText().toString();
            if (TextUtils.isEmpty(nameStr) || !checkString(nameStr)) {
                handler.sendEmptyMessage(USERNAME_ERROR_MSG);// 用户名
            } else if (TextUtils.isEmpty(pass) || pass.length() < 8
                    || pass.length() > 24) {
                handler.sendEmptyMessage(PASS_ERROE_MSG);// 密码
            } else if (!pass.equals(topass)) {
                handler.sendEmptyMessage(TOPASS_ERROE_MSG);// 确认密码
            } else {
                // SHOW is queued before the request, and the callbacks queue FINISH later, which
                // closes the dialog.
                handler.sendEmptyMessage(SHOW_DIALOG_MSG);
                Map<String, Object> param = new HashMap<String, Object>();
                param.put("nameStr", nameStr);
                param.put("pass", pass);
                // Here topass always equals pass, because the previous branch rejected any
                // mismatch.
                param.put("topass", topass);
                registrationModel.StartRequest(param);
            }
        }
    }

    public void newUserRegistrationClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_imageButton:// 退出返回
                xinerWindowManager.WindowBack(NewUserRegistrationActivity.this, XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT, true);
                break;
            case R.id.registered_CheckBoxBtn:// 同意按钮
                xinerWindowManager.WindowIntentForWard(NewUserRegistrationActivity.this,
                        UseClauseActivity.class, XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true);
                break;
            case R.id.next_registered_btn:// 下一步
                // The request runs only while Constant.KEY is null or empty; otherwise the click
                // is ignored.
                if (TextUtils.isEmpty(Constant.KEY)) {
                    NewUserRegistration();
                }
                break;

            default:
                break;
        }
    }

    private boolean checkString(String s) {//注册表达式
        // A leading letter plus 5–17 letters, digits or underscores gives 6–18 characters in
        // total. For example, "a12345" passes, "a1234" is too short, and "1abcde" fails on its
        // first character.
        boolean regular = s.matches("^[a-zA-Z][a-zA-Z0-9_]{5,17}$");
        return regular;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed (returns true) after WindowBack; other keys get the default handling.
        boolean res = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            xinerWindowManager.WindowBack(NewUserRegistrationActivity.this, XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT, true);
        } else {
            res = super.onKeyDown(keyCode, event);
        }
        return res;
    }


    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // The hint changes only when a field gains focus, so losing focus leaves the last hint
        // showing.
        switch (v.getId()) {
            case R.id.init_phone_registered_user_editview:
                if (hasFocus) {
                    String showContent = "用户名6-18位，字母、数字及下划线，字母开头";
                    registration_prompt_text.setText(showContent);
                }
                break;

            case R.id.enter_password_editview:
                if (hasFocus) {
                    String showContent = "密码8-24位，建议字母、数字、符号组合";
                    registration_prompt_text.setText(showContent);
                }
                break;

            default:
                break;
        }

    }


    @Override
    public void OnFailedResponse(int errorNo, String strMsg, String code) throws JSONException {
        // The toast is shown directly rather than through handler, and "NetworkNotConnect" is
        // mapped to a resource string instead of being shown verbatim.
        if ("NetworkNotConnect".equals(strMsg)){
            Utils.showToast(NewUserRegistrationActivity.this, R.string.no_net_connection);
        }else if (!TextUtils.isEmpty(strMsg)) {
            Utils.showToast(NewUserRegistrationActivity.this, strMsg);
        } else {
            Utils.showToast(NewUserRegistrationActivity.this, "注册失败");
        }
        // Dismissal still goes through handler so the dialog is touched on the handler's thread.
        handler.sendEmptyMessage(FINISH_DIALOG_MSG);

    }


    @Override
    public void OnSuccessResponse(String code) throws JSONException {
        // Messages are handled in the order sent, so navigation is queued before the dialog is
        // dismissed.
        handler.sendEmptyMessage(ISOK_REGISTRATION_MSG);
        handler.sendEmptyMessage(FINISH_DIALOG_MSG);
    }



}
