package com.cymevik.twan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.cymevik.twan.bo.VersionPo;
import com.cymevik.twan.util.DownloadHelp;
import com.cymevik.twan.util.WebHelper;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class UpdateTest extends StoreTest {

	/** Waits for a dialog other than the one given and the home screen's progress dialog. */
	private static AlertDialog updateDialog(Dialog previous) throws Exception {
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != previous
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void aNewerVersionIsOfferedDownloadedAndInstalled() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		VersionPo stubVersion = WebHelper.getRemoteVersion(app);
		ActivityController<MyTab> controller = Robolectric.buildActivity(MyTab.class).setup();
		MyTab tab = controller.get();
		AlertDialog offer = updateDialog(null);
		assertEquals("发现新版本 " + stubVersion.getVersion(), shadowOf(offer).getTitle().toString());
		assertEquals(stubVersion.getDesc(), shadowOf(offer).getMessage().toString());

		shadowOf(tab).clickMenuItem(MyTab.ITEM2); // 检查更新
		AlertDialog again = updateDialog(offer);
		assertEquals(shadowOf(offer).getTitle(), shadowOf(again).getTitle());

		File apk = new File(Environment.getExternalStorageDirectory(), "twan-" + stubVersion.getVersion() + ".apk");
		apk.delete();
		// the host's part, which Robolectric leaves to the test: the service that a binding reaches,
		// and the Intent that the app bound it with handed to its onBind
		DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, DownloadService.class), service.new DownloadBinder());
		again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		while (shadowOf(app).peekNextStartedService() == null) {
			shadowOf(Looper.getMainLooper()).runOneTask(); // up to the click, before the connection
		}
		Intent bound = shadowOf(app).getNextStartedService();
		assertEquals(DownloadService.class.getName(), bound.getComponent().getClassName());
		service.onBind(bound);
		shadowOf(Looper.getMainLooper()).idle();

		Field binderField = MyTab.class.getDeclaredField("binder");
		binderField.setAccessible(true);
		final DownloadService.DownloadBinder binder = (DownloadService.DownloadBinder) binderField.get(tab);
		waitFor(() -> binder.getProgress() == 100 && shadowOf(app).peekNextStartedActivity() != null);
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(Uri.fromFile(apk), install.getData());
		assertArrayEquals(DetailTest.fetch(stubVersion.getUrl()), Files.readAllBytes(apk.toPath()));
		controller.pause().stop();
	}

	@Test
	public void theSameVersionIsUpToDate() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode =
				WebHelper.getRemoteVersion(app).getCode();
		ActivityController<MyTab> controller = Robolectric.buildActivity(MyTab.class).setup();
		waitFor(() -> ShadowToast.showedToast("已是最新版本"));
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog); // no offer
		controller.pause().stop();
	}

	@Test
	public void aFailedUpdateDownloadIsCancelled() throws Exception {
		Intent bind = new Intent(RuntimeEnvironment.getApplication(), DownloadService.class)
				.putExtra("url", "http://127.0.0.1:9/pkg/twan-9.apk");
		DownloadService service = Robolectric.buildService(DownloadService.class, bind).create().get();
		final DownloadService.DownloadBinder binder = (DownloadService.DownloadBinder) service.onBind(bind);
		binder.start();
		waitFor(() -> binder.isCancelled());
		assertTrue(binder.getProgress() < 100);
	}

	/** What DownloadService hears from DownloadHelp, as the update download's listener. */
	private static class Listener implements DownloadHelp.MyDownloadListener {
		final CountDownLatch finished = new CountDownLatch(1);
		final CountDownLatch failed = new CountDownLatch(1);
		volatile int lowest;

		public void progress(int progress) {
			lowest = Math.min(lowest, progress);
		}

		public void finishDownload() {
			finished.countDown();
		}

		public void downloadFailed() {
			failed.countDown();
		}
	}

	@Test
	public void anUpdateDownloadEndsWholeWhenTheServerIgnoresTheRangeOrSendsNoLength() throws Exception {
		byte[] body = new byte[300000];
		new Random(1).nextBytes(body);
		for (String head : new String[] { "HTTP/1.1 200 OK\r\nContent-Length: " + body.length, "HTTP/1.1 200 OK" }) {
			ServerSocket server = serve(head, body);
			File file = File.createTempFile("update", ".apk");
			Files.write(file.toPath(), Arrays.copyOf(body, 1000)); // what an earlier try left
			Listener listener = new Listener();
			new DownloadHelp(file, new URL(url(server)), listener).begin();
			assertTrue(listener.finished.await(10, TimeUnit.SECONDS));
			assertArrayEquals(body, Files.readAllBytes(file.toPath()));
			assertEquals(0, listener.lowest);
			server.close();
		}
	}

	@Test
	public void anUpdateDownloadThatFailedStartsAgain() throws Exception {
		ServerSocket server = serve("HTTP/1.1 200 OK\r\nContent-Length: 5000", new byte[5000]);
		File folder = new File(Files.createTempDirectory("update").toFile(), "later");
		Listener listener = new Listener();
		DownloadHelp download = new DownloadHelp(new File(folder, "update.apk"), new URL(url(server)), listener);
		download.begin(); // the folder is not there yet
		assertTrue(listener.failed.await(10, TimeUnit.SECONDS));
		folder.mkdirs();
		download.begin();
		assertTrue(listener.finished.await(10, TimeUnit.SECONDS));
		server.close();
	}
}
