/*
 * Covers the account flows reached from the home page's person icon. Each test starts from a reset
 * backend with the captured log cleared. The flows are login with right and wrong passwords,
 * registration through the phone screen, SMS code and data screen (with and without a picture),
 * the input checks, password reset, and refused SMS codes. Login state is read back through Utils,
 * and the server is queried directly where the screens cannot show a result.
 * ForgetPasswordActivity serves both registration and reset, opened from different login buttons.
 */
package com.calsazo.fengtaiwhxf.login;

import static com.calsazo.fengtaiwhxf.AppHarness.answerWithPicture;
import static com.calsazo.fengtaiwhxf.AppHarness.click;
import static com.calsazo.fengtaiwhxf.AppHarness.clickInPopup;
import static com.calsazo.fengtaiwhxf.AppHarness.follow;
import static com.calsazo.fengtaiwhxf.AppHarness.freshBackend;
import static com.calsazo.fengtaiwhxf.AppHarness.home;
import static com.calsazo.fengtaiwhxf.AppHarness.lastSmsCode;
import static com.calsazo.fengtaiwhxf.AppHarness.logIn;
import static com.calsazo.fengtaiwhxf.AppHarness.returnTo;
import static com.calsazo.fengtaiwhxf.AppHarness.shownDialog;
import static com.calsazo.fengtaiwhxf.AppHarness.type;
import static com.calsazo.fengtaiwhxf.AppHarness.waitForToast;
import static com.calsazo.fengtaiwhxf.AppHarness.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.calsazo.fengtaiwhxf.AppHarness;
import com.calsazo.fengtaiwhxf.R;
import com.calsazo.fengtaiwhxf.mainpage.MainPageActivity;
import com.calsazo.fengtaiwhxf.personal.PerosonalPageActivity;
import com.calsazo.fengtaiwhxf.request.UserInfoRequest;
import com.calsazo.fengtaiwhxf.utils.Utils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Login, registration and password reset, each from the home page's person icon.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	/**
	 * An account present after freshBackend; logging in with it stores user id 1.
	 */
	static final String PHONE = "13800000000";
	static final String PASSWORD = "123456";
	private MainPageActivity home;

	@Before
	public void setUp() throws Exception {
		freshBackend();
		// Cleared so that the SMSSDK log check in the refusal test sees only this test's entries.
		ShadowLog.clear();
		home = home();
	}

	private LoginActivity openLogin() throws Exception {
		// While logged out, the person icon leads to login; once logged in, the same click opens
		// the member page.
		click(home, R.id.mainpage_personal);
		return follow(home, LoginActivity.class);
	}

	/** Walks the phone screen: number, SMS code from the stand-in, next. */
	private static void verifyBySms(ForgetPasswordActivity phoneScreen, String phone) throws Exception {
		// The code typed is read with lastSmsCode only after the sent toast, so it must follow the
		// send click. The final click moves on to the next screen, which callers pick up with
		// follow.
		type(phoneScreen, R.id.forgetpassword_tel, phone);
		click(phoneScreen, R.id.forgetpassword_code);
		waitForToast("验证码已经发送");
		type(phoneScreen, R.id.forgetpassword_codeedit, lastSmsCode());
		click(phoneScreen, R.id.forgetpassword_btn);
	}

	@Test
	public void loginStoresTheUserAndPersonIconThenOpensMemberPage() throws Exception {
		LoginActivity login = openLogin();
		logIn(login, PHONE, PASSWORD);
		// A successful login finishes the login screen and stores both the status and the user id.
		assertTrue(login.isFinishing());
		assertTrue(Utils.getLoginStatus(home));
		assertEquals("1", Utils.getLoginUserId(home));
		click(home, R.id.mainpage_personal);
		follow(home, PerosonalPageActivity.class);
	}

	@Test
	public void wrongPasswordShowsTheServerMessage() throws Exception {
		LoginActivity login = openLogin();
		logIn(login, PHONE, "654321");
		assertFalse(login.isFinishing());
		assertEquals("密码错误", shadowOf(shownDialog()).getMessage().toString());
		// A failed login leaves the stored user id empty.
		assertEquals("", Utils.getLoginUserId(home));
	}

	@Test
	public void registerByPhoneAndSmsCodeLogsTheNewUserIn() throws Exception {
		LoginActivity login = openLogin();
		click(login, R.id.login_regist);
		ForgetPasswordActivity phoneScreen = follow(login, ForgetPasswordActivity.class);
		assertEquals("注册", ((TextView) phoneScreen.findViewById(R.id.forgetpassword_title)).getText().toString());
		verifyBySms(phoneScreen, "13900000001");
		EditLoginDataActivity data = follow(phoneScreen, EditLoginDataActivity.class);
		// The data screen receives the verified number in its tel field.
		assertEquals("13900000001", data.tel);
		type(data, R.id.edit_nickname, "新读者");
		type(data, R.id.edit_firstpassword, "abcdef");
		type(data, R.id.edit_secondpassword, "abcdef");
		click(data, R.id.edit_btn);
		waitForToast("注册成功");
		assertTrue(data.isFinishing());
		assertTrue(Utils.getLoginStatus(home));
		// back on the login screen, which closes itself now that a login is stored
		returnTo(login);
		assertTrue(login.isFinishing());

		// Logging in again with the new password confirms that registration stored it.
		LoginActivity again = openLogin2();
		logIn(again, "13900000001", "abcdef");
		assertTrue(again.isFinishing());
	}

	/** A fresh login screen after logging out, to check the new account's password. */
	private LoginActivity openLogin2() throws Exception {
		// Clearing both the status and the id signs out, so the person icon opens login again
		// instead of the member page.
		Utils.setLoginStatus(home, false);
		Utils.setLoginUserId(home, "");
		return openLogin();
	}

	@Test
	public void registrationWithAPictureUploadsItBeforeClosing() throws Exception {
		LoginActivity login = openLogin();
		click(login, R.id.login_regist);
		ForgetPasswordActivity phoneScreen = follow(login, ForgetPasswordActivity.class);
		verifyBySms(phoneScreen, "13900000003");
		EditLoginDataActivity data = follow(phoneScreen, EditLoginDataActivity.class);
		// Choosing the photo option starts the gallery. Each answerWithPicture replies to one
		// started activity, and the picture passes through two before it is set.
		click(data, R.id.edit_header);
		clickInPopup(R.id.pop_photo);
		answerWithPicture(data); // the gallery
		answerWithPicture(data); // the crop screen
		type(data, R.id.edit_nickname, "有头像的读者");
		type(data, R.id.edit_firstpassword, "abcdef");
		type(data, R.id.edit_secondpassword, "abcdef");
		click(data, R.id.edit_btn);
		waitForToast("注册成功");
		assertTrue(data.isFinishing());
		// The server's user record must now carry an image address, which shows the upload
		// completed before the data screen closed.
		JSONObject info = AppHarness.call(new UserInfoRequest(home, Utils.getLoginUserId(home)));
		assertTrue(info.getJSONObject("data").getString("userImage").startsWith("http://api.example/images/"));
	}

	@Test
	public void registrationRefusesTakenNumberAndBadInput() throws Exception {
		LoginActivity login = openLogin();
		click(login, R.id.login_regist);
		ForgetPasswordActivity phoneScreen = follow(login, ForgetPasswordActivity.class);
		type(phoneScreen, R.id.forgetpassword_tel, PHONE);
		click(phoneScreen, R.id.forgetpassword_code);
		waitForToast("该手机号已注册");
		// A taken number is refused before any SMS is sent, so nothing is logged under the SMSSDK
		// tag.
		assertTrue(ShadowLog.getLogsForTag("SMSSDK").isEmpty());

		// The data screen is built directly with a tel extra, so that its input checks can be
		// tested without another SMS round.
		Intent intent = new Intent(home, EditLoginDataActivity.class).putExtra("tel", "13900000002");
		EditLoginDataActivity data = org.robolectric.Robolectric.buildActivity(EditLoginDataActivity.class, intent).setup().get();
		// The checks fire in order: missing nickname first, then passwords shorter than 6, then a
		// mismatch. Each failure keeps the screen open and stores no login.
		click(data, R.id.edit_btn);
		waitForToast("请设置昵称");
		type(data, R.id.edit_nickname, "新读者");
		type(data, R.id.edit_firstpassword, "abc");
		type(data, R.id.edit_secondpassword, "abc");
		click(data, R.id.edit_btn);
		waitForToast("密码至少6位哦");
		type(data, R.id.edit_firstpassword, "abcdef");
		type(data, R.id.edit_secondpassword, "abcdeg");
		click(data, R.id.edit_btn);
		waitForToast("输入密码不一致");
		assertFalse(data.isFinishing());
		assertEquals("", Utils.getLoginUserId(home));
	}

	@Test
	public void forgottenPasswordIsResetBySmsAndOnlyTheNewOneLogsIn() throws Exception {
		LoginActivity login = openLogin();
		click(login, R.id.login_forget);
		ForgetPasswordActivity phoneScreen = follow(login, ForgetPasswordActivity.class);
		verifyBySms(phoneScreen, PHONE);
		TextView countdown = (TextView) phoneScreen.findViewById(R.id.forgetpassword_codetxt);
		// Right after a send, the code label shows the resend countdown.
		assertTrue(countdown.getText().toString().endsWith("秒后重新发送"));
		SetPasswordActivity setPassword = follow(phoneScreen, SetPasswordActivity.class);
		type(setPassword, R.id.setpassword_first, "newpass1");
		type(setPassword, R.id.setpassword_second, "newpass1");
		click(setPassword, R.id.setpassword_btn);
		// isFinishing is polled because the screen closes once the request completes, not on the
		// click itself.
		waitUntil("the new password to be set", setPassword::isFinishing);

		// The old password must now fail and the new one succeed. The error dialog is dismissed
		// before the retry.
		logIn(login, PHONE, PASSWORD);
		assertEquals("密码错误", shadowOf(shownDialog()).getMessage().toString());
		shownDialog().dismiss();
		logIn(login, PHONE, "newpass1");
		assertTrue(login.isFinishing());
	}

	@Test
	public void wrongSmsCodeAndUnregisteredNumberAreRefused() throws Exception {
		LoginActivity login = openLogin();
		click(login, R.id.login_forget);
		ForgetPasswordActivity phoneScreen = follow(login, ForgetPasswordActivity.class);
		type(phoneScreen, R.id.forgetpassword_tel, "13911112222");
		click(phoneScreen, R.id.forgetpassword_code);
		waitForToast("该手机号尚未注册");

		type(phoneScreen, R.id.forgetpassword_tel, PHONE);
		click(phoneScreen, R.id.forgetpassword_code);
		waitForToast("验证码已经发送");
		String code = lastSmsCode();
		// Types whichever of two fixed codes differs from the one sent, so the code typed is
		// always wrong.
		type(phoneScreen, R.id.forgetpassword_codeedit, code.equals("0000") ? "1111" : "0000");
		click(phoneScreen, R.id.forgetpassword_btn);
		waitForToast("验证码错误");
		// A wrong code must not start the next screen.
		assertNull(shadowOf(phoneScreen).getNextStartedActivity());
	}
}
