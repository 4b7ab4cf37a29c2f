/*
 * Models the member review list reply: status, message and a list of GetCheckListDataBean rows.
 * Each row names a user and gives their relation to the baby, a review status and an admin flag,
 * all as getter-only text.
 */
package cn.com.evrilor.baby_kindergarten.protocol;

import java.util.List;

/**
 * 邮局成员审核列表返回数据
 */
public class GetCheckListBean {

    /** 状态：1成功，0失败，101未登录 */
    private String status;
    /** 提示信息 */
    private String msg;
    /** 返回数据 */
    private List<GetCheckListDataBean> data;

    /** 获取状态：1成功，0失败，101未登录 */
    public String getStatus() {
        return status;
    }

    /** 获取提示信息 */
    public String getMsg() {
        return msg;
    }

    /** 获取返回数据 */
    public List<GetCheckListDataBean> getData() {
        return data;
    }

    /**
     * 邮局成员一条
     */
    public static class GetCheckListDataBean {

        /** 用户id */
        private String uid;
        /** 用户名 */
        private String username;
        /** 与宝宝关系 */
        private String relation;
        /** 审核状态 */
        private String status;
        /** 是否管理员：1是 */
        private String admin;

        /** 获取用户id */
        public String getUid() {
            return uid;
        }

        /** 获取用户名 */
        public String getUsername() {
            return username;
        }

        /** 获取与宝宝关系 */
        public String getRelation() {
            return relation;
        }

        /** 获取审核状态 */
        public String getStatus() {
            // This status belongs to the member row and is separate from the outer reply status;
            // both are strings.
            return status;
        }

        /** 获取是否管理员：1是 */
        public String getAdmin() {
            // Only "1" marks an admin, and it must be compared as text.
            return admin;
        }
    }
}
