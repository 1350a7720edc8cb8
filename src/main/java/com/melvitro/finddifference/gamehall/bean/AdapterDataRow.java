/*
 * Plain mutable holder for one row of list data: name, icon drawable, market link, package name,
 * album path and a picture number, plus a type field.
 */
package com.melvitro.finddifference.gamehall.bean;

import android.graphics.drawable.Drawable;

public class AdapterDataRow {
	public static final int RESOURCE_APK_INSTALLED = 0;
	public static final int RESOURCE_DEFAULT = 1;
	public static final int RESOURCE_UNDOWNLOAD = -1;

	/**
	 * Defaults to 0, the same value as RESOURCE_APK_INSTALLED.
	 */
	public int dataType = 0;
	public Drawable picDrawable = null;
	public String name = "";
	public String market_link = ""; // android market link

	public String packageName = "";
	public String albumPath = "";

	public int topPic = 0;
}
