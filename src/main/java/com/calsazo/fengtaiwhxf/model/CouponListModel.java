package com.calsazo.fengtaiwhxf.model;

import com.calsazo.fengtaiwhxf.model.bean.CouponListBean;

import java.util.List;

/**
 * Plain holder mirroring the coupon-list response, read by Gson like MyCouponListModel.
 */
public class CouponListModel {

    private DataBean data;
    private int error_code;
    private String error_message;

    public DataBean getData() {
        return data;
    }

    public int getError_code() {
        return error_code;
    }

    public String getError_message() {
        return error_message;
    }

    public static class DataBean {

        private int nextFlg;
        private List<CouponListBean> couponList;

        public int getNextFlg() {
            return nextFlg;
        }

        public List<CouponListBean> getCouponList() {
            return couponList;
        }
    }
}
