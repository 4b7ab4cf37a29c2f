/*
 * Reply to an order confirmation request, holding its prompt messages as one list that starts
 * empty rather than null.
 */
package cn.com.evrilor.loveplay.protocol;

import java.util.ArrayList;
import java.util.List;

/**
 * 确认订单获取提示信息
 */
public class ConfirmationOrderMessageBean {
    private List<ConfirmationOrderMessageDataBean> message = new ArrayList<ConfirmationOrderMessageDataBean>();

    public List<ConfirmationOrderMessageDataBean> getMessage() {
        return message;
    }

    public void setMessage(List<ConfirmationOrderMessageDataBean> message) {
        this.message = message;
    }
}
