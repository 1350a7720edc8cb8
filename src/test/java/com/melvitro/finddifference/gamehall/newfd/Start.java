package com.melvitro.finddifference.gamehall.newfd;

import static com.melvitro.finddifference.gamehall.newfd.Host.resourceOf;
import static com.melvitro.finddifference.gamehall.newfd.Host.waitFor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.melvitro.finddifference.gamehall.bean.AdapterDataRow;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Starts the game in its host, Robolectric, as the launcher does: the game hall (FindDifference)
 * on an 800x480 screen, with the packs of FindDifference.strTarget_Prefix. Once the catalogue's
 * icons are in, it prints the hall's rows and draws the screen into target/FindDifference.png.
 * Run it with the game server stand-in up: bash stubs/serve mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class Start {
	@Test
	public void start() throws Exception {
		FindDifference hall = Host.startHall(FindDifference.strTarget_Prefix);
		waitFor(() -> hall.getAdapterList().size() > hall.getNowAvaliableNum()
				&& hall.getAdapterList().stream().allMatch(
						row -> resourceOf(row.picDrawable) != R.drawable.waiting));
		for (AdapterDataRow row : hall.getAdapterList()) {
			System.out.println((row.dataType == AdapterDataRow.RESOURCE_UNDOWNLOAD ? "catalogue: " : "game: ")
					+ row.name + (row.topPic == StagePanel.PIC_SUM_PER_GAME ? " (passed)" : ""));
		}
		View screen = hall.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(),
				Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		FileOutputStream out = new FileOutputStream("target/FindDifference.png");
		shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("The game hall is drawn in target/FindDifference.png");
	}
}
