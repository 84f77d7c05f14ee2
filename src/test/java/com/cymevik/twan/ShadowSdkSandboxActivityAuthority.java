package com.cymevik.twan;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Fills a gap of the host: on SDK 35 an embedded activity (LocalActivityManager) asks whether its
 * intent is an SDK-sandbox one, which Robolectric cannot answer. It never is here.
 */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority",
		isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {

	@Implementation
	protected static boolean isSdkSandboxActivityIntent(android.content.Context context,
			android.content.Intent intent) {
		return false;
	}
}
