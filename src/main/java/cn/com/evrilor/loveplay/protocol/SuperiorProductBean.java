/*
 * Holds the reply for the featured product listing: status, msg and a data section in three parts.
 * The parts are topics, a paged block with nextDataList and datalist; found, a plain list of the
 * same item type; and cates, the product categories. All nested classes are inner, so creating one
 * in code needs an enclosing instance.
 */
package cn.com.evrilor.loveplay.protocol;

import java.util.List;

public class SuperiorProductBean {

    private String status;
    private String msg;
    private SuperiorProductDataBean data;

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

    public SuperiorProductDataBean getData() {
        return data;
    }

    public void setData(SuperiorProductDataBean data) {
        this.data = data;
    }

    public class SuperiorProductDataBean {
        /**
         * Unlike found, this wraps its list with a paging marker.
         */
        private SuperiorProductTopicsDataBean topics;
        /**
         * Same element type as topics.datalist, but without paging.
         */
        private List<SuperiorProductTopicsBean> found;
        /**
         * No default value, so this is null when the reply has no categories.
         */
        private List<SuperiorProductCatesBean> cates;

        public List<SuperiorProductCatesBean> getCates() {
            return cates;
        }

        public void setCates(List<SuperiorProductCatesBean> cates) {
            this.cates = cates;
        }

        public SuperiorProductTopicsDataBean getTopics() {
            return topics;
        }

        public void setTopics(SuperiorProductTopicsDataBean topics) {
            this.topics = topics;
        }

        public List<SuperiorProductTopicsBean> getFound() {
            return found;
        }

        public void setFound(List<SuperiorProductTopicsBean> found) {
            this.found = found;
        }

        public class SuperiorProductTopicsDataBean {
            private String nextDataList;
            private List<SuperiorProductTopicsBean> datalist;

            public List<SuperiorProductTopicsBean> getDatalist() {
                return datalist;
            }

            public void setDatalist(List<SuperiorProductTopicsBean> datalist) {
                this.datalist = datalist;
            }

            public String getNextDataList() {
                return nextDataList;
            }

            public void setNextDataList(String nextDataList) {
                this.nextDataList = nextDataList;
            }
        }

        /**
         * The sample above shows id as a number, while the field holds it as a String.
         */
        public class SuperiorProductCatesBean {
            /*{
            "id": 1,--反回数据id
            "catname": "1",--产品类别名称
            }*/
            private String id;
            private String catname;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getCatname() {
                return catname;
            }

            public void setCatname(String catname) {
                this.catname = catname;
            }
        }


    }
}
