/*
 * Envelope shared by the admission notice, enrollment brochure and reserved-place responses:
 * status and message strings plus a single data object with id, content and time. There are only
 * getters, so the fields hold values only if filled reflectively and read null when absent.
 */
package cn.com.evrilor.baby_kindergarten.protocol;

/**
 * 入园须知、招生简章、预留学位返回数据
 */
public class ApplicationBean {

    /** 状态：1成功，0失败，101未登录 */
    private String status;
    /** 提示信息 */
    private String msg;
    /** 返回数据 */
    private DataBean data;

    /** 获取状态：1成功，0失败，101未登录 */
    public String getStatus() {
        return status;
    }

    /** 获取提示信息 */
    public String getMsg() {
        return msg;
    }

    /** 获取返回数据 */
    public DataBean getData() {
        return data;
    }

    /**
     * 须知内容
     */
    public static class DataBean {

        /** id */
        private String id;
        /** 内容 */
        private String content;
        /** 时间 */
        private String time;

        /** 获取id */
        public String getId() {
            return id;
        }

        /** 获取内容 */
        public String getContent() {
            return content;
        }

        /** 获取时间 */
        public String getTime() {
            return time;
        }
    }
}
