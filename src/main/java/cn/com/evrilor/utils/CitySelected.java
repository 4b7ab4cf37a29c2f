/*
 * Drives a two-column province and city picker filled from a remote city list. init must run
 * first: it binds the two layouts and creates both pickers, then posts a request with id 0 whose
 * reply fills provinceList. The selected province's id triggers a second request that fills
 * cityList, after which both pickers are initialised and attached. provincePos and cityPos are
 * shared by the pickers' change listeners and the getters, which read the chosen rows from the two
 * lists. Picking a different province resets the city index, reloads cityList and refreshes both
 * pickers in place.
 */
package cn.com.evrilor.utils;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import cn.com.evrilor.R;
import cn.com.evrilor.baby_kindergarten.protocol.CityListBean;
import cn.com.evrilor.baby_kindergarten.protocol.CityListDataBean;

import com.google.gson.Gson;
import com.minerix.xiner.http.AjaxCallBack;
import com.minerix.xiner.http.AjaxParams;
import com.minerix.xiner.http.XinerHttp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CitySelected {
	private View mainView;
	private Context context;
	private LinearLayout leftLayout;
	private LinearLayout rightLayout;
	private ProPicker provPicker;
	private CityPicker cityPicker;

	private CityListBean cityListBean;
	private List<CityListDataBean> cityListDataBeans;
	private XinerHttp xinerHttp;
	/**
	 * Indices into provinceList and cityList of the current selection; both start at 0, so the
	 * first province and its first city are chosen by default.
	 */
	private int provincePos = 0;
	private int cityPos = 0;
	/**
	 * Keys of every row map: index 0 holds the id used by requests and getters, index 1 the
	 * display name, index 3 twice the name length.
	 */
	private String[] cityKey = new String[] { "id", "name", "areacode", "maxLen" };
	/**
	 * Appended to on each successful top-level reply and never cleared in this class.
	 */
	private List<Map<String, Object>> provinceList = new ArrayList<Map<String, Object>>();
	/**
	 * Cleared and rebuilt on each successful city reply.
	 */
	private List<Map<String, Object>> cityList = new ArrayList<Map<String, Object>>();

	public CitySelected(Context context, View view) {
		this.context = context;
		this.mainView = view;
		xinerHttp = new XinerHttp(context);
	}

	/**
	 * Views and pickers must exist before any reply arrives, so initView runs before the request
	 * is sent.
	 */
	public void init() {
		initView();
		initData();
	}

	private void initView() {
		leftLayout = (LinearLayout) mainView.findViewById(R.id.city_left_layout);
		rightLayout = (LinearLayout) mainView.findViewById(R.id.city_right_layout);

		cityPicker = new CityPicker(context);
		provPicker = new ProPicker(context);
	}

	private void initData() {
		getProvinceData();
	}

	/**
	 * 获取所有省级城市
	 */
	private void getProvinceData() {
		AjaxParams params = new AjaxParams();
		params.put(Constant.ACCESSTOKEN, Constant.KEY);
		// The same endpoint serves both levels: id 0 asks for provinces, a province id asks for
		// its cities.
		String url = Constant.NEWMAINHOST + Constant.CITY_LIST + "id=" + "0";
		// The reply arrives asynchronously; on failure only a toast is shown and the lists stay
		// empty.
		xinerHttp.post(url, params, new AjaxCallBack<String>() {
			@Override
			public void onLoading(long count, long current) {
				super.onLoading(count, current);
			}

			@Override
			public void onSuccess(String t) {
				analyticJsonData(t);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Utils.requestFailedToast(context, strMsg);
				super.onFailure(t, errorNo, strMsg);
			}
		});
	}

	protected void analyticJsonData(String t) {
		try {
			Gson gson = new Gson();
			cityListBean = gson.fromJson(t, CityListBean.class);
			// Status "0" shows the server message, "101" warns and sends the user to login, "1"
			// carries data, and any other status shows the message.
			if ("0".equals(cityListBean.getStatus())) {
				Utils.requestFailedToast(context, cityListBean.getMsg());
			} else if ("101".equals(cityListBean.getStatus())) {
				Utils.showToast(context, R.string.logined_warning);
				Utils.userLogined(context);
			} else if ("1".equals(cityListBean.getStatus())) {
				cityListDataBeans = cityListBean.getData();
				if (cityListDataBeans != null && cityListDataBeans.size() > 0) {
					for (int i = 0; i < cityListDataBeans.size(); i++) {
						// Reset per row, so maxLen ends as that row's trimmed name length; a
						// three-character name stores 6.
						int maxLen = 0;
						Map<String, Object> map = new HashMap<String, Object>();
						String id = cityListDataBeans.get(i).getId().trim();
						String name = cityListDataBeans.get(i).getName().trim();
						String areacode = cityListDataBeans.get(i).getAreacode().trim();
						map.put(cityKey[0], id);
						map.put(cityKey[1], name);
						map.put(cityKey[2], areacode);
						if (name.length() > maxLen) {
							maxLen = name.length();
						}
						map.put(cityKey[3], maxLen * 2);
						provinceList.add(map);
					}
				} else {
					// With no rows no city request is sent, so the pickers are never attached.
					Utils.showToast(context, R.string.null_data_str);
					return;
				}

				if (provinceList == null || provinceList.size() == 0) {
					return;
				}
				String regionId = (String) provinceList.get(provincePos).get(cityKey[0]);
				// false marks the first load, so the city reply builds and attaches the pickers
				// instead of refreshing them.
				initCityList(regionId, false);
			} else {
				Utils.requestFailedToast(context, cityListBean.getMsg());
			}
		} catch (Exception e) {
			// Parse errors and missing fields land here and show one generic load-failure message.
			Utils.requestFailedToast(context, context.getResources().getString(R.string.data_load_failed_warning));
		}
	}

	private void initCityList(String id, final boolean isChange) {
		// When isChange is true the picker is already attached and is emptied before its data is
		// replaced.
		if (isChange && cityPicker != null) {
			cityPicker.removeAllViews();
		}
		AjaxParams params = new AjaxParams();
		params.put(Constant.ACCESSTOKEN, Constant.KEY);
		String url = Constant.NEWMAINHOST + Constant.CITY_LIST + "id=" + id;
		xinerHttp.post(url, params, new AjaxCallBack<String>() {
			@Override
			public void onLoading(long count, long current) {
				super.onLoading(count, current);
			}

			@Override
			public void onSuccess(String t) {
				analyticCityJsonData(t, isChange);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Utils.requestFailedToast(context, strMsg);
				super.onFailure(t, errorNo, strMsg);
			}
		});
	}

	protected void analyticCityJsonData(String t, boolean isChange) {
		try {
			Gson gson = new Gson();
			cityListBean = gson.fromJson(t, CityListBean.class);
			if ("0".equals(cityListBean.getStatus())) {
				Utils.requestFailedToast(context, cityListBean.getMsg());
			} else if ("101".equals(cityListBean.getStatus())) {
				Utils.userLogined(context, context.getResources().getString(R.string.logined_warning));
			} else if ("1".equals(cityListBean.getStatus())) {
				cityListDataBeans = cityListBean.getData();
				// Cleared first so cities of a previously selected province do not remain.
				cityList.clear();
				if (cityListDataBeans != null && cityListDataBeans.size() > 0) {
					for (int i = 0; i < cityListDataBeans.size(); i++) {
						int maxLen = 0;
						Map<String, Object> map = new HashMap<String, Object>();
						String id = cityListDataBeans.get(i).getId().trim();
						String name = cityListDataBeans.get(i).getName().trim();
						String areacode = cityListDataBeans.get(i).getAreacode().trim();
						map.put(cityKey[0], id);
						map.put(cityKey[1], name);
						map.put(cityKey[2], areacode);
						if (name.length() > maxLen) {
							maxLen = name.length();
						}
						map.put(cityKey[3], maxLen * 2);
						cityList.add(map);
					}
				} else {
					Utils.showToast(context, R.string.null_data_str);
					return;
				}
				// Both pickers are added to the layouts only once; later loads re-initialise the
				// attached pickers.
				if (isChange) {
					initChangetContent();
				}else {
					ShowCityListPopupWindow();
				}
			} else {
				Utils.requestFailedToast(context, cityListBean.getMsg());
			}
		} catch (Exception e) {
			Utils.requestFailedToast(context, context.getResources().getString(R.string.data_load_failed_warning));
		}
	}

	ProPicker.OnChangeListener proChangeListener = new ProPicker.OnChangeListener() {

		@Override
		public void onChange(int position) {
			// Acts only on a real change; cityPos returns to 0 because the old index may not exist
			// in the new city list.
			if (provincePos != position) {
				provincePos = position;
				cityPos = 0;
				String regionId = (String) provinceList.get(position).get(cityKey[0]);
				// Cleared before the request, so until the reply arrives the city getters keep
				// their last values.
				cityList.clear();
				initCityList(regionId, true);
			}
		}
	};

	CityPicker.OnChangeListener cityChangeListener = new CityPicker.OnChangeListener() {

		@Override
		public void onChange(int position) {
			// Stores the index only; the getters read the row on demand.
			cityPos = position;
		}
	};

	/**
	 * 刷新
	 */
	private void initChangetContent() {
		// Rebuilds both attached pickers from the current lists and restores the stored indices.
		if (provPicker != null) {
			provPicker.removeAllViews();
		}
		provPicker.setOnChangeListener(proChangeListener);
		provPicker.init(provinceList, cityKey);
		provPicker.setProvincePos(provincePos);

		if (cityPicker != null) {
			cityPicker.removeAllViews();
		}
		cityPicker.setOnChangeListener(cityChangeListener);
		cityPicker.init(cityList, cityKey);
		cityPicker.setDistrictPos(cityPos);
	}
	
	/**
	 * Initial build: each picker gets its listener, data and index before being attached to its
	 * layout.
	 */
	private void ShowCityListPopupWindow() {
		provPicker.setOnChangeListener(proChangeListener);
		provPicker.init(provinceList, cityKey);
		provPicker.setProvincePos(provincePos);

		cityPicker.setOnChangeListener(cityChangeListener);
		cityPicker.init(cityList, cityKey);
		cityPicker.setDistrictPos(cityPos);

		leftLayout.addView(provPicker);
		rightLayout.addView(cityPicker);
	}

	/**
	 * Last values read by the getters; returned unchanged while the matching list is empty.
	 */
	private String provinceID = "";
	private String provinceName = "";
	private String cityName = "";
	private String cityID = "";

	public String getProvinceId() {
		if (provinceList != null && provinceList.size() > 0) {
			// Reads the id of the selected province; provincePos indexes provinceList.
			provinceID = (String) provinceList.get(provincePos).get(cityKey[0]);
		}
		return provinceID;
	}

	public String getCityStr() {
		if (provinceList != null && provinceList.size() > 0) {
			provinceName = (String) provinceList.get(provincePos).get(cityKey[1]);
		}
		if (cityList != null && cityList.size() > 0) {
			cityName = (String) cityList.get(cityPos).get(cityKey[1]);

		}
		// Names are joined with no separator, so a province and city give one string such as
		// "ProvinceCity".
		String cityStr = provinceName + cityName;
		return cityStr;
	}

	public String getCityID() {
		if (cityList != null && cityList.size() > 0) {
			// Reads the id of the selected city under key index 0.
			cityID = (String) cityList.get(cityPos).get(cityKey[0]);
		}
		return cityID;
	}
}
