/*
 * Changes the post office login password for the current user. It checks the old, new and
 * confirmation inputs, encrypts them together with Constant.UID into one string, and sends that
 * string with UpdatePostPassModel. On success it shows a toast and goes back to the previous
 * window with a push-right animation. Creating the screen also clears the "key" entry in the
 * "user_data" preferences. As on the other password page, the network callbacks post handler
 * messages, and all UI work is done by the handler.
 */
package cn.com.evrilor.post_manage.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.com.evrilor.BaseActivity;
import cn.com.evrilor.R;
import cn.com.evrilor.in.ActivityInterface;
import cn.com.evrilor.in.ServerResponse;
import cn.com.evrilor.post_manage.model.UpdatePostPassModel;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.MyAes;
import cn.com.evrilor.utils.MyProgressDialog;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.Utils;

import com.minerix.xiner.uibind.ViewInject;
import com.minerix.xiner.uibind.XinerActivity;
import com.minerix.xiner.window.XinerWindowManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class UpdatePostPassActivity extends BaseActivity implements ActivityInterface, View.OnFocusChangeListener, ServerResponse {

    // 修改邮局登录密码请求
    private UpdatePostPassModel updatePostPassModel;
    //返回键
    @ViewInject(id = R.id.title_left_imageButton, click = "updatePostPassClick")
    private ImageView backButton;
    //头标题
    @ViewInject(id = R.id.title_main_textView)
    private MyTextView title;
    //下部功能区
    @ViewInject(id = R.id.bottom_layout)
    private RelativeLayout bottom_layout;
    //修改邮局登录密码（按钮）
    @ViewInject(id = R.id.updata_login_pass_btn, click = "updatePostPassClick")
    private MyTextView updata_login_pass_btn;
    //原始密码
    @ViewInject(id = R.id.init_old_pass_editview)
    private EditText init_old_pass_editview;
    //确认新密码
    @ViewInject(id = R.id.confirm_new_pass_edit)
    private EditText confirm_new_pass_edit;
    //输入新密码
    @ViewInject(id = R.id.enter_new_pass_edit)
    private EditText enter_new_pass_edit;
    //密码提示
    @ViewInject(id = R.id.registration_prompt_text)
    private MyTextView registration_prompt_text;
    /**
     * Its height is compared against the root view's height in initView to decide whether the
     * bottom layout is shown.
     */
    @ViewInject(id = R.id.updata_login_pass_layout)
    private View mainView;

    // 加载框显示
    private MyProgressDialog myProgressDialog = null;
    /**
     * Message codes for the handler; their values only need to be distinct.
     */
    private static final int SHOW_DIALOG_MSG = 0;// 显示dialog消息
    private static final int FINISH_DIALOG_MSG = 1;// 完成dialog消息

    private static final int ISNULL_PASSWORD_MSG = 3;//密码格式不正确
    private static final int ISNULL_PASSWORD2_MSG = 4;//两次输入的密码不一致
    private static final int ISOK_UPDATA_PASS_MSG = 6;//修改密码成功

    private XinerWindowManager xinerWindowManager;

    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_DIALOG_MSG:
                    // The dialog is created on first use and reused after that; any exception from
                    // show is ignored.
                    if (myProgressDialog == null)
                        myProgressDialog = new MyProgressDialog(UpdatePostPassActivity.this, true);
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
                    Toast.makeText(UpdatePostPassActivity.this, "请输入正确的密码", Constant.TOAST_TIME).show();
                    break;
                case ISNULL_PASSWORD2_MSG:
                    Toast.makeText(UpdatePostPassActivity.this, "密码与确认密码不一致", Constant.TOAST_TIME).show();
                    break;
                case ISOK_UPDATA_PASS_MSG:
                    Toast.makeText(UpdatePostPassActivity.this, "修改密码成功", Constant.TOAST_TIME).show();


                    // Returns to the previous window with the same animation as BackParentDir,
                    // right after the success toast is queued.
                    xinerWindowManager.WindowBack(UpdatePostPassActivity.this, XinerWindowManager.ANIMATION_PUSH_RIGHT_IN,
                            XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT, true);
                    break;
            }
        }
    };

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_updata_post_pass);
        XinerActivity.initInjectedView(this);
        xinerWindowManager = XinerWindowManager.create(this);
        initView();
        initData();
    }

    public void initView() {
        backButton.setVisibility(View.VISIBLE);
        backButton.setBackgroundResource(R.drawable.back_xiner_click_file);
        title.setVisibility(View.VISIBLE);
        title.setText(R.string.updata_post_pass_Str);
        init_old_pass_editview.setOnFocusChangeListener(this);
        enter_new_pass_edit.setOnFocusChangeListener(this);
        confirm_new_pass_edit.setOnFocusChangeListener(this);
        // This replaces the injected registration_prompt_text view with the view
        // updata_login_pass_text, so the focus hints appear in that view.
        registration_prompt_text = (MyTextView) findViewById(R.id.updata_login_pass_text);
        //输入法弹出或关闭时根据高度差控制底部布局显示
        mainView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The keyboard check uses the height difference: a gap above 300 (for
                        // example 1920 - 1400 = 520) shows the bottom layout, while a smaller gap
                        // hides it.
                        if (mainView.getRootView().getHeight()
                                - mainView.getHeight() > 300) {
                            bottom_layout.setVisibility(View.VISIBLE);
                        } else {
                            bottom_layout.setVisibility(View.GONE);
                        }
                    }
                });
    }

    public void initData() {
        // The "key" entry is blanked each time this screen is created; commit writes it
        // synchronously before the screen continues.
        SharedPreferences userInfoShare = getSharedPreferences("user_data", MODE_PRIVATE);
        SharedPreferences.Editor editor = userInfoShare.edit();
        editor.putString("key", "");
        editor.commit();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The hardware back key uses the same animated window back as the title button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            BackParentDir();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void updatePostPassClick(View v) {
        // Taps that come too close after a previous one are dropped before the view id is checked,
        // which guards both buttons.
        if (Utils.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.updata_login_pass_btn:
                updataPassThread();
                break;
            case R.id.title_left_imageButton:
                BackParentDir();
                break;
        }
    }

    /**
     * 修改密码 网络连接请求
     *
     */
    private void updataPassThread() {
        String oldpass = init_old_pass_editview.getText().toString();
        String newpass = enter_new_pass_edit.getText().toString();
        String newpasstwo = confirm_new_pass_edit.getText().toString();
        //对密码进行验证
        if (TextUtils.isEmpty(oldpass) || oldpass.length() < 8 || oldpass.length() > 24) {
            handler.sendEmptyMessage(ISNULL_PASSWORD_MSG);
            return;
        }

        if (TextUtils.isEmpty(newpass) || newpass.length() < 8 || newpass.length() > 24) {
            handler.sendEmptyMessage(ISNULL_PASSWORD_MSG);
            return;
        }
        //两次密码是否一致
        if (!(newpass.equals(newpasstwo)) || TextUtils.isEmpty(newpass) || TextUtils.isEmpty(newpasstwo)) {
            handler.sendEmptyMessage(ISNULL_PASSWORD2_MSG);
            return;
        }
        handler.sendEmptyMessage(SHOW_DIALOG_MSG);
        // If encrypt throws, the stack trace is printed and the empty string goes on through
        // replaceNamePass and into the request.
        String encryptStr = "";
        try {
            //将数据进行加密
            MyAes myAes = new MyAes();
            // The plain text joins the four values with double-quote separators: UID 42, old
            // abcdefgh and new 12345678 give 42"abcdefgh"12345678"12345678.
            encryptStr = myAes.encrypt(Constant.UID + "\"" + oldpass + "\"" + newpass + "\"" + newpasstwo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The encrypted text is passed through Utils.replaceNamePass and then sent as the only
        // request parameter.
        encryptStr = Utils.replaceNamePass(encryptStr);

        Map<String, Object> param = new HashMap();
        param.put("encryptStr", encryptStr);//密码
        // Each submit builds a new model with this activity as its listener.
        updatePostPassModel = new UpdatePostPassModel(this);
        updatePostPassModel.addResponseListener(this);
        updatePostPassModel.StartRequest(param);//启动网络请求

    }

    @Override
    public void OnFailedResponse(int errorNo, String strMsg, String code) throws JSONException {
        Utils.requestFailedToast(this, strMsg);
        handler.sendEmptyMessage(FINISH_DIALOG_MSG);
    }

    @Override
    public void OnSuccessResponse(String code) throws JSONException {
        // The success toast and the window back are queued ahead of the dialog dismissal on the
        // same handler.
        handler.sendEmptyMessage(ISOK_UPDATA_PASS_MSG);
        handler.sendEmptyMessage(FINISH_DIALOG_MSG);
    }

    //输入框焦点监听
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // All three fields show the same length hint when they gain focus.
        switch (v.getId()) {
            // 原始密码
            case R.id.init_old_pass_editview:
                if (hasFocus) {
                    String showContent1 = "密码8-24位，建议字母、数字、符号组合";
                    registration_prompt_text.setText(showContent1);
                }
                break;

            case R.id.enter_new_pass_edit:
                if (hasFocus) {
                    String showContent1 = "密码8-24位，建议字母、数字、符号组合";
                    registration_prompt_text.setText(showContent1);
                }
                break;
            case R.id.confirm_new_pass_edit:
                if (hasFocus) {
                    String showContent1 = "密码8-24位，建议字母、数字、符号组合";
                    registration_prompt_text.setText(showContent1);
                }
                break;
        }
    }


    /**
     * 返回上一页
     */

    private void BackParentDir() {
        xinerWindowManager.WindowBack(this, XinerWindowManager.ANIMATION_PUSH_RIGHT_IN,
                XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT, true);
    }

}
