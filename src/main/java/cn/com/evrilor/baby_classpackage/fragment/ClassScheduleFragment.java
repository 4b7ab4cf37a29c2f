/*
 * Shows a class schedule screen with a scrolling calendar, teaching objectives, morning and
 * afternoon course lists, and two free-text sections. Loading is lazy: the first time the fragment
 * becomes visible, a Timer fires after 600 ms and posts a message that runs initData. initData
 * fills classScheduleModel from its cache and either renders straight away or asks the server for
 * data, whose callbacks post render messages back to the same handler. All screen updates go
 * through that handler, including day picks and week changes reported by the calendar. The shared
 * state is the model's lists and its currentTime, currentWeek and weekday, together with isFirst,
 * which decides whether a request shows the loading layer.
 */
package cn.com.evrilor.baby_classpackage.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.com.evrilor.R;
import cn.com.evrilor.baby_classpackage.adapter.AdapterTeachingObjectives;
import cn.com.evrilor.baby_classpackage.adapter.Adaptersyllabus_afternoon;
import cn.com.evrilor.baby_classpackage.adapter.Adaptersyllabus_morning;
import cn.com.evrilor.baby_classpackage.model.ClassScheduleModel;
import cn.com.evrilor.in.ServerResponse;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.LoadControlUtil;
import cn.com.evrilor.utils.MyListView;
import cn.com.evrilor.utils.MyScrollView;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.ScrollCalendarUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

/**
 * Suppresses the lint check against the Context-taking constructor below; the no-argument
 * constructor is kept alongside it.
 */
@SuppressLint("ValidFragment")
public class ClassScheduleFragment extends Fragment implements ServerResponse {

	/**
	 * These codes share one switch with the instance codes 1 to 4 further down, so every value
	 * must stay distinct.
	 */
	private static final int DATA_NULL_MSG = 11;
	private static final int INIT_DATA_CONTENT_MSG = 6;
	private static final int INIT_OTHER_MSG = 7;
	private static final int INIT_RECIPTE_MSG = 8;
	private static final int LAZY_LOADING_MSG = 5;

	// 界面控件
	private MyScrollView contentView;
	private MyListView teachingObjectivesListView; // 教学目标
	private LinearLayout parentsLayout;
	private MyTextView parentsContentText; // 家园联系
	private MyListView morningListView;
	private MyListView afternoonListView;
	private LinearLayout class_schedule_morning_relativeLayout_id;
	private LinearLayout class_schedule_morning_relativeLayout;
	private LinearLayout class_schedule_afternoon_relativeLayout;
	private View view;
	private RelativeLayout contentLayout;
	private RelativeLayout loadingLayout;

	/**
	 * When true, getClassScheduleInterfaceData shows the loading layer; week changes set it to
	 * false so the current content stays visible while new data loads.
	 */
	private boolean isFirst = true;
	/**
	 * Passed to LoadControlUtil as its message code; the handler treats code 1 as a full reload.
	 */
	private final int LOAD_MSG = 1;
	private final int CLASSSCHEDULE_ACTIVITY_INIT_CONTENT_TOAST_MSG = 2;
	private final int COURSESCHEDULE_ACTIVITY_CHANGEWEEK_CONTENT_MSG = 3;
	private final int CLASSSCHEDULE_ACTIVITY_INIT_RECIPECONTENT_MSG = 4;

	private LinearLayout othersLayout;
	private MyTextView othersContentText;

	private ClassScheduleModel classScheduleModel;
	private AdapterTeachingObjectives adapterTeachingObjectives;
	private Adaptersyllabus_morning adaptersyllabus_morning;
	private Adaptersyllabus_afternoon adaptersyllabus_afternoon;
	/**
	 * Set by getAche: true only when the cached syllabus list has at least one entry.
	 */
	private boolean isHaveCache;
	private ScrollCalendarUtil scrollCalendarUtil;

	private LinearLayout popupBackground;
	private LoadControlUtil loadControlUtil;

	private Context context;
	/**
	 * Set the first time the fragment becomes visible and never cleared here, so the lazy load is
	 * scheduled once per fragment instance.
	 */
	private Timer timer;
	private TimerTask doing;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 重新加载
			case 1:
				// Empties the lists so the next response fills them afresh; currentTime "0" and
				// isFirst true make the request behave like a first load with the loading layer
				// shown.
				if (classScheduleModel.syllabusList != null || classScheduleModel.teaching_objectives_list != null) {
					classScheduleModel.teaching_objectives_list.clear();
					classScheduleModel.syllabusList.clear();
				}
				// 重置当前时间currentTime
				classScheduleModel.currentTime = "0";
				isFirst = true;
				getClassScheduleInterfaceData();
				break;

			// 日历选中某天，显示该天的课程
			case CLASSSCHEDULE_ACTIVITY_INIT_CONTENT_TOAST_MSG:
				// msg.obj is a 1-based day number sent by the calendar as a string; "3" becomes
				// index 2 in syllabusList.
				initRecipteContent(Integer.parseInt((String) msg.obj) - 1);
				break;
			case COURSESCHEDULE_ACTIVITY_CHANGEWEEK_CONTENT_MSG:
				// The calendar sends the new week's time under Constant.KEY2; the lists are
				// cleared and isFirst is false, so the request runs without the loading layer.
				Map<String, Object> map = (Map<String, Object>) msg.obj;
				classScheduleModel.currentTime = (String) map.get(Constant.KEY2);
				classScheduleModel.teaching_objectives_list.clear();
				classScheduleModel.syllabusList.clear();
				isFirst = false;
				getClassScheduleInterfaceData();
				break;

			// Renders everything in one pass: calendar, text sections, objectives, then the
			// courses for the model's current weekday.
			case CLASSSCHEDULE_ACTIVITY_INIT_RECIPECONTENT_MSG:
				// 初始化当前天日历
				initDateContent();
				// 初始化家园联系
				initOther();
				// 初始化教学目标
				init_teaching_objectives();
				// 初始化课程
				initRecipteContent(classScheduleModel.weekday - 1);

				break;

			case LAZY_LOADING_MSG:
				initData();
				break;
			case INIT_DATA_CONTENT_MSG:
				// 初始化当前天日历
				initDateContent();
				break;
			case INIT_OTHER_MSG:
				// 初始化家园联系
				initOther();
				// 初始化教学目标
				init_teaching_objectives();
				break;
			case INIT_RECIPTE_MSG:
				// 初始化课程
				initRecipteContent(classScheduleModel.weekday - 1);
				break;
			// Switches to the content view directly, bypassing LoadControlUtil, so the empty
			// sections rendered next are visible.
			case DATA_NULL_MSG:
				contentLayout.setVisibility(View.VISIBLE);
				loadingLayout.setVisibility(View.GONE);
				break;
			}
		}

	};

	public ClassScheduleFragment() {
	}

	public ClassScheduleFragment(Context context) {
		this.context = context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Inflated without a parent; the returned view is the one the fragment manager attaches.
		view = inflater.inflate(R.layout.fragment_class_schedule, null);
		// Null when the no-argument constructor was used, so the host activity becomes the
		// context.
		if (context == null) {
			context = getActivity();
		}
		initView(view);
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Looked up in the activity's own layout, not in the fragment view; onAttach runs before
		// onCreateView, so it is ready before initDateContent hands it to the calendar.
		popupBackground = (LinearLayout) activity.findViewById(R.id.class_schedule_popup_background);

	}

	@Override
	public void setUserVisibleHint(final boolean isVisibleToUser) {
		// The task runs on the Timer's thread and only posts LAZY_LOADING_MSG, so initData itself
		// runs on the handler's thread.
		if (isVisibleToUser) {
			if (timer != null) {// 如果Timer不为null，就return
				return;
			}
			timer = new Timer();
			doing = new TimerTask() {

				@Override
				public void run() {
					handler.sendEmptyMessage(LAZY_LOADING_MSG);
				}
			};
			timer.schedule(doing, 600);
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	private void initView(View view) {

		contentView = (MyScrollView) view.findViewById(R.id.class_schedule_myScrollView);
		teachingObjectivesListView = (MyListView) view.findViewById(R.id.class_schedule_teaching_objectives_listView);

		// 家园联系之布局
		parentsLayout = (LinearLayout) view.findViewById(R.id.parents_communication_layout);
		parentsContentText = (MyTextView) view.findViewById(R.id.parents_communication_content);

		// 其他之布局
		othersLayout = (LinearLayout) view.findViewById(R.id.others_layout);
		othersContentText = (MyTextView) view.findViewById(R.id.others_content);
		class_schedule_morning_relativeLayout_id = (LinearLayout) view
				.findViewById(R.id.class_schedule_morning_relativeLayout_id);
		class_schedule_morning_relativeLayout = (LinearLayout) view
				.findViewById(R.id.class_schedule_morning_relativeLayout);
		class_schedule_afternoon_relativeLayout = (LinearLayout) view
				.findViewById(R.id.class_schedule_afternoon_relativeLayout);

		morningListView = (MyListView) view.findViewById(R.id.class_schedule_morning_listView);
		afternoonListView = (MyListView) view.findViewById(R.id.class_schedule_afternoon_listView);

		contentLayout = (RelativeLayout) view.findViewById(R.id.class_schedule_content_layout);
		loadingLayout = (RelativeLayout) view.findViewById(R.id.class_schedule_loading_layout);
		// loadLayer codes used in this class: 0 loading, 1 content shown, 2 network error, 4 load
		// failed, 5 empty data with a message.
		loadControlUtil = new LoadControlUtil(context, contentLayout, loadingLayout, handler, LOAD_MSG);
		loadControlUtil.loadLayer(0);

		contentView.scrollTo(0, 0);

		// 数据请求类
		classScheduleModel = new ClassScheduleModel(context);
		// The model is created and registered for responses here; every handler case dereferences
		// it, so they depend on initView having run first.
		classScheduleModel.addResponseListener(this);
	}

	private void initData() {
		getAche();
		// 如果获取的教学大纲缓存不为空
		if (isHaveCache) {
			// 启动更新线程
			new Thread(new Runnable() {

				@Override
				public void run() {
					handler.sendEmptyMessage(INIT_DATA_CONTENT_MSG);
					handler.sendEmptyMessage(INIT_OTHER_MSG);
					handler.sendEmptyMessage(INIT_RECIPTE_MSG);
				}
			}).start();
		} else {
			// 无缓存时请求接口
			getClassScheduleInterfaceData();
		}
	}

	/**
	 * Reads three cache entries into the model. Only the syllabus entry decides isHaveCache;
	 * missing objectives or syllabus lists are replaced with empty lists, so later code can call
	 * clear and size without null checks on those two.
	 */
	private void getAche() {
		if (classScheduleModel.syllabusList != null) {
			classScheduleModel.syllabusList.clear();
		}
		if (classScheduleModel.teaching_objectives_list != null) {
			classScheduleModel.teaching_objectives_list.clear();
		}
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		list = classScheduleModel.cacheUtil.getCache("YellowPagesCurriculumOther");
		// Only the first map of this entry is read; it holds the scalar fields, and currentWeek
		// and weekday must have been stored as Integer for the casts to succeed.
		if (list != null && list.size() > 0) {
			classScheduleModel.parentsCommunication = (String) list.get(0).get("parentsCommunication");
			classScheduleModel.onthers = (String) list.get(0).get("onthers");
			classScheduleModel.currentTime = (String) list.get(0).get("currentTime");
			classScheduleModel.currentWeek = (Integer) list.get(0).get("currentWeek");
			classScheduleModel.weekday = (Integer) list.get(0).get("weekday");
		}

		classScheduleModel.teaching_objectives_list = classScheduleModel.cacheUtil
				.getCache("YellowPagesCurriculumTeachingObjectives");
		if (classScheduleModel.teaching_objectives_list == null) {
			classScheduleModel.teaching_objectives_list = new ArrayList<Map<String, Object>>();
		}

		classScheduleModel.syllabusList = classScheduleModel.cacheUtil
				.getCache("YellowPagesCurriculumPecipte");
		if (classScheduleModel.syllabusList != null && classScheduleModel.syllabusList.size() > 0) {
			isHaveCache = true;
		} else {
			classScheduleModel.syllabusList = new ArrayList<Map<String, Object>>();
			isHaveCache = false;
		}
	}

	private void getClassScheduleInterfaceData() {
		// 网络加载控制
		if (isFirst) {
			loadControlUtil.loadLayer(0);
		}
		// 发起请求
		Map<String, Object> param = new HashMap<String, Object>();
		// Sent with an empty parameter map; results arrive through OnSuccessResponse or
		// OnFailedResponse.
		classScheduleModel.StartRequest(param);

	}

	// 请求响应事件
	@Override
	public void OnFailedResponse(int errorNo, String strMsg, String code) throws JSONException {
		// Chooses the error layer: a missing connection shows layer 2, code "0" shows the
		// empty-data layer with the server's message, and anything else shows the failure layer 4.
		if ("NetworkNotConnect".equals(strMsg)) {
			// 网络出错
			loadControlUtil.loadLayer(2);
		} else if (code.equals("0")) {
			// 数据显示为空
			loadControlUtil.loadLayer(5, 0, strMsg, "");
		} else {
			// 网络加载失败
			loadControlUtil.loadLayer(4);
		}
	}

	@Override
	public void OnSuccessResponse(String code) throws JSONException {
		// On code "1" the combined render message is queued first, followed by the three separate
		// ones, so the handler runs the same render steps again in the same order.
		if (code.equals("1")) {

			// 初始化全部内容
			handler.sendEmptyMessage(CLASSSCHEDULE_ACTIVITY_INIT_RECIPECONTENT_MSG);
			// 启动初始化其他界面
			handler.sendEmptyMessage(INIT_DATA_CONTENT_MSG);
			handler.sendEmptyMessage(INIT_OTHER_MSG);
			handler.sendEmptyMessage(INIT_RECIPTE_MSG);
		}else{
			// Any other code first reveals the content area, then renders whatever the lists hold,
			// which can be empty.
			handler.sendEmptyMessage(DATA_NULL_MSG);
			// 启动初始化其他界面
			handler.sendEmptyMessage(INIT_DATA_CONTENT_MSG);
			handler.sendEmptyMessage(INIT_OTHER_MSG);
			handler.sendEmptyMessage(INIT_RECIPTE_MSG);
		}
	}

	// initialize date
	private void initDateContent() {
		View dateView = view.findViewById(R.id.class_schedule_date_layout);
		// A new calendar is built on each call from the model's time, week and weekday; it
		// receives the handler and two message codes so it can report day picks and week changes
		// back.
		scrollCalendarUtil = new ScrollCalendarUtil(context, dateView, classScheduleModel.currentTime, classScheduleModel.currentWeek,
				classScheduleModel.weekday, handler, CLASSSCHEDULE_ACTIVITY_INIT_CONTENT_TOAST_MSG, view.findViewById(R.id.class_schedule_main_layout),
				COURSESCHEDULE_ACTIVITY_CHANGEWEEK_CONTENT_MSG, "", "syllabus", popupBackground);
		scrollCalendarUtil.init();
	}

	// -----------------课程begin----------------------//
	private void initRecipteContent(int weekday) {
		// weekday is a 0-based index into syllabusList, one map per day; for example, model
		// weekday 1 arrives here as 0 and selects the first map.
		init_syllabus_morning(weekday); // 上午课程
		init_syllabus_afternoon(weekday); // 下午课程
		loadControlUtil.loadLayer(1); // 加载完成，显示内容
	}

	private void init_syllabus_afternoon(int weekday) {
		List<Map<String, Object>> listitem = new ArrayList<Map<String, Object>>();
		if (classScheduleModel.syllabusList != null && (classScheduleModel.syllabusList.size() != 0)) {
			Map<String, Object> weekMap = classScheduleModel.syllabusList.get(weekday);
			// tiamKey[1] selects the afternoon list inside the day's map, while the morning list
			// uses tiamKey[0].
			listitem = (List<Map<String, Object>>) weekMap.get(classScheduleModel.tiamKey[1]);// 当天数据
		}
		// A day map without this key yields null; an empty list is passed instead so the adapter
		// still shows nothing rather than the previous day's courses.
		if (listitem != null) {
			setAfterNoonData(listitem);
			afternoonListView.setDividerHeight(0);
		} else {
			// 构造数据结构
			List<Map<String, Object>> listitem1 = new ArrayList<Map<String, Object>>();
			setAfterNoonData(listitem1);
			afternoonListView.setDividerHeight(0);
		}

		// The section containers become visible only once some syllabus data exists; they are
		// never hidden again in this class.
		if (classScheduleModel.syllabusList != null && (classScheduleModel.syllabusList.size() != 0)) {
			class_schedule_morning_relativeLayout_id.setVisibility(View.VISIBLE);
			class_schedule_afternoon_relativeLayout.setVisibility(View.VISIBLE);
		}

	}

	private void setAfterNoonData(List<Map<String, Object>> listitem) {
		// The adapter is created once and then updated in place, so the list view keeps the same
		// adapter across day and week changes.
		if (adaptersyllabus_afternoon == null) {
			adaptersyllabus_afternoon = new Adaptersyllabus_afternoon(context, listitem, classScheduleModel.weekContentKey);
			afternoonListView.setAdapter(adaptersyllabus_afternoon);
		} else {
			adaptersyllabus_afternoon.updataList(listitem);
		}
	}

	private void init_syllabus_morning(int weekday) {
		List<Map<String, Object>> listitem = new ArrayList<Map<String, Object>>();
		if (classScheduleModel.syllabusList != null && (classScheduleModel.syllabusList.size() != 0)) {
			Map<String, Object> weekMap = classScheduleModel.syllabusList.get(weekday);
			listitem = (List<Map<String, Object>>) weekMap.get(classScheduleModel.tiamKey[0]);// 当天数据
		}
		if (listitem != null) {
			setMorningData(listitem);
			morningListView.setDividerHeight(0);
		} else {
			// 构造数据结构
			List<Map<String, Object>> listitem1 = new ArrayList<Map<String, Object>>();
			setMorningData(listitem1);
			morningListView.setDividerHeight(0);
		}
		if (classScheduleModel.syllabusList != null && (classScheduleModel.syllabusList.size() != 0)) {
			class_schedule_morning_relativeLayout_id.setVisibility(View.VISIBLE);
			class_schedule_morning_relativeLayout.setVisibility(View.VISIBLE);
		}

	}

	private void setMorningData(List<Map<String, Object>> listitem) {
		if (adaptersyllabus_morning == null) {
			adaptersyllabus_morning = new Adaptersyllabus_morning(context, listitem, classScheduleModel.weekContentKey);
			morningListView.setAdapter(adaptersyllabus_morning);
		} else {
			adaptersyllabus_morning.updataList(listitem);
		}
	}

	// -----------------课程end----------//

	// 教学目标界面更新
	private void init_teaching_objectives() {
		// Unlike the course adapters, this one is rebuilt and reattached on every call, using the
		// model's current objectives list.
		adapterTeachingObjectives = new AdapterTeachingObjectives(context, classScheduleModel.teaching_objectives_list);
		teachingObjectivesListView.setAdapter(adapterTeachingObjectives);
		teachingObjectivesListView.setDividerHeight(0);
	}

	private void initOther() {
		// 设置家园联系
		parentsLayout.setVisibility(View.VISIBLE);
		parentsContentText.setVisibility(View.VISIBLE);
		parentsContentText.setText(classScheduleModel.parentsCommunication);
		// 设置其他
		othersLayout.setVisibility(View.VISIBLE);
		othersContentText.setVisibility(View.VISIBLE);
		othersContentText.setText(classScheduleModel.onthers);
	}

}
