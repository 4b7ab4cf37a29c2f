/*
 * Models the reply for one member review: status, message and a GetCheckListDetailDataBean holding
 * baby id, relation, explanation, application time and review status. Both classes are
 * getter-only, so their fields remain null until written from outside.
 */
package cn.com.evrilor.baby_kindergarten.protocol;

/**
 * 邮局成员审核详情返回数据
 */
public class GetCheckListDetailBean {

    /** 状态：1成功，0失败，101未登录 */
    private String status;
    /** 提示信息 */
    private String msg;
    /** 返回数据 */
    private GetCheckListDetailDataBean data;

    /** 获取状态：1成功，0失败，101未登录 */
    public String getStatus() {
        return status;
    }

    /** 获取提示信息 */
    public String getMsg() {
        return msg;
    }

    /** 获取返回数据 */
    public GetCheckListDetailDataBean getData() {
        return data;
    }

    /**
     * 审核详情
     */
    public static class GetCheckListDetailDataBean {

        /** 宝宝id */
        private String bid;
        /** 与宝宝关系 */
        private String relation;
        /** 申请说明 */
        private String explain;
        /** 申请时间（秒） */
        private String regdate;
        /** 审核状态 */
        private String status;

        /** 获取宝宝id */
        public String getBid() {
            return bid;
        }

        /** 获取与宝宝关系 */
        public String getRelation() {
            return relation;
        }

        /** 获取申请说明 */
        public String getExplain() {
            return explain;
        }

        /** 获取申请时间（秒） */
        public String getRegdate() {
            // Application time in seconds as text; parse it and multiply by 1000 for milliseconds,
            // so "30" becomes 30000.
            return regdate;
        }

        /** 获取审核状态 */
        public String getStatus() {
            // Review status of this one application, distinct from the outer reply status.
            return status;
        }
    }
}
