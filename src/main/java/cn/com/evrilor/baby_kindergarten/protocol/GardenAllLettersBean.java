/*
 * Models the reply listing the newest letter from each followed kindergarten: status, message and
 * a list of GardenAllLettersListBean rows. Each row pairs a kindergarten's id, name and logo with
 * its latest content and time, and every field is private with only a getter.
 */
package cn.com.evrilor.baby_kindergarten.protocol;

import java.util.List;

/**
 * 园所有信儿：已关注幼儿园的最新来信列表
 */
public class GardenAllLettersBean {

    /** 状态：1成功，0失败，101未登录 */
    private String status;
    /** 提示信息 */
    private String msg;
    /** 返回数据 */
    private List<GardenAllLettersListBean> data;

    /** 获取状态：1成功，0失败，101未登录 */
    public String getStatus() {
        return status;
    }

    /** 获取提示信息 */
    public String getMsg() {
        return msg;
    }

    /** 获取返回数据 */
    public List<GardenAllLettersListBean> getData() {
        // Null when absent, so guard before reading rows.
        return data;
    }

    /**
     * 一所幼儿园的最新一条信儿
     */
    public static class GardenAllLettersListBean {

        /** 幼儿园id */
        private String nurseryid;
        /** 幼儿园名称 */
        private String name;
        /** 幼儿园标志 */
        private String logo;
        /** 最新一条内容 */
        private String content;
        /** 时间（秒） */
        private String time;

        /** 获取幼儿园id */
        public String getNurseryid() {
            return nurseryid;
        }

        /** 获取幼儿园名称 */
        public String getName() {
            return name;
        }

        /** 获取幼儿园标志 */
        public String getLogo() {
            return logo;
        }

        /** 获取最新一条内容 */
        public String getContent() {
            return content;
        }

        /** 获取时间（秒） */
        public String getTime() {
            // Seconds as text; for example "120" parsed and multiplied by 1000 gives 120000 ms.
            return time;
        }
    }
}
