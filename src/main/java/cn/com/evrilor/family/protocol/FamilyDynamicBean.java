/*
 * Models a family activity-feed reply as three nested layers: a status and message at the top, a
 * data block with a paging marker and a list of entries, and entries carrying text, voice and
 * attachment details plus counts. The two inner classes are non-static, so a data block can only
 * be created through an existing FamilyDynamicBean and an entry only through an existing data
 * block. Most entry getters return their field passed through Utils.stringIsEmpty rather than the
 * raw value.
 */
package cn.com.evrilor.family.protocol;

import cn.com.evrilor.utils.Utils;

import java.util.List;

/**
 * 家人动态列表
 */
public class FamilyDynamicBean {
    private String status;
    private String msg;
    /**
     * data stays null until setData is called, so callers must check it before reading the list.
     */
    private FamilyDynamicDataBean data;

    public String getStatus() {
        return status;
    }
    public void setStatus(String status) {
        this.status = status;
    }
    public String getMsg() {
        return msg;
    }
    public void setMsg(String msg) {
        this.msg = msg;
    }

    public FamilyDynamicDataBean getData() {
        return data;
    }
    public void setData(FamilyDynamicDataBean data) {
        this.data = data;
    }

    public class FamilyDynamicDataBean{
        /**
         * The paging marker is a String; this class neither interprets nor changes it.
         */
        private String nextDataList;
        /**
         * The list reference is stored as given and is null until set.
         */
        private List<FamilyDynamicListBean> datalist;

        public String getNextDataList() {
            return nextDataList;
        }
        public void setNextDataList(String nextDataList) {
            this.nextDataList = nextDataList;
        }
        public List<FamilyDynamicListBean> getDatalist() {
            return datalist;
        }
        public void setDatalist(List<FamilyDynamicListBean> datalist) {
            this.datalist = datalist;
        }

        public class FamilyDynamicListBean{
            private String id;//主键
            private String content;//内容
            private String uname;//用户名
            private String time;//时间
            private String praise;//赞数
            private String comments;//评论数
            private String ispraise;//是否赞过
            private String attachment;//附件
            private String uid;
            private String second;//语音秒数
            private String voice;//语音路径
            /**
             * getIspraise and getId return their field directly, while the other entry getters
             * route through Utils.stringIsEmpty, so only these two are certain to hand back
             * exactly what was stored, including null.
             */
            public String getIspraise() {
                return ispraise;
            }
            public void setIspraise(String ispraise) {
                this.ispraise = ispraise;
            }
            public String getUid() {
                // The setter stores the raw value but this getter returns
                // Utils.stringIsEmpty(uid), so the value read back equals the one set only when
                // that helper returns its argument unchanged.
                return Utils.stringIsEmpty(uid);
            }
            public void setUid(String uid) {
                this.uid = uid;
            }

            public String getId() {
                return id;
            }
            public void setId(String id) {
                this.id = id;
            }
            public String getContent() {
                return Utils.stringIsEmpty(content);
            }
            public void setContent(String content) {
                this.content = content;
            }
            public String getUname() {
                return Utils.stringIsEmpty(uname);
            }
            public void setUname(String uname) {
                this.uname = uname;
            }
            public String getTime() {
                return Utils.stringIsEmpty(time);
            }
            public void setTime(String time) {
                this.time = time;
            }
            public String getPraise() {
                return Utils.stringIsEmpty(praise);
            }
            public void setPraise(String praise) {
                this.praise = praise;
            }
            public String getComments() {
                return Utils.stringIsEmpty(comments);
            }
            public void setComments(String comments) {
                this.comments = comments;
            }
            public String getAttachment() {
                return Utils.stringIsEmpty(attachment);
            }
            public void setAttachment(String attachment) {
                this.attachment = attachment;
            }
            public String getSecond() {
                return Utils.stringIsEmpty(second);
            }
            public void setSecond(String second) {
                this.second = second;
            }
            public String getVoice() {
                return Utils.stringIsEmpty(voice);
            }
            public void setVoice(String voice) {
                this.voice = voice;
            }
        }
    }
}
