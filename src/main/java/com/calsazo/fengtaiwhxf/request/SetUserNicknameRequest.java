/*
 * Builds the parameters for changing a nickname. The user is named by id here rather than by user
 * name. The new nickname goes under the same "userNickname" key that registration uses. The shared
 * device fields come from addBasicParameters.
 */
package com.calsazo.fengtaiwhxf.request;

import android.content.Context;

import com.calsazo.fengtaiwhxf.utils.Utils;

import org.apache.http.message.BasicNameValuePair;

public class SetUserNicknameRequest extends BaseRequest {

	public SetUserNicknameRequest(Context context, String userId, String nickname) {
		super(context, "http://api.example/index.php/api/index/setUserNickname");

		// The caller must pass the id string as received; no conversion or check is done here.
		addNameValuePair(new BasicNameValuePair("userId", userId));
		addNameValuePair(new BasicNameValuePair("userNickname", nickname));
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
