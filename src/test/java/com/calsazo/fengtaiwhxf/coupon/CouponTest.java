/*
 * Drives the coupon screens from the home page against a backend that is reset before each test.
 * It covers the coupon list with paging, pull-to-refresh and row taps, and the detail page in
 * claim mode (login, claim, share, turning pictures) and in redeem mode (QR code, redeem). It also
 * covers the my-coupons tabs, failures while the backend is broken, and server refusals checked by
 * calling requests directly. The helpers treat a coupon ListView as a refresh header at child 0
 * and a load-more footer at the end, around the data rows, so row i is child and position i + 1.
 * Waits poll through waitUntil, mostly on row counts or on a loading dialog closing.
 */
package com.calsazo.fengtaiwhxf.coupon;

import static com.calsazo.fengtaiwhxf.AppHarness.addShareTarget;
import static com.calsazo.fengtaiwhxf.AppHarness.breakBackend;
import static com.calsazo.fengtaiwhxf.AppHarness.call;
import static com.calsazo.fengtaiwhxf.AppHarness.click;
import static com.calsazo.fengtaiwhxf.AppHarness.close;
import static com.calsazo.fengtaiwhxf.AppHarness.follow;
import static com.calsazo.fengtaiwhxf.AppHarness.freshBackend;
import static com.calsazo.fengtaiwhxf.AppHarness.home;
import static com.calsazo.fengtaiwhxf.AppHarness.logIn;
import static com.calsazo.fengtaiwhxf.AppHarness.memberPage;
import static com.calsazo.fengtaiwhxf.AppHarness.readQrCode;
import static com.calsazo.fengtaiwhxf.AppHarness.returnTo;
import static com.calsazo.fengtaiwhxf.AppHarness.shownDialog;
import static com.calsazo.fengtaiwhxf.AppHarness.waitForToast;
import static com.calsazo.fengtaiwhxf.AppHarness.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calsazo.fengtaiwhxf.R;
import com.calsazo.fengtaiwhxf.login.LoginActivity;
import com.calsazo.fengtaiwhxf.mainpage.MainPageActivity;
import com.calsazo.fengtaiwhxf.personal.PerosonalPageActivity;
import com.calsazo.fengtaiwhxf.request.GetCouponListRequest;
import com.calsazo.fengtaiwhxf.request.ReceiveCouponRequest;
import com.calsazo.fengtaiwhxf.request.RegisterUserRequest;
import com.calsazo.fengtaiwhxf.request.UseCouponRequest;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The coupon list, the coupon page in claim and redeem mode, and my coupons, from the home page.
 */
@RunWith(RobolectricTestRunner.class)
public class CouponTest {
	/**
	 * Opened in setUp after the backend reset; every test starts its navigation from here.
	 */
	private MainPageActivity home;

	@Before
	public void setUp() throws Exception {
		freshBackend();
		home = home();
	}

	/** Rows of a coupon list, less its refresh header and load-more footer. */
	private static int rows(ListView list) {
		// The adapter counts the header and footer too, so an adapter count of 12 means 10 data
		// rows, and an empty list gives 0.
		return list.getAdapter().getCount() - 2;
	}

	private static void waitForRows(ListView list, int rows) throws InterruptedException {
		waitUntil(rows + " rows", () -> rows(list) == rows);
	}

	/**
	 * The footer is the list's last laid-out child, and its first child is the load-more button.
	 * Tests lay the list out tall first so that the footer is among the children at all.
	 */
	private static View footerButton(ListView list) {
		return ((ViewGroup) list.getChildAt(list.getChildCount() - 1)).getChildAt(0);
	}

	/**
	 * Synthesises a downward drag at x 50 from y 10 through 150 to 300 within 100 ms. This is the
	 * gesture the list's header turns into a refresh.
	 */
	private static void pullDown(ListView list) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 150, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, 300, 0));
	}

	/** Opens list row i's coupon page and waits for its data. */
	private static CouponDetailActivity openRow(android.app.Activity screen, ListView list, int i) throws Exception {
		Dialog before = ShadowDialog.getLatestDialog();
		// The header shifts every row by one, so row 4 is clicked as child and position 5.
		list.performItemClick(list.getChildAt(i + 1), i + 1, i + 1);
		CouponDetailActivity detail = follow(screen, CouponDetailActivity.class);
		// The latest dialog is captured before the click, so that the wait can tell the detail
		// page's own loading dialog from one that was already there.
		waitForLoad(before);
		return detail;
	}

	/** Waits until the request begun after `before` has closed its loading dialog. */
	private static void waitForLoad(Dialog before) throws InterruptedException {
		// Done only when a dialog newer than `before` exists and is no longer showing, meaning the
		// request both started and finished. Checking isShowing alone could pass before the
		// request began.
		waitUntil("the coupon data", () -> ShadowDialog.getLatestDialog() != before && !ShadowDialog.getLatestDialog().isShowing());
	}

	private static String text(android.app.Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/**
	 * Reads the remaining count (num) of the coupon with this id from a couponList response. An id
	 * that is absent fails the test instead of yielding a default.
	 */
	private static int left(JSONObject couponList, String id) throws Exception {
		for (int i = 0; i < couponList.getJSONArray("couponList").length(); i++) {
			JSONObject coupon = couponList.getJSONArray("couponList").getJSONObject(i);
			if (coupon.getString("id").equals(id)) {
				return coupon.getInt("num");
			}
		}
		throw new AssertionError("coupon " + id + " not on offer");
	}

	@Test
	public void couponListPagesRefreshesAndOpensClaimMode() throws Exception {
		click(home, R.id.mainpage_item9);
		CouponListActivity coupons = follow(home, CouponListActivity.class);
		ListView list = (ListView) coupons.findViewById(R.id.coupon_list);
		waitForRows(list, 10);
		// A tall layout turns every row and the footer into real children, so getChildAt can reach
		// them.
		list.layout(0, 0, 480, 4000);
		View first = list.getChildAt(1);
		assertEquals("文化惠民券1号", ((TextView) first.findViewById(R.id.detaillist_title)).getText().toString());
		assertEquals("2026-01-01-2099-12-31", ((TextView) first.findViewById(R.id.detaillist_txt)).getText().toString());
		assertEquals("剩余1张", ((TextView) first.findViewById(R.id.detaillist_num_txt)).getText().toString());
		assertEquals(View.VISIBLE, footerButton(list).getVisibility());

		// Load more adds the last two coupons, 10 to 12 rows. After that the footer button is
		// expected to be gone, since nothing is left to load.
		click(footerButton(list));
		waitForRows(list, 12);
		list.layout(0, 0, 480, 8000);
		assertEquals(View.GONE, footerButton(list).getVisibility());
		// Position 12 is the twelfth row, whose coupon id is 12. It is checked through the next
		// started intent rather than by opening the screen.
		list.performItemClick(null, 12, 12);
		assertEquals("12", shadowOf(coupons).getNextStartedActivity().getStringExtra("couponId"));
		// A refresh drops paging back to the first page of 10 rows.
		pullDown(list);
		waitForRows(list, 10);

		// Position 3 is the third row, coupon id 3. Opening from the list passes original 0, the
		// claim mode.
		list.performItemClick(list.getChildAt(3), 3, 3);
		Intent opened = shadowOf(coupons).getNextStartedActivity();
		assertEquals(0, opened.getIntExtra("original", -1));
		assertEquals("3", opened.getStringExtra("couponId"));
	}

	@Test
	public void claimAsksForLoginThenClaimsOnceAndSharesTheText() throws Exception {
		click(home, R.id.mainpage_item9);
		CouponListActivity coupons = follow(home, CouponListActivity.class);
		ListView list = (ListView) coupons.findViewById(R.id.coupon_list);
		waitForRows(list, 10);
		CouponDetailActivity detail = openRow(coupons, list, 4);
		assertEquals("文化惠民券5号", text(detail, R.id.coupon_detail_name_text));
		assertEquals("丰台区文化路5号", text(detail, R.id.coupon_detail_address_text));
		assertEquals("2026-01-01 - 2099-12-31", text(detail, R.id.coupon_detail_date_text));
		Button claim = (Button) detail.findViewById(R.id.coupon_detail_receive_btn);
		assertEquals("立即领取", claim.getText().toString());

		// Claiming while logged out leads to the login screen. Back on the detail page after
		// logging in, the page reloads its data, and waitForLoad waits for that before the real
		// claim.
		click(claim);
		LoginActivity login = follow(detail, LoginActivity.class);
		logIn(login, "13800000000", "123456");
		Dialog before = ShadowDialog.getLatestDialog();
		returnTo(detail);
		waitForLoad(before);
		// The remaining count is read from the server before the claim, so the decrease of one can
		// be checked afterwards.
		int leftBefore = left(call(new GetCouponListRequest(home, 0)).getJSONObject("data"), "5");
		click(claim);
		waitUntil("the claim", () -> claim.getText().toString().equals("已领取"));
		assertFalse(claim.isEnabled());
		assertEquals(leftBefore - 1, left(call(new GetCouponListRequest(home, 0)).getJSONObject("data"), "5"));
		// The same user, id 1, claiming coupon 5 again must be refused by the server.
		assertEquals("您已领取过该优惠券", call(new ReceiveCouponRequest(home, "1", "5")).getString("error_message"));

		// With a share target registered, the started activity is a chooser, and its EXTRA_INTENT
		// carries the text that was shared.
		addShareTarget(detail);
		click(detail, R.id.coupon_detail_share_btn);
		waitForToast("分享成功");
		Intent shared = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).startsWith("文化惠民券5号\n凭此券可在指定场馆享受第5项优惠。"));

		ViewPager pictures = (ViewPager) detail.findViewById(R.id.coupon_detail_viewpager);
		int shown = pictures.getCurrentItem();
		// Advancing the main looper by five seconds lets the picture pager's timer turn the page.
		// After close, the same advance must leave the page where it was.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertNotEquals(shown, pictures.getCurrentItem());
		close(detail);
		shown = pictures.getCurrentItem();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals("the pictures stop turning once the page is closed", shown, pictures.getCurrentItem());
	}

	@Test
	public void failedPullsStopTheirIndicatorsAndSaySo() throws Exception {
		PerosonalPageActivity member = memberPage(home);
		click(member, R.id.personal_coupon);
		MyCouponActivity mine = follow(member, MyCouponActivity.class);
		// Each tab's list is found in the pager by its tag: 0, 1 and 2 for the three tabs in
		// order.
		ListView unused = (ListView) ((ViewPager) mine.findViewById(R.id.mycoupon_viewpagerLayout)).findViewWithTag(0);
		waitForRows(unused, 1);
		// With the backend broken, the refresh fails. The test expects an error dialog, and the
		// header label back at its idle text, which shows the indicator stopped.
		breakBackend(null);
		pullDown(unused);
		waitUntil("the failed refresh", () -> shownDialog() != null);
		assertEquals("加载失败，请稍后再试", shadowOf(shownDialog()).getMessage().toString());
		unused.layout(0, 0, 480, 4000);
		assertEquals("下拉刷新", ((TextView) unused.getChildAt(0)).getText().toString());
		shownDialog().dismiss();

		// Second half: a fresh backend and the public list, where a failed load more must leave
		// the footer button showing its label again.
		freshBackend();
		click(home, R.id.mainpage_item9);
		CouponListActivity coupons = follow(home, CouponListActivity.class);
		ListView list = (ListView) coupons.findViewById(R.id.coupon_list);
		waitForRows(list, 10);
		list.layout(0, 0, 480, 4000);
		breakBackend(null);
		click(footerButton(list));
		waitUntil("the failed load more", () -> shownDialog() != null);
		// Laid out again so that the footer child reflects its state after the failure.
		list.layout(0, 0, 480, 4000);
		assertEquals("加载更多", ((TextView) footerButton(list)).getText().toString());
	}

	@Test
	public void myCouponsRedeemWithQrCodeAndTheCouponMovesToUsed() throws Exception {
		PerosonalPageActivity member = memberPage(home);
		click(member, R.id.personal_coupon);
		MyCouponActivity mine = follow(member, MyCouponActivity.class);
		ViewPager pages = (ViewPager) mine.findViewById(R.id.mycoupon_viewpagerLayout);
		ViewGroup tabs = (ViewGroup) ((ViewGroup) mine.findViewById(R.id.mycoupon_horizontalScrollView)).getChildAt(0);
		assertEquals("已过期", ((TextView) tabs.getChildAt(2)).getText().toString());
		ListView unused = (ListView) pages.findViewWithTag(0);
		ListView used = (ListView) pages.findViewWithTag(1);
		waitForRows(unused, 1);
		assertEquals(1, rows(used));

		CouponDetailActivity detail = openRow(mine, unused, 0);
		// Opened from my coupons, the detail page gets original 1, the redeem mode, which shows
		// the coupon code both as text and as a QR image.
		assertEquals(1, detail.getIntent().getIntExtra("original", -1));
		assertEquals("FT0002A", text(detail, R.id.coupon_detail_code_text));
		Bitmap qr = ((BitmapDrawable) ((ImageView) detail.findViewById(R.id.coupon_detail_code_img)).getDrawable()).getBitmap();
		// Decoding the drawn bitmap proves the QR image encodes the same code as the text.
		assertEquals("FT0002A", readQrCode(qr));
		Button redeem = (Button) detail.findViewById(R.id.coupon_detail_receive_btn);
		assertEquals("核销", redeem.getText().toString());
		click(redeem);
		// In this dialog the negative button is the one that goes ahead with the redeem.
		click(shownDialog().getButton(AlertDialog.BUTTON_NEGATIVE)); // 使用
		waitUntil("the redeem", () -> redeem.getText().toString().equals("已核销"));
		assertFalse(redeem.isEnabled());

		// After the redeem, a refresh of the unused tab shows the coupon has moved: unused goes
		// from 1 to 0 rows and used from 1 to 2.
		pullDown(unused);
		waitForRows(unused, 0);
		assertEquals(2, rows(used));

		// Clicking a tab moves the pager to that page. Used and expired coupons open with a
		// disabled button that names their state.
		click(tabs.getChildAt(1));
		assertEquals(1, pages.getCurrentItem());
		CouponDetailActivity usedDetail = openRow(mine, used, 0);
		assertEquals("已核销", text(usedDetail, R.id.coupon_detail_receive_btn));
		assertFalse(usedDetail.findViewById(R.id.coupon_detail_receive_btn).isEnabled());
		click(tabs.getChildAt(2));
		ListView expired = (ListView) pages.findViewWithTag(2);
		assertEquals(1, rows(expired));
		CouponDetailActivity expiredDetail = openRow(mine, expired, 0);
		assertEquals("已过期", text(expiredDetail, R.id.coupon_detail_receive_btn));
		assertFalse(expiredDetail.findViewById(R.id.coupon_detail_receive_btn).isEnabled());
	}

	@Test
	public void loadMoreAsksForTheNextPageOfTheTabShown() throws Exception {
		// These ten claims for user 1, together with the one coupon the reset backend already
		// gives, make 11 unused. That is a first page of 10 and a second page with 1 row.
		for (String id : new String[] { "1", "4", "5", "6", "7", "8", "9", "10", "11", "12" }) {
			assertEquals(200, call(new ReceiveCouponRequest(home, "1", id)).getInt("error_code"));
		}
		PerosonalPageActivity member = memberPage(home);
		click(member, R.id.personal_coupon);
		MyCouponActivity mine = follow(member, MyCouponActivity.class);
		ViewPager pages = (ViewPager) mine.findViewById(R.id.mycoupon_viewpagerLayout);
		ListView unused = (ListView) pages.findViewWithTag(0);
		ListView used = (ListView) pages.findViewWithTag(1);
		waitForRows(unused, 10);
		unused.layout(0, 0, 480, 4000);
		assertEquals(View.VISIBLE, footerButton(unused).getVisibility());

		// After load more, the unused list is expected to hold 1 row while the used tab keeps its
		// single row.
		click(footerButton(unused));
		waitForRows(unused, 1);
		assertEquals("the other tabs stay on their first page", 1, rows(used));
		assertEquals(View.GONE, footerButton(unused).getVisibility());
		pullDown(unused);
		waitForRows(unused, 10);
	}

	@Test
	public void serverRefusesNoneLeftClaimedTwiceRedeemedTwiceAndExpired() throws Exception {
		// A newly registered second user takes coupon 1, which had a count of 1 left, so user 1 is
		// then refused because none are left. The remaining calls cover a second claim, the
		// expired coupon 13, redeeming unclaimed coupon 2, and redeeming twice.
		String other = call(new RegisterUserRequest(home, "13900000008", "abcdef", "别的读者")).getJSONObject("data")
				.getString("userId");
		assertEquals(200, call(new ReceiveCouponRequest(home, other, "1")).getInt("error_code"));
		assertEquals("该优惠券已领完", call(new ReceiveCouponRequest(home, "1", "1")).getString("error_message"));
		assertEquals("您已领取过该优惠券", call(new ReceiveCouponRequest(home, other, "1")).getString("error_message"));
		assertEquals("该优惠券已过期", call(new ReceiveCouponRequest(home, other, "13")).getString("error_message"));
		assertEquals("您尚未领取该优惠券", call(new UseCouponRequest(home, other, "2")).getString("error_message"));
		assertEquals(200, call(new UseCouponRequest(home, other, "1")).getInt("error_code"));
		assertEquals("该优惠券已使用", call(new UseCouponRequest(home, other, "1")).getString("error_message"));
		assertEquals("该优惠券已过期", call(new UseCouponRequest(home, "1", "13")).getString("error_message"));
	}
}
