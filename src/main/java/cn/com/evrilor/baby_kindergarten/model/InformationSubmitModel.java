/*
 * Submits a child enrollment form for a nursery. StartRequest reads each form entry from the map,
 * AES-encrypts whichever of the three phone numbers are non-empty, maps every value to the
 * server's field name and posts the form to the add-baby-apply-data address. The HTTP callback
 * passes a body to releaseJson, which reports success on status "1" and otherwise forwards the
 * server message, or forwards the library's error number and text on transport failure. Every
 * callback uses an empty tag, and a null map or a parse exception yields the fixed "提交失败" failure.
 */
package cn.com.evrilor.baby_kindergarten.model;

import android.content.Context;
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
 * 报名信息提交
 */
public class InformationSubmitModel extends BaseModel implements DataParseInterface {
    
    private XinerHttp xinerHttp ;
    
    public InformationSubmitModel(Context context) {
        super(context);
        xinerHttp = new XinerHttp(context);
    }

    @Override
    public void StartRequest(Map<String, Object> param) {
        // A null map posts nothing and reports the fixed failure at once; this is the only early
        // exit.
        if (param == null) {
            failedResponse();
        }else {
            
            // 填写孩子姓名
            String babyName = String.valueOf(param.get("babyName"));
            //输入手机号
            String mobileNum = String.valueOf(param.get("mobileNum"));
            //选择孩子性别
            String babySex = String.valueOf(param.get("babySex"));
            //出生 年
            String outyearStr = String.valueOf(param.get("outyearStr"));
            //出生 月
            String outMonthStr = String.valueOf(param.get("outMonthStr"));
            //出生 日
            String outDayStr = String.valueOf(param.get("outDayStr"));
            //与宝宝关系的code
            String relationStr = String.valueOf(param.get("relationStr"));
            //id
            String nurseryid= String.valueOf(param.get("nurseryid"));
            //城市Id
            String cityid = String.valueOf(param.get("cityid"));
            //省份Id
            String provinceId = String.valueOf(param.get("provinceId"));
            //可以吃饭
            String eatViability = String.valueOf(param.get("eatViability"));
            //可以大小便
            String shitViability = String.valueOf(param.get("shitViability"));
            //可自己穿衣
            String dressViability = String.valueOf(param.get("dressViability"));
            //是否视力正常
            String isView = String.valueOf(param.get("isView"));
            //爸爸姓名
            String dadName = String.valueOf(param.get("dadName"));
            //爸爸手机号码
            String dadmobile = String.valueOf(param.get("dadmobile"));
            //爸爸学历
            String dadeducation = String.valueOf(param.get("dadeducation"));
            //爸爸工作单位
            String dadmomcompany = String.valueOf(param.get("dadmomcompany"));
            //妈妈姓名
            String momName = String.valueOf(param.get("momName"));
            //妈妈手机号码
            String mommobile = String.valueOf(param.get("mommobile"));
            //妈妈学历
            String momeducation = String.valueOf(param.get("momeducation"));
            //妈妈工作单位
            String momcompany = String.valueOf(param.get("momcompany"));
            //其他需要说明的
            String content = String.valueOf(param.get("content"));
            //登录用户的id
            String uid = String.valueOf(param.get("uid"));
            // 登录用户名
            String uname = String.valueOf(param.get("uname"));
            //登录用户家庭住址
            String address = String.valueOf(param.get("address"));
            
            // String.valueOf turns a missing entry into the text "null", not an empty string, so
            // every field below is still sent when its key is absent from the map.
            String upLoadHeadrPath = String.valueOf(param.get("upLoadHeadrPath"));
            
            // The outer check only skips creating the cipher when no phone is present; each number
            // is still tested and replaced on its own, so an empty mommobile stays empty while a
            // filled dadmobile becomes its ciphertext.
            if(!TextUtils.isEmpty(dadmobile) || !TextUtils.isEmpty(mommobile) 
            		|| !TextUtils.isEmpty(mobileNum)){
        		try {
        			// A single MyAes instance serves all three numbers.
        			MyAes myAes = new MyAes();
        			if(!TextUtils.isEmpty(dadmobile)){
        				dadmobile = myAes.encrypt(dadmobile);
        			}
        			if(!TextUtils.isEmpty(mommobile)){
        				mommobile = myAes.encrypt(mommobile);
        			}
        			if(!TextUtils.isEmpty(mobileNum)){
        				mobileNum = myAes.encrypt(mobileNum);
        			}
				} catch (Exception e) {
				}
        	}
            
            //请求网路数据的参数信息
            AjaxParams params = new AjaxParams() ;
            //填充参数到请求参数的实体中
            params.put(Constant.ACCESSTOKEN, Constant.KEY);
            // Local names differ from wire names: babyName goes out as sname and mobileNum as
            // mobile, and the birth date is sent as separate year, month and day fields.
            params.put("sname", babyName);
            params.put("mobile", mobileNum);
            params.put("gender", babySex);
            params.put("birthyear", outyearStr);
            params.put("birthmonth", outMonthStr);
            params.put("birthday", outDayStr);
            params.put("relation", relationStr);
            params.put("nurseryid", nurseryid);
            params.put("city_id", cityid);
            params.put("province_id", provinceId);
            params.put("eat", eatViability);
            // eat, pee and dressed carry the three self-care answers and view carries the eyesight
            // answer, each passed through exactly as given in the map.
            params.put("pee", shitViability);
            params.put("dressed", dressViability);
            params.put("view", isView);
            params.put("dad", dadName);
            // dadmobile and mommobile are put after the encryption step above, so when non-empty
            // they hold ciphertext rather than the entered digits.
            params.put("dadmobile", dadmobile);
            params.put("dadeducation", dadeducation);
            params.put("dadmomcompany", dadmomcompany);
            params.put("mom", momName);
            params.put("mommobile", mommobile);
            params.put("momeducation", momeducation);
            params.put("momcompany", momcompany);
            params.put("content", content);
            params.put("uid", uid);
            params.put("uname", uname);
            params.put("address", address);
            // The attachment field receives the path string taken from the map, not the file's
            // content.
            params.put("attachment", upLoadHeadrPath);
            
            // This address comes from Utils.YellowPagesgetActualUrl, whereas the reply model
            // builds its address from HEADQUARTERS_INTERFACE.
            String url = Utils.YellowPagesgetActualUrl(Constant.ADD_BABY_APPLYDATA);
            //请求网络返回数据的实例
            xinerHttp.post(url, params, new AjaxCallBack<String>() {
             
                
                // The progress override only defers to the superclass; no progress reaches the
                // caller.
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
            // An empty body parses to null; the getStatus call below then throws, and the outer
            // catch reports the fixed failure.
            JsonReturnsResultBean jsonReturnsResultBean = gson.fromJson(json, JsonReturnsResultBean.class);
            //检查登录是否是异常还是单纯的不成功
            boolean filterResult = filterStatus(jsonReturnsResultBean.getStatus(), jsonReturnsResultBean.getMsg());
            //如果是异常状态 jsonReturnsResultBean直接返回
            if (!filterResult) {
                // Only the exact text "1" counts as success; any other status, null included, is a
                // failure.
                if ("1".equals(jsonReturnsResultBean.getStatus())) {
                    //提交成功
                    try {
                        OnSuccessResponse("");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else {
                    try {
                        // The server message is forwarded as is, even when it is null or empty,
                        // with errorNo 0.
                        String msg = jsonReturnsResultBean.getMsg() ;
                        OnFailedResponse(0, msg, "");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }catch (Exception e) {
            // Catches parse errors and any other exception that the inner JSONException handlers
            // let through.
            failedResponse();
        }
        
    }

  //失败
    private void failedResponse(){
        try {
            // Shared by the null-map case and the unparseable-reply case; errorNo is always 0 on
            // this path.
            String msg = "提交失败";
            OnFailedResponse(0, msg, "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
