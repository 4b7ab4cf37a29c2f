/*
 * Holds a server reply of status, message and a list of week entries, each made of plain string
 * fields with ordinary getters and setters. No method converts or checks any value, so every field
 * keeps whatever string was set, or null.
 */
package cn.com.evrilor.baby.protocol;

import java.util.List;

public class CreateSynergyWeekListBean {

    private String status;
    private String msg;
    /**
     * Stays null until setData is called. getData returns this same list object, not a copy, so
     * changes a caller makes to it show up in the bean.
     */
    private List<CreateSynergyWeekDataBean> data;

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

    public List<CreateSynergyWeekDataBean> getData() {
        return data;
    }

    public void setData(List<CreateSynergyWeekDataBean> data) {
        this.data = data;
    }

    /**
     * Non-static inner class, so creating one directly in Java code needs an enclosing
     * CreateSynergyWeekListBean instance.
     */
    public class CreateSynergyWeekDataBean {

        private String id;
        private String weektime;
        private String semester;
        private String time;
        /**
         * These fields come in show and real pairs: showweek with realweek, showy with realy, and
         * nowweektime with realweektime. Each one has its own getter and setter.
         */
        private String showweek;
        private String realweek;
        private String showy;
        private String realy;
        private String nowweektime;
        private String realweektime;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getWeektime() {
            return weektime;
        }

        public void setWeektime(String weektime) {
            this.weektime = weektime;
        }

        public String getSemester() {
            return semester;
        }

        public void setSemester(String semester) {
            this.semester = semester;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public String getShowweek() {
            return showweek;
        }

        public void setShowweek(String showweek) {
            this.showweek = showweek;
        }

        public String getRealweek() {
            return realweek;
        }

        public void setRealweek(String realweek) {
            this.realweek = realweek;
        }

        public String getShowy() {
            return showy;
        }

        public void setShowy(String showy) {
            this.showy = showy;
        }

        public String getRealy() {
            return realy;
        }

        public void setRealy(String realy) {
            this.realy = realy;
        }

        /**
         * From here to the end, the getters return the stored field unchanged. In
         * BindinginformationDataBean, by contrast, most getters pass their field through
         * Utils.stringIsEmpty first.
         */
        public String getNowweektime() {
            return nowweektime;
        }

        public void setNowweektime(String nowweektime) {
            this.nowweektime = nowweektime;
        }

        public String getRealweektime() {
            return realweektime;
        }

        public void setRealweektime(String realweektime) {
            this.realweektime = realweektime;
        }
    }
}
