/*
 * Switches a screen between its content view and a set of overlay panels inside a separate loading
 * layout: a loading animation, a no-network panel, a load-failure panel and several no-data panels
 * with caller-supplied text. The caller drives it by calling loadLayer with a state code as its
 * request starts, succeeds or fails. Taps on the no-network or failure panel switch to the
 * reloading state and post LOADMSG to the caller's handler, which is expected to fetch again and
 * then call loadLayer with the outcome. The animation drawable is shared between startAnimation
 * and stopLoadAnimation.
 */
package cn.com.evrilor.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.com.evrilor.R;
import cn.com.evrilor.baby.activity.WriteDiaryActivity;

import com.minerix.xiner.window.XinerWindowManager;

import java.util.HashMap;
import java.util.Map;

public class LoadControlUtil {

	/**
	 * Used only by the fusion no-data panel's click to open the diary screen.
	 */
	private XinerWindowManager xinerWindowManager;
	private Context context;

	/**
	 * 加载背景控件
	 */
	private LinearLayout loading_layer;
	/**
	 * 无网络加载背景控件
	 */
	private LinearLayout nonetwork_layer;
	/**
	 * 加载数据没有数据背景控件
	 */
	private LinearLayout data_null_layer;
	/**
	 * 加载数据没有数据图片
	 */
	private ImageView data_null_img;
	/**
	 * 没有数据字一
	 */
	private MyTextView data_null_text_one;
	/**
	 * 没有数据字二
	 */
	private MyTextView data_null_text_two;
	/**
	 * 融合 加载数据没有数据背景控件
	 */
	private LinearLayout fousion_data_null_layer;
	/**
	 * 融合没有数据图片
	 */
	private ImageView fousion_data_null_img;
	/**
	 * 融合没有数据字一
	 */
	private MyTextView fousion_data_null_text_one;
	/**
	 * 融合 没有数据字二
	 */
	private MyTextView fousion_data_null_text_two;
	/**
	 * 加载数据失败背景控件
	 */
	private LinearLayout loading_failure_layer;
	/**
	 * 加载动画图片
	 */
	private ImageView loading_img;
	/**
	 * 展示内容的总布局
	 */
	private View content_layout;
	/**
	 * 加载和有网没数据的总布局
	 */
	private View loading_layout;

	/**
	 * 重新加载时发送的消息
	 */
	private int LOADMSG = -2;

	/**
	 * Receives LOADMSG each time the user taps the no-network or failure panel; that message is
	 * the caller's cue to request the data again.
	 */
	private Handler handler;

	// 动画类
	private AnimationDrawable animationDrawable;

	/**
	 * 优品特供
	 */
	private LinearLayout superiorProductLayout;
	private MyTextView superiorProductOneText;
	private MyTextView superiorProductTwoText;
	/**
	 * 购物车
	 */
	private LinearLayout shoppingCartLayout;
	private MyTextView shoppingCartOneText;
	private MyTextView shoppingCartTwoText;

	/**
	 * Both layouts must already be inflated, and loading_layout must contain every id looked up in
	 * init; a missing id leaves a null field that fails on setOnClickListener or later in
	 * loadLayer.
	 */
	public LoadControlUtil(Context context, View content_layout,
			View loading_layout, Handler handler, int LOADMSG) {
		this.context = context;
		this.content_layout = content_layout;
		this.loading_layout = loading_layout;
		this.handler = handler;
		this.LOADMSG = LOADMSG;
		init();
	}

	private void init() {
		xinerWindowManager = XinerWindowManager.create(context);
		loading_layer = (LinearLayout) loading_layout
				.findViewById(R.id.loading_layer);
		nonetwork_layer = (LinearLayout) loading_layout
				.findViewById(R.id.nonetwork_layer);
		// Both retry listeners switch to state 3 before posting the message, so the spinner is
		// already showing while the handler reloads.
		nonetwork_layer.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				loadLayer(3);
				handler.sendEmptyMessage(LOADMSG);
			}
		});
		loading_failure_layer = (LinearLayout) loading_layout
				.findViewById(R.id.loading_failure_layer);
		loading_failure_layer.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				loadLayer(3);
				handler.sendEmptyMessage(LOADMSG);
			}
		});
		data_null_layer = (LinearLayout) loading_layout
				.findViewById(R.id.data_null_layer);
		data_null_img = (ImageView) loading_layout
				.findViewById(R.id.data_null_img);
		data_null_text_one = (MyTextView) loading_layout
				.findViewById(R.id.data_null_text_one);
		data_null_text_two = (MyTextView) loading_layout
				.findViewById(R.id.data_null_text_two);
		fousion_data_null_layer = (LinearLayout) loading_layout
				.findViewById(R.id.fousion_data_null_layer);
		fousion_data_null_img = (ImageView) loading_layout
				.findViewById(R.id.fousion_data_null_img);
		fousion_data_null_text_one = (MyTextView) loading_layout
				.findViewById(R.id.fousion_data_null_text_one);
		fousion_data_null_text_two = (MyTextView) loading_layout
				.findViewById(R.id.fousion_data_null_text_two);
		/**
		 * 优品特供
		 */
		superiorProductLayout = (LinearLayout) loading_layout
				.findViewById(R.id.superiorProduct_data_null_layer);
		superiorProductOneText = (MyTextView) loading_layout
				.findViewById(R.id.superiorProduct_data_null_text_one);
		superiorProductTwoText = (MyTextView) loading_layout
				.findViewById(R.id.superiorProduct_data_null_text_two);
		/**
		 * 购物车
		 */
		shoppingCartLayout = (LinearLayout) loading_layout
				.findViewById(R.id.shoppingCart_data_null_layer);
		shoppingCartOneText = (MyTextView) loading_layout
				.findViewById(R.id.shoppingCart_data_null_text_one);
		shoppingCartTwoText = (MyTextView) loading_layout
				.findViewById(R.id.shoppingCart_data_null_text_two);
		loading_img = (ImageView) loading_layout
				.findViewById(R.id.details_loading_img);
	}

	/**
	 * State 0 shows the spinner and hides every inner panel. State 1 only swaps the two outer
	 * views and leaves the inner panels as they were, so the next state must set them again. Any
	 * other number changes nothing.
	 */
	public void loadLayer(int vtype) {
		switch (vtype) {
		// 加载环境
		case 0:
			startAnimation();
			content_layout.setVisibility(View.GONE);
			loading_layout.setVisibility(View.VISIBLE);
			loading_layer.setVisibility(View.VISIBLE);
			nonetwork_layer.setVisibility(View.GONE);
			data_null_layer.setVisibility(View.GONE);
			fousion_data_null_layer.setVisibility(View.GONE);
			loading_failure_layer.setVisibility(View.GONE);
			superiorProductLayout.setVisibility(View.GONE);
			shoppingCartLayout.setVisibility(View.GONE);
			break;
		// 加载完成数据正常显示
		case 1:
			content_layout.setVisibility(View.VISIBLE);
			loading_layout.setVisibility(View.GONE);
			stopLoadAnimation();
			break;
		// 没有网络
		case 2:
			loading_layout.setVisibility(View.VISIBLE);
			loading_layer.setVisibility(View.GONE);
			nonetwork_layer.setVisibility(View.VISIBLE);
			data_null_layer.setVisibility(View.GONE);
			fousion_data_null_layer.setVisibility(View.GONE);
			loading_failure_layer.setVisibility(View.GONE);
			superiorProductLayout.setVisibility(View.GONE);
			shoppingCartLayout.setVisibility(View.GONE);
			stopLoadAnimation();
			break;
		// 重新加载中
		case 3:
			// Content and loading layout visibility are left alone here, because this state is
			// reached from the retry taps inside the loading layout, which is already visible.
			loading_layer.setVisibility(View.VISIBLE);
			nonetwork_layer.setVisibility(View.GONE);
			data_null_layer.setVisibility(View.GONE);
			fousion_data_null_layer.setVisibility(View.GONE);
			loading_failure_layer.setVisibility(View.GONE);
			superiorProductLayout.setVisibility(View.GONE);
			shoppingCartLayout.setVisibility(View.GONE);
			startAnimation();
			break;
		// 加载失败
		case 4:
			loading_layout.setVisibility(View.VISIBLE);
			loading_layer.setVisibility(View.GONE);
			nonetwork_layer.setVisibility(View.GONE);
			data_null_layer.setVisibility(View.GONE);
			fousion_data_null_layer.setVisibility(View.GONE);
			loading_failure_layer.setVisibility(View.VISIBLE);
			superiorProductLayout.setVisibility(View.GONE);
			shoppingCartLayout.setVisibility(View.GONE);
			stopLoadAnimation();
			break;
		}
	}

	/**
	 * 显示没有数据的界面，vtype 不影响结果
	 * 
	 * @param type
	 *            0无数据,1融合无数据,2优品特供,3购物车
	 * @param textone
	 *            提示字段一
	 * @param texttwo
	 *            提示字段二
	 */
	public void loadLayer(int vtype, int type, String textone, String texttwo) {
		switch (5) {
		// 没有数据
		case 5:
			content_layout.setVisibility(View.GONE);
			loading_layout.setVisibility(View.VISIBLE);
			loading_layer.setVisibility(View.GONE);
			loading_failure_layer.setVisibility(View.GONE);
			nonetwork_layer.setVisibility(View.GONE);
			data_null_layer.setVisibility(View.VISIBLE);
			superiorProductLayout.setVisibility(View.GONE);
			shoppingCartLayout.setVisibility(View.GONE);
			stopLoadAnimation();
			// The outer block has already hidden the shared panels and shown the plain no-data
			// panel. Each inner case repeats that and fills its own panel's two texts. A type
			// outside 0 to 3 leaves the plain panel showing with whatever text it had before.
			switch (type) {
			// 无数据
			case 0:
				content_layout.setVisibility(View.GONE);
				loading_layout.setVisibility(View.VISIBLE);
				loading_layer.setVisibility(View.GONE);
				loading_failure_layer.setVisibility(View.GONE);
				nonetwork_layer.setVisibility(View.GONE);
				fousion_data_null_layer.setVisibility(View.GONE);
				data_null_layer.setVisibility(View.VISIBLE);
				data_null_img.setBackgroundResource(R.drawable.data_null_img);
				data_null_text_one.setText(textone);
				data_null_text_two.setText(texttwo);
				break;
			// 融合无数据
			case 1:
				// The click action is chosen by exact match on the first text. If it matches
				// neither string, no listener is set here, so one attached by an earlier call
				// stays in place.
				if ("欢迎来到儿童邮局".equals(textone)) {
					fousion_data_null_layer
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									// The diary screen is opened with request code 0x000a and a
									// map holding cateid "1". The cast requires the context passed
									// to the constructor to be an Activity, or the tap throws
									// ClassCastException.
									int FUSION_WRITE_GROW_DIARY_BACK_CODE = 0x000a;
									Map<String, Object> map = new HashMap<String, Object>();
									map.put("cateid", "1");
									xinerWindowManager
											.setRequestCode(FUSION_WRITE_GROW_DIARY_BACK_CODE);
									xinerWindowManager.WindowIntentForWard(
											(Activity) context,
											WriteDiaryActivity.class, XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT,
											true, map);
								}
							});
				} else if ("大家还没有分享动态".equals(textone)) {
					fousion_data_null_layer
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									// Only receivers registered for the
									// Constant.DYNAMIC_POPUPWINDOW action react to this tap.
									Intent intent = new Intent();
									intent.setAction(Constant.DYNAMIC_POPUPWINDOW);
									context.sendBroadcast(intent);
								}
							});
				}
				content_layout.setVisibility(View.GONE);
				loading_layout.setVisibility(View.VISIBLE);
				loading_layer.setVisibility(View.GONE);
				loading_failure_layer.setVisibility(View.GONE);
				nonetwork_layer.setVisibility(View.GONE);
				fousion_data_null_layer.setVisibility(View.VISIBLE);
				data_null_layer.setVisibility(View.GONE);
				fousion_data_null_text_one.setText(textone);
				fousion_data_null_text_two.setText(texttwo);
				fousion_data_null_img
						.setBackgroundResource(R.drawable.fusion_data_null_img);
				break;
			// 优品特供
			case 2:
				content_layout.setVisibility(View.GONE);
				loading_layout.setVisibility(View.VISIBLE);
				loading_layer.setVisibility(View.GONE);
				loading_failure_layer.setVisibility(View.GONE);
				nonetwork_layer.setVisibility(View.GONE);
				// Every other overlay state in this class hides superiorProductLayout again.
				superiorProductLayout.setVisibility(View.VISIBLE);
				data_null_layer.setVisibility(View.GONE);
				superiorProductOneText.setText(textone);
				superiorProductTwoText.setText(texttwo);
				break;
			case 3:
				// 购物车
				content_layout.setVisibility(View.GONE);
				loading_layout.setVisibility(View.VISIBLE);
				loading_layer.setVisibility(View.GONE);
				loading_failure_layer.setVisibility(View.GONE);
				nonetwork_layer.setVisibility(View.GONE);
				// Like the special-offer layer, this one is hidden by every other overlay state.
				shoppingCartLayout.setVisibility(View.VISIBLE);
				data_null_layer.setVisibility(View.GONE);
				shoppingCartOneText.setText(textone);
				shoppingCartTwoText.setText(texttwo);
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 开启动画
	 */
	private void startAnimation() {
		// Each call replaces animationDrawable with the image's new drawable. Starting it is
		// posted to the view's queue so it runs after the current UI work instead of immediately.
		// Any exception, such as a drawable that is not an AnimationDrawable, is printed and
		// skipped, and the visibility changes made by the caller still stand.
		try {
			loading_img.setImageResource(R.drawable.page_loading_animation);
			animationDrawable = (AnimationDrawable) loading_img.getDrawable();
			loading_img.post(new Runnable() {

				@Override
				public void run() {
					animationDrawable.start();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 停止动画
	 */
	private void stopLoadAnimation() {
		// Null until startAnimation first runs, so stopping before any start does nothing.
		if (animationDrawable != null) {
			animationDrawable.stop();
		}
	}
}
