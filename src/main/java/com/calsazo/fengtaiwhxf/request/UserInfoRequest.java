/*
 * Builds the parameters for fetching a user's profile. The only call-specific pair is the user id,
 * added after the endpoint is given to BaseRequest. addBasicParameters adds the device fields that
 * every request here carries.
 */
package com.calsazo.fengtaiwhxf.request;

import android.content.Context;

import com.calsazo.fengtaiwhxf.utils.Utils;

import org.apache.http.message.BasicNameValuePair;

public class UserInfoRequest extends BaseRequest {

	public UserInfoRequest(Context context, String userId) {
		super(context, "http://api.example/index.php/api/index/getUserInfo");
		
		addNameValuePair(new BasicNameValuePair("userId", userId));
	}
	
	@Override
	public void addBasicParameters(Context context) {
		// add basic information
		addNameValuePair(new BasicNameValuePair("sysType", Utils.getOS()));
		addNameValuePair(new BasicNameValuePair("appVersion", Utils.getAppVersion(context)));
		addNameValuePair(new BasicNameValuePair("sysVersion", Utils.getSYSVersion()));
		addNameValuePair(new BasicNameValuePair("UUID", Utils.getUUID(context)));
		addNameValuePair(new BasicNameValuePair("deviceToken", Utils.getDeviceToken(context)));
	}
	
}
