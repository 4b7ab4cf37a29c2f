package cn.com.evrilor.family.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import cn.com.evrilor.R;
import cn.com.evrilor.family.adapter.FamilyAdapter;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.MyProgressDialog;
import cn.com.evrilor.utils.NewMsgUtil;
import cn.com.evrilor.utils.Utils;

import com.viewpagerindicator.TabPageIndicator;
import com.minerix.xiner.uibind.ViewInject;
import com.minerix.xiner.uibind.XinerActivity;

import java.util.Map;

/**
 * Not an Activity itself. It binds its fields from the given view, builds the four tab pages and
 * mirrors the selected tab into the global Constant fields.
 */
public class FamilyActivity {
	@ViewInject(id = R.id.family_top_tab)
	private TabPageIndicator tabPageIndicator;
	@ViewInject(id = R.id.family_content_viewpager)
	private ViewPager content_viewpager;
	// 菊花加载
	private MyProgressDialog myProgressDialog = null;
	private final int SHOW_DIALOG_MSG = 0;
	private final int FINISH_DIALOG_MSG = 1;
	private final int ADD_NEW_FAMILY_MEMBER_ACTIVITY_JSON_FAILED_MSG = 2;
	private final int SWITCHCHAT_MSG = 3;
	private FamilyAdapter adapter;
	@ViewInject(id = R.id.chat_msg_image)
	private ImageView chatPromptImg;
	@ViewInject(id = R.id.house_work_image)
	private ImageView housePromptImg;
	@ViewInject(id = R.id.family_dynamic_msg_image)
	private ImageView trendsPromptImg;
	private NewMsgUtil newMsgUtil;
	private Context context;
	private final Context myContext;
	private static final String[] TAB_CONTENT = new String[] { "动态",
			"聊天", "家事", "智慧家居" };

	public FamilyActivity(Context context, View view, FragmentManager fm) {
		this.context = context;
		Utils.initStart(context);
		myContext = context;
		// Injection has to come before any use of the view pager, the indicator or the badge
		// images, because getTitleNum() below already needs the images.
		XinerActivity.initInjectedView(this, view);
		adapter = new FamilyAdapter(fm, context, TAB_CONTENT);
		// The limit equals the tab count (4), so every page stays attached and is not rebuilt
		// while the user swipes.
		content_viewpager.setOffscreenPageLimit(TAB_CONTENT.length);
		content_viewpager.setAdapter(adapter);
		newMsgUtil = new NewMsgUtil(context);
		getTitleNum();
		// Set by hand for page 0 because the page listener is attached only after the indicator is
		// bound, so it does not report the starting page.
		Constant.FRAGMENT_VIEWID = "FamilyDynamicList";
		tabPageIndicator.setViewPager(content_viewpager, 0);
		tabPageIndicator
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageSelected(int position) {
						// Each tab refreshes its page and records which list is showing in
						// FRAGMENT_VIEWID; tab 3 clears it. The family pages are used only when
						// FAMILYID is non-empty and ISHAVEFAMILY is "1"; otherwise the no-family
						// fragment gets the call.
						switch (position) {
						case 0:
							if (!TextUtils.isEmpty(Constant.FAMILYID) && "1".equals(Constant.ISHAVEFAMILY)){
								adapter.familyDynamicFragment.upData();
							}else{
								adapter.noFamilyDynamicFragment.dynamicUpdata();
							}
							Constant.FRAGMENT_VIEWID = "FamilyDynamicList";
							break;
						case 1:
							adapter.familyChatFragment.upData();
							Constant.FRAGMENT_VIEWID = "FamilyChatList";
							break;
						case 2:
							if (!TextUtils.isEmpty(Constant.FAMILYID) && "1".equals(Constant.ISHAVEFAMILY)){
								adapter.houseworkFragment.upData();
							}else{
								adapter.noFamilyDynamicFragment.upData();
							}
							Constant.FRAGMENT_VIEWID = "FamilyMatter";
							break;
						case 3:
							if (!TextUtils.isEmpty(Constant.FAMILYID) && "1".equals(Constant.ISHAVEFAMILY)){
								adapter.houseworkFragment.upData();
							}else{
								adapter.noFamilyDynamicFragment.upData();
							}
							Constant.FRAGMENT_VIEWID = "";
							break;

						default:
							break;
						}
					}

					@Override
					public void onPageScrolled(int position,
							float positionOffset, int positionOffsetPixels) {
						// This fires on every frame of a swipe, so these writes and broadcasts
						// repeat. Position is the left page of the pair being dragged.
						switch (position) {
						case 0:
							// With no family id the main title UI is hidden with button code -1.
							// Otherwise it is restored for "FamilyDynamic" with code 4.
							if (TextUtils.isEmpty(Constant.FAMILYID)) {
								Constant.TITLE_COMMON_BTN = -1;
								Intent reductionIntent2 = new Intent();
								reductionIntent2
										.setAction(Constant.GONE_MAIN_UI);
								myContext.sendBroadcast(reductionIntent2);
							} else {
								Constant.TITLE_COMMON_BTN = 4;
								Intent reductionIntent1 = new Intent();
								reductionIntent1
										.setAction(Constant.REDUCTION_MAIN_UI);
								reductionIntent1.putExtra("fragment",
										"FamilyDynamic");
								myContext.sendBroadcast(reductionIntent1);
							}
							break;
						case 1:
							new Thread(new Runnable() {
								@Override
								public void run() {
									Constant.TITLE_COMMON_BTN = 5;
									Intent reductionIntent = new Intent();
									reductionIntent
											.setAction(Constant.REDUCTION_MAIN_UI);
									reductionIntent.putExtra("fragment",
											"FamilyChat");
									myContext.sendBroadcast(reductionIntent);
								}
							}).start();
							break;
						case 2:
							Constant.TITLE_COMMON_BTN = 8;
							Intent reductionIntent4 = new Intent();
							reductionIntent4.setAction(Constant.GONE_MAIN_UI);
							myContext.sendBroadcast(reductionIntent4);
							break;
						case 3:
							Constant.TITLE_COMMON_BTN = 9;
							Intent reductionIntent3 = new Intent();
							reductionIntent3.setAction(Constant.GONE_MAIN_UI);
							myContext.sendBroadcast(reductionIntent3);
							break;
						}
					}

					@Override
					public void onPageScrollStateChanged(int state) {
					}
				});
	}

	public void updatafamilyDynamic() {
		adapter.familyDynamicFragment.updatafamilyDynamic();
	}

	public void refreshfamilyDynamic() {
		adapter.familyDynamicFragment.refreshfamilyDynamic();
	}

	// 刷新
	public void upData(Map<String, Object> intentMap) {
		adapter.familyDynamicFragment.upData(intentMap);
	}

	// 刷新某条动态
	public void upDetailData(Map<String, Object> map) {
		adapter.familyDynamicFragment.upDetailData(map);
	}

	// 返回刷新某条动态
	public void upDetailData() {
		adapter.familyDynamicFragment.upDetailData();
	}

	// 删除操作后重新加载动态
	public void deleteRefresh() {
		adapter.familyDynamicFragment.initData();
	}

	/**
	 * <p>
	 * Description:获取各个标题显示消息状态
	 * <p>
	 */
	public void getTitleNum() {
		String house = newMsgUtil.getHouseTitle(Constant.FAMILYID);
		// A badge shows only for a count that is neither null, "" nor "0".
		if (!TextUtils.isEmpty(house) && !"0".equals(house)) {
			housePromptImg.setVisibility(View.VISIBLE);
		} else {
			housePromptImg.setVisibility(View.GONE);
		}
		String chat = newMsgUtil.getFamilyTotalNum();
		if (!TextUtils.isEmpty(chat) && !"0".equals(chat)) {
			chatPromptImg.setVisibility(View.VISIBLE);
		} else {
			chatPromptImg.setVisibility(View.GONE);
		}
		String trends = newMsgUtil.getNewMsg(9, Constant.FAMILYID, "2");
		if (!TextUtils.isEmpty(trends) && !"0".equals(trends)) {
			trendsPromptImg.setVisibility(View.VISIBLE);
		} else {
			trendsPromptImg.setVisibility(View.GONE);
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_DIALOG_MSG:
				// The dialog is created once and reused. The context must be an Activity here, or
				// the cast throws.
				if (myProgressDialog == null) {
					myProgressDialog = new MyProgressDialog((Activity) context,
							true);
				}
				myProgressDialog.show();
				break;
			case FINISH_DIALOG_MSG:
				// The show check lets a finish message arrive with no earlier show.
				if (myProgressDialog != null && myProgressDialog.isShowing()) {
					myProgressDialog.dismiss();
				}
				break;
			case ADD_NEW_FAMILY_MEMBER_ACTIVITY_JSON_FAILED_MSG:
				// msg.obj must be a String or null, or the cast throws.
				Utils.showToast(context, (String) msg.obj);
				break;
			}
		}

	};

}
