/*
 * Holds the reply for the user's own reviews: status and msg at the top, then a data section with
 * a paging marker and a list of review rows. The nested classes are inner (non-static), so
 * building one in code needs an enclosing instance, as in outer.new MyEvaluationDataBean(). Every
 * value is held as text.
 */
package cn.com.evrilor.loveplay.protocol;

import java.util.List;

/**
 * 我的评论
 */
public class MyEvaluationBean {

    /**
     * Kept as a String; BaseModel.filterStatus takes status in this form and parses it itself.
     */
    private String status;
    private String msg;
    private MyEvaluationDataBean data;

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

    public MyEvaluationDataBean getData() {
        return data;
    }

    public void setData(MyEvaluationDataBean data) {
        this.data = data;
    }

    public class MyEvaluationDataBean {

        private String nextDataList;
        /**
         * May be null when the reply has no datalist, since no default list is set here.
         */
        private List<MyEvaluationListBean> datalist;

        public List<MyEvaluationListBean> getDatalist() {
            return datalist;
        }

        public void setDatalist(List<MyEvaluationListBean> datalist) {
            this.datalist = datalist;
        }

        public String getNextDataList() {
            return nextDataList;
        }

        public void setNextDataList(String nextDataList) {
            this.nextDataList = nextDataList;
        }

        /**
         * One review row. Field names keep their underscore form, because a reflective JSON mapper
         * like the Gson used in WhereToDetailModel matches keys to field names, so renaming a
         * field stops it from being filled.
         */
        public class MyEvaluationListBean {
            private String comment_id;
            /**
             * Rank and time are text too, so any numeric or date handling is left to the reader.
             */
            private String comment_rank;
            private String content;
            private String id_value;
            private String cmt_name;
            private String cmt_thumb;
            private String add_time;
            private String goods_attr;

            public String getComment_id() {
                return comment_id;
            }

            public void setComment_id(String comment_id) {
                this.comment_id = comment_id;
            }

            public String getComment_rank() {
                return comment_rank;
            }

            public void setComment_rank(String comment_rank) {
                this.comment_rank = comment_rank;
            }

            public String getContent() {
                return content;
            }

            public void setContent(String content) {
                this.content = content;
            }

            public String getId_value() {
                return id_value;
            }

            public void setId_value(String id_value) {
                this.id_value = id_value;
            }

            public String getCmt_name() {
                return cmt_name;
            }

            public void setCmt_name(String cmt_name) {
                this.cmt_name = cmt_name;
            }

            public String getCmt_thumb() {
                return cmt_thumb;
            }

            public void setCmt_thumb(String cmt_thumb) {
                this.cmt_thumb = cmt_thumb;
            }

            public String getAdd_time() {
                return add_time;
            }

            public void setAdd_time(String add_time) {
                this.add_time = add_time;
            }

            public String getGoods_attr() {
                return goods_attr;
            }

            public void setGoods_attr(String goods_attr) {
                this.goods_attr = goods_attr;
            }
        }
    }
}
