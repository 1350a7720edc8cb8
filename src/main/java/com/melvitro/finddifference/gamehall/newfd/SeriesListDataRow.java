/*
 * Map-backed row storing each field under a fixed string key, with typed put helpers.
 * SeriesListData fills rows straight from XML element names, so only elements named like these
 * keys land under them.
 */
package com.melvitro.finddifference.gamehall.newfd;

import android.graphics.Bitmap;

import java.util.HashMap;

public class SeriesListDataRow extends HashMap<String, Object> {

	public static final String PIC_URL = "pic_url";	// String
	public static final String PIC = "pic"; 		// Bitmap
	public static final String TITLE = "title";		// String
	public static final String PRICE = "price";		// String
	public static final String MARKET_LINK = "market_link";	// String

	private static final long serialVersionUID = 1L;

	
	public void putPicUrl(String s){put(PIC_URL, s);}
	public void putPic(Bitmap s){put(PIC, s);}
	public void putTitle(String s){put(TITLE, s);}
	public void putPrice(String s){put(PRICE, s);}
	public void putMarketLink(String s){put(MARKET_LINK, s);}
}
