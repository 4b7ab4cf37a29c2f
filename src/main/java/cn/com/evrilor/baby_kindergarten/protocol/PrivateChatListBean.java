/*
 * Models the reply for one conversation's private messages: a status and a message, then a page
 * holding the message list and a next-page flag. The nested page and item classes have only
 * getters, so from outside their fields are filled by reflection and stay null when absent. Each
 * item keeps every value, including the voice length and time, as a String.
 */
package cn.com.evrilor.baby_kindergarten.protocol;

import java.util.List;

/**
 * 私信对话列表返回数据
 */
public class PrivateChatListBean {

    /** 状态：1成功，0失败，101未登录 */
    private String status;
    /** 提示信息 */
    private String msg;
    /** 返回数据 */
    private PrivateChatListDataBean data;

    /** 获取状态：1成功，0失败，101未登录 */
    public String getStatus() {
        // The status is a String, so test it with "1".equals(getStatus()), which gives false
        // instead of throwing when the field is null.
        return status;
    }

    /** 获取提示信息 */
    public String getMsg() {
        return msg;
    }

    /** 获取返回数据 */
    public PrivateChatListDataBean getData() {
        return data;
    }

    /**
     * 私信对话一页数据
     */
    public static class PrivateChatListDataBean {

        /** 消息列表 */
        private List<PrivateChatListDataItemBean> datalist;
        /** 是否还有下一页：1有 */
        private String nextDataList;

        /** 获取消息列表 */
        public List<PrivateChatListDataItemBean> getDatalist() {
            return datalist;
        }

        /** 获取是否还有下一页：1有 */
        public String getNextDataList() {
            // Compared as text against "1"; the field is null when it was absent from the source.
            return nextDataList;
        }
    }

    /**
     * 私信一条
     */
    public static class PrivateChatListDataItemBean {

        /** 消息id */
        private String id;
        /** 发送者id */
        private String uid;
        /** 接收者id */
        private String rid;
        /** 接收者用户id */
        private String rcuid;
        /** 发送者群组 */
        private String groupid;
        /** 接收者群组 */
        private String rgroupid;
        /** 宝宝id */
        private String bid;
        /** 内容类型 */
        private String contenttype;
        /** 内容 */
        private String content;
        /** 语音秒数 */
        private String second;
        /** 时间（秒） */
        private String time;

        /** 获取消息id */
        public String getId() {
            return id;
        }

        /** 获取发送者id */
        public String getUid() {
            return uid;
        }

        /** 获取接收者id */
        public String getRid() {
            return rid;
        }

        /** 获取接收者用户id */
        public String getRcuid() {
            return rcuid;
        }

        /** 获取发送者群组 */
        public String getGroupid() {
            return groupid;
        }

        /** 获取接收者群组 */
        public String getRgroupid() {
            return rgroupid;
        }

        /** 获取宝宝id */
        public String getBid() {
            return bid;
        }

        /** 获取内容类型 */
        public String getContenttype() {
            return contenttype;
        }

        /** 获取内容 */
        public String getContent() {
            return content;
        }

        /** 获取语音秒数 */
        public String getSecond() {
            // Voice length in seconds as text, e.g. "5"; parse it before doing arithmetic or
            // formatting.
            return second;
        }

        /** 获取时间（秒） */
        public String getTime() {
            // Seconds as text; to get a millisecond value, multiply after parsing, e.g. "60"
            // becomes 60 * 1000L = 60000.
            return time;
        }
    }
}
