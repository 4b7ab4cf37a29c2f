/*
 * Reply to a review submission, holding one list, data, that starts empty rather than null.
 */
package cn.com.evrilor.loveplay.protocol;

import java.util.ArrayList;
import java.util.List;

/**
 * 提交评价
 */
public class SubmitEvaluateGoodsBean {


    private List<SubmitEvaluateGoodsDataBean> data = new ArrayList<SubmitEvaluateGoodsDataBean>();

    public List<SubmitEvaluateGoodsDataBean> getData() {
        return data;
    }

    public void setData(List<SubmitEvaluateGoodsDataBean> data) {
        this.data = data;
    }


}
