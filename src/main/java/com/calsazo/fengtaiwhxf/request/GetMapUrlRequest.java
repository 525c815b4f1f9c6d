/*
 * Builds a getMapUrl request that sends nothing beyond the shared device parameters.
 */
package com.calsazo.fengtaiwhxf.request;

import android.content.Context;

import com.calsazo.fengtaiwhxf.utils.Utils;

import org.apache.http.message.BasicNameValuePair;

public class GetMapUrlRequest extends BaseRequest {

	/**
	 * With no extra pairs, the five pairs from addBasicParameters make up the whole body or query
	 * string.
	 */
	public GetMapUrlRequest(Context ctx) {
		super(ctx, "http://portal.example/index.php/api/index/getMapUrl");
	}
	/**
	 * Runs during the superclass constructor.
	 */
	@Override
	public void addBasicParameters(Context ctx) {
		addNameValuePair(new BasicNameValuePair("sysType", Utils.getOS()));
		addNameValuePair(new BasicNameValuePair("appVersion", Utils.getAppVersion(ctx)));
		addNameValuePair(new BasicNameValuePair("sysVersion", Utils.getSYSVersion()));
		addNameValuePair(new BasicNameValuePair("UUID", Utils.getUUID(ctx)));
		addNameValuePair(new BasicNameValuePair("deviceToken", Utils.getDeviceToken(ctx)));
	}


}
