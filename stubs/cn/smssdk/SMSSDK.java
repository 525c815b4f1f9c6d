/*
 * Stand-in for the SMS verification service (SMSSDK). There is no SMS here: getVerificationCode
 * makes a random code for the phone and writes it to the log under the tag "SMSSDK";
 * submitVerificationCode accepts only the last code made for that phone.
 */
package cn.smssdk;

import android.util.Log;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SMSSDK {
	public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;
	public static final int EVENT_GET_VERIFICATION_CODE = 2;
	public static final int RESULT_COMPLETE = -1;
	public static final int RESULT_ERROR = 0;

	private static final List<EventHandler> handlers = new ArrayList<EventHandler>();
	private static final Map<String, String> codes = new HashMap<String, String>();
	private static final SecureRandom random = new SecureRandom();

	public static void registerEventHandler(EventHandler handler) {
		handlers.add(handler);
	}

	public static void unregisterAllEventHandler() {
		handlers.clear();
	}

	public static void getVerificationCode(String country, String phone) {
		String code = String.format("%04d", random.nextInt(10000));
		codes.put(country + phone, code);
		Log.i("SMSSDK", "verification code for +" + country + " " + phone + ": " + code);
		notify(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, null);
	}

	public static void submitVerificationCode(String country, String phone, String code) {
		if (code != null && code.equals(codes.get(country + phone))) {
			notify(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, phone);
		} else {
			notify(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR, new Throwable("wrong verification code"));
		}
	}

	private static void notify(int event, int result, Object data) {
		for (EventHandler handler : new ArrayList<EventHandler>(handlers)) {
			handler.afterEvent(event, result, data);
		}
	}
}
