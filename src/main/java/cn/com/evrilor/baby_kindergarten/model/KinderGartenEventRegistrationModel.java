/*
 * Registers a child for a nursery event. StartRequest combines map entries with the user id from
 * Constant.UID and the username saved in the private "user_data" preferences, encrypts the phone
 * number when it is non-empty, and posts the form to the SUBMIT_OPENDAY address resolved by
 * Utils.YellowPagesgetActualUrl. releaseJson reports success on status "1" and otherwise the
 * server message, all with an empty tag. A null map or a parse exception ends in the fixed "报名失败"
 * failure.
 */
package cn.com.evrilor.baby_kindergarten.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.com.evrilor.in.DataParseInterface;
import cn.com.evrilor.model.BaseModel;
import cn.com.evrilor.protocol.JsonReturnsResultBean;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.MyAes;
import cn.com.evrilor.utils.Utils;

import com.google.gson.Gson;
import com.minerix.xiner.http.AjaxCallBack;
import com.minerix.xiner.http.AjaxParams;
import com.minerix.xiner.http.XinerHttp;

import java.util.Map;

import org.json.JSONException;

/**
 * 幼教活动报名
 */
public class KinderGartenEventRegistrationModel extends BaseModel implements DataParseInterface {
    
    //添加网络请求的框架实例
    private XinerHttp xinerHttp ;
    /**
     * Kept so StartRequest can open the user_data preferences on each call.
     */
    private Context context ;

    public KinderGartenEventRegistrationModel(Context context) {
        super(context);
        this.context = context ;
        
        xinerHttp = new XinerHttp(context);
    }

    @Override
    public void StartRequest(Map<String, Object> param) {
        //获取用户登录后保存在本地的信息   包括用户名
        SharedPreferences userInfoShare = context.getSharedPreferences("user_data", Context.MODE_PRIVATE);
        //获取用户名
        String username = userInfoShare.getString("username", "");
        
        // The username has already been read at this point, even for a null map, which then
        // reports the fixed failure without posting.
        if (param == null) {
            failedResponse();
        }else {
            // oid is sent as pid and nid as nurseryid; every value passes through String.valueOf,
            // so an absent key is sent as "null".
            String oid = String.valueOf(param.get("oid"));
            String name = String.valueOf(param.get("name"));
            String nid = String.valueOf(param.get("nid"));
            String manSex = String.valueOf(param.get("manSex")); 
            String phone = String.valueOf(param.get("phone"));
            String relationStr = String.valueOf(param.get("relationStr"));
            String outyearStr = String.valueOf(param.get("outyearStr"));
            String outMonthStr = String.valueOf(param.get("outMonthStr"));
            String outDayStr = String.valueOf(param.get("outDayStr")) ;
     
            
            AjaxParams params = new AjaxParams() ;
            params.put(Constant.ACCESSTOKEN, Constant.KEY);
            params.put("pid", oid);
            params.put("sname", name);
            params.put("nurseryid", nid);
            params.put("gender", manSex);
            // uid comes from Constant.UID rather than the map, while uname comes from the
            // preferences and is "" when no username was saved.
            params.put("uid", Constant.UID );
            params.put("uname", username);
            
            // Encryption runs before mobile is put, so the value sent is the encrypted one
            // whenever phone is non-empty.
            if(!TextUtils.isEmpty(phone)){
        		try {
        			MyAes myAes = new MyAes();
        			phone = myAes.encrypt(phone);
				} catch (Exception e) {
				}
        	}
            
            params.put("mobile", phone);
            params.put("relation", relationStr);
            params.put("birthyear", outyearStr);
            params.put("birthmonth", outMonthStr);
            params.put("birthday", outDayStr);            
                                    
            // Resolved through the same helper as the enrollment form, with SUBMIT_OPENDAY as the
            // path constant.
            String url = Utils.YellowPagesgetActualUrl(Constant.SUBMIT_OPENDAY); 
            
            xinerHttp.post(url, params, new AjaxCallBack<String>() {
                

                @Override
                public void onLoading(long count, long current) {
                    super.onLoading(count, current);
                }

                @Override
                public void onSuccess(String t) {
                   releaseJson(t);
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
            });
            
        }
        
    }

    @Override
    public void releaseJson(String json) {
        try {
            Gson gson = new Gson();
            JsonReturnsResultBean jsonReturnsResultBean = gson.fromJson(json, JsonReturnsResultBean.class);
            //检查登录是否是异常还是单纯的不成功
            boolean filterResult = filterStatus(jsonReturnsResultBean.getStatus(), jsonReturnsResultBean.getMsg());
            //如果是异常状态 jsonReturnsResultBean直接返回
            if (!filterResult) {
                //失败 成功和异常通过status确定
                if ("1".equals(jsonReturnsResultBean.getStatus())) {
                    //报名成功
                    try {
                        OnSuccessResponse("");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else {
                    try {
                        String msg = jsonReturnsResultBean.getMsg();
                        // Any non-"1" status forwards the server message with errorNo 0, even when
                        // the message is null.
                        OnFailedResponse(0, msg, "");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }catch (Exception e) {
            // An empty body parses to null, and the resulting exception from getStatus lands here
            // along with any parse error.
            failedResponse();
        }
        
    }
    //失败
    private void failedResponse(){
        try {
            String msg = "报名失败" ;
            OnFailedResponse(0, msg, "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
