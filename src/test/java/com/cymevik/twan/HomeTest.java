/*
 * Drives the home screen MyTab and its tab activities against the test server: recommended-grid
 * paging, the hot, latest and category tabs, banner rotation, device registration with a daily
 * start count, menu items, the double-press back exit, and how a server outage is reported. Every
 * MyTab started through startHome is kept in started, so the @After method can wait for that
 * activity's background thread and then stop it, before a late result can leak into the next test.
 * The static helpers, which build reference game lists and check grids, paging and detail intents,
 * are also used by DownloadTest and LaunchTest.
 */
package com.cymevik.twan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.cymevik.twan.bo.GameInfo;
import com.cymevik.twan.util.WebHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class HomeTest extends StoreTest {
	/**
	 * Controllers of every MyTab started in the current test, drained by stopBannerTimers.
	 */
	private final List<ActivityController<MyTab>> started = new ArrayList<ActivityController<MyTab>>();

	@After
	public void stopBannerTimers() throws Exception {
		// mThread is private, so it is read by reflection; each thread gets up to ten seconds to
		// end, and the idle then runs whatever that thread posted, before the activity is paused
		// and stopped.
		java.lang.reflect.Field fetch = MyTab.class.getDeclaredField("mThread");
		fetch.setAccessible(true);
		for (ActivityController<MyTab> controller : started) {
			((Thread) fetch.get(controller.get())).join(10000); // its result must not reach the next test
			ShadowLooper.idleMainLooper();
			controller.pause().stop();
		}
	}

	private MyTab startHome(String imei) {
		// Each test gives its own device id, so what the server recorded for one device does not
		// carry into another test; the registration test reuses one id to act as the same device
		// starting again.
		TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setDeviceId(imei);
		ActivityController<MyTab> controller = Robolectric.buildActivity(MyTab.class).setup();
		started.add(controller);
		return controller.get();
	}

	/**
	 * Page 1 with a page size of 100, no keyword and the given type: the reference list that the
	 * screens are expected to show in the same order.
	 */
	static List<GameInfo> games(String action, String typeId) {
		return WebHelper.getGameList(RuntimeEnvironment.getApplication(), action, "1", "100", null, typeId);
	}

	/**
	 * Checks that the next started activity is GamesInfoDetail, carrying the game's id, name,
	 * download URL and score as extras.
	 */
	static void assertOpensDetailOf(Activity from, GameInfo game) {
		Intent detail = shadowOf(from).getNextStartedActivity();
		assertEquals(GamesInfoDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals(game.getGameid(), detail.getStringExtra("ID"));
		assertEquals(game.getName(), detail.getStringExtra("gameName"));
		assertEquals(game.getDownLoadFileUrl(), detail.getStringExtra("download_url"));
		assertEquals(game.getSourceScore(), detail.getStringExtra("score"));
	}

	/** Scrolls a paged grid to its end, as a user would, and stops there. */
	static void scrollToEnd(AbsListView.OnScrollListener screen, GridView grid) {
		// The first visible item is count-8 (floored at 0) and the visible count is min(8, count),
		// so the last visible item is always the last item; with 20 items that is onScroll(grid,
		// 12, 8, 20).
		int count = grid.getAdapter().getCount();
		screen.onScroll(grid, Math.max(0, count - 8), Math.min(8, count), count);
		screen.onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** Waits for the first page, scrolls to its end and checks that the next page follows it. */
	static void assertScrollingAddsTheNextPage(AbsListView.OnScrollListener screen, final GridView grid,
			int pageSize, List<GameInfo> games) throws InterruptedException {
		waitFor(() -> grid.getAdapter() != null);
		assertEquals(pageSize, grid.getAdapter().getCount());
		scrollToEnd(screen, grid);
		scrollToEnd(screen, grid); // again while that page loads: it is fetched once
		final int shown = Math.min(2 * pageSize, games.size());
		waitFor(() -> grid.getAdapter().getCount() == shown);
		// The pause and the idle give a duplicate page time to be appended, which assertShows
		// would then catch through its exact count.
		Thread.sleep(300);
		ShadowLooper.idleMainLooper();
		assertShows(grid, games.subList(0, shown));
	}

	static void assertShows(GridView grid, List<GameInfo> games) {
		// Checks the count and then each game id by position, so both order and duplicates are
		// covered.
		assertEquals(games.size(), grid.getAdapter().getCount());
		for (int i = 0; i < games.size(); i++) {
			assertEquals(games.get(i).getGameid(), ((GameInfo) grid.getAdapter().getItem(i)).getGameid());
		}
	}

	@Test
	public void homeGridPagesThroughTheRecommendedGames() throws Exception {
		List<GameInfo> recommended = games("recommend", null);
		// Between 9 and 16 games means exactly two pages of 8, so the extra scroll below must add
		// nothing.
		assertTrue(recommended.size() > 8 && recommended.size() <= 16);
		MyTab tab = startHome("860000000000001");
		final GridView grid = (GridView) tab.findViewById(R.id.gridview);
		assertScrollingAddsTheNextPage(tab, grid, 8, recommended);
		scrollToEnd(tab, grid);
		Thread.sleep(300);
		ShadowLooper.idleMainLooper();
		assertEquals(recommended.size(), grid.getAdapter().getCount());

		// Position 9 is on the second page, so the click must reach a game that scrolling loaded.
		grid.performItemClick(null, 9, 9);
		assertOpensDetailOf(tab, recommended.get(9));
	}

	@Test
	public void withTheServerDownTheHomeScreenSaysSo() throws Exception {
		serverDown();
		startHome("860000000000002");
		// With the server down, the screen shows a connection dialog, a network-error toast and
		// finally an update-check failure toast, and no update dialog.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("无法连接服务器,请检查网络设置",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertTrue(ShadowToast.showedToast("网络连接异常"));
		waitFor(() -> ShadowToast.showedToast("检查更新失败")); // and no update dialog
	}

	@Test
	public void aFetchOnAWorkerThreadSaysTooThatTheServerIsDown() throws Exception {
		serverDown();
		// Only HotActivity is started, so this outage is met by a fetch off the main thread and
		// must still produce the same toast and dialog.
		Robolectric.buildActivity(HotActivity.class).setup();
		waitFor(() -> ShadowToast.showedToast("网络连接异常"));
		assertEquals("无法连接服务器,请检查网络设置",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void aSearchSendsItsKeywordWhole() {
		Context app = RuntimeEnvironment.getApplication();
		List<GameInfo> found = WebHelper.getGameList(app, "top", "1", "20", "赛车", null);
		assertFalse(found.isEmpty());
		for (GameInfo game : found) {
			assertTrue(game.getName().contains("赛车"));
		}
		// A keyword with a space must still give a list and not null.
		assertNotNull(WebHelper.getGameList(app, "top", "1", "20", "极速 赛车", null));
	}

	@Test
	public void bannerTurnsEveryTwoSecondsAndFollowsASwipe() throws Exception {
		MyTab tab = startHome("860000000000003");
		final ViewPager pager = (ViewPager) tab.findViewById(R.id.vp);
		TextView title = (TextView) tab.findViewById(R.id.tv_title);
		assertEquals(0, pager.getCurrentItem());
		assertEquals(WebHelper.getBanner(tab).get(0).getDescription(), title.getText().toString());
		long start = System.currentTimeMillis();
		waitFor(() -> pager.getCurrentItem() == 1);
		// The first turn must come within 2.5 seconds, allowing margin over the two-second period.
		assertTrue(System.currentTimeMillis() - start < 2500);
		assertEquals(WebHelper.getBanner(tab).get(1).getDescription(), title.getText().toString());
		assertDot(tab, R.id.v_dot1, R.drawable.dot_focused);
		assertDot(tab, R.id.v_dot0, R.drawable.dot_normal);

		// The title follows a manual page change at once, and the next automatic turn from the
		// last banner wraps back to 0.
		pager.setCurrentItem(2); // the user swipes to the last banner
		assertEquals(WebHelper.getBanner(tab).get(2).getDescription(), title.getText().toString());
		waitFor(() -> pager.getCurrentItem() != 2);
		assertEquals(0, pager.getCurrentItem());
	}

	private static void assertDot(Activity tab, int dot, int drawable) {
		// Compares the resource id the dot's background drawable was created from.
		assertEquals(drawable, shadowOf(tab.findViewById(dot).getBackground()).getCreatedFromResId());
	}

	@Test
	public void registrationRecordsTheDeviceAndCountsTheDaysStarts() throws Exception {
		SharedPreferences runs = RuntimeEnvironment.getApplication()
				.getSharedPreferences("runNumber", Context.MODE_PRIVATE);
		// Sets the model the device registration reports.
		ShadowBuild.setModel("Pixel 7");
		startHome("860000000000004");
		// After the first start both static flags are set and the day's start count is 1.
		assertTrue(WebHelper.REGISTER_FLAG_EQUIPMENT);
		assertTrue(WebHelper.REGISTER_FLAG); // logged in: the stub knows the device now
		assertEquals(1, runs.getInt("runCount", 0));

		// The static flags outlive the activity inside the test JVM, so clearing REGISTER_FLAG is
		// what makes the next start behave like a fresh launch.
		WebHelper.REGISTER_FLAG = false; // the app starts again
		startHome("860000000000004");
		assertEquals(2, runs.getInt("runCount", 0));

		// A stored run date from an earlier day makes the count restart at 1 instead of reaching
		// 3.
		runs.edit().putString("runDate", "2000-01-01").commit(); // and again, on a later day
		WebHelper.REGISTER_FLAG = false;
		startHome("860000000000004");
		assertEquals(1, runs.getInt("runCount", 0));
	}

	@Test
	public void loginFailsForADeviceTheServerHasNotRecorded() {
		// Setting the equipment flag skips the install call, so the server never records this id
		// and the login must fail.
		WebHelper.REGISTER_FLAG_EQUIPMENT = true; // no install call this time
		startHome("860000000000005");
		assertFalse(WebHelper.REGISTER_FLAG);
	}

	/**
	 * A selected tab has the weione background with black text, an unselected one white text; the
	 * colour assertion checks this on every call.
	 */
	private static boolean selected(Button button) {
		int drawable = shadowOf(button.getBackground()).getCreatedFromResId();
		assertEquals(drawable == R.drawable.weione ? 0xFF000000 : 0xFFFFFFFF, button.getCurrentTextColor());
		return drawable == R.drawable.weione;
	}

	@Test
	public void hotTabShowsTheTopGamesPageByPage() throws Exception {
		List<GameInfo> top = games("top", null);
		MyTab tab = startHome("860000000000006");
		tab.findViewById(R.id.btn_hot).performClick();
		ViewFlipper body = (ViewFlipper) tab.findViewById(R.id.body);
		// The tab activities are looked up by the keys "1", "2" and "3" for the hot, latest and
		// category tabs; the hot tab's decor view must be the body's first child.
		HotActivity hot = (HotActivity) MyTab.m_ActivityManager.getActivity("1");
		assertEquals(hot.getWindow().getDecorView(), body.getChildAt(0));
		assertTrue(selected((Button) tab.findViewById(R.id.btn_hot)));
		assertFalse(selected((Button) tab.findViewById(R.id.btn_groom)));

		final GridView grid = (GridView) hot.findViewById(R.id.gridview);
		assertScrollingAddsTheNextPage(hot, grid, 20, top);
		// Position 25 lies on the second page of 20.
		grid.performItemClick(null, 25, 25);
		assertOpensDetailOf(tab, top.get(25));
	}

	@Test
	public void aFingerTapOnAGameOpensItsDetailOnTheHomeGridAndTheHotTab() throws Exception {
		MyTab tab = startHome("860000000000011");
		final GridView grid = (GridView) tab.findViewById(R.id.gridview);
		waitFor(() -> grid.getChildCount() > 1);
		// A finger tap travels the touch path, unlike performItemClick, and must still open the
		// detail screen.
		tap(tab, grid.getChildAt(1));
		assertOpensDetailOf(tab, games("recommend", null).get(1));

		tap(tab, tab.findViewById(R.id.btn_hot));
		final GridView hot = (GridView) MyTab.m_ActivityManager.getActivity("1").findViewById(R.id.gridview);
		waitFor(() -> hot.getChildCount() > 0);
		tap(tab, hot.getChildAt(0));
		assertOpensDetailOf(tab, games("top", null).get(0));
	}

	@Test
	public void latestTabShowsTheNewestGamesPageByPage() throws Exception {
		List<GameInfo> latest = games("latest", null);
		MyTab tab = startHome("860000000000007");
		tab.findViewById(R.id.btn_date).performClick();
		MyDataActivity data = (MyDataActivity) MyTab.m_ActivityManager.getActivity("2");
		assertTrue(selected((Button) tab.findViewById(R.id.btn_date)));

		final GridView grid = (GridView) data.findViewById(R.id.gridview);
		assertScrollingAddsTheNextPage(data, grid, 20, latest);
		grid.performItemClick(null, 21, 21);
		assertOpensDetailOf(tab, latest.get(21));
	}

	@Test
	public void aLatestPageThatFailedIsFetchedAgain() throws Exception {
		List<GameInfo> latest = games("latest", null);
		MyDataActivity screen = Robolectric.buildActivity(MyDataActivity.class).setup().get();
		final GridView grid = (GridView) screen.findViewById(R.id.gridview);
		waitFor(() -> grid.getAdapter() != null);
		// The first page loaded before the outage, so only the second page's fetch fails.
		serverDown();
		scrollToEnd(screen, grid);
		waitFor(() -> "无法连接服务器,请检查网络设置".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		// Restoring HOST_IP brings the server back; the next scroll must fetch the failed page
		// again, reaching 40 items.
		setStatic(WebHelper.class, "HOST_IP", System.getProperty("twan.host"));
		scrollToEnd(screen, grid);
		waitFor(() -> grid.getAdapter().getCount() == 40);
		assertShows(grid, latest.subList(0, 40));
	}

	@Test
	public void categoryTabAndRecommendTabSwapTheBody() throws Exception {
		MyTab tab = startHome("860000000000008");
		ViewFlipper body = (ViewFlipper) tab.findViewById(R.id.body);
		tab.findViewById(R.id.btn_sorting).performClick();
		final ListView categories = (ListView) MyTab.m_ActivityManager.getActivity("3").findViewById(R.id.list);
		waitFor(() -> categories.getAdapter() != null);
		assertEquals(WebHelper.getGameCategory(tab).size(), categories.getAdapter().getCount());
		assertTrue(selected((Button) tab.findViewById(R.id.btn_sorting)));
		// The category tab puts one view into the body; recommend empties it and shows the home
		// grid held by MyTab itself.
		assertEquals(1, body.getChildCount());

		tab.findViewById(R.id.btn_groom).performClick();
		assertEquals(0, body.getChildCount());
		assertTrue(selected((Button) tab.findViewById(R.id.btn_groom)));
		assertFalse(selected((Button) tab.findViewById(R.id.btn_sorting)));
		assertFalse(selected((Button) tab.findViewById(R.id.btn_hot)));
		assertFalse(selected((Button) tab.findViewById(R.id.btn_date)));
		assertEquals(View.VISIBLE, tab.findViewById(R.id.gridview).getVisibility());

		tab.findViewById(R.id.imageButton1).performClick();
		assertEquals(Category_tab.class.getName(), shadowOf(tab).getNextStartedActivity().getComponent().getClassName());
		tab.findViewById(R.id.imdownload).performClick();
		assertEquals(GetappinfoActivity.class.getName(), shadowOf(tab).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void menuItemsOpenMailShareAndAbout() {
		MyTab tab = startHome("860000000000009");
		shadowOf(tab).clickMenuItem(MyTab.ITEM0);
		Intent mail = shadowOf(tab).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, mail.getAction());
		assertEquals("message/rfc822", ((Intent) mail.getParcelableExtra(Intent.EXTRA_INTENT)).getType());

		// A directory at the share image's path makes the image impossible to write; the click
		// must still not throw, and the intent it started is discarded next.
		File shareImage = new File("/sdcard/9tian.png");
		shareImage.delete();
		shareImage.mkdir(); // a file that cannot be written
		try {
			shadowOf(tab).clickMenuItem(MyTab.ITEM1);
		} finally {
			shareImage.delete();
		}
		shadowOf(tab).getNextStartedActivity();
		// With the directory gone, the second share click writes the image and opens a send
		// chooser.
		shadowOf(tab).clickMenuItem(MyTab.ITEM1);
		assertTrue(shareImage.length() > 0);
		Intent share = (Intent) shadowOf(tab).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("我在#九天宝盒#下载"));

		shadowOf(tab).clickMenuItem(MyTab.ITEM3);
		Intent about = shadowOf(tab).getNextStartedActivity();
		assertEquals(WeDialog.class.getName(), about.getComponent().getClassName());
		WeDialog dialog = Robolectric.buildActivity(WeDialog.class, about).setup().get();
		String shown = ((TextView) ((android.view.ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0)).getText().toString();
		// The about dialog shows the app name, a newline and the version text.
		assertEquals(dialog.getString(R.string.app_name) + "\n版本 1.0", shown);
	}

	@Test
	public void backAsksForASecondPressWithinTwoSeconds() throws Exception {
		MyTab tab = startHome("860000000000010");
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back press is not consumed and only shows the toast.
		assertFalse(tab.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		ShadowToast.reset();
		// isExit is a private static read by reflection; two seconds later it must be false again,
		// so a later press shows the toast again instead of exiting.
		java.lang.reflect.Field isExit = MyTab.class.getDeclaredField("isExit");
		isExit.setAccessible(true);
		assertEquals(Boolean.FALSE, isExit.get(null)); // else the next press would end the process
		tab.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
	}
}
