/*
 * Shows a kindergarten's recipe for one day as three meal slots, each with a picture and two text
 * lines, and a date strip for moving between days and weeks. Loading starts from
 * setUserVisibleHint. initData either renders the model's cached list or starts a request with the
 * stored nid and the model's currentTime. The model answers through OnSuccessResponse or
 * OnFailedResponse, which build the date strip with ScrollCalendarUtil and render the current day.
 * The calendar and LoadControlUtil post messages back to the handler to switch days, change weeks
 * or retry. initView must run before initData, because it creates the model and loadControlUtil
 * that initData uses.
 */
package cn.com.evrilor.baby_kindergarten.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.com.selsabex.view_larger_image.MultipointImageViewActivity;
import cn.com.evrilor.R;
import cn.com.evrilor.baby_kindergarten.model.RecipeKinderGartenModel;
import cn.com.evrilor.in.ServerResponse;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.LoadControlUtil;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.ScrollCalendarUtil;
import cn.com.evrilor.utils.Utils;

import com.minerix.xiner.bitmap.core.DisplayImageOptions;
import com.minerix.xiner.bitmap.core.ImageLoader;
import com.minerix.xiner.uibind.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

/**
 * The lint check for fragments without a default constructor is suppressed because the Context is
 * normally supplied through the constructor; when it is not, it is taken from onAttach.
 */
@SuppressLint("ValidFragment")
public class RecipeKinderGartenFragment extends Fragment implements
		ServerResponse {

	/**
	 * initView also looks up this same id with findViewById, so the field is set even when no
	 * injection runs for this fragment.
	 */
	@ViewInject(id = R.id.lunch_details_image)
	private ImageView afternoonImageView;
	private MyTextView breakFastDownTextView; // 早餐菜名描述
	private MyTextView breakFastUpTextView; // 早餐副菜
	private RelativeLayout contentLayout;
	private MyTextView dinnerDownTextView; // 晚餐菜名描述
	private MyTextView dinnerUpTextView; // 晚餐副菜
	/**
	 * Together with timer, this handles the first time the fragment becomes visible; a non-null
	 * timer means that delayed load has already been scheduled.
	 */
	private TimerTask doing;
	private ImageView eveningImageView;
	private LoadControlUtil loadControlUtil;
	private RelativeLayout loadingLayout;
	private MyTextView lunchDownTextView; // 午餐菜名描述
	private MyTextView lunchUpTextView; // 午餐副菜
	private ImageView morningImageView;
	/**
	 * Read from the "kinder_data" preferences in initView, or "" when nothing is stored, and sent
	 * as the "nid" request parameter.
	 */
	private String nid;
	private DisplayImageOptions options;
	private LinearLayout poupBackgroud;
	private RecipeKinderGartenModel recipeKinderGartenModel;
	private ScrollCalendarUtil scrollCalendarUtil;
	private Timer timer;
	private View view;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Each holds a meal's second picture field (picArray[1]), which its image click listener opens
	 * in the large-image activity; while empty, clicking the image does nothing.
	 */
	private String tempMorningImageUrl = ""; // 早餐 菜名的图片
	private String tempAfternoonImageUrl = ""; // 午餐 菜名的图片
	private String tempEveningImageUrl = ""; // 晚餐 菜名的图片

	/* 初始化本地数据 */
	private final int RECIPEKINDERGARTEN_ACTIVITY_INIT_CONTENT_TOAST_MSG = 1;
	/* 一周的第一天 */
	private final int COURSESCHEDULE_ACTIVITY_CHANGEWEEK_CONTENT_MSG = 2;
	/* 加载request msg */
	private final int LOAD_MSG = 3;
	/* 加载request msg */
	private final int LAZY_LOADING_MSG = 4;

	/**
	 * Comes from the constructor, or from the host activity in onAttach when the no-argument
	 * constructor was used.
	 */
	private Context context;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case RECIPEKINDERGARTEN_ACTIVITY_INIT_CONTENT_TOAST_MSG:
				// msg.obj is a 1-based day string from the calendar, so "3" selects
				// recipeArray[2].
				int positon = Integer.parseInt((String) msg.obj) - 1;
				initRecipteContent(positon);
				break;
			case COURSESCHEDULE_ACTIVITY_CHANGEWEEK_CONTENT_MSG: // 一周的第一天
				Map<String, Object> map = (Map<String, Object>) msg.obj;
				// The new week's time under Constant.KEY2 becomes the "weektime" parameter; the
				// list is cleared first so initData cannot reuse the previous week's data.
				recipeKinderGartenModel.currentTime = (String) map
						.get(Constant.KEY2);

				recipeKinderGartenModel.recipeListItem.clear();
				Map<String, Object> param = addMap();
				recipeKinderGartenModel.StartRequest(param);
				break;
			// Reload request, posted by LoadControlUtil, which was given this handler and
			// LOAD_MSG.
			case LOAD_MSG:
				if (recipeKinderGartenModel.recipeListItem != null) {
					recipeKinderGartenModel.recipeListItem.clear();
				}
				Map<String, Object> param1 = addMap();
				recipeKinderGartenModel.StartRequest(param1);
				break;
			// Posted by the one-shot timer task in setUserVisibleHint, so initData runs on the
			// handler's thread rather than the timer thread.
			case LAZY_LOADING_MSG:
				initData();
				break;
			}
		}
	};

	/**
	 * Lets the platform recreate the fragment; context is then filled in by onAttach.
	 */
	public RecipeKinderGartenFragment() {
	}

	public RecipeKinderGartenFragment(Context context) {
		this.context = context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_kinder_garten_recipe, null);
		initView(view);
		return view;
	}

	/**
	 * The first visible call waits 1000 ms before loading through the timer and handler. Later
	 * visible calls run initData at once, which reuses the cached list when it is non-empty. A
	 * call with false only passes the hint to super.
	 */
	public void setUserVisibleHint(boolean isVisibleToUser) {

		if (isVisibleToUser) {

			if (timer != null) {
				initData();
			} else {
				timer = new Timer();
				doing = new TimerTask() {
					@Override
					public void run() {
						handler.sendEmptyMessage(LAZY_LOADING_MSG);
					}
				};
				timer.schedule(doing, 1000);
			}
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (context == null) {
			context = activity;
		}
		// Looked up in the host activity's layout rather than the fragment's view, and passed to
		// ScrollCalendarUtil as its popup background.
		poupBackgroud = (LinearLayout) activity
				.findViewById(R.id.rice_popup_background);
	}

	public void initView(View view) {
		// Registers this fragment as listener, so request results arrive in OnSuccessResponse or
		// OnFailedResponse.
		recipeKinderGartenModel = new RecipeKinderGartenModel(context);
		recipeKinderGartenModel.addResponseListener(this);

		morningImageView = (ImageView) view
				.findViewById(R.id.breakfast_details_image);
		breakFastUpTextView = (MyTextView) view
				.findViewById(R.id.breakfast_details_text_up_right);
		breakFastDownTextView = (MyTextView) view
				.findViewById(R.id.breakfast_details_text_down_right);

		afternoonImageView = (ImageView) view
				.findViewById(R.id.lunch_details_image);
		lunchUpTextView = (MyTextView) view
				.findViewById(R.id.lunch_details_text_up_right);
		lunchDownTextView = (MyTextView) view
				.findViewById(R.id.lunch_details_text_down_right);

		eveningImageView = (ImageView) view
				.findViewById(R.id.dinner_details_image);
		dinnerUpTextView = (MyTextView) view
				.findViewById(R.id.dinner_details_text_up_right);
		dinnerDownTextView = (MyTextView) view
				.findViewById(R.id.dinner_details_text_down_right);

		contentLayout = (RelativeLayout) view
				.findViewById(R.id.kindergarten_detail_recipes_content_layout);
		loadingLayout = (RelativeLayout) view
				.findViewById(R.id.rice_loading_layout);
		loadControlUtil = new LoadControlUtil(context, contentLayout,
				loadingLayout, handler, LOAD_MSG);

		// recipe_bg serves as the loading, empty-URI and failure image, so the displayImage("")
		// calls in initRecipteContent put the placeholder back.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.recipe_bg) // resource or drawable
				.showImageForEmptyUri(R.drawable.recipe_bg) // resource or drawable
				.showImageOnFail(R.drawable.recipe_bg) // resource or drawable
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		// 获取数据
		SharedPreferences sp = context.getSharedPreferences("kinder_data",
				Activity.MODE_PRIVATE);
		nid = sp.getString("nid", "");
	}

	/**
	 * currentWeekNum is 1-based, so a value of 1 renders recipeArray[0]. Layer 1 is the same layer
	 * initRecipteContent shows once it has rendered.
	 */
	public void initData() {
		if (recipeKinderGartenModel.recipeListItem != null
				&& recipeKinderGartenModel.recipeListItem.size() > 0) {
			loadControlUtil.loadLayer(1);
			// 一周日期数据加载及初始化
			initDateContent();
			// 菜单数据加载及初始化
			initRecipteContent(recipeKinderGartenModel.currentWeekNum - 1);
		} else {
			// 加载请求
			Map<String, Object> param = addMap();
			recipeKinderGartenModel.StartRequest(param);
		}
	}

	/**
	 * Besides building the "nid" and "weektime" parameters, this switches to the loading layer
	 * (0), so each request path shows loading before StartRequest.
	 */
	private Map<String, Object> addMap() {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("nid", nid);
		param.put("weektime", recipeKinderGartenModel.currentTime);
		loadControlUtil.loadLayer(0);
		return param;
	}

	@Override
	public void OnFailedResponse(int errorNo, String strMsg, String code)
			throws JSONException {
		// The "NetworkNotConnect" message selects layer 2; any other failure selects layer 4.
		if ("NetworkNotConnect".equals(strMsg)) {
			loadControlUtil.loadLayer(2);
		} else {
			loadControlUtil.loadLayer(4);
		}
	}

	@Override
	public void OnSuccessResponse(String code) throws JSONException {
		// A list that is non-null but empty still reaches initRecipteContent, which then only
		// shows a toast; only a null list selects layer 5.
		if (recipeKinderGartenModel.recipeListItem != null) {
			// 一周日期数据加载及初始化
			initDateContent();
			// 菜单数据加载及初始化
			initRecipteContent(recipeKinderGartenModel.currentWeekNum - 1);
		} else {
			loadControlUtil.loadLayer(5, 0,
					"\u6682\u65e0\u6570\u636e", "");
		}
	}

	/**
	 * position is 0-based into recipeArray. The first element of recipeListItem maps each
	 * recipeArray key to that day's meal list, whose entries 0, 1 and 2 fill the breakfast, lunch
	 * and dinner slots.
	 */
	private void initRecipteContent(int position) {
		List<Map<String, Object>> dateListItem = new ArrayList<Map<String, Object>>();
		if (recipeKinderGartenModel.recipeListItem.size() != 0) {
			dateListItem = (List<Map<String, Object>>) recipeKinderGartenModel.recipeListItem.get(0).get(
					recipeKinderGartenModel.recipeArray[position]);
			if (dateListItem.size() != 0) {
				// Everything is cleared first, so slots the day's list does not reach stay blank.
				// For example, a list of two entries leaves dinner empty instead of showing the
				// previous day's dinner.
				tempMorningImageUrl = "";
				tempAfternoonImageUrl = "";
				tempEveningImageUrl = "";
				imageLoader.displayImage("", morningImageView, options);
				breakFastUpTextView.setText("");
				breakFastDownTextView.setText("");
				imageLoader.displayImage("", afternoonImageView, options);
				lunchUpTextView.setText("");
				lunchDownTextView.setText("");
				imageLoader.displayImage("", eveningImageView, options);
				dinnerUpTextView.setText("");
				dinnerDownTextView.setText("");
				// 早餐图片
				List<Map<String, Object>> morningPicListItem = (List<Map<String, Object>>) dateListItem.get(
						0).get(recipeKinderGartenModel.weekContentArray[2]);
				// The picture list may be null or empty. Its first entry's picArray[0] is shown in
				// the slot, and picArray[1] is kept for the large view.
				if (morningPicListItem != null
						&& morningPicListItem.size() != 0) {

					String morningImageUrl = (String) morningPicListItem.get(0)
							.get(recipeKinderGartenModel.picArray[0]);
					tempMorningImageUrl = (String) morningPicListItem.get(0)
							.get(recipeKinderGartenModel.picArray[1]);
					imageLoader.displayImage(morningImageUrl, morningImageView,
							options);
				}
				// 早餐内容
				breakFastUpTextView.setText((String) dateListItem.get(0).get(
						recipeKinderGartenModel.weekContentArray[1]));
				breakFastDownTextView.setText((String) dateListItem.get(0).get(
						recipeKinderGartenModel.weekContentArray[0]));

				// Lunch and dinner are filled only when the list has enough entries, so a list of
				// one entry fills breakfast alone.
				if (dateListItem.size() >= 2) {
					List<Map<String, Object>> affternoonPicListItem = (List<Map<String, Object>>) dateListItem
							.get(1).get(recipeKinderGartenModel.weekContentArray[2]);
					if (affternoonPicListItem != null
							&& affternoonPicListItem.size() != 0) {
						String afternoonImageUrl = (String) affternoonPicListItem
								.get(0).get(recipeKinderGartenModel.picArray[0]);
						tempAfternoonImageUrl = (String) affternoonPicListItem
								.get(0).get(recipeKinderGartenModel.picArray[1]);
						imageLoader.displayImage(afternoonImageUrl,
								afternoonImageView, options);
					}

					/* 午餐内容 */
					lunchUpTextView.setText((String) dateListItem.get(1).get(
							recipeKinderGartenModel.weekContentArray[1]));
					lunchDownTextView.setText((String) dateListItem.get(1).get(
							recipeKinderGartenModel.weekContentArray[0]));
				}
				if (dateListItem.size() >= 3) {

					List<Map<String, Object>> eveningPicListItem = (List<Map<String, Object>>) dateListItem
							.get(2).get(recipeKinderGartenModel.weekContentArray[2]);

					if (eveningPicListItem != null
							&& eveningPicListItem.size() != 0) {
						String eveningImageUrl = (String) eveningPicListItem
								.get(0).get(recipeKinderGartenModel.picArray[0]);
						tempEveningImageUrl = (String) eveningPicListItem
								.get(0).get(recipeKinderGartenModel.picArray[1]);
						imageLoader.displayImage(eveningImageUrl,
								eveningImageView, options);
					}

					/* 晚餐内容 */
					dinnerUpTextView.setText((String) dateListItem.get(2).get(
							recipeKinderGartenModel.weekContentArray[1]));
					dinnerDownTextView.setText((String) dateListItem.get(2).get(
							recipeKinderGartenModel.weekContentArray[0]));
				}

			} else {
				// The day has no meals, so placeholders are set directly and the temp URLs are
				// cleared, which disables the image clicks.
				tempMorningImageUrl = "";
				tempAfternoonImageUrl = "";
				tempEveningImageUrl = "";
				morningImageView.setImageResource(R.drawable.recipe_bg);
				breakFastUpTextView.setText("");
				breakFastDownTextView.setText("");
				afternoonImageView.setImageResource(R.drawable.recipe_bg);
				lunchUpTextView.setText("");
				lunchDownTextView.setText("");
				eveningImageView.setImageResource(R.drawable.recipe_bg);
				dinnerUpTextView.setText("");
				dinnerDownTextView.setText("");
			}
			// The listeners are set again on each render but read the temp fields at click time,
			// so they always open the most recently rendered day's picture.
			morningImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!TextUtils.isEmpty(tempMorningImageUrl)) {
						Intent intent = new Intent(context,
								MultipointImageViewActivity.class);
						String morningImageUrlStr = Utils.getWholeResourcePath(
								context, tempMorningImageUrl, 0, 0);
						intent.putExtra("source", "RecipeKinderGarten");
						intent.putExtra("imageFlag", "imageurl");
						intent.putExtra("imageURL", morningImageUrlStr);
						startActivity(intent);
						getActivity().overridePendingTransition(
								R.anim.push_left_in, R.anim.push_left_out);
					}
				}
			});
			afternoonImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!TextUtils.isEmpty(tempAfternoonImageUrl)) {
						Intent intent = new Intent(context,
								MultipointImageViewActivity.class);
						String afternoonImageUrlStr = Utils
								.getWholeResourcePath(context,
										tempAfternoonImageUrl, 0, 0);
						intent.putExtra("source", "RecipeKinderGarten");
						intent.putExtra("imageFlag", "imageurl");
						intent.putExtra("imageURL", afternoonImageUrlStr);
						startActivity(intent);
						getActivity().overridePendingTransition(
								R.anim.push_left_in, R.anim.push_left_out);
					}
				}
			});

			eveningImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!TextUtils.isEmpty(tempEveningImageUrl)) {
						Intent intent = new Intent(context,
								MultipointImageViewActivity.class);
						String eveningImageUrlStr = Utils.getWholeResourcePath(
								context, tempEveningImageUrl, 0, 0);
						intent.putExtra("source", "RecipeKinderGarten");
						intent.putExtra("imageFlag", "imageurl");
						intent.putExtra("imageURL", eveningImageUrlStr);
						startActivity(intent);
						getActivity().overridePendingTransition(
								R.anim.push_left_in, R.anim.push_left_out);
					}
				}
			});

			// Shows the content layer only after every slot has been filled.
			loadControlUtil.loadLayer(1);
		} else {
			// The loading layer is left as it is here, and no request is started.
			Toast.makeText(context, R.string.null_data_str, Constant.TOAST_TIME)
					.show();
		}
	}

	/**
	 * A new ScrollCalendarUtil is built on each call from the model's current week values. Day
	 * taps come back as message 1 with a day string, and week changes come back as message 2 with
	 * the new time.
	 */
	private void initDateContent() {
		View dateView = view
				.findViewById(R.id.kindergarten_detail_recipes_date_layout);
		scrollCalendarUtil = new ScrollCalendarUtil(
				context,
				dateView,
				recipeKinderGartenModel.currentTime,
				recipeKinderGartenModel.currentWeek,
				recipeKinderGartenModel.currentWeekNum,
				handler,
				RECIPEKINDERGARTEN_ACTIVITY_INIT_CONTENT_TOAST_MSG,
				view.findViewById(R.id.kindergarten_detail_recipes_main),
				COURSESCHEDULE_ACTIVITY_CHANGEWEEK_CONTENT_MSG, "",
				"RecipeKinderGarten", poupBackgroud);
		scrollCalendarUtil.init();
	}

}
