package com.calsazo.fengtaiwhxf.model;

import java.util.List;

/**
 * Plain holder mirroring the coupon-detail response, read by Gson. The flags and the code are the
 * logged-in user's: 0 and "" when the coupon is not received.
 */
public class CouponInfoModel {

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

        private CouponBean coupon;

        public CouponBean getCoupon() {
            return coupon;
        }

        public static class CouponBean {

            private String name;
            private String content;
            private String start_time;
            private String end_time;
            private String method;
            private String addr;
            private String coupon_code;
            private int is_received;
            private int is_used;
            private int is_expired;
            private List<String> images;

            public String getName() {
                return name;
            }

            public String getContent() {
                return content;
            }

            public String getStart_time() {
                return start_time;
            }

            public String getEnd_time() {
                return end_time;
            }

            public String getMethod() {
                return method;
            }

            public String getAddr() {
                return addr;
            }

            public String getCoupon_code() {
                return coupon_code;
            }

            public int getIs_received() {
                return is_received;
            }

            public int getIs_used() {
                return is_used;
            }

            public int getIs_expired() {
                return is_expired;
            }

            public List<String> getImages() {
                return images;
            }
        }
    }
}
