/*
 * Shows an order's number and price taken from the incoming intent parameters, lets the user
 * highlight one of four payment options, and starts payment when the pay button is tapped. Payment
 * is a chain of two requests: submitPayment sends orderSn and returns an access token, which is
 * passed straight into buildPayment. The build result's action URL, with its field values
 * appended, is forwarded to WebViewPaymentAcitity. Both models report to the same
 * OnSuccessResponse/OnFailedResponse pair, told apart by the code string. isAllowPayment and the
 * progress dialog span the whole chain. The back key is swallowed, so leaving goes through the
 * close dialog and the handler.
 */
package cn.com.evrilor.myorder.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.com.evrilor.BaseActivity;
import cn.com.evrilor.R;
import cn.com.evrilor.in.ActivityInterface;
import cn.com.evrilor.in.ServerResponse;
import cn.com.evrilor.loveplay.protocol.BuildOrderPaymentBean;
import cn.com.evrilor.loveplay.protocol.OrderPaymentBean;
import cn.com.evrilor.myorder.model.BuildPaymentModel;
import cn.com.evrilor.myorder.model.SubmitPaymentModel;
import cn.com.evrilor.utils.CommonDialog;
import cn.com.evrilor.utils.MyProgressDialog;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.Utils;

import com.minerix.xiner.uibind.ViewInject;
import com.minerix.xiner.uibind.XinerActivity;
import com.minerix.xiner.window.XinerWindowManager;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class OrderPaymentActivity extends BaseActivity implements ActivityInterface,ServerResponse {

    private XinerWindowManager xinerWindowManager;				//页面管理类

    private MyProgressDialog          myProgressDialog = null;
    @ViewInject(id=R.id.title_main_textView)
    private MyTextView title ;									//头标题
    @ViewInject(id=R.id.title_bottom_line)
    private View titleLine;										//头标题下方灰色分界线
    @ViewInject(click = "orderPaymentClick",id=R.id.title_right_textButton)
    private MyTextView closeBtn ;								//头部关闭按钮

    @ViewInject(click = "orderPaymentClick",id=R.id.order_payment_alipay_icon_layout)
    private RelativeLayout alipay_icon_layout ;					//支付宝
    @ViewInject(click = "orderPaymentClick",id=R.id.order_payment_tenpay_icon_layout)
    private RelativeLayout tenpay_icon_layout ;					//财付通
    @ViewInject(click = "orderPaymentClick",id=R.id.order_payment_wechat_icon_layout)
    private RelativeLayout wechat_icon_layout ;					//微信
    @ViewInject(click = "orderPaymentClick",id=R.id.order_payment_unionpay_icon_layout)
    private RelativeLayout unionpay_icon_layout ;				//银联

    @ViewInject(id=R.id.order_payment_the_order_price)
    private MyTextView the_order_price ;						//支付金额

    @ViewInject(id=R.id.order_payment_the_order_num)
    private MyTextView the_order_num ;							//订单编号

    @ViewInject(click = "orderPaymentClick",id=R.id.order_payment_payment_button)
    private MyTextView payment_button ;							//付款

    @ViewInject(id=R.id.order_payment_alipay_choose_icon)
    private ImageView alipay_choose_icon ;						//选择支付方式图标
    @ViewInject(id=R.id.order_payment_wechat_choose_icon)
    private ImageView wechat_choose_icon ;
    @ViewInject(id=R.id.order_payment_tenpay_choose_icon)
    private ImageView tenpay_choose_icon ;
    @ViewInject(id=R.id.order_payment_unionpay_choose_icon)
    private ImageView unionpay_choose_icon ;


    private String orderSn = "";
    private String orderPrice = "";

    /**
     * Cleared when pay is tapped and set back to true on any failed response or when buildPayment
     * returns. This keeps a second tap from starting another submit/build chain while one is in
     * flight.
     */
    private boolean isAllowPayment = true;						//是否允许支付
    /**
     * The handler treats a message with this what value as the user's confirmation to close the
     * page.
     */
    private final int ORDERPAYMENT_ACTIVITY_AFFIRM_CLOSE_MSG = 0X01;
    private SubmitPaymentModel submitPaymentModel;
    private BuildPaymentModel buildPaymentModel;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here: initInjectedView fills the annotated fields that initView uses.
        // initView creates xinerWindowManager, which initData needs to read the intent parameters.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_payment);
        XinerActivity.initInjectedView(this);
        initView();
        initData();
    }

    @Override
    public void initView() {
        xinerWindowManager = XinerWindowManager.create(this);
        title.setText(R.string.orderPayment_title_textStr);
        title.setVisibility(View.VISIBLE);
        titleLine.setBackgroundColor(getResources().getColor(R.color.gray_background_e1));
        closeBtn.setVisibility(View.VISIBLE);
        closeBtn.setText(R.string.orderPayment_close_textStr);

        submitPaymentModel = new SubmitPaymentModel(OrderPaymentActivity.this);
        buildPaymentModel = new BuildPaymentModel(OrderPaymentActivity.this);
    }

    @Override
    public void initData() {
        initGetIntentData();
    }

    private void initGetIntentData(){
        // Both values are cast to String. A missing key gives null, which string concatenation
        // shows as "null". For example, orderPrice "12.50" is displayed as "金额：12.50".
        Map<String,Object> getMap = xinerWindowManager.getIntentParam(OrderPaymentActivity.this);

        the_order_num.setVisibility(View.VISIBLE);
        orderSn = (String) getMap.get("orderSn");
        the_order_num.setText("订单号：" + orderSn);

        orderPrice = (String) getMap.get("orderPrice");
        the_order_price.setText("金额："+orderPrice);
    }

    public void orderPaymentClick(View v){
        // Clicks are handled only when Utils.isFastDoubleClick returns false.
        if (!Utils.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.title_right_textButton:
                    // The dialog gets the handler and the close message id. The actual leave
                    // happens in handleMessage → backToMyOrder, not here.
                    CommonDialog commonDialog = new CommonDialog(OrderPaymentActivity.this,handler,ORDERPAYMENT_ACTIVITY_AFFIRM_CLOSE_MSG,"",getString(R.string.orderPayment_affirm_close_textStr),3);
                    commonDialog.show();
                    break;

                case R.id.order_payment_alipay_icon_layout:
                    // Each option case sets the clicked icon to selected and the other three to
                    // the off state. The chosen method is held only in these drawables, not in a
                    // field.
                    alipay_choose_icon.setBackgroundResource(R.drawable.selected);
                    wechat_choose_icon.setBackgroundResource(R.drawable.btn_sort_check_off);
                    tenpay_choose_icon.setBackgroundResource(R.drawable.btn_sort_check_off);
                    unionpay_choose_icon.setBackgroundResource(R.drawable.btn_sort_check_off);
                    break;

                case R.id.order_payment_wechat_icon_layout:
                    alipay_choose_icon.setBackgroundResource(R.drawable.btn_sort_check_off);
                    wechat_choose_icon.setBackgroundResource(R.drawable.selected);
                    tenpay_choose_icon.setBackgroundResource(R.drawable.btn_sort_check_off);
                    unionpay_choose_icon.setBackgroundResource(R.drawable.btn_sort_check_off);
                    break;

                case R.id.order_payment_tenpay_icon_layout:
                    alipay_choose_icon.setBackgroundResource(R.drawable.btn_sort_check_off);
                    wechat_choose_icon.setBackgroundResource(R.drawable.btn_sort_check_off);
                    tenpay_choose_icon.setBackgroundResource(R.drawable.selected);
                    unionpay_choose_icon.setBackgroundResource(R.drawable.btn_sort_check_off);
                    break;

                case R.id.order_payment_unionpay_icon_layout:
                    alipay_choose_icon.setBackgroundResource(R.drawable.btn_sort_check_off);
                    wechat_choose_icon.setBackgroundResource(R.drawable.btn_sort_check_off);
                    tenpay_choose_icon.setBackgroundResource(R.drawable.btn_sort_check_off);
                    unionpay_choose_icon.setBackgroundResource(R.drawable.selected);
                    break;

                case R.id.order_payment_payment_button:

                    // Test-and-clear before the request so repeated taps cannot queue a second
                    // chain.
                    if (isAllowPayment){
                        isAllowPayment = false;
                        submitPaymentData();
                    }

                    break;
            }
        }
    }
    // 调用接口
    //提交订单
    private void submitPaymentData(){
        // The dialog shown here stays up through both requests. It is dismissed only on a failure
        // or when the buildPayment response arrives.
        startProgressDialog();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("orderSn", orderSn);
        submitPaymentModel.addResponseListener(this);
        submitPaymentModel.StartRequest(map);
    }

    /**
     * Second step of the chain. It is called only from OnSuccessResponse with the token returned
     * by submitPayment.
     */
    protected void buildPayment(String accessToken){
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("accessToken", accessToken);
        buildPaymentModel.addResponseListener(this);
        buildPaymentModel.StartRequest(map);
    }
    private void startProgressDialog() {
        // Created lazily once and reused for later payment attempts.
        if (myProgressDialog == null) {
            myProgressDialog = new MyProgressDialog(this, true);
        }
        myProgressDialog.show();
    }

    private void stopProgressDialog() {
        if (myProgressDialog != null && myProgressDialog.isShowing()) {
            myProgressDialog.dismiss();
        }
    }
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                //确认关闭支付页面
                case ORDERPAYMENT_ACTIVITY_AFFIRM_CLOSE_MSG:
                    backToMyOrder();
                    break;
            }
        }
    };

    private void backToMyOrder(){

        // Pops these pages through the window manager, then forwards to MyOrderActivity.
        List<Class<?>> list = new ArrayList<Class<?>>();
        list.add(ShoppingCartActivity.class);
        list.add(ConfirmationOrderActivity.class);
        list.add(MyAllOrderActivity.class);
        xinerWindowManager.PopActivityList(list);
        xinerWindowManager.WindowIntentForWard(OrderPaymentActivity.this,MyOrderActivity.class, XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT, false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed, so the only way out of this page is the close button and its
        // confirmation.
        if(keyCode==KeyEvent.KEYCODE_BACK){
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    //调用接口失败
    @Override
    public void OnFailedResponse(int errorNo, String strMsg, String code) throws JSONException {
        // Shared by both requests. It re-enables paying, hides the dialog, and shows the server
        // message.
        isAllowPayment = true;
        stopProgressDialog();
        Utils.requestFailedToast(OrderPaymentActivity.this, strMsg);
    }

    //调用接口成功
    @Override
    public void OnSuccessResponse(String code) throws JSONException {
        // A submitPayment success chains directly into buildPayment without dismissing the
        // progress dialog.
        if ("submitPayment".equals(code)){
            OrderPaymentBean orderPaymentBean = submitPaymentModel.getOrderPaymentBean();
            String accessToken = orderPaymentBean.getData();
            buildPayment(accessToken);
        }else if ("buildPayment".equals(code)){
            stopProgressDialog();
            BuildOrderPaymentBean.BuildOrderPaymentDataBean dataBean = buildPaymentModel.getDataBean();
            // Each field is appended as "&name=value" in a fixed order (format, partner, req_data,
            // req_id, sec_id, service, v, sign). Values go through the one-argument
            // URLEncoder.encode, so, for example, a value "a b" becomes "a+b".
            String requestUrl = dataBean.getAction();
            BuildOrderPaymentBean.BuildOrderPaymentDataBean.BuildOrderPaymentFiledBean fileBean = dataBean.getFieid();
            if (fileBean != null){
                requestUrl += "&format=" + URLEncoder.encode(fileBean.getFormat())
                            + "&partner=" + URLEncoder.encode(fileBean.getPartner())
                            + "&req_data=" + URLEncoder.encode(fileBean.getReq_data())
                            + "&req_id=" + URLEncoder.encode(fileBean.getReq_id())
                            + "&sec_id=" + URLEncoder.encode(fileBean.getSec_id())
                            + "&service=" + URLEncoder.encode(fileBean.getService())
                            + "&v=" + URLEncoder.encode(fileBean.getV())
                            + "&sign=" + URLEncoder.encode(fileBean.getSign());
                // The web page receives the built URL plus the same price and order number, so it
                // can pass them on.
                Map<String,Object> map = new HashMap<>();
                map.put("requestUrl",requestUrl);
                map.put("orderPrice",orderPrice);
                map.put("orderSn",orderSn);
                xinerWindowManager.WindowIntentForWard(OrderPaymentActivity.this,WebViewPaymentAcitity.class,XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT,true,map);
                isAllowPayment = true;
            }else {
                // With no fields, no page is opened; paying is only re-enabled.
                isAllowPayment = true;
            }
        }
    }
}
