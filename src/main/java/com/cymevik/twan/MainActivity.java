/*
 * Runs a one-time intro on the first launch: a persisted flag is checked, and when it is already
 * set the activity forwards to Animation_index and finishes. Otherwise it sets the flag, checks
 * connectivity and offers a settings dialog when there is no active network, and fills a
 * ViewFlipper with four image pages. Left flings advance the pages, with count tracking which page
 * is on screen. On the last page the open button appears, and tapping it or flinging left again
 * starts MyTab and ends the intro.
 */
package com.cymevik.twan;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ViewFlipper;

public class MainActivity extends ActivityGroup implements
		GestureDetector.OnGestureListener, View.OnClickListener {
	private String prefsName;
	private static final String TAG = "SavingState";
	public static final int ANIMATION_TIME = 2000;
	public ViewFlipper flipper;
	GetDeviceStateActivity mDevice;
	public ImageButton image_open;
	public GestureDetector detector;
	/**
	 * 1-based index of the flipper page on screen: 1 for the first image added in onCreate, 4 for
	 * the last.
	 */
	int count = 1;

	/**
	 * Preference key whose true value marks that the intro has already run.
	 */
	final String INITIALIZED = "initialized";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);

		image_open = (ImageButton) findViewById(R.id.image_open);
		image_open.setOnClickListener(this);

		// prefsName is still null here, because it is only assigned below after this read, so
		// every launch reads the same preferences file.
		SharedPreferences myPrefs = getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		boolean hasPreferences = myPrefs.getBoolean(INITIALIZED, false);
		// The flag is written below on the first launch, so only the very first launch ever reaches
		// the intro pager.
		if (hasPreferences) {
			// start the welcome activity
			Intent intent = new Intent(MainActivity.this, Animation_index.class);
			startActivity(intent);
			// The rest of onCreate is for the intro, not for a finishing activity.
			finish();
			return;
		} else {
			prefsName = "some default value";
		}
		// commit() writes synchronously, so the flag is stored before the intro starts and the
		// next launch takes the redirect branch.
		SharedPreferences.Editor editor = myPrefs.edit();
		editor.putBoolean(INITIALIZED, true);
		editor.commit();

		// 检测是否有网络，如果没有，弹出对话框，可以进入设置界面设置网络
		NetWorkStatus(this);

		// declare the view this gesturedector is on
		detector = new GestureDetector(this);

		// initialize the viewflipper
		flipper = (ViewFlipper) findViewById(R.id.ViewFlipper01);

		getLocalActivityManager();

		flipper.addView(addImageById(R.drawable.image_on));
		flipper.addView(addImageById(R.drawable.image_two));
		flipper.addView(addImageById(R.drawable.image_three_one));
		flipper.addView(addImageById(R.drawable.image_three_four));

	}

	/**
	 * Returns false when there is no ConnectivityManager, and the active network's isConnected()
	 * when one exists. The dialog appears only when there is no active network at all, and in that
	 * case the method returns its initial true.
	 */
	private boolean NetWorkStatus(Context context) {
		boolean netStatus = true;
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		if (connectivityManager == null) {
			netStatus = false;
			return netStatus;
		} else {
			NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
			if (netInfo != null) {
				netStatus = netInfo.isConnected();
			} else {
				AlertDialog.Builder b = new AlertDialog.Builder(this)
						.setTitle("没有可用的网络")
						.setMessage("是否对网络进行设置？");

				b.setPositiveButton("是", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						Intent mIntent = new Intent("/");
						ComponentName comp = new ComponentName(
								"com.android.settings",
								"com.android.settings.Wireless.Settings");
						mIntent.setComponent(comp);
						mIntent.setAction("android.intent.action.VIEW");
						// Opens the system settings screen so the user can turn networking on.
						startActivity(new Intent(Settings.ACTION_SETTINGS));

					}

				}).setNeutralButton("否", new DialogInterface.OnClickListener() {
					// 点击否
					public void onClick(DialogInterface dialog, int whichButton) {
						// The user stays on the intro without a network.
						dialog.cancel();
					}
				}).show();
			}
		}
		return netStatus;

	}

	/**
	 * Each page is a plain ImageView with the drawable as its background.
	 */
	private View addImageById(int resid) {
		ImageView imageview = new ImageView(this);
		imageview.setBackgroundResource(resid);
		return imageview;

	}

	@Override
	public boolean onTouchEvent(MotionEvent me) {
		// Hands every touch to the detector, which calls back onFling and the other listener
		// methods below.
		return detector.onTouchEvent(me);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		/* if e1 is x value is = 120 bigger than e2 go to another view */
		if (e1.getX() - e2.getX() > 120) {
			// With count 3, showNext moves to the last page, count becomes 4 and the open button
			// is shown. The next left fling finds count 4 and goes to the else branch.
			if (count < 4) {
				flipper.showNext();
				count++;
				if (count == 4) {
					image_open.setVisibility(View.VISIBLE);
				}
				return true;
			} else {
				Intent intent = new Intent(MainActivity.this, MyTab.class);
				// finish() drops the intro from the back stack, so Back from MyTab does not return
				// to it.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}

			return true;

		} else if (e1.getX() - e2.getX() < -120) {
			return true;
		}

		return false;
	}

	@Override
	public void onClick(View v) {
		// Only image_open registers this listener; a tap takes the same path as the final left
		// fling.
		if (v.getId() == R.id.image_open) {
			Intent intent = new Intent(MainActivity.this, MyTab.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}

	}
}
