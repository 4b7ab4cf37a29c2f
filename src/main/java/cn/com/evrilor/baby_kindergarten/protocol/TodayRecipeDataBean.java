/*
 * Pairs an ExDataBean of week and semester strings with a TodayRecipeListBean, each reached
 * through a getter and setter; nothing is computed or validated.
 */
package cn.com.evrilor.baby_kindergarten.protocol;

public class TodayRecipeDataBean {



    private ExDataBean extenddata;
    private TodayRecipeListBean list;

    public ExDataBean getExtenddata() {
        return extenddata;
    }

    public void setExtenddata(ExDataBean extenddata) {
        this.extenddata = extenddata;
    }

    public TodayRecipeListBean getList() {
        return list;
    }

    public void setList(TodayRecipeListBean list) {
        this.list = list;
    }

    /**
     * Non-static inner class, so an instance keeps a reference to its enclosing
     * TodayRecipeDataBean and must be created through one, for example outer.new ExDataBean().
     */
    public class ExDataBean {


        /**
         * All five values are strings, stored and returned unchanged.
         */
        private String weektime;
        private String weekday;
        private String showweek;
        private String showy;
        private String semester;

        public String getWeektime() {
            return weektime;
        }

        public void setWeektime(String weektime) {
            this.weektime = weektime;
        }

        public String getWeekday() {
            return weekday;
        }

        public void setWeekday(String weekday) {
            this.weekday = weekday;
        }

        public String getShowweek() {
            return showweek;
        }

        public void setShowweek(String showweek) {
            this.showweek = showweek;
        }

        public String getShowy() {
            return showy;
        }

        public void setShowy(String showy) {
            this.showy = showy;
        }

        public String getSemester() {
            return semester;
        }

        public void setSemester(String semester) {
            this.semester = semester;
        }
    }
}
