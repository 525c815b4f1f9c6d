/*
 * Phone-number and SMS-code step shared by the forgot-password flow and, when the "register" extra
 * is true, by registration. Tapping the code button checks for exactly 11 characters. It then asks
 * the server through CheckUserRequest whether the number is registered. Only when that state fits
 * the mode does it request an SMS code from SMSSDK. SDK results are posted to handler, which
 * starts the resend countdown or, after a successful code submission, opens EditLoginDataActivity
 * or SetPasswordActivity with the number.
 */
package com.calsazo.fengtaiwhxf.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.calsazo.fengtaiwhxf.R;
import com.calsazo.fengtaiwhxf.mainpage.BaseActivity;
import com.calsazo.fengtaiwhxf.request.CheckUserRequest;
import com.calsazo.fengtaiwhxf.request.WebApi;
import com.calsazo.fengtaiwhxf.view.GrobleProgress;

import org.apache.http.client.methods.HttpRequestBase;
import org.json.JSONObject;

/**
 * 忘记密码（输入手机号和验证码）
 */
public class ForgetPasswordActivity extends BaseActivity {
	EditText forgetpassword_tel, forgetpassword_codeedit;
	RelativeLayout forgetpassword_code;
	TextView forgetpassword_codetxt;
	LinearLayout linear;
	/**
	 * Blocks a second existence check while one is pending; both listener callbacks clear it.
	 */
	private boolean submitLock = false;
	/**
	 * Resend countdown, started only when the SDK reports that a code was sent.
	 */
	private TimeCount time;
	// 由登录界面的注册入口打开时为true：验证未注册的手机号后进入注册
	private boolean register = false;

	// 填写从短信SDK后台申请到的APPKEY
	private static String APPKEY = "YOUR_SMSSDK_APPKEY";

	// 填写从短信SDK后台申请到的APPSECRET
	private static String APPSECRET = "YOUR_SMSSDK_APPSECRET";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgetpassword);

		forgetpassword_codeedit = (EditText) findViewById(R.id.forgetpassword_codeedit);
		forgetpassword_tel = (EditText) findViewById(R.id.forgetpassword_tel);
		forgetpassword_codetxt = (TextView) findViewById(R.id.forgetpassword_codetxt);
		forgetpassword_code = (RelativeLayout) findViewById(R.id.forgetpassword_code);
		linear = (LinearLayout) findViewById(R.id.linear);
		// 120000 ms in total with a 1000 ms tick, giving a 120-second resend lock.
		time = new TimeCount(120000, 1000);// 构造CountDownTimer对象
		// Read before init so that the handler and the existence check already see the right mode.
		register = getIntent().getBooleanExtra("register", false);
		if (register) {
			((TextView) findViewById(R.id.forgetpassword_title)).setText("注册");
		}

		init();
	}

	private void init() {

		// 初始化短信SDK
		SMSSDK.registerEventHandler(new EventHandler() {
			@Override
			public void afterEvent(int event, int result, Object data) {
				Message msg = new Message();
				msg.arg1 = event;
				msg.arg2 = result;
				msg.obj = data;
				handler.sendMessage(msg);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 销魂短信SDK前，注销回调接口
		SMSSDK.unregisterAllEventHandler();
		time.cancel();
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int event = msg.arg1;
			int result = msg.arg2;
			Object data = msg.obj;
			Log.e("event", "event=" + event);
			// A successful code submission opens the next screen, and a successful code request
			// starts the countdown; any non-complete result casts data to Throwable and shows the
			// wrong-code toast, whichever event it was.
			if (result == SMSSDK.RESULT_COMPLETE) {// 操作成功
				if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {// 提交验证码成功

					Intent intent = new Intent(ForgetPasswordActivity.this,
							register ? EditLoginDataActivity.class : SetPasswordActivity.class);
					intent.putExtra("tel", forgetpassword_tel.getText()
							.toString());// 将该手机号传递到输入密码界面
					startActivity(intent);
					// RESULT_OK tells the opening activity that verification passed before this
					// screen closes.
					ForgetPasswordActivity.this.setResult(RESULT_OK);
					finish();
				} else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {// 获取验证码成功
					Toast.makeText(getApplicationContext(), "验证码已经发送",
							Toast.LENGTH_SHORT).show();
					time.start();
				}
			} else {
				((Throwable) data).printStackTrace();
				Toast.makeText(ForgetPasswordActivity.this, "验证码错误",
						Toast.LENGTH_SHORT).show();
			}
		}

	};

	public void forgetpassword(View view) {
		switch (view.getId()) {
		case R.id.forgetpassword_backbtn:// 返回按钮
			finish();
			break;
		case R.id.forgetpassword_code:// 点击获取验证码
			// Only length is checked: any 11-character input, such as "13800000000", goes to the
			// server check, while a 10-character one gets the error toast.
			if (forgetpassword_tel.getText().toString().length() == 11) {

				sendPhoneNumIsExistAPI(forgetpassword_tel.getText().toString());// 查看该手机号是否存在
			} else {
				Toast.makeText(this, "手机号输入有误", Toast.LENGTH_SHORT).show();
			}
			break;
		// The code is submitted with country code 86 and no local checks; the outcome arrives
		// through handler.
		case R.id.forgetpassword_btn:// 点击下一步
			// 结果在handler中处理，成功后跳转
			SMSSDK.submitVerificationCode("86",
					forgetpassword_tel.getText().toString(),
					forgetpassword_codeedit.getText().toString());
			break;
		default:
			break;
		}
	}

	/**
	 * 验证输入的手机号是否存在
	 * */
	private void sendPhoneNumIsExistAPI(String username) {
		if (!submitLock) {
			submitLock = true;
			// errorMsg is inherited; it is reset here and set on each failure path before
			// showDialog(1).
			errorMsg = "";

			GrobleProgress.createLoadingDialog(ForgetPasswordActivity.this);
			CheckUserRequest request = new CheckUserRequest(this, username);
			WebApi api = new WebApi(request.getHttpPost());
			api.setWebApiListener(new WebApi.WebApiListener() {

				public void onFailed(Exception ex) {
					GrobleProgress.progressDismiss();
					submitLock = false;
					errorMsg = getString(R.string.load_failed);
					showDialog(1);
				}

				public void onFinished(HttpRequestBase content, String result) {
					submitLock = false;

					try {
						JSONObject obj = new JSONObject(result);
						if (obj.getInt("error_code") == 200) {
							if (!obj.isNull("data")) {
								JSONObject dataObj = obj.getJSONObject("data");
								// The accepted state flips with register: in registration mode "1"
								// is rejected and "0" requests a code, while in forgot mode "0" is
								// rejected and "1" requests a code; any other value does nothing.
								if (dataObj != null
										&& !dataObj.isNull("isRegisted")) {
									// 判断是否已经注册 0:未注册；1:已注册
									if (dataObj.getString("isRegisted").equals(
											register ? "1" : "0")) {
										Toast.makeText(
												ForgetPasswordActivity.this,
												register ? "该手机号已注册" : "该手机号尚未注册", Toast.LENGTH_SHORT)
												.show();
									} else if (dataObj.getString("isRegisted")
											.equals(register ? "0" : "1")) {
										// Success is reported through handler, which then starts
										// the countdown.
										SMSSDK.getVerificationCode(
												"86",
												forgetpassword_tel.getText()
														.toString());
									}
								}
							}
						} else {
							errorMsg = obj.getString("error_message");
							showDialog(1);
						}

						// Reached on every non-throwing path, so the loading dialog is dismissed
						// even when no code was requested.
						GrobleProgress.progressDismiss();

					} catch (Exception ex) {
						GrobleProgress.progressDismiss();
						ex.printStackTrace();
						errorMsg = getString(R.string.load_failed);
						showDialog(1);
					}

				}
			});
			api.execute();
		}
	}

	/**
	 * 下面是关于点击空白隐藏输入法 需要
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Acts only on ACTION_DOWN and always forwards the event to super.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {
				hideSoftInput(v.getWindowToken());
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	private boolean isShouldHideInput(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			// 获取输入框当前的location位置
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			// Bounds are exclusive, e.g. a field at left 40 and width 200 keeps the keyboard for
			// x=100 but hides it for x=240.
			int right = left + v.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				// 点击的是输入框区域，保留点击EditText的事件
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	/**
	 * 多种隐藏软件盘方法的其中一种
	 */
	private void hideSoftInput(IBinder token) {
		if (token != null) {
			InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(token,
					InputMethodManager.HIDE_NOT_ALWAYS);
			// Moves focus off the EditText onto the container layout.
			linear.requestFocus();
		}
	}

	/* 定义一个倒计时的内部类 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// When the count ends, the code button becomes clickable again and shows the resend
			// text.
			forgetpassword_code.setClickable(true);
			forgetpassword_codetxt.setText("重新发送");
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// The button stays unclickable while counting; whole seconds come from integer
			// division, e.g. 119500 ms shows 119.
			forgetpassword_code.setClickable(false);
			forgetpassword_codetxt.setText((millisUntilFinished / 1000)
					+ "秒后重新发送");

		}
	}

}
