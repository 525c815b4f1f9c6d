package com.calsazo.fengtaiwhxf;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.calsazo.fengtaiwhxf.start.StartActivity;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Runs the app as its host would: the back-end stand-in up on 127.0.0.1:80, the main looper
 * turned until what the app waits for has come, and each started activity followed.
 */
public class AppHarness {

	/**
	 * Starts the stand-in once per JVM through the system class loader, so every Robolectric
	 * sandbox reaches the same server, and puts its store back to the seed data.
	 */
	public static void freshBackend() throws Exception {
		Class<?> server = ClassLoader.getSystemClassLoader().loadClass("backend.BackendServer");
		server.getMethod("start", int.class).invoke(null, 80);
		server.getMethod("reset").invoke(null);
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
		return Robolectric.buildActivity(expected, next).setup().get();
	}

	/** Launches StartActivity, lets the splash and the version check run, and waits for the next screen. */
	public static Activity launch() throws Exception {
		Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		waitUntil("the splash to hand on", () -> shadowOf(start).peekNextStartedActivity() != null || shownDialog() != null);
		return start;
	}

	/** The alert showing now, other than the loading dialog; null when none. */
	public static AlertDialog shownDialog() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog != null && dialog.isShowing() && !(dialog instanceof ProgressDialog) ? dialog : null;
	}
}
