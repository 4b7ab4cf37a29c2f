/*
 * Shows one reading article as a scrolling list of text and picture items, with its top comments,
 * a product panel, praise, favorite, share and navigation controls. onCreate binds views, then
 * initView reads the launch parameters and sets up the list, and initData starts the comment and
 * article requests. Every request model reports back through OnSuccessResponse or OnFailedResponse
 * with a code string, and those callbacks fill the views, mainly through setData and
 * initCommentData. The fields list, contentStr, commentNumber and isEnshrined are shared between
 * these callbacks, the click handler and the reload paths, which clear them before they request
 * again.
 */
package cn.com.evrilor.happy.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import cn.com.evrilor.R;
import cn.com.evrilor.happy.model.CancelEnshrineModel;
import cn.com.evrilor.happy.model.EnshrineModel;
import cn.com.evrilor.happy.model.GetCommentModel;
import cn.com.evrilor.happy.model.GetReadingDataModel;
import cn.com.evrilor.happy.model.SubmitCommentModel;
import cn.com.evrilor.happy.model.SubmitPraiseModel;
import cn.com.evrilor.happy.protocol.ReadDetailBean;
import cn.com.evrilor.in.ActivityInterface;
import cn.com.evrilor.in.ServerResponse;
import cn.com.evrilor.loveplay.activity.GoodsDetailsActivity;
import cn.com.evrilor.loveplay.adapter.GraphicTextMixedAdapter;
import cn.com.evrilor.loveplay.protocol.GraphicTextMixedBean;
import cn.com.evrilor.utils.AbsListViewBaseActivity;
import cn.com.evrilor.utils.CircleImageViewOptions;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.CopyUtil;
import cn.com.evrilor.utils.LoadControlUtil;
import cn.com.evrilor.utils.MyProgressDialog;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * Takes initView and initData from ActivityInterface and the two response callbacks from
 * ServerResponse; mainListView, imageLoader and animateFirstListener are used here without being
 * declared, so they come from the superclass chain.
 */
public class ReadDetailActivity extends AbsListViewBaseActivity implements ActivityInterface, ServerResponse {

	/**
	 * Fields marked with ViewInject are bound by XinerActivity.initInjectedView; those that name
	 * readDetailClick in their click attribute send their taps to that method.
	 */
	@ViewInject(id = R.id.main_layout)
	private RelativeLayout mainLayout;

	@ViewInject(id = R.id.title_main_textView)
	private MyTextView title;
	@ViewInject(id = R.id.read_detail_content)
	private RelativeLayout content_layout;
	@ViewInject(click = "readDetailClick", id = R.id.title_left_imageButton)
	private ImageButton backBtn;
	@ViewInject(click = "readDetailClick", id = R.id.title_right_before_imageButton)
	private ImageButton storeImageButton;
	@ViewInject(click = "readDetailClick", id = R.id.title_right_imageButton)
	private ImageButton shareImageButton;
	@ViewInject(click = "readDetailClick", id = R.id.title_right_before_textBtn)
	private MyTextView commentNum;
	@ViewInject(click = "readDetailClick", id = R.id.title_right_first_imageButton)
	private ImageButton directicon;
	@ViewInject(id = R.id.read_detail_list)
	private ListView readContentList;
	@ViewInject(id = R.id.read_detail_title)
	private MyTextView readTitle;
	@ViewInject(id = R.id.read_detail_time)
	private MyTextView readTime;
	@ViewInject(click = "readDetailClick", id = R.id.read_detail_subject)
	private MyTextView read_subject;
	
	@ViewInject(id = R.id.read_number)
	private MyTextView read_number;
	@ViewInject(id = R.id.praise_number)
	private MyTextView praise_number;
	@ViewInject(id = R.id.advertisement_layout)
	private LinearLayout advertisement_layout;
	@ViewInject(click = "readDetailClick", id = R.id.advertisement_content)
	private RelativeLayout advertisement_content;

	@ViewInject(id = R.id.advertisement_picture)
	private ImageView advertisement_picture;

	@ViewInject(id = R.id.advertisement_text)
	private MyTextView advertisement_text;
	@ViewInject(id = R.id.advertisement_price)
	private MyTextView advertisement_price;
	@ViewInject(click = "readDetailClick", id = R.id.praise_icon)
	private ImageView praise_icon;
	
	@ViewInject(id = R.id.subscribe_footer_view)
	private RelativeLayout subscribe_footer_view;

	// 加载头部阅读标题的布局
	private LayoutInflater mInflater;
	@ViewInject(id = R.id.read_detail_bottom_layout)
	private RelativeLayout read_detail_bottom_layout;
	@ViewInject(id = R.id.read_detail_player_layout)
	private RelativeLayout read_detail_player_layout;
	@ViewInject(id = R.id.post_comment)
	private EditText comment;
	@ViewInject(click = "readDetailClick", id = R.id.send_btn)
	private MyTextView send_btn;
	
	@ViewInject(click = "readDetailClick", id = R.id.comment_layout)
	private RelativeLayout comment_layout;

	@ViewInject(id = R.id.comment_caster_head1)
	private ImageView comment_caster_head1;
	@ViewInject(id = R.id.comment_first)
	private RelativeLayout comment_first;
	@ViewInject(id = R.id.comment_caster_name1)
	private MyTextView comment_caster_name1;
	@ViewInject(id = R.id.comment_time1)
	private MyTextView comment_time1;
	@ViewInject(id = R.id.comment_content1)
	private MyTextView comment_content1;

	@ViewInject(id = R.id.comment_caster_head2)
	private ImageView comment_caster_head2;
	@ViewInject(id = R.id.comment_second)
	private RelativeLayout comment_second;
	@ViewInject(id = R.id.comment_caster_name2)
	private MyTextView comment_caster_name2;
	@ViewInject(id = R.id.comment_time2)
	private MyTextView comment_time2;
	@ViewInject(id = R.id.comment_content2)
	private MyTextView comment_content2;
	
	@ViewInject(click = "readDetailClick", id = R.id.share_to_where)
	private LinearLayout toWhere;
	
	
	@ViewInject(id = R.id.popup_background)
	private LinearLayout popupBackground;
	
	private View shareView;	

	@ViewInject(click = "readDetailClick", id = R.id.share_to_micro_letter_layout)
	private RelativeLayout toMicroLetter;
	
	@ViewInject(click = "readDetailClick", id = R.id.share_to_micro_letter)
	private ImageView iToMicroLetter;

	@ViewInject(click = "readDetailClick", id = R.id.share_to_friends_circle_layout)
	private RelativeLayout toFriendsCircle;
	
	@ViewInject(click = "readDetailClick", id = R.id.share_to_friends_circle)
	private ImageView iToFriendsCircle;

	@ViewInject(click = "readDetailClick", id = R.id.share_to_qq_layout)
	private RelativeLayout toQq;
	
	@ViewInject(click = "readDetailClick", id = R.id.share_to_qq)
	private ImageView iToQq;

	@ViewInject(click = "readDetailClick", id = R.id.share_to_qq_space_layout)
	private RelativeLayout toQqSpace;
	
	@ViewInject(click = "readDetailClick", id = R.id.share_to_qq_space)
	private ImageView iToQqSpace;
	
	@ViewInject(click = "readDetailClick", id = R.id.share_to_sina_weibo_layout)
	private RelativeLayout toSinaWeibo;
	
	@ViewInject(click = "readDetailClick", id = R.id.share_to_sina_weibo)
	private ImageView iToSinaWeibo;	
	
	@ViewInject(click = "readDetailClick", id = R.id.share_to_family)
	private ImageView iToFamily;
	
	@ViewInject(click = "readDetailClick", id = R.id.share_to_cancel)
	private MyTextView toCancel;
	
	private PopupWindow sharePopupWindow;
	
	private XinerWindowManager xinerWindowManager;

	private GraphicTextMixedAdapter detailsAdapter;
	private GetReadingDataModel getReadingDataModel;
	private GetCommentModel getCommentModel;
	private SubmitCommentModel submitCommentModel;
	private SubmitPraiseModel submitPraiseModel;
	private EnshrineModel enshrineModel;
	private CancelEnshrineModel cancelEnshrineModel;

	/**
	 * Launch values read in getIntentData; setData later overwrites comments, expertName,
	 * expertUid and classes with the values the server returns.
	 */
	private String subid;
	private String readId;
	private String cateid;
	private String titles;
	private String time;
	private String expertName;
	private String expertUid;
	private String classes;
	private String content;
	private String comments;
	private String attachment;

	private final UMSocialService mController = UMServiceFactory.getUMSocialService("my.share");
	private ShareUtils shareUtils;
	/**
	 * Holds the adapter's items; setData only appends, so every reload path clears it first or the
	 * article would appear twice.
	 */
	private List<GraphicTextMixedBean> list = new ArrayList<GraphicTextMixedBean>();
	// 广告
	private String goods_id;
	// 数据加载等待圈
	private MyProgressDialog myProgressDialog = null;
	/**
	 * Module code sent with comment, share and comment-list requests, derived from cateid in
	 * getIntentData ("4" gives "36", "3" gives "37", "2" gives "38"); any other cateid leaves it
	 * empty.
	 */
	private String type = "";

	private ShareDataBean shareDataBean = new ShareDataBean();

	/**
	 * Names the screen that opened this one and decides whether the subject and direction buttons
	 * go back or open a new screen.
	 */
	private String sourcePage = "";
	
	// 获取评论的总数
	private int commentNumber;
	
	/**
	 * Request code given to the comment screen so that onActivityResult knows to reload when it
	 * returns.
	 */
	private final int FROM_ACTIVITY_BACK_CODE = 0;

	/**
	 * Message codes for the handler; SHOW_DIALOG_MSG and FROM_ACTIVITY_BACK_CODE are both 0, but
	 * they never meet because one is a handler code and the other a request code.
	 */
	private final int SHOW_DIALOG_MSG = 0;
	private final int FINISH_DIALOG_MSG = 1;

	private final int FAMILY_MANAGE_ACTIVITY_JSON_FAILED_MSG = 3;

	private DisplayImageOptions options;
	
	private DisplayImageOptions headOptions;
	protected CircleImageViewOptions circleImageViewOptions = CircleImageViewOptions.getInstance();
	private DisplayImageOptions picOptions;
	private final int LOAD_MSG = 4;
	private LoadControlUtil loadControlUtil;
	@ViewInject(id = R.id.read_detail_loading_layout)
	private RelativeLayout loading_layout;
	@ViewInject(id = R.id.title_bottom_line)
	private View titleLine;
	
	/**
	 * Created as a field initializer, so it is bound to the looper of the thread that builds the
	 * activity, and dialog and toast work posted here runs there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_DIALOG_MSG:
				// The progress dialog is created lazily on the first show and reused afterwards.
				if (myProgressDialog == null) {
					myProgressDialog = new MyProgressDialog(ReadDetailActivity.this, true);
				}
				myProgressDialog.show();
				break;
			case FINISH_DIALOG_MSG:
				if (myProgressDialog != null && myProgressDialog.isShowing()) {
					myProgressDialog.dismiss();
				}
				break;
			case FAMILY_MANAGE_ACTIVITY_JSON_FAILED_MSG:
				Utils.showToast(ReadDetailActivity.this, (String) msg.obj);
				break;
			// LOAD_MSG is the code handed to LoadControlUtil in initView, so a reload asked for
			// there runs here; it resets the items and share text exactly as onActivityResult does
			// before it requests again.
			case LOAD_MSG:
				if (!"2".equals(cateid)) {
					getCommentThread();
				}
				list.clear();
				contentStr = "";
				getReadingData();
				break;
			}
		}
	};
	/**
	 * Mirrors the server's favorite flag and chooses whether the favorite button sends a cancel
	 * request or a favorite request.
	 */
	private boolean isEnshrined = false;
	/**
	 * Running text of every text item in the article, used as the share content; it is reset
	 * before each reload so the text isn't doubled.
	 */
	private String contentStr = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_read_detail);
		XinerActivity.initInjectedView(this);
		xinerWindowManager = XinerWindowManager.create(this);
		// mainListView must be set before initView, which casts it to ListView to add the header
		// and footer.
		mainListView = readContentList;
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		initView();
		initData();
		
	}

	@Override
	public void initView() {
		titleLine.setBackgroundColor(getResources().getColor(R.color.gray_background_e1));
		shareUtils = new ShareUtils(this, mController);
		// 添加订阅号底部填充view
		View footerView = mInflater.inflate(R.layout.subscribe_footer_view_layout, null);
		// Injection runs again on the inflated footer, header and share layouts so that fields
		// whose ids live in those layouts are bound as well.
		XinerActivity.initInjectedView(this, footerView);
		((ListView) mainListView).addFooterView(footerView);
		// 添加头部填充view
		View headerView = mInflater.inflate(R.layout.headerview_layout, null);
		XinerActivity.initInjectedView(this, headerView);
		((ListView) mainListView).addHeaderView(headerView);
		// Must come before the cateid checks below, because cateid is only filled in here.
		getIntentData();
		commentNum.setBackgroundResource(R.drawable.orange_background);
		// cateid "2" shows the subscription footer and hides the comment bar and product panel;
		// every other value does the opposite.
		if ("2".equals(cateid)) {
			read_detail_bottom_layout.setVisibility(View.GONE);
			subscribe_footer_view.setVisibility(View.VISIBLE);
			advertisement_layout.setVisibility(View.GONE);
		} else {
			subscribe_footer_view.setVisibility(View.GONE);
			advertisement_layout.setVisibility(View.VISIBLE);
			read_detail_bottom_layout.setVisibility(View.VISIBLE);
		}
		// header
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setBackgroundResource(R.drawable.back_white_title_selector);
		storeImageButton.setVisibility(View.VISIBLE);
		storeImageButton.setBackgroundResource(R.drawable.collect_click_normal);
		shareImageButton.setVisibility(View.VISIBLE);
		shareImageButton.setBackgroundResource(R.drawable.share_click_selector_orange);
		shareView = LayoutInflater.from(this).inflate(R.layout.popupwindow_share_to_five, null);
		XinerActivity.initInjectedView(this, shareView);
		picOptions		= new DisplayImageOptions.Builder().showImageOnLoading(R.color.white_color)
					.showImageForEmptyUri(R.color.white_color).showImageOnFail(R.color.white_color).cacheInMemory(true)
					.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).cacheOnDisk(true).considerExifParams(true)
					.bitmapConfig(Bitmap.Config.RGB_565).build();
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.color.gray_background_f2)	// resource or drawable
				.showImageForEmptyUri(R.color.gray_background_f2)	// resource or drawable
				.showImageOnFail(R.color.gray_background_f2)	// resource or drawable
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		headOptions 	= circleImageViewOptions.getOptionsHead(true);
		// The loading controller gets the content and loading layouts plus this handler and
		// LOAD_MSG, which is how the LOAD_MSG case above is reached.
		loadControlUtil = new LoadControlUtil(this, content_layout, loading_layout, handler, LOAD_MSG);
	}

	private void getIntentData() {
		// String.valueOf lets a non-String id through; if the id is missing, readId becomes the
		// text "null" instead of null.
		Map<String, Object> map = xinerWindowManager.getIntentParam(this);
		sourcePage = (String) map.get("sourcePage");
		readId = String.valueOf(map.get("id"));
		cateid = (String) map.get("cateid");
		subid = (String) map.get("subid");
		time = (String) map.get("time");
		attachment = (String) map.get("attachment");
		expertName = (String) map.get("uname");
		expertUid = (String) map.get("uid");
		comments = (String) map.get("comments");
		titles = (String) map.get("title");
		// Shows the count passed in by the caller until setData replaces it with the server's
		// value.
		if (comments != null) {
			commentNum.setText(comments + "评");
		}
		directicon.setBackgroundResource(R.drawable.direction_click_select);
		// Each supported cateid sets the screen name, the module type and which of the comment
		// count and direction button is shown; other values leave the defaults unchanged.
		if ("4".equals(cateid)) {
			initName("BedtimeReadingDetail");
			type = "36";
			read_subject.setText("睡前阅读");
			commentNum.setVisibility(View.VISIBLE);
			directicon.setVisibility(View.GONE);
		} else if ("3".equals(cateid)) {
			initName("ParentChildClassDetail");
			type = "37";
			directicon.setVisibility(View.GONE);
			commentNum.setVisibility(View.VISIBLE);
		} else if ("2".equals(cateid)) {
			initName("LightReadingDetail");
			directicon.setVisibility(View.VISIBLE);
			commentNum.setVisibility(View.GONE);
			read_subject.setText(expertName);
			type = "38";
		}
	}

	@Override
	public void initData() {
		// Puts the loading controller in state 0 before either request leaves; setData moves it to
		// state 1 once the data arrives.
		loadControlUtil.loadLayer(0);
		// The comment list is never requested for cateid "2", which has no comment bar.
		if (!"2".equals(cateid)) {
			getCommentThread();
		}
		getReadingData();
	}

	/** 获取忻贝雷阅评论网络数据 */
	private void getCommentThread() {
		// A new model is built for every call and replaces the field, so initCommentData and
		// initComment always read the latest list.
		getCommentModel = new GetCommentModel(this);
		getCommentModel.addResponseListener(this);
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("readId", readId);
		paramsMap.put("type", type);
		getCommentModel.StartRequest(paramsMap);
	}

	public void readDetailClick(View v) {
		// The fast double click guard drops a second tap that comes too soon, so a double tap
		// sends no duplicate comment, praise or favorite request.
		if (!Utils.isFastDoubleClick()) {
			switch (v.getId()) {
			// 发送评论
			case R.id.send_btn:
				// The comment text is read into the content field before the box is cleared, and
				// initComment uses that field later to show the new comment.
				sendCommentThread();
				comment.setText("");
				break;
			case R.id.advertisement_content:
				Map<String, Object> maps = new HashMap<String, Object>();
				maps.put("goodsId", goods_id);
				xinerWindowManager.WindowIntentForWard(ReadDetailActivity.this, GoodsDetailsActivity.class,
						XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true, maps);

				break;
			// The comment panel and the comment count button open the same comment screen with the
			// same parameters.
			case R.id.comment_layout:
				Map<String, Object> intentMap = new HashMap<String, Object>();
				intentMap.put("pid", readId);
				intentMap.put("module", type);
				intentMap.put("comments", String.valueOf(commentNumber));
				// Setting the request code makes the comment screen's return reach
				// onActivityResult, which reloads comments and article.
				xinerWindowManager.setRequestCode(FROM_ACTIVITY_BACK_CODE);
				xinerWindowManager.WindowIntentForWard(ReadDetailActivity.this, CommentDetailActivity.class, XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true, intentMap);
				break;
			case R.id.title_left_imageButton:
				backToParent();
				break;
			case R.id.title_right_imageButton:
				showSharePopupWindow();
				break;
			case R.id.title_right_before_imageButton:
				// Which request is sent depends on the state last set by setData or by a favorite
				// success.
				if (isEnshrined) {// 已收藏
					cancelEnshrine();
				} else {// 未收藏
					enshrineThread();
				}
				break;
			case R.id.title_right_before_textBtn:
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("pid", readId);
				map.put("module", type);
				map.put("comments", String.valueOf(commentNumber));
				xinerWindowManager.setRequestCode(FROM_ACTIVITY_BACK_CODE);
				xinerWindowManager.WindowIntentForWard(ReadDetailActivity.this, CommentDetailActivity.class,
						XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true, map);
				break;
			
			case R.id.title_right_first_imageButton:
				// If the user came from the list screen this button opens, it just goes back;
				// otherwise it opens that screen, passing false for "happyActivity" and for any
				// other source.
				if ("happyActivity".equals(sourcePage)) {
					xinerWindowManager.WindowIntentForWard(ReadDetailActivity.this, LightGlanceActivity.class,
							XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, false);
				} else if ("lightGlanceActivity".equals(sourcePage)) {
					backToParent();
				} else {
					xinerWindowManager.WindowIntentForWard(ReadDetailActivity.this, LightGlanceActivity.class,
							XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, false);
				}
				break;
			// For cateids "4" and "3" the same pattern applies: go back if the source page is that
			// list, else open it; cateid "3" passes the server's sub-category from setData, and
			// cateid "2" always opens the author's page.
			case R.id.read_detail_subject:
				if ("4".equals(cateid)) {
					if ("happyActivity".equals(sourcePage)) {
						xinerWindowManager.WindowIntentForWard(ReadDetailActivity.this, ReadBeforeBedActivity.class,
								XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, false);
					} else if ("readBeforeBedActivity".equals(sourcePage)) {
						backToParent();
					} else {
						xinerWindowManager.WindowIntentForWard(ReadDetailActivity.this, ReadBeforeBedActivity.class,
								XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true);
					}
				} else if ("3".equals(cateid)) {
					if ("happyActivity".equals(sourcePage)) {
						Map<String, Object> intentM = new HashMap<String, Object>();
						intentM.put("cateid", classes);
						xinerWindowManager.WindowIntentForWard(ReadDetailActivity.this, ParentsChildClassActivity.class,
								XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, false, intentM);
					} else if ("parentActivity".equals(sourcePage)) {
						backToParent();
					} else {
						Map<String, Object> intentM = new HashMap<String, Object>();
						intentM.put("cateid", classes);
						xinerWindowManager.WindowIntentForWard(ReadDetailActivity.this, ParentsChildClassActivity.class,
								XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true, intentM);
					}
				} else if ("2".equals(cateid)) {
					Map<String, Object> intentM = new HashMap<String, Object>();
					intentM.put("uid", expertUid);
					intentM.put("source", "HappyActivity");
					xinerWindowManager.WindowIntentForWard(ReadDetailActivity.this, SubscibeNumDetailActivity.class,
							XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true, intentM);
				}
				break;
			case R.id.share_to_where:
			case R.id.share_to_cancel:
				// Tapping the backdrop or cancel only closes the panel.
				if (sharePopupWindow.isShowing()) {
					sharePopupWindow.dismiss();
				}
				break;
			case R.id.share_to_micro_letter_layout:
			case R.id.share_to_micro_letter:
				if (sharePopupWindow.isShowing()) {
					sharePopupWindow.dismiss();
				}
				// Each share target closes the panel and then hands shareDataBean to shareUtils
				// with a fixed index from 0 to 4; the bean was filled in showSharePopupWindow.
				shareUtils.initContent(shareDataBean, 0);
				break;
			case R.id.share_to_friends_circle_layout:
			case R.id.share_to_friends_circle:
				if (sharePopupWindow.isShowing()) {
					sharePopupWindow.dismiss();
				}
				shareUtils.initContent(shareDataBean, 1);
				break;
			case R.id.share_to_qq_layout:
			case R.id.share_to_qq:
				if (sharePopupWindow.isShowing()) {
					sharePopupWindow.dismiss();
				}
				shareUtils.initContent(shareDataBean, 2);
				break;
			case R.id.share_to_qq_space_layout:
			case R.id.share_to_qq_space:
				if (sharePopupWindow.isShowing()) {
					sharePopupWindow.dismiss();
				}
				shareUtils.initContent(shareDataBean, 3);
				break;
			case R.id.share_to_sina_weibo_layout:
			case R.id.share_to_sina_weibo:
				if (sharePopupWindow.isShowing()) {
					sharePopupWindow.dismiss();
				}
				shareUtils.initContent(shareDataBean, 4);
				break;
			case R.id.praise_icon:
				submitPraise();
				break;
			}
		}
	}
	 /**
	  * Coming back from the comment screen clears the cached comments and items before both
	  * requests are sent again, so nothing is appended twice.
	  */
	 protected void onActivityResult (int requestCode, int resultCode,Intent data){
		 super.onActivityResult(requestCode, resultCode, data); switch (requestCode) {
	     case FROM_ACTIVITY_BACK_CODE: 
	    	 if (getCommentModel.commentList != null && getCommentModel.commentList.size() > 0) {
		        getCommentModel.commentList.clear();
		     }
		     if (list != null && list.size() > 0) {
		    	 list.clear();
		     }
		     // 详情会重新加载，分享文本也从头拼接
		     contentStr = "";
		     getCommentThread();
		     getReadingData();
	          break; 
	         default: 
	          break; 
	         }
	}

	/**
	 * 赞功能
	 */
	private void submitPraise() {
		submitPraiseModel = new SubmitPraiseModel(this);
		submitPraiseModel.addResponseListener(this);
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("readId", readId);
		submitPraiseModel.StartRequest(paramsMap);
	}

	/**
	 * 发表评论
	 */
	private void sendCommentThread() {
		// Empty input sends nothing and shows no dialog.
		content = comment.getText().toString();
		if (!TextUtils.isEmpty(content)) {
			// The dialog is shown and then dismissed through the handler once the request has been
			// started.
			handler.sendEmptyMessage(SHOW_DIALOG_MSG);
			submitCommentModel = new SubmitCommentModel(this);
			submitCommentModel.addResponseListener(this);
			Map<String, Object> paramsMap = new HashMap<String, Object>();
			paramsMap.put("pid", readId);
			paramsMap.put("content", content);
			paramsMap.put("module", type);
			submitCommentModel.StartRequest(paramsMap);
			handler.sendEmptyMessage(FINISH_DIALOG_MSG);
		}
	}

	/** 初始化评论数据 */
	private void initCommentData() {
		// Fills at most the two preview rows from the head of commentList, reading avatar, name,
		// time and content with keys 4, 5, 7 and 1; with no comments the whole panel is hidden.
		if (getCommentModel.commentList != null && getCommentModel.commentList.size() > 0) {
			comment_layout.setVisibility(View.VISIBLE);
			String comUrl1 = (String) getCommentModel.commentList.get(0).get(getCommentModel.commentKey[4]);
			String comName1 = (String) getCommentModel.commentList.get(0).get(getCommentModel.commentKey[5]);
			String comTime1 = (String) getCommentModel.commentList.get(0).get(getCommentModel.commentKey[7]);
			String comContent1 = (String) getCommentModel.commentList.get(0).get(getCommentModel.commentKey[1]);
			imageLoader.displayImage(comUrl1, comment_caster_head1, headOptions);
			comment_caster_name1.setText(comName1);
			comment_time1.setText(comTime1);
			comment_content1.setText(comContent1);
			// Only the first comment's content can be tapped to open the copy helper.
			comment_content1.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					new CopyUtil(ReadDetailActivity.this,comment_content1,null,mainLayout,"2");
				
				}
				
			});
			comment_first.setVisibility(View.VISIBLE);
			// The second row is filled only when at least two comments exist; with exactly one,
			// its earlier visibility is left untouched.
			if (getCommentModel.commentList.size() >= 2) {
				String comUrl2 = (String) getCommentModel.commentList.get(1).get(getCommentModel.commentKey[4]);
				String comName2 = (String) getCommentModel.commentList.get(1).get(getCommentModel.commentKey[5]);
				String comTime2 = (String) getCommentModel.commentList.get(1).get(getCommentModel.commentKey[7]);
				String comContent2 = (String) getCommentModel.commentList.get(1).get(getCommentModel.commentKey[1]);
				imageLoader.displayImage(comUrl2, comment_caster_head2, headOptions);
				comment_caster_name2.setText(comName2);
				comment_time2.setText(comTime2);
				comment_content2.setText(comContent2);
				comment_second.setVisibility(View.VISIBLE);
			}
		}else{
			comment_layout.setVisibility(View.GONE);
		}
		
	}

	/** 动态展现评论 */
	private void initComment() {
		// Builds the local comment from the current user's 120 by 120 avatar and a "just now"
		// label, using the same keys initCommentData reads.
		String headImgUrl = Utils.getAvatarUrl(this, Constant.UID, 120, 120);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(getCommentModel.commentKey[1], content);
		map.put(getCommentModel.commentKey[5], Constant.ME);
		map.put(getCommentModel.commentKey[4], headImgUrl);
		map.put(getCommentModel.commentKey[7], getString(R.string.just_now));
		// Putting it at index 0 makes the new comment the first preview row without fetching the
		// list again.
		getCommentModel.commentList.add(0, map);
		initCommentData();
	}

	/**
	 * 取消收藏
	 */
	private void cancelEnshrine() {
		handler.sendEmptyMessage(SHOW_DIALOG_MSG);
		// The cancel request uses the same cateid to module mapping as getIntentData; another
		// cateid sends an empty module.
		String module = "";
		if ("3".equals(cateid)) {
			module = "37";
		} else if ("4".equals(cateid)) {
			module = "36";
		} else if ("2".equals(cateid)) {
			module = "38";// cateid="2"专家
		}
		cancelEnshrineModel = new CancelEnshrineModel(this);
		cancelEnshrineModel.addResponseListener(this);
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("readId", readId);
		paramsMap.put("module", module);
		cancelEnshrineModel.StartRequest(paramsMap);
	}

	/**
	 * 收藏
	 */
	private void enshrineThread() {
		handler.sendEmptyMessage(SHOW_DIALOG_MSG);
		enshrineModel = new EnshrineModel(this);
		enshrineModel.addResponseListener(this);
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("readId", readId);
		// The favorite request sends title, attachment and cateid where the cancel request sends a
		// module.
		paramsMap.put("titles", titles);
		paramsMap.put("attachment", attachment);
		paramsMap.put("cateid", cateid);
		enshrineModel.StartRequest(paramsMap);
	}

	/** 获取忻贝雷阅详情数据 */
	private void getReadingData() {
		getReadingDataModel = new GetReadingDataModel(this);
		getReadingDataModel.addResponseListener(this);
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("cateid", cateid);
		paramsMap.put("subid", subid);
		paramsMap.put("readId", readId);
		getReadingDataModel.StartRequest(paramsMap);
	}

	/**
	 * Called only after the article model has returned a non-null dataBean; it fills the header,
	 * counters, product panel and favorite state, then turns the detail entries into list items.
	 */
	private void setData() {
		loadControlUtil.loadLayer(1);
		// The launch time is formatted as month-day hour:minute for display.
		String times = Utils.formatTime(time, "MM-dd HH:mm");
		String comment ="";
		// The server's comment count wins over the launch value when present, and commentNumber is
		// parsed from the result, so "12" gives 12.
		if (getReadingDataModel.dataBean!=null) {
			comment = getReadingDataModel.dataBean.getComments(); 
		}
		if (comment != null) {
			comments = comment;
		}
		if (comments != null) {
			commentNumber = Integer.parseInt(comments);
		}
		// The product panel is shown only when the article carries product details, and goods_id
		// is kept for the tap that opens the product screen.
		if (getReadingDataModel.dataBean.getExplain() != null) {
			advertisement_content.setVisibility(View.VISIBLE);
			goods_id = getReadingDataModel.dataBean.getExplain().getGoods_id();
			String goods_name = getReadingDataModel.dataBean.getExplain().getGoods_name();
			String shop_price = getReadingDataModel.dataBean.getExplain().getShop_price();
			String goods_thumb = getReadingDataModel.dataBean.getExplain().getGoods_thumb();
			advertisement_text.setText(goods_name);
			advertisement_price.setText(shop_price);
			imageLoader.displayImage(goods_thumb, advertisement_picture, options);
		} else {
			advertisement_content.setVisibility(View.GONE);
		}
		String praiseNum = getReadingDataModel.dataBean.getPraise();
		String read = getReadingDataModel.dataBean.getReadnum();
		read_number.setText("阅读 " + read);
		praise_number.setText(praiseNum);
		commentNum.setText(comments + "评");
		readTitle.setText(titles);
		readTime.setText(times);
		classes = getReadingDataModel.dataBean.getCateid();
		expertName = getReadingDataModel.dataBean.getUname();
		expertUid = getReadingDataModel.dataBean.getUid();
		// For cateid "3" the subject label follows the server sub-category: "8", "9" and "10" get
		// their own labels, and anything else gets the general label.
		if ("3".equals(cateid)) {
			if ("8".equals(classes)) {
				read_subject.setText("故事");
			} else if ("9".equals(classes)) {
				read_subject.setText("音乐");
			} else if ("10".equals(classes)) {
				read_subject.setText("游戏");
			} else {
				read_subject.setText("亲子课");
			}
		} else if ("2".equals(cateid)) {
			read_subject.setText(expertName);
		}
		// Only "1" and "0" change the favorite state; any other value keeps the previous state and
		// icon.
		String enshrined = getReadingDataModel.dataBean.getIsfav();
		// 0:未收藏 ，1：已收藏
		if ("1".equals(enshrined)) {
			storeImageButton.setBackgroundResource(R.drawable.enshrine_icon);
			isEnshrined = true;
		} else if ("0".equals(enshrined)) {
			isEnshrined = false;
			storeImageButton.setBackgroundResource(R.drawable.collect_click_select);
		}
		List<ReadDetailBean.ReadDetailDataBean.DetailBean> details = getReadingDataModel.dataBean.getDetails();
		// Type "2" entries become picture items whose URL is built for the screen width and a
		// height of 200; getResolution is called first, before Constant.WIDTH is read.
		if (details != null && details.size() > 0) {
			for (int i = 0; i < details.size(); i++) {
				String contype = details.get(i).getContype();
				String detail = details.get(i).getDetail();
				String picUrl = "";
				if ("2".equals(contype)) {
					Utils.getResolution(ReadDetailActivity.this);
					int width = Constant.WIDTH;
					picUrl = Utils.getWholeResourcePath(this, detail, width, 200);
				}
				// Only type "1" text goes into the share text; for example, text entries "A" and
				// "B" around a picture give "AB".
				if ("1".equals(contype)) {
					contentStr += detail;
				}
				GraphicTextMixedBean content = new GraphicTextMixedBean();
				if ("2".equals(contype)) {
					content.setContent(picUrl);
				} else {
					content.setContent(detail);
				}
				content.setContentType(contype);
				list.add(content);
			}
		}
		setListData();
	}

	/** listview 添加数据 */
	private void setListData() {
		// The adapter is created once and attached to the list; later loads hand it the same list
		// to refresh.
		if (detailsAdapter == null) {
			detailsAdapter = new GraphicTextMixedAdapter(ReadDetailActivity.this, list, imageLoader, picOptions,animateFirstListener);
			((ListView) mainListView).setAdapter(detailsAdapter);
		} else {
			detailsAdapter.updateList(list, false);
		}
	}

	/** 弹出分享框 */
	private void showSharePopupWindow() {
		// Share data is rebuilt each time from the current title, accumulated text and a target
		// URL made from type and readId.
		popupBackground.setVisibility(View.VISIBLE);
		shareDataBean.setTitle(titles);
		shareDataBean.setContent(contentStr);
		shareDataBean.setTargetUrl(Utils.getShareTargetUrl("0", type, readId));
		int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		Utils.setPopupWindowListener(new Utils.PopupWindowListener() {

			@Override
			public void myDissmiss() {
				Utils.hideKeyboard(ReadDetailActivity.this);
				popupBackground.setVisibility(View.GONE);
				sharePopupWindow = null;
			}
		});
		// The panel width is the screen width minus 20, so a 1080-pixel-wide screen gives 1060,
		// with a height of 285.
		sharePopupWindow = Utils.ShowBottomPopupWindow(this, sharePopupWindow, shareView, screenWidth - 20, 285, mainLayout);
		sharePopupWindow.setOutsideTouchable(true);
	}

	protected void onPause() {
		// Playback is stopped when the screen is left, and the list is refreshed so the adapter
		// can redraw its items.
		if (Utils.isPlaying()) {
			Utils.stop();
			if (detailsAdapter != null) {
				detailsAdapter.updateList(list, false);
			}
		}
		super.onPause();
	}

	private void backToParent() {
		xinerWindowManager.WindowBack(ReadDetailActivity.this, XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT, true);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key uses the same animated return as the title back button and consumes the
		// event.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backToParent();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void OnFailedResponse(int errorNo, String strMsg, String code) throws JSONException {
		// The code string names the request that failed; a missing network takes priority over the
		// request type and shows state 2 of the loading controller.
		if ("NetworkNotConnect".equals(strMsg)) {
			loadControlUtil.loadLayer(2);
		} else if (Constant.DNF_CODE.equals(code)) {
			handler.sendEmptyMessage(FINISH_DIALOG_MSG);
		} else if ("CommentList".equals(code)) {
			loadControlUtil.loadLayer(4);
		} else if ("SubComment".equals(code)) {
			Utils.showToast(this, strMsg);
			loadControlUtil.loadLayer(1);
		} else if ("ReadingData".equals(code)) {
			loadControlUtil.loadLayer(4);
			shareImageButton.setVisibility(View.GONE);
		} else if ("SubmitPraise".equals(code)) {
			Utils.showToast(this, strMsg);
			loadControlUtil.loadLayer(1);
		} else if ("Enshrine".equals(code) || "CancelEnshrine".equals(code)) {
			handler.sendEmptyMessage(FINISH_DIALOG_MSG);
			Utils.showToast(this, strMsg);
			loadControlUtil.loadLayer(1);
		}
	}

	/**
	 * Dispatches on the same request codes as OnFailedResponse.
	 */
	public void OnSuccessResponse(String code) throws JSONException {
		if ("CommentList".equals(code)) {
			if (getCommentModel.commentList != null && getCommentModel.commentList.size() != 0) {
				initCommentData();
			}
		} else if ("SubComment".equals(code)) {
			initComment();
			// After a successful comment the count goes up locally, so the label changes, for
			// example from "5评" to "6评".
			++commentNumber;
			commentNum.setText(commentNumber + "评");
		} else if ("ReadingData".equals(code)) {
			
			shareImageButton.setVisibility(View.VISIBLE);
			// A success with no data shows the empty state and hides sharing; otherwise setData
			// fills the screen.
			if (getReadingDataModel.dataBean == null) {
				loadControlUtil.loadLayer(5, 0, "暂无数据", "");
				shareImageButton.setVisibility(View.GONE);
			} else {
				setData();
			}
		} else if ("SubmitPraise".equals(code)) {
			// Praise adds one to the number shown on screen, so "12" becomes "13"; it relies on
			// that label holding a plain integer.
			int parise = Integer.parseInt(String.valueOf(praise_number.getText()).trim());
			String pariseNum = String.valueOf(parise + 1);
			praise_number.setText(pariseNum);
		} else if ("Enshrine".equals(code) || "CancelEnshrine".equals(code)) {// 收藏
			int reminder;
			// Both favorite and cancel successes flip the current state, change the icon and post
			// a toast through the handler, then dismiss the dialog.
			if (isEnshrined) {// 已收藏
				isEnshrined = false;
				storeImageButton.setBackgroundResource(R.drawable.collect_click_select);
				reminder = R.string.cancel_enshrine_succesed;
			} else {// 未收藏
				isEnshrined = true;
				storeImageButton.setBackgroundResource(R.drawable.enshrine_icon);
				reminder = R.string.enshrine_succesed;
			}
			Message msg = new Message();
			msg.what = FAMILY_MANAGE_ACTIVITY_JSON_FAILED_MSG;
			msg.obj = getString(reminder);
			handler.sendMessage(msg);
			handler.sendEmptyMessage(FINISH_DIALOG_MSG);
		}
	}
}
