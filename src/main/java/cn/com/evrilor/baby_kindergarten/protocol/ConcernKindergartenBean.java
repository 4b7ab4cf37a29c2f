/*
 * Models the followed-kindergartens reply as a status string, a message and a list of
 * ConcernKindergartenDataBean rows, one per kindergarten the user follows. The outer class and its
 * static nested row class expose only getters over private fields, so every field stays null
 * unless code outside the class writes it. Status values are text, so callers compare them against
 * strings such as "1", not numbers.
 */
package cn.com.evrilor.baby_kindergarten.protocol;

import java.util.List;

/**
 * 我关注的幼儿园列表返回数据
 */
public class ConcernKindergartenBean {

    /** 状态：1成功，0失败，101未登录 */
    private String status;
    /** 提示信息 */
    private String msg;
    /** 返回数据 */
    private List<ConcernKindergartenDataBean> data;

    /** 获取状态：1成功，0失败，101未登录 */
    public String getStatus() {
        // Returns the raw text, so a missing status gives null; "1".equals(getStatus()) avoids
        // dereferencing null.
        return status;
    }

    /** 获取提示信息 */
    public String getMsg() {
        return msg;
    }

    /** 获取返回数据 */
    public List<ConcernKindergartenDataBean> getData() {
        return data;
    }

    /**
     * 关注的幼儿园一条
     */
    public static class ConcernKindergartenDataBean {

        /** 幼儿园id */
        private String id;
        /** 用户id */
        private String uid;
        /** 省 */
        private String provincename;
        /** 市 */
        private String cityname;
        /** 区 */
        private String distname;
        /** 幼儿园服务器地址 */
        private String urlnum;
        /** 名称 */
        private String name;
        /** 纬度 */
        private String lat;
        /** 经度 */
        private String lng;
        /** 电话 */
        private String telephone;
        /** 距离（米） */
        private String distance;
        /** 地址 */
        private String address;
        /** 标志 */
        private String logo;
        /** 关注时间 */
        private String time;
        /** 留言 */
        private String message;

        /** 获取幼儿园id */
        public String getId() {
            return id;
        }

        /** 获取用户id */
        public String getUid() {
            return uid;
        }

        /** 获取省 */
        public String getProvincename() {
            return provincename;
        }

        /** 获取市 */
        public String getCityname() {
            return cityname;
        }

        /** 获取区 */
        public String getDistname() {
            return distname;
        }

        /** 获取幼儿园服务器地址 */
        public String getUrlnum() {
            return urlnum;
        }

        /** 获取名称 */
        public String getName() {
            return name;
        }

        /** 获取纬度 */
        public String getLat() {
            // Latitude arrives as text, and Double.parseDouble throws on null or non-numeric
            // content, so check before converting.
            return lat;
        }

        /** 获取经度 */
        public String getLng() {
            return lng;
        }

        /** 获取电话 */
        public String getTelephone() {
            return telephone;
        }

        /** 获取距离（米） */
        public String getDistance() {
            // Distance in metres is text; for example "1500" parses to 1500, which divided by 1000
            // gives 1.5 km.
            return distance;
        }

        /** 获取地址 */
        public String getAddress() {
            return address;
        }

        /** 获取标志 */
        public String getLogo() {
            return logo;
        }

        /** 获取关注时间 */
        public String getTime() {
            return time;
        }

        /** 获取留言 */
        public String getMessage() {
            return message;
        }
    }
}
