/*
 * Opens GamesInfoDetail under Robolectric with a game's extras, using games from HomeTest's top
 * list, and checks the fields, the related games, the album, the buttons, sharing and the package
 * download. The download tests compare the saved file byte for byte with a direct fetch of its
 * URL. They read started activities from the application shadow, where the installer intent is
 * looked for.
 */
package com.cymevik.twan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.GridView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.cymevik.twan.bo.GameInfo;
import com.cymevik.twan.util.WebHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class DetailTest extends StoreTest {

	/**
	 * Depends on the top list not being empty.
	 */
	static GameInfo firstTopGame() {
		return HomeTest.games("top", null).get(0);
	}

	static GamesInfoDetail openDetail(GameInfo game) {
		// Tapping a related game has to yield the same keys, as the first test checks for ID and
		// gameName.
		Intent intent = new Intent().putExtra("ID", game.getGameid()).putExtra("gameName", game.getName())
				.putExtra("typeName", game.getTypeName()).putExtra("authorName", game.getAuthor())
				.putExtra("score", game.getSourceScore()).putExtra("logo_url", game.getLogo_url())
				.putExtra("size", game.getSize()).putExtra("desc", game.getDescription())
				.putExtra("download_url", game.getDownLoadFileUrl());
		return Robolectric.buildActivity(GamesInfoDetail.class, intent).setup().get();
	}

	/**
	 * Reads the whole response into memory; InputStream.transferTo needs Java 9 or later.
	 */
	static byte[] fetch(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			return out.toByteArray();
		}
	}

	/**
	 * Gives null when nothing was started, which the failure test asserts.
	 */
	static Intent installerOpened() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void detailShowsTheGameItsRelatedGamesAndAlbum() throws Exception {
		GameInfo game = firstTopGame();
		GamesInfoDetail detail = openDetail(game);
		assertEquals(game.getName(), text(detail, R.id.itemText_name));
		// The size is shown inside parentheses.
		assertEquals("(" + game.getSize() + ")", text(detail, R.id.tv_game_size));
		assertEquals(game.getTypeName(), text(detail, R.id.itemText_type_name));
		assertEquals(game.getAuthor(), text(detail, R.id.tv_author_name));
		assertEquals(game.getDescription(), text(detail, R.id.tv_games_desc));
		// The rating is a float, so it is compared within 0.01.
		assertEquals(Float.parseFloat(game.getSourceScore()),
				((RatingBar) detail.findViewById(R.id.ratingBar_score)).getRating(), 0.01);
		final ImageView logo = (ImageView) detail.findViewById(R.id.itemImage_logo);
		// The logo is loaded asynchronously, so this waits until its bitmap is set.
		waitFor(() -> ((BitmapDrawable) logo.getDrawable()).getBitmap() != null);

		JSONArray related = WebHelper.getGameInfo(detail, game.getGameid()).getJSONArray("related");
		final GridView grid = (GridView) detail.findViewById(R.id.gridview);
		// The grid becomes visible once the related games have arrived.
		waitFor(() -> grid.getVisibility() == View.VISIBLE);
		assertEquals(related.length(), grid.getAdapter().getCount());
		// The album gallery holds three images for this game.
		assertEquals(3, ((Gallery) detail.findViewById(R.id.gallery)).getAdapter().getCount());
		grid.performItemClick(null, 1, 1);
		Intent next = shadowOf(detail).getNextStartedActivity();
		assertEquals(GamesInfoDetail.class.getName(), next.getComponent().getClassName());
		assertEquals(related.getJSONObject(1).getString("gameid"), next.getStringExtra("ID"));
		assertEquals(related.getJSONObject(1).getString("name"), next.getStringExtra("gameName"));
	}

	@Test
	public void detailButtonsExpandUpdateAndNavigate() {
		GamesInfoDetail detail = openDetail(firstTopGame());
		TextView desc = (TextView) detail.findViewById(R.id.tv_games_desc);
		detail.findViewById(R.id.ims).performClick();
		// The first tap expands the text to 8 lines and changes the label; the second brings it
		// back to 4.
		assertEquals(8, desc.getMaxLines());
		assertEquals("收缩全文显示", text(detail, R.id.ims));
		detail.findViewById(R.id.ims).performClick();
		assertEquals(4, desc.getMaxLines());
		assertEquals("展开全文显示", text(detail, R.id.ims));

		detail.findViewById(R.id.updates).performClick();
		assertEquals("没有可用的更新", ShadowToast.getTextOfLatestToast());

		// Each home button is tried on a new detail, because the one before is already finishing.
		int[] home = { R.id.backa, R.id.backc };
		for (int id : home) {
			detail = openDetail(firstTopGame());
			detail.findViewById(id).performClick();
			assertEquals(MyTab.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
			assertTrue(detail.isFinishing());
		}
		detail = openDetail(firstTopGame());
		detail.findViewById(R.id.sou).performClick();
		assertEquals(Category_tab.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void detailSharesTheShareImage() {
		GamesInfoDetail detail = openDetail(firstTopGame());
		File shareImage = new File("/sdcard/9tian.png");
		// Deleted first, so a non-zero length shows that this tap wrote the file.
		shareImage.delete();
		detail.findViewById(R.id.shares).performClick();
		assertTrue(shareImage.length() > 0);
		// The started intent carries the send intent in EXTRA_INTENT, as a chooser does.
		Intent share = (Intent) shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		// The Uri is compared as written, double slashes included.
		assertEquals(Uri.parse("file:////sdcard//9tian.png"), share.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void detailDownloadsThePackageAndOpensTheInstaller() throws Exception {
		GameInfo game = firstTopGame();
		// The package is saved under /sdcard/9twan and named after the game.
		File apk = new File("/sdcard/9twan/" + game.getName() + ".apk");
		apk.delete();
		GamesInfoDetail detail = openDetail(game);
		NotificationManager nm = (NotificationManager) detail.getSystemService(Context.NOTIFICATION_SERVICE);
		detail.findViewById(R.id.btns_install).performClick();
		assertEquals(View.VISIBLE, detail.findViewById(R.id.progressBarsd).getVisibility());
		// Checks every 10 ms, at most 500 times, so it waits up to about 5 s for the notification.
		for (int i = 0; i < 500 && shadowOf(nm).size() == 0; i++) {
			Thread.sleep(10); // the UI thread, which cancels it, does not run meanwhile
		}
		Notification downloading = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("下载中", downloading.tickerText.toString());

		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		// Running the posted UI work hides the progress bar and removes the notification before
		// the checks.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent install = installerOpened();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(Uri.fromFile(apk), install.getData());
		assertArrayEquals(fetch(game.getDownLoadFileUrl()), Files.readAllBytes(apk.toPath()));
		assertEquals(View.GONE, detail.findViewById(R.id.progressBarsd).getVisibility());
		assertEquals(0, shadowOf(nm).size());

		assertEquals(View.VISIBLE, detail.findViewById(R.id.btns_install).getVisibility());
		tap(detail, detail.findViewById(R.id.btns_install)); // and once more
		// A second download also reaches the installer.
		waitFor(() -> installerOpened() != null);
	}

	@Test
	public void aDetailDownloadStoppedOrFailedInstallsNothing() throws Exception {
		GameInfo game = HomeTest.games("top", null).get(1);
		final GamesInfoDetail stopped = openDetail(game);
		stopped.findViewById(R.id.btns_install).performClick();
		stopped.findViewById(R.id.im_close).performClick(); // at once, before the download ends
		waitFor(() -> stopped.findViewById(R.id.btns_install).getVisibility() == View.VISIBLE);
		// The sleep and idle give a download that was still running time to post its work before
		// checking that no installer opened.
		Thread.sleep(300);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertNull(installerOpened());

		game.setDownLoadFileUrl("http://127.0.0.1:9/pkg/1.apk"); // no server there
		GamesInfoDetail failed = openDetail(game);
		failed.findViewById(R.id.btns_install).performClick();
		// A refused connection ends in the 下载失败 toast, and the install button is shown again.
		waitFor(() -> ShadowToast.showedToast("下载失败"));
		assertEquals(View.VISIBLE, failed.findViewById(R.id.btns_install).getVisibility());
		assertNull(installerOpened());
	}
}
