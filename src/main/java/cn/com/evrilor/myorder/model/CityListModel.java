/*
 * Loads the cities under a parent region and prepares them as rows for a picker. StartRequest
 * records editCityId and isChange from the caller, then posts to the city endpoint with regionId
 * as pid. releaseJson builds id, name and maxLen maps and swaps them into cityListItem. It records
 * in cityPos the index of the row whose id equals editCityId, so the caller can preselect the city
 * being edited.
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

public class CityListModel extends BaseModel implements DataParseInterface {

    private List<Map<String, Object>> cityListItem = new ArrayList<Map<String, Object>>();
    private XinerHttp xinerHttp;
    /**
     * Keys of each row map; maxLen holds an Integer, the other two hold Strings.
     */
    public String[] regionItems = new String[]{"id", "name", "maxLen"};
    /**
     * Not reset per request, so when no row matches editCityId it keeps its previous value,
     * initially 0.
     */
    private int cityPos = 0;
    private Context context;
    /**
     * equals is called on this value, so a null editCityId with a non-empty reply throws and is
     * reported as a failure.
     */
    private String editCityId = "";
    private boolean isChange = false;

    public CityListModel(Context ctx) {
        super(ctx);
        xinerHttp = new XinerHttp(ctx);
        context = ctx;
    }

    @Override
    public void StartRequest(Map<String, Object> param) {
        String regionId = (String) param.get("regionId");
        editCityId = (String) param.get("editCityId");
        // Unboxed directly, so the caller must supply a Boolean under isChange.
        isChange = (Boolean) param.get("isChange");
        AjaxParams pamrams = new AjaxParams();
        pamrams.put(Constant.ACCESSTOKEN, Constant.KEY);
        String url = Constant.SUPERIORPRODUCT_HOSTADDRESS + "ctl=place&act=city" + "&pid=" + regionId;
        xinerHttp.post(url, pamrams, new AjaxCallBack<String>() {
            @Override
            public void onLoading(long count, long current) {

            }

            @Override
            public void onFailure(Throwable t, int errorNo,
                                  String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                try {
                    OnFailedResponse(errorNo, strMsg, "");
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

    @Override
    public void releaseJson(String json) {
        try {
            Gson gSon = new Gson();
            Type type = new TypeToken<RegionBean>() {
            }.getType();
            RegionBean regionBean = gSon.fromJson(json, type);
            boolean filterResult = filterStatus(regionBean.getStatus(), regionBean.getMsg());
            if (!filterResult) {
                if ("1".equals(regionBean.getStatus())) {
                    List<RegionBean.RegionDataBean> cityListBean = regionBean.getData();
                    List<Map<String, Object>> tempCityListItem = new ArrayList<Map<String, Object>>();
                    // An empty or null city list leaves the previous cityListItem in place yet
                    // still reports success.
                    if (cityListBean != null && cityListBean.size() != 0) {
                        int maxLen = 0;
                        for (int index = 0; index < cityListBean.size(); index++) {
                            Map<String, Object> map = new HashMap<String, Object>();
                            String cityId = cityListBean.get(index).getRegion_id();
                            map.put(regionItems[0], cityId);
                            if (editCityId.equals(cityId)) {
                                cityPos = index;
                            }
                            map.put(regionItems[1], cityListBean.get(index).getRegion_name());
                            String regionName = cityListBean.get(index).getRegion_name();
                            // A null region name throws here, which sends the whole reply to the
                            // failure path.
                            if (regionName.length() > maxLen) {
                                maxLen = regionName.length();
                            }
                            // maxLen is a running maximum, so each row stores the longest length
                            // seen so far, doubled. Names of length 2, 3, 2 give 4, 6, 6.
                            map.put(regionItems[2], maxLen * 2);
                            tempCityListItem.add(map);
                        }
                        // Assigned only after the loop finishes, so an exception mid-loop leaves
                        // the old list intact.
                        cityListItem = tempCityListItem;
                    }
                    OnSuccessResponse("cityList");
                } else {
                    OnFailedResponse(0, regionBean.getMsg(), "");
                }
            }
        } catch (Exception e) {
            // Parse errors report the connection_fail string resource rather than the exception
            // text.
            try {
                OnFailedResponse(0, context.getString(R.string.connection_fail), "");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    }

    public List<Map<String, Object>> getCityListItem() {
        return cityListItem;
    }

    public void setCityListItem(List<Map<String, Object>> cityListItem) {
        this.cityListItem = cityListItem;
    }

    public int getCityPos() {
        return cityPos;
    }

    public void setCityPos(int cityPos) {
        this.cityPos = cityPos;
    }

    /**
     * Returns the flag passed in the last StartRequest or setChange call; this class never reads
     * it itself.
     */
    public boolean isChange() {
        return isChange;
    }

    public void setChange(boolean isChange) {
        this.isChange = isChange;
    }

}
