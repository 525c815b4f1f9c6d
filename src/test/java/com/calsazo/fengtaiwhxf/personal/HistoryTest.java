/*
 * Checks the member page's browse-history and favourites screens against the backend. Each test
 * stores records by sending requests through call, then open clicks a member-page button, follows
 * into HistoryActivity and waits for the expected row count. Rows are removed one at a time with
 * swipeLeft and the row's delete button, or all at once with clearAll. The results are checked
 * both in the list and by asking the server again. setUp runs before every test, so home and
 * member are new activities each time, built on whatever freshBackend leaves.
 */
package com.calsazo.fengtaiwhxf.personal;

import static com.calsazo.fengtaiwhxf.AppHarness.call;
import static com.calsazo.fengtaiwhxf.AppHarness.click;
import static com.calsazo.fengtaiwhxf.AppHarness.follow;
import static com.calsazo.fengtaiwhxf.AppHarness.freshBackend;
import static com.calsazo.fengtaiwhxf.AppHarness.home;
import static com.calsazo.fengtaiwhxf.AppHarness.memberPage;
import static com.calsazo.fengtaiwhxf.AppHarness.shownDialog;
import static com.calsazo.fengtaiwhxf.AppHarness.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calsazo.fengtaiwhxf.R;
import com.calsazo.fengtaiwhxf.mainpage.MainPageActivity;
import com.calsazo.fengtaiwhxf.request.AddBrowseRequest;
import com.calsazo.fengtaiwhxf.request.AddFavorateRequest;
import com.calsazo.fengtaiwhxf.request.GetAllFavorateRequest;
import com.calsazo.fengtaiwhxf.request.GetBrowseRequest;
import com.calsazo.fengtaiwhxf.request.GetFavorateRequest;
import com.calsazo.fengtaiwhxf.request.RegisterUserRequest;
import com.calsazo.fengtaiwhxf.view.ListItemDelete;
import com.calsazo.fengtaiwhxf.web.WebActivity;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Browse history and favourites, from the member page, for the seed account (user 1).
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
	/**
	 * Home page built in setUp; it serves as the Context passed to every request the tests send.
	 */
	private MainPageActivity home;
	/**
	 * Member page reached from home; its buttons open both list screens.
	 */
	private PerosonalPageActivity member;

	@Before
	public void setUp() throws Exception {
		freshBackend();
		home = home();
		member = memberPage(home);
	}

	/**
	 * button is a member-page view id and rows the count expected once loading ends; the wait
	 * happens here so callers can read child views right away.
	 */
	private HistoryActivity open(int button, int rows) throws Exception {
		click(member, button);
		HistoryActivity history = follow(member, HistoryActivity.class);
		waitForRows(history, rows);
		return history;
	}

	private static void waitForRows(HistoryActivity history, int rows) throws InterruptedException {
		// Both counts must match: the adapter can already hold the rows before the ListView has
		// laid them out, and callers read rows through getChildAt, which needs laid-out children.
		waitUntil(rows + " rows", () -> list(history).getAdapter().getCount() == rows && list(history).getChildCount() == rows);
	}

	private static ListView list(HistoryActivity history) {
		return (ListView) history.findViewById(R.id.history_listview);
	}

	private static String rowTitle(ListView list, int i) {
		// i indexes laid-out children, not adapter positions; the list has no header rows here, so
		// the two agree.
		return ((TextView) list.getChildAt(i).findViewById(R.id.historyitem_title)).getText().toString();
	}

	/** Swipes row i to the left, as a finger does, and returns the row. */
	private static ListItemDelete swipeLeft(ListView list, int i) {
		View row = list.getChildAt(i);
		// Touches run along the row's vertical middle so that every event lands on row i.
		float y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// The finger goes from x 280 to 60, a 220 px leftward drag in two moves 30 ms apart, then
		// lifts at 60.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 280, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, 200, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_MOVE, 60, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 90, MotionEvent.ACTION_UP, 60, y, 0));
		// Running the main looper's queued work lets any posted scrolling finish before callers
		// read getScrollX.
		shadowOf(Looper.getMainLooper()).idle();
		// The cast holds only because each row view of this list is a ListItemDelete.
		return (ListItemDelete) row;
	}

	private static void clearAll(HistoryActivity history) {
		// Clearing asks first: shownDialog must return the confirmation here, or the next line
		// throws.
		click(history, R.id.history_clear);
		AlertDialog confirm = shownDialog();
		click(confirm.getButton(AlertDialog.BUTTON_POSITIVE));
	}

	@Test
	public void browseHistoryListsOpensDeletesByRecordAndClears() throws Exception {
		// Two browse records for account "1": article "1" first, then article "13".
		call(new AddBrowseRequest(home, "1", "1"));
		call(new AddBrowseRequest(home, "1", "13"));
		HistoryActivity history = open(R.id.personal_history, 2);
		ListView list = list(history);
		assertEquals("浏览历史", ((TextView) history.findViewById(R.id.history_title)).getText().toString());
		assertEquals("文化资讯·区域动态：第1篇文章的摘要。",
				((TextView) list.getChildAt(0).findViewById(R.id.historyitem_txt)).getText().toString());
		assertEquals("点击率：40次", ((TextView) list.getChildAt(0).findViewById(R.id.historyitem_clickNum)).getText().toString());

		// Tapping position 1 opens article "1", the record added first, so the list puts the
		// newest record on top.
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent opened = shadowOf(history).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("1", opened.getStringExtra("articleId"));

		// Swiping row 0 targets the record of article "13"; after its delete only article "1"
		// should remain.
		ListItemDelete row = swipeLeft(list, 0);
		assertTrue("the delete button shows", row.getScrollX() > 0);
		// A horizontal drag must open the delete button without counting as an item tap.
		assertNull("a swipe is no tap", shadowOf(history).getNextStartedActivity());
		click(row.findViewById(R.id.historygoodsitem_Delete));
		waitForRows(history, 1);
		assertEquals("丰台要闻第1篇", rowTitle(list, 0));

		clearAll(history);
		waitForRows(history, 0);
		// The server confirms that clearing removed the records, not just the rows on screen.
		assertEquals(0, call(new GetBrowseRequest(home, "1")).getJSONObject("data").getJSONArray("browseList").length());
		// With no rows, the clear button must not show a confirmation dialog.
		click(history, R.id.history_clear);
		assertNull("an empty list asks nothing", shownDialog());
	}

	@Test
	public void favouritesListDeletesByArticleAndClearsOnlyTheUsersOwn() throws Exception {
		// A second reader gives records that must survive user 1's deletions.
		String other = call(new RegisterUserRequest(home, "13900000009", "abcdef", "别的读者")).getJSONObject("data")
				.getString("userId");
		// The other reader favourites and browses article "1", the same article user 1 favourites,
		// so a delete keyed only by article id would also remove these.
		call(new AddFavorateRequest(home, other, "1"));
		call(new AddBrowseRequest(home, other, "1"));
		call(new AddFavorateRequest(home, "1", "1"));
		call(new AddFavorateRequest(home, "1", "2"));
		HistoryActivity favourites = open(R.id.personal_favor, 2);
		ListView list = list(favourites);
		// Row 0 is article 2, the favourite added last, so newest comes first here too.
		assertEquals("丰台要闻第2篇", rowTitle(list, 0));

		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals("2", shadowOf(favourites).getNextStartedActivity().getStringExtra("articleId"));

		// This deletes the favourite of article 2 only; the check below makes sure user 1's other
		// favourite is untouched while the other reader's favourite of article "1" is still set.
		click(swipeLeft(list, 0).findViewById(R.id.historygoodsitem_Delete));
		waitForRows(favourites, 1);
		assertEquals(0, call(new GetFavorateRequest(home, "1", "2")).getJSONObject("data").getInt("isFavorated"));
		assertEquals(1, call(new GetFavorateRequest(home, other, "1")).getJSONObject("data").getInt("isFavorated"));

		clearAll(favourites);
		waitForRows(favourites, 0);
		// After clearing, the other reader still has the single favourite and the single browse
		// record.
		JSONArray othersFavourites = call(new GetAllFavorateRequest(home, other)).getJSONObject("data").getJSONArray("articleList");
		assertEquals(1, othersFavourites.length());
		assertEquals(1, call(new GetBrowseRequest(home, other)).getJSONObject("data").getJSONArray("browseList").length());
	}

	@Test
	public void swipingAnotherRowClosesTheOpenOne() throws Exception {
		call(new AddFavorateRequest(home, "1", "1"));
		call(new AddFavorateRequest(home, "1", "2"));
		ListView list = list(open(R.id.personal_favor, 2));
		// Each swipe is done on a list where the other row may already be open; only the last
		// swiped row may stay scrolled open.
		ListItemDelete first = swipeLeft(list, 0);
		ListItemDelete second = swipeLeft(list, 1);
		assertEquals(0, first.getScrollX());
		assertTrue(second.getScrollX() > 0);
	}
}
