/*
 * Builds a one-week strip calendar inside a host view. From a start time in seconds it fills a
 * seven-cell GridView with weekday labels and day numbers, shows the month and week number above
 * it, and reports taps to the host's Handler. When an activity key is given, it also posts to a
 * week-list service, keeps the returned weeks newest-first, and lets the user pick one from a
 * bottom popup; the choice goes back to the host as a map under a second message code. Callers
 * construct it with the views and message codes, then call init once. The network callback and
 * popup buttons reach the rest of the class through the internal handler and the shared fields
 * weekListItem and currentPos.
 */
package cn.com.evrilor.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import cn.com.evrilor.R;
import cn.com.evrilor.baby.protocol.CreateSynergyWeekListBean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.minerix.xiner.http.AjaxCallBack;
import com.minerix.xiner.http.AjaxParams;
import com.minerix.xiner.http.XinerHttp;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 类	名		：ScrollCalendarUtil<br> 
 * 功	能		：日历类<br>
 */
public class ScrollCalendarUtil implements View.OnClickListener {
	private static final int SCROLLCALENDAR_UTIL_START_PROGRESSDIALOG_MSG = 1; // 开启ProgressDialog
	private static final int SCROLLCALENDAR_UTIL_REMOVE_PROGRESSDIALOG_MSG = 2; // 关闭ProgressDialog
	private static final int SCROLLCALENDAR_UTIL_FAILED_WARNING_MSG = 3; // 数据加载失败
	private static final int SCROLLCALENDAR_UTIL_INIT_WEEKDATA_MSG = 4; // 初始化周次数据
	private static final int SCROLLCALENDAR_UTIL_GETCLASSPOSITION_MSG = 15; // 获取选中周次位置
	/**
	 * Cast to Activity for the progress dialog and the screen width, so it must be an Activity
	 * instance.
	 */
	private Context mContext; // 本类运行的Activity上下文
	/** 存储日历View */
	private View cView;
	private View mainView;
	/** 日历年月显示 */
	private MyTextView yearTextView;
	/** 日历周次显示 */
	private MyTextView weekTextView;
	/** 日历天数显示 */
	private GridView gridView;
	private MyProgressDialog myProgressDialog;
	private XinerHttp xinerHttp;
	/**
	 * Start of the displayed week as a decimal string of seconds since the epoch; it is parsed
	 * with Long, and is multiplied by 1000 only for DateUtils.
	 */
	private String cTime = "";
	/**
	 * Week number shown in weekTextView and stored in each day's map; it is set only by the
	 * constructor.
	 */
	private int cWeek = 0;
	/**
	 * 1-based grid position of the selected day; getView highlights the cell whose position + 1
	 * equals it, so 0 highlights nothing.
	 */
	private int week = 0;
	private List<Map<String, Object>> listItem = new ArrayList<Map<String, Object>>();
	/**
	 * Keys for each day map, used by index: 0 year-month, 1 week number, 2 weekday character, 3
	 * day of month, 4 position 1 to 7.
	 */
	private String[] listItems = { "yearandmonth", "week", "weekNum", "day",
			"weekPos" };
	private LayoutInflater mInflater;
	private ScrollCalendarAdapter adapter;
	/**
	 * Seconds in one day: 1000*24*60*60 ms divided by 1000 gives 86400, and every time step in
	 * this class is in seconds.
	 */
	public long daySecond = (long) (1000 * 24 * 60 * 60) / 1000;
	/**
	 * Message what codes supplied by the host; click_msg carries the tapped 1-based position as a
	 * String, change_week_msg carries the chosen-week map.
	 */
	private int click_msg = 0;
	private int change_week_msg = 0;
	private LinearLayout today_recipe_bg;

	// 学期周次PopupWindow
	private List<Map<String, Object>> weekListItem = new ArrayList<Map<String, Object>>();
	/**
	 * Keys for each week map: 0 is the week label, later parsed as an int; 1 is the week start
	 * time as a seconds string.
	 */
	private String[] itemArray = { "showweek", "weektime" };
	private PopupWindow weekPopupWindow;
	/**
	 * Index into weekListItem, which is newest-first; it is set from the server response, then
	 * overwritten by picker changes even if the popup is cancelled.
	 */
	private int currentPos = 0;

	/**
	 * When this equals createCourse, clicks on the week label do nothing.
	 */
	private String sroucePage = "";
	/**
	 * Chooses the week-list endpoint; an empty or null value makes the week label unclickable and
	 * skips the request.
	 */
	private String ActivityStr;
	/**
	 * Host handler that receives the day-click and week-change messages.
	 */
	private Handler mHandler;

	/**
	 * 
	 * 类         名：ScrollCalendarUtil.ScrollCalendarAdapter <br>
	 * 功       能：日历GridView<br>
	 */
	private class ScrollCalendarAdapter extends BaseAdapter {
		private Context mContext;
		private List<Map<String, Object>> dataList;

		public ScrollCalendarAdapter(Context context,
				List<Map<String, Object>> list) {
			this.mContext = context;
			this.dataList = list;
		}

		public int getCount() {
			return this.dataList.size();
		}

		public Object getItem(int position) {
			return this.dataList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		// 选中当前日期
		public void selectPos(int position) {
			// Writes the outer class's week field, so the selection survives list updates and is
			// read by each getView call.
			week = position;
			notifyDataSetChanged();
		}

		/**
		 * Replaces the list reference rather than copying it; initGridView passes the freshly
		 * built listItem.
		 */
		public void updateList(List<Map<String, Object>> list) {
			this.dataList = list;
			notifyDataSetChanged();
		}

		/**
		 * Recycles cells through a Holder kept in the view tag, so findViewById runs only when a
		 * cell is first inflated.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.griditem_scrollcalendarutils, null);
				holder = new Holder();
				holder.weekText = (MyTextView) convertView
						.findViewById(R.id.griditem_scrollcalendarutil_week);
				holder.bgImageView = (ImageView) convertView
						.findViewById(R.id.griditem_scrollcalendarutil_oneDayBg);
				holder.dayText = (MyTextView) convertView
						.findViewById(R.id.griditem_scrollcalendarutil_oneDay);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			String weekStr = (String) dataList.get(position)
					.get(listItems[2]);
			holder.weekText.setText(weekStr);

			String dayStr = (String) dataList.get(position).get(listItems[3]);
			holder.dayText.setText(dayStr);

			// Example: week 3 highlights position 2, the third day, with light white text over the
			// check background; other cells get a transparent background and orange text.
			if (week == position + 1) {
				holder.bgImageView
						.setImageResource(R.drawable.btn_sort_check_on);
				holder.dayText.setTextColor(mContext.getResources().getColor(
						R.color.light_white));
			} else {
				holder.bgImageView.setImageResource(R.color.transparent);
				holder.dayText.setTextColor(mContext.getResources().getColor(
						R.color.orange_backgroup_ff));
			}
			return convertView;
		}

		private class Holder {
			private MyTextView weekText;
			private ImageView bgImageView;
			private MyTextView dayText;
		}
	}

	public ScrollCalendarUtil() {
	}

	/**
	 * Only stores arguments and creates the inflater and HTTP client; view lookups wait until
	 * init, so calendarView must already contain the calendar ids.
	 */
	public ScrollCalendarUtil(Context context, View calendarView, String cTime,
			int cWeek, int week, Handler handler, int click_msg, View mainView,
			int change_week_msg, String sroucePage,String ActivityStr,LinearLayout today_recipe_bg) {
		mContext = context;
		this.today_recipe_bg = today_recipe_bg;
		cView = calendarView;
		this.mainView = mainView;
		this.cTime = cTime;
		this.cWeek = cWeek;
		this.week = week;
		mHandler = handler;
		this.click_msg = click_msg;
		this.change_week_msg = change_week_msg;
		this.sroucePage = sroucePage;
		this.ActivityStr=ActivityStr;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		xinerHttp = new XinerHttp(mContext);
	}

	/**
	 * <p>
	 * 方法名称: init|描述: 入口
	 * </p>
	 */
	public void init() {
		// initView must run first, because initData uses weekTextView and fills yearTextView and
		// gridView.
		initView();
		initData();
	}

	/**
	 * <p>
	 * 方法名称: initView|描述: 初始化界面控件
	 * </p>
	 */
	private void initView() {
		yearTextView = (MyTextView) cView
				.findViewById(R.id.recipecalendar_date);
		weekTextView = (MyTextView) cView
				.findViewById(R.id.recipecalendar_week);
		weekTextView.setOnClickListener(this);
		gridView = (GridView) cView
				.findViewById(R.id.classschedule_calendar_gridView);
	}

	private void initData() {
		if (TextUtils.isEmpty(this.ActivityStr)) {
			weekTextView.setClickable(false);
		} else {
			initWeekInfoThread();
		}
		// The calendar strip is built whether or not the week request was made, and before its
		// asynchronous reply arrives.
		initCalendarData();
	}

	/**
	 * <p>
	 * 方法名称: initWeekInfoThread|描述: 学期周次列表
	 * </p>
	 */
	private void initWeekInfoThread() {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair(Constant.ACCESSTOKEN, Constant.KEY));
		list.add(new BasicNameValuePair("bid", Constant.MID));
		String url = "";
		// Each supported key picks a URL; any other non-empty key leaves url empty and still
		// posts.
		if ("syllabus".equals(this.ActivityStr)) {
			// Only this branch clears the old week list here, though onSuccess replaces
			// weekListItem wholesale anyway.
			this.weekListItem.clear();
			url = Utils.getActualUrl("mod=course_week&act=getlist");
		}else if ("todayRecipe".equals(ActivityStr)) {
			url = Utils.getActualUrl("mod=course_week&act=getlist")+"isrecipe=1";
		} else if ("RecipeKinderGarten".equals(ActivityStr)) {
			// Reads the stored nid from the kinder_data preferences, defaulting to an empty
			// string.
			String nid = mContext.getSharedPreferences("kinder_data", Context.MODE_PRIVATE)
					.getString("nid", "");
			url = Utils.YellowPagesgetActualUrl(Constant.ELLOW_PAGES_RECIPE_WEEK)+"&nurseryid="+nid;
		}
		AjaxParams params = new AjaxParams();
		params.put(Constant.ACCESSTOKEN, Constant.KEY);
		params.put("bid", Constant.BID);
		// The callback runs later; its results reach the UI only through the internal handler.
		xinerHttp.post(url, params, new AjaxCallBack<String>() {
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Utils.requestFailedToast(mContext, strMsg);
			}

			public void onSuccess(String json) {
				super.onSuccess(json);
				try {
					Gson gSon = new Gson();
					Type typeOfT = new TypeToken<CreateSynergyWeekListBean>() {
					}.getType();
					CreateSynergyWeekListBean createSynergyWeekListBean = gSon
							.fromJson(json, typeOfT);
					// Status 1 is success. 0 and unknown codes toast the server message, and 101
					// toasts a login warning and calls Utils.userLogined.
					if ("1".equals(createSynergyWeekListBean.getStatus())) {
						List<CreateSynergyWeekListBean.CreateSynergyWeekDataBean> listBean = createSynergyWeekListBean
								.getData();
						List<Map<String, Object>> tempListItem = new ArrayList<Map<String, Object>>();
						if (listBean != null) {
							for (int index = 0; index < listBean.size(); index++) {
								Map<String, Object> map = new HashMap<String, Object>();
								map.put(itemArray[0], listBean.get(index)
										.getShowweek());
								map.put(itemArray[1], listBean.get(index)
										.getWeektime());
								// Both times are parsed as seconds; a non-numeric value throws and
								// lands in the catch, which toasts the load-failed string.
								long nowTime = Long.valueOf(cTime);
								long startTime = Long.valueOf(listBean.get(
										index).getWeektime());
								// currentPos ends at the last index whose start is not after
								// cTime; if none qualifies, it keeps its previous value.
								if (nowTime >= startTime) {
									currentPos = index;
								}
								// Inserting at 0 reverses the server order, so the newest week
								// comes first.
								tempListItem.add(0, map);
							}
						}
						weekListItem = tempListItem;
						// 列表为倒序插入，换算当前周次在列表中的位置
						currentPos = tempListItem.size() - currentPos - 1;
						handler.sendEmptyMessage(SCROLLCALENDAR_UTIL_INIT_WEEKDATA_MSG);
					} else if ("0".equals(createSynergyWeekListBean.getStatus())) {
						Message msg = new Message();
						msg.what = SCROLLCALENDAR_UTIL_FAILED_WARNING_MSG;
						msg.obj = createSynergyWeekListBean.getMsg();
						handler.sendMessage(msg);

					} else if ("101".equals(createSynergyWeekListBean
							.getStatus())) {
						Message msg = new Message();
						msg.what = SCROLLCALENDAR_UTIL_FAILED_WARNING_MSG;
						msg.obj = mContext.getString(R.string.logined_warning);
						handler.sendMessage(msg);
						Utils.userLogined(mContext);
					} else {
						Message msg = new Message();
						msg.what = SCROLLCALENDAR_UTIL_FAILED_WARNING_MSG;
						msg.obj = createSynergyWeekListBean.getMsg();
						handler.sendMessage(msg);
					}

				} catch (Exception e) {
					Message msg = new Message();
					msg.what = SCROLLCALENDAR_UTIL_FAILED_WARNING_MSG;
					msg.obj = mContext
							.getString(R.string.data_load_failed_warning);
					handler.sendMessage(msg);
				}
			}
		});
	}

	private void initCalendarData() {
		// Uses Long.parseLong, so an empty or non-numeric cTime throws here.
		long startSecond = Long.parseLong(cTime);
		// The loop steps by 86400 seconds from the start to just before start + 604800, producing
		// exactly seven entries with posCount 1 to 7.
		long endSecond = startSecond + 7 * daySecond;
		// 清空list
		List<Map<String, Object>> tempListItem = new ArrayList<Map<String, Object>>();
		int posCount = 0;
		for (long second = startSecond; second < endSecond; second = second
				+ daySecond) {
			posCount++;
			Map<String, Object> map = new HashMap<String, Object>();
			// 获取年月
			String yearandmonth = Utils.formatTime(second, "yyyy-MM");
			map.put(listItems[0], yearandmonth);
			// 获取周次
			String week = String.valueOf(cWeek);
			map.put(listItems[1], week);
			// 获取星期
			String dayofWeek = DateUtils.formatDateTime(mContext, second * 1000,
					DateUtils.FORMAT_SHOW_WEEKDAY);
			// Keeps only the last character of the localized weekday name for the small label
			// above the day.
			dayofWeek = dayofWeek.substring(dayofWeek.length() - 1,
					dayofWeek.length());
			map.put(listItems[2], dayofWeek);
			// 获取天数
			String day = Utils.formatTime(second, "dd");
			map.put(listItems[3], day);
			map.put(listItems[4], posCount);
			tempListItem.add(map);
		}
		listItem = tempListItem;
		// The header shows the first day's year and month, even when the week crosses into the
		// next month.
		yearTextView.setText((String) listItem.get(0).get(listItems[0]));
		String cWeekStr = Utils.getActualString(cWeek);
		weekTextView.setText(cWeekStr + "");
		initGridView();
	}

	/**
	 * <p>
	 * 方法名称: initGridView|描述: 初始化日历GridView
	 * </p>
	 */
	private void initGridView() {
		// The adapter and click listener are created once; later calls only swap the list.
		if (adapter == null) {
			adapter = new ScrollCalendarAdapter(mContext, listItem);
			gridView.setAdapter(adapter);
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> adapterView, View view,
						int position, long l) {
					// Positions are passed on 1-based, matching the weekPos values and the week
					// comparison in getView.
					int i = position + 1;
					adapter.selectPos(i);
					Message msg = new Message();
					msg.what = click_msg;
					msg.obj = i + "";
					mHandler.sendMessage(msg);
				}
			});
		} else {
			adapter.updateList(listItem);
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.recipecalendar_week:
			Utils.hideKeyboard(mContext);
			if (!"createCourse".equals(sroucePage)) {
				showWeekPoupWindow(weekListItem);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * <p>
	 * 方法名称: showWeekPoupWindow|描述: 学期周次选择弹出框
	 * </p>
	 * 
	 * @param items
	 *            学期周次列表
	 */
	private void showWeekPoupWindow(List<Map<String, Object>> items) {
		// 如果没有数据，则不进行显示
		if (items.size() > 0) {
			// Labels come from the showweek values in list order, so picker index i matches
			// weekListItem index i.
			List<String> weekList = new ArrayList<String>();
			for (int i = 0; i < items.size(); i++) {
				weekList.add(String.valueOf(items.get(i).get(itemArray[0])));

			}
			// The backdrop view stays visible until the popup's dismiss listener hides it.
			today_recipe_bg.setVisibility(View.VISIBLE);
			View classView = LayoutInflater.from(mContext).inflate(
					R.layout.activity_class_person_show_class_poupwindow,
					null);
			LinearLayout classLayoutPicker = (LinearLayout) classView
					.findViewById(R.id.activity_class_person_show_weekpicker_layout);
			if (classLayoutPicker != null) {
				classLayoutPicker.removeAllViews();
			}
			MinutePicker classPicker = new MinutePicker(mContext, weekList, 2,
					"第", "周");
			classPicker.setOnChangeListener(new MinutePicker.OnChangeListener() {
				public void onChange(int age) {
					currentPos = age;
				}
			});
			// Starts at currentPos, so the picker opens on the week computed from the server or
			// the last one picked.
			classPicker.setWeek(currentPos);
			classLayoutPicker.addView(classPicker);
			MyTextView titleText = (MyTextView) classView
					.findViewById(R.id.activity_class_person_show_poupwindow_title);
			titleText.setText("请选择周次");
			// 取消
			MyTextView cancel = (MyTextView) classView
					.findViewById(R.id.activity_class_person_show_poupwindow_cancel);
			cancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (weekPopupWindow.isShowing()) {
						weekPopupWindow.dismiss();
					}
				}
			});
			// 确定
			MyTextView confirm = (MyTextView) classView
					.findViewById(R.id.activity_class_person_show_poupwindow_confirm);
			confirm.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (weekPopupWindow.isShowing()) {
						weekPopupWindow.dismiss();
					}
					// The handler reads the picked week only after the window is dismissed.
					handler.sendEmptyMessage(SCROLLCALENDAR_UTIL_GETCLASSPOSITION_MSG);
				}
			});
			// 获取屏幕的宽
			int screenWidth = ((Activity) mContext).getWindowManager()
					.getDefaultDisplay().getWidth();
			// 初始化popupWindow
			Utils.setPopupWindowListener(new Utils.PopupWindowListener() {
				// Clears the field on dismiss; the cancel and confirm listeners read it, so they
				// rely on it being set while the window shows.
				public void myDissmiss() {
					Utils.hideKeyboard(mContext);
					today_recipe_bg.setVisibility(View.GONE);
					weekPopupWindow = null;
				}
			});
			// Passes a height of 170 and the main view to Utils, and stores the window it returns.
			weekPopupWindow = Utils.ShowBottomPopupWindow(mContext,
					weekPopupWindow, classView, screenWidth,
					170, mainView);
			weekPopupWindow.setOutsideTouchable(true);
		}
	}

	/**
	 * <p>
	 * 方法名称: listSort|描述: 学期周次数组从大到小进行排序
	 * </p>
	 * 
	 * @param list
	 * @return
	 */
	private List<Map<String, Object>> listSort(List<Map<String, Object>> list) {
		// Sorts in place, descending by numeric showweek; for example, 3, 10, 7 becomes 10, 7, 3.
		// A non-numeric label throws NumberFormatException.
		Collections.sort(list, new Comparator<Map<String, Object>>() {
			public int compare(Map<String, Object> o1, Map<String, Object> o2) {
				int time1 = Integer.parseInt((String) o1.get(itemArray[0]));
				int time2 = Integer.parseInt((String) o2.get(itemArray[0]));

				if (time1 < time2) {
					return 1;
				} else if (time1 == time2) {
					return 0;
				} else {
					return -1;
				}
			}
		});
		return list;
	}

	/**
	 * Created in the field initializer, so it binds to the looper of the thread that constructs
	 * this object; the network callback posts here to touch views.
	 */
	private Handler handler = new Handler() {
		// 在线程内部通知handler调用sendMessage方法，附带一个message对象过去，当handler拿到了这个message对象后，便会执行handlerMessage（）方法。
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SCROLLCALENDAR_UTIL_START_PROGRESSDIALOG_MSG:
				// Creates the dialog lazily once and reuses it for later shows.
				if (myProgressDialog == null) {
					myProgressDialog = new MyProgressDialog(
							(Activity) mContext, true);
				}
				myProgressDialog.show();
				break;
			case SCROLLCALENDAR_UTIL_REMOVE_PROGRESSDIALOG_MSG:
				if (null != myProgressDialog) {
					myProgressDialog.dismiss();
				}
				break;
			case SCROLLCALENDAR_UTIL_FAILED_WARNING_MSG:
				Toast.makeText(mContext, (String) msg.obj, Toast.LENGTH_LONG)
						.show();
				break;
			case SCROLLCALENDAR_UTIL_INIT_WEEKDATA_MSG:
				break;
			case SCROLLCALENDAR_UTIL_GETCLASSPOSITION_MSG:
				// Reads the entry the picker left in currentPos; the label must be a numeric
				// string, since it is parsed with Integer.parseInt before Utils.getNumber formats
				// it.
				String displayClassName = (String) weekListItem.get(currentPos)
						.get(itemArray[0]);
				String displayClassNameStr = Utils.getNumber(Integer
						.parseInt(displayClassName));
				weekTextView.setText(displayClassNameStr);
				String classTimePeriod = (String) weekListItem.get(currentPos)
						.get(itemArray[1]);
				// The host receives KEY1 as the list index, KEY2 as the week start time string and
				// KEY3 as the raw week label.
				Map<String, Object> map = new HashMap<String, Object>();
				map.put(Constant.KEY1, currentPos);
				map.put(Constant.KEY2, classTimePeriod);
				map.put(Constant.KEY3, displayClassName);
				Message changeMsg = new Message();
				changeMsg.what = change_week_msg;
				changeMsg.obj = map;
				mHandler.sendMessage(changeMsg);
				break;
			}
		}
	};
}
