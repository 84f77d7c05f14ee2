package com.cymevik.twan;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.cymevik.twan.util.WebHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs a test in Robolectric against the stub that the build starts (system property twan.host),
 * with the process-wide state of the app as a new process has it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StoreTest {

	@Before
	public void newProcess() throws Exception {
		setStatic(WebHelper.class, "HOST_IP", System.getProperty("twan.host"));
		WebHelper.REGISTER_FLAG = false;
		WebHelper.REGISTER_FLAG_EQUIPMENT = false;
		setStatic(MyTab.class, "isExit", false);
		setStatic(com.cymevik.twan.dao.InstalledAppDao.class, "dao", null);
		GamesInfoDetail.flag = 0;
	}

	/** Points the app at a port where no server listens. */
	static void serverDown() throws Exception {
		setStatic(WebHelper.class, "HOST_IP", "http://127.0.0.1:9/api/");
	}

	/**
	 * A server of the test's own on this machine: every request, whatever its Range, gets the head and
	 * the body given, and the connection closes after them.
	 */
	static ServerSocket serve(String head, byte[] body) throws IOException {
		final ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		new Thread(() -> {
			while (!server.isClosed()) {
				try (Socket socket = server.accept()) {
					BufferedReader request = new BufferedReader(new InputStreamReader(socket.getInputStream()));
					while (!request.readLine().isEmpty()) {
					}
					socket.getOutputStream().write((head + "\r\nConnection: close\r\n\r\n").getBytes());
					socket.getOutputStream().write(body);
				} catch (IOException e) {
					// the client left early, or the test closed the server
				}
			}
		}).start();
		return server;
	}

	static String url(ServerSocket server) {
		return "http://127.0.0.1:" + server.getLocalPort() + "/file.apk";
	}

	static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	/** Runs the main looper until the condition holds, for ten seconds at most. */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** A finger's tap on the middle of the view, sent to the window of the screen that shows it. */
	static void tap(Activity screen, View view) {
		shadowOf(Looper.getMainLooper()).idle();
		int[] at = new int[2];
		view.getLocationInWindow(at);
		float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		screen.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		screen.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}
}
