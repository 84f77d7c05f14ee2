package com.cymevik.twan;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.cymevik.twan.util.WebHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads images off the UI thread. What is loaded is kept for the process, so a new loader finds
 * what an earlier one loaded.
 */
public class AsyncBitmapLoader {

	private static final Map<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();
	private final Handler handler = new Handler(Looper.getMainLooper());

	public interface ImageCallback {
		void imageLoaded(ImageView imageView, Bitmap bitmap);
	}

	/**
	 * Returns the bitmap already loaded for the URL; otherwise returns null and loads it on a worker
	 * thread, then hands it to the callback on the UI thread.
	 */
	public Bitmap loadDrawable(final ImageView imageView, final String url,
			final ImageCallback callback) {
		synchronized (bitmaps) {
			if (bitmaps.containsKey(url)) {
				return bitmaps.get(url);
			}
		}
		new Thread() {
			public void run() {
				final Bitmap bitmap = WebHelper.getHttpBitmap(url);
				if (bitmap == null) {
					return;
				}
				synchronized (bitmaps) {
					bitmaps.put(url, bitmap);
				}
				handler.post(new Runnable() {
					public void run() {
						callback.imageLoaded(imageView, bitmap);
					}
				});
			}
		}.start();
		return null;
	}
}
