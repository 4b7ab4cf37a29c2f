/*
 * Models the kindergarten notice and open-day list reply: a status and a message wrap one page,
 * which holds the notices and a next-page flag. Each notice carries text, a type, a time in
 * seconds, a read flag, picture and voice attachments, an applicant count and a category. There
 * are no setters, so from outside all of these are filled by reflection, and they are null when
 * absent.
 */
package cn.com.evrilor.baby_kindergarten.protocol;

import cn.com.evrilor.protocol.AttachBean;
import java.util.List;

/**
 * 幼儿园公告、开放日列表返回数据
 */
public class YellowPagesAnnouncementBean {

    /** 状态：1成功，0失败，101未登录 */
    private String status;
    /** 提示信息 */
    private String msg;
    /** 返回数据 */
    private YellowPagesAnnouncementDataBean data;

    /** 获取状态：1成功，0失败，101未登录 */
    public String getStatus() {
        // Compare the status as text, e.g. "101".equals(getStatus()), since it is a String and may
        // be null.
        return status;
    }

    /** 获取提示信息 */
    public String getMsg() {
        return msg;
    }

    /** 获取返回数据 */
    public YellowPagesAnnouncementDataBean getData() {
        return data;
    }

    /**
     * 公告一页数据
     */
    public static class YellowPagesAnnouncementDataBean {

        /** 公告列表 */
        private List<YellowPagesAnnouncementListBean> datalist;
        /** 是否还有下一页：1有 */
        private String nextDataList;

        /** 获取公告列表 */
        public List<YellowPagesAnnouncementListBean> getDatalist() {
            return datalist;
        }

        /** 获取是否还有下一页：1有 */
        public String getNextDataList() {
            // Held as text; "1".equals(getNextDataList()) avoids a NullPointerException when the
            // field is absent.
            return nextDataList;
        }
    }

    /**
     * 公告一条
     */
    public static class YellowPagesAnnouncementListBean {

        /** 公告id */
        private String id;
        /** 发布者id */
        private String uid;
        /** 标题 */
        private String title;
        /** 内容 */
        private String content;
        /** 类型：3开放日 */
        private String type;
        /** 时间（秒） */
        private String time;
        /** 是否已读 */
        private String readstatus;
        /** 图片 */
        private List<AttachBean> pic;
        /** 语音 */
        private List<AttachBean> voice;
        /** 报名人数 */
        private String applynum;
        /** 分类 */
        private String category;

        /** 获取公告id */
        public String getId() {
            return id;
        }

        /** 获取发布者id */
        public String getUid() {
            return uid;
        }

        /** 获取标题 */
        public String getTitle() {
            return title;
        }

        /** 获取内容 */
        public String getContent() {
            return content;
        }

        /** 获取类型：3开放日 */
        public String getType() {
            // The type is text, so the open-day case is tested with "3".equals(getType()), not a
            // numeric comparison.
            return type;
        }

        /** 获取时间（秒） */
        public String getTime() {
            // Seconds as text: "90" parses to 90 and becomes 90000 when multiplied by 1000L for a
            // millisecond value.
            return time;
        }

        /** 获取是否已读 */
        public String getReadstatus() {
            return readstatus;
        }

        /** 获取图片 */
        public List<AttachBean> getPic() {
            return pic;
        }

        /** 获取语音 */
        public List<AttachBean> getVoice() {
            // pic and voice are separate AttachBean lists, and either may be null when absent from
            // the source.
            return voice;
        }

        /** 获取报名人数 */
        public String getApplynum() {
            return applynum;
        }

        /** 获取分类 */
        public String getCategory() {
            return category;
        }
    }
}
