/*
 * Shows one expert-said category, identified by catId from the launching intent, as a single
 * non-paged list of mixed picture-and-text entries, plus a bottom share popup.
 * initExpertSaidContent asks ExpertsSaidContentModel for the data. The model answers through
 * OnSuccessResponse, which sets the title and hands the list to GraphicTextMixedAdapter, or
 * through OnFailedResponse, which shows an error layer. LoadControlUtil's retry posts message 1 to
 * the handler, which repeats the request with isClean true. The share popup builds its title and
 * link from the loaded model and passes a target index from 0 to 4 to ShareUtils.
 */
package cn.com.evrilor.loveplay.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import cn.com.evrilor.R;
import cn.com.evrilor.in.ActivityInterface;
import cn.com.evrilor.in.ServerResponse;
import cn.com.evrilor.loveplay.adapter.GraphicTextMixedAdapter;
import cn.com.evrilor.loveplay.model.ExpertsSaidContentModel;
import cn.com.evrilor.loveplay.protocol.GraphicTextMixedBean;
import cn.com.evrilor.utils.AbsListViewBaseActivity;
import cn.com.evrilor.utils.LoadControlUtil;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.ShareDataBean;
import cn.com.evrilor.utils.ShareUtils;
import cn.com.evrilor.utils.Utils;

import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.minerix.xiner.bitmap.core.DisplayImageOptions;
import com.minerix.xiner.bitmap.core.assist.ImageScaleType;
import com.minerix.xiner.uibind.ViewInject;
import com.minerix.xiner.uibind.XinerActivity;
import com.minerix.xiner.window.XinerWindowManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * 达人说
 */
public class ExpertsSaidActivity extends AbsListViewBaseActivity implements ActivityInterface, ServerResponse {

	@ViewInject(id = R.id.title_main_textView)
	private MyTextView title;// 标题

	@ViewInject(id = R.id.title_bottom_line)
	private View titleLine;// 分割线

	@ViewInject(click = "expertsSaidClick", id = R.id.title_left_imageButton)
	private ImageButton backBtn;// 返回按钮

	@ViewInject(id = R.id.expertSaid_loading_layout)
	private RelativeLayout loadingLayout;// 加载动画布局

	@ViewInject(click = "expertsSaidClick", id = R.id.title_right_imageButton)
	private ImageButton shareImageButton;// 分享按钮
	
	@ViewInject(id = R.id.expertSaid_detail_list)
	private ListView experListView;

	private XinerWindowManager xinerWindowManager;// activity管理
	
	private LoadControlUtil loadControlUtil;

	private DisplayImageOptions options;// 图片样式

	private String catId = "";// ID

	private GraphicTextMixedAdapter detailsAdapter;// 适配器
	
	private ExpertsSaidContentModel expertsSaidContentModel;// 请求Model

	private final int EXPERTSSAID_ACTIVITY_RELOAD_DATA_MSG = 1;
	
	/**
	 * Only message 1, LoadControlUtil's retry, is handled; it reruns the request with isClean
	 * true, the same as the first load.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case EXPERTSSAID_ACTIVITY_RELOAD_DATA_MSG:
				initExpertSaidContent(true);
				break;

			default:
				break;
			}
		};
	};
	
	//分享相关变量----------------start
	@ViewInject(id = R.id.popup_background)
	private LinearLayout popupBackground;// 底部半透明布局

	@ViewInject(id = R.id.main_layout)
	private RelativeLayout mainLayout;

	/**
	 * Null until the popup is first shown, and set back to null by the dismiss listener in
	 * showSharePopupWindow.
	 */
	private PopupWindow sharePopupWindow;// 分享弹窗

	private View shareView;// 分享弹窗下布局

	@ViewInject(click = "expertsSaidClick", id = R.id.share_to_cancel)
	private MyTextView toCancel;// 取消按钮

	@ViewInject(click = "expertsSaidClick", id = R.id.share_to_micro_letter_layout)
	private RelativeLayout toMicroLetter;// 分享到微信布局

	@ViewInject(click = "expertsSaidClick", id = R.id.share_to_friends_circle_layout)
	private RelativeLayout toFriendsCircle;// 分享到朋友圈布局

	@ViewInject(click = "expertsSaidClick", id = R.id.share_to_qq_layout)
	private RelativeLayout toQq;// 分享到QQ布局

	@ViewInject(click = "expertsSaidClick", id = R.id.share_to_qq_space_layout)
	private RelativeLayout toQqSpace;// 分享到QQ空间

	@ViewInject(click = "expertsSaidClick", id = R.id.share_to_sina_weibo_layout)
	private RelativeLayout toSinaWeibo;// 分享到新浪微博

	@ViewInject(click = "expertsSaidClick", id = R.id.share_to_micro_letter)
	private ImageView iToMicroLetter;// 分享到微信

	@ViewInject(click = "expertsSaidClick", id = R.id.share_to_friends_circle)
	private ImageView iToFriendsCircle;// 分享到朋友圈

	@ViewInject(click = "expertsSaidClick", id = R.id.share_to_qq)
	private ImageView iToQq;// 分享到QQ

	@ViewInject(click = "expertsSaidClick", id = R.id.share_to_qq_space)
	private ImageView iToQqSpace;// 分享到QQ空间

	@ViewInject(click = "expertsSaidClick", id = R.id.share_to_sina_weibo)
	private ImageView iToSinaWeibo;// 分享到新浪微博

	@ViewInject(click = "expertsSaidClick", id = R.id.share_to_where)
	private LinearLayout toWhere;// 分享停靠布局

	private ShareUtils shareUtils;// 分享到第三方工具类

	/**
	 * One bean is reused for every share; showSharePopupWindow overwrites its title, content and
	 * link each time the popup opens.
	 */
	private ShareDataBean shareDataBean = new ShareDataBean();
	
	/**
	 * Built once per activity with the "my.share" descriptor and handed to ShareUtils in initView.
	 */
	private final UMSocialService mController = UMServiceFactory
			.getUMSocialService("my.share");
	
	//分享相关-----------------end

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_experts_said);
		XinerActivity.initInjectedView(this);
		xinerWindowManager = XinerWindowManager.create(this);
		initView();
		initData();
	}

	@Override
	public void initView() {
		// 设置标题属性
		title.setVisibility(View.VISIBLE);
		title.setTextColor(getResources().getColor(R.color.gray_background_36));
		titleLine.setBackgroundColor(getResources().getColor(
				R.color.gray_background_e1));
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setBackgroundResource(R.drawable.back_white_title_selector);
		
		shareImageButton.setVisibility(View.VISIBLE);
		shareImageButton.setBackgroundResource(R.drawable.share_click_selector_orange);
		
		// The share buttons live in this inflated layout, so the second inject call binds them and
		// their click handlers from shareView rather than from the content view.
		shareView = LayoutInflater.from(this).inflate(
				R.layout.popupwindow_share_to_five, null);
		XinerActivity.initInjectedView(this,shareView);
		
		// Passing the handler with message 1 lets the loading layer's retry come back to
		// initExpertSaidContent.
		loadControlUtil = new LoadControlUtil(this, experListView, loadingLayout, handler, EXPERTSSAID_ACTIVITY_RELOAD_DATA_MSG);
		
		// mainListView belongs to AbsListViewBaseActivity, and setListData sets the adapter
		// through it, so it must be assigned before the first response arrives.
		mainListView = experListView;
		
		// EXACTLY_STRETCHED scales each image to fill its view; the other settings give white
		// placeholders plus memory and disk caching.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.color.white_color).showImageForEmptyUri(R.color.white_color).showImageOnFail(R.color.white_color)
				.cacheInMemory(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.cacheOnDisk(true)
				.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		
		shareUtils = new ShareUtils(this, mController);
		// Created here because initData calls initExpertSaidContent right after initView, and that
		// call needs both this model and loadControlUtil.
		expertsSaidContentModel = new ExpertsSaidContentModel(this);
	}

	@Override
	public void initData() {
		initGetIntentData();
		initExpertSaidContent(true);
	}
	
	private void initGetIntentData(){
		Map<String, Object> intentMap = new HashMap<String, Object>();
		intentMap = xinerWindowManager.getIntentParam(this);
		// catId is the only intent value used; it goes into each request and into the share link.
		catId = (String) intentMap.get("catId");
	}
	
	/**
	 * 初始化达人说内容
	 * @param isClean
	 */
	private void initExpertSaidContent(boolean isClean){
		// There is no pull refresh on this screen, so every request, including a retry, shows the
		// full loading layer.
		loadControlUtil.loadLayer(0);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("catId", catId);
		map.put("isClean", isClean);
		expertsSaidContentModel.addResponseListener(this);
		expertsSaidContentModel.StartRequest(map);
	}
	
	private void setListData() {
		List<GraphicTextMixedBean> list = expertsSaidContentModel.getList();
		// A null or empty list shows the no-data layer and leaves any existing adapter unchanged.
		if (list == null || list.size() == 0) {
			loadControlUtil.loadLayer(5, 0, "暂无数据", "");
		}else{
			// The first non-empty result creates the adapter with the inherited imageLoader and
			// animateFirstListener; later results go through updateList.
			if (detailsAdapter == null) {
				detailsAdapter = new GraphicTextMixedAdapter(this, list, imageLoader, options,
						animateFirstListener);
				((ListView)mainListView).setAdapter(detailsAdapter);
			} else {
				detailsAdapter.updateList(list, false);
			}
			loadControlUtil.loadLayer(1);
		}
	}

	/**
	 * 处理点事件
	 * 
	 * @param v
	 */
	public void expertsSaidClick(View v) {
		// 判断按钮是否在时间类再次点击
		if (!Utils.isFastDoubleClick()) {
			// Each share target has a layout and an icon that share one case, and each passes an
			// index to ShareUtils.initContent: 0 WeChat, 1 friends circle, 2 QQ, 3 QQ space, 4
			// Sina Weibo.
			switch (v.getId()) {
			case R.id.title_left_imageButton:// 点击返回按钮
				backToParent();
				break;
			case R.id.title_right_imageButton:// 点击分享按钮
				showSharePopupWindow();
				break;
			// The dock area and the cancel button only close the popup; every share target also
			// dismisses the popup before starting the share.
			case R.id.share_to_where:// 点击PopupWindow停靠布局
			case R.id.share_to_cancel:// 点击分享取消按钮
				if (sharePopupWindow.isShowing()) {
					sharePopupWindow.dismiss();
				}
				break;
			case R.id.share_to_micro_letter_layout:// 点击分享到微信布局
			case R.id.share_to_micro_letter:
				if (sharePopupWindow.isShowing()) {
					sharePopupWindow.dismiss();
				}
				shareUtils.initContent(shareDataBean, 0);
				break;
			case R.id.share_to_friends_circle_layout:// 点击分享到朋友圈布局
			case R.id.share_to_friends_circle:
				if (sharePopupWindow.isShowing()) {
					sharePopupWindow.dismiss();
				}
				shareUtils.initContent(shareDataBean, 1);
				break;
			case R.id.share_to_qq_layout:// 点击分享到QQ布局
			case R.id.share_to_qq:
				if (sharePopupWindow.isShowing()) {
					sharePopupWindow.dismiss();
				}
				shareUtils.initContent(shareDataBean, 2);
				break;
			case R.id.share_to_qq_space_layout:// 点击分享到QQ空间布局
			case R.id.share_to_qq_space:
				if (sharePopupWindow.isShowing()) {
					sharePopupWindow.dismiss();
				}
				shareUtils.initContent(shareDataBean, 3);
				break;
			case R.id.share_to_sina_weibo_layout:// 点击分享到新浪微博布局
			case R.id.share_to_sina_weibo:
				if (sharePopupWindow.isShowing()) {
					sharePopupWindow.dismiss();
				}
				shareUtils.initContent(shareDataBean, 4);
				break;
			default:
				break;
			}
		}

	}
	
	/**
	 * 分享弹出的window
	 */
	private void showSharePopupWindow() {
		popupBackground.setVisibility(View.VISIBLE);
		// 分享的时候需要用到的数据
		shareDataBean.setTitle(expertsSaidContentModel.getTitleStr());
		shareDataBean
				.setContent("");
		// catId is the only variable part of the share link.
		shareDataBean.setTargetUrl(Utils.getShareTargetUrl(
				"0", "101", catId));
		
		int screenWidth = getWindowManager().getDefaultDisplay().getWidth();//获取屏幕宽度
		//点击屏幕以外的地方window消失的时候的监听（包括点击手机自带的返回键）
		Utils.setPopupWindowListener(new Utils.PopupWindowListener() {

			@Override
			public void myDissmiss() {
				Utils.hideKeyboard(ExpertsSaidActivity.this);
				popupBackground.setVisibility(View.GONE);
				sharePopupWindow = null;
			}
		});
		// Width is screen width minus 20, for example 700 on a 720-wide screen, and the height is
		// fixed at 285; mainLayout is passed to the call along with the popup view.
		sharePopupWindow = Utils.ShowBottomPopupWindow(this, sharePopupWindow,
				shareView, screenWidth - 20, 285, mainLayout);
		sharePopupWindow.setOutsideTouchable(true);
	}
    
    /**
	 * 返回上一级
	 */
	private void backToParent() {
		xinerWindowManager.WindowBack(this, XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT);
	}

	/*
	 * 监听手机回退键 (non-Javadoc)
	 * 
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key is consumed and takes the same animated exit as the title back
		// button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backToParent();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void OnFailedResponse(int errorNo, String strMsg, String code)
			throws JSONException {
		// "NetworkNotConnect" chooses layer 2 and any other failure layer 4; nothing else needs
		// resetting, because this screen holds no paging state.
		if("NetworkNotConnect".equals(strMsg)){
			loadControlUtil.loadLayer(2);
		}else{
			loadControlUtil.loadLayer(4);
		}
	}

	@Override
	public void OnSuccessResponse(String code) throws JSONException {
		// The title is set before the list, so it still shows when the list turns out to be empty.
		title.setText(expertsSaidContentModel.getTitleStr());
		setListData();
	}

}
