/*
 * Shows every user comment for one goods item, with its name, prices, average score drawn as five
 * hearts and a cart badge, and lets the user pick attributes and a quantity in a bottom popup to
 * add the item to the cart. The goods data and attribute lists arrive through the intent map that
 * the window manager reads. Comments, stock and cart additions each go through a model. Each model
 * calls back into OnSuccessResponse or OnFailedResponse with a code naming the request. The
 * pull-to-refresh callbacks set the paging fields before each comment request, and the response
 * callbacks read them again. The selected flag inside each attribute value map is shared state:
 * the popup grids change it, and both the stock lookup and the cart addition rebuild the attribute
 * id list from it.
 */
package cn.com.evrilor.myorder.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import cn.com.selsabex.pull_to_refresh.PullToRefreshView;
import cn.com.evrilor.BaseActivity;
import cn.com.evrilor.R;
import cn.com.evrilor.in.ActivityInterface;
import cn.com.evrilor.in.ServerResponse;
import cn.com.evrilor.loveplay.adapter.GoodsAttrAdapter;
import cn.com.evrilor.loveplay.adapter.UserEvaluationAdapter;
import cn.com.evrilor.loveplay.model.AddShoppingCartModel;
import cn.com.evrilor.loveplay.model.InventoryNumberModel;
import cn.com.evrilor.loveplay.model.UserEvaluationModel;
import cn.com.evrilor.loveplay.protocol.GoodsDetailsInventoryBean;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.DisplayUtil;
import cn.com.evrilor.utils.LoadControlUtil;
import cn.com.evrilor.utils.MyGridView;
import cn.com.evrilor.utils.MyProgressDialog;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.Utils;

import com.minerix.xiner.bitmap.core.DisplayImageOptions;
import com.minerix.xiner.bitmap.core.ImageLoader;
import com.minerix.xiner.http.XinerHttp;
import com.minerix.xiner.uibind.ViewInject;
import com.minerix.xiner.uibind.XinerActivity;
import com.minerix.xiner.window.XinerWindowManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * The activity is its own listener for pull-to-refresh, popup clicks and model responses, so every
 * callback lands on this one instance and works on the same fields.
 */
public class AllGoodsCommentActivity extends BaseActivity implements ActivityInterface,
        PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener, View.OnClickListener,
        ServerResponse {
    
    @ViewInject(id = R.id.title_main_textView)
    private MyTextView title;
    
    @ViewInject(click = "allGoodsCommentClick", id = R.id.title_left_imageButton)
    private ImageButton backBtn;
    
    /**
     * Pages the comment list; its next-page flag, its last cached id and its current item list
     * drive initListView and onFooterRefresh.
     */
    private UserEvaluationModel userEvaluationModel;
    
    /**
     * Switches between the loading, content and status layers; it is also given the handler and
     * the reload message code, so a reload request comes back through handleMessage.
     */
    private LoadControlUtil loadControlUtil;
    
    @ViewInject(id = R.id.allGoodsComment_loading_layout)
    private RelativeLayout loadingLayout;
    
    @ViewInject(id = R.id.allGoodsComment_content_layout)
    private RelativeLayout contentLayout;
    
    @ViewInject(id = R.id.allGoodsComment_pullToRefreshView)
    private PullToRefreshView pullToRefreshView;
    
    @ViewInject(id = R.id.allGoodsComment_comment_list)
    private ListView commentListView;
    
    /**
     * Created on the first non-empty result and afterwards only handed new lists, so the ListView
     * keeps a single adapter.
     */
    private UserEvaluationAdapter adapter;
    
    @ViewInject(id = R.id.title_bottom_line)
    private View titleLine;
    
    /**
     * Taken from the intent and sent with every comment, stock and cart request.
     */
    private String goodsId = "";
    
    /**
     * Paging direction sent to the server: empty for the first or reloaded page, "new" after a
     * pull-down, "old" after a pull-up.
     */
    private String op = "";
    
    /**
     * Id from which older comments are fetched; empty except during a pull-up, when it holds the
     * model's last cached id.
     */
    private String startID = "";
    
    /**
     * True while the current comment request is a pull-up; it suppresses the full-screen loading
     * layer and selects the footer-complete message when the answer arrives.
     */
    private boolean isMore = false;
    
    /**
     * True while the current request is a pull-down; it suppresses the loading layer and selects
     * the header-complete message when the answer arrives.
     */
    private boolean isDownRefresh = false;
    
    /**
     * Set once the server reports no further page; onFooterRefresh then does nothing until a
     * pull-down clears it.
     */
    private boolean isComplete = false;
    
    @ViewInject(id = R.id.allGoodsComment_main_relativeLayout)
    private RelativeLayout mainLayout;
    
    @ViewInject(id = R.id.allGoodsComment_reputation1)
    private ImageView totalCommentOne;
    
    @ViewInject(id = R.id.allGoodsComment_reputation2)
    private ImageView totalCommentTwo;
    
    @ViewInject(id = R.id.allGoodsComment_reputation3)
    private ImageView totalCommentThree;
    
    @ViewInject(id = R.id.allGoodsComment_reputation4)
    private ImageView totalCommentFour;
    
    @ViewInject(id = R.id.allGoodsComment_reputation5)
    private ImageView totalCommentFive;
    
    @ViewInject(id = R.id.allGoodsComment_commentScore)
    private MyTextView commentScore;
    
    @ViewInject(id = R.id.allGoodsComadd_goodsName_text)
    private MyTextView goodsName;
    
    @ViewInject(id = R.id.allGoodsComadd_goodsPrice_text)
    private MyTextView shopPrice;
    
    @ViewInject(id = R.id.allGoodsComadd_marketPrice_text)
    private MyTextView marketPrice;
    
    @ViewInject(click = "allGoodsCommentClick", id = R.id.allGoodsComadd_shoppingCart_layout)
    private RelativeLayout shoppingCartLayout;
    
    @ViewInject(id = R.id.allGoodsComadd_shoppingCart_num)
    private MyTextView shoppingNumber;
    
    @ViewInject(click = "allGoodsCommentClick", id = R.id.allGoodsComadd_addShoppingCart)
    private MyTextView addShoppingCart;
    
    @ViewInject(id = R.id.allGoodsComment_popup_background)
    private LinearLayout backGroundLayout;
    
    private PopupWindow popupWindow;
    
    private LayoutInflater mInflater;
    
    private XinerWindowManager xinerWindowManager;
    
    /**
     * Attribute groups from the intent; each group map holds its name under groupAttributeKey[2]
     * and its list of value maps under groupAttributeKey[1].
     */
    private List<Map<String, Object>> goodsAttributeList = new ArrayList<Map<String, Object>>();
    
    /**
     * Keys into the group maps; indices 1 and 2 are read, so the intent must supply at least three
     * entries.
     */
    private String[] groupAttributeKey = new String[] {};
    
    /**
     * Keys into the value maps: index 0 holds the attribute id, 2 its extra price and 4 its
     * selected flag, so at least five entries are needed.
     */
    private String[] goodsAttributeKey = new String[] {};
    
    private String imageUrl = "";
    
    private String goodsNameStr = "";
    
    private String shopPriceStr = "";
    
    /**
     * Stock count as text; it starts from the intent, is replaced by each stock response, and is
     * parsed with Integer.parseInt by the plus button and the confirm check.
     */
    private String inventoryNumberStr = "";
    
    private MyTextView addGoodsNumber;
    
    private AddShoppingCartModel addShoppingCartModel;
    
    private MyProgressDialog myProgressDialog = null;
    
    /**
     * Price last shown in the popup; initGoodsAttr sets it, and each grid click adds the adapter's
     * returned amount to it and stores the sum back.
     */
    private float endTotalPrice = 0;
    
    private InventoryNumberModel inventoryNumberModel;
    
    /**
     * Stock label of the open popup, kept so that the asynchronous stock response knows which view
     * to write into.
     */
    private MyTextView tempInventoryNum;
    
    private ImageLoader imageLoader = ImageLoader.getInstance();
    
    private DisplayImageOptions options;
    
    /**
     * Given to LoadControlUtil; when it arrives, the handler resets paging and reloads the first
     * page.
     */
    private final int ALLGOODSCOMMENT_ACTIVITY_RELOAD_DATA_MSG = 1;
    
    /**
     * Posted from both response callbacks to close the pull-down indicator.
     */
    private final int ALLGOODSCOMMENT_ACTIVITY_REMOVE_DOWNREFRESH_MSG = 2;
    
    /**
     * Posted from both response callbacks to close the pull-up indicator.
     */
    private final int ALLGOODSCOMMENT_ACTIVITY_REMOVE_PULLUPREFRESH_MSG = 3;
    
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case ALLGOODSCOMMENT_ACTIVITY_RELOAD_DATA_MSG:
                    // Clearing both paging fields makes the reload fetch the first page, exactly
                    // as on first open.
                    startID = "";
                    op = "";
                    initAllCommentData(true);
                    break;
                case ALLGOODSCOMMENT_ACTIVITY_REMOVE_DOWNREFRESH_MSG:
                    pullToRefreshView.onHeaderRefreshComplete();
                    break;
                case ALLGOODSCOMMENT_ACTIVITY_REMOVE_PULLUPREFRESH_MSG:
                    pullToRefreshView.onFooterRefreshComplete();
                    break;
                default:
                    break;
            }
        }
    };
    
    /**
     * Request code for the cart screen; it shares the value 1 with the reload message, but the two
     * never meet, because one reaches onActivityResult and the other the handler.
     */
    private final int ALLGOODSCOMMENT_ACTIVITY_UPDATE_NUMBER_CODE = 1;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before injection, since the injected fields are looked up by id
        // inside it.
        setContentView(R.layout.activity_allgoodscomment);
        
        XinerActivity.initInjectedView(this);
        
        xinerWindowManager = XinerWindowManager.create(this);
        
        mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        // initView must run before initData, because initData uses loadControlUtil and the models
        // created there.
        initView();
        
        initData();
    }
    
    @Override
    public void initView() {
        title.setText(R.string.allGoodsComment_title_textStr);
        title.setVisibility(View.VISIBLE);
        
        titleLine.setBackgroundColor(getResources().getColor(R.color.gray_background_e1));
        
        backBtn.setBackgroundResource(R.drawable.back_white_title_selector);
        backBtn.setVisibility(View.VISIBLE);
        
        loadControlUtil = new LoadControlUtil(this, contentLayout, loadingLayout, handler,
                ALLGOODSCOMMENT_ACTIVITY_RELOAD_DATA_MSG);
        
        pullToRefreshView.setOnHeaderRefreshListener(this);
        pullToRefreshView.setOnFooterRefreshListener(this);
        
        // The loading, empty-uri and failure images are all the same gray color; RGB_565 stores
        // two bytes per pixel, half of ARGB_8888.
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.color.gray_background_f2)
                .showImageForEmptyUri(R.color.gray_background_f2).showImageOnFail(R.color.gray_background_f2)
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        
        userEvaluationModel = new UserEvaluationModel(this);
        inventoryNumberModel = new InventoryNumberModel(this);
        addShoppingCartModel = new AddShoppingCartModel(this);
    }
    
    @Override
    public void initData() {
        initGetIntentData();
        
        initAllCommentData(true);
    }
    
    /**
     * Builds and sends one comment page request; isClean is true for the first load, reloads and
     * pull-down, false for pull-up, and is passed to the model inside the map.
     */
    private void initAllCommentData(boolean isClean) {
        // The full loading layer shows only when neither a pull-up nor a pull-down is running,
        // since those have their own indicators.
        if (!isMore) {
            if (!isDownRefresh) {
                loadControlUtil.loadLayer(0);
            }
        }
        
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("goodsId", goodsId);
        // The page size is fixed at ten comments.
        map.put("perpage", "10");
        map.put("op", op);
        map.put("startID", startID);
        map.put("isClean", isClean);
        // The listener is registered right before the request, so the answer reaches
        // OnSuccessResponse or OnFailedResponse with the code "userEvaluation".
        userEvaluationModel.addResponseListener(this);
        userEvaluationModel.StartRequest(map);
    }
    
    /**
     * Runs when a comment page arrives: it sets the footer and the completion flag from the
     * model's next-page flag, then shows the list or the empty layer.
     */
    protected void initListView() {
        
        // "1" means more pages exist, so the footer stays and pull-up stays allowed; "0" and any
        // other value, null included, remove the footer and end paging.
        if ("0".equals(userEvaluationModel.getAllCommentNextDataList())) {
            pullToRefreshView.removeFooterView();
            isComplete = true;
        } else if ("1".equals(userEvaluationModel.getAllCommentNextDataList())) {
            pullToRefreshView.showFooterView();
            isComplete = false;
        } else {
            pullToRefreshView.removeFooterView();
            isComplete = true;
        }
        
        List<Map<String, Object>> allCommentListItem = userEvaluationModel.getUserEvaluationList();
        // A null or empty list switches to the status layer with a no-data message instead of
        // touching the adapter.
        if (allCommentListItem == null || allCommentListItem.size() == 0) {
            loadControlUtil.loadLayer(5, 0, "暂无数据", "");
        } else {
            if (adapter == null) {
                adapter = new UserEvaluationAdapter(this, allCommentListItem, userEvaluationModel.userEvaluationKey);
                commentListView.setAdapter(adapter);
            } else {
                adapter.updateList(allCommentListItem);
            }
            loadControlUtil.loadLayer(1);
        }
        
    }
    
    @SuppressWarnings("unchecked")
    private void initGetIntentData() {
        
        // Every value is cast without a check, so the intent map must hold strings, a list of maps
        // and two string arrays under these keys.
        Map<String, Object> getMap = xinerWindowManager.getIntentParam(this);
        
        goodsNameStr = (String) getMap.get("goodsName");
        goodsName.setText(goodsNameStr);
        
        shopPriceStr = (String) getMap.get("shopPriceStr");
        shopPrice.setText(shopPriceStr);
        
        String marketPriceStr = (String) getMap.get("marketPriceStr");
        // A non-empty market price is struck through over its whole length; when it is empty, the
        // view keeps whatever text the layout gave it.
        if (!TextUtils.isEmpty(marketPriceStr)) {
            SpannableString sp = new SpannableString(marketPriceStr);
            sp.setSpan(new StrikethroughSpan(), 0, sp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            marketPrice.setText(sp);
        }
        
        goodsId = (String) getMap.get("goodsId");
        
        String commentScoreStr = (String) getMap.get("commentScoreStr");
        initCommentHeader(commentScoreStr);
        
        // The badge is hidden when the stored cart count is empty or "0", and shows the count
        // otherwise.
        String acount = getAcount();
        if (TextUtils.isEmpty(acount) || "0".equals(acount)) {
            shoppingNumber.setVisibility(View.GONE);
        } else {
            shoppingNumber.setVisibility(View.VISIBLE);
            shoppingNumber.setText(acount);
        }
        
        goodsAttributeList = (List<Map<String, Object>>) getMap.get("goodsAttributeList");
        groupAttributeKey = (String[]) getMap.get("groupAttributeKey");
        goodsAttributeKey = (String[]) getMap.get("goodsAttributeKey");
        imageUrl = (String) getMap.get("imageUrl");
        inventoryNumberStr = (String) getMap.get("inventoryNumberStr");
        
        // Preselect the first value of every attribute group
        for (int index = 0; index < goodsAttributeList.size(); index++) {
            List<Map<String, Object>> listItem = (List<Map<String, Object>>) goodsAttributeList.get(index)
                    .get(groupAttributeKey[1]);
            // Groups whose value list is null or empty are skipped; for values A, B and C, A
            // becomes selected and B and C unselected.
            if (listItem != null && listItem.size() != 0) {
                for (int j = 0; j < listItem.size(); j++) {
                    if (j == 0) {
                        listItem.get(j).put(goodsAttributeKey[4], true);
                    } else {
                        listItem.get(j).put(goodsAttributeKey[4], false);
                    }
                }
            }
        }
    }
    
    /**
     * A null or empty average becomes "0"; the score text is the average, a space and the unit
     * character.
     */
    protected void initCommentHeader(String average) {
        if (TextUtils.isEmpty(average)) {
            average = "0";
        }
        
        commentScore.setText(new StringBuilder().append(average).append(" ").append("分").toString());
        
        // Rounds half up by adding 0.5 and truncating: "3.6" gives 4.1, so 4 hearts, and "4.4"
        // gives 4.9, so also 4. Non-numeric text throws NumberFormatException.
        int starNum = (int) (Float.parseFloat(average) + 0.5);
        
        // Cases 0 to 5 fill that many hearts from the left; a result above 5, such as "5.7" giving
        // 6, falls to the default and leaves the hearts as they were.
        switch (starNum) {
            case 0:
                totalCommentOne.setBackgroundResource(R.drawable.red_heart_empty);
                totalCommentTwo.setBackgroundResource(R.drawable.red_heart_empty);
                totalCommentThree.setBackgroundResource(R.drawable.red_heart_empty);
                totalCommentFour.setBackgroundResource(R.drawable.red_heart_empty);
                totalCommentFive.setBackgroundResource(R.drawable.red_heart_empty);
                break;
            case 1:
                totalCommentOne.setBackgroundResource(R.drawable.red_heart);
                totalCommentTwo.setBackgroundResource(R.drawable.red_heart_empty);
                totalCommentThree.setBackgroundResource(R.drawable.red_heart_empty);
                totalCommentFour.setBackgroundResource(R.drawable.red_heart_empty);
                totalCommentFive.setBackgroundResource(R.drawable.red_heart_empty);
                break;
            case 2:
                totalCommentOne.setBackgroundResource(R.drawable.red_heart);
                totalCommentTwo.setBackgroundResource(R.drawable.red_heart);
                totalCommentThree.setBackgroundResource(R.drawable.red_heart_empty);
                totalCommentFour.setBackgroundResource(R.drawable.red_heart_empty);
                totalCommentFive.setBackgroundResource(R.drawable.red_heart_empty);
                break;
            case 3:
                totalCommentOne.setBackgroundResource(R.drawable.red_heart);
                totalCommentTwo.setBackgroundResource(R.drawable.red_heart);
                totalCommentThree.setBackgroundResource(R.drawable.red_heart);
                totalCommentFour.setBackgroundResource(R.drawable.red_heart_empty);
                totalCommentFive.setBackgroundResource(R.drawable.red_heart_empty);
                break;
            case 4:
                totalCommentOne.setBackgroundResource(R.drawable.red_heart);
                totalCommentTwo.setBackgroundResource(R.drawable.red_heart);
                totalCommentThree.setBackgroundResource(R.drawable.red_heart);
                totalCommentFour.setBackgroundResource(R.drawable.red_heart);
                totalCommentFive.setBackgroundResource(R.drawable.red_heart_empty);
                break;
            case 5:
                totalCommentOne.setBackgroundResource(R.drawable.red_heart);
                totalCommentTwo.setBackgroundResource(R.drawable.red_heart);
                totalCommentThree.setBackgroundResource(R.drawable.red_heart);
                totalCommentFour.setBackgroundResource(R.drawable.red_heart);
                totalCommentFive.setBackgroundResource(R.drawable.red_heart);
                break;
            default:
                break;
        }
        
    }
    
    /**
     * Bound by the injection annotations to the back button, the cart layout and the add-to-cart
     * text.
     */
    public void allGoodsCommentClick(View view) {
        switch (view.getId()) {
            case R.id.allGoodsComadd_addShoppingCart:
                // Both cart actions go ahead only when Utils.experienceAccountcommon returns true
                // for this activity.
                if (Utils.experienceAccountcommon(this)) {
                    // The dim background is shown before the popup; the popup's dismiss listener
                    // hides it again.
                    backGroundLayout.setVisibility(View.VISIBLE);
                    showAddGoodsPopupwindow();
                }
                break;
            case R.id.allGoodsComadd_shoppingCart_layout:
                if (Utils.experienceAccountcommon(this)) {
                    // onActivityResult rereads the cart badge on return under this code.
                    xinerWindowManager.setRequestCode(ALLGOODSCOMMENT_ACTIVITY_UPDATE_NUMBER_CODE);
                    xinerWindowManager.WindowIntentForWard(this, ShoppingCartActivity.class, XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true);
                }
                break;
            case R.id.title_left_imageButton:
                backBeforePage();
                break;
            default:
                break;
        }
    }
    
    /**
     * Inflates a fresh popup view on each open, so the attribute grids and the quantity field
     * start over each time.
     */
    private void showAddGoodsPopupwindow() {
        View view = mInflater.inflate(R.layout.add_goods_popupwindow, null);
        
        ImageView addGoodsImageView = (ImageView) view.findViewById(R.id.add_goods_imageView);
        imageLoader.displayImage(imageUrl, addGoodsImageView, options);
        
        RelativeLayout addGoodsCancelButton = (RelativeLayout) view.findViewById(R.id.add_goods_cancelLayout);
        addGoodsCancelButton.setOnClickListener(this);
        
        MyTextView addGoodsContent = (MyTextView) view.findViewById(R.id.add_goods_content);
        addGoodsContent.setText(goodsNameStr);
        
        MyTextView addGoodsPrice = (MyTextView) view.findViewById(R.id.add_goods_price);
        
        MyTextView selectWarning = (MyTextView) view.findViewById(R.id.add_goods_selectText);
        
        LinearLayout attrLayout = (LinearLayout) view.findViewById(R.id.add_goods_groupContent);
        
        ImageView reduceButton = (ImageView) view.findViewById(R.id.add_goods_subImage);
        reduceButton.setOnClickListener(this);
        
        // Kept as a field because onClick and addShoppingCart read the chosen quantity from it.
        addGoodsNumber = (MyTextView) view.findViewById(R.id.add_goods_numberTextview);
        
        ImageView addButton = (ImageView) view.findViewById(R.id.add_goods_addImage);
        addButton.setOnClickListener(this);
        
        MyTextView inventoryNumber = (MyTextView) view.findViewById(R.id.add_goods_inventoryTextView);
        inventoryNumber.setText(inventoryNumberStr);
        
        // Must run before the popup is shown: it fills the attribute grids, the starting price and
        // the selection prompt, and may start a stock request.
        initGoodsAttr(attrLayout, addGoodsPrice, selectWarning, inventoryNumber);
        
        MyTextView affirmButton = (MyTextView) view.findViewById(R.id.add_goods_affirmButton);
        affirmButton.setOnClickListener(this);
        
        int screenWidth = this.getWindowManager().getDefaultDisplay().getWidth();
        
        int screenHeight = this.getWindowManager().getDefaultDisplay().getHeight();
        
        DisplayMetrics dm = getResources().getDisplayMetrics();
        
        // Integer math runs first, then the division by density: a height of 1920 at density 3.0
        // gives 1920*5/7 = 1371, then 1371/3.0 = 457.
        int actualHeight = (int) (screenHeight * 5 / 7 / dm.density);
        
        popupWindow = Utils.ShowBottomPopupWindow(this, popupWindow, view, screenWidth, actualHeight, mainLayout);
        
        // On dismiss, the dim background is hidden and popupWindow is cleared, so the next open
        // starts without the old window reference.
        Utils.setPopupWindowListener(new Utils.PopupWindowListener() {
            
            @Override
            public void myDissmiss() {
                backGroundLayout.setVisibility(View.GONE);
                popupWindow = null;
            }
        });
    }
    
    /**
     * Adds one label and one three-column grid per attribute group, and sets the starting price to
     * the base price plus the extra price of each group's selected value.
     */
    @SuppressWarnings("unchecked")
    private void initGoodsAttr(LinearLayout attrLayout, final MyTextView goodsPrice, MyTextView selectWarning,
            final MyTextView inventoryNumber) {
        if (TextUtils.isEmpty(shopPriceStr)) {
            shopPriceStr = "";
        }
        // A price such as "￥99.00" becomes "99.00" so that it can be parsed further down.
        String sourceGoodsPrice = shopPriceStr.replace("￥", "");
        
        inventoryNumber.setText(inventoryNumberStr);
        
        int attrAcount = 0;
        
        // Stock is requested only when attributes exist; otherwise the label keeps
        // inventoryNumberStr.
        if (goodsAttributeList != null && goodsAttributeList.size() != 0) {
            attrAcount = goodsAttributeList.size();
            getInventoryNumber(inventoryNumber);
        }
        
        DisplayMetrics dm = getResources().getDisplayMetrics();
        
        String groupNames = "";
        
        float addTotalPrice = 0;
        
        for (int j = 0; j < attrAcount; j++) {
            final String groupName = (String) goodsAttributeList.get(j).get(groupAttributeKey[2]);
            // Group names are joined with trailing spaces to build the selection prompt.
            groupNames = new StringBuilder().append(groupNames).append(groupName).append(" ").toString();
            
            MyTextView myTextView = new MyTextView(this);
            
            myTextView.setTextSize(12);
            myTextView.setTextColor(getResources().getColor(R.color.list_text_color));
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            myTextView.setLayoutParams(lp);
            
            if (Constant.CHINESESIMPLIFIED != null)
                myTextView.setTypeface(Constant.CHINESESIMPLIFIED);
            
            myTextView.setText(groupName);
            
            attrLayout.addView(myTextView);
            
            final MyGridView gridView = new MyGridView(this);
            final List<Map<String, Object>> attrListItem = (List<Map<String, Object>>) goodsAttributeList.get(j)
                    .get(groupAttributeKey[1]);
            // A group without values gets only its label and no grid.
            if (attrListItem != null && attrListItem.size() != 0) {
                // Add the price of the selected value of this group
                for (int i = 0; i < attrListItem.size(); i++) {
                    // Each value map must hold a Boolean under the selected key; initGetIntentData
                    // sets one for every value.
                    boolean isSelected = (Boolean) attrListItem.get(i).get(goodsAttributeKey[4]);
                    if (isSelected) {
                        String s = (String) attrListItem.get(i).get(goodsAttributeKey[2]);
                        try {
                            // An unparseable extra price is logged and skipped, so it adds nothing
                            // to the total.
                            addTotalPrice = addTotalPrice + Float.parseFloat(s);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                }
                
                LinearLayout.LayoutParams gridLp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                gridLp.topMargin = DisplayUtil.dip2px(10f, dm.density);
                gridLp.bottomMargin = DisplayUtil.dip2px(10f, dm.density);
                
                gridView.setLayoutParams(gridLp);
                
                gridView.setNumColumns(3);
                
                gridView.setHorizontalSpacing(DisplayUtil.dip2px(5f, dm.density));
                gridView.setVerticalSpacing(DisplayUtil.dip2px(10f, dm.density));
                
                gridView.setBackgroundColor(getResources().getColor(R.color.transparent));
                
                gridView.setGravity(Gravity.CENTER);
                
                gridView.setSelector(R.color.transparent);
                
                final GoodsAttrAdapter goodsAttrAdapter = new GoodsAttrAdapter(this, attrListItem, goodsAttributeKey);
                gridView.setAdapter(goodsAttrAdapter);
                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        // The new price is endTotalPrice plus the amount that setSelected returns
                        // for the tapped position. The sum becomes the new endTotalPrice, and
                        // stock is requested again for the changed selection.
                        float addPrice = goodsAttrAdapter.setSelected(position);
                        float actualPrice = 0;
                        try {
                            actualPrice = actualPrice + endTotalPrice + addPrice;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        goodsPrice.setText(String.valueOf(actualPrice));
                        endTotalPrice = actualPrice;
                        getInventoryNumber(inventoryNumber);
                    }
                });
                attrLayout.addView(gridView);
            }
            
        }
        
        // When groups exist, the prompt gets a prefix before the names; with no groups it stays
        // empty.
        if (!TextUtils.isEmpty(groupNames)) {
            groupNames = new StringBuilder().append("请选择").append(groupNames).toString();
        }
        selectWarning.setText(groupNames);
        
        // For example, a base of "￥99.0" with selected extras "10" and "5" gives 15 + 99 = 114.0,
        // shown as "￥114.0" and stored in endTotalPrice; an unparseable base leaves only the
        // extras.
        try {
            addTotalPrice = addTotalPrice + Float.parseFloat(sourceGoodsPrice);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        goodsPrice.setText("￥" + String.valueOf(addTotalPrice));
        endTotalPrice = addTotalPrice;
    }
    
    /**
     * Sends the ids of each group's selected value to fetch the stock for that combination; the
     * answer comes back in OnSuccessResponse under the code "inventoryNumber".
     */
    @SuppressWarnings("unchecked")
    private void getInventoryNumber(MyTextView inventoryNumber) {
        String attrId = "";
        
        for (int index = 0; index < goodsAttributeList.size(); index++) {
            List<Map<String, Object>> listItem = (List<Map<String, Object>>) goodsAttributeList.get(index)
                    .get(groupAttributeKey[1]);
            if (listItem != null && listItem.size() != 0) {
                for (int j = 0; j < listItem.size(); j++) {
                    boolean isSelected = (Boolean) listItem.get(j).get(goodsAttributeKey[4]);
                    // Only the first selected value of each group is taken, so each group adds at
                    // most one id.
                    if (isSelected) {
                        String goodsAttrId = (String) listItem.get(j).get(goodsAttributeKey[0]);
                        attrId = new StringBuilder().append(attrId).append(goodsAttrId).append(",").toString();
                        break;
                    }
                }
            }
        }
        
        // Drops the trailing comma: ids "12" and "34" give "12,34," and then "12,34"; with nothing
        // selected, attrId stays empty.
        if (!TextUtils.isEmpty(attrId)) {
            attrId = attrId.substring(0, attrId.length() - 1);
        }
        
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("goodsId", goodsId);
        map.put("attrId", attrId);
        inventoryNumberModel.addResponseListener(this);
        inventoryNumberModel.StartRequest(map);
        // The label is stored for the response handler, which writes the returned count into it.
        tempInventoryNum = inventoryNumber;
    }
    
    private void backBeforePage() {
        xinerWindowManager.WindowBack(this, XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT);
    }
    
    /**
     * The back key always goes through backBeforePage and returns false; other keys get the
     * default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isBack = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backBeforePage();
        } else {
            isBack = super.onKeyDown(keyCode, event);
        }
        return isBack;
    }
    
    /**
     * Pull-up fetches the next older page, starting after the last cached id and with isClean
     * false; it is ignored once isComplete is set.
     */
    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        if (!isComplete) {
            op = "old";
            startID = userEvaluationModel.getAllCommentCacheIdLast();
            isMore = true;
            isDownRefresh = false;
            initAllCommentData(false);
        }
    }
    
    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // Connectivity is checked first: offline shows layer 2, the same one a "NetworkNotConnect"
        // failure shows, and the indicator closes at once.
        XinerHttp xinerHttp = new XinerHttp(this);
        boolean isOnLine = xinerHttp.isOnline(this);
        if (!isOnLine) {
            loadControlUtil.loadLayer(2);
            pullToRefreshView.onHeaderRefreshComplete();
        } else {
            // Resets paging so that the request fetches the newest page and pull-up is allowed
            // again.
            startID = "";
            op = "new";
            isComplete = false;
            isMore = false;
            isDownRefresh = true;
            initAllCommentData(true);
        }
    }
    
    /**
     * Adds value to the cart count stored as text under "acount" in "goodsCartNum"; a missing
     * count reads as "0", so the first add stores "1". commit writes synchronously before the
     * badge is reread.
     */
    private void setAcount(int value) {
        SharedPreferences goodsCartNum = getSharedPreferences("goodsCartNum", MODE_PRIVATE);
        String existNum = goodsCartNum.getString("acount", "0");
        int actualValue = value + Integer.parseInt(existNum);
        SharedPreferences.Editor editor = goodsCartNum.edit();
        editor.putString("acount", new StringBuilder().append(actualValue).toString());
        editor.commit();
    }
    
    private String getAcount() {
        SharedPreferences goodsCartNum = getSharedPreferences("goodsCartNum", MODE_PRIVATE);
        String existNum = goodsCartNum.getString("acount", "0");
        return existNum;
    }
    
    /**
     * Handles the popup's cancel, confirm, minus and plus controls, all registered in
     * showAddGoodsPopupwindow.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_goods_cancelLayout:
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                break;
            case R.id.add_goods_affirmButton:
                String addNum = addGoodsNumber.getText().toString();
                // An empty quantity counts as 1 here, as it does in the minus and plus cases.
                if (TextUtils.isEmpty(addNum)) {
                    addNum = "1";
                }
                int inventoryNum = Integer.parseInt(inventoryNumberStr);
                int iAnum = Integer.parseInt(addNum);
                // A quantity above stock shows a toast and keeps the popup open; otherwise the
                // popup closes and the cart request starts.
                if (iAnum > inventoryNum) {
                    Utils.showToast(this, getString(R.string.goodsDetails_inventory_notEnough_textStr));
                } else {
                    if (popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                    addShoppingCart();
                }
                break;
            case R.id.add_goods_subImage:
                String existNumber = addGoodsNumber.getText().toString();
                if (TextUtils.isEmpty(existNumber)) {
                    existNumber = "1";
                }
                int iNum = Integer.parseInt(existNumber);
                // Minus stops at 1: "3" becomes "2", and "1" stays "1".
                if (iNum != 1) {
                    --iNum;
                }
                addGoodsNumber.setText(String.valueOf(iNum));
                break;
            case R.id.add_goods_addImage:
                String addExistNumber = addGoodsNumber.getText().toString();
                if (TextUtils.isEmpty(addExistNumber)) {
                    addExistNumber = "1";
                }
                int iAddNum = Integer.parseInt(addExistNumber);
                int iInventoryNum = Integer.parseInt(inventoryNumberStr);
                // Plus stops at the stock count: with a stock of 5, "4" becomes "5", and "5" stays
                // "5".
                if (iAddNum < iInventoryNum) {
                    ++iAddNum;
                }
                addGoodsNumber.setText(String.valueOf(iAddNum));
                break;
            
            default:
                break;
        }
    }
    
    /**
     * Rebuilds the same selected-attribute id list as getInventoryNumber and sends it with the
     * quantity text; the progress dialog stays up until the "addShoppingCart" or "submitStyle"
     * response.
     */
    @SuppressWarnings("unchecked")
    private void addShoppingCart() {
        startProgressDialog();
        
        String attrId = "";
        
        for (int index = 0; index < goodsAttributeList.size(); index++) {
            List<Map<String, Object>> listItem = (List<Map<String, Object>>) goodsAttributeList.get(index)
                    .get(groupAttributeKey[1]);
            if (listItem != null && listItem.size() != 0) {
                for (int j = 0; j < listItem.size(); j++) {
                    boolean isSelected = (Boolean) listItem.get(j).get(goodsAttributeKey[4]);
                    if (isSelected) {
                        String goodsAttrId = (String) listItem.get(j).get(goodsAttributeKey[0]);
                        attrId = new StringBuilder().append(attrId).append(goodsAttrId).append(",").toString();
                        break;
                    }
                }
            }
        }
        
        if (!TextUtils.isEmpty(attrId)) {
            attrId = attrId.substring(0, attrId.length() - 1);
        }
        
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("goodsId", goodsId);
        map.put("buy_number", addGoodsNumber.getText().toString());
        map.put("attrId", attrId);
        addShoppingCartModel.addResponseListener(this);
        addShoppingCartModel.StartRequest(map);
    }
    
    /**
     * A single dialog is created lazily and reused for later requests.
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
    
    /**
     * On return from the cart screen (ALLGOODSCOMMENT_ACTIVITY_UPDATE_NUMBER_CODE), the badge is
     * reread from preferences, whatever the result code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case ALLGOODSCOMMENT_ACTIVITY_UPDATE_NUMBER_CODE:
                
                String acount = getAcount();
                if (TextUtils.isEmpty(acount) || "0".equals(acount)) {
                    shoppingNumber.setVisibility(View.GONE);
                } else {
                    shoppingNumber.setVisibility(View.VISIBLE);
                    shoppingNumber.setText(acount);
                }
                
                break;
            default:
                break;
        }
    }
    
    @Override
    public void OnFailedResponse(int errorNo, String strMsg, String code) throws JSONException {
        // Which indicator closes depends on the paging flags and not on the response code, so a
        // stock or cart response also closes an open indicator.
        if (isDownRefresh) {
            handler.sendEmptyMessage(ALLGOODSCOMMENT_ACTIVITY_REMOVE_DOWNREFRESH_MSG);
        } else if (isMore) {
            handler.sendEmptyMessage(ALLGOODSCOMMENT_ACTIVITY_REMOVE_PULLUPREFRESH_MSG);
        }
        
        // "submitStyle" failures end the progress dialog and show a toast; other failures switch
        // the page to layer 2 when the network is missing, or to layer 4 otherwise.
        if ("submitStyle".equals(code)) {
            stopProgressDialog();
            Utils.requestFailedToast(this, strMsg);
        } else {
            if ("NetworkNotConnect".equals(strMsg)) {
                loadControlUtil.loadLayer(2);
            } else {
                loadControlUtil.loadLayer(4);
            }
        }
    }
    
    @Override
    public void OnSuccessResponse(String code) throws JSONException {
        if (isDownRefresh) {
            handler.sendEmptyMessage(ALLGOODSCOMMENT_ACTIVITY_REMOVE_DOWNREFRESH_MSG);
        } else if (isMore) {
            handler.sendEmptyMessage(ALLGOODSCOMMENT_ACTIVITY_REMOVE_PULLUPREFRESH_MSG);
        }
        
        // Dispatch on the request code: comment pages refill the list, stock updates the field and
        // the popup label, and cart additions raise the stored count by one.
        if ("userEvaluation".equals(code)) {
            initListView();
        } else if ("inventoryNumber".equals(code)) {
            GoodsDetailsInventoryBean.GoodsDetailsInventoryDataBean dataBean = inventoryNumberModel.getDataBean();
            inventoryNumberStr = dataBean.getGoods_number();
            // An empty stock value becomes "0", so later Integer.parseInt calls on it get a
            // number.
            if (TextUtils.isEmpty(inventoryNumberStr)) {
                inventoryNumberStr = "0";
            }
            tempInventoryNum.setText(inventoryNumberStr);
        } else if ("addShoppingCart".equals(code)) {
            stopProgressDialog();
            Utils.showToast(this, getString(R.string.goodsDetails_add_success_textStr));
            // The badge is forced visible with the count after the increment; a stored "2" becomes
            // "3".
            setAcount(1);
            String existNum = getAcount();
            shoppingNumber.setVisibility(View.VISIBLE);
            shoppingNumber.setText(existNum);
        }
    }
}
