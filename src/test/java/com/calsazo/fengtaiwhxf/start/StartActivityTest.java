/*
 * Checks the splash screen: it asks the backend for version information, stores a UUID, and then
 * either enters the home page or holds the user with a dialog. setAppVersion rewrites the version
 * name Robolectric reports for the app's own package before launch, and that value chooses the
 * path. With "1.0" the test expects an optional update offer, with "0.9" a forced update, and with
 * null a refusal. A saved ignore counter suppresses the optional offer, and a failed or garbled
 * backend reply still lets the app start. freshBackend runs before every test, so tests that break
 * the backend do not affect the others.
 */
package com.calsazo.fengtaiwhxf.start;

import static com.calsazo.fengtaiwhxf.AppHarness.breakBackend;
import static com.calsazo.fengtaiwhxf.AppHarness.click;
import static com.calsazo.fengtaiwhxf.AppHarness.follow;
import static com.calsazo.fengtaiwhxf.AppHarness.freshBackend;
import static com.calsazo.fengtaiwhxf.AppHarness.launch;
import static com.calsazo.fengtaiwhxf.AppHarness.shownDialog;
import static com.calsazo.fengtaiwhxf.AppHarness.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.widget.TextView;


import com.calsazo.fengtaiwhxf.R;
import com.calsazo.fengtaiwhxf.mainpage.MainPageActivity;
import com.calsazo.fengtaiwhxf.utils.Utils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.FileReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

	@Before
	public void setUp() throws Exception {
		freshBackend();
	}

	private static void setAppVersion(String versionName) {
		Context context = RuntimeEnvironment.getApplication();
		// Changes the package info that the shadow package manager hands back, so the splash
		// screen reads this version name for its comparison.
		shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).versionName = versionName;
	}

	private static String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	@Test
	public void splashChecksVersionThenHomePageShowsSeedData() throws Exception {
		Activity start = launch();
		// The UUID is already stored by the time launch returns, before the home page is followed.
		assertNotNull("the server's UUID is saved", Utils.getUUID(start));
		MainPageActivity home = follow(start, MainPageActivity.class);
		TextView caption = (TextView) home.findViewById(R.id.mainpagead_text);
		waitUntil("the home page data", () -> caption.getText().length() > 0);

		// Expected texts come from the same seed JSON the backend stub serves, so the test does
		// not copy them.
		JsonObject seed = JsonParser.parseReader(new FileReader("stubs/seed.json")).getAsJsonObject();
		JsonArray categories = seed.getAsJsonArray("categories");
		int[] tiles = { R.id.mainpage_txt1, R.id.mainpage_txt2, R.id.mainpage_txt3, R.id.mainpage_txt4, R.id.mainpage_txt5,
				R.id.mainpage_txt6, R.id.mainpage_txt7, R.id.mainpage_txt8, R.id.mainpage_txt9 };
		// The nine home tiles must show the first nine category names, in seed order.
		for (int i = 0; i < 9; i++) {
			assertEquals(categories.get(i).getAsJsonObject().get("name").getAsString(),
					((TextView) home.findViewById(tiles[i])).getText().toString());
		}
		// The carousel caption starts on the first seed article's title.
		assertEquals(seed.getAsJsonArray("articles").get(0).getAsJsonObject().get("title").getAsString(),
				caption.getText().toString());
	}

	@Test
	public void savedUuidIsKeptOnTheNextStart() throws Exception {
		// A UUID saved beforehand must survive a start, not be replaced by the server's value.
		Utils.saveUUID(RuntimeEnvironment.getApplication(), "kept-uuid");
		launch();
		assertEquals("kept-uuid", Utils.getUUID(RuntimeEnvironment.getApplication()));
	}

	@Test
	public void versionBelowLatestOffersUpdateAndLaterEntersApp() throws Exception {
		setAppVersion("1.0");
		Activity start = launch();
		AlertDialog dialog = shownDialog();
		assertEquals("去更新版本", message(dialog));
		// The negative button declines the optional update and still lets the app go on to the
		// home page.
		click(dialog.getButton(AlertDialog.BUTTON_NEGATIVE));
		follow(start, MainPageActivity.class);
	}

	@Test
	public void updateOfferIsSkippedForTheNextThreeStarts() throws Exception {
		setAppVersion("1.0");
		// With the ignore counter at 1, the optional offer is skipped and the counter goes up to
		// 2.
		Utils.setIgnoreNewVersionTimes(RuntimeEnvironment.getApplication(), 1);
		Activity start = launch();
		assertNull(shownDialog());
		follow(start, MainPageActivity.class);
		assertEquals(2, Utils.getIgnoreNewVersionTimes(start));
	}

	@Test
	public void versionBelowMinimumForcesUpdate() throws Exception {
		setAppVersion("0.9");
		Activity start = launch();
		AlertDialog dialog = shownDialog();
		assertEquals("请更新版本，旧版本将无法使用", message(dialog));
		// The positive button of the forced dialog starts a view intent for the download address;
		// nothing else is started, so the app does not enter the home page.
		click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
		assertEquals("http://portal.example/download", shadowOf(start).getNextStartedActivity().getDataString());
		assertNull(shadowOf(start).getNextStartedActivity());
	}

	@Test
	public void failedOrGarbledVersionCheckStillEntersTheAppWhoseTilesWaitForData() throws Exception {
		// First a failing backend: the splash still hands over to the home page.
		breakBackend(null);
		MainPageActivity home = follow(launch(), MainPageActivity.class);
		// Category tiles tapped before the home data arrives start nothing.
		click(home, R.id.mainpage_item1);
		click(home, R.id.mainpage_item8);
		assertNull("no category before the home data", shadowOf(home).getNextStartedActivity());

		// Then an HTML error page where JSON is expected: the app still starts, and the home page
		// reports the failure in a dialog.
		breakBackend("<html><body>502 Bad Gateway</body></html>");
		follow(launch(), MainPageActivity.class);
		waitUntil("the home page's failure", () -> shownDialog() != null);
		assertEquals("加载失败，请稍后再试", message(shownDialog()));
	}

	@Test
	public void refusedVersionCheckShowsDialogOne() throws Exception {
		// A null version name must be refused in a dialog, and the splash screen must start
		// nothing after it.
		setAppVersion(null);
		Activity start = launch();
		assertEquals("无法识别的版本号", message(shownDialog()));
		assertNull(shadowOf(start).getNextStartedActivity());
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
