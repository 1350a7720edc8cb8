package com.melvitro.finddifference.gamehall.newfd;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The host's part that Robolectric leaves to the caller (../shared/NOTES.md).
 */
final class Host {
	/** The game hall as the launcher starts it, with the packs' folder mounted. */
	static FindDifference startHall(String packsFolder) {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo());
		FindDifference.strTarget_Prefix = packsFolder;
		return Robolectric.buildActivity(FindDifference.class).setup().get();
	}

	/** Runs what the program's threads post to the main looper until done, for 10 s at most. */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	/** The surface is created, as the device does once the view is shown. */
	static void createSurface(SurfaceView view) {
		for (SurfaceHolder.Callback callback : ((ShadowSurfaceView.FakeSurfaceHolder) view
				.getHolder()).getCallbacks()) {
			callback.surfaceCreated(view.getHolder());
		}
	}

	static int resourceOf(Drawable drawable) {
		return drawable == null ? 0 : shadowOf(drawable).getCreatedFromResId();
	}

	/** The mark of a grid cell: its third view, as GetMoreAdapter and StageAdapter lay it out. */
	static int markOf(GridView grid, int cell) {
		return resourceOf(((ImageView) ((ViewGroup) grid.getChildAt(cell)).getChildAt(2)).getBackground());
	}
}
