/*
 * Loads the districts under one city and turns them into row maps for a picker, and remembers
 * which row matches the district being edited. StartRequest records isChange and editDistrictId
 * from the caller's map, then posts a request keyed by the city id. The callback hands the body to
 * releaseJson, which fills districtListItem and districtPos before OnSuccessResponse fires with
 * districtList. Callers should read those fields through the getters only after that callback,
 * because they are written when the response arrives.
 */
package cn.com.evrilor.myorder.model;

import android.content.Context;

import cn.com.evrilor.R;
import cn.com.evrilor.in.DataParseInterface;
import cn.com.evrilor.loveplay.protocol.RegionBean;
import cn.com.evrilor.model.BaseModel;
import cn.com.evrilor.utils.Constant;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.minerix.xiner.http.AjaxCallBack;
import com.minerix.xiner.http.AjaxParams;
import com.minerix.xiner.http.XinerHttp;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class DistrictListModel extends BaseModel implements DataParseInterface{

	private XinerHttp xinerHttp;
	private Context context;

	private List<Map<String, Object>> districtListItem = new ArrayList<Map<String, Object>>();

	/**
	 * Keys shared by every row map, read by position: 0 is the id, 1 the name and 2 the width
	 * hint.
	 */
	public String[] regionItems = new String[] { "id", "name", "maxLen" };
	
	/** 地址是否改变了 **/
	private boolean isChange = false;
	/** 地址当前列表的选中项 **/
	private int districtPos = 0;
	
	/** 拿到当前的地址id**/
	private String editDistrictId="";
	
	public DistrictListModel(Context context) {
		super(context);
		xinerHttp = new XinerHttp(context);
		this.context = context;
	}

	@Override
	public void StartRequest(Map<String, Object> dataMap) {
		String cityId = (String) dataMap.get("cityId");
		// The map must hold a Boolean under isChange; a missing value throws on unboxing before
		// any request is sent.
		isChange=(Boolean) dataMap.get("isChange");
		// editDistrictId must be non-null, because releaseJson calls equals on it; a null would
		// throw into the catch and report the connection-failure message.
		editDistrictId =(String) dataMap.get("editDistrictId");
		
		AjaxParams ajaxParams = new AjaxParams();

		ajaxParams.put(Constant.ACCESSTOKEN, Constant.KEY);

		String url = Constant.SUPERIORPRODUCT_HOSTADDRESS + "ctl=place&act=district" + "&pid=" + cityId;

		xinerHttp.post(url, ajaxParams, new AjaxCallBack<String>() {
			@Override
			public void onLoading(long count, long current) {
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				try {
					OnFailedResponse(errorNo, strMsg, "");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onSuccess(String t) {
				releaseJson(t);
			}
		});
	}

	@Override
	public void releaseJson(String t) {
		try {
			Gson gSon = new Gson();
			Type type = new TypeToken<RegionBean>() {
			}.getType();
			RegionBean regionBean = gSon.fromJson(t, type);

			boolean filterResult =filterStatus(regionBean.getStatus(), regionBean.getMsg());//公共处理类
			
			if(!filterResult){
				// 查询成功
				if ("1".equals(regionBean.getStatus())) {
					List<RegionBean.RegionDataBean> districtListBean = regionBean.getData();

					

					// Rows are built in a new list and swapped in whole. An empty or missing data
					// list therefore leaves the previous districtListItem in place while still
					// reporting success.
					List<Map<String, Object>> temDistrictListItem = new ArrayList<Map<String, Object>>();
					if (null != districtListBean && 0!=districtListBean.size()) {
						Map<String, Object> districtMap;
						String districtId;
						int maxLen = 0;
						for (int i = 0; i < districtListBean.size(); i++) {
							districtMap = new HashMap<String, Object>();
							
							districtId=districtListBean.get(i).getRegion_id();

							districtMap.put(regionItems[0], districtId);
							
							//指定默认的地址id
							if(editDistrictId.equals(districtId)){
								// On a match, districtPos becomes this index; with no match it
								// keeps the value it held before, possibly one set for an earlier
								// city.
								districtPos=i;
							}
							
							// maxLen is a running maximum, so each row stores twice the longest
							// name seen so far, not the overall longest: name lengths 3, 5, 2 give
							// stored values 6, 10, 10.
							districtMap.put(regionItems[1],districtListBean.get(i).getRegion_name());
							
							//查询地址名字里最大的字数
							maxLen = districtListBean.get(i).getRegion_name().length() > maxLen ? districtListBean.get(i).getRegion_name().length() : maxLen;

							// 城市名字里最多的字数*2
							districtMap.put(regionItems[2], maxLen * 2);

							temDistrictListItem.add(districtMap);
						}

						districtListItem = temDistrictListItem;
						
					}

					OnSuccessResponse("districtList");
				} else {
					OnFailedResponse(0, regionBean.getMsg(), "");
				}
			}
		} catch (Exception e) {
			try {
				OnFailedResponse(0, context.getString(R.string.connection_fail), "");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
	}

	public List<Map<String, Object>> getDistrictListItem() {
		return districtListItem;
	}

	public void setDistrictListItem(List<Map<String, Object>> districtListItem) {
		this.districtListItem = districtListItem;
	}

	public boolean isChange() {
		return isChange;
	}

	public void setChange(boolean isChange) {
		this.isChange = isChange;
	}

	public int getDistrictPos() {
		return districtPos;
	}

	public void setDistrictPos(int districtPos) {
		this.districtPos = districtPos;
	}
	
}
