/*
 * Follows one play-through: a tap in the hall starts StagePanel, and a tap on a stage cell starts
 * DifferencePanel. Results go back up by feeding each activity's result intent to its parent
 * through receiveResult. The helpers startTheHall, openStages and play must run in that order,
 * because each sets the fields (hall, stagesIntent, playIntent, playing) that the next step or a
 * test reads. Progress is checked in two places: in the result extras TopPic and ifPassed, and in
 * the nowPic column of the default package's PackPic row. Robolectric creates no surfaces by
 * itself, so play fires the surface callbacks of the SurfaceView with id 10005.
 */
package com.melvitro.finddifference.gamehall.newfd;

import static com.melvitro.finddifference.gamehall.newfd.Host.markOf;
import static com.melvitro.finddifference.gamehall.newfd.Host.resourceOf;
import static com.melvitro.finddifference.gamehall.newfd.Host.startHall;
import static com.melvitro.finddifference.gamehall.newfd.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.ads.AdView;
import com.melvitro.finddifference.db.MySQLhelper;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * From the game hall to the stages and the pictures, as FindDifference, StagePanel and
 * DifferencePanel start each other.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayTest {
	/**
	 * Empty unless a test adds a pack, so position 0 is always the built-in game.
	 */
	@Rule
	public TemporaryFolder packs = new TemporaryFolder();

	private FindDifference hall;
	private Intent stagesIntent;
	private Intent playIntent;
	private ActivityController<DifferencePanel> playing;

	/**
	 * Waits for at least one grid cell, so that position 0 can be tapped.
	 */
	private void startTheHall() throws Exception {
		hall = startHall(packs.getRoot().getPath() + "/");
		waitFor(() -> hall.getGridView().getChildCount() > 0);
	}

	/**
	 * Keeps the intent that started StagePanel, so that the stages' result can later be fed back
	 * to the hall.
	 */
	private StagePanel openStages(int position) throws Exception {
		hall.getGridView().getChildAt(position).performClick();
		stagesIntent = shadowOf(hall).getNextStartedActivity();
		StagePanel stages = Robolectric.buildActivity(StagePanel.class, stagesIntent).setup().get();
		// Every game is expected to show ten stage cells.
		waitFor(() -> stages.getGridView().getChildCount() == 10);
		return stages;
	}

	/**
	 * The cell index is zero-based, and the intent carries PicPosition as cell plus one: cell 0
	 * opens picture 1.
	 */
	private DifferencePanel play(StagePanel stages, int cell) {
		stages.getGridView().getChildAt(cell).performClick();
		playIntent = shadowOf(stages).getNextStartedActivity();
		playing = Robolectric.buildActivity(DifferencePanel.class, playIntent).setup();
		DifferencePanel panel = playing.get();
		// After this call, pictureShowsDifferencesTimeHintsAndMisses expects timeLoop to have left
		// the NEW state.
		Host.createSurface((SurfaceView) panel.findViewById(10005));
		return panel;
	}

	private static AlertDialog findAll(DifferencePanel panel, String title) throws Exception {
		// Views 110 to 114 each share their layout with views 100 to 104, and a click on one marks
		// both as found. Clicking all five finds every difference in the picture.
		for (int i = 0; i < 5; i++) {
			panel.findViewById(110 + i).performClick();
		}
		return dialogTitled(title);
	}

	private static AlertDialog dialogTitled(String title) throws Exception {
		// Waits for the title, not only for any dialog, because an earlier dialog may still be the
		// latest one.
		waitFor(() -> ShadowDialog.getLatestDialog() != null
				&& title.equals(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString()));
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Idling runs what the button posts, such as finishing and setting the result, before the
		// test looks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static int storedProgress() {
		// Reads the default package's nowPic through a new helper on the application context. It
		// expects the hall to have already written that row.
		SQLiteDatabase db = new MySQLhelper(RuntimeEnvironment.getApplication(), MySQLhelper.dbName,
				null, 1).getWritableDatabase();
		Cursor cursor = db.rawQuery("SELECT nowPic FROM PackPic WHERE packageName = ?",
				new String[] { FindDifference.defaultPackageName });
		cursor.moveToFirst();
		int progress = cursor.getInt(0);
		cursor.close();
		db.close();
		return progress;
	}

	private static Bitmap picture(DifferencePanel panel, int id) {
		// Each picture is the bitmap in its view's background.
		return ((BitmapDrawable) panel.findViewById(id).getBackground()).getBitmap();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static AdView adViewOf(DifferencePanel panel) {
		View top = ((ViewGroup) panel.findViewById(android.R.id.content)).getChildAt(0);
		// If the content's top view is not a FrameLayout, the panel has no ad bar, and null is
		// returned.
		if (!(top instanceof FrameLayout)) {
			return null;
		}
		LinearLayout bar = (LinearLayout) ((FrameLayout) top).getChildAt(1);
		assertEquals(Gravity.BOTTOM | Gravity.RIGHT, bar.getGravity());
		// A hidden bar also returns null, so null means no visible banner.
		return bar.getVisibility() == View.VISIBLE ? (AdView) bar.getChildAt(0) : null;
	}

	private static MediaPlayer musicOf(DifferencePanel panel) throws Exception {
		// The field is private and holds a MusicPlayer. Its playerbgmusic is null while sound is
		// off, as soundPlaysAndItsChoiceLasts expects.
		Field player = DifferencePanel.class.getDeclaredField("myMusicPlayer");
		player.setAccessible(true);
		return ((MusicPlayer) player.get(panel)).playerbgmusic;
	}

	@Test
	public void stagesShowThumbnailsLockedAfterTopPicAndBackReturnsProgress() throws Exception {
		startTheHall();
		StagePanel stages = openStages(0);
		assertEquals(10, stages.getGridView().getAdapter().getCount());
		for (int i = 0; i < 10; i++) {
			ViewGroup cell = (ViewGroup) stages.getGridView().getChildAt(i);
			assertTrue(((BitmapDrawable) ((ImageView) cell.getChildAt(1)).getBackground()).getBitmap() != null);
			// Progress 0 leaves only cell 0 open. In general, cell i is locked once i is greater
			// than topPic: after progress 1, cell 1 opens and cell 2 stays locked.
			assertEquals(i == 0 ? 0 : R.drawable.lockstage, markOf(stages.getGridView(), i));
		}
		stages.getGridView().getChildAt(3).performClick();
		// A locked cell starts nothing.
		assertNull(shadowOf(stages).getNextStartedActivity());

		stages.getGridView().getChildAt(0).performClick();
		Intent opened = shadowOf(stages).getNextStartedActivity();
		assertEquals(DifferencePanel.class.getName(), opened.getComponent().getClassName());
		assertEquals(1, opened.getIntExtra("PicPosition", -1));
		assertEquals(FindDifference.defaultPackageName, opened.getStringExtra("PackageName"));

		assertTrue(stages.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN,
				KeyEvent.KEYCODE_BACK)));
		assertTrue(stages.isFinishing());
		Intent result = shadowOf(stages).getResultIntent();
		// With nothing played, the back key hands back progress 0, and Position 0 is the hall row
		// that was tapped.
		assertEquals(0, result.getIntExtra("TopPic", -1));
		assertEquals(0, result.getIntExtra("Position", -1));
	}

	@Test
	public void pictureShowsDifferencesTimeHintsAndMisses() throws Exception {
		startTheHall();
		DifferencePanel panel = play(openStages(0), 0);
		assertNotEquals(Thread.State.NEW, panel.timeLoop.getState());
		assertEquals("1 / 10", text(panel, 10012));

		Bitmap left = picture(panel, 10003);
		Bitmap right = picture(panel, 10004);
		// The two pictures match at (250,10) and differ at (50,50), so the right picture carries
		// the differences.
		assertEquals(left.getPixel(250, 10), right.getPixel(250, 10));
		assertNotEquals(left.getPixel(50, 50), right.getPixel(50, 50));
		// Positions are in the picture's own pixels and are scaled to the view's width. For
		// example, a 500-pixel picture shown 400 wide gives a scale of 0.8, so slice x 320 becomes
		// a left margin of 256.
		float scale = panel.findViewById(10002).getLayoutParams().width / (float) right.getWidth();
		int[] sliceX = { 30, 320, 180, 50, 300 };
		for (int i = 0; i < 5; i++) {
			RelativeLayout.LayoutParams place = (RelativeLayout.LayoutParams) panel.findViewById(100 + i)
					.getLayoutParams();
			// The two marks share one LayoutParams object, so they stay aligned on both pictures.
			assertSame(place, panel.findViewById(110 + i).getLayoutParams());
			assertEquals((int) (sliceX[i] * scale), place.leftMargin);
		}

		panel.findViewById(102).performClick();
		for (int id : new int[] { 102, 112 }) {
			assertFalse(panel.findViewById(id).isClickable());
			assertEquals(R.drawable.btnfound, resourceOf(panel.findViewById(id).getBackground()));
		}
		// Finding difference 2 leaves the other marks unchanged.
		assertEquals(R.drawable.btncenter, resourceOf(panel.findViewById(110).getBackground()));

		panel.findViewById(10003).performClick();
		// A click on the picture itself, away from any difference, vibrates for 50 ms.
		assertEquals(50, shadowOf((Vibrator) panel.getSystemService(Context.VIBRATOR_SERVICE))
				.getMilliseconds());

		View hint = panel.findViewById(10009);
		hint.performClick();
		// Each hint reveals the first difference not yet found, in id order: 110, then 111 (112
		// was already found).
		assertFalse(panel.findViewById(110).isClickable());
		hint.performClick();
		assertFalse(panel.findViewById(111).isClickable());
		assertEquals(" X 0", text(panel, 10010));
		hint.performClick();
		// Once the hint count reaches 0, a further hint reveals nothing, so 113 stays clickable.
		assertTrue(panel.findViewById(113).isClickable());
	}

	@Test
	public void clearedPictureStoresProgressAndHandsItUp() throws Exception {
		startTheHall();
		StagePanel stages = openStages(0);
		DifferencePanel panel = play(stages, 0);
		press(findAll(panel, panel.getString(R.string.SuccessStage)), AlertDialog.BUTTON_POSITIVE);
		assertTrue(panel.isFinishing());
		// Clearing picture 1 from progress 0 raises the stored progress to 1. ifPassed stays false
		// because the game has more pictures.
		assertEquals(1, storedProgress());
		Intent result = shadowOf(panel).getResultIntent();
		assertEquals(1, result.getIntExtra("TopPic", -1));
		assertFalse(result.getBooleanExtra("ifPassed", true));

		shadowOf(stages).receiveResult(playIntent, Activity.RESULT_OK, result);
		// Fed the result, the stage grid unlocks cell 1 and keeps cell 2 locked.
		waitFor(() -> markOf(stages.getGridView(), 1) == 0);
		assertEquals(R.drawable.lockstage, markOf(stages.getGridView(), 2));
		stages.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(hall).receiveResult(stagesIntent, Activity.RESULT_OK, shadowOf(stages).getResultIntent());
		// The hall's row takes the TopPic that StagePanel hands back.
		assertEquals(1, hall.getAdapterList().get(0).topPic);
	}

	@Test
	public void nextPictureGoesOnAndBackKeyHandsProgressBack() throws Exception {
		startTheHall();
		DifferencePanel panel = play(openStages(0), 0);
		// The negative button moves on to the next picture instead of leaving.
		press(findAll(panel, panel.getString(R.string.SuccessStage)), AlertDialog.BUTTON_NEGATIVE);
		assertEquals("2 / 10", text(panel, 10012));
		assertTrue(panel.findViewById(114).isClickable());
		// The new picture starts with all of its marks unfound.
		assertEquals(R.drawable.btncenter, resourceOf(panel.findViewById(114).getBackground()));

		assertTrue(panel.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN,
				KeyEvent.KEYCODE_BACK)));
		assertTrue(panel.isFinishing());
		// Progress from picture 1 was stored when it was cleared, so leaving picture 2 unfinished
		// still hands back 1.
		assertEquals(1, shadowOf(panel).getResultIntent().getIntExtra("TopPic", -1));
		assertEquals(1, storedProgress());
	}

	private void startTheHallAtPicture(int progress) throws Exception {
		// Writes the default package's progress before the hall starts, so the hall, stages and
		// panel all start from it.
		SQLiteDatabase db = new MySQLhelper(RuntimeEnvironment.getApplication(), MySQLhelper.dbName,
				null, 1).getWritableDatabase();
		db.execSQL("INSERT INTO PackPic (packageName,nowPic) VALUES(?,?)",
				new Object[] { FindDifference.defaultPackageName, progress });
		db.close();
		startTheHall();
	}

	@Test
	public void replayedPictureLeavesProgressAsItWas() throws Exception {
		startTheHallAtPicture(9);
		DifferencePanel panel = play(openStages(0), 0);
		press(findAll(panel, panel.getString(R.string.SuccessStage)), AlertDialog.BUTTON_POSITIVE);
		// Replaying picture 1 at progress 9 leaves progress at 9 instead of lowering it to 1.
		assertEquals(9, shadowOf(panel).getResultIntent().getIntExtra("TopPic", -1));
		assertEquals(9, storedProgress());
	}

	@Test
	public void lastPictureClearsTheGameBackToTheHall() throws Exception {
		startTheHallAtPicture(9);
		StagePanel stages = openStages(0);
		// Progress 9 opens cell 9, which is picture 10, the last one.
		DifferencePanel panel = play(stages, 9);
		assertEquals("10 / 10", text(panel, 10012));
		press(findAll(panel, panel.getString(R.string.SuccessGame)), AlertDialog.BUTTON_POSITIVE);
		assertEquals(10, storedProgress());
		assertTrue(shadowOf(panel).getResultIntent().getBooleanExtra("ifPassed", false));

		shadowOf(stages).receiveResult(playIntent, Activity.RESULT_OK, shadowOf(panel).getResultIntent());
		// A result with ifPassed true makes StagePanel finish as well.
		assertTrue(stages.isFinishing());
		shadowOf(hall).receiveResult(stagesIntent, Activity.RESULT_OK, shadowOf(stages).getResultIntent());
		assertEquals(10, hall.getAdapterList().get(0).topPic);
		// Progress 10 is a passed game, so the hall's row gets the pass mark.
		waitFor(() -> markOf(hall.getGridView(), 0) == R.drawable.passlogo);
	}

	@Test
	public void timeUpShowsFailureAndKeepsProgress() throws Exception {
		startTheHall();
		DifferencePanel panel = play(openStages(0), 0);
		for (int i = 0; i < 3; i++) {
			// Three clicks on the right picture, away from any difference, end the picture with
			// the FailGame dialog.
			panel.findViewById(10004).performClick();
		}
		press(dialogTitled(panel.getString(R.string.FailGame)), AlertDialog.BUTTON_POSITIVE);
		assertTrue(panel.isFinishing());
		assertEquals(0, shadowOf(panel).getResultIntent().getIntExtra("TopPic", -1));
		// Failing leaves both the handed-back progress and the stored progress at 0.
		assertEquals(0, storedProgress());
	}

	@Test
	public void soundPlaysAndItsChoiceLasts() throws Exception {
		startTheHall();
		StagePanel stages = openStages(0);
		DifferencePanel panel = play(stages, 0);
		assertTrue(musicOf(panel).isPlaying());
		assertTrue(musicOf(panel).isLooping());
		panel.findViewById(10008).performClick();
		// Turning sound off drops the player entirely instead of pausing it.
		assertNull(musicOf(panel));
		assertEquals(R.drawable.soundoff, resourceOf(panel.findViewById(10008).getBackground()));
		// The next panel is a new instance, so a sound choice that remains can only have been
		// stored, not kept in memory.
		playing.pause().stop().destroy();

		DifferencePanel again = play(stages, 0);
		assertNull(musicOf(again));
		assertEquals(R.drawable.soundoff, resourceOf(again.findViewById(10008).getBackground()));
		again.findViewById(10008).performClick();
		assertTrue(musicOf(again).isPlaying());
	}

	@Test
	public void adBarShowsTheAdIdUntilFollowed() throws Exception {
		startTheHall();
		// The banner shows the id the hall stored, so the test waits for it before playing.
		waitFor(() -> hall.getSharedPreferences("adid", 0).getString("adid", null) != null);
		StagePanel stages = openStages(0);
		DifferencePanel panel = play(stages, 0);
		AdView ad = adViewOf(panel);
		assertEquals("stand-in-ad-unit", ad.getText().toString());
		// A click reaches the listener as onLeaveApplication, which hides the bar in this panel
		// and in panels opened later.
		ad.performClick();
		assertNull(adViewOf(panel));
		assertNull(adViewOf(play(stages, 0)));

		// A new hall start brings the banner back, so following an ad hides it only until then.
		startTheHall();
		assertEquals("stand-in-ad-unit", adViewOf(play(openStages(0), 0)).getText().toString());
	}

	@Test
	public void packsAreReadFromTheirFolder() throws Exception {
		File pack = packs.newFolder("Rivers");
		Files.copy(new File("src/main/assets/pic.png").toPath(), new File(pack, "icon.jpg").toPath());
		startTheHall();
		// The folder named Rivers shows as the hall's second row.
		waitFor(() -> hall.getGridView().getChildCount() > 1);
		// Without its totalpics.xml a pack has no stages.
		hall.getGridView().getChildAt(1).performClick();
		assertEquals(0, Robolectric.buildActivity(StagePanel.class, shadowOf(hall).getNextStartedActivity())
				.setup().get().getGridView().getAdapter().getCount());
		for (String name : new String[] { "totalpics.xml", "slices.xml", "pic.png", "slice.png" }) {
			Files.copy(new File("src/main/assets", name).toPath(), new File(pack, name).toPath());
		}
		// Run again with the files in place, the same pack now shows ten stages.
		StagePanel stages = openStages(1);
		ViewGroup cell = (ViewGroup) stages.getGridView().getChildAt(9);
		assertTrue(((BitmapDrawable) ((ImageView) cell.getChildAt(1)).getBackground()).getBitmap() != null);
		DifferencePanel panel = play(stages, 0);
		// The pack's folder path is passed on as AlbumPath, and its pictures differ at the same
		// point as the built-in game's.
		assertEquals(pack.getPath(), playIntent.getStringExtra("AlbumPath"));
		assertNotEquals(picture(panel, 10003).getPixel(50, 50), picture(panel, 10004).getPixel(50, 50));
	}
}
