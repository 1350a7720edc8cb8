package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

/**
 * Stand-in for the ad service's banner. No ad is served: it shows its ad unit id as a plain
 * banner, and a click on it is the user following the ad, which the listener hears as
 * onLeaveApplication.
 */
public class AdView extends TextView implements Ad, View.OnClickListener {
	private AdListener listener = null;

	public AdView(Activity activity, AdSize size, String adUnitId) {
		super(activity);
		setText(adUnitId);
		setTextColor(Color.BLACK);
		setBackgroundColor(Color.WHITE);
		setOnClickListener(this);
	}

	public void loadAd(AdRequest request) {
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void onClick(View v) {
		if (listener != null) {
			listener.onLeaveApplication(this);
		}
	}
}
