/*
 * Shows the shopping cart as a list and lets the user switch between browsing, where rows open
 * goods details and selected rows go to order confirmation, and editing, where quantities are
 * saved and selected rows deleted. Three models (content, update, delete) each report back to this
 * activity, and OnSuccessResponse and OnFailedResponse pick the branch by tag. The flag field,
 * isAllSelected, the two total-price fields and the adapter are shared by the click handlers and
 * the response branches. initView must run before initData, because it builds the models and the
 * load controller that the first request uses.
 */
package cn.com.evrilor.myorder.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.com.evrilor.R;
import cn.com.evrilor.in.ActivityInterface;
import cn.com.evrilor.in.SelectGoodsListener;
import cn.com.evrilor.in.ServerResponse;
import cn.com.evrilor.loveplay.activity.GoodsDetailsActivity;
import cn.com.evrilor.loveplay.protocol.ShoppingCartBean;
import cn.com.evrilor.myorder.adapter.ShoppingCartAdapter;
import cn.com.evrilor.myorder.model.DeleteGoodsModel;
import cn.com.evrilor.myorder.model.ShoppingCartContentModel;
import cn.com.evrilor.myorder.model.UpdateShoppingCartModel;
import cn.com.evrilor.utils.AbsListViewBaseActivity;
import cn.com.evrilor.utils.LoadControlUtil;
import cn.com.evrilor.utils.MyProgressDialog;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.Utils;

import com.minerix.xiner.bitmap.core.DisplayImageOptions;
import com.minerix.xiner.uibind.ViewInject;
import com.minerix.xiner.uibind.XinerActivity;
import com.minerix.xiner.window.XinerWindowManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * Both a list screen and the response listener for all three models, so every request ends in
 * OnSuccessResponse or OnFailedResponse.
 */
public class ShoppingCartActivity extends AbsListViewBaseActivity implements
		ActivityInterface, ServerResponse {

	/**
	 * Switches edit mode on and off; its text changes to "完成" while editing and back to "编辑" after
	 * a successful save.
	 */
	@ViewInject(click = "shoppingCartClick", id = R.id.title_right_textButton)
	private MyTextView editorBtn;

	// 返回按钮
	@ViewInject(click = "shoppingCartClick", id = R.id.title_left_imageButton)
	private ImageButton backBtn;

	// 标题
	@ViewInject(id = R.id.title_main_textView)
	private MyTextView title;
	@ViewInject(id = R.id.title_bottom_line)
	private View titleLine;

	@ViewInject(id = R.id.shopping_cart_loading_layout)
	private RelativeLayout loadingLayout;

	// 全选模块
	@ViewInject(click = "shoppingCartClick", id = R.id.shopping_cart_selectLayout)
	private RelativeLayout selectLayout;
	@ViewInject(id = R.id.shopping_cart_select)
	private ImageView selectView;

	// 总价
	@ViewInject(id = R.id.shopping_cart_total_price)
	private MyTextView total_price;
	// 结算按钮模块
	@ViewInject(click = "shoppingCartClick", id = R.id.shopping_cart_settlement)
	private MyTextView settlementView;

	// 购物车内容ListView
	@ViewInject(id = R.id.shopping_cart_listview, itemClick = "shoppingCartItemClick")
	private ListView contentListView;
	/**
	 * Created on the first non-empty load and reused for later loads through upDataList.
	 */
	private ShoppingCartAdapter adapter;

	private UpdateShoppingCartModel updateShoppingCartModel;
	private DeleteGoodsModel deleteGoodsModel;
	private XinerWindowManager xinerWindowManager;// 界面跳转管理类
	private LoadControlUtil loadControlUtil;// 加载控制器
	private ShoppingCartContentModel shoppingCartContentModel;

	// 标识是否处于编辑模式
	private boolean flag = true;

	// 底部全选是否处于选中状态
	private boolean isAllSelected = false;
	// 总金额
	private String allTotalPrice = "￥0.0";

	// 源总金额
	private float sourceAllTotalPrice = 0.0f;

	/**
	 * Built once in initView: a placeholder colour for loading, empty and failed images, with
	 * memory and disk caching, then handed to the adapter.
	 */
	private DisplayImageOptions options;
	/**
	 * Created on first use and reused for later requests.
	 */
	private MyProgressDialog myProgressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shopping_cart);
		// Must run before initView, which reads the injected views.
		XinerActivity.initInjectedView(this);
		initView();
		initData();
	}

	/**
	 * Passed to LoadControlUtil together with the handler; when this message arrives, the cart is
	 * reloaded with isClean set to true.
	 */
	private final int SHOPPINGCART_ACTIVITY_RELOAD_DATA_MSG = 1;

	// 定义一个handler处理机制
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SHOPPINGCART_ACTIVITY_RELOAD_DATA_MSG:
				// 加载界面时调用
				initShoppingCartContent(true);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void initView() {
		title.setText(R.string.shoppingCartActivity_title_textStr);
		title.setVisibility(View.VISIBLE);
		titleLine.setBackgroundColor(getResources().getColor(
				R.color.gray_background_e1));
		backBtn.setBackgroundResource(R.drawable.back_white_title_selector);
		backBtn.setVisibility(View.VISIBLE);
		editorBtn.setText(R.string.shoppingCartActivity_edit_textStr);
		editorBtn.setTextColor(getResources().getColor(
				R.color.orange_backgroup_ff));

		xinerWindowManager = XinerWindowManager.create(this);

		// Couples the list with the loading layout; the layer numbers passed to loadLayer choose
		// which of them is shown.
		loadControlUtil = new LoadControlUtil(this, contentListView,
				loadingLayout, handler, SHOPPINGCART_ACTIVITY_RELOAD_DATA_MSG);

		// 显示图片的配置
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.color.gray_background_f2)
				.showImageForEmptyUri(R.color.gray_background_f2)
				.showImageOnFail(R.color.gray_background_f2).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		// initListView casts mainListView back to ListView to attach the adapter, so it has to be
		// set before the first load completes.
		mainListView = contentListView;
		shoppingCartContentModel = new ShoppingCartContentModel(this);
		updateShoppingCartModel = new UpdateShoppingCartModel(this);
		deleteGoodsModel = new DeleteGoodsModel(this);
	}

	@Override
	public void initData() {
		initShoppingCartContent(true);
	}

	/**
	 * Shows the loading layer and starts the content request; its "shoppingCartContent" success
	 * branch then calls initListView.
	 */
	private void initShoppingCartContent(boolean isClean) {
		loadControlUtil.loadLayer(0);

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("isClean", isClean);

		// The listener is registered again before each request, not once in initView.
		shoppingCartContentModel.addResponseListener(this);
		shoppingCartContentModel.StartRequest(map);
	}

	/**
	 * Fills the list from the model's current rows: with no rows it shows the empty layer and
	 * hides the edit button, otherwise it creates or refreshes the adapter and passes it both
	 * totals in a map.
	 */
	protected void initListView() {
		List<Map<String, Object>> shoppingCartList = shoppingCartContentModel
				.getShoppingCartList();
		// The row count is stored in preferences before the empty check, so an empty cart stores
		// "0".
		setAcount(shoppingCartList.size());
		
		if (shoppingCartList == null || shoppingCartList.size() == 0) {
			loadControlUtil.loadLayer(5, 3, "购物车还是空的",
					"快去挑几件喜欢的宝贝吧");
			editorBtn.setVisibility(View.GONE);
		} else {
			editorBtn.setVisibility(View.VISIBLE);

			Map<String, Object> map = new HashMap<String, Object>();
			map.put("allTotalPrice", allTotalPrice);
			map.put("sourceAllTotalPrice", sourceAllTotalPrice);

			if (adapter == null) {
				adapter = new ShoppingCartAdapter(this, shoppingCartList,
						shoppingCartContentModel.shoppingCartKey, imageLoader,
						options, animateFirstListener, total_price, map);

				((ListView) mainListView).setAdapter(adapter);
			} else {
				adapter.upDataList(shoppingCartList, map);
			}

			// Set after every load; when the adapter reports that all rows are selected or not,
			// the bottom select-all icon and isAllSelected follow it.
			adapter.setSelectGoodsListener(new SelectGoodsListener() {

				@Override
				public void allSelect(boolean isAllSelect) {
					if (isAllSelect) {
						bottomAllSelected();
					} else {
						bottomAllUnSelect();
					}
				}
			});

			loadControlUtil.loadLayer(1);
		}
	}

	/**
	 * 购物车列表项的点击事件
	 */
	public void shoppingCartItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Taps in edit mode do nothing; only browse mode opens the goods details.
		if (flag) { // 如果不是编辑模式
			List<Map<String, Object>> shoppingCartList = shoppingCartContentModel
					.getShoppingCartList();

			// Index 5 of the key array holds the goods id that GoodsDetailsActivity receives;
			// other handlers use index 6 instead.
			String goodsId = (String) shoppingCartList.get(position).get(
					shoppingCartContentModel.shoppingCartKey[5]);

			Map<String, Object> map = new HashMap<String, Object>();
			map.put("goodsId", goodsId);

			xinerWindowManager.WindowIntentForWard(this,
					GoodsDetailsActivity.class, XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true, map);
		}
	}

	public void shoppingCartClick(View v) {
		// Every button is ignored during a fast double click, so one tap cannot send two requests.
		if (!Utils.isFastDoubleClick()) {
			String recId;
			List<Map<String, Object>> shoppingCartList;

			switch (v.getId()) {
			case R.id.title_left_imageButton: // 返回上一层
				backToParent();
				break;

			case R.id.title_right_textButton: // 编辑按钮
				// Leaving edit mode: the index 6 ids and index 7 quantities of every row are
				// joined in the same order. For rows (11, "2") and (12, "1") this gives "11,12"
				// and "2,1".
				if (!flag) {
					recId = "";
					String goodsNum = "";
					shoppingCartList = shoppingCartContentModel
							.getShoppingCartList();

					for (int i = 0; i < shoppingCartList.size(); i++) {
						String goodsId = (String) shoppingCartList.get(i).get(
								shoppingCartContentModel.shoppingCartKey[6]);
						String goodsNumber = (String) shoppingCartList.get(i)
								.get(shoppingCartContentModel.shoppingCartKey[7]);

						goodsNum += (goodsNumber + ",");
						recId += (goodsId + ",");
					}

					// With no rows it returns before the toggle at the end of the case, so the
					// screen stays in edit mode.
					if (TextUtils.isEmpty(recId)) {
						return;
					}

					recId = recId.substring(0, recId.length() - 1); 
					goodsNum = goodsNum.substring(0, goodsNum.length() - 1);

					// The browse-mode UI is restored only in the "updateShoppingCart" success
					// branch, once the server has accepted the quantities.
					updateShoppingCartData(recId, goodsNum);
				} else {
					// Entering edit mode: the total is hidden and the settlement button becomes a
					// delete button.
					adapter.selectAllForEditor();
					editorBtn.setText("完成");
					total_price.setVisibility(View.GONE);
					settlementView.setText("删除");
					contentListView.setSelector(R.color.transparent);
				}
				// Runs for both branches; after the save request is sent, flag is already back in
				// browse mode before the server answers.
				flag = !flag;

				break;

			case R.id.shopping_cart_selectLayout:// 底部全选按钮
				// Flips the bottom icon and applies select-all or clear-all to every row through
				// the adapter.
				if (isAllSelected) {
					selectView.setBackgroundResource(R.drawable.btn_sort_check_off);
					adapter.allUnSelected();
				} else {
					selectView.setBackgroundResource(R.drawable.selected_mark);
					adapter.allSelected();
				}
				isAllSelected = !isAllSelected;
				break;

			case R.id.shopping_cart_settlement:
				shoppingCartList = shoppingCartContentModel
						.getShoppingCartList();
				// Browse mode: the index 6 ids of the rows whose index 4 Boolean is true are
				// joined with commas and passed on as shoppingCartId.
				if (flag) { // 如果不是编辑模式
					recId = "";
					for (int i = 0; i < shoppingCartList.size(); i++) {
						boolean isSelectedBool = ((Boolean) shoppingCartList
								.get(i).get(
										shoppingCartContentModel.shoppingCartKey[4]))
								.booleanValue();
						if (isSelectedBool) {
							String goodsId = (String) shoppingCartList.get(i)
									.get(shoppingCartContentModel.shoppingCartKey[6]);

							recId += (goodsId + ",");
						}
					}

					// With nothing selected, a toast is shown and the screen stays put.
					if (TextUtils.isEmpty(recId)) {
						Utils.showToast(
								this,
								getString(R.string.shoppingCartActivity_no_selected_warning));
						return;
					}

					recId = recId.substring(0, recId.length() - 1); // 末尾加上一个逗号，这里要去除掉

					Map<String, Object> map = new HashMap<String, Object>();
					map.put("shoppingCartId", recId);

					xinerWindowManager
							.WindowIntentForWard(
									this,
									ConfirmationOrderActivity.class,
									XinerWindowManager.ANIMATION_PUSH_LEFT_IN,
									XinerWindowManager.ANIMATION_PUSH_LEFT_OUT,
									true, map);
				} else {
					// Edit mode: the same selected ids are collected and sent to the delete
					// request.
					recId = "";
					for (int i = 0; i < shoppingCartList.size(); i++) {
						boolean isSelectedBool = ((Boolean) shoppingCartList
								.get(i).get(
										shoppingCartContentModel.shoppingCartKey[4]))
								.booleanValue();
						if (isSelectedBool) {
							String goodsId = (String) shoppingCartList.get(i)
									.get(shoppingCartContentModel.shoppingCartKey[6]);

							recId += (goodsId + ",");
						}
					}

					if (TextUtils.isEmpty(recId)) {
						Utils.showToast(
								this,
								getString(R.string.shoppingCartActivity_delete_isNull_warning));
						return;
					}

					recId = recId.substring(0, recId.length() - 1); // 末尾加上一个逗号，这里要去除掉

					deleteGoods(recId);
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Shows the progress dialog and sends both comma lists; the result comes back under the
	 * "updateShoppingCart" tag.
	 */
	private void updateShoppingCartData(String recId, String goodsNum) {
		startProgressDialog();

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("recId", recId);
		map.put("goodsNum", goodsNum);

		updateShoppingCartModel.addResponseListener(this);
		updateShoppingCartModel.StartRequest(map);
	}

	/**
	 * Shows the progress dialog and sends the ids; the result comes back under the "deleteGoods"
	 * tag.
	 */
	private void deleteGoods(String recId) {
		startProgressDialog();

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("recId", recId);

		deleteGoodsModel.addResponseListener(this);
		deleteGoodsModel.StartRequest(map);
	}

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
	 * Used by both the title back button and the hardware back key, so both play the same
	 * slide-right animation.
	 */
	private void backToParent() {
		xinerWindowManager.WindowBack(this, XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed here, so the default finish is replaced by the window manager's
		// back navigation.
		if (keyCode == KeyEvent.KEYCODE_BACK) { // 监控/拦截/屏蔽返回键
			backToParent();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Writes the count as a string under "acount" in the private "goodsCartNum" preferences;
	 * commit writes synchronously.
	 */
	private void setAcount(int acount) {
		SharedPreferences sp = getSharedPreferences("goodsCartNum",
				Context.MODE_PRIVATE);
		// 实例化SharedPreferences.Editor对象
		SharedPreferences.Editor editor = sp.edit();
		// 将获取过来的值放入文件

		editor.putString("acount", acount+"" );

		// 提交
		editor.commit();
	}

	/**
	 * Updates only the icon and flag, not the adapter, because the adapter is already the one
	 * reporting the change.
	 */
	private void bottomAllSelected() {
		selectView.setBackgroundResource(R.drawable.selected_mark);

		isAllSelected = true;
	}

	private void bottomAllUnSelect() {
		selectView.setBackgroundResource(R.drawable.btn_sort_check_off);
		isAllSelected = false;
	}

	@Override
	public void OnFailedResponse(int errorNo, String strMsg, String tag)
			throws JSONException {
		// Failures tagged "sumbitStyle" only close the dialog and show the message; every other
		// tag changes the list's load layer.
		if ("sumbitStyle".equals(tag)) {
			stopProgressDialog();

			Utils.requestFailedToast(this, strMsg);
		} else {
			if ("NetworkNotConnect".equals(strMsg)) {
				// 网络没有连接时，加载无网络连接
				loadControlUtil.loadLayer(2);
			} else {
				// 加载失败！单击重新获取数据
				loadControlUtil.loadLayer(4);
			}
		}
	}

	@Override
	public void OnSuccessResponse(String tag) throws JSONException {
		// Resets the display total, then copies the server's price text; if goods_amount does not
		// parse as a float, sourceAllTotalPrice keeps its previous value.
		if ("shoppingCartContent".equals(tag)) {
			ShoppingCartBean.ShoppingCartDataBean.ShoppingCartTotalBean totalBean = shoppingCartContentModel
					.getTotalBean();

			allTotalPrice = "￥0.0";
			if (totalBean != null) {
				allTotalPrice = totalBean.getGoods_price();
				try {
					sourceAllTotalPrice = Float.valueOf(totalBean
							.getGoods_amount());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// The visible total starts at zero after each load, independent of the server totals.
			total_price.setText("合计：￥0.0");

			initListView();
		} else if ("updateShoppingCart".equals(tag)) {
			// Save succeeded: restores the browse-mode UI, clears every selection and both totals,
			// then reloads the cart from the server.
			stopProgressDialog();

			adapter.unSelectAllForEditor();
			editorBtn.setText("编辑");
			total_price.setVisibility(View.VISIBLE);
			settlementView.setText("去结算");
			contentListView.setSelector(R.drawable.list_item_f7_selector);

			// 底部全选变为未选中状态
			isAllSelected = false;
			selectView.setBackgroundResource(R.drawable.btn_sort_check_off);
			adapter.allUnSelected();

			// 重置合计金额
			allTotalPrice = "￥0.0";
			sourceAllTotalPrice = 0;

			// 刷新列表
			initShoppingCartContent(true);
		} else if ("deleteGoods".equals(tag)) {
			// Delete succeeded: the selected rows are removed locally instead of reloading.
			stopProgressDialog();

			Utils.showToast(this,
					getString(R.string.editAddress_delete_success_warning));

			List<Map<String, Object>> shoppingCartList = shoppingCartContentModel
					.getShoppingCartList();

			// Walking backwards keeps the indices of rows not yet visited valid. With rows 1 and 2
			// of three selected, row 2 is removed first, then row 1, and row 0 remains.
			for (int i = shoppingCartList.size() - 1; i >= 0; i--) {
				boolean isSelectedBool = ((Boolean) shoppingCartList.get(i)
						.get(shoppingCartContentModel.shoppingCartKey[4]))
						.booleanValue();

				if (isSelectedBool) {
					shoppingCartList.remove(i);
				}
			}
			// Stores the count left after the deletion.
			setAcount(shoppingCartList.size());
			if (shoppingCartList != null && shoppingCartList.size() != 0) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("allTotalPrice", allTotalPrice);
				map.put("sourceAllTotalPrice", sourceAllTotalPrice);
				adapter.upDataList(shoppingCartList, map);
			} else {
				// The cart is now empty, so the empty layer is shown and editing is hidden.
				loadControlUtil.loadLayer(5, 0, "暂无数据", "");

				editorBtn.setVisibility(View.GONE);
			}
		}

	}

}
