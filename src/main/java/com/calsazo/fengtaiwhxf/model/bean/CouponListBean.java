package com.calsazo.fengtaiwhxf.model.bean;

/**
 * One coupon as the coupon lists give it, read by Gson. num is how many are left.
 */
public class CouponListBean {
	private String id;
	private String name;
	private String head_image;
	private String start_time;
	private String end_time;
	private int num;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getHead_image() {
		return head_image;
	}

	public String getStart_time() {
		return start_time;
	}

	public String getEnd_time() {
		return end_time;
	}

	public int getNum() {
		return num;
	}
}
