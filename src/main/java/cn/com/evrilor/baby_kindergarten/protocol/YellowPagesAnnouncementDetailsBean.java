/*
 * Models the detail reply for one notice or open day: a status and a message around a single
 * notice with title, content, time in seconds, pictures, applicant count and category. Compared
 * with a list entry it has no sender id, type, read flag or voice list, so code that shows both
 * must not expect those fields here.
 */
package cn.com.evrilor.baby_kindergarten.protocol;

import cn.com.evrilor.protocol.AttachBean;
import java.util.List;

/**
 * 幼儿园公告、开放日详情返回数据
 */
public class YellowPagesAnnouncementDetailsBean {

    /** 状态：1成功，0失败，101未登录 */
    private String status;
    /** 提示信息 */
    private String msg;
    /** 返回数据 */
    private YellowPagesAnnouncementDetailsDataBean data;

    /** 获取状态：1成功，0失败，101未登录 */
    public String getStatus() {
        return status;
    }

    /** 获取提示信息 */
    public String getMsg() {
        return msg;
    }

    /** 获取返回数据 */
    public YellowPagesAnnouncementDetailsDataBean getData() {
        return data;
    }

    /**
     * 公告详情
     */
    public static class YellowPagesAnnouncementDetailsDataBean {

        /** 公告id */
        private String id;
        /** 标题 */
        private String title;
        /** 内容 */
        private String content;
        /** 时间（秒） */
        private String time;
        /** 图片 */
        private List<AttachBean> pic;
        /** 报名人数 */
        private String applynum;
        /** 分类 */
        private String category;

        /** 获取公告id */
        public String getId() {
            return id;
        }

        /** 获取标题 */
        public String getTitle() {
            return title;
        }

        /** 获取内容 */
        public String getContent() {
            return content;
        }

        /** 获取时间（秒） */
        public String getTime() {
            return time;
        }

        /** 获取图片 */
        public List<AttachBean> getPic() {
            // Null, not empty, when the source omitted pictures.
            return pic;
        }

        /** 获取报名人数 */
        public String getApplynum() {
            // The applicant count is text, e.g. "12"; parse it before adding or comparing, since
            // "12" sorts before "9" as text.
            return applynum;
        }

        /** 获取分类 */
        public String getCategory() {
            return category;
        }
    }
}
