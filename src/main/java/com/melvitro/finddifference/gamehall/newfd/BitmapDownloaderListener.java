package com.melvitro.finddifference.gamehall.newfd;

import android.graphics.Bitmap;

/**
 * Receives a downloaded bitmap, possibly null, with its caller-supplied index.
 */
public interface BitmapDownloaderListener {
	void onBitmapDownloadComplete(int index, Bitmap bitmap);
}
