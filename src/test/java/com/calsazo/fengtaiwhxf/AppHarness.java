package com.calsazo.fengtaiwhxf;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calsazo.fengtaiwhxf.login.LoginActivity;
import com.calsazo.fengtaiwhxf.mainpage.MainPageActivity;
import com.calsazo.fengtaiwhxf.personal.PerosonalPageActivity;
import com.calsazo.fengtaiwhxf.request.BaseRequest;
import com.calsazo.fengtaiwhxf.request.WebApi;
import com.calsazo.fengtaiwhxf.start.StartActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.BooleanSupplier;

import org.apache.http.client.methods.HttpRequestBase;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs the app as its host would: the back-end stand-in up on 127.0.0.1:80, the main looper
 * turned until what the app waits for has come, and each started activity followed.
 */
public class AppHarness {
	private static final Map<Activity, ActivityController<?>> CONTROLLERS = new WeakHashMap<Activity, ActivityController<?>>();

	/**
	 * Starts the stand-in once per JVM through the system class loader, so every Robolectric
	 * sandbox reaches the same server, and puts its store back to the seed data.
	 */
	public static void freshBackend() throws Exception {
		Class<?> server = ClassLoader.getSystemClassLoader().loadClass("backend.BackendServer");
		server.getMethod("start", int.class).invoke(null, 80);
		server.getMethod("reset").invoke(null);
		serve((HttpHandler) server.getConstructor().newInstance());
	}

	/**
	 * Until the next freshBackend, the server answers every request with this page as a server
	 * error, or with null closes the connection unanswered, as when the network is down.
	 */
	public static void breakBackend(final String page) throws Exception {
		serve(new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				if (page != null) {
					byte[] body = page.getBytes(StandardCharsets.UTF_8);
					exchange.sendResponseHeaders(500, body.length);
					exchange.getResponseBody().write(body);
				}
				exchange.close();
			}
		});
	}

	private static void serve(HttpHandler handler) throws Exception {
		Field field = ClassLoader.getSystemClassLoader().loadClass("backend.BackendServer").getDeclaredField("server");
		field.setAccessible(true);
		HttpServer server = (HttpServer) field.get(null);
		server.removeContext("/");
		server.createContext("/", handler);
	}

	/** Turns the main looper until the condition holds; fails after 20 s. */
	public static void waitUntil(String what, BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
		}
	}

	/** Taps the view and lets the main looper run what the tap posted. */
	public static void click(View view) {
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Creates, starts and resumes the activity that `from` started last, as the host does. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T follow(Activity from, Class<T> expected) throws Exception {
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null || !next.getComponent().getClassName().equals(expected.getName())) {
			throw new AssertionError("expected " + expected.getSimpleName() + " to start, got " + next);
		}
		ActivityController<T> controller = Robolectric.buildActivity(expected, next).setup();
		CONTROLLERS.put(controller.get(), controller);
		return controller.get();
	}

	/** Brings a followed activity back to the front, as when the screen above it closes. */
	public static void returnTo(Activity activity) {
		CONTROLLERS.get(activity).pause().stop().restart().start().resume();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Closes a followed activity, as the back key does. */
	public static void close(Activity activity) {
		activity.finish();
		CONTROLLERS.get(activity).pause().stop().destroy();
	}

	/** Launches StartActivity, lets the splash and the version check run, and waits for the next screen. */
	public static Activity launch() throws Exception {
		Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		waitUntil("the splash to hand on", () -> shadowOf(start).peekNextStartedActivity() != null || shownDialog() != null);
		return start;
	}

	/** Launches the app and waits on its home page until the home page data has come. */
	public static MainPageActivity home() throws Exception {
		MainPageActivity home = follow(launch(), MainPageActivity.class);
		final TextView caption = (TextView) home.findViewById(R.id.mainpagead_text);
		waitUntil("the home page data", () -> caption.getText().length() > 0);
		return home;
	}

	/** Types the text into the field, as a user would. */
	public static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Taps the view with this id on the activity's screen. */
	public static void click(Activity activity, int id) {
		click(activity.findViewById(id));
	}

	/** Logs in on this login screen and waits for the answer. */
	public static void logIn(LoginActivity login, String phone, String password) throws Exception {
		type(login, R.id.login_tel, phone);
		type(login, R.id.login_password, password);
		click(login, R.id.login_btn);
		waitUntil("the login answer", () -> login.isFinishing() || shownDialog() != null);
	}

	/** Logs the seed account in through the home page's person icon. */
	public static void logInSeedUser(MainPageActivity home) throws Exception {
		click(home, R.id.mainpage_personal);
		logIn(follow(home, LoginActivity.class), "13800000000", "123456");
	}

	/** Logs the seed account in and opens the member page from the home page's person icon. */
	public static PerosonalPageActivity memberPage(MainPageActivity home) throws Exception {
		logInSeedUser(home);
		click(home, R.id.mainpage_personal);
		return follow(home, PerosonalPageActivity.class);
	}

	/** Taps a button of the pop-up window showing now. */
	public static void clickInPopup(int id) {
		click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id));
	}

	/**
	 * Answers the camera, gallery or crop screen that the activity opened last, as the host's
	 * would: writes a picture where it was asked to, or picks one, and returns RESULT_OK.
	 */
	public static void answerWithPicture(Activity activity) throws Exception {
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		Uri output = (Uri) request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Intent data = null;
		if (output == null) {
			File picked = File.createTempFile("picked", ".png");
			Files.copy(Paths.get("stubs/placeholder.png"), picked.toPath(), StandardCopyOption.REPLACE_EXISTING);
			data = new Intent().setData(Uri.fromFile(picked));
		} else {
			Files.copy(Paths.get("stubs/placeholder.png"), Paths.get(output.getPath()), StandardCopyOption.REPLACE_EXISTING);
		}
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, data);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Sends the app's own request through its WebApi and waits for the server's JSON answer. */
	public static JSONObject call(BaseRequest request) throws Exception {
		final String[] answer = new String[1];
		WebApi api = new WebApi(request.getHttpPost());
		api.setWebApiListener(new WebApi.WebApiListener() {
			public void onFinished(HttpRequestBase r, String json) {
				answer[0] = json;
			}

			public void onFailed(Exception e) {
				answer[0] = "{}";
			}
		});
		api.execute();
		waitUntil("the server's answer", () -> answer[0] != null);
		return new JSONObject(answer[0]);
	}

	/** Installs an app that takes shared text, so that the share chooser has somewhere to go. */
	public static void addShareTarget(Activity activity) {
		ResolveInfo target = new ResolveInfo();
		target.activityInfo = new ActivityInfo();
		target.activityInfo.packageName = "some.messenger";
		target.activityInfo.name = "some.messenger.Share";
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), target);
	}

	/** Reads the QR code in the picture, as a scanner would. */
	public static String readQrCode(Bitmap bitmap) throws Exception {
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
	}

	/** The last SMS code that the SMS stand-in wrote to the log. */
	public static String lastSmsCode() {
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("SMSSDK");
		String msg = logs.get(logs.size() - 1).msg;
		return msg.substring(msg.lastIndexOf(' ') + 1);
	}

	/** Waits until the toast with this text has shown. */
	public static void waitForToast(String text) throws InterruptedException {
		waitUntil("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The alert showing now, other than the loading dialog; null when none. */
	public static AlertDialog shownDialog() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog != null && dialog.isShowing() && !(dialog instanceof ProgressDialog) ? dialog : null;
	}
}
