/*
 * Holds a server reply made of a status, a message and one nested record of binding details. The
 * outer getters return their fields unchanged. Most getters in the nested record pass the stored
 * field through Utils.stringIsEmpty and return that helper's result, while the telephone getter
 * returns its field as stored.
 */
package cn.com.evrilor.baby.protocol;

import cn.com.evrilor.utils.Utils;

public class BindinginformationBean {

    private String status;
    private String msg;
    private BindinginformationDataBean data;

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

    public BindinginformationDataBean getData() {
        return data;
    }

    public void setData(BindinginformationDataBean data) {
        this.data = data;
    }

    /**
     * Non-static inner class, so creating one directly in Java code needs an enclosing instance,
     * as in outer.new BindinginformationDataBean().
     */
    public class BindinginformationDataBean {

        private String bindname;
        private String status;
        private String nurseryname;
        private String birth;
        private String gender;
        private String mobile;
        private String relation;

        /**
         * The telephone getter and setter come before the field they use, and unlike the other
         * getters here they skip Utils.stringIsEmpty.
         */
        public String getTelephone() {
            return telephone;
        }

        public void setTelephone(String telephone) {
            this.telephone = telephone;
        }

        private String telephone;
        public String getBindname() {
            // Returns Utils.stringIsEmpty(bindname), so a caller gets that helper's result for the
            // stored value, which need not be exactly what setBindname was given.
            return Utils.stringIsEmpty(bindname);
        }

        public void setBindname(String bindname) {
            this.bindname = bindname;
        }

        public String getStatus() {
            // This inner status passes through the helper, while the outer getStatus returns its
            // field as stored.
            return Utils.stringIsEmpty(status);
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getNurseryname() {
            return Utils.stringIsEmpty(nurseryname);
        }

        public void setNurseryname(String nurseryname) {
            this.nurseryname = nurseryname;
        }

        public String getBirth() {
            return Utils.stringIsEmpty(birth);
        }

        public void setBirth(String birth) {
            this.birth = birth;
        }

        public String getGender() {
            return Utils.stringIsEmpty(gender);
        }

        public void setGender(String gender) {
            this.gender = gender;
        }

        public String getMobile() {
            return Utils.stringIsEmpty(mobile);
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public String getRelation() {
            return Utils.stringIsEmpty(relation);
        }

        public void setRelation(String relation) {
            this.relation = relation;
        }
    }
}
