/*
 * Posts a text leave-word message and reports the outcome. StartRequest reads the content and two
 * colour values from the map, then posts them with the token, bid and Constant.TEXT_TYPE to the
 * SEND_LEAVE_WORD address. releaseJson maps the status of the parsed JsonReturnsResultBean to
 * OnSuccessResponse or OnFailedResponse. Apart from the last parsed bean, no state is kept between
 * calls.
 */
package cn.com.evrilor.announcement.model;

import android.content.Context;

import cn.com.evrilor.in.DataParseInterface;
import cn.com.evrilor.model.BaseModel;
import cn.com.evrilor.protocol.JsonReturnsResultBean;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.Utils;

import com.google.gson.Gson;
import com.minerix.xiner.http.AjaxCallBack;
import com.minerix.xiner.http.AjaxParams;
import com.minerix.xiner.http.XinerHttp;

import java.util.Map;

import org.json.JSONException;

/**
 * 发送留言的Model类
 */
public class SendMessageModel extends BaseModel implements DataParseInterface {

    // 网络请求工具
    private XinerHttp xinerHttp;

    // 回复的实体类
    private JsonReturnsResultBean jsonReturnsResultBean = new JsonReturnsResultBean();

    public SendMessageModel(Context context) {
        super(context);
        xinerHttp = new XinerHttp(context);
    }

    @Override
    public void StartRequest(Map<String, Object> map) {
        // 定义需要传给服务器数据的变量
        String content = "";
        // Each value stays an empty string when the map is null.
        String color_nail = "";
        String color_label = "";

        // 判断传入的参数集合是否为空，不为空则继续
        if (map != null) {
            // 取出需要的数据
            content = (String) map.get("content");
            color_nail = (String) map.get("color_nail");
            // Read from the key "color_wall" and sent back under the same name.
            color_label = (String) map.get("color_wall");
        }

        // 请求的URL
        String url = Utils.getActualUrl(Constant.SEND_LEAVE_WORD);
        // 封装请求参数
        AjaxParams params = new AjaxParams();
        params.put(Constant.ACCESSTOKEN, Constant.KEY);
        params.put("bid", Constant.BID);
        // Content is passed as read, so a missing key gives null rather than an empty string.
        params.put("content", content);
        // Concatenating with an empty string turns a missing value into the text "null"; for
        // example, an absent color_nail is sent as "null".
        params.put("color_nail", color_nail + "");
        params.put("color_wall", color_label + "");
        params.put("contenttype", Constant.TEXT_TYPE);

        // 进行于服务器的交互操作
        xinerHttp.post(url, params, new AjaxCallBack<String>() {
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
            public void onSuccess(String result) {
                super.onSuccess(result);
                // 获取到的json传入解析封装的方法
                releaseJson(result);
            }

        });
    }

    @Override
    public void releaseJson(String result) {
        try {
            Gson gson = new Gson();
            // A null bean means empty input and is reported as a failure with an empty message.
            jsonReturnsResultBean = gson.fromJson(result, JsonReturnsResultBean.class);
            // 判断是否为空（可能因为非法原因造成的数据异常）
            if (jsonReturnsResultBean == null) {
                OnFailedResponse(0, "", "");
            } else {
                // 过滤请求错误
                boolean errorStatus = filterStatus(jsonReturnsResultBean.getStatus(),
                        jsonReturnsResultBean.getMsg());
                // 判断请求是否正常
                if (errorStatus) {
                    // A status rejected by filterStatus is reported with Constant.DNF_CODE and no
                    // message.
                    OnFailedResponse(0, "", Constant.DNF_CODE);
                } else {
                    // 判断服务器返回状态是否正确
                    if ("1".equals(jsonReturnsResultBean.getStatus())) {
                        // 请求成功调用此方法获取数据
                        OnSuccessResponse("");
                    } else if ("0".equals(jsonReturnsResultBean.getStatus())) {
                        // Status "0" reports the server's message; any other status, such as "2",
                        // reports nothing at all.
                        OnFailedResponse(0, jsonReturnsResultBean.getMsg(), "");
                    }
                }
            }

        } catch (Exception e) {
            try {
                // Uses the message of the last bean held, which is the initial empty bean until a
                // reply has been parsed.
                OnFailedResponse(0, jsonReturnsResultBean.getMsg(), "");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    }

}
