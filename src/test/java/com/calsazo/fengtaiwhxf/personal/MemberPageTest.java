/*
 * Drives the member page, which setUp reaches from a fresh home page and waits on until the
 * nickname view has text, so each test starts after the user info arrived. The tests walk the
 * screens the member page opens. These are avatar upload through the camera and crop answers,
 * nickname and password editing with their input checks, logout through the edit screen, and the
 * about-us page. openEdit is the shared path into PersonalEditActivity. Changes made on one screen
 * are checked where they show up next: on the member page after returnTo, on the server through
 * call, or on a new login.
 */
package com.calsazo.fengtaiwhxf.personal;

import static com.calsazo.fengtaiwhxf.AppHarness.answerWithPicture;
import static com.calsazo.fengtaiwhxf.AppHarness.call;
import static com.calsazo.fengtaiwhxf.AppHarness.click;
import static com.calsazo.fengtaiwhxf.AppHarness.clickInPopup;
import static com.calsazo.fengtaiwhxf.AppHarness.follow;
import static com.calsazo.fengtaiwhxf.AppHarness.freshBackend;
import static com.calsazo.fengtaiwhxf.AppHarness.home;
import static com.calsazo.fengtaiwhxf.AppHarness.logIn;
import static com.calsazo.fengtaiwhxf.AppHarness.memberPage;
import static com.calsazo.fengtaiwhxf.AppHarness.returnTo;
import static com.calsazo.fengtaiwhxf.AppHarness.shownDialog;
import static com.calsazo.fengtaiwhxf.AppHarness.type;
import static com.calsazo.fengtaiwhxf.AppHarness.waitForToast;
import static com.calsazo.fengtaiwhxf.AppHarness.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.calsazo.fengtaiwhxf.R;
import com.calsazo.fengtaiwhxf.login.LoginActivity;
import com.calsazo.fengtaiwhxf.login.SetPasswordActivity;
import com.calsazo.fengtaiwhxf.mainpage.MainPageActivity;
import com.calsazo.fengtaiwhxf.request.UserInfoRequest;
import com.calsazo.fengtaiwhxf.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * The member page and what it opens, for the seed account logged in from the home page.
 */
@RunWith(RobolectricTestRunner.class)
public class MemberPageTest {
	private MainPageActivity home;
	private PerosonalPageActivity member;

	@Before
	public void setUp() throws Exception {
		freshBackend();
		home = home();
		member = memberPage(home);
		// Filled nickname text marks that the user info request has returned.
		waitUntil("the user info", () -> nickname().length() > 0);
	}

	private String nickname() {
		return ((TextView) member.findViewById(R.id.personal_name)).getText().toString();
	}

	private PersonalEditActivity openEdit() throws Exception {
		click(member, R.id.personal_edit);
		return follow(member, PersonalEditActivity.class);
	}

	@Test
	public void showsNicknameAndUploadsANewAvatarFromTheCamera() throws Exception {
		assertEquals("丰台读者", nickname());
		final ImageView avatar = (ImageView) member.findViewById(R.id.personal_header);
		// Kept by reference, so the wait below can tell that a different drawable object replaced
		// it.
		final Drawable before = avatar.getDrawable();
		click(avatar);
		// The popup choice that goes to the camera instead of the other source.
		clickInPopup(R.id.pop_camero);
		answerWithPicture(member); // the camera
		answerWithPicture(member); // the crop screen
		waitUntil("the new avatar", () -> avatar.getDrawable() != null && avatar.getDrawable() != before);
		// The server now holds an image URL under the harness's image prefix, so the upload
		// reached the backend and was not only shown locally.
		String url = call(new UserInfoRequest(member, "1")).getJSONObject("data").getString("userImage");
		assertTrue(url, url.startsWith("http://api.example/images/"));
	}

	@Test
	public void editedNicknameShowsOnReturnAndEmptyIsRefused() throws Exception {
		PersonalEditActivity edit = openEdit();
		click(edit, R.id.personal_editname);
		EditNickNameActivity name = follow(edit, EditNickNameActivity.class);
		// OK with the field still empty must be refused with a toast, leaving the screen open for
		// the retry.
		click(name, R.id.okbtn);
		waitForToast("昵称不能为空");
		type(name, R.id.personal_edittextname, "新昵称");
		click(name, R.id.okbtn);
		waitForToast("修改成功");
		// A successful save closes the nickname screen by itself.
		assertTrue(name.isFinishing());
		click(edit, R.id.personaledit_backbtn);
		// The member page shows the new nickname only after it is active again, so it reloads the
		// user info on return.
		returnTo(member);
		waitUntil("the new nickname", () -> nickname().equals("新昵称"));
	}

	@Test
	public void passwordChangedFromTheEditScreenLogsInNextTime() throws Exception {
		PersonalEditActivity edit = openEdit();
		click(edit, R.id.personal_editpassword);
		SetPasswordActivity setPassword = follow(edit, SetPasswordActivity.class);
		// The edit screen hands over the logged-in account's phone number as the "tel" extra.
		assertEquals("13800000000", setPassword.getIntent().getStringExtra("tel"));
		// Two different entries must be refused before anything is sent.
		type(setPassword, R.id.setpassword_first, "changed1");
		type(setPassword, R.id.setpassword_second, "changed2");
		click(setPassword, R.id.setpassword_btn);
		waitForToast("输入密码不一致");
		// Only the second field is retyped; the first still holds changed1 from before.
		type(setPassword, R.id.setpassword_second, "changed1");
		click(setPassword, R.id.setpassword_btn);
		waitUntil("the password to be set", setPassword::isFinishing);

		// logged out, so that the login screen stays open
		Utils.setLoginStatus(home, false);
		LoginActivity login = org.robolectric.Robolectric.buildActivity(LoginActivity.class).setup().get();
		logIn(login, "13800000000", "changed1");
		// The login screen finishing means the new password was accepted.
		assertTrue(login.isFinishing());
	}

	@Test
	public void logoutClosesMemberPageAndPersonIconOpensLoginAgain() throws Exception {
		PersonalEditActivity edit = openEdit();
		// Peeking, unlike getNextStartedActivity, leaves the for-result intent in place; it is
		// kept so its result can be delivered to the member page later.
		ShadowActivity.IntentForResult opened = shadowOf(member).peekNextStartedActivityForResult();
		click(edit, R.id.personal_exit);
		AlertDialog confirm = shownDialog();
		assertEquals("退出登录", shadowOf(confirm).getMessage().toString());
		click(confirm.getButton(AlertDialog.BUTTON_POSITIVE));
		assertTrue(edit.isFinishing());
		// The confirmed logout clears the stored login flag.
		assertFalse(Utils.getLoginStatus(home));
		// Hands the member page the RESULT_OK the edit screen returns on logout; returnTo then
		// resumes it, and it must close.
		shadowOf(member).receiveResult(opened.intent, Activity.RESULT_OK, null);
		returnTo(member);
		assertTrue(member.isFinishing());

		// Logged out now, so the person icon on home leads to login instead of the member page.
		click(home, R.id.mainpage_personal);
		follow(home, LoginActivity.class);
	}

	@Test
	public void aboutUsShowsAndBackClosesIt() throws Exception {
		click(member, R.id.personal_aboutus);
		PersonalAboutUsActivity about = follow(member, PersonalAboutUsActivity.class);
		click(about, R.id.aboutus_backbtn);
		assertTrue(about.isFinishing());
	}
}
