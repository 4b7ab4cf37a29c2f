/*
 * Models one page of the express-letters reply in three levels. The outer bean holds status,
 * message and an ExpressMailDataBean page. The page holds the row list plus a next-page flag. Each
 * ExpressMailDataListBean row carries sender, student, content and time. All three static classes
 * expose only getters, so nothing in them assigns a field.
 */
package cn.com.evrilor.baby_kindergarten.protocol;

import java.util.List;

/**
 * 快递信儿列表返回数据
 */
public class ExpressMailBean {

    /** 状态：1成功，0失败，101未登录 */
    private String status;
    /** 提示信息 */
    private String msg;
    /** 返回数据 */
    private ExpressMailDataBean data;

    /** 获取状态：1成功，0失败，101未登录 */
    public String getStatus() {
        return status;
    }

    /** 获取提示信息 */
    public String getMsg() {
        return msg;
    }

    /** 获取返回数据 */
    public ExpressMailDataBean getData() {
        return data;
    }

    /**
     * 快递信儿一页数据
     */
    public static class ExpressMailDataBean {

        /** 列表 */
        private List<ExpressMailDataListBean> datalist;
        /** 是否还有下一页：1有 */
        private String nextDataList;

        /** 获取列表 */
        public List<ExpressMailDataListBean> getDatalist() {
            // May be null when the reply carries no list, so iterate only after a null check.
            return datalist;
        }

        /** 获取是否还有下一页：1有 */
        public String getNextDataList() {
            // Returned unconverted; testing with "1".equals(...) makes a null flag count as no
            // further page.
            return nextDataList;
        }
    }

    /**
     * 快递信儿一条
     */
    public static class ExpressMailDataListBean {

        /** id */
        private String id;
        /** 模块 */
        private String module;
        /** 内容id */
        private String pid;
        /** 发送者 */
        private String uname;
        /** 时间（秒） */
        private String time;
        /** 发送者id */
        private String cuid;
        /** 内容 */
        private String content;
        /** 学生姓名 */
        private String sname;

        /** 获取id */
        public String getId() {
            return id;
        }

        /** 获取模块 */
        public String getModule() {
            return module;
        }

        /** 获取内容id */
        public String getPid() {
            return pid;
        }

        /** 获取发送者 */
        public String getUname() {
            return uname;
        }

        /** 获取时间（秒） */
        public String getTime() {
            // Seconds as text, so scale by 1000 for millisecond APIs; for example "5" gives 5000.
            return time;
        }

        /** 获取发送者id */
        public String getCuid() {
            return cuid;
        }

        /** 获取内容 */
        public String getContent() {
            return content;
        }

        /** 获取学生姓名 */
        public String getSname() {
            return sname;
        }
    }
}
