/*
 * Plain data holder shaped like a coupon-list response: a top-level error_code and error_message
 * plus a nested DataBean. DataBean keeps unused, used and expired coupons in three separate lists,
 * each paired with its own flag. Nothing here parses or validates; getters and setters only store
 * and return values, and every field stays 0 or null until set.
 */
package com.calsazo.fengtaiwhxf.model;

import com.calsazo.fengtaiwhxf.model.bean.CouponListBean;

import java.util.List;

public class MyCouponListModel {

    /**
     * getData returns null until setData is called, so the nested lists cannot be reached before
     * that.
     */
    private DataBean data;
    private int error_code;
    private String error_message;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public int getError_code() {
        return error_code;
    }

    public void setError_code(int error_code) {
        this.error_code = error_code;
    }

    public String getError_message() {
        return error_message;
    }

    public void setError_message(String error_message) {
        this.error_message = error_message;
    }

    /**
     * Groups the three coupon states, each as a flag plus a list set independently, so one list
     * may be null while another is filled.
     */
    public static class DataBean {

        /**
         * Each flag defaults to 0 when its setter is never called.
         */
        private int unUsedNextFlg;
        private int usedNextFlg;
        private int expiredNextFlg;
        /**
         * Lists are stored by reference as given to the setters, with no copy made here.
         */
        private List<CouponListBean> unUsedCouponList;
        private List<CouponListBean> usedCouponList;
        private List<CouponListBean> expiredCouponList;

        public int getUnUsedNextFlg() {
            return unUsedNextFlg;
        }

        public void setUnUsedNextFlg(int unUsedNextFlg) {
            this.unUsedNextFlg = unUsedNextFlg;
        }

        public int getUsedNextFlg() {
            return usedNextFlg;
        }

        public void setUsedNextFlg(int usedNextFlg) {
            this.usedNextFlg = usedNextFlg;
        }

        public int getExpiredNextFlg() {
            return expiredNextFlg;
        }

        public void setExpiredNextFlg(int expiredNextFlg) {
            this.expiredNextFlg = expiredNextFlg;
        }

        public List<CouponListBean> getUnUsedCouponList() {
            return unUsedCouponList;
        }

        public void setUnUsedCouponList(List<CouponListBean> unUsedCouponList) {
            this.unUsedCouponList = unUsedCouponList;
        }

        public List<CouponListBean> getUsedCouponList() {
            return usedCouponList;
        }

        public void setUsedCouponList(List<CouponListBean> usedCouponList) {
            this.usedCouponList = usedCouponList;
        }

        public List<CouponListBean> getExpiredCouponList() {
            return expiredCouponList;
        }

        public void setExpiredCouponList(List<CouponListBean> expiredCouponList) {
            this.expiredCouponList = expiredCouponList;
        }
    }
}
