/*
 * Covers the launch flow: the first-launch intro in MainActivity, a four-image flipper moved by
 * onFling whose last image shows an open button leading to MyTab; the splash Animation_index shown
 * on later launches for MainActivity.ANIMATION_TIME; and the no-network dialog. It also checks
 * that ListHot shows the third page of top games, that APPManagerActivity starts, and that
 * NetworkDetector follows the active network set on the shadow ConnectivityManager.
 */
package com.cymevik.twan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.cymevik.twan.bo.GameInfo;
import com.cymevik.twan.ui.APPManagerActivity;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

public class LaunchTest extends StoreTest {

	private static void noNetwork() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network info is what the app treats as having no connection.
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	private static String startedClass(Activity activity) {
		Intent next = shadowOf(activity).getNextStartedActivity();
		return next.getComponent().getClassName();
	}

	@Test
	public void firstLaunchFlipsThroughTheIntroAndOpensTheHomeScreen() {
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
		MainActivity intro = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		assertEquals(4, intro.flipper.getChildCount());
		assertEquals(0, intro.flipper.getDisplayedChild());
		// Down at x=400 with up at 200 is a leftward swipe, up at 600 a rightward one; a rightward
		// fling on the first image stays on image 0.
		MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 400, 100, 0);
		MotionEvent left = MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 200, 100, 0);
		MotionEvent right = MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 600, 100, 0);
		intro.onFling(down, right, 1000, 0);
		assertEquals(0, intro.flipper.getDisplayedChild());
		// Two leftward flings reach image 2 with the open button still hidden; the third reaches
		// the last image and shows it.
		for (int i = 0; i < 2; i++) {
			intro.onFling(down, left, -1000, 0);
		}
		assertEquals(View.GONE, intro.image_open.getVisibility());
		intro.onFling(down, left, -1000, 0);
		assertEquals(3, intro.flipper.getDisplayedChild());
		assertEquals(View.VISIBLE, intro.image_open.getVisibility());
		assertFalse(intro.isFinishing());

		intro.image_open.performClick();
		assertEquals(MyTab.class.getName(), startedClass(intro));
		assertTrue(intro.isFinishing());
	}

	@Test
	public void aFlingPastTheLastImageOpensTheHomeScreen() {
		MainActivity intro = Robolectric.buildActivity(MainActivity.class).setup().get();
		MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 400, 100, 0);
		MotionEvent left = MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 200, 100, 0);
		// The fourth leftward fling goes past the last image and opens the home screen without the
		// button.
		for (int i = 0; i < 4; i++) {
			intro.onFling(down, left, -1000, 0);
		}
		assertEquals(MyTab.class.getName(), startedClass(intro));
		assertTrue(intro.isFinishing());
	}

	@Test
	public void withoutANetworkTheIntroOffersTheSettings() {
		noNetwork();
		Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals("没有可用的网络",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void laterLaunchesShowTheSplashThenTheHomeScreen() {
		// The first launch records that the intro was seen, so the second one goes straight to the
		// splash.
		Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(Animation_index.class.getName(), startedClass(again));
		assertTrue(again.isFinishing());

		Animation_index splash = Robolectric.buildActivity(Animation_index.class).setup().get();
		// The splash stays open until ANIMATION_TIME has passed: 100 ms short it is open, 100 ms
		// past it has opened MyTab and is finishing.
		ShadowLooper.idleMainLooper(MainActivity.ANIMATION_TIME - 100, java.util.concurrent.TimeUnit.MILLISECONDS);
		assertFalse(splash.isFinishing());
		ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
		assertEquals(MyTab.class.getName(), startedClass(splash));
		assertTrue(splash.isFinishing());
	}

	@Test
	public void listHotShowsTheThirdPageOfTheTopGames() {
		List<GameInfo> top = HomeTest.games("top", null);
		assertTrue(top.size() > 40);
		ListHot hot = Robolectric.buildActivity(ListHot.class).setup().get();
		// Items 40 to 59 are the third page of 20.
		HomeTest.assertShows((GridView) hot.findViewById(R.id.gridview1), top.subList(40, Math.min(60, top.size())));
	}

	@Test
	public void appManagerStarts() {
		assertFalse(Robolectric.buildActivity(APPManagerActivity.class).setup().get().isFinishing());
	}

	@Test
	public void networkDetectorFollowsTheActiveNetwork() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Robolectric provides an active network by default, so detection starts true.
		assertTrue(NetworkDetector.detect(activity));
		noNetwork();
		assertFalse(NetworkDetector.detect(activity));
	}
}
