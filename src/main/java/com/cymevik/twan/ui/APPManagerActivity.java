/*
 * Activity that only runs the base onCreate and sets no layout.
 */
package com.cymevik.twan.ui;

import android.app.Activity;
import android.os.Bundle;

public class APPManagerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
