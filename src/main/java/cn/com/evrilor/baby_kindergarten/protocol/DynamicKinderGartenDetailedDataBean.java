/*
 * Holds one activity's type, text and time, plus its picture and voice lists as AttachBean items,
 * readable only through getters.
 */
package cn.com.evrilor.baby_kindergarten.protocol;

import cn.com.evrilor.protocol.AttachBean;
import java.util.List;

/**
 * 宝宝动态详情
 */
public class DynamicKinderGartenDetailedDataBean {

    /** 动态id */
    private String id;
    /** 动态类型 */
    private String trendstype;
    /** 内容 */
    private String content;
    /** 时间（秒） */
    private String time;
    /** 图片 */
    private List<AttachBean> pic;
    /** 语音 */
    private List<AttachBean> voice;

    /** 获取动态类型 */
    public String getTrendstype() {
        return trendstype;
    }

    /** 获取内容 */
    public String getContent() {
        return content;
    }

    /** 获取时间（秒） */
    public String getTime() {
        // Time is whole seconds as text, so multiply the parsed value by 1000 before using it as
        // Java milliseconds; for example "60" becomes 60000.
        return time;
    }

    /** 获取图片 */
    public List<AttachBean> getPic() {
        return pic;
    }

    /** 获取语音 */
    public List<AttachBean> getVoice() {
        return voice;
    }
}
