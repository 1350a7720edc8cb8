/*
 * Downloads one image on its own thread and hands the result back through a Handler. run fetches
 * the bytes with BytesDownloader, decodes them, then posts the listener callback along with the
 * caller's index. Set the listener before calling start, since a null handler means no callback is
 * sent.
 */
package com.melvitro.finddifference.gamehall.newfd;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import java.net.MalformedURLException;
import java.net.URL;

public class BitmapDownloader extends Thread {
	private BytesDownloader bytesDownloader = null;
	private URL url = null;
	private String urlStr = null;
	private Bitmap bitmap = null;
	private Handler handler = null;
	private BitmapDownloaderListener listener = null;
	private int index = 0;

	public BitmapDownloader(int index, String url) throws MalformedURLException {
		this.urlStr = url;
		this.index = index;
		// A bad URL fails here in the constructor rather than later in run.
		this.url = new URL(this.urlStr);
	}

	private Bitmap getBitmap() {
		bytesDownloader = new BytesDownloader(url);

		byte[] tmp = bytesDownloader.connectAndGetBytes();

		if (null == tmp) {
			return null;
		} else {
			// decodeByteArray returns null for data that is not an image, so the listener sees
			// null both for this case and for a failed download.
			return BitmapFactory.decodeByteArray(tmp, 0, tmp.length);
		}

	}

	public void setBitmapDownloaderListener(Handler handler,
			BitmapDownloaderListener listener) {
		this.handler = handler;
		this.listener = listener;
	}

	@Override
	public void run() {
		this.bitmap = getBitmap();

		if (null != handler) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (null != listener) {
						listener.onBitmapDownloadComplete(index, bitmap);
					}
				}
			});
		}
	}
}
