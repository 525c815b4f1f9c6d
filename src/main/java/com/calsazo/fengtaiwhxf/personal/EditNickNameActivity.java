/*
 * Lets the logged-in user change a nickname. onCreate binds the text field and outer layout and
 * reads the user id; nickname handles the ok and cancel buttons, and ok calls setNicknameAPI,
 * which sends the name through WebApi and handles the reply in a listener. submitLock stops a
 * second request while one is pending. dispatchTouchEvent hides the soft keyboard when a touch
 * lands outside the focused EditText.
 */
package com.calsazo.fengtaiwhxf.personal;

import android.os.Bundle;
import android.os.IBinder;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.calsazo.fengtaiwhxf.R;
import com.calsazo.fengtaiwhxf.mainpage.BaseActivity;
import com.calsazo.fengtaiwhxf.request.SetUserNicknameRequest;
import com.calsazo.fengtaiwhxf.request.WebApi;
import com.calsazo.fengtaiwhxf.utils.Utils;
import com.calsazo.fengtaiwhxf.view.GrobleProgress;

import org.apache.http.client.methods.HttpRequestBase;
import org.json.JSONObject;

public class EditNickNameActivity extends BaseActivity {

	LinearLayout linear;
	EditText personal_edittextname;

	/**
	 * Set when a request starts and cleared in both onFinished and onFailed.
	 */
	private boolean submitLock = false;
	String userId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_editnickname);
		personal_edittextname = (EditText) findViewById(R.id.personal_edittextname);
		linear = (LinearLayout) findViewById(R.id.linear);
		userId = Utils.getLoginUserId(this);
	}

	public void nickname(View v) {
		switch (v.getId()) {
		case R.id.okbtn:
			// Only an empty field is rejected; a name of spaces, such as "  " with length 2, is
			// sent as typed.
			if (personal_edittextname.getText().toString().length() != 0) {

				setNicknameAPI();

			} else {
				Toast.makeText(this, "昵称不能为空", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.canclebtn:
			finish();
			break;
		default:
			break;
		}
	}

	private void setNicknameAPI() {
		if (submitLock)
			return;

		submitLock = true;
		// errorMsg is inherited; resetting it keeps an earlier message from showing again.
		errorMsg = "";
		GrobleProgress.createLoadingDialog(this);
		SetUserNicknameRequest request = new SetUserNicknameRequest(this,
				userId, personal_edittextname.getText().toString());
		WebApi webApi = new WebApi(request.getHttpPost());
		webApi.setWebApiListener(new WebApi.WebApiListener() {

			@Override
			public void onFinished(HttpRequestBase httpRequest, String result) {
				// Released as soon as a reply arrives, before parsing, so the user can retry after
				// an error dialog.
				submitLock = false;
				try {
					JSONObject jsonObject = new JSONObject(result);
					// Success means error_code 200 in the body. Any other code shows error_message
					// in a dialog. A body that is not JSON or lacks these keys goes to the catch,
					// which says that the change failed.
					if (jsonObject.getInt("error_code") == 200) {
						Toast.makeText(EditNickNameActivity.this, "修改成功",
								Toast.LENGTH_SHORT).show();
						finish();
					} else {
						errorMsg = jsonObject.getString("error_message");
						showDialog(1);
					}
					GrobleProgress.progressDismiss();
				} catch (Exception e) {
					GrobleProgress.progressDismiss();
					e.printStackTrace();
					errorMsg = getString(R.string.load_failed);
					showDialog(1);
				}
			}

			@Override
			public void onFailed(Exception e) {
				// A transport failure only closes the progress dialog and releases the lock; no
				// message is shown.
				GrobleProgress.progressDismiss();
				submitLock = false;
			}

		});
	

		webApi.execute();
	}


	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			// isShouldHideInput returns false for a null or non-EditText focus, so v is non-null
			// here.
			if (isShouldHideInput(v, ev)) {
				hideSoftInput(v.getWindowToken());
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 根据EditText所在坐标和用户点击的坐标相对比，来判断是否隐藏键盘，因为当用户点击EditText时则不能隐藏
	 * 
	 */
	private boolean isShouldHideInput(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			// Bounds are strict, so a touch on an edge counts as outside. Example: a field at left
			// 20, top 100, 200 wide and 50 high keeps the keyboard for a touch at (30, 120) and
			// hides it for (30, 160).
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	/**
	 * 隐藏软键盘，并把焦点移到外层布局
	 */
	private void hideSoftInput(IBinder token) {
		// A view detached from its window has no token; then nothing is done.
		if (token != null) {
			InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
			linear.requestFocus();
		}
	}

}
