/*
 * Models the private-message contact list reply: a status and a message wrap a data object whose
 * single list holds one entry per contact, each with its ids, group, name and position. Unlike the
 * conversation reply, the data object carries no next-page flag, only the list.
 */
package cn.com.evrilor.baby_kindergarten.protocol;

import java.util.List;

/**
 * 私信列表返回数据
 */
public class PrivateMessageBean {

    /** 状态：1成功，0失败，101未登录 */
    private String status;
    /** 提示信息 */
    private String msg;
    /** 返回数据 */
    private PrivateMessageDataBean data;

    /** 获取状态：1成功，0失败，101未登录 */
    public String getStatus() {
        return status;
    }

    /** 获取提示信息 */
    public String getMsg() {
        return msg;
    }

    /** 获取返回数据 */
    public PrivateMessageDataBean getData() {
        return data;
    }

    /**
     * 私信列表数据
     */
    public static class PrivateMessageDataBean {

        /** 联系人列表 */
        private List<PrivateMessageDataListBean> datalist;

        /** 获取联系人列表 */
        public List<PrivateMessageDataListBean> getDatalist() {
            // Returns null rather than an empty list when the source had no list, since nothing
            // here initialises the field.
            return datalist;
        }
    }

    /**
     * 私信联系人一条
     */
    public static class PrivateMessageDataListBean {

        /** 联系人id */
        private String uid;
        /** 联系人用户id */
        private String cuid;
        /** 群组 */
        private String groupid;
        /** 姓名 */
        private String uname;
        /** 职务 */
        private String position;

        /** 获取联系人id */
        public String getUid() {
            return uid;
        }

        /** 获取联系人用户id */
        public String getCuid() {
            return cuid;
        }

        /** 获取群组 */
        public String getGroupid() {
            return groupid;
        }

        /** 获取姓名 */
        public String getUname() {
            return uname;
        }

        /** 获取职务 */
        public String getPosition() {
            // Position is free text and is null when the source omitted it.
            return position;
        }
    }
}
