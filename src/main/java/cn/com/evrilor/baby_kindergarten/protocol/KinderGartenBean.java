/*
 * Models one page of the brand-kindergarten list reply in three nested levels. The outer bean
 * holds status and message, a KinderGartenBrandDataBean page holds the row list and a next-page
 * flag, and KinderGartenDataListBean rows describe each kindergarten. Every class exposes only
 * getters over private fields, so none of them assigns a value, and all read null until set from
 * outside. All values, including coordinates, counts and flags, are strings, so any arithmetic or
 * numeric comparison needs explicit parsing.
 */
package cn.com.evrilor.baby_kindergarten.protocol;

import java.util.List;

/**
 * 品牌幼儿园列表返回数据
 */
public class KinderGartenBean {

    /** 状态：1成功，0失败，101未登录 */
    private String status;
    /** 提示信息 */
    private String msg;
    /** 返回数据 */
    private KinderGartenBrandDataBean data;

    /** 获取状态：1成功，0失败，101未登录 */
    public String getStatus() {
        return status;
    }

    /** 获取提示信息 */
    public String getMsg() {
        return msg;
    }

    /** 获取返回数据 */
    public KinderGartenBrandDataBean getData() {
        // Null when the reply has no data block, so check before reading the page.
        return data;
    }

    /**
     * 品牌幼儿园一页数据
     */
    public static class KinderGartenBrandDataBean {

        /** 幼儿园列表 */
        private List<KinderGartenDataListBean> datalist;
        /** 是否还有下一页：1有 */
        private String nextDataList;

        /** 获取幼儿园列表 */
        public List<KinderGartenDataListBean> getDatalist() {
            // Each element is a KinderGartenDataListBean, and the list itself may be null.
            return datalist;
        }

        /** 获取是否还有下一页：1有 */
        public String getNextDataList() {
            // Only "1" means a further page, so compare with "1".equals(...) so that a null flag
            // reads as the last page.
            return nextDataList;
        }

        /**
         * 品牌幼儿园一条
         */
        public static class KinderGartenDataListBean {

            /** 幼儿园id */
            private String id;
            /** 省 */
            private String provincename;
            /** 市 */
            private String cityname;
            /** 区 */
            private String distname;
            /** 名称 */
            private String name;
            /** 纬度 */
            private String lat;
            /** 经度 */
            private String lng;
            /** 地址 */
            private String address;
            /** 是否已开通：1已开通 */
            private String status;
            /** 赞数 */
            private String praise;
            /** 是否品牌园 */
            private String isbrand;
            /** 电话 */
            private String telephone;
            /** 标志 */
            private String logo;
            /** 幼儿园服务器地址 */
            private String url;
            /** 投票数 */
            private String opennum;
            /** 更新时间 */
            private String uptime;
            /** 排序 */
            private String sort;
            /** 是否已投票 */
            private String isvote;

            /** 获取幼儿园id */
            public String getId() {
                return id;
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

            /** 获取名称 */
            public String getName() {
                return name;
            }

            /** 获取纬度 */
            public String getLat() {
                // Latitude as text; Double.parseDouble throws on null or empty input, so guard
                // before any distance math.
                return lat;
            }

            /** 获取经度 */
            public String getLng() {
                return lng;
            }

            /** 获取地址 */
            public String getAddress() {
                return address;
            }

            /** 获取是否已开通：1已开通 */
            public String getStatus() {
                // Opening state of this kindergarten row, not the reply status; "1" marks an
                // opened one.
                return status;
            }

            /** 获取赞数 */
            public String getPraise() {
                // Praise count as text; for example "12" must be parsed before adding or sorting
                // numerically.
                return praise;
            }

            /** 获取是否品牌园 */
            public String getIsbrand() {
                return isbrand;
            }

            /** 获取电话 */
            public String getTelephone() {
                return telephone;
            }

            /** 获取标志 */
            public String getLogo() {
                return logo;
            }

            /** 获取幼儿园服务器地址 */
            public String getUrl() {
                return url;
            }

            /** 获取投票数 */
            public String getOpennum() {
                // Vote count as text; parse before comparing, since as strings "9" sorts after
                // "10".
                return opennum;
            }

            /** 获取更新时间 */
            public String getUptime() {
                return uptime;
            }

            /** 获取排序 */
            public String getSort() {
                // Sort key kept as text, where string order differs from numeric order; for
                // example "2" is greater than "10" lexically.
                return sort;
            }

            /** 获取是否已投票 */
            public String getIsvote() {
                return isvote;
            }
        }
    }
}
