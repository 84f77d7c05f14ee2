/*
 * Exercises the game download path under Robolectric against the test server. Pressing a grid
 * cell's button (R.id.btns) fetches the game's package into /sdcard/9twan and switches the cell to
 * progress views; when the file is complete, an ACTION_VIEW installer intent is started. Other
 * tests cover downloads running side by side, pausing and resuming through GamesInfoListAdapter
 * and DownLoader, package broadcasts recorded through InstallReceiver into InstalledAppDao,
 * WebHelper.downLoadFile on bad answers, and the app list in GetappinfoActivity. Downloads finish
 * on other threads, so the tests wait for a condition and then idle the main looper before
 * asserting, which lets posted UI updates run first.
 */
package com.cymevik.twan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.cymevik.twan.adapter.GamesInfoListAdapter;
import com.cymevik.twan.bo.GameInfo;
import com.cymevik.twan.dao.DownLoader;
import com.cymevik.twan.dao.InstalledAppDao;
import com.cymevik.twan.util.InstallReceiver;
import com.cymevik.twan.util.WebHelper;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class DownloadTest extends StoreTest {

	@Test
	public void gridCellDownloadsThePackageAndOpensTheInstaller() throws Exception {
		HotActivity hot = Robolectric.buildActivity(HotActivity.class).setup().get();
		final GridView grid = (GridView) hot.findViewById(R.id.gridview);
		waitFor(() -> grid.getAdapter() != null);
		GameInfo game = (GameInfo) grid.getAdapter().getItem(2);
		File apk = new File("/sdcard/9twan/" + game.getName() + ".apk");
		// Deleting any earlier copy means the byte comparison at the end checks this download's
		// output and not a file left by another test.
		apk.delete();
		// The cell is requested from the adapter itself, and every visibility check below reads
		// this same view object.
		View cell = grid.getAdapter().getView(2, null, grid);
		cell.findViewById(R.id.btns).performClick();
		// While the download runs, the cell shows the progress bar and size text in place of the
		// rating bar.
		assertEquals(View.VISIBLE, cell.findViewById(R.id.progressBar1).getVisibility());
		assertEquals(View.VISIBLE, cell.findViewById(R.id.tv_size).getVisibility());
		assertEquals(View.GONE, cell.findViewById(R.id.ratingBar_score).getVisibility());

		waitFor(() -> shadowOf(hot).peekNextStartedActivity() != null);
		Intent install = shadowOf(hot).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(Uri.fromFile(new File("/sdcard/9twan/" + game.getName() + ".apk")), install.getData());
		// The pause and the idle give a second completion message time to be handled; if one were
		// handled, a second installer intent would show up in the null check below.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(hot).getNextStartedActivity()); // one installer for one download
		// On completion the cell switches back: the size reads 100%, the bar is gone and the
		// rating is visible again.
		assertEquals("100%", ((TextView) cell.findViewById(R.id.tv_size)).getText().toString());
		assertEquals(View.GONE, cell.findViewById(R.id.progressBar1).getVisibility());
		assertEquals(View.VISIBLE, cell.findViewById(R.id.ratingBar_score).getVisibility());
		// DetailTest.fetch reads the same URL directly, so the saved file must match the server's
		// bytes exactly.
		assertArrayEquals(DetailTest.fetch(game.getDownLoadFileUrl()), Files.readAllBytes(apk.toPath()));
		// The id stored here is the one the install broadcast later pairs with the package name,
		// as installsAndRemovalsAreRecorded checks.
		assertEquals(game.getGameid(), InstallReceiver.game_id);
	}

	@Test
	public void afterAGridDownloadEndsTheNextPressDownloadsAtOnce() throws Exception {
		final HotActivity hot = Robolectric.buildActivity(HotActivity.class).setup().get();
		final GridView grid = (GridView) hot.findViewById(R.id.gridview);
		waitFor(() -> grid.getChildCount() > 1);
		// Each press waits for its installer before the next press, so this checks that a finished
		// download does not hold up a new one.
		for (int i = 0; i < 2; i++) {
			GameInfo game = (GameInfo) grid.getAdapter().getItem(i);
			tap(hot, grid.getChildAt(i).findViewById(R.id.btns));
			waitFor(() -> shadowOf(hot).peekNextStartedActivity() != null);
			assertEquals(Uri.fromFile(new File("/sdcard/9twan/" + game.getName() + ".apk")),
					shadowOf(hot).getNextStartedActivity().getData());
		}
	}

	@Test
	public void twoRowsDownloadAtTheSameTime() throws Exception {
		final HotActivity hot = Robolectric.buildActivity(HotActivity.class).setup().get();
		final GridView grid = (GridView) hot.findViewById(R.id.gridview);
		waitFor(() -> grid.getChildCount() > 3);
		grid.getChildAt(2).findViewById(R.id.btns).performClick();
		// Both presses come before either installer appears, so the two installer intents may
		// arrive in either order; hence contains and not a positional check.
		grid.getChildAt(3).findViewById(R.id.btns).performClick(); // while the first one runs
		List<Uri> opened = new ArrayList<Uri>();
		for (int i = 0; i < 2; i++) {
			waitFor(() -> shadowOf(hot).peekNextStartedActivity() != null);
			opened.add(shadowOf(hot).getNextStartedActivity().getData());
		}
		// Items 2 and 3 are the two cells pressed above.
		for (int i = 2; i < 4; i++) {
			GameInfo game = (GameInfo) grid.getAdapter().getItem(i);
			File apk = new File("/sdcard/9twan/" + game.getName() + ".apk");
			assertTrue(opened.contains(Uri.fromFile(apk)));
			assertArrayEquals(DetailTest.fetch(game.getDownLoadFileUrl()), Files.readAllBytes(apk.toPath()));
		}
	}

	@Test
	public void pauseStopsTheGridDownloadsAndAPressStartsOneAgain() throws Exception {
		final HotActivity hot = Robolectric.buildActivity(HotActivity.class).setup().get();
		final GridView grid = (GridView) hot.findViewById(R.id.gridview);
		waitFor(() -> grid.getChildCount() > 5);
		GamesInfoListAdapter adapter = (GamesInfoListAdapter) grid.getAdapter();
		GameInfo game = (GameInfo) adapter.getItem(4);
		File apk = new File("/sdcard/9twan/" + game.getName() + ".apk");
		apk.delete();
		grid.getChildAt(4).findViewById(R.id.btns).performClick();
		// Pausing right after the press must stop the download before it ends: after half a second
		// no installer has started and the file is shorter than the full package.
		adapter.pause();
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(hot).getNextStartedActivity());
		assertTrue(apk.length() < DetailTest.fetch(game.getDownLoadFileUrl()).length);

		// A press after the pause still starts a download and reaches the installer.
		tap(hot, grid.getChildAt(5).findViewById(R.id.btns));
		waitFor(() -> shadowOf(hot).peekNextStartedActivity() != null);
	}

	/** Delivers the system's broadcast to the receiver that the manifest names for it. */
	private static void broadcast(String action, String packageName) throws Exception {
		broadcast(action, packageName, false);
	}

	/**
	 * Builds a package: URI intent carrying EXTRA_REPLACING, asks the package manager for the
	 * receivers registered for it, requires exactly one, then creates that class by reflection and
	 * calls onReceive on the calling thread.
	 */
	private static void broadcast(String action, String packageName, boolean replacing) throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(action, Uri.parse("package:" + packageName))
				.putExtra(Intent.EXTRA_REPLACING, replacing);
		List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(intent, 0);
		assertEquals(1, receivers.size());
		Class<?> receiver = Class.forName(receivers.get(0).activityInfo.name);
		((BroadcastReceiver) receiver.getDeclaredConstructor().newInstance()).onReceive(app, intent);
	}

	/**
	 * Renders each stored row as package=gameid, in the order list() returns them; a row without a
	 * game id renders as "=null" through string concatenation.
	 */
	private static List<String> records(Context context) {
		List<String> records = new ArrayList<String>();
		for (GameInfo info : InstalledAppDao.getInstance(context).list()) {
			records.add(info.getAppPackage() + "=" + info.getGameid());
		}
		return records;
	}

	@Test
	public void installsAndRemovalsAreRecorded() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// The static game_id plays the part of the value the last download set.
		InstallReceiver.game_id = "12"; // as the last download set it
		broadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.racer");
		InstallReceiver.game_id = "7";
		broadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.blocks");
		assertEquals(List.of("com.example.racer=12", "com.example.blocks=7"), records(context));
		broadcast(Intent.ACTION_PACKAGE_REMOVED, "com.example.racer");
		assertEquals(List.of("com.example.blocks=7"), records(context));

		// game_id is still "7" here, yet the expected record is chess=null, so each added package
		// consumes the id and a later install not started from the store is stored without one.
		broadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.chess"); // not installed from the store
		InstallReceiver.game_id = "12";
		// Broadcasts flagged as replacing are an update: the blocks record neither disappears nor
		// takes the new id 12.
		broadcast(Intent.ACTION_PACKAGE_REMOVED, "com.example.blocks", true); // an update
		broadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.blocks", true);
		assertEquals(List.of("com.example.blocks=7", "com.example.chess=null"), records(context));
	}

	@Test
	public void webHelperDownloadGivesNoFileForAnErrorOrABrokenAnswer() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// The twan.host property holds the API base URL; swapping "api/" for an image path gives a
		// URL the server has no file for.
		String missing = System.getProperty("twan.host").replace("api/", "img/none.png");
		assertNull(WebHelper.downLoadFile(context, missing, "none"));
		// The error toast is posted to the main looper, so it shows only after idling.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowToast.showedToast("出错"));
		// the answer breaks off inside its first chunk
		ServerSocket broken = serve("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked", ("100000\r\n" + "x".repeat(2000)).getBytes());
		assertNull(WebHelper.downLoadFile(context, url(broken), "broken"));
		assertFalse(new File("/sdcard/gamestore/broken.apk").exists());
		broken.close();
	}

	/**
	 * Registers a fake package with version 2.5, the given label and the given ApplicationInfo
	 * flags in the shadow package manager.
	 */
	private static void install(String packageName, String label, int flags) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.versionName = "2.5";
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.nonLocalizedLabel = label;
		info.applicationInfo.flags = flags;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	@Test
	public void downloadManagerListsTheUserAppsOnly() {
		// One user app, one plain system app, and one system app that has been updated.
		install("com.example.racer", "Racer", 0);
		install("com.example.dialer", "Dialer", ApplicationInfo.FLAG_SYSTEM);
		install("com.example.browser", "Browser", ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP);
		GetappinfoActivity manager = Robolectric.buildActivity(GetappinfoActivity.class).setup().get();
		ListView apps = (ListView) ((ViewGroup) manager.findViewById(android.R.id.content)).getChildAt(0);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < apps.getAdapter().getCount(); i++) {
			TextView row = (TextView) apps.getAdapter().getView(i, null, apps);
			assertTrue(row.getCompoundDrawables()[0] != null);
			rows.add(row.getText().toString());
		}
		// Rows read "label  version" with two spaces and a left icon; the updated system app is
		// listed and the plain system app is not.
		assertTrue(rows.contains("Racer  2.5"));
		assertTrue(rows.contains("Browser  2.5"));
		assertFalse(rows.contains("Dialer  2.5"));
	}

	@Test
	public void startDownloadPauseDownloadAndStartAgainFinishTheFile() throws Exception {
		String url = HomeTest.games("top", null).get(6).getDownLoadFileUrl();
		final byte[] expected = DetailTest.fetch(url);
		// The file is named after the URL's last path segment.
		final File file = new File("/mnt/sdcard/9twan", url.substring(url.lastIndexOf('/') + 1));
		file.delete();
		GamesInfoListAdapter adapter = new GamesInfoListAdapter(RuntimeEnvironment.getApplication());
		// Start, an immediate pause, a wait for the parts to stop, then a second start; waitFor
		// ends only once the file equals the full package, so the second start must complete what
		// the first left.
		adapter.startDownload(url);
		adapter.pauseDownload(url);
		Thread.sleep(300); // each part stops after the chunk it is writing
		adapter.startDownload(url);
		waitFor(() -> {
			try {
				return Arrays.equals(expected, Files.readAllBytes(file.toPath()));
			} catch (java.io.IOException e) {
				return false;
			}
		});
	}

	@Test
	public void downLoaderGoesOnFromWhereItWasPaused() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		final String url = HomeTest.games("top", null).get(5).getDownLoadFileUrl();
		byte[] expected = DetailTest.fetch(url);
		File dir = new File(context.getCacheDir(), "9twan");
		File file = new File(dir, url.substring(url.lastIndexOf('/') + 1));
		file.delete();
		final AtomicLong reported = new AtomicLong();
		// Sums arg2 of every what==1 message for this URL, giving the byte total the downloaders
		// report across both runs.
		Handler handler = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				if (msg.what == 1 && url.equals(msg.obj)) {
					reported.addAndGet(msg.arg2);
				}
			}
		};
		DownLoader first = new DownLoader(url, dir.getPath(), 3, context, handler);
		first.getDownloadInfo();
		// getDownloadInfo creates the file at its full length before any data is written.
		assertEquals(expected.length, file.length());
		first.download();
		first.pause();
		assertFalse(first.isDownloading());
		Thread.sleep(500); // each part stops after the chunk it is writing
		shadowOf(Looper.getMainLooper()).idle();
		// The reported total stays below the full size, which shows the pause took effect
		// mid-download.
		long beforePause = reported.get();
		assertTrue(beforePause < expected.length);
		// Closing the first downloader's database lets the second one read the saved progress.
		first.closeDB();

		// A new DownLoader for the same URL and directory continues from the saved progress.
		final DownLoader second = new DownLoader(url, dir.getPath(), 3, context, handler);
		second.getDownloadInfo();
		second.download();
		assertTrue(second.isDownloading());
		waitFor(() -> !second.isDownloading());
		shadowOf(Looper.getMainLooper()).idle();
		// Because the handler counts both runs, a total exactly equal to the file length means no
		// range was fetched twice.
		assertEquals(expected.length, reported.get()); // nothing was fetched twice
		assertArrayEquals(expected, Files.readAllBytes(file.toPath()));

		// Removing the saved progress and the file makes the next downloader start from nothing.
		second.deleteInfo(url);
		second.closeDB();
		file.delete();
		DownLoader third = new DownLoader(url, dir.getPath(), 3, context, handler);
		third.getDownloadInfo(); // starts afresh: the file is made again
		assertEquals(expected.length, file.length());
	}
}
