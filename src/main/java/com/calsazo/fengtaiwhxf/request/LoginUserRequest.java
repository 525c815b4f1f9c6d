/*
 * Builds a loginUser request that carries a user name and a password transformed by Utils.MD5,
 * after the shared device parameters.
 */
package com.calsazo.fengtaiwhxf.request;

import android.content.Context;

import com.calsazo.fengtaiwhxf.utils.Utils;

import org.apache.http.message.BasicNameValuePair;

public class LoginUserRequest extends BaseRequest {

	public LoginUserRequest(Context ctx, String userName ,String password) {
		super(ctx, "http://portal.example/index.php/api/index/loginUser");
		
		// The raw password never enters the list; only the value from Utils.MD5 is sent under the
		// "password" name.
		String newPassword = Utils.MD5(password);
		
		addNameValuePair(new BasicNameValuePair("userName", userName));
		addNameValuePair(new BasicNameValuePair("password", newPassword));
	}
	/**
	 * Runs during super(), before the password is processed.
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
