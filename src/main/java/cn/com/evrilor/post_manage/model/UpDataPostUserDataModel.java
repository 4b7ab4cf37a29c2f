/*
 * Changes one property of an existing baby, chosen by the integer changesWhich: sex, birth date,
 * or province and city. It posts only that property plus bid to the same update endpoint used for
 * renaming. StartRequest stores changesWhich, the date parts and bid in fields, because
 * releaseJson reads them when the reply arrives. After a successful birth-date change, releaseJson
 * also rewrites the birthday of the cached row whose bid matches. The other changes leave the
 * cache untouched.
 */
package cn.com.evrilor.post_manage.model;

import android.content.Context;
import android.text.TextUtils;

import cn.com.evrilor.data_base.BabyListDataBaseBean;
import cn.com.evrilor.in.DataParseInterface;
import cn.com.evrilor.model.BaseModel;
import cn.com.evrilor.protocol.JsonReturnsResultBean;
import cn.com.evrilor.utils.CacheUtil;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.Utils;

import com.google.gson.Gson;
import com.minerix.xiner.http.AjaxCallBack;
import com.minerix.xiner.http.AjaxParams;
import com.minerix.xiner.http.XinerHttp;

import java.util.Map;

import org.json.JSONException;

/**
 * 功能：修改Baby 的 Sex or birthDay or locat
 */
public class UpDataPostUserDataModel extends BaseModel implements DataParseInterface {

    private XinerHttp xinerHttp;
    private Context context;
    /**
     * Shared with releaseJson. A later StartRequest overwrites these before an earlier reply is
     * handled.
     */
    private String outyearStr = "", outDayStr = "", outMonthStr = "", bid = "";
    /**
     * Selects the change: 2 is sex, 3 is birth date, and 4 is province and city. Any other value
     * posts only bid and the token.
     */
    private int changesWhich = 0;

    public UpDataPostUserDataModel(Context context) {
        super(context);
        this.context = context;
        xinerHttp = new XinerHttp(context);
    }

    @Override
    public void StartRequest(Map<String, Object> param) {
        if (param == null) {
            failedResponse();
        } else {
            // A missing or non-numeric value makes parseInt throw NumberFormatException out of
            // StartRequest before any request is built.
            changesWhich = Integer.parseInt(String.valueOf(param.get("changesWhich")));
            String sexStNnew = String.valueOf(param.get("sexStNnew"));
            String sexStr = String.valueOf(param.get("sexStr"));
            outyearStr = String.valueOf(param.get("outyearStr"));
            outMonthStr = String.valueOf(param.get("outMonthStr"));
            outDayStr = String.valueOf(param.get("outDayStr"));
            String cityid = String.valueOf(param.get("cityid"));
            String proid = String.valueOf(param.get("proid"));
            bid = String.valueOf(param.get("bid"));
            AjaxParams params = new AjaxParams();
            switch (changesWhich) {
                case 2:
                    // When the old and new sex are equal, the method returns at once. No request
                    // is sent and no response callback fires. The empty-value checks for date and
                    // location below behave the same way.
                    if (sexStNnew.equals(sexStr)) return;
                    String sex;
                    // "男" maps to "1". Any other value, including "null" from a missing key, maps
                    // to "2".
                    if ("男".equals(sexStNnew))
                        sex = "1";
                    else
                        sex = "2";
                    params.put("sex", sex);
                    break;
                case 3:
                    // TextUtils.isEmpty does not catch the text "null" from a missing key, so such
                    // parts are still posted.
                    if (TextUtils.isEmpty(outyearStr) || TextUtils.isEmpty(outMonthStr) || TextUtils.isEmpty(outDayStr))
                        return;
                    params.put("year", outyearStr);
                    params.put("month", outMonthStr);
                    params.put("day", outDayStr);
                    break;
                case 4:
                    if (TextUtils.isEmpty(cityid) || TextUtils.isEmpty(proid))
                        return;
                    params.put("cityid", cityid);
                    params.put("proid", proid);
                    break;
                default:
                    break;
            }
            params.put("bid", bid);
            params.put(Constant.ACCESSTOKEN, Constant.KEY);

            // Uses the same endpoint constant as the rename request. The fields sent decide what
            // changes.
            String url = Constant.HEADQUARTERS_INTERFACE + Constant.UODATA_POST_DATA;
            xinerHttp.post(url, params, new AjaxCallBack<String>() {

                @Override
                public void onLoading(long count, long current) {
                    super.onLoading(count, current);
                    // 上传中
                }

                @Override
                public void onSuccess(String t) {
                    releaseJson(t);
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    try {
                        OnFailedResponse(errorNo, strMsg, "1");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

    }

    @Override
    public void releaseJson(String json) {
        boolean filterResult;
        JsonReturnsResultBean jsonReturnsResultBean;
        try {
            Gson gson = new Gson();
            jsonReturnsResultBean = gson.fromJson(json, JsonReturnsResultBean.class);
            filterResult = filterStatus(jsonReturnsResultBean.getStatus(), jsonReturnsResultBean.getMsg());
            // When filterStatus returns true, it has already handled the status, so a failure is
            // reported with the DNF code, as UpDataPostDataModel does.
            if (!filterResult) {
                if ("1".equals(jsonReturnsResultBean.getStatus())) {
                    // Only the birth-date change is mirrored locally. The bean passed to
                    // updataCache has only birthday set, and the where clause matches rows by the
                    // quoted bid.
                    if (changesWhich == 3) {
                        CacheUtil cacheUtil = new CacheUtil(0, 0, context);
                        BabyListDataBaseBean listDataBaseBean = new BabyListDataBaseBean();
                        listDataBaseBean.setBirthday(Utils.dateToS(outyearStr + "-" + outMonthStr + "-" + outDayStr, "yyyy-MM-dd"));
                        String where = "bid=" + Utils.quote(bid);
                        cacheUtil.updataCache(listDataBaseBean, where);
                    }
                    try {
                        OnSuccessResponse("1");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        String msg = jsonReturnsResultBean.getMsg();
                        OnFailedResponse(0, msg, "1");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                try {
                    OnFailedResponse(0, "", Constant.DNF_CODE);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            // A malformed body or a null parsed bean ends in the fixed "修改失败" message.
            failedResponse();
        }
    }

    private void failedResponse() {
        try {
            OnFailedResponse(0, "修改失败", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
