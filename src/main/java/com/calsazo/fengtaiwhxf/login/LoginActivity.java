package com.calsazo.fengtaiwhxf.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.calsazo.fengtaiwhxf.R;
import com.calsazo.fengtaiwhxf.mainpage.BaseActivity;
import com.calsazo.fengtaiwhxf.request.LoginUserRequest;
import com.calsazo.fengtaiwhxf.request.WebApi;
import com.calsazo.fengtaiwhxf.utils.Utils;
import com.calsazo.fengtaiwhxf.view.GrobleProgress;

import org.apache.http.client.methods.HttpRequestBase;
import org.json.JSONObject;

/**
 * 登录界面
 */
public class LoginActivity extends BaseActivity {
	EditText login_tel, login_password;
	private boolean submitLock = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		login_tel = (EditText) findViewById(R.id.login_tel);
		login_password = (EditText) findViewById(R.id.login_password);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 注册成功后返回时已登录，关闭登录界面
		if (Utils.getLoginStatus(this) && !Utils.getLoginUserId(this).equals("")) {
			finish();
		}
	}

	public void login(View view) {
		switch (view.getId()) {
		case R.id.login_backbtn:// 返回按钮
			finish();
			break;
		case R.id.login_btn:// 登录
			sendLoginUserAPI();
			break;
		case R.id.login_forget:// 忘记密码
			startActivity(new Intent(this, ForgetPasswordActivity.class));
			break;
		case R.id.login_regist:// 注册
			Intent regist = new Intent(this, ForgetPasswordActivity.class);
			regist.putExtra("register", true);
			startActivity(regist);
			break;
		default:
			break;
		}
	}

	private void sendLoginUserAPI() {
		if (!submitLock) {
			submitLock = true;
			errorMsg = "";

			GrobleProgress.createLoadingDialog(LoginActivity.this);
			LoginUserRequest request = new LoginUserRequest(this, login_tel.getText().toString(),
					login_password.getText().toString());
			WebApi api = new WebApi(request.getHttpPost());
			api.setWebApiListener(new WebApi.WebApiListener() {

				public void onFailed(Exception ex) {
					GrobleProgress.progressDismiss();
					submitLock = false;
				}

				public void onFinished(HttpRequestBase content, String result) {
					submitLock = false;

					try {
						JSONObject obj = new JSONObject(result);
						if (obj.getInt("error_code") == 200) {
							JSONObject dataObj = obj.getJSONObject("data");
							Utils.setLoginUserId(LoginActivity.this, dataObj.getString("userId"));
							Utils.setLoginStatus(LoginActivity.this, true);
							finish();
						} else {
							errorMsg = obj.getString("error_message");
							showDialog(1);
						}

						GrobleProgress.progressDismiss();

					} catch (Exception ex) {
						GrobleProgress.progressDismiss();
						ex.printStackTrace();
					}

				}
			});
			api.execute();
		}
	}
}
