package com.cymevik.twan;

import android.app.Activity;

/**
 * Device-state screen; MainActivity only holds a field of this type and never starts it.
 */
public class GetDeviceStateActivity extends Activity {
}
