/*
 * Exercises what the home page opens: the auto-advancing carousel, a category screen with tabs,
 * paging, pull-to-refresh and failure handling, the culture map, and the article page WebActivity
 * with its favourite star, share and back behaviour. Expected values are read live from the
 * backend through call, chiefly firstRecommended, so they follow whatever the server currently
 * holds, including read counts that opening an article changes. openCarouselArticle opens an
 * article and waits until the page's favourite-state request has finished. starFilled then reads
 * the star's state from its bitmap, and drag fakes a vertical finger drag on a list. Most tests
 * check both the screen and the server state afterwards.
 */
package com.calsazo.fengtaiwhxf.web;

import static com.calsazo.fengtaiwhxf.AppHarness.addShareTarget;
import static com.calsazo.fengtaiwhxf.AppHarness.breakBackend;
import static com.calsazo.fengtaiwhxf.AppHarness.call;
import static com.calsazo.fengtaiwhxf.AppHarness.click;
import static com.calsazo.fengtaiwhxf.AppHarness.follow;
import static com.calsazo.fengtaiwhxf.AppHarness.freshBackend;
import static com.calsazo.fengtaiwhxf.AppHarness.home;
import static com.calsazo.fengtaiwhxf.AppHarness.logInSeedUser;
import static com.calsazo.fengtaiwhxf.AppHarness.shownDialog;
import static com.calsazo.fengtaiwhxf.AppHarness.waitForToast;
import static com.calsazo.fengtaiwhxf.AppHarness.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calsazo.fengtaiwhxf.R;
import com.calsazo.fengtaiwhxf.detail.ScrollViewMainActivity;
import com.calsazo.fengtaiwhxf.login.LoginActivity;
import com.calsazo.fengtaiwhxf.mainpage.MainPageActivity;
import com.calsazo.fengtaiwhxf.model.bean.SubCategoryListBean;
import com.calsazo.fengtaiwhxf.request.GetBrowseRequest;
import com.calsazo.fengtaiwhxf.request.GetFavorateRequest;
import com.calsazo.fengtaiwhxf.request.MainInfoRequest;
import com.calsazo.fengtaiwhxf.view.PluginScrollView;

import java.time.Duration;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The carousel, the category screen, the culture map and the article page, from the home page.
 */
@RunWith(RobolectricTestRunner.class)
public class ArticlesTest {
	/**
	 * Exact ARGB value that starFilled expects at the star's centre; any other colour there counts
	 * as an empty star.
	 */
	private static final int GOLD = 0xFFF5B400;
	private MainPageActivity home;

	@Before
	public void setUp() throws Exception {
		freshBackend();
		home = home();
	}

	private JSONObject firstRecommended() throws Exception {
		// Asked fresh on each call, so read_count reflects every visit recorded so far.
		return call(new MainInfoRequest(home)).getJSONObject("data").getJSONArray("recommendArticleList").getJSONObject(0);
	}

	/** Opens the carousel's article i, logged in, and waits until the page has settled its star. */
	private WebActivity openCarouselArticle(int i) throws Exception {
		ViewPager carousel = (ViewPager) home.findViewById(R.id.mainpage_viewpager);
		carousel.setCurrentItem(i);
		// The last dialog before the click lets the wait below tell that a new dialog appeared and
		// has since closed.
		Dialog before = ShadowDialog.getLatestDialog();
		click(carousel.getChildAt(i));
		WebActivity web = follow(home, WebActivity.class);
		// the browse record is followed by the favourite state, read under a loading dialog
		waitUntil("the star state from the server",
				() -> ShadowDialog.getLatestDialog() != before && !ShadowDialog.getLatestDialog().isShowing());
		return web;
	}

	private static boolean starFilled(WebActivity web) {
		// Assumes the star ImageView holds a BitmapDrawable; any other drawable makes the cast
		// throw.
		Bitmap star = ((BitmapDrawable) ((ImageView) web.findViewById(R.id.web_favor)).getDrawable()).getBitmap();
		// Only the centre pixel is sampled, so the outline colour does not matter.
		return star.getPixel(star.getWidth() / 2, star.getHeight() / 2) == GOLD;
	}

	private static void drag(ListView list, float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		// x stays at 50 while y moves from fromY to toY in one midway step, over 100 ms in all.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, (fromY + toY) / 2, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, toY, 0));
	}

	@Test
	public void carouselOpensItsArticleAndMovesOnEveryFiveSeconds() throws Exception {
		ViewPager carousel = (ViewPager) home.findViewById(R.id.mainpage_viewpager);
		TextView caption = (TextView) home.findViewById(R.id.mainpagead_text);
		JSONObject first = firstRecommended();
		assertEquals(first.getString("title"), caption.getText().toString());

		// Moving the main looper's clock forward 5000 ms must turn the carousel exactly one page,
		// from item 0 to 1.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
		assertEquals(1, carousel.getCurrentItem());
		JSONObject second = call(new MainInfoRequest(home)).getJSONObject("data").getJSONArray("recommendArticleList")
				.getJSONObject(1);
		assertEquals(second.getString("title"), caption.getText().toString());
		Bitmap dots = ((BitmapDrawable) ((ImageView) home.findViewById(R.id.mainpage_DotImg)).getDrawable()).getBitmap();
		assertEquals(0xFFFFFFFF, dots.getPixel(18 + 10, 4)); // the wide on-dot is the second one
		// The first dot, now off, is drawn in the grey compared here.
		assertEquals(0xFF787878, dots.getPixel(4, 4));

		// Back on page 0, a tap opens that article, passing title, link and id as the extras
		// "title", "Url" and "articleId".
		carousel.setCurrentItem(0);
		click(carousel.getChildAt(0));
		Intent opened = shadowOf(home).getNextStartedActivity();
		assertEquals(first.getString("title"), opened.getStringExtra("title"));
		assertEquals(first.getString("url"), opened.getStringExtra("Url"));
		assertEquals(first.getString("id"), opened.getStringExtra("articleId"));
	}

	@Test
	public void categoryScreenLoadsTabsPagesAndOpensRows() throws Exception {
		click(home, R.id.mainpage_item1);
		ScrollViewMainActivity category = follow(home, ScrollViewMainActivity.class);
		assertEquals("文化资讯", ((TextView) category.findViewById(R.id.detail_title)).getText().toString());
		ViewPager pages = (ViewPager) category.findViewById(R.id.viewpagerLayout);
		PluginScrollView tabs = (PluginScrollView) category.findViewById(R.id.horizontalScrollView);
		// The tab strip's first child holds one view per tab, three for this category.
		assertEquals(3, ((android.view.ViewGroup) tabs.getChildAt(0)).getChildCount());

		final ListView list = (ListView) pages.getChildAt(0);
		// rows: refresh header, slideshow header, then the articles
		waitUntil("the first tab's articles", () -> list.getAdapter().getCount() == 2 + 10 + 1);
		// A tall layout makes the ListView create a child for every row, so the footer can be read
		// as its last child.
		list.layout(0, 0, 480, 4000);
		View footer = list.getChildAt(list.getChildCount() - 1);
		// The footer's load-more view shows while more pages may follow.
		assertEquals(View.VISIBLE, ((android.view.ViewGroup) footer).getChildAt(0).getVisibility());
		TextView slideTitle = (TextView) list.getChildAt(1).findViewById(R.id.detail_text);
		assertEquals("丰台要闻第1篇", slideTitle.getText().toString());

		click(((android.view.ViewGroup) footer).getChildAt(0)); // load more
		// Load more appends two articles (2 + 12 + 1 = 15), after which the load-more view is
		// gone.
		waitUntil("the second page", () -> list.getAdapter().getCount() == 2 + 12 + 1);
		assertEquals(View.GONE, ((android.view.ViewGroup) footer).getChildAt(0).getVisibility());

		drag(list, 10, 300); // pull down
		// Refreshing drops the appended page and returns to the first ten articles.
		waitUntil("the refresh", () -> list.getAdapter().getCount() == 2 + 10 + 1);

		// Position 2 is the first article row after the two headers.
		list.performItemClick(list.getChildAt(2), 2, 2);
		Intent row = shadowOf(category).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), row.getComponent().getClassName());
		assertEquals("丰台要闻第12篇", row.getStringExtra("title"));
		assertEquals("http://portal.example/article/12", row.getStringExtra("Url"));

		// Tapping the second tab moves the pager to page 1, and that page loads its own list of
		// two articles.
		click(((android.view.ViewGroup) tabs.getChildAt(0)).getChildAt(1));
		assertEquals(1, pages.getCurrentItem());
		final ListView second = (ListView) pages.getChildAt(1);
		waitUntil("the second tab's articles", () -> second.getAdapter().getCount() == 2 + 2 + 1);

		// The person icon, pressed while logged out, leads to login.
		click(category, R.id.detail_personal);
		follow(category, LoginActivity.class);
	}

	@Test
	public void categoryScreenOutlivesAFailedFirstLoadAndAFailedRefresh() throws Exception {
		breakBackend(null);
		click(home, R.id.mainpage_item1);
		ScrollViewMainActivity category = follow(home, ScrollViewMainActivity.class);
		ViewPager pages = (ViewPager) category.findViewById(R.id.viewpagerLayout);
		ViewGroup tabs = (ViewGroup) ((PluginScrollView) category.findViewById(R.id.horizontalScrollView)).getChildAt(0);
		click(tabs.getChildAt(1)); // while the first tab's request still runs
		click(tabs.getChildAt(0));
		// The first tab's failed request shows the failure dialog even though the user switched
		// tabs meanwhile.
		waitUntil("the failure", () -> shownDialog() != null);
		assertEquals("加载失败，请稍后再试", shadowOf(shownDialog()).getMessage().toString());
		shownDialog().dismiss();

		// Backend working again; the pages are found by tag, which equals the tab index.
		freshBackend();
		click(tabs.getChildAt(1));
		ListView second = (ListView) pages.findViewWithTag(1);
		waitUntil("the second tab's articles", () -> second.getAdapter().getCount() == 2 + 2 + 1);
		click(tabs.getChildAt(0)); // the first tab is asked again
		ListView list = (ListView) pages.findViewWithTag(0);
		waitUntil("the first tab's articles", () -> list.getAdapter().getCount() == 2 + 10 + 1);

		// A refresh against a broken backend must end in the failure dialog and put the header
		// back to its pull-down label.
		breakBackend(null);
		drag(list, 10, 300); // pull down
		waitUntil("the failed refresh", () -> shownDialog() != null);
		list.layout(0, 0, 480, 4000);
		assertEquals("下拉刷新", ((TextView) list.getChildAt(0)).getText().toString());
	}

	@Test
	public void unknownSubCategoryIsRefusedInDialogOne() throws Exception {
		// One tab whose id the backend does not know, passed in the same "title" and "tab" extras
		// the home page uses.
		ArrayList<SubCategoryListBean> tabs = new ArrayList<SubCategoryListBean>();
		SubCategoryListBean gone = new SubCategoryListBean();
		gone.setId("999");
		gone.setName("已下线");
		tabs.add(gone);
		Intent intent = new Intent(home, ScrollViewMainActivity.class).putExtra("title", "旧分类").putExtra("tab", tabs);
		Robolectric.buildActivity(ScrollViewMainActivity.class, intent).setup();
		waitUntil("the refusal", () -> shownDialog() != null);
		assertEquals("该分类不存在", shadowOf(shownDialog()).getMessage().toString());
	}

	@Test
	public void cultureMapOpensTheMapUrlWithoutStar() throws Exception {
		click(home, R.id.mainpage_item7);
		// The map address is fetched first, so the web screen starts only after that reply
		// arrives.
		waitUntil("the map URL", () -> shadowOf(home).peekNextStartedActivity() != null);
		WebActivity map = follow(home, WebActivity.class);
		assertEquals("文化地图", ((TextView) map.findViewById(R.id.detail_title)).getText().toString());
		assertEquals("http://portal.example/map", shadowOf((WebView) map.findViewById(R.id.websearchview)).getLastLoadedUrl());
		// The map page hides the favourite star.
		assertEquals(View.GONE, map.findViewById(R.id.web_favor).getVisibility());
	}

	@Test
	public void articlePageRecordsBrowseAndTogglesFavouriteFromTheServer() throws Exception {
		logInSeedUser(home);
		// Opening an article while logged in must raise its read count by exactly one.
		int readBefore = firstRecommended().getInt("read_count");
		WebActivity web = openCarouselArticle(0);
		String articleId = web.getIntent().getStringExtra("articleId");
		assertEquals(readBefore + 1, firstRecommended().getInt("read_count"));
		// The new browse record is the first entry in user 1's list.
		assertEquals(articleId, call(new GetBrowseRequest(home, "1")).getJSONObject("data").getJSONArray("browseList")
				.getJSONObject(0).getJSONObject("articleData").getString("id"));
		assertFalse(starFilled(web));

		// Each star tap changes the server's favourite flag, and the star only changes once the
		// reply arrives.
		click(web, R.id.web_favor);
		waitUntil("the star to fill", () -> starFilled(web));
		assertEquals(1, call(new GetFavorateRequest(home, "1", articleId)).getJSONObject("data").getInt("isFavorated"));
		click(web, R.id.web_favor);
		waitUntil("the star to empty", () -> !starFilled(web));
		assertEquals(0, call(new GetFavorateRequest(home, "1", articleId)).getJSONObject("data").getInt("isFavorated"));
	}

	@Test
	public void browseRecordIsOnePerArticleMovedToTheNewest() throws Exception {
		logInSeedUser(home);
		ViewPager carousel = (ViewPager) home.findViewById(R.id.mainpage_viewpager);
		String[] read = new String[2];
		// Opens carousel articles 0, 1, then 0 again; read[0] is written twice with the same id.
		for (int i : new int[] { 0, 1, 0 }) {
			read[i] = openCarouselArticle(i).getIntent().getStringExtra("articleId");
		}
		JSONArray records = call(new GetBrowseRequest(home, "1")).getJSONObject("data").getJSONArray("browseList");
		// Reopening article 0 adds no second record, but moves its record back to the top.
		assertEquals(2, records.length());
		assertEquals(read[0], records.getJSONObject(0).getJSONObject("articleData").getString("id"));
		assertEquals(read[1], records.getJSONObject(1).getJSONObject("articleData").getString("id"));
	}

	@Test
	public void loggedOutStarOpensLoginAndNothingIsRecorded() throws Exception {
		int readBefore = firstRecommended().getInt("read_count");
		ViewPager carousel = (ViewPager) home.findViewById(R.id.mainpage_viewpager);
		click(carousel.getChildAt(0));
		WebActivity web = follow(home, WebActivity.class);
		// Logged out, the star opens login instead of toggling.
		click(web, R.id.web_favor);
		follow(web, LoginActivity.class);
		// Viewing while logged out leaves the read count unchanged, so nothing was recorded.
		assertEquals(readBefore, firstRecommended().getInt("read_count"));
	}

	@Test
	public void shareHandsTitleAndLinkOnAndSaysHowItEnded() throws Exception {
		ViewPager carousel = (ViewPager) home.findViewById(R.id.mainpage_viewpager);
		click(carousel.getChildAt(0));
		WebActivity web = follow(home, WebActivity.class);
		// With no app able to take the share, sharing ends in the failure toast.
		click(web, R.id.web_share);
		waitForToast("分享失败");

		addShareTarget(web);
		click(web, R.id.web_share);
		waitForToast("分享成功");
		// The started activity is a chooser; the actual share intent is wrapped in its
		// EXTRA_INTENT.
		Intent shared = shadowOf(web).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		String text = shared.getStringExtra(Intent.EXTRA_TEXT);
		// The shared text begins with the article title and ends with the share_url string
		// resource.
		assertTrue(text, text.startsWith(web.getIntent().getStringExtra("title")));
		assertTrue(text, text.endsWith(web.getString(R.string.share_url)));
	}

	@Test
	public void backWalksTheWebHistoryThenCloses() throws Exception {
		ViewPager carousel = (ViewPager) home.findViewById(R.id.mainpage_viewpager);
		click(carousel.getChildAt(0));
		WebActivity web = follow(home, WebActivity.class);
		// the page followed a link: the host's WebView keeps both in its history
		WebView page = (WebView) web.findViewById(R.id.websearchview);
		// Two history entries, so the WebView can go back once.
		shadowOf(page).pushEntryToHistory(web.getIntent().getStringExtra("Url"));
		shadowOf(page).pushEntryToHistory("http://portal.example/article/2");
		// The first back press steps back within the WebView; only the second closes the activity,
		// starting nothing.
		click(web, R.id.web_backbtn);
		assertFalse(web.isFinishing());
		click(web, R.id.web_backbtn);
		assertTrue(web.isFinishing());
		assertNull(shadowOf(web).getNextStartedActivity());
	}
}
