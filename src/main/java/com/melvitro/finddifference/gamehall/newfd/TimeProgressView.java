package com.melvitro.finddifference.gamehall.newfd;

import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * The time bar of DifferencePanel. TimeThread and OnceTimeThread draw on holder, so the panel's
 * timeLoop is started once the surface exists.
 */
public class TimeProgressView extends SurfaceView implements SurfaceHolder.Callback {
	public SurfaceHolder holder;
	private DifferencePanel panel;

	public TimeProgressView(DifferencePanel panel) {
		super(panel);
		this.panel = panel;
		holder = getHolder();
		holder.addCallback(this);
	}

	public void surfaceCreated(SurfaceHolder holder) {
		panel.timeLoop.start();
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
	}
}
