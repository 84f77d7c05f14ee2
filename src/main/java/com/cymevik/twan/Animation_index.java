package com.cymevik.twan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.widget.ImageView;

/**
 * Splash shown on launches after the first: one image for MainActivity.ANIMATION_TIME ms, then
 * MyTab opens and the splash finishes.
 */
public class Animation_index extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ImageView image = new ImageView(this);
		image.setImageResource(R.drawable.image_on);
		image.setScaleType(ImageView.ScaleType.FIT_XY);
		setContentView(image);
		new Handler().postDelayed(new Runnable() {
			public void run() {
				startActivity(new Intent(Animation_index.this, MyTab.class));
				finish();
			}
		}, MainActivity.ANIMATION_TIME);
	}
}
