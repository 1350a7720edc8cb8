/*
 * Fetches an ad id in the background and saves it for later use. The request URL is built from a
 * string resource plus a fixed appid query. The reply is parsed as XML, and the text of the first
 * adid element is read. That text is stored under the key "adid" in private preferences named
 * "adid". The context passed in must be an Activity, because doInBackground casts it to one. Any
 * exception is caught and printed, which leaves the previously stored id unchanged.
 */
package com.melvitro.finddifference.gamehall.newfd;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class AsyncAdmobIdDownloader extends AsyncTask<Void, Void, Void> {
	private String mAppName = null;
	private Context mCtx = null;
	private String mUrl = null;

	private static final int CONNECT_TIME_OUT = 60 * 1000;
	private static final int READ_TIME_OUT = 60 * 1000;

	private final String TAG = "AsyncAdmobIdDownloader";

	public AsyncAdmobIdDownloader(Context ctx, String appname) {
		mAppName = appname;
		mCtx = ctx;
		mUrl = ctx.getResources().getString(R.string.AdConfigUrl);
		mUrl += ("?appid=" + "FindDiff-New");
		Log.i(TAG, "New AsyncAdmobIdDownloader, url=" + mUrl);
	}

	@Override
	protected Void doInBackground(Void... args) {

		try {
			URL url = new URL(mUrl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();

			conn.setDoInput(true);
			conn.setConnectTimeout(CONNECT_TIME_OUT);
			conn.setReadTimeout(READ_TIME_OUT);
			conn.setInstanceFollowRedirects(true);

			conn.connect();

			InputStream is = conn.getInputStream();

			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			// Do not expand entities from the downloaded document
			factory.setExpandEntityReferences(false);
			DocumentBuilder db = factory.newDocumentBuilder();
			Document dom = db.parse(is);
			Node nd = dom.getElementsByTagName("adid").item(0);
			// The first child of the element is its text node, so an empty adid element gives null
			// here and the exception is caught below.
			String adid = nd.getFirstChild().getNodeValue();

			Log.i(TAG, "Id downloaded:" + adid);

			SharedPreferences sp = ((Activity) mCtx).getSharedPreferences("adid",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor ed = sp.edit();
			ed.putString("adid", adid);
			// commit writes synchronously, which does not block the UI because this runs on the
			// background thread.
			ed.commit();
			Log.i(TAG, "New adid has been saved:" + adid);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

}
