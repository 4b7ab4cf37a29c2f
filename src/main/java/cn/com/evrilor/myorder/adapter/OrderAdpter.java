/*
 * Binds a list of order maps to rows that show the shop name, a nested goods list, an item count,
 * a total price and up to two action buttons chosen by the order's numeric state. Each map is read
 * through adapterKey by index: 0 is read as the order id, 1 as the order number, 2 as the shop
 * name, 3 as the count, 4 as the price, 6 as the goods list, and 9 and 10 as the state and
 * content. Navigation requests go to the host through mainHandler under INTENT_CODE. Confirmed
 * actions come back from a CommonDialog to the private handler, which starts a request on one of
 * the four models. The adapter is registered as those models' ServerResponse, so OnSuccessResponse
 * edits the list at tempPos and posts REFRESH_MSG to the host.
 */
package cn.com.evrilor.myorder.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import cn.com.evrilor.R;
import cn.com.evrilor.in.ServerResponse;
import cn.com.evrilor.myorder.activity.LogisticsDetailActivity;
import cn.com.evrilor.myorder.activity.OrderPaymentActivity;
import cn.com.evrilor.myorder.model.AffirmDeleteOrderModel;
import cn.com.evrilor.myorder.model.AffirmOrderModel;
import cn.com.evrilor.myorder.model.CancelOrderModel;
import cn.com.evrilor.myorder.model.DeleteOrderModel;
import cn.com.evrilor.utils.CommonDialog;
import cn.com.evrilor.utils.MyListView;
import cn.com.evrilor.utils.MyProgressDialog;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.Utils;

import com.minerix.xiner.bitmap.core.DisplayImageOptions;
import com.minerix.xiner.bitmap.core.ImageLoader;
import com.minerix.xiner.bitmap.core.listener.ImageLoadingListener;
import com.minerix.xiner.window.XinerWindowManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class OrderAdpter extends BaseAdapter implements ServerResponse{
	private List<Map<String, Object>> adapterList;
	private LayoutInflater adapterInflater;
	private ImageLoadingListener animateFirstListener;
	private ImageLoader imageLoader;
	private Activity activity;
	private XinerWindowManager xinerWindowManager;
	private Handler mainHandler;
	private String[] adapterKey;
	private String[] goodsKey;
	private MyProgressDialog myProgressDialog = null;
	/**
	 * The two codes come from the constructor and are the message "what" values posted to
	 * mainHandler: REFRESH_MSG after a server success, INTENT_CODE for details and comment
	 * navigation.
	 */
	private int REFRESH_MSG = -1;
	private int INTENT_CODE = -1;
	/**
	 * Row index of the last delete or confirm request. It is a single shared slot that
	 * OnSuccessResponse reads to remove the row.
	 */
	private int tempPos = -1;
	/**
	 * Built once in the constructor and handed to every nested goods adapter, so all goods images
	 * share these placeholders and cache settings.
	 */
	private DisplayImageOptions options;

	public OrderAdpter(Activity activity,
			List<Map<String, Object>> adapterList, String[] adapterKey,
			String[] goodsKey, ImageLoader imageLoader,
			ImageLoadingListener animateFirstListener,Handler mainHandler,int REFRESHMSG,int RESULTCODE) {
		super();
		this.activity = activity;
		this.adapterList = adapterList;
		this.adapterKey = adapterKey;
		this.goodsKey = goodsKey;
		this.animateFirstListener = animateFirstListener;
		this.imageLoader = imageLoader;
		this.mainHandler = mainHandler;
		this.REFRESH_MSG = REFRESHMSG;
		this.INTENT_CODE = RESULTCODE;
		adapterInflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		xinerWindowManager = XinerWindowManager.create(activity);
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.color.gray_background_f2)
				.showImageForEmptyUri(R.color.gray_background_f2)
				.showImageOnFail(R.color.gray_background_f2).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		// The four request models are created once and reused for every row, and the adapter
		// registers itself as their listener just before each request.
		affirmDeleteOrderModel = new AffirmDeleteOrderModel(activity);
		deleteOrderModel = new DeleteOrderModel(activity);
		cancelOrderModel = new CancelOrderModel(activity);
		affirmOrderModel = new AffirmOrderModel(activity);
	}
	
	@Override
	public int getCount() {
		return adapterList.size();
	}

	@Override
	public Object getItem(int position) {
		return adapterList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is simply the position, so it changes when a row is removed.
		return position;
	}

	/**
	 * The adapter keeps the caller's list object rather than a copy, and OnSuccessResponse removes
	 * rows from that same list.
	 */
	public void updateList(List<Map<String, Object>> adapterList){
		this.adapterList = adapterList;
		notifyDataSetChanged();
	}

	/**
	 * Views are recycled through ViewHolder, so every listener is set again on each bind. Each
	 * switch branch sets the visibility of both buttons, so a recycled row never keeps buttons
	 * from its previous order.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (null == convertView) {
			convertView = adapterInflater.inflate(
					R.layout.listitem_all_order, null);
			holder = new ViewHolder();
			holder.providerLayout = (RelativeLayout) convertView
					.findViewById(R.id.store_name_relativeLayout);
			holder.shopName = (MyTextView) convertView
					.findViewById(R.id.store_name_text);
			holder.goodsListView = (MyListView) convertView
					.findViewById(R.id.myAllOrder_goods_listView);
			holder.payment = (MyTextView) convertView
					.findViewById(R.id.payment_text);
			holder.cancelOrder = (MyTextView) convertView
					.findViewById(R.id.cancel_order_text);
			holder.quantity = (MyTextView) convertView
					.findViewById(R.id.goods_count_text);
			holder.totalPrice = (MyTextView) convertView
					.findViewById(R.id.price_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Listeners capture the final position and read the map only when clicked, so they see
		// whatever order is at that index at click time.
		holder.providerLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String orderId = (String) adapterList.get(position).get(
						adapterKey[0]);
				String showState = (String) adapterList.get(position).get(
						adapterKey[9]);
				String showContent = (String) adapterList.get(position).get(
						adapterKey[10]);
				intentDetails(orderId, showState, showContent);
			}
		});
		String shopNameStr = (String) adapterList.get(position).get(
				adapterKey[2]);
		holder.shopName.setText(shopNameStr);

		// The goods list is stored in the order map as a list of maps, and a fresh
		// AllOrderGoodsAdapter is built for it on every bind.
		@SuppressWarnings("unchecked")
		List<Map<String, Object>> goodsListItem = (List<Map<String, Object>>) adapterList
				.get(position).get(adapterKey[6]);
		goodsListItem.size();
		AllOrderGoodsAdapter allOrderGoodsAdapter = new AllOrderGoodsAdapter(
				activity, goodsListItem, goodsKey, imageLoader, options,
				animateFirstListener);
		holder.goodsListView.setAdapter(allOrderGoodsAdapter);
		// Tapping any goods row opens the same order details as the shop header, so the tapped
		// goods index is ignored.
		holder.goodsListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int myposition, long id) {
				String orderId = (String) adapterList.get(position).get(
						adapterKey[0]);
				String showState = (String) adapterList.get(position).get(
						adapterKey[9]);
				String showContent = (String) adapterList.get(position).get(
						adapterKey[10]);
				intentDetails(orderId, showState, showContent);
			}
		});

		// An empty or non-numeric state becomes -1, which matches no case below, so the buttons
		// are hidden.
		String showState = (String) adapterList.get(position).get(adapterKey[9]);
		if(TextUtils.isEmpty(showState)){
			showState = "-1";
		}
	    int iShowState = -1;
	    try {
	    	iShowState = Integer.parseInt(showState);
		} catch (Exception e) {
		}
	    // Set up the action buttons according to the order state
	    switch (iShowState) {
        // State 0 shows no action buttons, the same as the default branch.
        case 0:

        	holder.payment.setVisibility(View.GONE);
			holder.cancelOrder.setVisibility(View.GONE);
			
            break;
        // State 1 offers delete only, after a confirmation dialog.
        case 1:

        	holder.payment.setVisibility(View.VISIBLE);
			holder.payment.setText(R.string.myAllOrder_delete_textStr);
			holder.payment.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The dialog gets this adapter's handler, a message code and the row position.
					// handleMessage casts msg.obj to Integer, so the dialog's reply must carry
					// that position as its obj.
					CommonDialog commonDialog = new CommonDialog(activity, handler, ORDER_ADAPTER_DELETE_AFFIRM_MSG, "", activity.getString(R.string.myAllOrder_deleteOrder_warning), 3,position);
				    commonDialog.show();
				}
			});
			holder.cancelOrder.setVisibility(View.GONE);
			
            break;
        // State 2 offers confirm receipt, after a confirmation dialog, and a logistics view.
        case 2:

        	holder.payment.setVisibility(View.VISIBLE);
			holder.payment.setText(R.string.myAllOrder_affirm_goods_textStr);
			holder.payment.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					CommonDialog commonDialog = new CommonDialog(activity,
							handler, ORDER_ADAPTER_AFFIRM_GOODS_MSG, activity
									.getString(R.string.myAllOrder_affirmGoods_title_warning),
							activity
									.getString(R.string.myAllOrder_affirmGoods_message_warning),
							4, position);
					commonDialog.show();
				}
			});
			
			holder.cancelOrder.setVisibility(View.VISIBLE);
			holder.cancelOrder
					.setText(R.string.myAllOrder_look_logistics_textStr);
			holder.cancelOrder.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Logistics opens LogisticsDetailActivity directly through the window manager
					// with only the order id. It does not go through mainHandler.
					String orderId = (String) adapterList.get(position).get(
							adapterKey[0]);
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("orderId", orderId);
					xinerWindowManager.WindowIntentForWard(activity,
							LogisticsDetailActivity.class,
							XinerWindowManager.ANIMATION_PUSH_LEFT_IN,
							XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true, map);
				}
			});
			
            break;
        // State 3 offers a comment action. It posts to the host under INTENT_CODE with sourceFunc
        // "comment", which lets the host tell it apart from the "details" request that
        // intentDetails sends.
        case 3:

        	holder.payment.setVisibility(View.VISIBLE);
        	holder.payment.setText(R.string.myAllOrder_comment_textStr);
        	holder.payment.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String orderId = (String) adapterList.get(position).get(
							adapterKey[0]);
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("orderId", orderId);
					map.put("sourceFunc", "comment");
					Message message = new Message();
					message.what = INTENT_CODE;
					message.obj = map;
					mainHandler.sendMessage(message);
				}
			});
			
			holder.cancelOrder.setVisibility(View.GONE);
			
            break;
        // State 4 offers payment with the order number and price, or cancel after confirmation.
        case 4:

        	holder.payment.setVisibility(View.VISIBLE);
        	holder.payment.setText(R.string.payment_str);
        	holder.payment.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Payment passes the order number from key 1 and the price from key 4, the
					// same price value the row shows as its total.
					String orderSn = (String) adapterList.get(position).get(
							adapterKey[1]);
					String orderPrice = (String) adapterList.get(position).get(
							adapterKey[4]);
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("orderSn", orderSn);
					map.put("orderPrice", orderPrice);
					xinerWindowManager.WindowIntentForWard(activity,
							OrderPaymentActivity.class,
							XinerWindowManager.ANIMATION_PUSH_LEFT_IN,
							XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true, map);
				}
			});
        	
			holder.cancelOrder.setVisibility(View.VISIBLE);
			holder.cancelOrder.setText(R.string.cancel_order_str);
			holder.cancelOrder.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					CommonDialog commonDialog = new CommonDialog(activity, handler, ORDER_ADAPTER_CANCEL_AFFIRM_MSG, "", activity.getString(R.string.myAllOrder_cancelOrder_warning), 3,position);
				    commonDialog.show();
				}
			});
			
            break;
        // State 5 sends the delete request at once, with no confirmation dialog, unlike the delete
        // in state 1.
        case 5:

        	holder.payment.setVisibility(View.VISIBLE);
			holder.payment.setText(R.string.myAllOrder_affirm_delete_textStr);
			holder.payment.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String affrimDeleteOrderId = (String) adapterList.get(position).get(
							adapterKey[0]);
					affirmDeleteOrder(affrimDeleteOrderId,position);
				}
			});
			
			holder.cancelOrder.setVisibility(View.GONE);
			
            break;
        default:
        	holder.payment.setVisibility(View.GONE);
			holder.cancelOrder.setVisibility(View.GONE);
            break;
    }
		
		// A missing or empty count is shown as 0.
		String quantity = (String) adapterList.get(position).get(
				adapterKey[3]);
		if(TextUtils.isEmpty(quantity)){
			quantity = "0";
		}
		holder.quantity.setText("共 " + quantity + " 件");
		
		String totalPrice = (String) adapterList.get(position).get(adapterKey[4]);
		holder.totalPrice.setText(totalPrice);

		return convertView;
	}

	private class ViewHolder {
		private RelativeLayout providerLayout;
		private MyTextView shopName;
		private MyListView goodsListView;
		private MyTextView quantity;
		private MyTextView totalPrice;
		private MyTextView payment;
		private MyTextView cancelOrder;
	}
	/**
	 * Packs the order id, state and content together with sourceFunc "details" into a map, and
	 * sends it to the host under INTENT_CODE.
	 */
	private void intentDetails(String orderId,String showState,String showContent){
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("orderId", orderId);
		map.put("showState", showState);
		map.put("showContent", showContent);
		map.put("sourceFunc", "details");
		Message message = new Message();
		message.what = INTENT_CODE;
		message.obj = map;
		mainHandler.sendMessage(message);
	}
	
	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs the adapter. Each
	 * case looks up the order id at the confirmed position when the reply arrives.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {  
		    case ORDER_ADAPTER_CANCEL_AFFIRM_MSG: 
		    {
		    	int position = (Integer)msg.obj;
		    	String orderId =(String) adapterList.get(position).get(adapterKey[0]);
			    cancelOrder(orderId,position);
			    break;
		    }
		    case ORDER_ADAPTER_DELETE_AFFIRM_MSG: 
		    {
		    	int deletePosition = (Integer)msg.obj;
		    	String deleteOrderId = (String) adapterList.get(deletePosition).get(adapterKey[0]);
		    	deleteOrder(deleteOrderId,deletePosition);
		    	break;
		    }
		    case ORDER_ADAPTER_AFFIRM_GOODS_MSG: 
		    {
		    	int affirmPosition = (Integer)msg.obj;
		    	String affrimOrderId = (String) adapterList.get(affirmPosition).get(adapterKey[0]);
		    	affirmOrder(affrimOrderId,affirmPosition);
		    	break;
		    }
		    }
		}
	};
	
	/**
	 * These must stay final with literal values so they can serve as case labels. They are passed
	 * to CommonDialog in getView as the message it sends back on confirmation.
	 */
	private final int ORDER_ADAPTER_CANCEL_AFFIRM_MSG = 1;
	private final int ORDER_ADAPTER_DELETE_AFFIRM_MSG = 2;
	private final int ORDER_ADAPTER_AFFIRM_GOODS_MSG = 3;
	private CancelOrderModel cancelOrderModel;
	private DeleteOrderModel deleteOrderModel;
	private AffirmOrderModel affirmOrderModel;
	private AffirmDeleteOrderModel affirmDeleteOrderModel;
	
	/**
	 * Shows progress, records the row in tempPos and sends the order id. On success the row is
	 * removed locally.
	 */
	protected void affirmDeleteOrder(String affrimDeleteOrderId,int position) {
		startProgressDialog();
		tempPos = position;
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("orderId", affrimDeleteOrderId);
		affirmDeleteOrderModel.addResponseListener(this);
		affirmDeleteOrderModel.StartRequest(map);
	}
	
	/**
	 * A successful cancel only posts REFRESH_MSG, so no row position is recorded here.
	 */
	protected void cancelOrder(String orderId,int position) {
		startProgressDialog();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("orderId", orderId);
		cancelOrderModel.addResponseListener(this);
		cancelOrderModel.StartRequest(map);
	}
	
	/**
	 * One dialog instance is created lazily and reused for every request.
	 */
	private void startProgressDialog() {
		if (myProgressDialog == null) {
			myProgressDialog = new MyProgressDialog(activity, true);
		}
		myProgressDialog.show();
	}

	/**
	 * It is dismissed only when it is showing, so calling this again is harmless.
	 */
	private void stopProgressDialog() {
		if (myProgressDialog != null && myProgressDialog.isShowing()) {
			myProgressDialog.dismiss();
		}
	}

	protected void deleteOrder(String deleteOrderId,int deletePosition) {
		startProgressDialog();
		tempPos = deletePosition;
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("orderId", deleteOrderId);
		deleteOrderModel.addResponseListener(this);
		deleteOrderModel.StartRequest(map);
	}

	protected void affirmOrder(String affrimOrderId,int affirmPosition) {
		startProgressDialog();
		tempPos = affirmPosition;
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("orderId", affrimOrderId);
		affirmOrderModel.addResponseListener(this);
		affirmOrderModel.StartRequest(map);
	}

	/**
	 * On failure the progress dialog is hidden and the server's message is shown, and the list
	 * stays unchanged.
	 */
	@Override
	public void OnFailedResponse(int errorNo, String strMsg, String code)
			throws JSONException {
		stopProgressDialog();
		Utils.requestFailedToast(activity, strMsg);
	}

	@Override
	public void OnSuccessResponse(String code) throws JSONException {
		stopProgressDialog();
		if ("affirmDeleteOrder".equals(code)) {
			adapterList.remove(tempPos);
			notifyDataSetChanged();
			mainHandler.sendEmptyMessage(REFRESH_MSG);
		}else if("cancelOrder".equals(code)){
			mainHandler.sendEmptyMessage(REFRESH_MSG);
		}else if("deleteOrder".equals(code)){
			adapterList.remove(tempPos);
			notifyDataSetChanged();
			Message msg = Message.obtain();
			msg.what = REFRESH_MSG;
			msg.obj = "delete";
			mainHandler.sendMessage(msg);
		}else if("affirmOrder".equals(code)){
			mainHandler.sendEmptyMessage(REFRESH_MSG);
		}
	}

}
