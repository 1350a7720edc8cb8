/*
 * Reads an HTTP response body fully into a byte array, using 60-second connect and read timeouts
 * and following redirects. connectAndGetBytes returns null on any IOException and always
 * disconnects in the finally block.
 */
package com.melvitro.finddifference.gamehall.newfd;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.util.ByteArrayBuffer;

public class BytesDownloader {
	private URL url = null;
	private static final int BUF_SIZE = 1024;
	private static final int CONNECT_TIME_OUT = 60 * 1000;
	private static final int READ_TIME_OUT = 60 * 1000;

	public BytesDownloader(URL url) {
		this.url = url;
		Log.d("CuteSerials", "BytesDownloader, url=" + url.toString());
	}

	public byte[] connectAndGetBytes() {
		byte[] bytes = null;

		HttpURLConnection conn = null;

		try {
			conn = (HttpURLConnection) url.openConnection();

			conn.setDoInput(true);
			conn.setConnectTimeout(CONNECT_TIME_OUT);
			conn.setReadTimeout(READ_TIME_OUT);
			conn.setInstanceFollowRedirects(true);

			conn.connect();

			InputStream is = conn.getInputStream();

			// Starts at capacity 0 and grows as chunks are appended.
			ByteArrayBuffer baf = new ByteArrayBuffer(0);

			byte[] tmp = new byte[BUF_SIZE];
			int count = 0;
			// Reads up to 1024 bytes at a time until the stream ends. For example, a 3000-byte
			// body arrives as chunks of 1024, 1024 and 952.
			while ((count = is.read(tmp)) > 0) {
				baf.append(tmp, 0, count);
			}

			bytes = baf.toByteArray();

		} catch (IOException ioe) {
			ioe.printStackTrace();
		} finally {
			if (null != conn) {
				conn.disconnect();
			}
		}

		return bytes;
	}
}
