/*
 * Builds a getMyCouponList request for one user, carrying a separate page number for each of three
 * coupon lists, after the shared device parameters.
 */
package com.calsazo.fengtaiwhxf.request;

import android.content.Context;

import com.calsazo.fengtaiwhxf.utils.Utils;

import org.apache.http.message.BasicNameValuePair;

public class GetMyCouponListRequest extends BaseRequest {

	/**
	 * The three page numbers are independent and are sent as text, so (1, 2, 1) becomes
	 * unUsedPageNum=1, usedPageNum=2 and expiredPageNum=1, in that order after userId.
	 */
	public GetMyCouponListRequest(Context ctx, String userId , int unUsedPageNum ,int usedPageNum , int expiredPageNum) {
		super(ctx, "http://portal.example/index.php/api/index/getMyCouponList");
		addNameValuePair(new BasicNameValuePair("userId", userId));
		addNameValuePair(new BasicNameValuePair("unUsedPageNum", unUsedPageNum+""));
		addNameValuePair(new BasicNameValuePair("usedPageNum", usedPageNum+""));
		addNameValuePair(new BasicNameValuePair("expiredPageNum", expiredPageNum+""));
	}
	@Override
	public void addBasicParameters(Context ctx) {
		addNameValuePair(new BasicNameValuePair("sysType", Utils.getOS()));
		addNameValuePair(new BasicNameValuePair("appVersion", Utils.getAppVersion(ctx)));
		addNameValuePair(new BasicNameValuePair("sysVersion", Utils.getSYSVersion()));
		addNameValuePair(new BasicNameValuePair("UUID", Utils.getUUID(ctx)));
		addNameValuePair(new BasicNameValuePair("deviceToken", Utils.getDeviceToken(ctx)));
	}


}
