/*
 * Models a response made of a status string, a message and a data payload, nested three levels
 * deep. The payload holds a server time, a paging marker and a list of entries. Each entry carries
 * identifier and text fields plus three lists of AttachBean for pic, voice and video. Every class
 * only stores and returns values. No field is checked, defaulted or converted, so any of them
 * stays null until its setter is called.
 */
package cn.com.evrilor.baby_kindergarten.protocol;

import cn.com.evrilor.protocol.AttachBean;

import java.util.List;

public class DynamicKinderGartenBean {


    /**
     * Status and message are kept as raw strings; nothing in this class reads or interprets them.
     */
    private String status;
    private String msg;
    private DynamicKinderGartenDataBean data;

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

    public DynamicKinderGartenDataBean getData() {
        return data;
    }

    public void setData(DynamicKinderGartenDataBean data) {
        this.data = data;
    }

    /**
     * Declared as a non-static inner class, so each instance keeps a reference to an enclosing
     * DynamicKinderGartenBean and can only be created through one, for example outer.new
     * DynamicKinderGartenDataBean().
     */
    public class DynamicKinderGartenDataBean {


        private String servertime;
        private List<DynamicKinderGartenDataListBean> datalist;

        /**
         * Reads nextDataList, whose field is declared further down after the accessors; where the
         * field sits has no effect on behaviour.
         */
        public String getNextDataList() {
            return nextDataList;
        }

        public void setNextDataList(String nextDataList) {
            this.nextDataList = nextDataList;
        }

        public String getServertime() {
            return servertime;
        }

        public void setServertime(String servertime) {
            this.servertime = servertime;
        }

        public List<DynamicKinderGartenDataListBean> getDatalist() {
            return datalist;
        }

        public void setDatalist(List<DynamicKinderGartenDataListBean> datalist) {
            this.datalist = datalist;
        }

        /**
         * Paging marker held as a string; it is null until setNextDataList is called.
         */
        private String nextDataList;

        /**
         * Also a non-static inner class, nested inside the payload class. Creating an entry
         * therefore needs a DynamicKinderGartenDataBean instance, which in turn needs an outer
         * bean.
         */
        public class DynamicKinderGartenDataListBean {


            /**
             * Every identifier is kept as a String, so callers compare them with equals and
             * convert them themselves if they need numbers.
             */
            private String id;
            private String uid;
            private String nurseryid;
            private String groupid;
            private String scopeid;
            private String trendstype;
            private String uname;
            private String sname;
            private String content;
            /**
             * isinto and readstatus are strings too; no boolean or enum conversion happens here.
             */
            private String isinto;
            private String time;
            private String classid;
            private String readstatus;
            /**
             * The three attachment lists are stored and returned as the same list objects. Changes
             * a caller makes to a returned list therefore show up in this entry.
             */
            private List<AttachBean> pic;
            private List<AttachBean> voice;
            private List<AttachBean> video;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getUid() {
                return uid;
            }

            public void setUid(String uid) {
                this.uid = uid;
            }

            public String getNurseryid() {
                return nurseryid;
            }

            public void setNurseryid(String nurseryid) {
                this.nurseryid = nurseryid;
            }

            public String getGroupid() {
                return groupid;
            }

            public void setGroupid(String groupid) {
                this.groupid = groupid;
            }

            public String getTrendstype() {
                return trendstype;
            }

            public void setTrendstype(String trendstype) {
                this.trendstype = trendstype;
            }

            public String getUname() {
                return uname;
            }

            public void setUname(String uname) {
                this.uname = uname;
            }

            public String getSname() {
                return sname;
            }

            public void setSname(String sname) {
                this.sname = sname;
            }

            public String getContent() {
                return content;
            }

            public void setContent(String content) {
                this.content = content;
            }

            public String getIsinto() {
                return isinto;
            }

            public void setIsinto(String isinto) {
                this.isinto = isinto;
            }

            public String getTime() {
                return time;
            }

            public void setTime(String time) {
                this.time = time;
            }

            public String getScopeid() {
                return scopeid;
            }

            public void setScopeid(String scopeid) {
                this.scopeid = scopeid;
            }

            public String getClassid() {
                return classid;
            }

            public void setClassid(String classid) {
                this.classid = classid;
            }

            public String getReadstatus() {
                return readstatus;
            }

            public void setReadstatus(String readstatus) {
                this.readstatus = readstatus;
            }

            public List<AttachBean> getPic() {
                return pic;
            }

            public void setPic(List<AttachBean> pic) {
                this.pic = pic;
            }

            public List<AttachBean> getVoice() {
                return voice;
            }

            public void setVoice(List<AttachBean> voice) {
                this.voice = voice;
            }

            public List<AttachBean> getVideo() {
                return video;
            }

            public void setVideo(List<AttachBean> video) {
                this.video = video;
            }

        }
    }
}
