/*
 * Shows the outcome of a payment from intent parameters: sourceFunc "isSuccess" or "isFailed"
 * picks the status image, text, and the first button's label. On success that button goes back to
 * MainActivity with a fromPayment marker. On failure it pops the payment pages and reopens
 * OrderPaymentActivity with the same orderSn and orderPrice for another attempt. The order button
 * pops the same pages and opens MyOrderActivity. The back key is swallowed, so these buttons are
 * the way out.
 */
package cn.com.evrilor.myorder.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import cn.com.evrilor.BaseActivity;
import cn.com.evrilor.MainActivity;
import cn.com.evrilor.R;
import cn.com.evrilor.in.ActivityInterface;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.Utils;

import com.minerix.xiner.uibind.ViewInject;
import com.minerix.xiner.uibind.XinerActivity;
import com.minerix.xiner.window.XinerWindowManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PaymentActivity extends BaseActivity implements ActivityInterface {

    private XinerWindowManager xinerWindowManager;				//页面管理类

    @ViewInject(id=R.id.title_main_textView)
    private MyTextView title ;									//头标题
    @ViewInject(id=R.id.title_bottom_line)
    private View titleLine;										//头标题下方灰色分界线

    @ViewInject(click = "paymentClick",id=R.id.payment_shopping)
    private MyTextView shopping ;								//继续购物或重新支付
    @ViewInject(click = "paymentClick",id=R.id.payment_see_order)
    private MyTextView see_order ;								//查看订单

    @ViewInject(id=R.id.payment_select_click_img)
    private ImageView statusImage ;								//支付结果状态图
    @ViewInject(id=R.id.payment_the_order_have_pay)
    private MyTextView statusText ;								//支付结果状态文字

    @ViewInject(id=R.id.payment_the_order_total_price)
    private MyTextView total_price ;							//订单金额

    /**
     * Only "isSuccess" and "isFailed" are recognised. Any other value leaves the layout's
     * defaults, and the first button then only calls finish.
     */
    private String sourceFunc = "";								//支付结果（成功或失败）
    private String orderSn = "";								//订单号
    private String orderPrice = "";								//订单金额

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        XinerActivity.initInjectedView(this);
        initView();
        initData();
    }

    @Override
    public void initView() {
        xinerWindowManager = XinerWindowManager.create(this);
        title.setText(R.string.payment_title_textStr);
        title.setVisibility(View.VISIBLE);
        titleLine.setBackgroundColor(getResources().getColor(R.color.gray_background_e1));
    }

    @Override
    public void initData() {
        initGetIntentData();
    }

    private void initGetIntentData(){
        Map<String,Object> getMap = xinerWindowManager.getIntentParam(PaymentActivity.this);

        orderPrice = (String) getMap.get("orderPrice");
        total_price.setText("金额："+orderPrice);
        sourceFunc = (String) getMap.get("sourceFunc");

        if ("isSuccess".equals(sourceFunc)){
            statusImage.setBackgroundResource(R.drawable.order_success);
            statusText.setText(R.string.the_payment_have_pay);
            shopping.setText(R.string.shopping_ahead_str);
        }else if ("isFailed".equals(sourceFunc)){
            statusImage.setBackgroundResource(R.drawable.order_failed);
            statusText.setText(R.string.the_payment_pay_failed);
            shopping.setText(R.string.rePay_textStr);
            // orderSn is read only on failure, because only the retry path needs it; after a
            // success it stays "".
            orderSn = (String) getMap.get("orderSn");
        }
    }

    public void paymentClick(View v){
        if (!Utils.isFastDoubleClick()){
            switch (v.getId()){
                case R.id.payment_shopping:
                    if ("isSuccess".equals(sourceFunc)){
                        Map<String,Object> map = new HashMap<>();
                        map.put("fromPayment", "payment");
                        // The fromPayment → "payment" entry travels to MainActivity with the back
                        // navigation.
                        xinerWindowManager.WindowIntentBack(PaymentActivity.this, MainActivity.class, XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true, map);
                    }else if ("isFailed".equals(sourceFunc)){
                        // Pops every page of the earlier checkout and payment flow, including the
                        // old OrderPaymentActivity and the web payment page. The retry then opens
                        // a fresh OrderPaymentActivity fed with the orderSn and orderPrice keys
                        // its initGetIntentData reads.
                        List<Class<?>> list = new ArrayList<Class<?>>();
                        list.add(MyAllOrderActivity.class);
                        list.add(ShoppingCartActivity.class);
                        list.add(ConfirmationOrderActivity.class);
                        list.add(OrderPaymentActivity.class);
                        list.add(WebViewPaymentAcitity.class);
                        xinerWindowManager.PopActivityList(list);

                        Map<String,Object> map = new HashMap<>();
                        map.put("orderSn",orderSn);
                        map.put("orderPrice",orderPrice);
                        xinerWindowManager.WindowIntentForWard(PaymentActivity.this,OrderPaymentActivity.class, XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT,false,map);
                    }
                    // Runs for every value of sourceFunc, so this page always closes after the
                    // first button is handled.
                    finish();
                    break;

                case R.id.payment_see_order:
                    // Pops the same five page classes as the retry path before forwarding to
                    // MyOrderActivity.
                    List<Class<?>> list = new ArrayList<Class<?>>();
                    list.add(MyAllOrderActivity.class);
                    list.add(ShoppingCartActivity.class);
                    list.add(ConfirmationOrderActivity.class);
                    list.add(OrderPaymentActivity.class);
                    list.add(WebViewPaymentAcitity.class);
                    xinerWindowManager.PopActivityList(list);
                    xinerWindowManager.WindowIntentForWard(PaymentActivity.this, MyOrderActivity.class, XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT, false);
                    break;
            }
        }
    }

    private void backToParent(){
        xinerWindowManager.WindowBack(PaymentActivity.this, XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed, so the result page can only be left through its two buttons.
        if(keyCode==KeyEvent.KEYCODE_BACK){
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
