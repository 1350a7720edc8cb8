/*
 * Runs the game hall activity under Robolectric and checks what it shows and stores. Each test
 * builds pack folders in a temporary directory, whose path becomes the hall's packs prefix, and
 * serves the catalogue from serieslist.xml in the folder named by FD_SERVER_ROOT. The tests check
 * the order of the grid rows: the built-in game, then installed packs, then catalogue games that
 * are not installed. They also check progress in the PackPic table, the market links that taps
 * open, the stored ad id, and the toasts for a missing or broken catalogue. The hall fills its
 * rows from other threads and posts back, so every check first polls the main looper with waitFor
 * or stepUntil.
 */
package com.melvitro.finddifference.gamehall.newfd;

import static com.melvitro.finddifference.gamehall.newfd.Host.markOf;
import static com.melvitro.finddifference.gamehall.newfd.Host.resourceOf;
import static com.melvitro.finddifference.gamehall.newfd.Host.startHall;
import static com.melvitro.finddifference.gamehall.newfd.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.WindowManager;
import android.widget.TextView;

import com.melvitro.finddifference.db.MySQLhelper;
import com.melvitro.finddifference.gamehall.bean.AdapterDataRow;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The game hall, from FindDifference's start, with the game server stand-in up (bash stubs/serve).
 */
@RunWith(RobolectricTestRunner.class)
public class GameHallTest {
	/**
	 * A fresh folder for each test, so a pack added in one test never appears in another.
	 */
	@Rule
	public TemporaryFolder packs = new TemporaryFolder();

	/**
	 * If FD_SERVER_ROOT is unset, String.valueOf makes the folder name the text null instead of
	 * throwing here, so only the test that moves this file fails.
	 */
	private final File served = new File(String.valueOf(System.getenv("FD_SERVER_ROOT")),
			"serieslist.xml");

	private void addPack(String name) throws Exception {
		// The folder name becomes the row's name, and its icon.jpg becomes the row's picture; the
		// asserts expect this icon to be 100 pixels wide.
		File folder = packs.newFolder(name);
		Files.copy(new File("stubs/server/icons/cities.png").toPath(),
				new File(folder, "icon.jpg").toPath());
	}

	private FindDifference startTheHall() {
		return startHall(packs.getRoot().getPath() + "/");
	}

	/** Runs the main looper's tasks one at a time, so that what they post waits. */
	private static void stepUntil(BooleanSupplier done) throws InterruptedException {
		// Host.waitFor idles the looper, which also runs whatever the run tasks post, but this
		// loop runs one task per 50 ms turn. That lets a test see an in-between state, such as
		// catalogue rows already listed with their icons still waiting. It stops after 200 turns,
		// about 10 s, and then asserts.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		assertTrue(done.getAsBoolean());
	}

	private static String linkOpenedByTap(FindDifference hall, int position) {
		// getNextStartedActivity consumes the intent, so repeated calls each see only their own
		// tap.
		hall.getGridView().getChildAt(position).performClick();
		Intent intent = shadowOf(hall).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		return intent.getDataString();
	}

	@Test
	public void hallShowsBuiltInGameThenPacksWithStoredProgress() throws Exception {
		// With one pack installed, two games are available: the built-in one at row 0 and Rivers
		// at row 1.
		addPack("Rivers");
		FindDifference hall = startTheHall();
		// markOf reads the grid's child views, not the adapter list, so the wait also needs the
		// grid to have laid out both cells.
		waitFor(() -> hall.getNowAvaliableNum() == 2 && hall.getGridView().getChildCount() >= 2);
		assertTrue((hall.getWindow().getAttributes().flags
				& WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertEquals(hall.getString(R.string.selectOnPlay),
				((TextView) hall.findViewById(10107)).getText().toString());
		List<AdapterDataRow> rows = hall.getAdapterList();
		assertEquals(hall.getString(R.string.defaultGameName), rows.get(0).name);
		assertEquals(R.drawable.defaultgame, resourceOf(rows.get(0).picDrawable));
		assertEquals("Rivers", rows.get(1).name);
		assertEquals(100, rows.get(1).picDrawable.getIntrinsicWidth());
		assertEquals(0, markOf(hall.getGridView(), 1));

		// PackPic holds both at 0; progress stored there shows the pass mark at the next start.
		SQLiteDatabase db = new MySQLhelper(hall, MySQLhelper.dbName, null, 1).getWritableDatabase();
		Cursor cursor = db.rawQuery("SELECT packageName, nowPic FROM PackPic ORDER BY _id", null);
		assertEquals(2, cursor.getCount());
		cursor.moveToFirst();
		assertEquals("melvitro_FDdefault 0", cursor.getString(0) + " " + cursor.getInt(1));
		cursor.moveToNext();
		assertEquals("com.melvitro.finddifference.rivers 0", cursor.getString(0) + " " + cursor.getInt(1));
		cursor.close();
		// 10 is the count of stages a game has, so the stored progress now marks Rivers as passed.
		db.execSQL("UPDATE PackPic SET nowPic = 10 WHERE packageName = ?",
				new Object[] { "com.melvitro.finddifference.rivers" });
		db.close();
		// startHall is not called again, but strTarget_Prefix is static and still points at this
		// test's pack folder.
		FindDifference again = Robolectric.buildActivity(FindDifference.class).setup().get();
		waitFor(() -> again.getNowAvaliableNum() == 2 && again.getGridView().getChildCount() >= 2);
		assertEquals(10, again.getAdapterList().get(1).topPic);
		assertEquals(R.drawable.passlogo, markOf(again.getGridView(), 1));
		assertEquals(0, markOf(again.getGridView(), 0));
	}

	@Test
	public void catalogueListsGamesNotInstalledAndLoadsTheirIcons() throws Exception {
		// The catalogue lists Animals, Cities and Gardens; with Cities installed, its catalogue
		// row is left out, so four rows remain.
		addPack("Cities");
		FindDifference hall = startTheHall();
		List<AdapterDataRow> rows = hall.getAdapterList();
		// Stepping one task at a time stops as soon as the rows exist, before the icon downloads
		// replace the waiting drawable.
		stepUntil(() -> rows.size() == 4);
		assertEquals("Animals", rows.get(2).name);
		assertEquals("Gardens", rows.get(3).name);
		assertEquals(R.drawable.waiting, resourceOf(rows.get(2).picDrawable));
		waitFor(() -> hall.getGridView().getChildCount() == 4
				&& resourceOf(rows.get(2).picDrawable) != R.drawable.waiting
				&& resourceOf(rows.get(3).picDrawable) != R.drawable.waiting);
		assertEquals(100, rows.get(3).picDrawable.getIntrinsicWidth());
		// Rows that are not installed carry the download mark in their third view.
		assertEquals(R.drawable.download, markOf(hall.getGridView(), 2));
		assertEquals(R.drawable.download, markOf(hall.getGridView(), 3));
	}

	@Test
	public void tapOnCatalogueRowOpensItsMarketLink() throws Exception {
		// With no packs, the catalogue games fill positions 1 to 3, so position 2 is Cities.
		FindDifference hall = startTheHall();
		waitFor(() -> hall.getGridView().getChildCount() == 4);
		assertEquals("market://details?id=com.melvitro.finddifference.cities",
				linkOpenedByTap(hall, 2));
	}

	@Test
	public void newPackReplacesItsCatalogueRowAndRowsStayAligned() throws Exception {
		addPack("Rivers");
		FindDifference hall = startTheHall();
		// The pack comes while the catalogue's icons are downloading.
		Field executor = FindDifference.class.getDeclaredField("executor");
		executor.setAccessible(true);
		stepUntil(() -> {
			try {
				return executor.get(hall) != null;
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		});
		addPack("Animals");
		hall.checkForNewPack();
		List<AdapterDataRow> rows = hall.getAdapterList();
		waitFor(() -> hall.getGridView().getChildCount() == 5
				&& resourceOf(rows.get(4).picDrawable) != R.drawable.waiting);
		// Animals moves from the catalogue to the installed rows: the count goes from 2 to 3 and
		// the row count from 4 to 5.
		assertEquals(3, hall.getNowAvaliableNum());
		assertEquals("Animals", rows.get(2).name);
		assertEquals(AdapterDataRow.RESOURCE_APK_INSTALLED, rows.get(2).dataType);
		// Comparing the first pixel with cities.png shows that the Cities row kept its own
		// downloaded icon after the rows shifted by one.
		assertEquals(BitmapFactory.decodeFile("stubs/server/icons/cities.png").getPixel(0, 0),
				((BitmapDrawable) rows.get(3).picDrawable).getBitmap().getPixel(0, 0));
		assertEquals("market://details?id=com.melvitro.finddifference.cities",
				linkOpenedByTap(hall, 3));
		assertEquals("market://details?id=com.melvitro.finddifference.gardens",
				linkOpenedByTap(hall, 4));
	}

	@Test
	public void adIdIsStoredAtStart() throws Exception {
		FindDifference hall = startTheHall();
		// The hall stores the ad unit id under key adid in the preferences file adid; the
		// activity's Ad bar later reads it.
		waitFor(() -> "stand-in-ad-unit".equals(
				hall.getSharedPreferences("adid", 0).getString("adid", null)));
	}

	@Test
	public void catalogueFailuresAreReported() throws Exception {
		File kept = new File(served.getPath() + ".kept");
		// The catalogue is moved aside rather than deleted, and the finally block puts it back
		// even if an assert fails. REPLACE_EXISTING is needed because the test writes its own
		// serieslist.xml in between.
		Files.move(served.toPath(), kept.toPath());
		try {
			FindDifference hall = startTheHall();
			waitFor(() -> hall.getString(R.string.xmlDownloadError).equals(
					ShadowToast.getTextOfLatestToast()));
			// On a download error, only the built-in game is listed.
			assertEquals(1, hall.getAdapterList().size());

			// An empty field is read as empty; a list cut short can't be read.
			Files.write(served.toPath(), ("<serieslist><game><title>Lakes</title><price></price>"
					+ "<market_link>market://details?id=x</market_link></game></serieslist>").getBytes());
			FindDifference listed = Robolectric.buildActivity(FindDifference.class).setup().get();
			waitFor(() -> listed.getAdapterList().size() == 2);
			assertEquals("Lakes", listed.getAdapterList().get(1).name);
			Files.write(served.toPath(), "<serieslist><game><title>Lakes</title>".getBytes());
			FindDifference again = Robolectric.buildActivity(FindDifference.class).setup().get();
			waitFor(() -> again.getString(R.string.xmlParsingError).equals(
					ShadowToast.getTextOfLatestToast()));
			assertEquals(1, again.getAdapterList().size());
		} finally {
			Files.move(kept.toPath(), served.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
	}
}
