/*
 * Models the kindergarten image reply: status, message and a list of KindergartenImagListBean
 * items, each carrying one image address in its content field, all getter-only.
 */
package cn.com.evrilor.baby_kindergarten.protocol;

import java.util.List;

/**
 * 幼儿园图片返回数据
 */
public class KindergartenImagBean {

    /** 状态：1成功，0失败，101未登录 */
    private String status;
    /** 提示信息 */
    private String msg;
    /** 返回数据 */
    private List<KindergartenImagListBean> data;

    /** 获取状态：1成功，0失败，101未登录 */
    public String getStatus() {
        return status;
    }

    /** 获取提示信息 */
    public String getMsg() {
        return msg;
    }

    /** 获取返回数据 */
    public List<KindergartenImagListBean> getData() {
        return data;
    }

    /**
     * 幼儿园图片一张
     */
    public static class KindergartenImagListBean {

        /** 图片地址 */
        private String content;

        /** 获取图片地址 */
        public String getContent() {
            // Returns the address text unchanged, or null when absent.
            return content;
        }
    }
}
