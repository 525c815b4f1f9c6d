package com.calsazo.fengtaiwhxf.login;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.calsazo.fengtaiwhxf.R;
import com.calsazo.fengtaiwhxf.mainpage.BaseActivity;
import com.calsazo.fengtaiwhxf.request.SetPasswordRequest;
import com.calsazo.fengtaiwhxf.request.WebApi;
import com.calsazo.fengtaiwhxf.view.GrobleProgress;

import org.apache.http.client.methods.HttpRequestBase;
import org.json.JSONObject;

/**
 * 设置新密码界面，手机号由"tel"传入
 */
public class SetPasswordActivity extends BaseActivity {
	EditText setpassword_first, setpassword_second;
	private boolean submitLock = false;
	String tel = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setpassword);
		if (getIntent() != null) {
			tel = getIntent().getStringExtra("tel");
		}
		setpassword_first = (EditText) findViewById(R.id.setpassword_first);
		setpassword_second = (EditText) findViewById(R.id.setpassword_second);
	}

	public void setpassword(View view) {
		switch (view.getId()) {
		case R.id.setpassword_backbtn:// 返回按钮
			finish();
			break;
		case R.id.setpassword_btn:// 点击确定
			String one = setpassword_first.getText().toString();
			String two = setpassword_second.getText().toString();
			if (one.length() == 0 || two.length() == 0) {
				Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
				break;
			}
			if (one.length() < 6) {
				Toast.makeText(this, "密码至少6位哦", Toast.LENGTH_SHORT).show();
				break;
			}
			if (one.equals(two)) {
				sendSetPasswordAPI(one);
			} else {
				Toast.makeText(this, "输入密码不一致", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	private void sendSetPasswordAPI(String password) {
		if (!submitLock) {
			submitLock = true;
			errorMsg = "";

			GrobleProgress.createLoadingDialog(SetPasswordActivity.this);
			SetPasswordRequest request = new SetPasswordRequest(this, tel, password);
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
							Toast.makeText(SetPasswordActivity.this, "密码设置成功", Toast.LENGTH_SHORT).show();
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
