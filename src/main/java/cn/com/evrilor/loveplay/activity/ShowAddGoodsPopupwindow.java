/*
 * Shows a bottom popup where the shopper picks goods attributes and a quantity before adding an
 * item to the cart. The constructor copies the name, price, stock and id strings from the caller's
 * map, and init() builds the view, fills one labelled three-column grid per attribute group and
 * shows the window. Each attribute tap updates the shown price and sends a stock request for the
 * selected attribute ids; the success callback overwrites inventoryNumberStr, which then bounds
 * the plus button and the confirm check. Confirm hands the chosen count to the registered
 * AffirmAddShopCartListener.
 */
package cn.com.evrilor.loveplay.activity;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import cn.com.evrilor.R;
import cn.com.evrilor.in.AffirmAddShopCartListener;
import cn.com.evrilor.in.ServerResponse;
import cn.com.evrilor.loveplay.adapter.GoodsAttrAdapter;
import cn.com.evrilor.loveplay.model.GoodsDetailsModel;
import cn.com.evrilor.loveplay.model.InventoryNumberModel;
import cn.com.evrilor.loveplay.protocol.GoodsDetailsInventoryBean;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.DisplayUtil;
import cn.com.evrilor.utils.MyGridView;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.Utils;

import com.minerix.xiner.bitmap.core.DisplayImageOptions;
import com.minerix.xiner.bitmap.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class ShowAddGoodsPopupwindow implements View.OnClickListener, ServerResponse {
	private Context context;
	private GoodsDetailsModel goodsDetailsModel;
	private ImageLoader imageLoader;
	private DisplayImageOptions addGoodsOptions;
	private LinearLayout popupBackground;
	private View mainLayout;
	private LayoutInflater mInflater;
	private PopupWindow popupWindow;
	private MyTextView addGoodsNumber;
	private String goodsName = "";
	private String shopPriceStr = "";
	private String inventoryNumberStr = "";
	private String goodsId = "";
	private InventoryNumberModel inventoryNumberModel;
	/**
	 * Running total shown in the price field: base price plus the price of each group's selected
	 * attribute, set at the end of initGoodsAttr and changed on each grid tap.
	 */
	private float endTotalPrice = 0;
	private AffirmAddShopCartListener affirmAddShopCartListener;

	/**
	 * The map is read for the keys goodsName, shopPriceStr, inventoryNumberStr and goodsId, each
	 * cast to String; the context must be an Activity, because init() casts it to one.
	 */
	public ShowAddGoodsPopupwindow(Context context, GoodsDetailsModel goodsDetailsModel, ImageLoader imageLoader, DisplayImageOptions addGoodsOptions, LinearLayout popupBackground, View mainLayout, Map<String, Object> map) {
		this.context = context;
		this.goodsDetailsModel = goodsDetailsModel;
		this.imageLoader = imageLoader;
		this.addGoodsOptions = addGoodsOptions;
		this.popupBackground = popupBackground;
		this.mainLayout = mainLayout;
		goodsName = (String) map.get("goodsName");
		shopPriceStr = (String) map.get("shopPriceStr");
		inventoryNumberStr = (String) map.get("inventoryNumberStr");
		goodsId = (String) map.get("goodsId");
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inventoryNumberModel = new InventoryNumberModel(context);
	}

	/**
	 * Call once after construction; it builds the view and opens the popup in a single pass.
	 */
	public void init() {
		View view = mInflater.inflate(R.layout.add_goods_popupwindow, null);
		// 设置商品图片
		ImageView addGoodsImageView = (ImageView) view.findViewById(R.id.add_goods_imageView);
		String imageUrl = "";
		List<Map<String, Object>> titleAdvertList = goodsDetailsModel.getTitleAdvertList();
		if (titleAdvertList != null && titleAdvertList.size() != 0) {
			// The product image is the entry under titleAdvertKey[1] of the first title advert;
			// with no adverts an empty URL is passed to the loader.
			imageUrl = (String) titleAdvertList.get(0).get(goodsDetailsModel.titleAdvertKey[1]);
		}
		imageLoader.displayImage(imageUrl, addGoodsImageView, addGoodsOptions);
		// 取消按钮
		RelativeLayout addGoodsCancelButton = (RelativeLayout) view.findViewById(R.id.add_goods_cancelLayout);
		addGoodsCancelButton.setOnClickListener(this);
		// 标题
		MyTextView addGoodsContent = (MyTextView) view.findViewById(R.id.add_goods_content);
		addGoodsContent.setText(goodsName);
		// 价格
		final MyTextView addGoodsPrice = (MyTextView) view.findViewById(R.id.add_goods_price);
		// 请选择xx
		final MyTextView selectWarning = (MyTextView) view.findViewById(R.id.add_goods_selectText);
		// 属性容器
		final LinearLayout addGoodsAttrContent = (LinearLayout) view.findViewById(R.id.add_goods_groupContent);
		// 数量减
		ImageView addGoodsSubImage = (ImageView) view.findViewById(R.id.add_goods_subImage);
		addGoodsSubImage.setOnClickListener(this);
		// 数量
		addGoodsNumber = (MyTextView) view.findViewById(R.id.add_goods_numberTextview);
		// 数量加
		ImageView addGoodsAddImage = (ImageView) view.findViewById(R.id.add_goods_addImage);
		addGoodsAddImage.setOnClickListener(this);
		// 库存数量
		final MyTextView inventoryNumber = (MyTextView) view.findViewById(R.id.add_goods_inventoryTextView);
		initGoodsAttr(addGoodsAttrContent, addGoodsPrice, selectWarning, inventoryNumber);
		// 确定按钮
		MyTextView affrimButton = (MyTextView) view.findViewById(R.id.add_goods_affirmButton);
		affrimButton.setOnClickListener(this);
		// 弹出窗口显示在底部
		int screenWidth = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();
		int screenHeight = ((Activity) context).getWindowManager().getDefaultDisplay().getHeight();
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Integer math before the float division, e.g. a height of 1920 gives 1920*5/7 = 1371,
		// which at density 3.0 becomes 457.
		int actualHeight = (int) ((screenHeight * 5 / 7) / dm.density);
		popupWindow = Utils.ShowBottomPopupWindow(context, popupWindow, view, screenWidth, actualHeight, mainLayout);
		// 设置popupWindow的关闭监听
		Utils.setPopupWindowListener(new Utils.PopupWindowListener() {

			@Override
			public void myDissmiss() {
				popupBackground.setVisibility(View.GONE);
				// Cleared so that later code can see that the window has been closed.
				popupWindow = null;
			}
		});
	}

	/**
	 * 创建商品属性 gridview
	 * 
	 * @param addGoodsAttrContent
	 * @param goodsPrice
	 * @param selectWarning
	 * @param inventoryNumber
	 */
	@SuppressWarnings("unchecked")
	private void initGoodsAttr(LinearLayout addGoodsAttrContent, final MyTextView goodsPrice, final MyTextView selectWarning, final MyTextView inventoryNumber) {
		// Normalises a missing price so that replace() below gets a string.
		if (TextUtils.isEmpty(shopPriceStr)) {
			shopPriceStr = "";
		}
		final String sourceGoodsPrice = shopPriceStr.replace("￥", "");
		List<Map<String, Object>> goodsAttributeList = goodsDetailsModel.getGoodsAttributeList();
		inventoryNumber.setText(inventoryNumberStr);
		int attrAcount = 0;
		if (goodsAttributeList != null && goodsAttributeList.size() != 0) {
			// A stock request is sent at once only when the goods have attribute groups; otherwise
			// the field keeps the stock passed in by the caller.
			attrAcount = goodsAttributeList.size();
			// 设置库存数量
			getInventoryNumber(inventoryNumber);
		}
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		String groupNames = "";
		float addTotalPrice = 0;
		final DecimalFormat df = new DecimalFormat("#.00");
		for (int j = 0; j < attrAcount; j++) {
			// Each group name is also gathered into the prompt text, joined with trailing spaces.
			String groupName = (String) goodsAttributeList.get(j).get(goodsDetailsModel.groupAttributeKey[2]);
			groupNames += groupName + " ";
			// 属性分类名称
			MyTextView myTextView = new MyTextView(context);
			myTextView.setTextSize(12);
			myTextView.setTextColor(context.getResources().getColor(R.color.list_text_color));
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			myTextView.setLayoutParams(lp);
			if (Constant.CHINESESIMPLIFIED != null) {
				myTextView.setTypeface(Constant.CHINESESIMPLIFIED);
			}
			myTextView.setText(groupName);
			addGoodsAttrContent.addView(myTextView);
			// 商品属性gridview
			MyGridView gridView = new MyGridView(context);
			List<Map<String, Object>> attrListItem = (List<Map<String, Object>>) goodsAttributeList.get(j).get(goodsDetailsModel.groupAttributeKey[1]);
			// A group with no items keeps its label but gets no grid and adds nothing to the
			// price.
			if (attrListItem == null || attrListItem.size() == 0) {
				continue;
			}
			for (int i = 0; i < attrListItem.size(); i++) {
				// Only the first selected item of a group counts; an unparsable price is logged
				// and adds nothing.
				boolean isSelected = (Boolean) attrListItem.get(i).get(goodsDetailsModel.goodsAttributeKey[4]);
				if (isSelected) {
					String attrPrice = (String) attrListItem.get(i).get(goodsDetailsModel.goodsAttributeKey[2]);
					try {
						addTotalPrice += Float.parseFloat(attrPrice);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				}
			}
			LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			lp2.topMargin = DisplayUtil.dip2px(10, dm.density);
			lp2.bottomMargin = DisplayUtil.dip2px(10, dm.density);
			gridView.setLayoutParams(lp2);
			gridView.setNumColumns(3);
			gridView.setHorizontalSpacing(DisplayUtil.dip2px(5, dm.density));
			gridView.setVerticalSpacing(DisplayUtil.dip2px(10, dm.density));
			gridView.setBackgroundColor(context.getResources().getColor(R.color.transparent));
			gridView.setGravity(Gravity.CENTER);
			gridView.setSelector(R.color.transparent);
			final GoodsAttrAdapter goodsAttrAdapter = new GoodsAttrAdapter(context, attrListItem, goodsDetailsModel.goodsAttributeKey);
			gridView.setAdapter(goodsAttrAdapter);
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// setSelected returns a float, which is added to the running total.
					float addPrice = goodsAttrAdapter.setSelected(position);
					float actualPrice = 0;
					try {
						actualPrice = actualPrice + endTotalPrice + addPrice;
					} catch (Exception e) {
						e.printStackTrace();
					}
					// "#.00" always prints two decimals and drops a leading zero, so 17.5 shows as
					// 17.50 and 0.5 as .50.
					goodsPrice.setText("￥" + df.format(actualPrice));
					endTotalPrice = actualPrice;
					// 设置库存数量
					getInventoryNumber(inventoryNumber);
				}
			});
			addGoodsAttrContent.addView(gridView);
		}
		if (!TextUtils.isEmpty(groupNames)) {
			// For groups named Color and Size the prompt becomes "请选择Color Size ".
			groupNames = "请选择" + groupNames;
		}
		selectWarning.setText(groupNames);
		try {
			// The base price is the shop price with the ￥ sign stripped, e.g. "￥12.50" plus
			// attribute prices 3 and 2 gives 17.50.
			addTotalPrice += Float.parseFloat(sourceGoodsPrice);
		} catch (Exception e) {
			e.printStackTrace();
		}
		goodsPrice.setText("￥" + df.format(addTotalPrice));
		endTotalPrice = addTotalPrice;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 取消按钮
		case R.id.add_goods_cancelLayout:
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			break;
		// 确认按钮
		case R.id.add_goods_affirmButton:
			// 只要点击确认按钮调用添加购物车事件，控制权交给使用的ACTIVITY
			if (Utils.experienceAccountcommon(context)) {
				String addNum = addGoodsNumber.getText().toString();
				if (TextUtils.isEmpty(addNum)) {
					addNum = "1";
				}
				// The stock string may have been replaced by the latest stock reply; an empty
				// count field is treated as 1.
				int inventoryNum = Integer.parseInt(inventoryNumberStr);
				int iAnum = Integer.parseInt(addNum);
				if (iAnum > inventoryNum) {
					Utils.showToast(context, context.getString(R.string.goodsDetails_inventory_notEnough_textStr));
					// The popup stays open so the user can lower the count.
					return;
				}
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				Map<String, Object> map = new HashMap<String, Object>();
				// The raw text of the count field is sent, not the defaulted addNum.
				map.put("buy_number", addGoodsNumber.getText().toString());
				affirmAddShopCartListener.affirmAdd(map);
			}
			break;
		// 减商品
		case R.id.add_goods_subImage:
			String existNumber = addGoodsNumber.getText().toString();
			if (TextUtils.isEmpty(existNumber)) {
				existNumber = "1";
			}
			int iNum = Integer.parseInt(existNumber);
			// The count never drops below 1.
			if (iNum != 1) {
				iNum--;
			}
			addGoodsNumber.setText(String.valueOf(iNum));
			break;
		// 加商品
		case R.id.add_goods_addImage:
			String addExistNumber = addGoodsNumber.getText().toString();
			if (TextUtils.isEmpty(addExistNumber)) {
				addExistNumber = "1";
			}
			int iAddNum = Integer.parseInt(addExistNumber);
			int iInventoryNum = Integer.parseInt(inventoryNumberStr);
			// The count rises only while it is below the current stock, so it stops at the stock
			// value.
			if (iAddNum < iInventoryNum) {
				iAddNum++;
			}
			addGoodsNumber.setText(String.valueOf(iAddNum));
			break;
		default:
			break;
		}
	}

	// 设置库存数量
	private MyTextView tempInventoryNum;

	@SuppressWarnings("unchecked")
	private void getInventoryNumber(MyTextView inventoryNumber) {
		String attrId = "";
		List<Map<String, Object>> goodsAttributeList = goodsDetailsModel.getGoodsAttributeList();
		// Builds a comma-joined list of the first selected item id in each group, e.g. "12,34,"
		// trimmed to "12,34".
		for (int j = 0; j < goodsAttributeList.size(); j++) {
			List<Map<String, Object>> listItem = (List<Map<String, Object>>) goodsAttributeList.get(j).get(goodsDetailsModel.groupAttributeKey[1]);
			if (listItem == null || listItem.size() == 0) {
				continue;
			}
			for (int i = 0; i < listItem.size(); i++) {
				boolean isSelected = (Boolean) listItem.get(i).get(goodsDetailsModel.goodsAttributeKey[4]);
				if (isSelected) {
					String goodsAttrId = (String) listItem.get(i).get(goodsDetailsModel.goodsAttributeKey[0]);
					attrId += goodsAttrId + ",";
					break;
				}
			}
		}
		if (!TextUtils.isEmpty(attrId)) {
			attrId = attrId.substring(0, attrId.length() - 1);
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("goodsId", goodsId);
		map.put("attrId", attrId);
		// This popup is registered as the response listener each time a request is sent.
		inventoryNumberModel.addResponseListener(this);
		inventoryNumberModel.StartRequest(map);
		tempInventoryNum = inventoryNumber;
	}

	@Override
	public void OnFailedResponse(int errorNo, String strMsg, String code) throws JSONException {
		// Only the submitStyle failure code shows the server message as a toast.
		if ("submitStyle".equals(code)) {
			Utils.requestFailedToast(context, strMsg);
			return;
		}
		if ("NetworkNotConnect".equals(strMsg)) {
		}
	}

	@Override
	public void OnSuccessResponse(String code) throws JSONException {
		GoodsDetailsInventoryBean.GoodsDetailsInventoryDataBean dataBean = inventoryNumberModel.getDataBean();
		// The new stock replaces inventoryNumberStr, so the plus button and the confirm check use
		// it from then on; an empty value becomes "0".
		inventoryNumberStr = dataBean.getGoods_number();
		if (TextUtils.isEmpty(inventoryNumberStr)) {
			inventoryNumberStr = "0";
		}
		tempInventoryNum.setText(inventoryNumberStr);
	}

	/**
	 * Must be set before the confirm button is tapped, since onClick calls the listener directly.
	 */
	public void setAffirmAddShopCartListener(AffirmAddShopCartListener affirmAddShopCartListener) {
		this.affirmAddShopCartListener = affirmAddShopCartListener;
	}

}
