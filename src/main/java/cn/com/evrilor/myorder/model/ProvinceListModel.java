/*
 * Loads the province list and turns it into maps of id, name and a length value, remembering which
 * row matches the province being edited. StartRequest stores editProvinceId and posts to the place
 * index endpoint. releaseJson parses the reply into RegionBean and builds a fresh list, swapping
 * it into provinceListItem only when the server returned entries, then fires OnSuccessResponse
 * with "provinceList". Failures pass either the server message or a localized connection-failure
 * string to OnFailedResponse.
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

public class ProvinceListModel extends BaseModel implements DataParseInterface {
	
	private XinerHttp xinerHttp;
	
	private Context context;
	
	private List<Map<String, Object>> provinceListItem = new ArrayList<Map<String, Object>>();
	public String [] regionItems = {"id","name","maxLen"};
	
	/**
	 * Index into provinceListItem of the row whose id equals editProvinceId. It starts at 0 and
	 * keeps its previous value when no row matches.
	 */
	private int provincePos = 0;
	
	private String editProvinceId = "";

	public ProvinceListModel(Context mContext) {
		super(mContext);
		this.xinerHttp = new XinerHttp(mContext);
		this.context = mContext;
	}

	@Override
	public void StartRequest(Map<String, Object> MODEL_DATA) {
		// Compared with each region id in releaseJson, so the caller must pass a non-null string.
		editProvinceId = (String) MODEL_DATA.get("editProvinceId");
		AjaxParams params = new AjaxParams();
		params.put(Constant.ACCESSTOKEN, Constant.KEY);
		String url = Constant.SUPERIORPRODUCT_HOSTADDRESS + "ctl=place&act=index";
		
		xinerHttp.post(url, params, new AjaxCallBack<String>() {

			@Override
			public void onLoading(long count, long current) {
			}

			@Override
			public void onFailure(Throwable t, int errorNo,
					String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				try {
					OnFailedResponse(errorNo, strMsg,"");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onSuccess(String json) {
				releaseJson(json);
			}

		});
	}

	public List<Map<String, Object>> getProvinceListItem() {
		return provinceListItem;
	}

	public void setProvinceListItem(List<Map<String, Object>> provinceListItem) {
		this.provinceListItem = provinceListItem;
	}

	public int getProvincePos() {
		return provincePos;
	}

	public void setProvincePos(int provincePos) {
		this.provincePos = provincePos;
	}

	@Override
	public void releaseJson(String json) {
		try {		
			Gson gSon = new Gson();
			Type type = new TypeToken<RegionBean>() {}.getType();

			RegionBean bean = (RegionBean) gSon.fromJson(json, type);

			boolean filterResultBoolean = filterStatus(bean.getStatus(), bean.getMsg());
			
			if (filterResultBoolean)
				return;
			
			if("1".equals(bean.getStatus())){
				List<RegionBean.RegionDataBean> provinceListBean = bean.getData();
				// Built aside and assigned whole, so a reply with no entries leaves the previous
				// list in place and callers never see a partly built list.
				List<Map<String, Object>> tempProvinceListItem = new ArrayList<Map<String,Object>>();
				if(provinceListBean != null && provinceListBean.size() != 0){
					// longest region name seen so far, stored doubled with each entry
					int maxLen = 0;
					for(int i = 0; i < provinceListBean.size(); i++){
						Map<String, Object> map = new HashMap<String, Object>();
						String provinceId = provinceListBean.get(i).getRegion_id();
						map.put(regionItems[0],provinceId);
						
						if(editProvinceId.equals(provinceId)){
							provincePos = i;
						}
						
						map.put(regionItems[1],provinceListBean.get(i).getRegion_name());
						String regionName = provinceListBean.get(i).getRegion_name();
						if(regionName.length() > maxLen){
							maxLen = regionName.length();
						}
						// For names of length 3, 5 and 2, the stored values are 6, 10 and 10,
						// because maxLen only grows.
						map.put(regionItems[2],maxLen * 2);
						tempProvinceListItem.add(map);
					}
					provinceListItem = tempProvinceListItem;
				}
				OnSuccessResponse("provinceList");
			}else{
				OnFailedResponse(0, bean.getMsg(),"");
				return;
			}

		} catch (Exception e) {
			try {
				// Parse and runtime errors, such as a null reply body, report the app's
				// connection-failure text instead of a server message.
				OnFailedResponse(0, context.getString(R.string.connection_fail),"");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		
	}



}
