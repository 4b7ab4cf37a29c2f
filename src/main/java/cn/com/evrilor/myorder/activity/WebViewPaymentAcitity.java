/*
 * Opens a payment page in a WebView and watches its navigation: a URL containing "payreturn.php"
 * sends one success request with the text after that name, "interrupt.php" goes back, and other
 * URLs load in the same view. The request URL, order price and order number come from the intent
 * parameters. When the success request ends, PaymentActivity opens in its success state; if it
 * fails with a network error, a toast is shown. A progress dialog covers each page load and the
 * success request.
 */
package cn.com.evrilor.myorder.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import cn.com.evrilor.BaseActivity;
import cn.com.evrilor.R;
import cn.com.evrilor.in.ActivityInterface;
import cn.com.evrilor.in.ServerResponse;
import cn.com.evrilor.myorder.model.PaymentSuccessModel;
import cn.com.evrilor.utils.MyProgressDialog;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.Utils;

import com.minerix.xiner.uibind.ViewInject;
import com.minerix.xiner.uibind.XinerActivity;
import com.minerix.xiner.window.XinerWindowManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 *<p>Description:WebView支付Activity</p>
 */
public class WebViewPaymentAcitity extends BaseActivity implements
		ActivityInterface, ServerResponse {

	// 返回按钮
	@ViewInject(click = "webViewPaymentClick", id = R.id.title_left_imageButton)
	private ImageButton backBtn;
	
	// 标题
	@ViewInject(id = R.id.title_main_textView)
	private MyTextView title;
	@ViewInject(id = R.id.title_bottom_line)
	private View titleLine;

	// WebView
	@ViewInject(id = R.id.webviewPayment_web_view)
	private WebView webView;
	
	/**
	 * Created in onCreate before initData, which reads the intent parameters through it.
	 */
	private XinerWindowManager xinerWindowManager;// 界面跳转管理类
	private MyProgressDialog myProgressDialog = null;// 加载框

	/**
	 * Sends the payment-return query; its result arrives in OnSuccessResponse or OnFailedResponse.
	 */
	private PaymentSuccessModel paymentSuccessModel;
	
	/**
	 * Read from the intent parameters and forwarded unchanged to PaymentActivity.
	 */
	private String orderPrice = "";
	private String orderSn = ""; //订单号
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webviewpayment);

		// Views are injected before initView uses them.
		XinerActivity.initInjectedView(this);
		xinerWindowManager = XinerWindowManager.create(this);

		initView();
		initData();
	}

	@Override
	public void initView() {
		title.setText("支付宝");
		title.setVisibility(View.VISIBLE);
		titleLine.setBackgroundColor(getResources().getColor(
				R.color.gray_background_e1));
		backBtn.setBackgroundResource(R.drawable.back_white_title_selector);
		backBtn.setVisibility(View.VISIBLE);

		paymentSuccessModel = new PaymentSuccessModel(this);
	}

	@Override
	public void initData() {
		initGetIntentData();
	}
	
	private void initGetIntentData() {
		// Expects "requestUrl", "orderPrice" and "orderSn"; a missing key leaves that value null.
		Map<String, Object> getMap = xinerWindowManager.getIntentParam(this);

		String requestUrl = (String) getMap.get("requestUrl");
		orderPrice = (String) getMap.get("orderPrice");
		orderSn = (String) getMap.get("orderSn");

		// 加载界面UI
		initPayWebView(requestUrl);
	}
	
	/**
	 * Counts how often a payreturn URL is seen; only the first one sends the success request.
	 */
	private int intentFlag = 0;

	/*
	 * 初始化WebView
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void initPayWebView(String inUrl) {
		// 是否javascript脚本
		webView.getSettings().setJavaScriptEnabled(true);

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				final String splitStr = "payreturn.php";
				final String interruptStr = "interrupt.php";
				
				if (!TextUtils.isEmpty(url)
						&& url.contains(splitStr)) {
					
					// 跳转到支付成功页时，只请求一次支付成功接口
					if (intentFlag == 0) {
						int splitPos = url.lastIndexOf(splitStr);
						int requestIndex = splitPos + splitStr.length() + 1;
						int urlLen = url.length();
						
						String requestParam = url.substring(requestIndex, urlLen);
						
						// 请求服务器
						paymentSuccess(requestParam);
					}
					
					// Incremented on every payreturn URL, so later redirects to it do nothing.
					intentFlag++;
					
				} else if (!TextUtils.isEmpty(url)
						&& url.contains(interruptStr)) {
					// 如果是不允许支付时
					backToParent();
				} else {
					// 其他的情况
					view.loadUrl(url);
				}
				
				
				// Returning true means the WebView does not load the URL itself; only the last
				// branch loads it through loadUrl.
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Page start shows the dialog and page finish or a load error hides it, so it
				// covers each navigation.
				stopProgressDialog();
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				startProgressDialog();
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				stopProgressDialog();
			}
		});

		WebSettings settings = webView.getSettings();

		// Wide viewport with overview mode fits the page to the screen width; zoom is then enabled
		// with the built-in controls.
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);

		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);

		// 加载支付地址
		webView.loadUrl(inUrl);
	}

	/**
	 * 支付宝支付成功后回调
	 * 跳转到支付完成页面
	 */
	protected void paymentSuccess(String requestParam) {
		// The dialog stays up until one of the response callbacks dismisses it.
		startProgressDialog();

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("requestParam", requestParam);

		paymentSuccessModel.addResponseListener(this);
		paymentSuccessModel.StartRequest(map);
	}
	
	/**
	 * 支付失败
	 * 跳转到支付完成页面
	 */
	private void IntentPaymentFailed() {
		// Tells PaymentActivity, through sourceFunc "isFailed", to show the failed state for this
		// order.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("orderPrice", orderPrice);
		map.put("orderSn", orderSn);
		map.put("sourceFunc", "isFailed");
		
		xinerWindowManager.WindowIntentForWard(this, PaymentActivity.class,
				XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT,
				true, map);
	}

	/**
	 * Created on first use and reused, so page loads and the request share one dialog.
	 */
	private void startProgressDialog() {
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

	public void webViewPaymentClick(View v) {
		switch (v.getId()) {
			case R.id.title_left_imageButton: // 返回上一层
				backToParent();
				break;
			default:
				break;
		}
	}

	private void backToParent() {
		xinerWindowManager.WindowBack(this, XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// For the back key it navigates back and returns false; any other key is handled by the
		// superclass.
		boolean dealKeyCodeBack = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) { // 监控/拦截/屏蔽返回键
			backToParent();
		} else {
			dealKeyCodeBack = super.onKeyDown(keyCode, event);
		}
		return dealKeyCodeBack;
	}

	/**
	 * With no network it only shows a toast and stays on the page. Any other failure opens
	 * PaymentActivity in its failed state.
	 */
	@Override
	public void OnFailedResponse(int Error, String msg, String tag) throws JSONException {
		// The dialog is closed before either the toast or the move to the failed page.
		stopProgressDialog();
		
		if ("NetworkNotConnect".equals(msg)) {
			Utils.showToast(this, getString(R.string.no_net_connection));
		} else {
			//支付宝支付失败
			IntentPaymentFailed();
		}
	}

	@Override
	public void OnSuccessResponse(String tag) throws JSONException {
		// Any success opens PaymentActivity with sourceFunc "isSuccess" and the same order values.
		stopProgressDialog();
		
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("orderPrice", orderPrice);
		map.put("sourceFunc", "isSuccess");
		map.put("orderSn", orderSn);
		
		xinerWindowManager.WindowIntentForWard(this, PaymentActivity.class,
				XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT,
				true, map);
	}
}
