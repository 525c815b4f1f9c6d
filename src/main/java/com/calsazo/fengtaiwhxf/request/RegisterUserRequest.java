/*
 * Builds the parameters for a user-registration call. The constructor hands the endpoint to
 * BaseRequest and adds the user name, an MD5 digest of the password and the nickname as name/value
 * pairs. addBasicParameters adds the device and app fields, and BaseRequest decides when it runs.
 */
package com.calsazo.fengtaiwhxf.request;

import android.content.Context;

import com.calsazo.fengtaiwhxf.utils.Utils;

import org.apache.http.message.BasicNameValuePair;

public class RegisterUserRequest extends BaseRequest {

	public RegisterUserRequest(Context context, String userName, String password, String userNickname) {
		super(context, "http://api.example/index.php/api/index/registerUser");
		
		// The digest goes into the pairs in place of the typed password, and SetPasswordRequest
		// hashes the same way, so both calls send the same form for one password.
		String passwordMD5 = Utils.MD5(password);
		addNameValuePair(new BasicNameValuePair("userName", userName));
		addNameValuePair(new BasicNameValuePair("password", passwordMD5));
		addNameValuePair(new BasicNameValuePair("userNickname", userNickname));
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
