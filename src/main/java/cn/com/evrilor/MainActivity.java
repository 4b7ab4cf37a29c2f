/*
 * Runs the app's main screen: four bottom tabs (baby, family, love-play, happy) whose content
 * areas are filled by controller objects built on each tab switch, title-bar curtains for picking
 * the current baby or family, a customisable bottom quick-entry panel and a composer for family
 * posts. The current selection lives in static Constant fields such as BID, FAMILYID and
 * TITLE_COMMON_BTN. Server replies, local caches and broadcast receivers all read and overwrite
 * those fields. A selection is therefore handled in a fixed order: it is written to Constant,
 * fetched or read from cache, copied back into Constant and SharedPreferences, and then the badges
 * and curtains are rebuilt. Network callbacks report through the handler, while other screens
 * drive this one through broadcasts handled by mBroadcastReceiver and request codes answered in
 * onActivityResult.
 */
package cn.com.evrilor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.selsabex.custom_photo_album.BucketListActivity;
import cn.com.evrilor.announcement.activity.AnnouncementActivity;
import cn.com.evrilor.apater.SelectBabyGridAdapter;
import cn.com.evrilor.apater.SelectFamilyGridAdapter;
import cn.com.evrilor.baby.activity.AllBabyActivity;
import cn.com.evrilor.baby.activity.BabyActivity;
import cn.com.evrilor.baby.activity.NobabyTipsActivity;
import cn.com.evrilor.baby.activity.WriteDiaryActivity;
import cn.com.evrilor.baby_classpackage.activity.ClassPackageActivity;
import cn.com.evrilor.baby_kindergarten.activity.ExpressMailActivity;
import cn.com.evrilor.baby_kindergarten.activity.PrivateMessageActivity;
import cn.com.evrilor.baby_mymailbox.activity.MyMailBoxActivity;
import cn.com.evrilor.data_base.BabyListDataBaseBean;
import cn.com.evrilor.data_base.BottomDataBean;
import cn.com.evrilor.data_base.DatabaseManager;
import cn.com.evrilor.data_base.DiaryListTable;
import cn.com.evrilor.data_base.FamilyListDataBaseBean;
import cn.com.evrilor.data_base.MessagePromptTable;
import cn.com.evrilor.family.activity.AddressBookActivity;
import cn.com.evrilor.family.activity.ChooseContactsActivity;
import cn.com.evrilor.family.activity.FamilyActivity;
import cn.com.evrilor.family.activity.FamilyPhotosActivity;
import cn.com.evrilor.family.activity.MicroDiaryActivity;
import cn.com.evrilor.family.activity.ReleaseeFamilyAlbumDynamicActivity;
import cn.com.evrilor.family.activity.ReleaseeFamilyTextDynamicActivity;
import cn.com.evrilor.family.activity.ToPlayActivity;
import cn.com.evrilor.happy.activity.HappyActivity;
import cn.com.evrilor.in.ActivityInterface;
import cn.com.evrilor.loveplay.activity.SuperiorProductActivity;
import cn.com.evrilor.myorder.activity.MyOrderActivity;
import cn.com.evrilor.post_manage.activity.PersonalCenterActivity;
import cn.com.evrilor.protocol.JsonReturnsResultBean;
import cn.com.evrilor.service.PushService;
import cn.com.evrilor.set_up.activity.AccountSettingActivity;
import cn.com.evrilor.utils.CacheUtil;
import cn.com.evrilor.utils.CircleImageViewOptions;
import cn.com.evrilor.utils.CommonDialog;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.ContastUtil;
import cn.com.evrilor.utils.MyProgressDialog;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.NewMsgUtil;
import cn.com.evrilor.utils.Utils;

import com.google.gson.Gson;
import com.viewpagerindicator.TabPageIndicator;
import com.minerix.xiner.album.multiplechoice.Images;
import com.minerix.xiner.bitmap.core.DisplayImageOptions;
import com.minerix.xiner.bitmap.core.ImageLoader;
import com.minerix.xiner.bitmap.core.display.FadeInBitmapDisplayer;
import com.minerix.xiner.bitmap.core.listener.ImageLoadingListener;
import com.minerix.xiner.bitmap.core.listener.PauseOnScrollListener;
import com.minerix.xiner.bitmap.core.listener.SimpleImageLoadingListener;
import com.minerix.xiner.http.AjaxCallBack;
import com.minerix.xiner.http.AjaxParams;
import com.minerix.xiner.http.XinerHttp;
import com.minerix.xiner.uibind.ViewInject;
import com.minerix.xiner.uibind.XinerActivity;
import com.minerix.xiner.window.XinerWindowManager;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 主界面Activity类，Fragment的实例化，以及全局变量的初始化
 * 
 * 做具体操作，以及数据的获取。
 * 
 */
public class MainActivity extends FragmentDatapostActivty implements ActivityInterface,
		View.OnClickListener, TextView.OnEditorActionListener {

	/**
	 * Message codes for the handler. The exit code 0 is also passed, together with the handler, to
	 * the CommonDialog that onKeyDown builds for the exit prompt.
	 */
	private static final int MAIN_ACTIVITY_EXIT_APP_MSG = 0;
	/**
	 * Codes 5 and 6 only toast. They show returnMsgStr when a parser stored one, and otherwise a
	 * fallback text, so returnMsgStr has to be set before either message is sent.
	 */
	private final int MAIN_ACTIVITY_LOGINED_MSG = 5;
	private final int ISNOT_CHANGE_FAMILY_MSG = 6;
	private final int ISOK_CHANGE_FAMILY_MSG = 7;
	private static final int SHOW_DIALOG_MSG = 1;
	private static final int FINISH_DIALOG_MSG = 2;
	/**
	 * Sent after a select-baby reply is accepted, so that setBabyData runs from the handler and
	 * not inside the HTTP callback.
	 */
	private static final int ISOK_SELECT_BABY_MSG = 4;

	// 页面回调请求码
	private final int MAIN_ACTIVITY_WRITE_GROW_DIARY_BACK_CODE = 1;
	/**
	 * Request codes form their own number space, separate from the handler codes above, so equal
	 * values such as 4 do not clash. windowIntent sets CUSTOMQUICKENTRYACTIVITY_BACK_CODE only
	 * when it is given code -1. Its result reloads the bottom slots when isSave is "1".
	 */
	private final int CUSTOMQUICKENTRYACTIVITY_BACK_CODE = 2;
	private final int RELEASE_FAMILY_DYNAMIC_BACK = 3;
	/**
	 * Camera result. The photo is looked up at imagePath, which onClick chose before launching the
	 * camera.
	 */
	private final int BACKGROUND_ACTIVITY_PHOTOGRAPH_RES = 4;
	/**
	 * Album multi-pick result. The picker returns a list of Images under "backResult" and a
	 * definition string.
	 */
	private final int BACKGROUND_ACTIVITY_PHOTIALBUM_RES = 5;
	private final int HAVE_COMMENT_CODE = 8;
	private final int HAVE_DETAIL_CODE = 9;
	private final int FUSION_WRITE_GROW_DIARY_BACK_CODE = 10;
	private final int DELETE_BACK_CODE = 11;

	/**
	 * Single HTTP client for this activity. It sends the family notify, select-baby and logout
	 * posts, and its isOnline check decides between a request and a direct cache read.
	 */
	private XinerHttp xinerHttp = new XinerHttp(this);
	/**
	 * These two buttons are bound when showContactPopupWindow injects its inflated popup view into
	 * this activity. Their click entry routes them to mainActivity like the other annotated views.
	 */
	@ViewInject(id = R.id.create_group_btn, click = "mainActivity")
	private RelativeLayout createGroupBtn;
	@ViewInject(id = R.id.address_book_btn, click = "mainActivity")
	private RelativeLayout addressBookBtn;
	/**
	 * Static copy of this activity, set in onCreate. The static hiddenTitle and the toasts shown
	 * from callbacks read it, so none of them may run before onCreate.
	 */
	private static Context context;

	/**
	 * Set by a system message that leaves exactly one baby. setBabyData then forces the baby page
	 * and title arrow visible, but only while the baby tab is active.
	 */
	private boolean isRefreshPost = false;

	private Context mcontext;

	private MyProgressDialog myProgressDialog;

	// 导航栏tab类型
	private final int BABY_ACTIVIY = 1, FAMILY_ACTIVITY = 2,
			LOVE_PLAY_ACTIVITY = 3, HAPPY_ACTIVITY = 4;
	// 记录点击的类型
	private int BOTTOM_CLICK = BABY_ACTIVIY;

	/**
	 * Spacer whose layout params FitBabypopup reads and writes back for three of its resolution
	 * keys.
	 */
	@ViewInject(id = R.id.babyRunWay_main_backgroun_kong)
	private TextView babyRunWay_main_backgroun_kong;
	@ViewInject(id = R.id.baby_linearLayout)
	private LinearLayout baby_linearLayout;
	// 全局View对象
	@ViewInject(id = R.id.top_tab)
	private static TabPageIndicator indicator;
	/**
	 * Anchor view passed to Utils when the title menu, contact and composer popups are shown.
	 */
	@ViewInject(id = R.id.main_view)
	private static RelativeLayout main_view;
	@ViewInject(id = R.id.top_popup_layout)
	private RelativeLayout top_popup_layout;
	// 获取本地存储的uid bid
	private String uid = "", bid = "";

	/**
	 * Mirror of Constant.BABYNAME, written by setBabyData.
	 */
	private String babyName = "";

	/**
	 * Compared with Constant.BID at the end of initNumber and cleared there when the two match.
	 */
	private String serviceBid = "";

	/**
	 * Popup currently shown from the title bar, either the menu or the contacts popup.
	 * dismissPopwindow and the dismiss listeners reset it to null, so the next show starts from
	 * null.
	 */
	private PopupWindow popupWindow;

	/**
	 * Manage count cached by getManageNum and reused for the badge inside showTitlePopupWindow. It
	 * stays 0 until getManageNum first runs in mode 1 on the baby tab.
	 */
	private int manageNum = 0;

	/**
	 * Read from the launching intent by getFormData, with "" for any missing value. A non-empty
	 * form makes judgeJustPage open the family tab, and it makes setBabyData and setFamilyData
	 * title the screen with the family name.
	 */
	private String form, haveBabyStatus, nameStr;

	/**
	 * Tab controllers. Each one is replaced by a new instance when its tab is entered;
	 * babyActivity is rebuilt inside isBinding_kindergartenJust. Code that holds an older
	 * reference is therefore left pointing at a controller no longer on screen.
	 */
	private BabyActivity babyActivity;
	private FamilyActivity familyActivity;
	private SuperiorProductActivity lovePlayActivity;
	private HappyActivity happyActivity;

	// 屏幕分辨率
	private int result_resolution = 0;
	// 屏幕比例
	private float fsize = 0;

	/**
	 * Bottom composer popup for family posts. Its dismiss listener sets it back to null.
	 */
	private PopupWindow releaseFamilyDynamicPopupWindow;

	// 定位右上角按钮
	@ViewInject(id = R.id.title_right_imageButton, click = "mainActivity")
	private ImageButton title_right_imageButton;

	/**
	 * Copy of Constant.GARDENID, made in setBabyData.
	 */
	private String nurseryid;// 全局变量
	/**
	 * Set by isBinding_kindergartenJust from Constant.NURSER_STATUS: "0" gives 0, "1" gives 1 and
	 * "-1" gives -1. The value is passed to the new BabyActivity.
	 */
	private int isBindingKindergarten;// 是否绑定了幼儿园 服务器属性： 0 : 未绑定幼儿园 1 ：已经绑定

	private LayoutInflater inflater;

	@ViewInject(id = R.id.custom_text, click = "mainActivity")
	private MyTextView custom_text;

	/**
	 * Inflated and injected on the first contacts popup, then reused on later shows.
	 */
	private View groupContactView;

	// 定位相关popupwindow位置
	@ViewInject(id = R.id.shortcut_button_layout, click = "mainActivity")
	private RelativeLayout shortcut_button_layout;
	@ViewInject(id = R.id.bootom_popup_layout, click = "mainActivity")
	private RelativeLayout bootom_popup_layout;
	@ViewInject(id = R.id.bottom_shadow, click = "mainActivity")
	private LinearLayout bottom_shadow;
	// 一个小+号
	@ViewInject(id = R.id.cross_image)
	private ImageView cross_image;

	// 背景白色
	@ViewInject(id = R.id.bottom_bg, click = "mainActivity")
	private LinearLayout bottom_bg;
	// 弹出窗口状态码
	private boolean areButtonsShowing;
	/**
	 * Loaded in initbBottomView. The in animation rotates the cross when the bottom panel opens
	 * and the out animation rotates it back when the panel closes.
	 */
	private Animation rotateStoryAddButtonIn;
	private Animation rotateStoryAddButtonOut;

	/**
	 * Created in onCreate before initData, because getFormData reads the launch extras through it.
	 */
	private XinerWindowManager xinerWindowManager;
	// 保存跳转需要的值
	private Map<String, Object> intentMap = new HashMap<String, Object>();

	// 幼儿园底部控件定位
	@ViewInject(id = R.id.quick_layout_one)
	private RelativeLayout quick_layout_one;
	@ViewInject(id = R.id.quick_layout_two)
	RelativeLayout quick_layout_two;
	@ViewInject(id = R.id.quick_layout_three)
	private RelativeLayout quick_layout_three;
	@ViewInject(id = R.id.quick_layout_four)
	private RelativeLayout quick_layout_four;
	@ViewInject(id = R.id.quick_layout_five)
	private RelativeLayout quick_layout_five;
	@ViewInject(id = R.id.quick_layout_six)
	private RelativeLayout quick_layout_six;
	@ViewInject(id = R.id.quick_layout_seven)
	private RelativeLayout quick_layout_seven;
	@ViewInject(id = R.id.quick_layout_eight)
	private RelativeLayout quick_layout_eight;

	// 幼儿园底部控件
	@ViewInject(id = R.id.quick_btn_two_layout)
	private LinearLayout quick_btn_two_layout;
	@ViewInject(id = R.id.quick_btn_one, click = "mainActivity")
	private ImageButton quick_btn_one;
	@ViewInject(id = R.id.quick_btn_two, click = "mainActivity")
	private ImageButton quick_btn_two;
	@ViewInject(id = R.id.quick_btn_three, click = "mainActivity")
	private ImageButton quick_btn_three;
	@ViewInject(id = R.id.quick_btn_four, click = "mainActivity")
	private ImageButton quick_btn_four;
	@ViewInject(id = R.id.quick_btn_five, click = "mainActivity")
	private ImageButton quick_btn_five;
	@ViewInject(id = R.id.quick_btn_six, click = "mainActivity")
	private ImageButton quick_btn_six;
	@ViewInject(id = R.id.quick_btn_seven, click = "mainActivity")
	private ImageButton quick_btn_seven;
	@ViewInject(id = R.id.quick_btn_eight, click = "mainActivity")
	private ImageButton quick_btn_eight;

	// 幼儿园底部导航文字
	@ViewInject(id = R.id.quick_text_one)
	private MyTextView quick_text_one;
	@ViewInject(id = R.id.quick_text_two)
	private MyTextView quick_text_two;
	@ViewInject(id = R.id.quick_text_three)
	private MyTextView quick_text_three;
	@ViewInject(id = R.id.quick_text_four)
	private MyTextView quick_text_four;
	@ViewInject(id = R.id.quick_text_five)
	private MyTextView quick_text_five;
	@ViewInject(id = R.id.quick_text_six)
	private MyTextView quick_text_six;
	@ViewInject(id = R.id.quick_text_seven)
	private MyTextView quick_text_seven;
	@ViewInject(id = R.id.quick_text_eight)
	private MyTextView quick_text_eight;

	/**
	 * Keys of each baby curtain row: id, name, avatar URL and a "0"/"1" unread flag. The same
	 * array is handed to the adapter, so the order must not change.
	 */
	private String[] selectBabyArray = { "bid", "bname", "bimg", "msgPrompt" };
	/**
	 * Records whether the baby curtain is open. clearBabyAnimation decides its direction from this
	 * flag, so every path that hides the curtain also resets it to false.
	 */
	private boolean isShowForBaby;

	/**
	 * Rows of the baby curtain. getAllBabyData rebuilds them from the cache with status "1" babies
	 * only.
	 */
	private List<Map<String, Object>> selectBabyListItem = new ArrayList<Map<String, Object>>();
	@ViewInject(id = R.id.baby_list_gridView)
	private GridView baby_list_gridView;

	@ViewInject(id = R.id.select_baby_backBtn, click = "mainActivity")
	private RelativeLayout select_baby_backBtn;
	@ViewInject(id = R.id.selete_baby_shadow, click = "mainActivity")
	private LinearLayout selete_baby_shadow;
	// 家庭选择tap对象
	@ViewInject(id = R.id.selete_family_shadow, click = "mainActivity")
	private LinearLayout selete_family_shadow;
	@ViewInject(id = R.id.select_family_backBtn, click = "mainActivity")
	private RelativeLayout select_family_backBtn;

	/**
	 * Built once by initSelectBabyCurtainView. Setting it to null makes the next call create a new
	 * adapter and a new item listener.
	 */
	private SelectBabyGridAdapter selectBabyGridAdapter;

	@ViewInject(id = R.id.family_relativeLayout)
	private RelativeLayout family_relativeLayout;

	@ViewInject(id = R.id.loveplay_relativeLayout)
	private RelativeLayout loveplay_relativeLayout;

	@ViewInject(id = R.id.happy_relativeLayout)
	private RelativeLayout happy_relativeLayout;

	@ViewInject(id = R.id.nobaby_linearLayout)
	private LinearLayout nobaby_linearLayout;

	/**
	 * Family-curtain counterpart of isShowForBaby.
	 */
	private boolean isShow;

	/**
	 * True while the search bar is open. IntoBaby and the UPDATA_MAIN_UI broadcast then call
	 * saveSearchState to restore the search bar instead of showing the default buttons.
	 */
	private boolean isSearchShow = false;

	/**
	 * Text that cancelSearch saves just before it clears the box; saveSearchState puts it back.
	 */
	private String searchStr = "";

	/**
	 * Created on the first no-baby path and reused after that. onDestroy tells it to unregister
	 * its receiver.
	 */
	private NobabyTipsActivity nobabyTipsActivity;

	/**
	 * Quick-entry rows for the current uid. Row i drives bottom slot i, and its location code
	 * picks the feature, with -1 meaning the add button.
	 */
	private List<BottomDataBean> locationList = new ArrayList<BottomDataBean>();

	/**
	 * Database that stores the bottom quick-entry rows.
	 */
	private DatabaseManager bottomDatabase;

	/**
	 * Set by the group and chat broadcasts. onRestart rebroadcasts the chat change while this is
	 * true.
	 */
	private boolean isGroupChange = false;
	/**
	 * Source of unread counts and of the per-baby and per-family prompt flags. Mode "1" addresses
	 * babies and mode "2" addresses families throughout this class.
	 */
	private NewMsgUtil newMsgUtil;

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Scroll-pause settings for the two curtain grids. They are saved and restored across
	 * recreation and applied in onResume.
	 */
	protected boolean pauseOnScroll = false;
	protected boolean pauseOnFling = true;
	/**
	 * One shared listener, so each avatar URL fades in only on its first display.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private DisplayImageOptions babyOptions;

	@ViewInject(id = R.id.family_image)
	private ImageView family_image;

	@ViewInject(id = R.id.family_tab_text)
	private MyTextView family_tab_text;

	// 数据管理相关对象
	private CacheUtil cacheUtilBaby;
	/**
	 * Cache reader for family rows, built in onCreate next to cacheUtilBaby.
	 */
	private CacheUtil cacheUtilFamily;
	// 数据加载线程对象
	private ContastUtil contastUtil;

	/**
	 * Family avatar options, set in initView together with babyOptions.
	 */
	private DisplayImageOptions familyOptions;
	/**
	 * Set when a baby is picked from the curtain. The next cancelSearch consumes it and hides the
	 * search icon instead of showing it.
	 */
	private boolean isUpdataBaby;
	/**
	 * Set when a family is picked or replaced. setFamilyData consumes it once the family is
	 * applied and then opens the family tab.
	 */
	private boolean isSeleteFamily;

	@ViewInject(id = R.id.title_down_imageButton, click = "mainActivity")
	private ImageButton title_down_imageButton;
	@ViewInject(id = R.id.title_right_textButton, click = "mainActivity")
	private MyTextView title_right_textButton;

	@ViewInject(id = R.id.search_editText)
	private EditText searchBox;
	@ViewInject(id = R.id.search_editText_layout)
	private RelativeLayout search_editText_layout;

	@ViewInject(id = R.id.search_button, click = "mainActivity")
	private MyTextView affirmSearch;
	@ViewInject(id = R.id.baby_tab_button, click = "mainActivity")
	private RelativeLayout baby_tab_button;
	@ViewInject(id = R.id.family_button, click = "mainActivity")
	private RelativeLayout family_button;
	@ViewInject(id = R.id.love_play_button, click = "mainActivity")
	private RelativeLayout love_play_button;
	@ViewInject(id = R.id.love_play_image)
	private ImageView love_play_image;
	@ViewInject(id = R.id.love_play_text)
	private MyTextView love_play_text;

	@ViewInject(id = R.id.happy_button, click = "mainActivity")
	private RelativeLayout happy_button;

	// 幼儿园底部控件
	@ViewInject(id = R.id.baby_tab_image)
	private ImageView baby_tab_image;
	@ViewInject(id = R.id.baby_tab_text)
	private MyTextView baby_tab_text;
	@ViewInject(id = R.id.brandsquare_title_layout)
	private RelativeLayout brandsquare_title;

	// 宝宝选择弹出层
	@ViewInject(id = R.id.top_babypopup_layout)
	private RelativeLayout top_babypopup_layout;

	// search 定位
	@ViewInject(id = R.id.main_search_layout)
	private RelativeLayout mainSearchLayout;

	/**
	 * Dimming layer shown behind the composer popup. The show_hide_main_background broadcast also
	 * toggles it.
	 */
	@ViewInject(id = R.id.bottom_shadow_bottom, click = "mainActivity")
	private LinearLayout bottom_shadow_bottom;
	// 是否退出应用
	private static boolean bExitApp;

	@ViewInject(id = R.id.search_background, click = "mainActivity")
	private LinearLayout searchBackground;

	// title右侧按钮状态显示 向前
	@ViewInject(id = R.id.title_right_before_imageButton, click = "mainActivity")
	private ImageButton title_right_before_imageButton;

	@ViewInject(id = R.id.baby_message_prompt_image)
	private ImageView babyPromptImg;
	@ViewInject(id = R.id.family_message_prompt_image)
	private ImageView familyPromptImg;

	@ViewInject(id = R.id.happy_image)
	private ImageView happy_image;

	@ViewInject(id = R.id.happy_text)
	private MyTextView happy_text;

	@ViewInject(id = R.id.happy_message_prompt_image)
	private ImageView happyPromptImage;

	private int copy_controlRightImg;

	/**
	 * Contacts and push timer, started on initData's normal path and cancelled in onDestroy.
	 */
	private Timer timer;

	/**
	 * Non-empty when the screen was launched from payment. initData then clears it and opens the
	 * love-play tab directly.
	 */
	private String fromPayment;

	@ViewInject(id = R.id.name_title_main_textView, click = "mainActivity")
	private MyTextView title_name_text;
	@ViewInject(id = R.id.title_right_num)
	private MyTextView titleRightNum;

	/**
	 * Last server message stored by the JSON parsers, read by the handler's toasts.
	 */
	private String returnMsgStr;

	protected CircleImageViewOptions circleImageViewOptions = CircleImageViewOptions.getInstance();
	/**
	 * Images queued for a family album post, each a map with the path under "image". The queue is
	 * trimmed back to five entries.
	 */
	private List<Map<String, Object>> allImageListViewItem = new ArrayList<Map<String, Object>>();
	private String[] imageInfoArray = { "image" };
	/**
	 * Path the camera is told to write to. onSaveInstanceState saves it, so the camera result can
	 * still find the file after the activity is recreated.
	 */
	private String imagePath = "";
	/**
	 * 1 for standard and 2 for high quality. The album picker sets it, and the camera path resets
	 * it to 1.
	 */
	private int imageDefinition = 1;
	/**
	 * Reused bean that getBottomDate fills and saves when it seeds default quick-entry rows.
	 */
	private BottomDataBean bottomDataBean = new BottomDataBean();

	/**
	 * Family curtain rows keyed by familyKey, holding status "1" families only.
	 */
	private List<Map<String, Object>> familyList = new ArrayList<Map<String, Object>>();
	private String[] familyKey = { "fid", "fname", "icon", "msgPrompt" };

	/**
	 * Carries UI work from HTTP callbacks, a background thread and the exit dialog to the thread
	 * that created the handler. Because the field is initialised with the activity, that is the
	 * main thread. Its cases show or dismiss the progress dialog, toast for expired sessions and
	 * failed family changes, apply a selected baby, and exit.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MAIN_ACTIVITY_EXIT_APP_MSG:
				// Logout runs only when Constant.UID is "1". Online, it sends the logout request
				// and also clears local data at once; offline, it only clears. The push service is
				// stopped on both paths before the exit broadcast.
				if (Constant.UID.equals("1")) {
					if (xinerHttp.isOnline(MainActivity.this)) {
						logout();
						Utils.ClearAllData(MainActivity.this);
						PushService.actionStop(context);
					} else {
						Utils.ClearAllData(MainActivity.this);
						PushService.actionStop(context);
					}
				}
				// 发送退出应用程序广播
				Intent mainIntent = new Intent();
				mainIntent.setAction(Constant.MAIN_ACTIVITY_EXIT_ACTION);
				sendBroadcast(mainIntent);
				break;
			case SHOW_DIALOG_MSG:
				// 显示dialog
				if (myProgressDialog == null) {
					myProgressDialog = new MyProgressDialog(MainActivity.this, true);
				}
				myProgressDialog.show();
				break;
			case FINISH_DIALOG_MSG:
				// The guard ignores a finish message that arrives when no dialog is shown, such as
				// a second one.
				if (myProgressDialog != null && myProgressDialog.isShowing()) {
					myProgressDialog.dismiss();
				}
				break;
			case ISOK_SELECT_BABY_MSG:
				setBabyData();
				break;
			case MAIN_ACTIVITY_LOGINED_MSG:
				if (!TextUtils.isEmpty(returnMsgStr)) {
					Utils.showToast(context, returnMsgStr);
				} else {
					Utils.showToast(context, R.string.logindateStr);
				}
				break;
			case ISNOT_CHANGE_FAMILY_MSG:
				if (!TextUtils.isEmpty(returnMsgStr)) {
					Utils.showToast(context, returnMsgStr);
				} else {
					Utils.showToast(context, "更换失败");
				}
				break;
			default:
				break;
			}
		}
	};

	@ViewInject(id = R.id.family_list_gridView)
	private GridView family_list_gridView;
	private SelectFamilyGridAdapter selectFamilyGridAdapter;

	/**
	 * Called once from onCreate. A payment launch clears fromPayment and goes straight to the
	 * love-play tab, skipping the quick entries, the contacts timer and family loading. Otherwise
	 * those three run first and judgeJustPage chooses the page last, so familyList is already
	 * built before a form-driven switch to the family tab.
	 */
	@Override
	public void initData() {
		getFormData();
		if (TextUtils.isEmpty(fromPayment)) {
			findBottomData();
			contactsTimerTask();
			initFamilyData();
			judgeJustPage();
		} else {
			fromPayment = "";
			IntoPayment();
		}
	}

	/**
	 * With Constant.ISHAVEBABY equal to "1" it shows the baby page, runs initView and loads baby
	 * data. Otherwise it shows the no-baby tips with a fixed title and the menu button. initView
	 * runs only in the first branch, so result_resolution and the avatar options are set only when
	 * a baby exists. A non-empty form then switches to the family tab on either path. The
	 * REFRESH_DATA broadcast re-runs this method.
	 */
	private void judgeJustPage() {
		if ("1".equals(Constant.ISHAVEBABY)) {
			title_name_text.setVisibility(View.VISIBLE);
			nobaby_linearLayout.setVisibility(View.GONE);
			Constant.TITLE_COMMON_BTN = 1;
			// 进入幼园
			initView();
			// 初始化数据
			initBabyData();
		} else {
			baby_linearLayout.setVisibility(View.GONE);
			nobaby_linearLayout.setVisibility(View.VISIBLE);
			if (nobabyTipsActivity == null) {
				nobabyTipsActivity = new NobabyTipsActivity(this, nobaby_linearLayout, haveBabyStatus, nameStr);
			}

			title_name_text.setVisibility(View.VISIBLE);
			title_name_text.setText("宝宝邮局");
			Constant.TITLE_COMMON_BTN = 1;
			title_right_imageButton.setVisibility(View.VISIBLE);
			title_right_imageButton.setBackgroundResource(R.drawable.home_page_menu_click_file);
		}
		if (!TextUtils.isEmpty(form)) {
			/**
			 * 成长轴进入家庭动态
			 * 
			 * */
			IntoFamily();
		}
	}

	/**
	 * Copies the launch extras into fields, using "" for any missing or empty value. A bid extra
	 * also overwrites Constant.BID; without one, the global keeps whatever value it held before.
	 * The watcher colours the search box border grey just before an edit and orange during and
	 * after it.
	 */
	private void getFormData() {
		Map<String, Object> map = xinerWindowManager.getIntentParam(this);
		if (!TextUtils.isEmpty((String) map.get("form"))) {
			form = (String) map.get("form");
		} else {
			form = "";
		}

		if (!TextUtils.isEmpty((String) map.get("fromPayment"))) {
			fromPayment = (String) map.get("fromPayment");
		} else {
			fromPayment = "";
		}

		if (!TextUtils.isEmpty((String) map.get("haveBabyStatus"))) {
			haveBabyStatus = (String) map.get("haveBabyStatus");
		} else {
			haveBabyStatus = "";
		}
		if (!TextUtils.isEmpty((String) map.get("nameStr"))) {
			nameStr = (String) map.get("nameStr");
		} else {
			nameStr = "";
		}
		if (!TextUtils.isEmpty((String) map.get("bid"))) {
			Constant.BID = bid = (String) map.get("bid");
		} else {
			bid = "";
		}

		searchBox.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
				search_editText_layout.setBackgroundResource(R.drawable.edit_bg_orange);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
				search_editText_layout.setBackgroundResource(R.drawable.edit_bg_grey);
			}

			@Override
			public void afterTextChanged(Editable s) {
				search_editText_layout.setBackgroundResource(R.drawable.edit_bg_orange);
			}
		});
	}

	private void initFamilyData() {
		getSeleteFamilyData();
		getAllFamilyData();
	}

	// 切换被选中的家庭
	private void getSeleteFamilyData() {
		// Nothing happens without a current family id. Online, the server is notified first and
		// the cached row is applied in the success callback. Offline, the cached row is applied at
		// once.
		if (!TextUtils.isEmpty(Constant.FAMILYID)) {
			if (xinerHttp.isOnline(this)) {
				getFamilyData();
			} else {
				setFamilyData();
			}
		}
	}

	/**
	 * Finds the cached row for Constant.FAMILYID, copies its fields into Constant and saves fid
	 * and the family box number to "user_data". With no matching row the globals keep their
	 * values, but the rest still runs. A pending isSeleteFamily opens the family tab once, and the
	 * curtain flags are refreshed last.
	 */
	private void setFamilyData() {
		String where = "fid=" + Utils.quote(Constant.FAMILYID);
		FamilyListDataBaseBean familyListDataBaseBean = new FamilyListDataBaseBean();
		@SuppressWarnings("unchecked")
		List<FamilyListDataBaseBean> list = (List<FamilyListDataBaseBean>) cacheUtilFamily.getCacheForWhere(FamilyListDataBaseBean.class, familyListDataBaseBean, where);
		if (list != null && list.size() > 0) {
			Constant.FAMILYID = list.get(0).getFid();
			Constant.FAMILY_STATUS = list.get(0).getStatus();
			Constant.FAMILY_CREATE_ID = list.get(0).getCid();
			Constant.FAMILY_ICON = list.get(0).getIcon();
			Constant.FAMILYBOXNUMBER = list.get(0).getFanilynum();
			Constant.FAMILY_NAME = list.get(0).getName();
			Constant.FAMILY_PIC = list.get(0).getAttachment();
			SharedPreferences userInfoShare = getSharedPreferences(
					"user_data", Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor = userInfoShare.edit();
			editor.putString("fid", Constant.FAMILYID);
			editor.putString("fnum", Constant.FAMILYBOXNUMBER);
			editor.commit();
		}
		if (!TextUtils.isEmpty(form)) {
			title_name_text.setText(Constant.FAMILY_NAME);
		}
		if (isSeleteFamily) {
			isSeleteFamily = false;
			IntoFamily();
		}
		rePromptFamilyList();
	}

	// 根据家庭id初始化所有数据
	private void getFamilyData() {
		// 显示等待进度条
		handler.sendEmptyMessage(SHOW_DIALOG_MSG);

		// Shows the progress dialog, then posts the current fid to m=users&a=notify. A failure
		// toasts the error. A reply is applied through setFamilyData only when analyticJsonData
		// accepts it; otherwise ISNOT_CHANGE_FAMILY_MSG toasts. The dialog is hidden on every
		// outcome.
		AjaxParams params = new AjaxParams();
		params.put(Constant.ACCESSTOKEN, Constant.KEY);
		params.put("fid", Constant.FAMILYID);
		String url = Constant.HEADQUARTERS_INTERFACE + "m=users&a=notify";
		xinerHttp.post(url, params, new AjaxCallBack<String>() {
			@Override
			public void onFailure(Throwable t, int errorNo,
					String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Utils.requestFailedToast(context, strMsg);
				// 隐藏等待进度条
				handler.sendEmptyMessage(FINISH_DIALOG_MSG);
			}

			@Override
			public void onSuccess(String json) {
				if (!analyticJsonData(json)) {
					// 更换失败
					handler.sendEmptyMessage(ISNOT_CHANGE_FAMILY_MSG);
				} else {
					// 家庭数据发生改变
					setFamilyData();
				}
				// 隐藏等待进度条
				handler.sendEmptyMessage(FINISH_DIALOG_MSG);
			}
		});
	}

	/**
	 * Shared by analyticJsonData and releaseSelectBaby; each call replaces it with the newest
	 * parsed reply.
	 */
	private JsonReturnsResultBean resultBean = new JsonReturnsResultBean();

	/**
	 * json转classBean的通用方法
	 */
	protected boolean analyticJsonData(String json) {
		// Status "101" stores the server message, queues its toast, calls Utils.userLogined and
		// returns false. Status "1" returns true. Any other status returns false and keeps the
		// message for the caller's toast. A null parse result or any exception also returns false.
		boolean result = false;
		try {
			Gson gson = new Gson();
			resultBean = gson.fromJson(json,
					JsonReturnsResultBean.class);
			if (resultBean != null) {
				if ("101".equals(resultBean.getStatus())) {
					// 数据过期,退出
					returnMsgStr = resultBean.getMsg();
					handler.sendEmptyMessage(MAIN_ACTIVITY_LOGINED_MSG);
					Utils.userLogined(context);
				} else if ("1".equals(resultBean.getStatus())) {
					result = true;
				} else {
					result = false;
					returnMsgStr = resultBean.getMsg();
				}

			}
		} catch (Exception e) {
			e.fillInStackTrace();
			result = false;
		}
		return result;
	}

	/**
	 * Rebuilds familyList from the family cache in cache order. Only status "1" rows are kept,
	 * each with its stored prompt flag from newMsgUtil. A null or empty cache leaves the list
	 * empty, and the curtain is refreshed in every case.
	 */
	private void getAllFamilyData() {
		if (familyList != null) {
			familyList.clear();
		}
		FamilyListDataBaseBean familyListDataBaseBean = new FamilyListDataBaseBean();
		@SuppressWarnings("unchecked")
		List<FamilyListDataBaseBean> list = (List<FamilyListDataBaseBean>) cacheUtilFamily.getCache(FamilyListDataBaseBean.class, familyListDataBaseBean);
		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				String fid = list.get(i).getFid();
				String fname = list.get(i).getName();
				String status = list.get(i).getStatus();
				String icon = list.get(i).getIcon();

				Map<String, Object> map = new HashMap<String, Object>();
				if ("1".equals(status)) {
					String prompt = newMsgUtil.getBFCurPrompt(fid, "2");
					map.put(familyKey[0], fid);
					map.put(familyKey[1], fname);
					map.put(familyKey[2], icon);
					map.put(familyKey[3], prompt);
					familyList.add(map);
				}
			}
		}
		// 初始化家庭列表
		initFamilyCurtain();
	}

	// 初始化控件UI
	@Override
	public void initView() {

		// Stores the screen width times height as a resolution key; for example 720 × 1280 =
		// 921600, which initCurtainViewLocation matches. It then resets the title buttons for the
		// baby tab and loads the two fonts into Constant statics only once. A failed load leaves
		// them null, and the search box then keeps its default typeface. Finally it builds the
		// round avatar options.
		Utils.getResolution(this);
		result_resolution = Constant.WIDTH * Constant.HEIGHT;

		/**
		 * 根據分辨率定位popup和底部佈局
		 * 
		 */
		FitBabypopup();

		DisplayMetrics dm = new DisplayMetrics();
		dm = getResources().getDisplayMetrics();
		double x = Math.pow(dm.widthPixels, 2);
		double y = Math.pow(dm.heightPixels, 2);
		double diagonalPixels = Math.sqrt(x + y);
		double screenSize = diagonalPixels / (160 * dm.density);// 屏幕尺寸

		title_down_imageButton.setVisibility(View.VISIBLE);
		title_right_imageButton.setVisibility(View.VISIBLE);
		title_right_imageButton.setBackgroundResource(R.drawable.home_page_menu_click_file);
		title_right_before_imageButton.setBackgroundResource(R.drawable.search_btn_selector);
		title_right_before_imageButton.setVisibility(View.INVISIBLE);

		// 幼儿园按钮的背景图
		baby_tab_image.setBackgroundResource(R.drawable.baby_tab_pressed);
		if (Constant.CHINESESIMPLIFIED == null) {
			try {
				String fontPath = "fonts/FZXTJW.TTF";
				Constant.CHINESESIMPLIFIED = Typeface.createFromAsset(getAssets(), fontPath);
				fontPath = "fonts/FZHTJW.TTF";
				Constant.ENGLISHSIMPLIFIED = Typeface.createFromAsset(getAssets(), fontPath);
			} catch (Exception e) {
			}
		}
		if (Constant.CHINESESIMPLIFIED != null) {
			searchBox.setTypeface(Constant.CHINESESIMPLIFIED);
		}
		searchBox.setOnEditorActionListener(this);
		// 头像显示设置
		babyOptions = circleImageViewOptions.getOptionsHead(true);
		familyOptions = circleImageViewOptions.getOptionsFamilyHead(true);
	}

	/**
	 * Loads the quick-entry rows for Constant.UID. When there are none, it saves the shared bean
	 * twice, first with location 13 and then with -1, and reads the rows back. Example: if rows 13
	 * and -1 come back, the second button row stays hidden because it needs more than four rows.
	 * custom_text stays hidden because it needs at least eight rows with a non-add last one. Slot
	 * 0 shows personal center and slot 1 shows the add button.
	 */
	private void getBottomDate() {
		String where = "uid=" + Utils.quote(Constant.UID);
		locationList = bottomDatabase.getBDBObj().findAllByWhere(
				BottomDataBean.class, where);
		if (locationList == null || locationList.size() <= 0) {
			for (int i = 0; i < 2; i++) {
				switch (i) {
				case 0:
					bottomDataBean.setLocation(13);
					bottomDataBean.setUid(Constant.UID);
					break;
				case 1:
					bottomDataBean.setLocation(-1);
					bottomDataBean.setUid(Constant.UID);
					break;
				default:
					break;
				}
				bottomDataBean.setUid(Constant.UID);
				bottomDatabase.getBDBObj().save(bottomDataBean);
			}
			locationList = bottomDatabase.getBDBObj().findAllByWhere(BottomDataBean.class, where);
		}
		if (locationList.size() > 4) {
			quick_btn_two_layout.setVisibility(View.VISIBLE);
		} else {
			quick_btn_two_layout.setVisibility(View.GONE);
		}

		if (locationList.size() >= 8 && -1 != locationList.get(locationList.size() - 1).getLocation()) {
			custom_text.setVisibility(View.VISIBLE);
		} else {
			custom_text.setVisibility(View.INVISIBLE);
		}

		for (int i = 0; i < locationList.size(); i++) {
			addBottomData(i, locationList.get(i).getLocation());
		}
	}

	// 根据分辨率调整顶部布局
	private void FitBabypopup() {
		// Keyed on result_resolution, so initView has to compute it first. Every branch sets fsize
		// to 46, and the three smallest resolutions write the spacer's current layout params back
		// onto it.
		switch (result_resolution) {
		case 384000:// 480X800
			fsize = 46.0f;
			LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) babyRunWay_main_backgroun_kong.getLayoutParams();
			babyRunWay_main_backgroun_kong.setLayoutParams(p);
			break;
		case 409920:// 480X854
			fsize = 46.0f;
			p = (LinearLayout.LayoutParams) babyRunWay_main_backgroun_kong.getLayoutParams();
			babyRunWay_main_backgroun_kong.setLayoutParams(p);
			break;
		case 518400:// 540X960
			fsize = 46.0f;
			p = (LinearLayout.LayoutParams) babyRunWay_main_backgroun_kong.getLayoutParams();
			babyRunWay_main_backgroun_kong.setLayoutParams(p);
			break;
		case 1024000:// 800X1280
			fsize = 46.0f;
			break;
		case 2073600:// 1080X1920
			fsize = 46.0f;
			break;
		default:
			fsize = 46.0f;
			break;
		}
	}

	/**
	 * When the bottom panel is closed, this opens it with a fade, a slide and the cross rotation.
	 * When it is open, goneBottomLayer closes it and launches goalClass after the exit animation.
	 * The flag flips on both paths, so code that hides the panel by itself must flip it too, as
	 * bottomLayoutClick does. Code -2 comes from a tap on the background and from the back key.
	 */
	private void toggleComposerButtons(int code, Class<?> goalClass) {
		if (!areButtonsShowing) {
			// 获取在从透明度从0到1开始开始执行操作的动画
			Animation fadeIn = AnimationUtils.loadAnimation(
					this, R.anim.button_alpha_fade_in);
			bottom_bg.setAnimation(fadeIn);
			bottom_bg.setVisibility(View.VISIBLE);
			// 获得Y轴方向上的平移动画
			Animation viewEnter = AnimationUtils.loadAnimation(
					this, R.anim.dialog_enter);
			bootom_popup_layout.setAnimation(viewEnter);
			bootom_popup_layout.setVisibility(View.VISIBLE);
			// 添加动画对象
			cross_image.startAnimation(rotateStoryAddButtonIn);
		} else {
			goneBottomLayer(code, goalClass);
		}
		areButtonsShowing = !areButtonsShowing;
	}

	/**
	 * initbBottomView hides all eight slots and loads the animations before getBottomDate reveals
	 * only the slots that have rows; the reverse order would leave stale slots visible.
	 */
	private void findBottomData() {
		initbBottomView();
		getBottomDate();
	}

	/**
	 * Paints slot position (0–7) with the icon and label for location code mun. Code -1 is the add
	 * button with no label, and codes 0–13 are features. The slot is made visible even for an
	 * unknown code, which keeps its previous look. Example: position 0 with mun 13 shows the
	 * personal center icon. A position outside 0–7 changes nothing.
	 */
	private void addBottomData(int position, int mun) {
		switch (position) {
		case 0:
			switch (mun) {
			case -1:
				quick_btn_one.setBackgroundResource(R.drawable.main_bottom_add_click_file);
				quick_text_one.setText("");
				break;
			case 0:
				quick_btn_one.setBackgroundResource(R.drawable.direct_messages_click_file);
				quick_text_one.setText(R.string.direct_messagesStr);
				break;
			case 1:
				quick_btn_one.setBackgroundResource(R.drawable.express_mail_bottombtn_click_file);
				quick_text_one.setText(R.string.express_mailStr);
				break;
			case 2:
				quick_btn_one.setBackgroundResource(R.drawable.today_recipe_btn_click_file);
				quick_text_one.setText(R.string.todayRecipe_title_textStr);
				break;
			case 3:
				quick_btn_one.setBackgroundResource(R.drawable.registered_mail_btn_click_file);
				quick_text_one.setText(R.string.registered_mail_Str);
				break;
			case 4:
				quick_btn_one.setBackgroundResource(R.drawable.class_diary_btn_click_file);
				quick_text_one.setText(R.string.class_diary_Str);
				break;
			case 5:
				quick_btn_one.setBackgroundResource(R.drawable.class_photo_btn_off);
				quick_text_one.setText(R.string.class_photo_Str);
				break;
			case 6:
				quick_btn_one.setBackgroundResource(R.drawable.curriculum_btn_click_file);
				quick_text_one.setText(R.string.curriculum_Str);
				break;
			case 7:
				quick_btn_one.setBackgroundResource(R.drawable.parents_accompany_btn_click_file);
				quick_text_one.setText(R.string.parents_accompany_Str);
				break;
			case 8:
				quick_btn_one.setBackgroundResource(R.drawable.to_play_btn_click_file);
				quick_text_one.setText(R.string.toplay_Str);
				break;
			case 9:
				quick_btn_one.setBackgroundResource(R.drawable.historical_records_btn_click_file);
				quick_text_one.setText(R.string.historical_records_Str);
				break;
			case 10:
				quick_btn_one.setBackgroundResource(R.drawable.family_photo_btn_click_file);
				quick_text_one.setText(R.string.family_photo_Str);
				break;
			case 11:
				quick_btn_one.setBackgroundResource(R.drawable.share_to_family_dynamic_select);
				quick_text_one.setText(R.string.share_to_family_dynamic_str);
				break;
			case 12:
				quick_btn_one.setBackgroundResource(R.drawable.class_diary_btn_click_file);
				quick_text_one.setText(R.string.growth_diary_Str);
				break;
			case 13:
				quick_btn_one.setBackgroundResource(R.drawable.header_click_file);
				quick_text_one.setText(R.string.personal_centerStr);
				break;
			default:
				break;
			}
			quick_layout_one.setVisibility(View.VISIBLE);
			break;
		case 1:
			switch (mun) {
			case -1:
				quick_btn_two.setBackgroundResource(R.drawable.main_bottom_add_click_file);
				quick_text_two.setText("");
				break;
			case 0:
				quick_btn_two.setBackgroundResource(R.drawable.direct_messages_click_file);
				quick_text_two.setText(R.string.direct_messagesStr);
				break;
			case 1:
				quick_btn_two.setBackgroundResource(R.drawable.express_mail_bottombtn_click_file);
				quick_text_two.setText(R.string.express_mailStr);
				break;
			case 2:
				quick_btn_two.setBackgroundResource(R.drawable.today_recipe_btn_click_file);
				quick_text_two.setText(R.string.todayRecipe_title_textStr);
				break;
			case 3:
				quick_btn_two.setBackgroundResource(R.drawable.registered_mail_btn_click_file);
				quick_text_two.setText(R.string.registered_mail_Str);
				break;
			case 4:
				quick_btn_two.setBackgroundResource(R.drawable.class_diary_btn_click_file);
				quick_text_two.setText(R.string.class_diary_Str);
				break;
			case 5:
				quick_btn_two.setBackgroundResource(R.drawable.class_photo_btn_click_file);
				quick_text_two.setText(R.string.class_photo_Str);
				break;
			case 6:
				quick_btn_two.setBackgroundResource(R.drawable.curriculum_btn_click_file);
				quick_text_two.setText(R.string.curriculum_Str);
				break;
			case 7:
				quick_btn_two.setBackgroundResource(R.drawable.parents_accompany_btn_click_file);
				quick_text_two.setText(R.string.parents_accompany_Str);
				break;
			case 8:
				quick_btn_two.setBackgroundResource(R.drawable.to_play_btn_click_file);
				quick_text_two.setText(R.string.toplay_Str);
				break;
			case 9:
				quick_btn_two.setBackgroundResource(R.drawable.historical_records_btn_click_file);
				quick_text_two.setText(R.string.historical_records_Str);
				break;
			case 10:
				quick_btn_two.setBackgroundResource(R.drawable.family_photo_btn_click_file);
				quick_text_two.setText(R.string.family_photo_Str);
				break;
			case 11:
				quick_btn_two.setBackgroundResource(R.drawable.share_to_family_dynamic_select);
				quick_text_two.setText(R.string.share_to_family_dynamic_str);
				break;
			case 12:
				quick_btn_two.setBackgroundResource(R.drawable.class_diary_btn_click_file);
				quick_text_two.setText(R.string.growth_diary_Str);
				break;
			case 13:
				quick_btn_two.setBackgroundResource(R.drawable.header_click_file);
				quick_text_two.setText(R.string.personal_centerStr);
				break;
			default:
				break;
			}
			quick_layout_two.setVisibility(View.VISIBLE);
			break;
		case 2:
			switch (mun) {
			case -1:
				quick_btn_three.setBackgroundResource(R.drawable.main_bottom_add_click_file);
				quick_text_three.setText("");
				break;
			case 0:
				quick_btn_three.setBackgroundResource(R.drawable.direct_messages_click_file);
				quick_text_three.setText(R.string.direct_messagesStr);
				break;
			case 1:
				quick_btn_three.setBackgroundResource(R.drawable.express_mail_bottombtn_click_file);
				quick_text_three.setText(R.string.express_mailStr);
				break;
			case 2:
				quick_btn_three.setBackgroundResource(R.drawable.today_recipe_btn_click_file);
				quick_text_three.setText(R.string.todayRecipe_title_textStr);
				break;
			case 3:
				quick_btn_three.setBackgroundResource(R.drawable.registered_mail_btn_click_file);
				quick_text_three.setText(R.string.registered_mail_Str);
				break;
			case 4:
				quick_btn_three.setBackgroundResource(R.drawable.class_diary_btn_click_file);
				quick_text_three.setText(R.string.class_diary_Str);
				break;
			case 5:
				quick_btn_three.setBackgroundResource(R.drawable.class_photo_btn_off);
				quick_text_three.setText(R.string.class_photo_Str);
				break;
			case 6:
				quick_btn_three.setBackgroundResource(R.drawable.curriculum_btn_click_file);
				quick_text_three.setText(R.string.curriculum_Str);
				break;
			case 7:
				quick_btn_three.setBackgroundResource(R.drawable.parents_accompany_btn_click_file);
				quick_text_three.setText(R.string.parents_accompany_Str);
				break;
			case 8:
				quick_btn_three.setBackgroundResource(R.drawable.to_play_btn_click_file);
				quick_text_three.setText(R.string.toplay_Str);
				break;
			case 9:
				quick_btn_three.setBackgroundResource(R.drawable.historical_records_btn_click_file);
				quick_text_three.setText(R.string.historical_records_Str);
				break;
			case 10:
				quick_btn_three.setBackgroundResource(R.drawable.family_photo_btn_click_file);
				quick_text_three.setText(R.string.family_photo_Str);
				break;
			case 11:
				quick_btn_three.setBackgroundResource(R.drawable.share_to_family_dynamic_select);
				quick_text_three.setText(R.string.share_to_family_dynamic_str);
				break;
			case 12:
				quick_btn_three.setBackgroundResource(R.drawable.class_diary_btn_click_file);
				quick_text_three.setText(R.string.growth_diary_Str);
				break;
			case 13:
				quick_btn_three.setBackgroundResource(R.drawable.header_click_file);
				quick_text_three.setText(R.string.personal_centerStr);
				break;
			default:
				break;
			}
			quick_layout_three.setVisibility(View.VISIBLE);
			break;
		case 3:
			switch (mun) {
			case -1:
				quick_btn_four.setBackgroundResource(R.drawable.main_bottom_add_click_file);
				quick_text_four.setText("");
				break;
			case 0:
				quick_btn_four.setBackgroundResource(R.drawable.direct_messages_click_file);
				quick_text_four.setText(R.string.direct_messagesStr);
				break;
			case 1:
				quick_btn_four.setBackgroundResource(R.drawable.express_mail_bottombtn_click_file);
				quick_text_four.setText(R.string.express_mailStr);
				break;
			case 2:
				quick_btn_four.setBackgroundResource(R.drawable.today_recipe_btn_click_file);
				quick_text_four.setText(R.string.todayRecipe_title_textStr);
				break;
			case 3:
				quick_btn_four.setBackgroundResource(R.drawable.registered_mail_btn_click_file);
				quick_text_four.setText(R.string.registered_mail_Str);
				break;
			case 4:
				quick_btn_four.setBackgroundResource(R.drawable.class_diary_btn_click_file);
				quick_text_four.setText(R.string.class_diary_Str);
				break;
			case 5:
				quick_btn_four.setBackgroundResource(R.drawable.class_photo_btn_off);
				quick_text_four.setText(R.string.class_photo_Str);
				break;
			case 6:
				quick_btn_four.setBackgroundResource(R.drawable.curriculum_btn_click_file);
				quick_text_four.setText(R.string.curriculum_Str);
				break;
			case 7:
				quick_btn_four.setBackgroundResource(R.drawable.parents_accompany_btn_click_file);
				quick_text_four.setText(R.string.parents_accompany_Str);
				break;
			case 8:
				quick_btn_four.setBackgroundResource(R.drawable.to_play_btn_click_file);
				quick_text_four.setText(R.string.toplay_Str);
				break;
			case 9:
				quick_btn_four.setBackgroundResource(R.drawable.historical_records_btn_click_file);
				quick_text_four.setText(R.string.historical_records_Str);
				break;
			case 10:
				quick_btn_four.setBackgroundResource(R.drawable.family_photo_btn_click_file);
				quick_text_four.setText(R.string.family_photo_Str);
				break;
			case 11:
				quick_btn_four.setBackgroundResource(R.drawable.share_to_family_dynamic_select);
				quick_text_four.setText(R.string.share_to_family_dynamic_str);
				break;
			case 12:
				quick_btn_four.setBackgroundResource(R.drawable.class_diary_btn_click_file);
				quick_text_four.setText(R.string.growth_diary_Str);
				break;
			case 13:
				quick_btn_four.setBackgroundResource(R.drawable.header_click_file);
				quick_text_four.setText(R.string.personal_centerStr);
				break;
			default:
				break;
			}
			quick_layout_four.setVisibility(View.VISIBLE);
			break;
		case 4:
			switch (mun) {
			case -1:
				quick_btn_five.setBackgroundResource(R.drawable.main_bottom_add_click_file);
				quick_text_five.setText("");
				break;
			case 0:
				quick_btn_five.setBackgroundResource(R.drawable.direct_messages_click_file);
				quick_text_five.setText(R.string.direct_messagesStr);
				break;
			case 1:
				quick_btn_five.setBackgroundResource(R.drawable.express_mail_bottombtn_click_file);
				quick_text_five.setText(R.string.express_mailStr);
				break;
			case 2:
				quick_btn_five.setBackgroundResource(R.drawable.today_recipe_btn_click_file);
				quick_text_five.setText(R.string.todayRecipe_title_textStr);
				break;
			case 3:
				quick_btn_five.setBackgroundResource(R.drawable.registered_mail_btn_click_file);
				quick_text_five.setText(R.string.registered_mail_Str);
				break;
			case 4:
				quick_btn_five.setBackgroundResource(R.drawable.class_diary_btn_click_file);
				quick_text_five.setText(R.string.class_diary_Str);
				break;
			case 5:
				quick_btn_five.setBackgroundResource(R.drawable.class_photo_btn_off);
				quick_text_five.setText(R.string.class_photo_Str);
				break;
			case 6:
				quick_btn_five.setBackgroundResource(R.drawable.curriculum_btn_click_file);
				quick_text_five.setText(R.string.curriculum_Str);
				break;
			case 7:
				quick_btn_five.setBackgroundResource(R.drawable.parents_accompany_btn_click_file);
				quick_text_five.setText(R.string.parents_accompany_Str);
				break;
			case 8:
				quick_btn_five.setBackgroundResource(R.drawable.to_play_btn_click_file);
				quick_text_five.setText(R.string.toplay_Str);
				break;
			case 9:
				quick_btn_five.setBackgroundResource(R.drawable.historical_records_btn_click_file);
				quick_text_five.setText(R.string.historical_records_Str);
				break;
			case 10:
				quick_btn_five.setBackgroundResource(R.drawable.family_photo_btn_click_file);
				quick_text_five.setText(R.string.family_photo_Str);
				break;
			case 11:
				quick_btn_five.setBackgroundResource(R.drawable.share_to_family_dynamic_select);
				quick_text_five.setText(R.string.share_to_family_dynamic_str);
				break;
			case 12:
				quick_btn_five.setBackgroundResource(R.drawable.class_diary_btn_click_file);
				quick_text_five.setText(R.string.growth_diary_Str);
				break;
			case 13:
				quick_btn_five.setBackgroundResource(R.drawable.header_click_file);
				quick_text_five.setText(R.string.personal_centerStr);
				break;
			default:
				break;
			}
			quick_layout_five.setVisibility(View.VISIBLE);
			break;
		case 5:
			switch (mun) {
			case -1:
				quick_btn_six.setBackgroundResource(R.drawable.main_bottom_add_click_file);
				quick_text_six.setText("");
				break;
			case 0:
				quick_btn_six.setBackgroundResource(R.drawable.direct_messages_click_file);
				quick_text_six.setText(R.string.direct_messagesStr);
				break;
			case 1:
				quick_btn_six.setBackgroundResource(R.drawable.express_mail_bottombtn_click_file);
				quick_text_six.setText(R.string.express_mailStr);
				break;
			case 2:
				quick_btn_six.setBackgroundResource(R.drawable.today_recipe_btn_click_file);
				quick_text_six.setText(R.string.todayRecipe_title_textStr);
				break;
			case 3:
				quick_btn_six.setBackgroundResource(R.drawable.registered_mail_btn_click_file);
				quick_text_six.setText(R.string.registered_mail_Str);
				break;
			case 4:
				quick_btn_six.setBackgroundResource(R.drawable.class_diary_btn_click_file);
				quick_text_six.setText(R.string.class_diary_Str);
				break;
			case 5:
				quick_btn_six.setBackgroundResource(R.drawable.class_photo_btn_off);
				quick_text_six.setText(R.string.class_photo_Str);
				break;
			case 6:
				quick_btn_six.setBackgroundResource(R.drawable.curriculum_btn_click_file);
				quick_text_six.setText(R.string.curriculum_Str);
				break;
			case 7:
				quick_btn_six.setBackgroundResource(R.drawable.parents_accompany_btn_click_file);
				quick_text_six.setText(R.string.parents_accompany_Str);
				break;
			case 8:
				quick_btn_six.setBackgroundResource(R.drawable.to_play_btn_click_file);
				quick_text_six.setText(R.string.toplay_Str);
				break;
			case 9:
				quick_btn_six.setBackgroundResource(R.drawable.historical_records_btn_click_file);
				quick_text_six.setText(R.string.historical_records_Str);
				break;
			case 10:
				quick_btn_six.setBackgroundResource(R.drawable.family_photo_btn_click_file);
				quick_text_six.setText(R.string.family_photo_Str);
				break;
			case 11:
				quick_btn_six.setBackgroundResource(R.drawable.share_to_family_dynamic_select);
				quick_text_six.setText(R.string.share_to_family_dynamic_str);
				break;
			case 12:
				quick_btn_six.setBackgroundResource(R.drawable.class_diary_btn_click_file);
				quick_text_six.setText(R.string.growth_diary_Str);
				break;
			case 13:
				quick_btn_six.setBackgroundResource(R.drawable.header_click_file);
				quick_text_six.setText(R.string.personal_centerStr);
				break;
			default:
				break;
			}
			quick_layout_six.setVisibility(View.VISIBLE);
			break;
		case 6:
			switch (mun) {
			case -1:
				quick_btn_seven.setBackgroundResource(R.drawable.main_bottom_add_click_file);
				quick_text_seven.setText("");
				break;
			case 0:
				quick_btn_seven.setBackgroundResource(R.drawable.direct_messages_click_file);
				quick_text_seven.setText(R.string.direct_messagesStr);
				break;
			case 1:
				quick_btn_seven.setBackgroundResource(R.drawable.express_mail_bottombtn_click_file);
				quick_text_seven.setText(R.string.express_mailStr);
				break;
			case 2:
				quick_btn_seven.setBackgroundResource(R.drawable.today_recipe_btn_click_file);
				quick_text_seven.setText(R.string.todayRecipe_title_textStr);
				break;
			case 3:
				quick_btn_seven.setBackgroundResource(R.drawable.registered_mail_btn_click_file);
				quick_text_seven.setText(R.string.registered_mail_Str);
				break;
			case 4:
				quick_btn_seven.setBackgroundResource(R.drawable.class_diary_btn_click_file);
				quick_text_seven.setText(R.string.class_diary_Str);
				break;
			case 5:
				quick_btn_seven.setBackgroundResource(R.drawable.class_photo_btn_off);
				quick_text_seven.setText(R.string.class_photo_Str);
				break;
			case 6:
				quick_btn_seven.setBackgroundResource(R.drawable.curriculum_btn_click_file);
				quick_text_seven.setText(R.string.curriculum_Str);
				break;
			case 7:
				quick_btn_seven.setBackgroundResource(R.drawable.parents_accompany_btn_click_file);
				quick_text_seven.setText(R.string.parents_accompany_Str);
				break;
			case 8:
				quick_btn_seven.setBackgroundResource(R.drawable.to_play_btn_click_file);
				quick_text_seven.setText(R.string.toplay_Str);
				break;
			case 9:
				quick_btn_seven.setBackgroundResource(R.drawable.historical_records_btn_click_file);
				quick_text_seven.setText(R.string.historical_records_Str);
				break;
			case 10:
				quick_btn_seven.setBackgroundResource(R.drawable.family_photo_btn_click_file);
				quick_text_seven.setText(R.string.family_photo_Str);
				break;
			case 11:
				quick_btn_seven.setBackgroundResource(R.drawable.share_to_family_dynamic_select);
				quick_text_seven.setText(R.string.share_to_family_dynamic_str);
				break;
			case 12:
				quick_btn_seven.setBackgroundResource(R.drawable.class_diary_btn_click_file);
				quick_text_seven.setText(R.string.growth_diary_Str);
				break;
			case 13:
				quick_btn_seven.setBackgroundResource(R.drawable.header_click_file);
				quick_text_seven.setText(R.string.personal_centerStr);
				break;
			default:
				break;
			}
			quick_layout_seven.setVisibility(View.VISIBLE);
			break;
		case 7:
			switch (mun) {
			case -1:
				quick_btn_eight.setBackgroundResource(R.drawable.main_bottom_add_click_file);
				quick_text_eight.setText("");
				break;
			case 0:
				quick_btn_eight.setBackgroundResource(R.drawable.direct_messages_click_file);
				quick_text_eight.setText(R.string.direct_messagesStr);
				break;
			case 1:
				quick_btn_eight.setBackgroundResource(R.drawable.express_mail_bottombtn_click_file);
				quick_text_eight.setText(R.string.express_mailStr);
				break;
			case 2:
				quick_btn_eight.setBackgroundResource(R.drawable.today_recipe_btn_click_file);
				quick_text_eight.setText(R.string.todayRecipe_title_textStr);
				break;
			case 3:
				quick_btn_eight.setBackgroundResource(R.drawable.registered_mail_btn_click_file);
				quick_text_eight.setText(R.string.registered_mail_Str);
				break;
			case 4:
				quick_btn_eight.setBackgroundResource(R.drawable.class_diary_btn_click_file);
				quick_text_eight.setText(R.string.class_diary_Str);
				break;
			case 5:
				quick_btn_eight.setBackgroundResource(R.drawable.class_photo_btn_off);
				quick_text_eight.setText(R.string.class_photo_Str);
				break;
			case 6:
				quick_btn_eight.setBackgroundResource(R.drawable.curriculum_btn_click_file);
				quick_text_eight.setText(R.string.curriculum_Str);
				break;
			case 7:
				quick_btn_eight.setBackgroundResource(R.drawable.parents_accompany_btn_click_file);
				quick_text_eight.setText(R.string.parents_accompany_Str);
				break;
			case 8:
				quick_btn_eight.setBackgroundResource(R.drawable.to_play_btn_click_file);
				quick_text_eight.setText(R.string.toplay_Str);
				break;
			case 9:
				quick_btn_eight.setBackgroundResource(R.drawable.historical_records_btn_click_file);
				quick_text_eight.setText(R.string.historical_records_Str);
				break;
			case 10:
				quick_btn_eight.setBackgroundResource(R.drawable.family_photo_btn_click_file);
				quick_text_eight.setText(R.string.family_photo_Str);
				break;
			case 11:
				quick_btn_eight.setBackgroundResource(R.drawable.share_to_family_dynamic_select);
				quick_text_eight.setText(R.string.share_to_family_dynamic_str);
				break;
			case 12:
				quick_btn_eight.setBackgroundResource(R.drawable.class_diary_btn_click_file);
				quick_text_eight.setText(R.string.growth_diary_Str);
				break;
			case 13:
				quick_btn_eight.setBackgroundResource(R.drawable.header_click_file);
				quick_text_eight.setText(R.string.personal_centerStr);
				break;
			default:
				break;
			}
			quick_layout_eight.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	/**
	 * Applies the current baby, rebuilds the curtain, then saves the global ids and names to
	 * "user_data". When the select request goes to the server, the values saved here are the ones
	 * in Constant before the reply is applied.
	 */
	private void initBabyData() {
		getSelectBabyData();
		getAllBabyData();
		SharedPreferences userInfoShare = getSharedPreferences("user_data", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = userInfoShare.edit();
		editor.putString("mid", Constant.MID);
		editor.putString("gardenUrl", Constant.GARDENURL);
		editor.putString("bid", Constant.BID);
		editor.putString("gardenId", Constant.GARDENID);
		editor.putString("babyName", Constant.NAME);
		editor.putString("boxnumber", Constant.BOXNUMBER);
		editor.putString("uid", Constant.UID);
		editor.putString("nname", Constant.NNAME);
		editor.commit();
	}

	/**
	 * Rebuilds selectBabyListItem from the baby cache. Only status "1" babies are kept, each with
	 * a 120×120 avatar URL ("" when none) and its stored prompt flag. The curtain is refreshed
	 * afterwards.
	 */
	private void getAllBabyData() {
		if (selectBabyListItem != null) {
			selectBabyListItem.clear();
		}
		BabyListDataBaseBean babyListDataBaseBean = new BabyListDataBaseBean();
		@SuppressWarnings("unchecked")
		List<BabyListDataBaseBean> list = (List<BabyListDataBaseBean>) cacheUtilBaby.getCache(BabyListDataBaseBean.class, babyListDataBaseBean);
		CacheUtil cacheUtil = new CacheUtil(0, 0, context);
		for (int i = 0; i < list.size(); i++) {
			String bid = list.get(i).getBid();
			String bname = list.get(i).getBname();
			String status = list.get(i).getStatus();
			Map<String, Object> map = new HashMap<String, Object>();
			String HeadImgUrl = Utils.getAvatarUrl(this, bid, 120, 120);
			if (TextUtils.isEmpty(HeadImgUrl)) {
				HeadImgUrl = "";
			}
			if ("1".equals(status)) {
				String prompt = newMsgUtil.getBFCurPrompt(bid, "1");
				map.put(selectBabyArray[0], bid);
				map.put(selectBabyArray[1], bname);
				map.put(selectBabyArray[2], HeadImgUrl);
				map.put(selectBabyArray[3], prompt);
				selectBabyListItem.add(map);
			}
		}
		// 第一次初始化宝宝列表
		initSelectBabyCurtainView();
	}

	private void initSelectBabyCurtainView() {
		// The adapter and its item listener are created once; later calls pass the rebuilt list
		// and the current BID to updateData.
		if (selectBabyGridAdapter == null) {
			selectBabyGridAdapter = new SelectBabyGridAdapter(this, selectBabyListItem, selectBabyArray, Constant.BID, babyOptions, animateFirstListener, imageLoader, "baby");
			baby_list_gridView.setAdapter(selectBabyGridAdapter);
			baby_list_gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent,
						final View view, final int position, long id) {
					// The tap first toggles the curtain; it is open at this point, so it closes.
					clearBabyAnimation(0);
					if (isFastDoubleClick()) {
						return;
					}
					// isUpdataBaby is set before cancelDiarySearch so that cancelSearch hides the
					// search icon. With connectivity, the tapped baby becomes Constant.BID, the
					// title returns to mode 1, and form is cleared so setBabyData titles the
					// screen with the baby's name. The baby is then fetched and its prompt dot and
					// the tab badges are refreshed.
					isUpdataBaby = true;
					cancelDiarySearch();
					if (Utils.IsHaveInternet(MainActivity.this)) {
						selectBabyGridAdapter.setClickPosition(position);
						Constant.BID = selectBabyListItem.get(position).get(selectBabyArray[0]).toString();
						Constant.TITLE_COMMON_BTN = 1;
						title_right_imageButton.setVisibility(View.VISIBLE);
						title_right_imageButton.setBackgroundResource(R.drawable.home_page_menu_click_file);
						form = "";
						getSelectBabyData();
						rePromptBaby();
						bFHPrompt();
					}
				}
			});
		} else {
			selectBabyGridAdapter.updateData(selectBabyListItem, Constant.BID);
		}

		initCurtainViewLocation(selectBabyListItem, "baby");
	}

	/**
	 * Marks the current baby's row as read, both in the curtain and in newMsgUtil under mode "1",
	 * then refreshes the curtain. Rows for other babies keep their flags.
	 */
	protected void rePromptBaby() {
		for (Map<String, Object> map : selectBabyListItem) {
			String listBid = (String) map.get(selectBabyArray[0]);
			if (!TextUtils.isEmpty(Constant.BID) && Constant.BID.equals(listBid)) {
				map.put(selectBabyArray[3], "0");
				newMsgUtil.clearBfCurPrompt(listBid, "1");
			}
		}
		initSelectBabyCurtainView();
	}

	// 选择了家庭之后
	protected void rePromptFamilyList() {
		// Family counterpart of rePromptBaby, using mode "2".
		for (int i = 0; i < familyList.size(); i++) {
			String listfid = (String) familyList.get(i).get(familyKey[0]);
			if (!TextUtils.isEmpty(Constant.FAMILYID) && Constant.FAMILYID.equals(listfid)) {
				familyList.get(i).put(familyKey[3], "0");
				newMsgUtil.clearBfCurPrompt(listfid, "2");
			}
		}
		initFamilyCurtain();
	}

	private void initFamilyCurtain() {
		// Follows the same pattern as the baby curtain: one adapter and listener, with later calls
		// only updating data.
		if (selectFamilyGridAdapter == null) {
			selectFamilyGridAdapter = new SelectFamilyGridAdapter(this, familyList, familyKey, Constant.FAMILYID, familyOptions, animateFirstListener, imageLoader, "family");
			family_list_gridView.setAdapter(selectFamilyGridAdapter);
			family_list_gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
					// A family tap closes the curtain. With connectivity it makes the tapped
					// family current and sets isSeleteFamily, so the family tab opens once the
					// family data is applied. Without connectivity only the curtain closes.
					clearBabyAnimation(1);
					if (isFastDoubleClick()) {
						return;
					}
					if (Utils.IsHaveInternet(MainActivity.this)) {
						selectFamilyGridAdapter.setClickPosition(position);
						Constant.FAMILYID = familyList.get(position).get(familyKey[0]).toString();
						isSeleteFamily = true;
						getSeleteFamilyData();
						rePromptFamilyList();
						bFHPrompt();
					}
				}
			});
		} else {
			selectFamilyGridAdapter.updateData(familyList, Constant.FAMILYID);
		}

		initCurtainViewLocation(familyList, "family");
	}

	/**
	 * Sets the open height of the baby or family curtain from the resolution key and the row
	 * count; more than three rows get the taller value. Example: at 921600, five families give 600
	 * and two give 380. An unlisted resolution uses the same pair, and a null list keeps 280. The
	 * height is written into the existing layout params of the chosen curtain.
	 */
	private void initCurtainViewLocation(List<Map<String, Object>> initList, String type) {
		Rect frame = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		int selectHeight = 280;
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		switch (result_resolution) {
		case 384000:// 480X800
			if (initList != null && initList.size() > 3) {
				selectHeight = 450;
			} else if (initList != null && initList.size() <= 3) {
				selectHeight = 280;
			}
			break;
		case 409920:// 480X854
			if (initList != null && initList.size() > 3) {
				selectHeight = 450;
			} else if (initList != null && initList.size() <= 3) {
				selectHeight = 280;
			}
			break;
		case 518400:// 540X960
			if (initList != null && initList.size() > 3) {
				selectHeight = 470;
			} else if (initList != null && initList.size() <= 3) {
				selectHeight = 300;
			}
			break;
		case 921600:// 720X1280
			if (initList != null && initList.size() > 3) {
				selectHeight = 600;
			} else if (initList != null && initList.size() <= 3) {
				selectHeight = 380;
			}
			break;
		case 2073600:// 1080X1920
			if (initList != null && initList.size() > 3) {
				selectHeight = 900;
			} else if (initList != null && initList.size() <= 3) {
				selectHeight = 550;
			}
			break;
		default:
			if (initList != null && initList.size() > 3) {
				selectHeight = 600;
			} else if (initList != null && initList.size() <= 3) {
				selectHeight = 380;
			}
			break;
		}

		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// 获取宝宝和宝宝容器的布局
		if ("baby".equals(type)) {
			RelativeLayout.LayoutParams rp =
					(RelativeLayout.LayoutParams) top_babypopup_layout.getLayoutParams();
			rp.height = selectHeight;
			top_babypopup_layout.setFocusable(true);
		} else {
			RelativeLayout.LayoutParams rp =
					(RelativeLayout.LayoutParams) top_popup_layout.getLayoutParams();
			rp.height = selectHeight;
			top_popup_layout.setFocusable(true);
		}
	}

	/**
	 * 接口
	 * 根据宝宝id初始化所有数据
	 */
	private void getSelectBabyData() {
		// Online, the selection goes through the server, and setBabyData applies the cache only
		// after a good reply. Offline, the cached baby is applied at once.
		if (xinerHttp.isOnline(this)) {
			SelectBabyThread();
		} else {
			setBabyData();
		}
	}

	/**
	 * The dialog is requested through the handler from a short-lived thread. The post sends the
	 * current BID with an empty fid. An accepted reply sends ISOK_SELECT_BABY_MSG, so the handler
	 * calls setBabyData. A failure toasts a string resource for "NetworkNotConnect", otherwise the
	 * error text when present, else a fixed message. The dialog is hidden on every outcome.
	 */
	private void SelectBabyThread() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 显示等待进度条
				handler.sendEmptyMessage(SHOW_DIALOG_MSG);
			}
		}).start();
		AjaxParams params = new AjaxParams();
		params.put("bid", Constant.BID);
		params.put("fid", "");
		params.put(Constant.ACCESSTOKEN, Constant.KEY);
		String url = Constant.HEADQUARTERS_INTERFACE + Constant.SELECT_BABY;
		xinerHttp.post(url, params, new AjaxCallBack<String>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				if ("NetworkNotConnect".equals(strMsg)) {
					Utils.showToast(MainActivity.this, R.string.no_commentStr);
				} else if (!TextUtils.isEmpty(strMsg)) {
					Utils.showToast(MainActivity.this, strMsg);
				} else {
					Utils.showToast(MainActivity.this, "切换宝宝失败");
				}

				// 隐藏等待进度条
				handler.sendEmptyMessage(FINISH_DIALOG_MSG);
			}

			@Override
			public void onSuccess(String json) {
				super.onSuccess(json);
				if (!releaseSelectBaby(json)) {
					Utils.showToast(MainActivity.this, "切换宝宝失败");
				} else {
					handler.sendEmptyMessage(ISOK_SELECT_BABY_MSG);
				}
				handler.sendEmptyMessage(FINISH_DIALOG_MSG);
			}
		});
	}

	/**
	 * Uses the same status rules as analyticJsonData, except that an unexpected status does not
	 * store the server message.
	 */
	protected boolean releaseSelectBaby(String json) {
		boolean result = false;
		try {
			Gson gson = new Gson();
			resultBean = gson.fromJson(json, JsonReturnsResultBean.class);
			if (resultBean != null) {
				if ("101".equals(resultBean.getStatus())) {
					// 数据过期,退出
					returnMsgStr = resultBean.getMsg();
					handler.sendEmptyMessage(MAIN_ACTIVITY_LOGINED_MSG);
					Utils.userLogined(this);
				} else if ("1".equals(resultBean.getStatus())) {
					result = true;
				} else {
					result = false;
				}
			}
		} catch (Exception e) {
			e.fillInStackTrace();
			result = false;
		}
		return result;
	}

	/**
	 * 全局点击事件
	 */
	public void mainActivity(View v) {
		// Click handler named in the @ViewInject click attributes. A click is dropped while
		// Utils.isFastDoubleClick reports a repeat.
		if (Utils.isFastDoubleClick()) {
		} else {
			switch (v.getId()) {
			// 底部popup的失去焦点
			case R.id.bottom_bg:
				toggleComposerButtons(-2, null);
				break;
			// 添加自定义的底部导航
			case R.id.shortcut_button_layout:
				toggleComposerButtons(0, null);
				break;

			case R.id.selete_baby_shadow:
				clearBabyAnimation(0);
				break;
			// 家庭
			case R.id.selete_family_shadow:
				clearBabyAnimation(1);
				break;
			// Tapping the active tab refreshes its content. Otherwise the base-class end and
			// initName calls run in this order, Constant.FRAGMENT_VIEWID is cleared before the
			// second initName, and the baby tab is entered.
			case R.id.baby_tab_button:
				if (BOTTOM_CLICK == BABY_ACTIVIY) {
					if (babyActivity != null) {
						babyActivity.refreshData();
					}
				} else {
					Constant.ISCLICKED = true;
					end();
					initName(Constant.FRAGMENT_VIEWID);
					end();
					Constant.FRAGMENT_VIEWID = "";
					initName(Constant.FRAGMENT_ACTIVITY_VIEWID);
					IntoBaby();
				}
				break;
			case R.id.family_button:
				if (BOTTOM_CLICK == FAMILY_ACTIVITY) {
					if (familyActivity != null) {
						familyActivity.upDetailData();
					}
				} else {
					end();
					initName(Constant.FRAGMENT_VIEWID);
					end();
					Constant.FRAGMENT_VIEWID = "";
					initName(Constant.FRAGMENT_ACTIVITY_VIEWID);
					IntoFamily();
				}
				break;
			// On the active tab only setOnDown is called. Otherwise the same base-class sequence
			// runs, a start is recorded with the current time, and the tab is entered.
			case R.id.love_play_button:
				if (BOTTOM_CLICK == LOVE_PLAY_ACTIVITY) {
					lovePlayActivity.setOnDown();
				} else {
					end();
					initName(Constant.FRAGMENT_VIEWID);
					end();
					Constant.FRAGMENT_VIEWID = "";
					start("SuperiorProductsPage", System.currentTimeMillis());
					IntoPayment();
				}
				break;
			// The base-class calls and start run on every tap here. On the active tab the
			// "HappyActivity" cache list is deleted and the controller refreshed. Otherwise search
			// is closed, the mode becomes 7, the title and tab colours switch, and a new
			// HappyActivity fills the tab.
			case R.id.happy_button:
				end();
				initName(Constant.FRAGMENT_VIEWID);
				end();
				Constant.FRAGMENT_VIEWID = "";
				start("HappyLearningPage", System.currentTimeMillis());
				if (BOTTOM_CLICK == HAPPY_ACTIVITY) {
					new CacheUtil(1, -1, context).dalateCacheForlist("HappyActivity");
					happyActivity.clickRefresh();
				} else {
					if (Constant.TITLE_COMMON_BTN == 3) {
						cancelSearch();
					}
					cancelDiarySearch();
					Constant.TITLE_COMMON_BTN = 7;
					BOTTOM_CLICK = HAPPY_ACTIVITY;
					title_name_text.setText("乐学");
					title_name_text.setTextColor(getResources().getColor(R.color.gray_background_36));
					brandsquare_title.setBackgroundResource(R.color.white_color);
					title_down_imageButton.setVisibility(View.GONE);
					title_right_textButton.setVisibility(View.GONE);
					titleRightNum.setVisibility(View.INVISIBLE);
					title_right_imageButton.setVisibility(View.INVISIBLE);
					baby_linearLayout.setVisibility(View.GONE);
					baby_tab_image.setBackgroundResource(R.drawable.baby_tab_loosen);
					family_relativeLayout.setVisibility(View.GONE);
					family_image.setBackgroundResource(R.drawable.family_tab_loosen);
					loveplay_relativeLayout.setVisibility(View.GONE);
					love_play_image.setBackgroundResource(R.drawable.love_play_loosen);
					happy_relativeLayout.setVisibility(View.VISIBLE);
					happy_image.setBackgroundResource(R.drawable.happy_pressed);
					title_right_before_imageButton.setVisibility(View.GONE);
					baby_tab_text.setTextColor(getResources().getColor(R.color.gray_background_93));
					family_tab_text.setTextColor(getResources().getColor(R.color.gray_background_93));
					love_play_text.setTextColor(getResources().getColor(R.color.gray_background_93));
					happy_text.setTextColor(getResources().getColor(R.color.orange_backgroup_ff));
					happyActivity = new HappyActivity(this, happy_relativeLayout);

					getAllTitleNum();
				}
				break;
			// 创建群聊
			case R.id.create_group_btn:
				dismissPopwindow();
				windowIntent(0, ChooseContactsActivity.class);
				break;
			// 通讯录
			case R.id.address_book_btn:
				dismissPopwindow();
				windowIntent(0, AddressBookActivity.class);
				break;
			// 查询按钮
			case R.id.search_button:
				// The typed text goes out as a broadcast. Only the dimming background is hidden,
				// so the search bar stays open with its text.
				String searchStr = searchBox.getText().toString();
				sendDiaryBroadCast(searchStr);
				cancelSearchBackGround();
				Utils.hideKeyboard(this);
				break;
			// 取消搜索背景按钮
			case R.id.search_background:
				isSearchShow = false;
				cancelSearch();
				break;
			// title选择下拉按钮
			case R.id.name_title_main_textView:
			case R.id.title_down_imageButton:
				// Modes 1–3 toggle the baby curtain, and 4, 5, 8 and 9 toggle the family curtain,
				// each only when its list has rows. Other modes ignore the tap.
				switch (Constant.TITLE_COMMON_BTN) {
				case 1:
				case 2:
				case 3:
					if (selectBabyListItem != null && selectBabyListItem.size() > 0) {
						clearBabyAnimation(0);
					}
					break;
				case 4:
				case 5:
				case 8:
				case 9:
					if (familyList != null && familyList.size() > 0) {
						clearBabyAnimation(1);
					}
					break;
				default:
					break;
				}
				break;
			// title 右上菜單按鈕
			case R.id.title_right_imageButton:
				// Any open curtain is closed and its flag reset before the menu action, which
				// keeps both flags matching what is visible.
				if (top_babypopup_layout != null && top_babypopup_layout.getVisibility() == View.VISIBLE) {
					isShowForBaby = false;
					Animation viewEnter2 = AnimationUtils.loadAnimation(
							this, R.anim.hide_title_exit);
					top_babypopup_layout.startAnimation(viewEnter2);
					top_babypopup_layout.setVisibility(View.GONE);
					selete_baby_shadow.setVisibility(View.GONE);
				}
				if (top_popup_layout != null && top_popup_layout.getVisibility() == View.VISIBLE) {
					isShow = false;
					Animation viewEnter2 = AnimationUtils.loadAnimation(
							this, R.anim.hide_title_exit);
					top_popup_layout.startAnimation(viewEnter2);
					top_popup_layout.setVisibility(View.GONE);
					selete_family_shadow.setVisibility(View.GONE);
				}
				// Mode 1 opens the title menu and hides the badge, mode 3 opens a new diary with
				// cateid "1", mode 4 opens the post composer and mode 5 opens the contacts popup.
				switch (Constant.TITLE_COMMON_BTN) {
				case 1:
					titleRightNum.setVisibility(View.GONE);
					showTitlePopupWindow();
					break;

				case 3:
					Map<String, Object> map = new HashMap<String, Object>();
					xinerWindowManager.setRequestCode(MAIN_ACTIVITY_WRITE_GROW_DIARY_BACK_CODE);
					map.put("cateid", "1");
					xinerWindowManager.WindowIntentForWard(this, WriteDiaryActivity.class, XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true, map);
					break;
				case 4:
					// 发起家庭动态
					showReleaseFamilyDynamicPopupWindow();
					break;
				case 5:// 好友
					showContactPopupWindow();
					break;
				default:
					break;
				}
				break;

			case R.id.title_right_textButton:
				// On the baby tab this text button is the search Cancel. On the love-play tab it
				// opens orders when Utils.experienceAccountcommon allows it.
				switch (BOTTOM_CLICK) {
				case BABY_ACTIVIY:
					cancelDiarySearch();
					break;
				case LOVE_PLAY_ACTIVITY:
					if (Utils.experienceAccountcommon(context)) {
						xinerWindowManager.WindowIntentForWard(this, MyOrderActivity.class, XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true);
					}
					break;

				default:
					break;
				}
				break;
			case R.id.title_right_before_imageButton:
				// Opens search: the write, search and badge views are hidden, the text button
				// becomes Cancel, and the box gets focus and the keyboard. babyActivity's pager
				// stops scrolling until cancelSearch turns scrolling back on.
				isSearchShow = true;
				search_editText_layout.setBackgroundResource(R.drawable.edit_bg_orange);
				title_right_before_imageButton.setVisibility(View.GONE);
				title_right_imageButton.setVisibility(View.GONE);
				titleRightNum.setVisibility(View.GONE);
				mainSearchLayout.setVisibility(View.VISIBLE);
				title_right_textButton.setVisibility(View.VISIBLE);
				searchBackground.setVisibility(View.VISIBLE);
				title_right_textButton.setTextColor(getResources().getColor(R.drawable.title_text_selector));
				title_right_textButton.setText(R.string.cancel_name);
				searchBox.requestFocus();
				Utils.showKeyboard(this);
				if (babyActivity != null) {
					babyActivity.setPagerScroll(false);
				}
				break;

			case R.id.select_baby_backBtn:
				clearBabyAnimation(0);
				break;
			/*
			 * 自定义快速入口使用
			 */
			case R.id.quick_btn_one:
				// Quick slots act only when a kindergarten id is set. Slot n reads row n-1 of
				// locationList and passes its location code to bottomLayoutClick; the size checks
				// return early when that row does not exist.
				if (!TextUtils.isEmpty(Constant.GARDENID)) {
					int myCode = locationList.get(0).getLocation();
					bottomLayoutClick(myCode);
				}
				break;
			case R.id.quick_btn_two:
				if (!TextUtils.isEmpty(Constant.GARDENID)) {
					if (locationList.size() < 2) {
						return;
					} else {
						int myCode = locationList.get(1).getLocation();
						bottomLayoutClick(myCode);
					}
				}
				break;
			case R.id.quick_btn_three:
				if (!TextUtils.isEmpty(Constant.GARDENID)) {
					if (locationList.size() < 3) {
						return;
					} else {
						int myCode = locationList.get(2).getLocation();
						bottomLayoutClick(myCode);
					}
				}
				break;
			case R.id.quick_btn_four:
				if (!TextUtils.isEmpty(Constant.GARDENID)) {
					if (locationList.size() < 4) {
						return;
					} else {
						int myCode = locationList.get(3).getLocation();
						bottomLayoutClick(myCode);
					}
				}
				break;
			case R.id.quick_btn_five:
				if (!TextUtils.isEmpty(Constant.GARDENID)) {
					if (locationList.size() < 5) {
						return;
					} else {
						int myCode = locationList.get(4).getLocation();
						bottomLayoutClick(myCode);
					}
				}
				break;
			case R.id.quick_btn_six:
				if (!TextUtils.isEmpty(Constant.GARDENID)) {
					if (locationList.size() < 6) {
						return;
					} else {
						int myCode = locationList.get(5).getLocation();
						bottomLayoutClick(myCode);
					}
				}
				break;
			case R.id.quick_btn_seven:
				if (!TextUtils.isEmpty(Constant.GARDENID)) {
					if (locationList.size() < 7) {
						return;
					} else {
						int myCode = locationList.get(6).getLocation();
						bottomLayoutClick(myCode);
					}
				}
				break;
			case R.id.quick_btn_eight:
				if (!TextUtils.isEmpty(Constant.GARDENID)) {
					if (locationList.size() < 8) {
						return;
					} else {
						int myCode = locationList.get(7).getLocation();
						bottomLayoutClick(myCode);
					}
				}
				break;
			case R.id.custom_text:
				if (!TextUtils.isEmpty(Constant.GARDENID)) {
					// Sends plus_sign "show" to CustomQuickEntryActivity. Code -1 makes
					// windowIntent set the request code whose result reloads the quick entries.
					intentMap.put("plus_sign", "show");
					justCustomQuickEntry(-1, CustomQuickEntryActivity.class);
				}
				break;
			case R.id.select_family_backBtn:
				clearBabyAnimation(1);
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Broadcasts the query on the "cn.com.evrilor.diaryfragemnt" action. cancelDiarySearch sends
	 * an empty string through here.
	 */
	private void sendDiaryBroadCast(String searchStr) {
		Intent intent = new Intent();
		intent.setAction("cn.com.evrilor.diaryfragemnt");
		intent.putExtra("searchStr", searchStr);
		sendBroadcast(intent);
	}

	/**
	 * Clears isSearchShow first, so later restores show the default buttons, then closes the
	 * search bar and broadcasts an empty query.
	 */
	private void cancelDiarySearch() {
		isSearchShow = false;
		cancelSearch();
		sendDiaryBroadCast("");
	}

	/**
	 * Code 0 toggles the baby curtain and code 1 the family curtain, animating in or out and
	 * showing or hiding the shadow behind it. The flag alone decides the direction, so it has to
	 * match the real visibility.
	 */
	private void clearBabyAnimation(int code) {
		switch (code) {
		case 0:
			if (!isShowForBaby) {
				isShowForBaby = true;
				Animation viewEnter1 = AnimationUtils.loadAnimation(
						this, R.anim.show_title_enter);
				top_babypopup_layout.startAnimation(viewEnter1);
				top_babypopup_layout.setVisibility(View.VISIBLE);
				selete_baby_shadow.setVisibility(View.VISIBLE);
			} else {
				isShowForBaby = false;
				Animation viewEnter2 = AnimationUtils.loadAnimation(
						this, R.anim.hide_title_exit);
				top_babypopup_layout.startAnimation(viewEnter2);
				top_babypopup_layout.setVisibility(View.GONE);
				selete_baby_shadow.setVisibility(View.GONE);
			}
			break;
		case 1:
			if (!isShow) {
				isShow = true;
				Animation viewEnter1 = AnimationUtils.loadAnimation(
						this, R.anim.show_title_enter);
				top_popup_layout.startAnimation(viewEnter1);
				top_popup_layout.setVisibility(View.VISIBLE);
				selete_family_shadow.setVisibility(View.VISIBLE);
			} else {
				isShow = false;
				Animation viewEnter2 = AnimationUtils.loadAnimation(
						this, R.anim.hide_title_exit);
				top_popup_layout.startAnimation(viewEnter2);
				top_popup_layout.setVisibility(View.GONE);
				selete_family_shadow.setVisibility(View.GONE);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Launches goalClass with intentMap as its extras, then clears intentMap so extras put for one
	 * destination are not sent to the next. Only code -1 sets CUSTOMQUICKENTRYACTIVITY_BACK_CODE
	 * as the request code.
	 */
	private void windowIntent(int code, Class<?> goalClass) {
		if (-1 == code) {
			xinerWindowManager.setRequestCode(CUSTOMQUICKENTRYACTIVITY_BACK_CODE);
		}

		xinerWindowManager.WindowIntentForWard(this, goalClass, XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true, intentMap);
		if (intentMap != null && intentMap.size() > 0) {
			intentMap.clear();
		}
	}

	/**
	 * Dismisses the composer if it is showing; its dismiss listener then nulls the field.
	 */
	private void finishFamilyPopupwindow() {
		if (releaseFamilyDynamicPopupWindow != null && releaseFamilyDynamicPopupWindow.isShowing()) {
			releaseFamilyDynamicPopupWindow.dismiss();
		}
	}

	// 调用照相或者相册
	private void showReleaseFamilyDynamicPopupWindow() {
		// Inflates popupwindow_photo_three_view on each call, with camera, album, text-only and
		// cancel entries that all go to onClick. It is shown at full screen width and height 220,
		// anchored on main_view. The bottom shadow stays visible until the dismiss listener
		// registered here hides it.
		bottom_shadow_bottom.setVisibility(View.VISIBLE);
		int screenWidth = this.getWindowManager()
				.getDefaultDisplay().getWidth();
		View view = inflater.inflate(
				R.layout.popupwindow_photo_three_view, null);

		// 绑定拍照按钮
		MyTextView family_release_taking_pictures = (MyTextView) view.findViewById(R.id.large_imge_textView);
		family_release_taking_pictures.setOnClickListener(this);
		family_release_taking_pictures.setText(R.string.setBabyHeadImg_photoGraph_textStr);
		// 绑定相册按钮
		MyTextView family_release_photo_album = (MyTextView) view.findViewById(R.id.photoGraph_textView);
		family_release_photo_album.setOnClickListener(this);
		family_release_photo_album.setText(R.string.setBabyHeadImg_photoAlbum_textStr);
		// 绑定纯文字按钮
		MyTextView family_release_pure_text = (MyTextView) view.findViewById(R.id.photoAlbum_textView);
		family_release_pure_text.setOnClickListener(this);
		family_release_pure_text.setText(R.string.PureText_Str);
		// 绑定取消按钮
		MyTextView family_release_cancle = (MyTextView) view
				.findViewById(R.id.cancel_textView);
		family_release_cancle.setOnClickListener(this);// 取消按钮监听
		releaseFamilyDynamicPopupWindow = Utils
				.ShowBottomPopupWindow(this,
						releaseFamilyDynamicPopupWindow, view,
						screenWidth, 220, main_view);
		Utils.setPopupWindowListener(new Utils.PopupWindowListener() {

			@Override
			public void myDissmiss() {
				bottom_shadow_bottom.setVisibility(View.GONE);
				releaseFamilyDynamicPopupWindow = null;
			}
		});
	}

	/**
	 * 
	 * 进入到宝宝界面
	 * 
	 * */
	private void IntoBaby() {
		// Switches to the baby tab: mode 1, an orange title, baby tab icon and text highlighted,
		// other tabs hidden and dimmed.
		Constant.TITLE_COMMON_BTN = 1;
		BOTTOM_CLICK = BABY_ACTIVIY;

		title_name_text.setTextColor(getResources().getColor(R.color.white_color));
		brandsquare_title.setBackgroundResource(R.color.orange_backgroup_ff);
		title_right_textButton.setVisibility(View.GONE);
		title_right_imageButton.setVisibility(View.VISIBLE);
		title_right_imageButton.setBackgroundResource(R.drawable.home_page_menu_click_file);

		baby_linearLayout.setVisibility(View.VISIBLE);
		baby_tab_image.setBackgroundResource(R.drawable.baby_tab_pressed);
		family_relativeLayout.setVisibility(View.GONE);
		family_image.setBackgroundResource(R.drawable.family_tab_loosen);
		loveplay_relativeLayout.setVisibility(View.GONE);
		love_play_image.setBackgroundResource(R.drawable.love_play_loosen);
		happy_relativeLayout.setVisibility(View.GONE);
		happy_image.setBackgroundResource(R.drawable.happy_loosen);
		// 设置默认色彩
		baby_tab_text.setTextColor(getResources().getColor(R.color.orange_backgroup_ff));
		family_tab_text.setTextColor(getResources().getColor(R.color.gray_background_93));
		love_play_text.setTextColor(getResources().getColor(R.color.gray_background_93));
		happy_text.setTextColor(getResources().getColor(R.color.gray_background_93));
		// With the mode set to 1 above, this refreshes the manage badge and shows the menu button.
		switch (Constant.TITLE_COMMON_BTN) {
		case 1:
			getManageNum();
			title_right_imageButton.setVisibility(View.VISIBLE);
			title_right_before_imageButton.setVisibility(View.INVISIBLE);
			title_right_imageButton.setBackgroundResource(R.drawable.home_page_menu_click_file);
			break;
		case 2:
			title_right_imageButton.setVisibility(View.INVISIBLE);
			title_right_before_imageButton.setVisibility(View.INVISIBLE);
			titleRightNum.setVisibility(View.GONE);
			break;
		case 3:
			if (isSearchShow) {
				saveSearchState();
			} else {
				title_right_imageButton.setVisibility(View.VISIBLE);
				title_right_before_imageButton.setVisibility(View.VISIBLE);
				title_right_imageButton.setBackgroundResource(R.drawable.title_write_btn_click_file);
				title_right_before_imageButton.setBackgroundResource(R.drawable.search_btn_selector);
			}

			titleRightNum.setVisibility(View.GONE);
			break;
		default:
			break;
		}
		// With a baby, the title shows its name and isBinding_kindergartenJust rebuilds
		// babyActivity. Without one, the no-baby tips are shown, created first if needed.
		if ("1".equals(Constant.ISHAVEBABY)) {
			title_name_text.setText(Constant.BABYNAME);
			baby_linearLayout.setVisibility(View.VISIBLE);
			nobaby_linearLayout.setVisibility(View.GONE);
			title_down_imageButton.setVisibility(View.VISIBLE);
			isBinding_kindergartenJust();
		} else {
			title_down_imageButton.setVisibility(View.GONE);
			baby_linearLayout.setVisibility(View.GONE);
			nobaby_linearLayout.setVisibility(View.VISIBLE);
			if (nobabyTipsActivity == null) {
				nobabyTipsActivity = new NobabyTipsActivity(this, nobaby_linearLayout, haveBabyStatus, nameStr);
			}

			title_name_text.setText("宝宝邮局");
		}
		getAllTitleNum();
	}

	/**
	 * 
	 * 进入到家庭
	 * 
	 */
	@SuppressLint("CommitTransaction")
	private void IntoFamily() {
		// Closes any search, sets mode 4 and the family look, then creates a new FamilyActivity.
		// The title shows the family name and the curtain arrow only when a family id exists and
		// Constant.ISHAVEFAMILY is "1". Otherwise it shows a fixed title with the write button
		// hidden.
		cancelSearch();
		cancelDiarySearch();
		Constant.TITLE_COMMON_BTN = 4;
		BOTTOM_CLICK = FAMILY_ACTIVITY;
		title_name_text.setTextColor(getResources()
				.getColor(R.color.white_color));
		nobaby_linearLayout.setVisibility(View.GONE);
		brandsquare_title
				.setBackgroundResource(R.color.orange_backgroup_ff);
		title_right_textButton.setVisibility(View.GONE);
		titleRightNum.setVisibility(View.GONE);
		title_right_imageButton.setVisibility(View.VISIBLE);
		title_right_imageButton
				.setBackgroundResource(R.drawable.title_write_btn_click_file);
		baby_tab_text.setTextColor(getResources().getColor(
				R.color.gray_background_93));
		family_tab_text.setTextColor(getResources().getColor(
				R.color.orange_backgroup_ff));
		love_play_text.setTextColor(getResources().getColor(
				R.color.gray_background_93));
		happy_text.setTextColor(getResources().getColor(
				R.color.gray_background_93));

		baby_linearLayout.setVisibility(View.GONE);
		baby_tab_image.setBackgroundResource(R.drawable.baby_tab_loosen);
		family_image.setBackgroundResource(R.drawable.family_tab_pressed);
		loveplay_relativeLayout.setVisibility(View.GONE);
		love_play_image.setBackgroundResource(R.drawable.love_play_loosen);
		happy_relativeLayout.setVisibility(View.GONE);
		happy_image.setBackgroundResource(R.drawable.happy_loosen);
		title_right_before_imageButton.setVisibility(View.GONE);
		if (!TextUtils.isEmpty(Constant.FAMILYID) && ("1".equals(Constant.ISHAVEFAMILY))) {
			title_name_text.setText(Constant.FAMILY_NAME);
			title_down_imageButton.setVisibility(View.VISIBLE);
		} else {
			title_name_text.setText("家族");
			title_right_imageButton.setVisibility(View.INVISIBLE);
			title_down_imageButton.setVisibility(View.GONE);
		}
		family_relativeLayout.setVisibility(View.VISIBLE);
		familyActivity = new FamilyActivity(this, family_relativeLayout, getSupportFragmentManager());
		getAllTitleNum();
	}

	/**
	 * 
	 * 进入到优品生活
	 * 
	 */
	private void IntoPayment() {
		// cancelSearch runs here only in diary mode 3, while cancelDiarySearch runs on every entry
		// and calls cancelSearch as well. The mode becomes 6, the title bar turns white with an
		// orders text button, and a new SuperiorProductActivity fills the tab.
		if (Constant.TITLE_COMMON_BTN == 3) {
			cancelSearch();
		}
		cancelDiarySearch();
		Constant.TITLE_COMMON_BTN = 6;
		BOTTOM_CLICK = LOVE_PLAY_ACTIVITY;
		title_name_text.setVisibility(View.VISIBLE);
		title_name_text.setText("优品生活");
		title_name_text.setTextColor(getResources().getColor(R.color.black_text_color));
		brandsquare_title.setBackgroundResource(R.color.white_color);
		title_down_imageButton.setVisibility(View.GONE);
		title_right_textButton.setVisibility(View.VISIBLE);
		titleRightNum.setVisibility(View.GONE);
		title_right_textButton.setText("我的订单");
		title_right_textButton.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Colours the text on press and release. Returning false leaves the event to the
				// normal click, which mainActivity handles.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					title_right_textButton.setTextColor(getResources().getColor(R.color.orange_backgroup_ffc3bd));
					break;
				case MotionEvent.ACTION_UP:
					title_right_textButton.setTextColor(getResources().getColor(R.color.orange_backgroup_ff));
					break;
				default:
					break;
				}
				return false;
			}
		});

		title_right_textButton.setTextColor(getResources().getColor(R.color.orange_backgroup_ff));
		title_right_imageButton.setVisibility(View.INVISIBLE);

		baby_linearLayout.setVisibility(View.GONE);
		baby_tab_image.setBackgroundResource(R.drawable.baby_tab_loosen);
		family_relativeLayout.setVisibility(View.GONE);
		family_image.setBackgroundResource(R.drawable.family_tab_loosen);
		loveplay_relativeLayout.setVisibility(View.VISIBLE);
		love_play_image.setBackgroundResource(R.drawable.love_play_pressed);
		happy_relativeLayout.setVisibility(View.GONE);
		happy_image.setBackgroundResource(R.drawable.happy_loosen);
		title_right_before_imageButton.setVisibility(View.GONE);
		titleRightNum.setVisibility(View.GONE);

		baby_tab_text.setTextColor(getResources().getColor(R.color.gray_background_93));
		family_tab_text.setTextColor(getResources().getColor(R.color.gray_background_93));
		love_play_text.setTextColor(getResources().getColor(R.color.orange_backgroup_ff));
		happy_text.setTextColor(getResources().getColor(R.color.gray_background_93));
		lovePlayActivity = new SuperiorProductActivity(this, loveplay_relativeLayout);
	}

	// 显示添加群聊和通讯录弹窗
	private void showContactPopupWindow() {
		// The contacts view is inflated and injected only once, which binds create_group_btn and
		// address_book_btn to this activity; later shows reuse it. The dismiss listener nulls
		// popupWindow.
		if (groupContactView == null) {
			groupContactView = inflater.inflate(R.layout.popupwindow_add_group_and_contact, null);
			XinerActivity.initInjectedView(this, groupContactView);
		}
		popupWindow = Utils.ShowTopPopupWindow(this, popupWindow, groupContactView, main_view, "2");
		Utils.setPopupWindowListener(new Utils.PopupWindowListener() {

			@Override
			public void myDissmiss() {
				popupWindow = null;
			}
		});
	}

	// 隐藏底部弹出层，动画结束后跳转
	private void goneBottomLayer(final int code, final Class<?> goalClass) {
		// The panel is hidden at once while its exit animation plays. windowIntent runs from
		// onAnimationEnd, so the launch follows the animation.
		Animation fadeOut = AnimationUtils.loadAnimation(
				this, R.anim.button_alpha_fade_out);
		bottom_bg.setAnimation(fadeOut);
		bottom_bg.setVisibility(View.GONE);
		Animation viewEnter = AnimationUtils.loadAnimation(
				this, R.anim.dialog_exit);
		bootom_popup_layout.setAnimation(viewEnter);
		cross_image.startAnimation(rotateStoryAddButtonOut);
		bootom_popup_layout.setVisibility(View.GONE);
		viewEnter.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				windowIntent(code, goalClass);
			}
		});
	}

	/**
	 * Receivers are registered before the layout is set. The static context is set before
	 * injection, and injection has to come before initData because getFormData, the bottom slots
	 * and the curtains use injected views. The window manager, database, caches, newMsgUtil and
	 * inflater are created before initData for the same reason. The report service starts last,
	 * with type 1 and 3 minutes.
	 */
	@SuppressLint("CommitTransaction")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registerBoradcastReceiver();
		setContentView(R.layout.activity_main);
		initReceiver();
		context = this;
		mcontext = getApplicationContext();
		// 注入控件，自动绑定
		XinerActivity.initInjectedView(this);
		xinerWindowManager = XinerWindowManager.create(this);
		bottomDatabase = new DatabaseManager(this);
		cacheUtilBaby = new CacheUtil(0, 0, context);
		cacheUtilFamily = new CacheUtil(0, 0, context);
		newMsgUtil = new NewMsgUtil(this);
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// 初始化加载数据等文件操作
		Utils.initStart(this);
		initData();
		startPostService(1, 3);
	}

	/*
	 * 启动与后台通信的服务
	 * type 服务类型
	 * time 定时间隔(分钟),post请求
	 */
	protected void startPostService(int type, int time) {

		// Converts minutes to milliseconds as a string; for example, time 3 gives "180000". It
		// scans the running services for the class name cn.com.evrilor.ReportService and starts
		// the service only when none matches. A SecurityException from the scan is printed, and
		// the service is not started.
		try {
			Intent intent = new Intent();
			intent.setAction("cn.com.evrilor.Report_Service");
			intent.setPackage(getPackageName());
			intent.putExtra("type", String.valueOf(type));
			intent.putExtra("time", String.valueOf(time * 60 * 1000));

			boolean isServiceRunning = false;
			ActivityManager manager = (ActivityManager) mcontext.getSystemService(Context.ACTIVITY_SERVICE);
			for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
				if (service.service.getClassName().equals("cn.com.evrilor.ReportService")) {
					isServiceRunning = true;
				}
			}
			if (isServiceRunning == false) {
				startService(intent);
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		}
	}

	// 退出应用广播监听
	private final BroadcastReceiver broadCastReceive = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The exit action sets bExitApp so onDestroy kills the process, starts the service
			// named by the deleteFiles action, and finishes. initReceiver adds only the exit
			// action to this receiver's filter.
			if (Constant.MAIN_ACTIVITY_EXIT_ACTION.equals(intent.getAction())) {
				bExitApp = true;
				Intent serviceIntent = new Intent("cn.com.evrilor.service.MyService.deleteFiles");
				serviceIntent.setPackage(getPackageName());
				startService(serviceIntent);
				finish();
			} else if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {

			} else if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {

			}
		}
	};

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			String fragmentStr = intent.getStringExtra("fragment");
			// UPDATA_MAIN_UI restores an open search, or else shows the write and search buttons.
			// GONE_MAIN_UI closes search and hides every right-hand title control.
			// REDUCTION_MAIN_UI closes search and shows the write button for "FamilyDynamic", or
			// the menu button and manage badge for any other fragment.
			if (action.equals(Constant.UPDATA_MAIN_UI)) {
				if (isSearchShow) {
					saveSearchState();
				} else {
					title_right_imageButton.setVisibility(View.VISIBLE);
					title_right_before_imageButton.setVisibility(View.VISIBLE);
					title_right_textButton.setVisibility(View.INVISIBLE);
					titleRightNum.setVisibility(View.INVISIBLE);
					title_right_imageButton.setBackgroundResource(R.drawable.title_write_btn_click_file);
					title_right_before_imageButton.setBackgroundResource(R.drawable.search_btn_selector);
				}

			} else if (action.equals(Constant.GONE_MAIN_UI)) {
				cancelSearch();
				title_right_imageButton.setVisibility(View.INVISIBLE);
				title_right_before_imageButton.setVisibility(View.INVISIBLE);
				title_right_textButton.setVisibility(View.INVISIBLE);
				titleRightNum.setVisibility(View.INVISIBLE);
			} else if (action.equals(Constant.REDUCTION_MAIN_UI)) {
				cancelSearch();
				if ("FamilyDynamic".equals(fragmentStr)) {
					title_right_imageButton.setVisibility(View.VISIBLE);
					title_right_before_imageButton.setVisibility(View.INVISIBLE);
					title_right_imageButton.setBackgroundResource(R.drawable.title_write_btn_click_file);
					titleRightNum.setVisibility(View.INVISIBLE);
				} else {
					title_right_imageButton.setVisibility(View.VISIBLE);
					title_right_before_imageButton.setVisibility(View.INVISIBLE);
					title_right_textButton.setVisibility(View.INVISIBLE);
					title_right_imageButton.setBackgroundResource(R.drawable.home_page_menu_click_file);
					getManageNum();
				}

			} else if (action.equals("cn.com.whtxiner.finish.familygroup")) {
				isGroupChange = true;
			} else if (action.equals("cn.com.whtxiner.chat.modity")) {
				isGroupChange = true;
			} else if (action.equals("cn.com.whtxiner.system.messages")) {
				// Type "1" refreshes the baby list. When exactly one baby remains it becomes
				// current. Example: after the first baby is added the list size is 1, so
				// ISHAVEBABY becomes "1", isRefreshPost becomes true and the baby is fetched; with
				// two or more babies isRefreshPost is false. Type "2" does the same for families
				// and sets isSeleteFamily only when the family tab is already showing.
				String type = intent.getStringExtra("type");
				if ("1".equals(type)) {
					resetBabyData(intent);
					if (selectBabyListItem != null && selectBabyListItem.size() == 1) {
						// 重新刷新全部
						String bid = intent.getStringExtra("bid");
						Constant.BID = bid;
						Constant.ISHAVEBABY = "1";
						isRefreshPost = true;
						getSelectBabyData();
					} else {
						isRefreshPost = false;
					}
				} else if ("2".equals(type)) {
					resetFamilyData(intent);
					if (familyList != null && familyList.size() == 1) {
						String fid = intent.getStringExtra("fid");
						Constant.FAMILYID = fid;
						Constant.ISHAVEFAMILY = "1";
						if (BOTTOM_CLICK == FAMILY_ACTIVITY) {
							isSeleteFamily = true;
						}
						getSeleteFamilyData();
					}
				}
			} else if (action.equals("cn.com.whtxiner.binding.messages")) {
				// A binding change re-fetches the current baby, which rebuilds babyActivity
				// through setBabyData.
				getSelectBabyData();
			} else if (action.equals("cn.com.whtxiner.toast.messages")) {
				initNumber();
				initBaFaCurPrompt();
				getAllTitleNum();
			} else if (action.equals(Constant.REFRESH_DATA)) {
				// For "baby", haveBabyStatus becomes "0", and a curtain holding one row is emptied
				// with its arrow hidden. judgeJustPage re-runs for every REFRESH_DATA, with or
				// without an extra.
				String type = intent.getStringExtra("havebabyfamily");
				if (!TextUtils.isEmpty(type) && "baby".equals(type)) {
					haveBabyStatus = "0";
					if (selectBabyListItem != null && selectBabyListItem.size() == 1) {
						// 重新刷新全部
						selectBabyListItem.clear();
						initSelectBabyCurtainView();
						title_down_imageButton.setVisibility(View.GONE);
					}
				}
				judgeJustPage();
			} else if (action.equals(Constant.FAMILY_REFRESH_DATA)) {
				// FORM这个值表示上次具体来源
				form = "";
				// 刷新family
				getSeleteFamilyData();
				// form was cleared above, so the re-applied family does not retitle the screen,
				// and the family curtain is rebuilt from cache.
				getAllFamilyData();
			} else if (action.equals("cn.com.whtxiner.mainbottom")) {
				bFHPrompt();
				getAllTitleNum();
			} else if (action.equals(Constant.DYNAMIC_POPUPWINDOW)) {
				showReleaseFamilyDynamicPopupWindow();
			} else if (action.equals("cn.com.whtxiner.family_add_dele")) {
				// 加入删除家庭
				String fid = intent.getStringExtra("fid");
				// A joined or removed family goes to selectFamily, which may replace the current
				// family.
				selectFamily(fid);
			} else if (action.equals("cn.com.whtxiner.show_hide_main_background")) {
				String showHide = intent.getStringExtra("showHide");
				if ("show".equals(showHide)) {
					bottom_shadow_bottom.setVisibility(View.VISIBLE);
				} else if ("hide".equals(showHide)) {
					bottom_shadow_bottom.setVisibility(View.GONE);
				}
			} else if (action.equals("cn.com.whtxiner.updata_diary_code")) {
				// Each refresh action is forwarded only when its tab controller exists.
				if (babyActivity != null) {
					babyActivity.updataRefresh();
					babyActivity.updataDiaryRefresh();
				}

			} else if (action.equals("cn.com.whtxiner.updata_family_dynamic_code")) {
				if (familyActivity != null) {
					familyActivity.deleteRefresh();
				}
			} else if (action.equals("cn.com.whtxiner.add_diary_code")) {
				if (babyActivity != null) {
					babyActivity.addRefresh();
				}

			} else if (action.equals("cn.com.whtxiner.refresh_family_dynamic_code")) {
				if (familyActivity != null) {
					familyActivity.refreshfamilyDynamic();
				}
			} else if (action.equals("cn.com.whtxiner.refresh_superior_code")) {
				if (lovePlayActivity != null) {
					lovePlayActivity.refreshSuprior(true);
				}
			}
		}
	};

	// 家庭被加入或删除后重新选择家庭
	protected void selectFamily(String fid) {
		// When the affected family is the current one, the first status "1" family read from cache
		// becomes current and is applied. When there is no current family, the given fid is
		// adopted. On both paths the tab dots are refreshed and the adapter is dropped, so the
		// curtain gets a new adapter.
		if (!TextUtils.isEmpty(Constant.FAMILYID)) {
			if (Constant.FAMILYID.equals(fid)) {
				FamilyListDataBaseBean familyListTab = new FamilyListDataBaseBean();
				@SuppressWarnings("unchecked")
				List<FamilyListDataBaseBean> familyList = (List<FamilyListDataBaseBean>) cacheUtilBaby.getCache(FamilyListDataBaseBean.class, familyListTab);
				if (familyList != null && familyList.size() > 0) {
					for (int i = 0; i < familyList.size(); i++) {
						String getbid = familyList.get(i).getFid();
						String getstatus = familyList.get(i).getStatus();
						if ("1".equals(getstatus)) {
							Constant.FAMILYID = getbid;
							Constant.ISHAVEFAMILY = "1";
							break;
						}
					}
				}
				isSeleteFamily = true;
				getSeleteFamilyData();
			}
		} else {
			Constant.FAMILYID = fid;
			isSeleteFamily = true;
			Constant.ISHAVEFAMILY = "1";
			getSeleteFamilyData();
		}
		bFHPrompt();
		selectFamilyGridAdapter = null;
		getAllFamilyData();
	}

	/**
	 * In mode 1 on the baby tab the badge shows the manage count: 0 hides it and 4 shows "4". In
	 * any other mode it is hidden. In mode 1 on another tab it is left unchanged.
	 */
	private void getManageNum() {
		if (1 == Constant.TITLE_COMMON_BTN) {
			if (BOTTOM_CLICK == BABY_ACTIVIY) {
				this.manageNum = newMsgUtil.getManageNum();
				if (this.manageNum == 0) {
					titleRightNum.setVisibility(View.GONE);
				} else {
					titleRightNum.setText(manageNum + "");
					titleRightNum.setVisibility(View.VISIBLE);
				}
			}
		} else {
			titleRightNum.setVisibility(View.GONE);
		}
	}

	/**
	 * Copies stored prompt flags into both curtains. For each MessagePromptTable row whose code is
	 * Constant.UID, mode "1" updates the matching baby and mode "2" the matching family, setting
	 * "1" or "0" from the row's list flag. The current baby or family is skipped, so its cleared
	 * state stays. Errors are printed, and both curtains are redrawn anyway.
	 */
	private void initBaFaCurPrompt() {
		try {
			CacheUtil cacheUtil = new CacheUtil(0, 0, context);
			Class<MessagePromptTable> c = MessagePromptTable.class;
			String where = "code = " + Utils.quote(Constant.UID);
			MessagePromptTable msgProTable = new MessagePromptTable();
			@SuppressWarnings("unchecked")
			List<MessagePromptTable> msgList = (List<MessagePromptTable>) cacheUtil.getCacheForWhere(c, msgProTable, where);
			if (msgList != null && msgList.size() > 0) {
				for (int i = 0; i < msgList.size(); i++) {
					String promptBfid = msgList.get(i).getBfid();
					String bfmode = msgList.get(i).getBfmode();
					String bfListPro = msgList.get(i).getBfCurlist();
					if ("1".equals(bfmode)) {
						for (int j = 0; j < selectBabyListItem.size(); j++) {
							String bid = (String) selectBabyListItem.get(j).get(selectBabyArray[0]);
							if (bid.equals(promptBfid)) {
								if (!bid.equals(Constant.BID)) {
									if ("1".equals(bfListPro)) {
										selectBabyListItem.get(j).put(selectBabyArray[3], "1");
									} else {
										selectBabyListItem.get(j).put(selectBabyArray[3], "0");
									}
									break;
								}
							}
						}
					} else if ("2".equals(bfmode)) {
						for (int j = 0; j < familyList.size(); j++) {
							String fid = (String) familyList.get(j).get(familyKey[0]);
							if (fid.equals(promptBfid)) {
								if (!fid.equals(Constant.FAMILYID)) {
									if ("1".equals(bfListPro)) {
										familyList.get(j).put(familyKey[3], "1");
									} else {
										familyList.get(j).put(familyKey[3], "0");
									}
									break;
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		initSelectBabyCurtainView();
		initFamilyCurtain();
	}

	/**
	 * 是否有提示
	 */
	private void bFHPrompt() {
		// Each tab dot is shown when its count string is non-empty and not "0": "3" shows it,
		// while "" or "0" hides it.
		String baby = newMsgUtil.getBabyAllPromptNum();
		String family = newMsgUtil.getFamilyPromptNum();
		String happy = newMsgUtil.getHappyPromptNum();

		if (!TextUtils.isEmpty(baby) && !"0".equals(baby)) {
			babyPromptImg.setVisibility(View.VISIBLE);
		} else {
			babyPromptImg.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(family) && !"0".equals(family)) {
			familyPromptImg.setVisibility(View.VISIBLE);
		} else {
			familyPromptImg.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(happy) && !"0".equals(happy)) {
			happyPromptImage.setVisibility(View.VISIBLE);
		} else {
			happyPromptImage.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	// 更改宝宝信息
	protected void resetBabyData(Intent intent) {
		// Status "-2" for the current baby makes the first active cached baby current, keeping BID
		// when none is found. It then fetches that baby and drops the adapter so the curtain is
		// recreated. The list is rebuilt for any status.
		String statusStr = intent.getStringExtra("status");
		String bidStr = intent.getStringExtra("bid");
		if ("-2".equals(statusStr)) {
			if (Constant.BID.equals(bidStr)) {
				BabyListDataBaseBean babyListDataBaseBean = new BabyListDataBaseBean();
				@SuppressWarnings("unchecked")
				List<BabyListDataBaseBean> babyList = (List<BabyListDataBaseBean>) cacheUtilBaby.getCache(BabyListDataBaseBean.class, babyListDataBaseBean);
				if (babyList != null && babyList.size() > 0) {
					for (int i = 0; i < babyList.size(); i++) {
						String getbid = babyList.get(i).getBid();
						String getstatus = babyList.get(i).getStatus();
						if ("1".equals(getstatus)) {
							Constant.BID = getbid;
							break;
						}
					}
				}
			}
			getSelectBabyData();
			// 刷新宝宝数据
			selectBabyGridAdapter = null;
		}
		getAllBabyData();
	}

	/**
	 * Family counterpart of resetBabyData. Status "-2" for the current family makes the first
	 * active cached family current and applies it. The list is rebuilt for any status.
	 */
	private void resetFamilyData(Intent intent) {
		String statusStr = intent.getStringExtra("status");
		String fidStr = intent.getStringExtra("fid");
		if ("-2".equals(statusStr)) {
			if (Constant.FAMILYID.equals(fidStr)) {
				FamilyListDataBaseBean familyListTab = new FamilyListDataBaseBean();
				@SuppressWarnings("unchecked")
				List<FamilyListDataBaseBean> familyList = (List<FamilyListDataBaseBean>) cacheUtilBaby.getCache(FamilyListDataBaseBean.class, familyListTab);
				if (familyList != null && familyList.size() > 0) {
					for (int i = 0; i < familyList.size(); i++) {
						String getbid = familyList.get(i).getFid();
						String getstatus = familyList.get(i).getStatus();
						if ("1".equals(getstatus)) {
							Constant.FAMILYID = getbid;
							break;
						}
					}
				}
			}
			getSeleteFamilyData();
			selectBabyGridAdapter = null;
		}
		getAllFamilyData();
	}

	/**
	 * Unregisters both receivers and the tips receiver and stops the timer. The process is killed
	 * only when the exit broadcast has set bExitApp.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (broadCastReceive != null) {
			unregisterReceiver(broadCastReceive);
		}
		if (mBroadcastReceiver != null) {
			unregisterReceiver(mBroadcastReceiver);
		}
		if (nobabyTipsActivity != null) {
			nobabyTipsActivity.unregistReceiver();
		}
		cancelTimer();
		if (bExitApp) {
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	/**
	 * Consumes flags left by other screens, resetting each before acting on it. A rename of the
	 * current baby re-applies it and renames it in babyActivity, while any other rename only
	 * rebuilds the curtain. A sent diary drops the cached diary list and broadcasts reinit_diary.
	 * The badges are refreshed on every restart.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (isGroupChange) {
			Intent intent = new Intent();
			intent.setAction("cn.com.whtxiner.chat.modity");
			sendBroadcast(intent);
		}
		if (Constant.IS_UPDATA_BABYNAME && Constant.IS_CURRENT_BABY) {
			Constant.IS_UPDATA_BABYNAME = false;
			Constant.IS_CURRENT_BABY = false;
			setBabyData();
			getAllBabyData();
			if (babyActivity != null) {
				babyActivity.updataNBbayName();
			}
		} else if (Constant.IS_UPDATA_BABYNAME) {
			Constant.IS_UPDATA_BABYNAME = false;
			getAllBabyData();
		}
		if (Constant.IS_SEND_DIARY) {
			Constant.IS_SEND_DIARY = false;
			CacheUtil cacheUtil = new CacheUtil(0, 1, this);
			cacheUtil.dalateCacheForlist(DiaryListTable.class);
			Intent intent = new Intent();
			intent.setAction("cn.com.whtxiner.reinit_diary");
			sendBroadcast(intent);
		}
		bFHPrompt();
		getManageNum();
		getAllTitleNum();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case CUSTOMQUICKENTRYACTIVITY_BACK_CODE:
			String code = "";
			// Only isSave "1" reloads the slots. locationList is cleared before it is re-read.
			if (data != null && resultCode == Activity.RESULT_OK) {
				Map<String, Object> map = xinerWindowManager.getIntentParam(data);
				code = (String) map.get("isSave");
				if ("1".equals(code)) {
					// 查询底部布局内容
					if (locationList != null) {
						locationList.clear();
					}
					findBottomData();
				}
			}
			break;
		case RELEASE_FAMILY_DYNAMIC_BACK:
			// The family feed is refreshed only when the result carries "ok". The my-dynamic
			// refresh is broadcast for any OK result with data.
			if (data != null && resultCode == Activity.RESULT_OK) {
				Map<String, Object> map = xinerWindowManager.getIntentParam(data);
				if ("ok".equals(map.get("ok"))) {
					familyActivity.updatafamilyDynamic();
				}
				Intent intent = new Intent();
				intent.setAction("cn.com.whtxiner.refresh_mydynamic_code");
				sendBroadcast(intent);
			}
			break;
		case BACKGROUND_ACTIVITY_PHOTOGRAPH_RES:
			// The path is dropped when the camera left no file, so nothing is queued. Otherwise
			// the photo is appended and the queue trimmed by removing its last entry: a sixth
			// photo is itself removed again.
			if (!TextUtils.isEmpty(imagePath)) {
				File file = new File(imagePath);
				if (!file.exists()) {
					imagePath = "";
				}
				if (!TextUtils.isEmpty(imagePath)) {
					HashMap<String, Object> hashMap = new HashMap<String, Object>();
					hashMap.put(imageInfoArray[0], imagePath);
					allImageListViewItem.add(allImageListViewItem.size(), hashMap);

					imageDefinition = 1;
					if (allImageListViewItem.size() > 5) {
						allImageListViewItem.remove(allImageListViewItem.size() - 1);
					}
					// 跳转到发布相册动态页面
					intentToReleaseeFamilyAlbumDynamic();
				}
			}

			break;
		case BACKGROUND_ACTIVITY_PHOTIALBUM_RES:
			// 图片多选功能
			if (resultCode == Activity.RESULT_OK) {
				if (data != null) {
					@SuppressWarnings("unchecked")
					List<Images> imageChose = (List<Images>) data.getSerializableExtra("backResult");
					int imageCount = imageChose.size();
					String definition = data.getStringExtra("definition");
					if ("standard".equals(definition)) {
						imageDefinition = 1;
					} else if ("high".equals(definition)) {
						imageDefinition = 2;
					}
					for (int index = 0; index < imageCount; index++) {
						Images blockImage = imageChose
								.get(index);
						if (blockImage != null) {
							HashMap<String, Object> hashMap = new HashMap<String, Object>();
							hashMap.put(imageInfoArray[0], blockImage.get_data());
							allImageListViewItem.add(allImageListViewItem.size(), hashMap);
						}
					}
					if (allImageListViewItem.size() > 5) {
						allImageListViewItem.remove(allImageListViewItem.size() - 1);
					}
					// 跳转到发布相册动态页面
					intentToReleaseeFamilyAlbumDynamic();
				}
			}
			break;
		case HAVE_COMMENT_CODE:
			// Comment and detail results are forwarded to familyActivity with their extras.
			if (data != null && resultCode == Activity.RESULT_OK) {
				Map<String, Object> intentMap = xinerWindowManager.getIntentParam(data);
				familyActivity.upData(intentMap);
			}
			break;
		case HAVE_DETAIL_CODE:
			// 详情页回调，刷新家庭动态
			if (data != null) {
				Map<String, Object> map = xinerWindowManager.getIntentParam(data);
				familyActivity.upDetailData(map);
			}
			break;
		case FUSION_WRITE_GROW_DIARY_BACK_CODE:
			// A written diary makes babyActivity re-check its tabs when it exists.
			if (data != null && resultCode == Activity.RESULT_OK) {
				if (babyActivity != null) {
					babyActivity.justTab();
				}
			}
			break;
		case DELETE_BACK_CODE:
			// 删除日记回调
			if (data != null) {
				Map<String, Object> map = xinerWindowManager.getIntentParam(data);
				String delete = (String) map.get("delete");
				String id = (String) map.get("id");
				if ("delete".equals(delete) && !TextUtils.isEmpty(id)) {
					babyActivity.deleteRefresh(id);
				}
			}
			break;
		default:
			break;
		}
	}

	// 跳转界面
	private void intentToReleaseeFamilyAlbumDynamic() {
		// Passes the queued image list and its definition, and sets RELEASE_FAMILY_DYNAMIC_BACK so
		// the post result returns to onActivityResult.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("imgList", (Serializable) allImageListViewItem);
		map.put("imageDefinition", imageDefinition);
		xinerWindowManager.setRequestCode(RELEASE_FAMILY_DYNAMIC_BACK);
		xinerWindowManager.WindowIntentForWard(this, ReleaseeFamilyAlbumDynamicActivity.class, XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true, map);
	}

	/**
	 * Loads the cross rotations and hides all eight slots and custom_text; getBottomDate reveals
	 * them again.
	 */
	private void initbBottomView() {
		rotateStoryAddButtonIn = AnimationUtils.loadAnimation(this,
				R.anim.rotate_story_add_button_in); // 旋转+号
		rotateStoryAddButtonOut = AnimationUtils.loadAnimation(this,
				R.anim.rotate_story_add_button_out);
		quick_layout_one.setVisibility(View.INVISIBLE);
		quick_layout_two.setVisibility(View.INVISIBLE);
		quick_layout_three.setVisibility(View.INVISIBLE);
		quick_layout_four.setVisibility(View.INVISIBLE);
		quick_layout_five.setVisibility(View.INVISIBLE);
		quick_layout_six.setVisibility(View.INVISIBLE);
		quick_layout_seven.setVisibility(View.INVISIBLE);
		quick_layout_eight.setVisibility(View.INVISIBLE);
		custom_text.setVisibility(View.INVISIBLE);
	}

	// 保持滑动时不加载图片的状态
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Restores the scroll-pause flags, defaulting to false and true, and the camera path for a
		// pending photo result.
		pauseOnScroll = savedInstanceState.getBoolean(STATE_PAUSE_ON_SCROLL,
				false);
		pauseOnFling = savedInstanceState.getBoolean(STATE_PAUSE_ON_FLING, true);
		imagePath = savedInstanceState.getString("imagePath");
	}

	/**
	 * Bundle keys shared by onSaveInstanceState and onRestoreInstanceState.
	 */
	protected static final String STATE_PAUSE_ON_SCROLL = "STATE_PAUSE_ON_SCROLL";
	protected static final String STATE_PAUSE_ON_FLING = "STATE_PAUSE_ON_FLING";

	@Override
	protected void onResume() {
		super.onResume();
		// Scroll listeners are attached only when a baby exists, and are replaced on every resume.
		if ("1".equals(Constant.ISHAVEBABY)) {
			applyScrollListener();
		}
	}

	/**
	 * Both grids pause image loading according to the two flags.
	 */
	private void applyScrollListener() {
		family_list_gridView.setOnScrollListener(new PauseOnScrollListener(
				imageLoader, pauseOnScroll, pauseOnFling));
		baby_list_gridView.setOnScrollListener(new PauseOnScrollListener(
				imageLoader, pauseOnScroll, pauseOnFling));
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saves the same three values that onRestoreInstanceState reads.
		outState.putBoolean(STATE_PAUSE_ON_SCROLL, pauseOnScroll);
		outState.putBoolean(STATE_PAUSE_ON_FLING, pauseOnFling);
		outState.putString("imagePath", imagePath);
	}

	private static boolean isFastDoubleClick() {
		long lastClickTime = 0L;
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		if (0 < timeD && timeD < 2000) {
			return true;
		}
		return false;
	}

	// 隐藏导航栏
	public static void hiddenTitle(int code) {
		// Static, and reads the static context and indicator, so onCreate must have run first.
		// Code 0 animates the indicator out and sets it GONE only when the animation ends; during
		// the animation it is still VISIBLE, so another code 0 call starts it again. Code 1 shows
		// it immediately with the enter animation. Other codes do nothing.
		final Animation up = AnimationUtils.loadAnimation(context,
				R.anim.hide_title_exit);
		Animation dowm = AnimationUtils.loadAnimation(context,
				R.anim.show_title_enter);
		switch (code) {
		case 0:
			if (indicator.getVisibility() == View.VISIBLE) {
				indicator.startAnimation(up);
				up.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						indicator.setVisibility(View.GONE);
					}
				});
			}
			break;
		case 1:
			if (indicator.getVisibility() == View.GONE) {
				indicator.startAnimation(dowm);
				indicator.setVisibility(View.VISIBLE);
				dowm.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {

					}
				});
			}
			break;
		default:
			break;
		}
	}

	// 单击事件
	@Override
	public void onClick(View v) {
		// In this popup large_imge_textView is the camera entry, photoGraph_textView the album
		// entry and photoAlbum_textView the text-only entry, as labelled in
		// showReleaseFamilyDynamicPopupWindow.
		switch (v.getId()) {

		case R.id.large_imge_textView:
			finishFamilyPopupwindow();
			allImageListViewItem.clear();
			// 跳转到拍照
			if (Utils.DetectionSDCardExists(this)) {
				// 获得输出图片文件名字
				String fileName = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())
						.concat(".jpg");
				// 获取照片存储路径
				String fileDir = Constant.STORAGE_IMAGE_PATH_STR;
				File dir = new File(fileDir);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				// 得到文件保存的路径
				imagePath = Constant.STORAGE_IMAGE_PATH_STR + fileName;
				// 根据路径创建文件对象
				File file = new File(imagePath);
				// 跳转到拍照页面
				Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
				// 跳转到拍照页面，拿到拍照结果
				startActivityForResult(intent, BACKGROUND_ACTIVITY_PHOTOGRAPH_RES);
			}
			break;
		case R.id.photoGraph_textView:
			finishFamilyPopupwindow();
			allImageListViewItem.clear();
			// 跳转到相册
			startPhotoAlbum();
			break;
		case R.id.photoAlbum_textView:
			finishFamilyPopupwindow();
			// 至文字界面
			xinerWindowManager
					.setRequestCode(RELEASE_FAMILY_DYNAMIC_BACK);
			xinerWindowManager.WindowIntentForWard(this, ReleaseeFamilyTextDynamicActivity.class, XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true);
			break;

		case R.id.cancel_textView:
			finishFamilyPopupwindow();
			break;
		default:
			break;
		}
	}

	// 启动相册
	private void startPhotoAlbum() {
		// The picker may return 5 minus the queued images. onClick clears the queue before
		// calling, so the limit is 5.
		Utils.initImageManager(this);
		int pictureCount = 5 - allImageListViewItem.size();
		Intent intent = new Intent();
		intent.setClass(this, BucketListActivity.class);
		intent.putExtra("selectcondition", "multipleselect");
		intent.putExtra("picturecount", pictureCount);
		intent.putExtra("ispreview", true);

		startActivityForResult(intent, BACKGROUND_ACTIVITY_PHOTIALBUM_RES);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	/**
	 * 获取通讯录数据
	 */
	private void contactsTimerTask() {
		// The first run is after 1 s, then every 300000 ms (5 × 60 × 1000). Each run creates
		// ContastUtil lazily, loads the address book and starts the push service when it is not
		// connected. Exceptions are caught and printed, since an uncaught exception would end a
		// java.util.Timer.
		TimerTask netTask = new TimerTask() {
			@Override
			public void run() {
				try {
					if (contastUtil == null) {
						contastUtil = new ContastUtil(context);
					}
					contastUtil.getAddressBookData();
					if (!PushService.getIsConnected()) {
						PushService.actionStart(MainActivity.this);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		timer = new Timer();
		// 5分钟获取一次
		timer.schedule(netTask, 1000, 5 * 60 * 1000);
	}

	private void cancelTimer() {
		// onDestroy calls this; a cancelled Timer cannot be scheduled again.
		if (timer != null) {
			timer.cancel();
		}
	}

	/**
	 * Asks the controller of the active tab to refresh its title count. The love-play tab and a
	 * missing controller do nothing.
	 */
	private void getAllTitleNum() {
		switch (BOTTOM_CLICK) {
		case BABY_ACTIVIY:
			if (babyActivity != null) {
				babyActivity.getTitleNum();
			}
			break;
		case FAMILY_ACTIVITY:
			if (familyActivity != null) {
				familyActivity.getTitleNum();
			}
			break;
		case HAPPY_ACTIVITY:
			if (happyActivity != null) {
				happyActivity.getSubXinerNum();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// The IME search action sends the query like the search button. Returning true consumes
		// every editor action.
		switch (actionId) {
		// 单击软键盘搜索键时触发相应事件
		case EditorInfo.IME_ACTION_SEARCH:
			String searchStr = searchBox.getText().toString();
			sendDiaryBroadCast(searchStr);
			cancelSearchBackGround();
			Utils.hideKeyboard(this);
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * Keeps a process-wide, synchronized list of URIs already shown. A loaded image fades in over
	 * 500 ms only the first time its URI appears, and the list grows with each new URI.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	// 底部点击
	private void bottomLayoutClick(int code) {
		// Maps a location code to its screen. -1 opens the quick-entry editor with plus_sign
		// "gone", and 13 opens personal center. Codes 0–7 need a baby with a bound kindergarten
		// and 8–10 need a family. 11 and 12 switch tabs after closing the panel. Other codes do
		// nothing.
		switch (code) {
		case -1:
			intentMap.put("plus_sign", "gone");
			justCustomQuickEntry(-1, CustomQuickEntryActivity.class);
			break;
		case 13:
			justCustomQuickEntry(13, PersonalCenterActivity.class);
			break;
		case 2:
			if (isHaveBaby()) {
				intentMap.put("source", "TodayRecipe");
				justCustomQuickEntry(2, AnnouncementActivity.class);
			}
			break;
		case 4:
			if (isHaveBaby()) {
				intentMap.put("source", "ClassDiary");
				justCustomQuickEntry(4, ClassPackageActivity.class);
			}
			break;
		case 1:
			if (isHaveBaby()) {
				justCustomQuickEntry(1, ExpressMailActivity.class);
			}
			break;
		case 3:
			if (isHaveBaby()) {
				intentMap.put("source", "RegisteredMail");
				justCustomQuickEntry(3, MyMailBoxActivity.class);
			}
			break;
		case 5:
			if (isHaveBaby()) {
				intentMap.put("source", "ClassPhotoAlbum");
				justCustomQuickEntry(5, ClassPackageActivity.class);
			}
			break;
		case 6:
			if (isHaveBaby()) {
				intentMap.put("source", "Curriculum");
				justCustomQuickEntry(6, ClassPackageActivity.class);
			}
			break;
		case 7:
			if (isHaveBaby()) {
				intentMap.put("source", "ParentsAccompany");
				justCustomQuickEntry(7, ClassPackageActivity.class);
			}
			break;
		case 0:
			if (isHaveBaby()) {
				justCustomQuickEntry(0, PrivateMessageActivity.class);
			}
			break;
		case 8:
			if (isHaveFamily()) {
				justCustomQuickEntry(8, ToPlayActivity.class);
			}
			break;
		case 9:
			if (isHaveFamily()) {
				justCustomQuickEntry(9, MicroDiaryActivity.class);
			}
			break;
		case 10:
			if (isHaveFamily()) {
				justCustomQuickEntry(10, FamilyPhotosActivity.class);
			}
			break;
		// These cases close the panel themselves instead of calling toggleComposerButtons, so they
		// flip areButtonsShowing by hand: case 11 when the animation ends, case 12 at once.
		case 11:// 进入家庭动态,首先切换界面
			if (isHaveFamily()) {
				Animation fadeOut = AnimationUtils.loadAnimation(
						this, R.anim.button_alpha_fade_out);
				bottom_bg.setAnimation(fadeOut);
				bottom_bg.setVisibility(View.GONE);
				// 获得Y轴方向上的平移动画
				Animation viewEnter = AnimationUtils.loadAnimation(
						this, R.anim.dialog_exit);
				bootom_popup_layout.setAnimation(viewEnter);
				// 角标旋转
				cross_image.startAnimation(rotateStoryAddButtonOut);
				bootom_popup_layout.setVisibility(View.GONE);
				viewEnter
						.setAnimationListener(new Animation.AnimationListener() {

							@Override
							public void onAnimationStart(
									Animation animation) {
							}

							@Override
							public void onAnimationRepeat(
									Animation animation) {

							}

							@Override
							public void onAnimationEnd(
									Animation animation) {
								areButtonsShowing = !areButtonsShowing;
								if (BOTTOM_CLICK != FAMILY_ACTIVITY) {
									IntoFamily();
								}
							}
						});
			}
			break;
		case 12:// 切换到宝宝界面
			if (isHaveBaby()) {
				Animation fadeOut = AnimationUtils.loadAnimation(
						this, R.anim.button_alpha_fade_out);
				bottom_bg.setAnimation(fadeOut);
				bottom_bg.setVisibility(View.GONE);
				// 获得Y轴方向上的平移动画
				Animation viewEnter = AnimationUtils.loadAnimation(
						this, R.anim.dialog_exit);
				bootom_popup_layout.setAnimation(viewEnter);
				// 角标旋转
				cross_image.startAnimation(rotateStoryAddButtonOut);
				bootom_popup_layout.setVisibility(View.GONE);
				viewEnter
						.setAnimationListener(new Animation.AnimationListener() {

							@Override
							public void onAnimationStart(
									Animation animation) {
							}

							@Override
							public void onAnimationRepeat(
									Animation animation) {

							}

							@Override
							public void onAnimationEnd(
									Animation animation) {
								if (BOTTOM_CLICK != BABY_ACTIVIY) {
									IntoBaby();
								}
							}
						});
				// Flipped here, before the animation ends, unlike case 11.
				areButtonsShowing = !areButtonsShowing;
			}
			break;

		default:
			break;
		}
	}

	/**
	 * True only when a BID is set and Constant.NURSER_STATUS is "1". Otherwise it toasts either
	 * the unbound-kindergarten message with the baby name or the no-post-office message.
	 */
	private boolean isHaveBaby() {
		boolean isHaveBaby = false;
		if (!TextUtils.isEmpty(Constant.BID)) {
			if ("1".equals(Constant.NURSER_STATUS)) {
				isHaveBaby = true;
			} else {
				isHaveBaby = false;
				Utils.showToast(context, Constant.BABYNAME + "邮局还没有绑定幼儿园");
			}
		} else {
			isHaveBaby = false;
			Utils.showToast(context, "您还没有创建或关联邮局");
		}
		return isHaveBaby;
	}

	/**
	 * True when a family id is set. Otherwise it toasts and returns false.
	 */
	private boolean isHaveFamily() {
		boolean isHaveFamily = false;
		if (!TextUtils.isEmpty(Constant.FAMILYID)) {
			isHaveFamily = true;
		} else {
			isHaveFamily = false;
			Utils.showToast(context, "您还没有创建或关联家族");
		}
		return isHaveFamily;
	}

	// 进入快捷入口对应的Activity
	private void justCustomQuickEntry(int code, Class<?> goalClass) {
		// 底部PopupWindow动画切换
		toggleComposerButtons(code, goalClass);
	}

	// 取消搜索
	private void cancelSearch() {
		// Hides the keyboard and restores the write and search buttons. A pending isUpdataBaby is
		// consumed here and hides the search icon instead of showing it. The text is saved into
		// searchStr before the box is cleared, and the pager scrolls again.
		Utils.hideKeyboard(this);
		title_right_imageButton.setVisibility(View.VISIBLE);
		if (isUpdataBaby) {
			isUpdataBaby = false;
			title_right_before_imageButton.setVisibility(View.GONE);
		} else {
			title_right_before_imageButton.setVisibility(View.VISIBLE);
		}

		title_right_imageButton.setBackgroundResource(R.drawable.title_write_btn_click_file);
		title_right_before_imageButton.setBackgroundResource(R.drawable.search_btn_selector);
		mainSearchLayout.setVisibility(View.GONE);
		// 取消按钮不显示
		title_right_textButton.setVisibility(View.GONE);
		searchBackground.setVisibility(View.GONE);
		searchStr = String.valueOf(searchBox.getText());
		searchBox.setText("");
		if (babyActivity != null) {
			babyActivity.setPagerScroll(true);
		}
	}

	private void saveSearchState() {
		// Reopens the search bar with the Cancel text button and the text saved by cancelSearch,
		// but keeps the dimming background hidden.
		title_right_imageButton.setVisibility(View.GONE);
		title_right_before_imageButton.setVisibility(View.GONE);
		titleRightNum.setVisibility(View.INVISIBLE);
		mainSearchLayout.setVisibility(View.VISIBLE);
		title_right_textButton.setVisibility(View.VISIBLE);

		title_right_textButton.setText(getString(R.string.cancel_name));
		title_right_textButton.setClickable(true);
		title_right_textButton
				.setTextColor(getResources().getColor(R.drawable.title_text_selector));
		searchBackground.setVisibility(View.GONE);
		searchBox.setText(searchStr);
		searchBox.requestFocus();
	}

	// 隐藏搜索背景
	private void cancelSearchBackGround() {
		searchBackground.setVisibility(View.GONE);
	}

	/**
	 * 关闭弹窗
	 * */
	private void dismissPopwindow() {
		// Dismisses and nulls the title popup only when it is showing.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
			popupWindow = null;
		}
	}

	/*
	 * 最上方菜单弹窗
	 */
	private void showTitlePopupWindow() {
		// Inflates home_page_popup on each call. Its badge shows manageNum when it is above 0. The
		// all-baby entry and its divider appear only when a baby exists, and Utils receives "1" or
		// "0" to match. The entries either dismiss and then navigate, or navigate and then
		// dismiss.
		View view = inflater.inflate(
				R.layout.home_page_popup, null);
		MyTextView personalCenterNum = (MyTextView) view.findViewById(
				R.id.personal_center_num);
		if (manageNum > 0) {
			personalCenterNum.setVisibility(View.VISIBLE);
			personalCenterNum.setText(manageNum + "");
		} else {
			personalCenterNum.setVisibility(View.GONE);
		}
		RelativeLayout all_baby_brn = (RelativeLayout) view.findViewById(R.id.all_baby_brn);
		View divider = view.findViewById(R.id.divider);
		all_baby_brn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismissPopwindow();
				xinerWindowManager.WindowIntentForWard(MainActivity.this, AllBabyActivity.class, XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true);
			}
		});

		RelativeLayout personal_center_btn = (RelativeLayout) view.findViewById(R.id.personal_center_btn);
		personal_center_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				xinerWindowManager.WindowIntentForWard(MainActivity.this, PersonalCenterActivity.class, XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true);
				dismissPopwindow();
			}
		});

		RelativeLayout setup_btn = (RelativeLayout) view.findViewById(R.id.setup_btn);
		setup_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismissPopwindow();
				xinerWindowManager.WindowIntentForWard(MainActivity.this, AccountSettingActivity.class, XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true);
			}
		});

		if ("1".equals(Constant.ISHAVEBABY)) {
			popupWindow = Utils
					.ShowTopPopupWindow(this, popupWindow,
							view, main_view, "1");
			divider.setVisibility(View.VISIBLE);
		} else {
			popupWindow = Utils
					.ShowTopPopupWindow(this, popupWindow,
							view, main_view, "0");
			all_baby_brn.setVisibility(View.GONE);
			divider.setVisibility(View.GONE);
		}

		Utils.setPopupWindowListener(new Utils.PopupWindowListener() {

			@Override
			public void myDissmiss() {
				popupWindow = null;
			}
		});
	}

	/**
	 * Posts the uid to the logout endpoint. A reply leads to the same result whatever its status:
	 * local data is cleared and push stopped. A failure does nothing beyond the base call.
	 */
	protected void logout() {
		AjaxParams params = new AjaxParams();
		params.put("uid", Constant.UID);
		params.put(Constant.ACCESSTOKEN, Constant.KEY);
		String url = Constant.HEADQUARTERS_INTERFACE + Constant.LOGOUT;
		xinerHttp.post(url, params, new AjaxCallBack<String>() {

			@Override
			public void onFailure(Throwable t, int errorNo,
					String strMsg) {
				super.onFailure(t, errorNo, strMsg);
			}

			@Override
			public void onSuccess(String json) {
				super.onSuccess(json);
				if (!releaseLogoutJson(json)) {
					Utils.ClearAllData(MainActivity.this);
					PushService.actionStop(context);
				} else {
					Utils.ClearAllData(MainActivity.this);
					PushService.actionStop(context);
				}
			}
		});
	}

	private JsonReturnsResultBean jsonReturnsResultBean = new JsonReturnsResultBean();

	/**
	 * Status "1" returns true; "101" and any other status return false.
	 */
	protected boolean releaseLogoutJson(String json) {
		boolean result = false;
		Gson gson = new Gson();
		jsonReturnsResultBean = gson.fromJson(json,
				JsonReturnsResultBean.class);
		if ("101".equals(jsonReturnsResultBean.getStatus())) {
			// 数据过期,退出
		} else if ("1".equals(jsonReturnsResultBean.getStatus())) {
			result = true;
		} else {
			result = false;
		}
		return result;
	}

	/*
	 * 从数据库读取选择的宝宝数据，并保存到全局变量
	 */
	private void setBabyData() {
		// Reads the cached row for Constant.BID and copies its fields into Constant. The title
		// shows the family name when form is set and the baby name otherwise. With no row the
		// globals stay unchanged, but bid and uid are still saved to "user_data". After that it
		// refreshes the badges, rebuilds babyActivity, runs contentChange and renames the baby in
		// babyActivity.
		String where = "bid=" + Utils.quote(Constant.BID);
		BabyListDataBaseBean babyListDataBaseBean = new BabyListDataBaseBean();
		@SuppressWarnings("unchecked")
		List<BabyListDataBaseBean> list = (List<BabyListDataBaseBean>) cacheUtilBaby
				.getCacheForWhere(BabyListDataBaseBean.class,
						babyListDataBaseBean, where);

		if (list != null && list.size() > 0) {
			Constant.UID = list.get(0).getUid();
			Constant.CID = list.get(0).getCid();
			Constant.SEX = list.get(0).getSex();
			Constant.ADMIN = list.get(0).getAdmin();
			Constant.BOXNUMBER = list.get(0).getBoxnum();
			Constant.BABYNAME = babyName = list.get(0).getBname();
			if (TextUtils.isEmpty(form)) {
				title_name_text.setText(Constant.BABYNAME);
			} else {
				title_name_text.setText(Constant.FAMILY_NAME);
			}
			Constant.GARDENID = list.get(0).getNurseryid();
			nurseryid = Constant.GARDENID;
			if (TextUtils.isEmpty(list.get(0).getNurseryurl())) {
				Constant.GARDENURL = "";
			} else {
				Constant.GARDENURL = list.get(0).getNurseryurl();
			}

			Constant.GARDENNAME = list.get(0).getNurseryname();
			Constant.RELATIONNAME = list.get(0).getRelation();
			Constant.STATUS = list.get(0).getStatus();
			Constant.NURSER_STATUS = list.get(0).getNurserystatus();
			Constant.BIRTHDAY = list.get(0).getBirthday();
			Constant.PHONE = list.get(0).getPhone();
			Constant.BID = list.get(0).getBid();
			bid = list.get(0).getBid();
			Constant.MID = list.get(0).getBid();
		}
		SharedPreferences userInfoShare = getSharedPreferences(
				"user_data", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = userInfoShare.edit();

		editor.putString("bid", Constant.BID);
		editor.putString("uid", Constant.UID);
		editor.commit();
		uid = Constant.UID;
		initNumber();
		// 宝宝如果是这页不会刷新，如果不是这页，需要把所有内容从头再来
		if (BOTTOM_CLICK == BABY_ACTIVIY && isRefreshPost) {
			title_name_text.setText(Constant.BABYNAME);
			baby_linearLayout.setVisibility(View.VISIBLE);
			nobaby_linearLayout.setVisibility(View.GONE);
			title_down_imageButton.setVisibility(View.VISIBLE);
		}
		isBinding_kindergartenJust();
		contentChange();
		if (babyActivity != null) {
			babyActivity.updatababyName();
		}
		title_right_before_imageButton.setVisibility(View.GONE);
	}

	/**
	 * Only diary mode 3 tells babyActivity that the baby changed.
	 */
	private void contentChange() {
		switch (Constant.TITLE_COMMON_BTN) {
		case 3:
			if (babyActivity != null) {
				babyActivity.GrowDiaryChange();
			}
			break;
		default:
			break;
		}
	}

	/*
	 * 判断是否绑定了幼儿园，初始化宝宝界面
	 */
	private void isBinding_kindergartenJust() {
		// Sets Constant.ACTIVITY_TO_POSTMANAGE_LOGIN to "binding" and drops babyActivity.
		// NURSER_STATUS "0", "1" or "-1" builds a new BabyActivity with the matching code. Any
		// other value calls Utils.userLogined and leaves babyActivity null. The baby layout is
		// made visible in all cases.
		SharedPreferences bindingShare = this.getSharedPreferences("binding_data", Context.MODE_PRIVATE);
		Constant.ACTIVITY_TO_POSTMANAGE_LOGIN = "binding";
		babyActivity = null;
		if ("0".equals(Constant.NURSER_STATUS)) {
			// 显示绑定框
			isBindingKindergarten = 0;
			babyActivity = new BabyActivity(this, baby_linearLayout, getSupportFragmentManager(), isBindingKindergarten);

		} else if ("1".equals(Constant.NURSER_STATUS)) {
			// 显示幼儿园界面
			isBindingKindergarten = 1;
			babyActivity = new BabyActivity(this, baby_linearLayout, getSupportFragmentManager(), isBindingKindergarten);
		} else if ("-1".equals(Constant.NURSER_STATUS)) {
			isBindingKindergarten = -1;
			babyActivity = new BabyActivity(this, baby_linearLayout, getSupportFragmentManager(), -1);
		} else {
			Utils.userLogined(this);
		}
		baby_linearLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * The back key closes the first open layer in this order: baby curtain, family curtain, bottom
	 * panel, search background. With none open it shows the exit prompt. Every back press is
	 * consumed; other keys go to the base class.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (top_babypopup_layout != null && top_babypopup_layout.getVisibility() == View.VISIBLE) {
				clearBabyAnimation(0);
				result = true;
			} else if (top_popup_layout != null && top_popup_layout.getVisibility() == View.VISIBLE) {
				clearBabyAnimation(1);
				result = true;
			} else if (bootom_popup_layout != null && bootom_popup_layout.getVisibility() == View.VISIBLE) {
				// 底部PopupWindow动画切换
				toggleComposerButtons(-2, null);
				result = true;
			} else if (searchBackground != null && searchBackground.getVisibility() == View.VISIBLE) {
				cancelSearchBackGround();
				result = true;
			} else {
				CommonDialog commonDialog = new CommonDialog(this, handler, MAIN_ACTIVITY_EXIT_APP_MSG, "", getString(R.string.main_dialog_confirm_exitStr), 3);
				commonDialog.show();
				result = true;
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	// 注册退出应用广播
	public void initReceiver() {
		// On API 33 and later the receiver is registered as not exported, so other apps cannot
		// deliver to it; older versions use the plain call.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Constant.MAIN_ACTIVITY_EXIT_ACTION);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(broadCastReceive, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(broadCastReceive, intentFilter);
		}
	}

	/**
	 * Lists every action handled by mBroadcastReceiver; a new action needs an entry here as well
	 * as a branch there. Registration uses the same version check as initReceiver.
	 */
	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(Constant.UPDATA_MAIN_UI);
		myIntentFilter.addAction(Constant.GONE_MAIN_UI);
		myIntentFilter.addAction(Constant.REDUCTION_MAIN_UI);
		myIntentFilter.addAction("cn.com.whtxiner.chat.modity");
		myIntentFilter.addAction("cn.com.whtxiner.system.messages");
		myIntentFilter.addAction("cn.com.whtxiner.binding.messages");
		myIntentFilter.addAction("cn.com.whtxiner.finish.familygroup");
		myIntentFilter.addAction("cn.com.whtxiner.toast.messages");
		myIntentFilter.addAction(Constant.REFRESH_DATA);
		myIntentFilter.addAction(Constant.DYNAMIC_POPUPWINDOW);
		myIntentFilter.addAction(Constant.FAMILY_REFRESH_DATA);
		myIntentFilter.addAction("cn.com.whtxiner.mainbottom");
		myIntentFilter.addAction("cn.com.whtxiner.family_add_dele");
		myIntentFilter.addAction("cn.com.whtxiner.show_hide_main_background");
		myIntentFilter.addAction("cn.com.whtxiner.updata_diary_code");
		myIntentFilter.addAction("cn.com.whtxiner.updata_family_dynamic_code");
		myIntentFilter.addAction("cn.com.whtxiner.add_diary_code");
		myIntentFilter.addAction("cn.com.whtxiner.refresh_family_dynamic_code");
		myIntentFilter.addAction("cn.com.whtxiner.refresh_superior_code");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mBroadcastReceiver, myIntentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mBroadcastReceiver, myIntentFilter);
		}
	}

	/**
	 * Refreshes the tab dots, clears the current baby's prompt, updates the manage badge and title
	 * counts, and clears the current family's prompt. It then broadcasts "cn.com.whtxiner.prompt"
	 * so other screens refresh their counts.
	 */
	protected void initNumber() {
		bFHPrompt();
		rePromptBaby();
		getManageNum();
		getAllTitleNum();
		rePromptFamilyList();
		// 发送提示数刷新广播
		Intent intent = new Intent();
		intent.setAction("cn.com.whtxiner.prompt");
		sendBroadcast(intent);
		if (!TextUtils.isEmpty(serviceBid) && Constant.BID.equals(serviceBid)) {
			serviceBid = "";
		}
	}
}
