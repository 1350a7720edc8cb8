/*
 * Runs one spot-the-difference game as an Activity. It builds a full-screen layout from fractions
 * of the screen size: two picture panels, a vertical time bar between them and a status bar below.
 * For each picture, the picture entry comes from totalpics.xml, read from the assets or from the
 * album directory. The picture is drawn in the left panel, the same picture with its slice bitmaps
 * painted on is drawn in the right panel, and five matching buttons sit over the slices in both
 * panels. A TimeThread advances nowTime once per second and repaints the bar, and missed taps and
 * hints add to nowTime. Finding all five differences, or running out of time, posts to myHandler,
 * which calls getNextPics to advance or to show a result dialog; setBackData stores progress and
 * returns it to the caller.
 */
package com.melvitro.finddifference.gamehall.newfd;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.util.Xml;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.melvitro.finddifference.db.MySQLhelper;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DifferencePanel extends Activity implements View.OnClickListener {

	/**
	 * Number of bar steps from full to empty; timePara divides the bar's drawable height by it,
	 * and each step is one sleep(1000) of TimeThread.
	 */
	private static final int timepart = 60;

	// define id
	private static final int RL1_ID = 10001;
	/**
	 * The view ids are consecutive offsets from RL2_ID, so they stay well above the button ids 100
	 * to 104 and 110 to 114 that onClick maps back to array indexes.
	 */
	private static final int RL2_ID = 10002;
	private static final int IV1_ID = RL2_ID + 1;
	private static final int IV2_ID = RL2_ID + 2;
	private static final int TPV_ID = RL2_ID + 3;
	private static final int SBar_ID = RL2_ID + 4;
	private static final int SBarTMV_ID = RL2_ID + 5;
	private static final int SBarSB_ID = RL2_ID + 6;
	private static final int SBarEB_ID = RL2_ID + 7;
	private static final int SBarENV_ID = RL2_ID + 8;
	private static final int SBarSCRV_ID = RL2_ID + 9;
	private static final int SBarSCRN_ID = RL2_ID + 10;

	/**
	 * Ids 100 to 104 belong to the left panel's buttons and 110 to 114 to the right's; onClick
	 * treats any id >= BTN2_ID as a right-panel button.
	 */
	private static final int BTN1_ID = 100;
	private static final int BTN2_ID = 110;

	private RelativeLayout mainRL;// 所有窗口的总布局

	private LinearLayout bar;

	private RelativeLayout myRL1;// 装InageView底图，五个按钮的布局
	private RelativeLayout myRL2;
	private RelativeLayout myBar;
	private TimeProgressView myTimeView;
	private ImageButton barSoundButton;
	private ImageButton barEnlargeButton;
	private TextView barEnlargeNumView;
	private TextView barScoreView;
	private TextView barScoreNumView;
	/**
	 * Index i in both arrays marks the same difference, so both entries are always updated
	 * together.
	 */
	private ImageButton[] dfButtons1 = new ImageButton[5];
	private ImageButton[] dfButtons2 = new ImageButton[5];
	private ImageView myImageView1;
	private ImageView myImageView2;
	private float fontPara;

	private boolean isSoundOn = true;
	/**
	 * Hints left for the current picture; reset to 2 for each new picture.
	 */
	private int enlargeNumber = 2;
	/**
	 * One-based picture number, matched against the "id" attribute of each picture element.
	 */
	private int nowPic = 1;
	/**
	 * Best picture passed so far, as stored in the database; passedPic stays -1 until a picture is
	 * completed in this session.
	 */
	private int topPic;
	private int passedPic = -1;

	private int ivWidth;// 底图宽高
	private int ivHeight;

	/**
	 * Steps added to nowTime per hint or per missed tap, computed in onCreate.
	 */
	private int timePerEnlarge;

	/**
	 * Screen fractions: left panel 0.01 to 0.47 of the width, time bar 0.47 to 0.53, right panel
	 * 0.53 to 0.99; all three span 0.02 to 0.90 of the height, and the status bar fills the bottom
	 * 0.1.
	 */
	private float RL1widthPara = 0.46f;// 按钮矩形布局4参数
	private float RL1heightPara = 0.88f;
	private float RL1LmarginPara = 0.01f;
	private float RL1TmarginPara = 0.02f;

	private float RL2widthPara = 0.46f;// 按钮矩形布局4参数
	private float RL2heightPara = 0.88f;
	private float RL2LmarginPara = 0.53f;
	private float RL2TmarginPara = 0.02f;

	private float TPVwidthPara = 0.06f;// 时间进度条布局4参数
	private float TPVheightPara = 0.88f;
	private float TPVLmarginPara = 0.47f;
	private float TPVTmarginPara = 0.02f;

	private float SBarwidthPara = 1.0f;// 状态条布局4参数
	private float SBarheightPara = 0.1f;
	private float SBarLmarginPara = 0.0f;
	private float SBarTmarginPara = 0.9f;

	private float SBarTMVwidthPara = 0.20f;// 游戏名布局参数
	private float SBarTMVLmarginPara = 0.02f;

	private float SBarSBwidthPara = 0.06f;// 状态栏按钮布局4参数
	private float SBarSBheightPara = 0.08f;
	private float SBarSBLmarginPara = 0.005f;
	private float SBarSBTmarginPara = 0.01f;

	private float SBarEBwidthPara = 0.04f;// 放大关键字布局4参数
	private float SBarEBheightPara = 0.08f;
	/**
	 * Chained offsets place the hint icon and its count after the sound button: 0.005 + 0.06 +
	 * 0.02 = 0.085, then 0.085 + 0.04 + 0.005 = 0.13.
	 */
	private float SBarEBLmarginPara = SBarSBLmarginPara + SBarSBwidthPara
			+ 0.02f;
	private float SBarEBTmarginPara = 0.01f;

	private float SBarENVwidthPara = 0.08f;// 放大剩余数量布局参数
	private float SBarENVLmarginPara = SBarEBLmarginPara + SBarEBwidthPara
			+ 0.005f;

	private float SBarSCRVwidthPara = 0.18f;// 分数布局参数
	private float SBarSCRVLmarginPara = 0.71f;

	private float SBarSCRNwidthPara = 0.1f;// 当前分数布局参数
	private float SBarSCRNLmarginPara = 0.91f;

	MySQLhelper sqlHelper = null;

	private SQLiteDatabase mSQLiteDatabase = null;

	/**
	 * Built in a field initializer, so the player holds the Activity before onCreate runs.
	 */
	private MusicPlayer myMusicPlayer = new MusicPlayer(this);

	private String packageName;
	private String albumPath;
	private boolean isFromSDCard = false;
	/**
	 * Shared between the UI thread and TimeThread, hence volatile; compound updates also lock the
	 * Activity.
	 */
	private volatile int nowTime = 0;
	private volatile boolean isRunning = true;
	/**
	 * Rectangle of the bar inside the time view; tpvLeft and tpvRight are set in onCreate.
	 */
	private int tpvLeft = 0;
	private int tpvTop = 0;
	private int tpvRight;
	private int tpvBottom;
	private int tpvWidth;
	private int tpvHeight;
	/**
	 * Pixels of bar per step, e.g. (422 - 48) / 60 ≈ 6.23 at a 800x480 screen.
	 */
	private float timePara;
	/**
	 * Attributes of the current picture element, resolved against albumPath or the asset root.
	 */
	private String picPath = "";
	private String slicePath = "";
	/**
	 * Kept positioned at the current picture element, so getNextPics can continue scanning from
	 * there.
	 */
	private XmlPullParser mainParser;
	/**
	 * Differences found on this picture; manualfindNum counts only those not found through a hint.
	 */
	private int findNum = 0;
	private int manualfindNum = 0;

	private boolean isTimeUp = false;

	/**
	 * 为true时，onRestart只用OnceTimeThread重绘一次时间条。
	 */

	public boolean isInterruptedByHome = false;
	/**
	 * Makes getNextPics run in two passes: the first call after a solved picture shows the stage
	 * dialog and returns, and the second call, from its next-stage button, advances.
	 */
	private boolean ifjudgedpassStage = false;

	/**
	 * Screen size captured in onCreate; every layout size is a fraction of these.
	 */
	public static int sWidth;
	public static int sHeight;

	private AssetManager asm;

	/**
	 * Owned here and recycled before each reload and in onDestroy; rightPic is a mutable copy that
	 * carries the painted slices.
	 */
	private Bitmap leftPic = null;
	private Bitmap rightPic = null;

	/**
	 * Ticks the game clock until isRunning turns false or time runs out, drawing the remaining
	 * time in green above the elapsed time in red, with a snail marking the boundary.
	 */
	public class TimeThread extends Thread {

		@Override
		public void run() {
			while (isRunning) {

				Log.i("LOG", "isRunning is:" + isRunning);

				// At 800x480: tpvWidth 48, tpvHeight 422; nowTime 30 gives minusT 186 and tempht
				// 236. The clamp keeps tempht at least tpvWidth, so the square snail image always
				// fits above it.
				int minusT = (int) (nowTime * timePara);
				int tempht = tpvHeight - minusT;
				if (tempht < tpvWidth) {
					tempht = tpvWidth;
				}

				// lockCanvas can return null before the surface exists; that frame is skipped but
				// the step still counts.
				Canvas canvas = myTimeView.holder.lockCanvas(null);
				if (canvas != null) {

					canvas.drawColor(Color.BLACK);
					Paint mPaint = new Paint();
					mPaint.setColor(Color.GREEN);
					canvas.drawRect(new Rect(tpvLeft, tpvWidth, tpvRight,
							tempht), mPaint);

					Paint paint2 = new Paint();
					paint2.setColor(Color.RED);
					canvas.drawRect(new Rect(tpvLeft, tempht, tpvRight,
							tpvHeight), paint2);

					Bitmap bitSnail = BitmapFactory.decodeResource(
							getResources(), R.drawable.snail);
					int snailWidth = bitSnail.getWidth();
					int snailHeight = bitSnail.getHeight();
					Paint snailPaint = new Paint();
					canvas.drawBitmap(bitSnail, new Rect(0, 0, snailWidth,
							snailHeight), new Rect(0, (tempht - tpvWidth),
							tpvWidth, tempht), snailPaint);

					myTimeView.holder.unlockCanvasAndPost(canvas);

				}

				// More time remains only while tempht is above the clamp floor; otherwise the
				// time-up path runs.
				if (tempht >= tpvWidth + 1) {

					try {
						// An interrupt from onClick ends this sleep early; the loop then sees
						// isRunning false and exits.
						sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// Same monitor the click handlers use when adding penalty steps, so increments
					// from both threads are not lost.
					synchronized (DifferencePanel.this) {
						nowTime = nowTime + 1;
					}
				} else {
					// Time up: the message is sent from another thread to the UI-thread handler,
					// where getNextPics finds findNum below five and shows dialog 0.
					isRunning = false;
					Log.i("LOG", "Change is Running to false--1");
					isTimeUp = true;
					new Thread() {

						public void run() {
							Message msg = new Message();
							msg.what = 2;
							myHandler.sendMessage(msg);
						}
					}.start();

					break;
				}
			}
			Log.i("LOG", "Get Out is:" + isRunning);
		}
	}

	/**
	 * Paints a single frame of the bar from the current nowTime without advancing it, for
	 * repainting a paused clock.
	 */
	public class OnceTimeThread extends Thread {

		@Override
		public void run() {

			int minusT = (int) (nowTime * timePara);
			int tempht = tpvHeight - minusT;
			if (tempht < tpvWidth) {
				tempht = tpvWidth;
			}

			Canvas canvas = myTimeView.holder.lockCanvas(null);
			if (canvas != null) {

				canvas.drawColor(Color.BLACK);
				Paint mPaint = new Paint();
				mPaint.setColor(Color.GREEN);
				canvas.drawRect(
						new Rect(tpvLeft, tpvWidth, tpvRight, tempht),
						mPaint);

				Paint paint2 = new Paint();
				paint2.setColor(Color.RED);
				canvas.drawRect(new Rect(tpvLeft, tempht, tpvRight, tpvHeight),
						paint2);

				Bitmap bitSnail = BitmapFactory.decodeResource(getResources(),
						R.drawable.snail);
				int snailWidth = bitSnail.getWidth();
				int snailHeight = bitSnail.getHeight();
				Paint snailPaint = new Paint();
				canvas.drawBitmap(bitSnail, new Rect(0, 0, snailWidth,
						snailHeight), new Rect(0, (tempht - tpvWidth), tpvWidth,
						tempht), snailPaint);

				myTimeView.holder.unlockCanvasAndPost(canvas);

			}

		}
	}

	/**
	 * Opens "FindDiffDB" version 1; each openDB is paired with closeDB by its caller.
	 */
	public void openDB() {
		sqlHelper = new MySQLhelper(this, "FindDiffDB", null, 1);
		mSQLiteDatabase = sqlHelper.getWritableDatabase();
	}

	public void closeDB() {
		if (sqlHelper != null) {
			sqlHelper.close();
			sqlHelper = null;
		}
	}

	/**
	 * Copies passedPic into topPic and writes it to the PackPic row of this package; the package
	 * name is bound as a parameter.
	 */
	public void updatePassedPic() {
		openDB();
		topPic = passedPic;
		mSQLiteDatabase.execSQL("UPDATE PackPic SET nowPic = " + topPic
				+ " WHERE packageName=?", new Object[] { packageName });
		closeDB();
	}

	/**
	 * Decides where picture data is read from; isFromSDCard steers moveParserToFirst and
	 * refreshImageView.
	 */
	public void refreshAST() {

		// Only package names containing "melvitro_FDdefault" read from the assets, and asm is set
		// only in that case.
		if (packageName.contains("melvitro_FDdefault")) {
			asm = DifferencePanel.this.getAssets();
			isFromSDCard = false;
		} else {
			isFromSDCard = true;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// init
		super.onCreate(savedInstanceState);

		WindowManager manager = getWindowManager();
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		sWidth = manager.getDefaultDisplay().getWidth();
		sHeight = manager.getDefaultDisplay().getHeight();

		// Scale against an 800-pixel-wide baseline, e.g. 1.0 at 800 and 1.6 at 1280.
		fontPara = (float) (sWidth / 800.0);

		mainRL = new RelativeLayout(this);

		// The content view is either mainRL itself or a frame that also holds an ad layer; see
		// AddAdBar.
		View nv = this.AddAdBar(mainRL, this);
		setContentView(nv);

		// Integer division of 60 by the resource value, e.g. "6" gives 10 steps; the value must be
		// a positive integer, since 0 throws and values over 60 give 0.
		timePerEnlarge = timepart
				/ Integer.parseInt(getResources().getString(
						R.string.timeaddedIfEnlarge));

		// The extras bundle is required; all four keys are read without defaults except those of
		// getInt.
		Bundle bundle = getIntent().getExtras();
		packageName = bundle.getString("PackageName");
		albumPath = bundle.getString("AlbumPath");
		nowPic = bundle.getInt("PicPosition");
		topPic = bundle.getInt("TopPic");

		enlargeNumber = 2;

		refreshAST();

		myRL1 = new RelativeLayout(this);
		RelativeLayout.LayoutParams layRL1 = new RelativeLayout.LayoutParams(
				(int) (sWidth * RL1widthPara), (int) (sHeight * RL1heightPara));
		layRL1.leftMargin = (int) (sWidth * RL1LmarginPara);
		layRL1.topMargin = (int) (sHeight * RL1TmarginPara);
		mainRL.addView(myRL1, layRL1);
		myRL1.setId(RL1_ID);

		myRL2 = new RelativeLayout(this);
		RelativeLayout.LayoutParams layRL2 = new RelativeLayout.LayoutParams(
				(int) (sWidth * RL2widthPara), (int) (sHeight * RL2heightPara));
		layRL2.leftMargin = (int) (sWidth * RL2LmarginPara);
		layRL2.topMargin = (int) (sHeight * RL2TmarginPara);
		mainRL.addView(myRL2, layRL2);
		myRL2.setId(RL2_ID);

		myBar = new RelativeLayout(this);
		RelativeLayout.LayoutParams layBar = new RelativeLayout.LayoutParams(
				(int) (sWidth * SBarwidthPara), (int) (sHeight * SBarheightPara));
		layBar.leftMargin = (int) (sWidth * SBarLmarginPara);
		layBar.topMargin = (int) (sHeight * SBarTmarginPara);
		mainRL.addView(myBar, layBar);
		myBar.setId(SBar_ID);
		myBar.setBackgroundResource(R.drawable.barbk);

		// The sound flag lives in this Activity's own preferences and is written back in
		// onDestroy.
		SharedPreferences settings = this.getPreferences(MODE_PRIVATE);
		isSoundOn = settings.getBoolean("SoundOn", true);

		// my Bar's buttons and view
		barSoundButton = new ImageButton(this);
		barSoundButton.setId(SBarSB_ID);
		RelativeLayout.LayoutParams layBarSB = new RelativeLayout.LayoutParams(
				(int) (sWidth * SBarSBwidthPara),
				(int) (sHeight * SBarSBheightPara));
		layBarSB.leftMargin = (int) (sWidth * SBarSBLmarginPara);
		layBarSB.topMargin = (int) (sHeight * SBarSBTmarginPara);
		myBar.addView(barSoundButton, layBarSB);

		barSoundButton.setAdjustViewBounds(true);

		if (isSoundOn)
			barSoundButton.setBackgroundResource(R.drawable.soundon);
		else
			barSoundButton.setBackgroundResource(R.drawable.soundoff);

		barSoundButton.setClickable(true);
		barSoundButton.setOnClickListener(myClickListener);

		barEnlargeButton = new ImageButton(this);
		barEnlargeButton.setId(SBarEB_ID);
		barEnlargeButton.setAdjustViewBounds(true);
		barEnlargeButton.setBackgroundResource(R.drawable.enlarge);
		RelativeLayout.LayoutParams layBarEB = new RelativeLayout.LayoutParams(
				(int) (sWidth * SBarEBwidthPara),
				(int) (sHeight * SBarEBheightPara));
		layBarEB.leftMargin = (int) (sWidth * SBarEBLmarginPara);
		layBarEB.topMargin = (int) (sHeight * SBarEBTmarginPara);
		myBar.addView(barEnlargeButton, layBarEB);
		barEnlargeButton.setOnClickListener(myClickListener);

		barEnlargeNumView = new TextView(this);
		barEnlargeNumView.setId(SBarENV_ID);
		barEnlargeNumView.setText(" X " + enlargeNumber);
		barEnlargeNumView.setGravity(Gravity.CENTER_VERTICAL);
		RelativeLayout.LayoutParams layBarENV = new RelativeLayout.LayoutParams(
				(int) (sWidth * SBarENVwidthPara), RelativeLayout.LayoutParams.FILL_PARENT);
		layBarENV.leftMargin = (int) (sWidth * SBarENVLmarginPara);
		myBar.addView(barEnlargeNumView, layBarENV);
		barEnlargeNumView.setOnClickListener(myClickListener);

		barScoreView = new TextView(this);
		barScoreView.setId(SBarSCRV_ID);
		barScoreView.setText(R.string.currentPic);
		barScoreView.setGravity(Gravity.RIGHT
				| Gravity.CENTER_VERTICAL);
		RelativeLayout.LayoutParams layBarSCRV = new RelativeLayout.LayoutParams(
				(int) (sWidth * SBarSCRVwidthPara), RelativeLayout.LayoutParams.FILL_PARENT);
		layBarSCRV.leftMargin = (int) (sWidth * SBarSCRVLmarginPara);
		myBar.addView(barScoreView, layBarSCRV);

		barScoreNumView = new TextView(this);
		barScoreNumView.setId(SBarSCRN_ID);
		barScoreNumView.setText(nowPic + " / " + StagePanel.PIC_SUM_PER_GAME);
		barScoreNumView.setGravity(Gravity.CENTER_VERTICAL);
		RelativeLayout.LayoutParams layBarSCRN = new RelativeLayout.LayoutParams(
				(int) (sWidth * SBarSCRNwidthPara), RelativeLayout.LayoutParams.FILL_PARENT);
		layBarSCRN.leftMargin = (int) (sWidth * SBarSCRNLmarginPara);
		myBar.addView(barScoreNumView, layBarSCRN);

		// my 2 imageview
		myImageView1 = new ImageView(this);
		RelativeLayout.LayoutParams layIV1 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		myRL1.addView(myImageView1, layIV1);
		myImageView1.setId(IV1_ID);

		myImageView2 = new ImageView(this);
		RelativeLayout.LayoutParams layIV2 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		myRL2.addView(myImageView2, layIV2);
		myImageView2.setId(IV2_ID);

		myImageView1.setOnClickListener(this);
		myImageView2.setOnClickListener(this);

		// Both panels use the same fractions, so one panel size serves to scale slice positions
		// for both.
		ivWidth = (int) (sWidth * RL2widthPara);
		ivHeight = (int) (sHeight * RL2heightPara);

		// init 2 imagebuttons
		for (int i = 0; i < 5; i++) {
			dfButtons1[i] = new ImageButton(this);
			dfButtons2[i] = new ImageButton(this);

			dfButtons1[i].setId(i + BTN1_ID);
			dfButtons2[i].setId(i + BTN2_ID);

			dfButtons1[i].setBackgroundResource(R.drawable.btncenter);
			dfButtons2[i].setBackgroundResource(R.drawable.btncenter);

			dfButtons1[i].setOnClickListener(this);
			dfButtons2[i].setOnClickListener(this);

			myRL1.addView(dfButtons1[i]);
			myRL2.addView(dfButtons2[i]);
		}

		// init the timeview
		myTimeView = new TimeProgressView(this);

		tpvWidth = (int) (sWidth * TPVwidthPara);
		tpvHeight = (int) (sHeight * TPVheightPara);
		RelativeLayout.LayoutParams layTPV = new RelativeLayout.LayoutParams(
				tpvWidth, tpvHeight);
		layTPV.leftMargin = (int) (sWidth * TPVLmarginPara);
		layTPV.topMargin = (int) (sHeight * TPVTmarginPara);
		// The bar fills the middle half of the view's width, e.g. 12 to 36 for a 48-pixel view;
		// the square above tpvWidth is reserved for the snail.
		tpvLeft = tpvWidth / 4;
		tpvRight = tpvLeft * 3;
		tpvBottom = tpvTop + tpvHeight;

		// Drawable height excludes the snail square: (422 - 48) / 60 ≈ 6.23.
		timePara = (float) (tpvHeight - tpvWidth) / timepart;

		mainRL.addView(myTimeView, layTPV);
		myTimeView.setId(TPV_ID);

		// Order matters: refreshAST must have set the source, and picPath and slicePath must be
		// read before the images load.
		moveParserToFirst();
		refreshImageView();

		// Created here but not started here.
		timeLoop = new TimeThread();

	}

	public Thread timeLoop;

	/**
	 * Replaces timeLoop with a fresh, unstarted TimeThread.
	 */
	public void newAndStartTimeThread() {
		timeLoop = new TimeThread();

	}

	/**
	 * A Thread cannot be restarted, so a new one is made. After a dialog, where the flag is set,
	 * only a one-frame repaint is prepared; otherwise isRunning, cleared by onStop, is re-enabled
	 * and a new ticking thread replaces the old one.
	 */
	protected void onRestart() {

		if (isInterruptedByHome) {
			isInterruptedByHome = false;
			timeLoop = new OnceTimeThread();
		} else {
			isRunning = true;
			if (timeLoop.getState() == Thread.State.RUNNABLE) {
				timeLoop.interrupt();
			}
			timeLoop = new TimeThread();
		}

		super.onRestart();

	}

	/**
	 * Opens a new parser over totalpics.xml and scans to the picture element whose id equals
	 * nowPic, leaving the parser on that start tag and reading its two path attributes.
	 */
	public void moveParserToFirst() {
		mainParser = android.util.Xml.newPullParser();

		InputStream sliceinput = null;

		try {
			if (isFromSDCard) {
				sliceinput = new FileInputStream(albumPath + "/totalpics.xml");
			} else {
				sliceinput = asm.open("totalpics.xml");
			}
		} catch (IOException e) {
		}

		try {
			mainParser.setInput(sliceinput, "utf-8");
			while (mainParser.getEventType() != XmlPullParser.END_DOCUMENT) {
				if (mainParser.getEventType() == XmlPullParser.START_TAG) {
					if (mainParser.getName().equals("picture")) {
						int temppic = Integer.parseInt(mainParser
								.getAttributeValue(null, "id"));
						if (temppic == nowPic) {
							break;
						}
					}
				}
				try {
					mainParser.next();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			picPath = mainParser.getAttributeValue(null, "picPath");
			slicePath = mainParser.getAttributeValue(null, "slicePath");

		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Restarts the game at picture 1: it clears counters and hints, reloads the picture,
	 * re-enables all ten buttons and starts a new clock.
	 */
	public void getBeginPics() {

		nowTime = 0;
		isRunning = true;
		isTimeUp = false;
		findNum = 0;
		manualfindNum = 0;

		nowPic = 1;
		enlargeNumber = 2;

		barScoreNumView.setText(nowPic + " / " + StagePanel.PIC_SUM_PER_GAME);
		barEnlargeNumView.setText(" X " + enlargeNumber);

		moveParserToFirst();
		refreshImageView();

		for (int i = 0; i < 5; i++) {
			dfButtons1[i].setClickable(true);
			dfButtons2[i].setClickable(true);

			dfButtons1[i].setBackgroundResource(R.drawable.btncenter);
			dfButtons2[i].setBackgroundResource(R.drawable.btncenter);
		}

		timeLoop = new TimeThread();
		timeLoop.start();

	}

	/**
	 * Runs after a solved picture or time-up, via myHandler, and again from the next-stage button.
	 * Unsolved leads to dialog 0; a first pass on any picture but the last leads to dialog 2;
	 * otherwise it advances to the next picture, or shows dialog 1 if none is left.
	 */
	public void getNextPics() {

		nowTime = 0;
		isRunning = true;
		isTimeUp = false;

		// Time-up with 3 found ends the game here with the failure dialog.
		if (findNum != 5) {
			isInterruptedByHome = true;
			showDialog(0);
			return;
		}

		// Records the solved picture so that setBackData can persist it.
		passedPic = nowPic;

		if (!ifjudgedpassStage) {

			ifjudgedpassStage = true;

			if (nowPic != StagePanel.PIC_SUM_PER_GAME) {

				isInterruptedByHome = true;

				showDialog(2);

				return;
			}

		}
		ifjudgedpassStage = false;

		enlargeNumber = 2;
		barEnlargeNumView.setText(" X " + enlargeNumber);

		try {
			// Steps past the current entry to the next picture start tag. getName is null for text
			// events, hence the null check. Reaching the picturelist tag means the list is
			// exhausted.
			if (mainParser.getEventType() != XmlPullParser.END_DOCUMENT) {
				do {
					mainParser.next();
					if (mainParser.getName() != null
							&& mainParser.getName().equals("picturelist")) {
						if (findNum == 5) {
							isInterruptedByHome = true;
							showDialog(1);
						}
						return;
					}

				} while (!(mainParser.getEventType() == XmlPullParser.START_TAG && mainParser
						.getName().equals("picture")));

				picPath = mainParser.getAttributeValue(null, "picPath");
				slicePath = mainParser.getAttributeValue(null, "slicePath");

				// Fresh counters for the new picture, before the buttons are re-enabled.
				findNum = 0;
				manualfindNum = 0;

				nowPic++;
				barScoreNumView.setText(nowPic + " / " + StagePanel.PIC_SUM_PER_GAME);

				for (int i = 0; i < 5; i++) {
					dfButtons1[i].setClickable(true);
					dfButtons2[i].setClickable(true);

					dfButtons1[i].setBackgroundResource(R.drawable.btncenter);
					dfButtons2[i].setBackgroundResource(R.drawable.btncenter);
				}

				refreshImageView();

				// The old thread has ended, so a new one drives the new picture's clock.
				timeLoop = null;
				timeLoop = new TimeThread();
				timeLoop.start();

			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void refreshImageView() {
		if (isFromSDCard) {
			setBitSliceAndBtnFromSDCard();
		} else {

			setBitSliceAndBtn();
		}
	}

	/**
	 * Loads the picture from the album directory: the left panel shows it as decoded, and the
	 * right panel shows a mutable copy with each slice drawn at its x and y. One button per slice
	 * is placed on both panels, so the slice file must hold at most five slice elements.
	 */
	public void setBitSliceAndBtnFromSDCard() {
		XmlPullParser myparser = android.util.Xml.newPullParser();
		InputStream sliceinput = null;

		try {

			sliceinput = new FileInputStream(albumPath + "/" + slicePath);

		} catch (IOException e) {
		}

		int ea = 0;

		String sliceName;

		if (leftPic != null) {
			leftPic.recycle();
			leftPic = null;
		}
		if (rightPic != null) {
			rightPic.recycle();
			rightPic = null;
		}

		leftPic = BitmapFactory.decodeFile(albumPath + "/" + picPath);

		// Canvas needs a mutable bitmap, so the slices are drawn on an ARGB_8888 copy, not on
		// leftPic.
		rightPic = leftPic.copy(Bitmap.Config.ARGB_8888, true);

		myImageView1.setBackgroundDrawable(new BitmapDrawable(leftPic));

		int bitWidth = rightPic.getWidth();
		int bitHeight = rightPic.getHeight();

		// Maps image pixels to panel pixels: panel width 368 and image width 736 give 0.5, so a
		// 40-pixel slice at x=100 gets a 20-pixel button at margin 50.
		float parsW = (float) ivWidth / (float) bitWidth;
		float parsH = (float) ivHeight / (float) bitHeight;

		// 构建画图环境
		Canvas canvasTemp = new Canvas(rightPic);

		try {
			myparser.setInput(sliceinput, "utf-8");
			while (myparser.getEventType() != XmlPullParser.END_DOCUMENT) {
				if (myparser.getEventType() == XmlPullParser.START_TAG) {
					if (myparser.getName().equals("slice")) {
						sliceName = myparser.getAttributeValue(null, "name");

						String strx = myparser.getAttributeValue(null, "x");
						int x = Integer.parseInt(strx);
						String stry = myparser.getAttributeValue(null, "y");
						int y = Integer.parseInt(stry);

						Bitmap tempbit = BitmapFactory.decodeFile(albumPath
								+ "/" + sliceName);
						Paint paint = new Paint();
						canvasTemp.drawBitmap(tempbit, x, y, paint);

						int height = tempbit.getHeight();
						int width = tempbit.getWidth();
						RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
								(int) (width * parsW), (int) (height * parsH));
						lp1.leftMargin = (int) (x * parsW);
						lp1.topMargin = (int) (y * parsH);
						dfButtons1[ea].setLayoutParams(lp1);
						// The same params object positions both buttons, since both panels have
						// the same size.
						dfButtons2[ea++].setLayoutParams(lp1);
					}
				}
				try {
					myparser.next();
				} catch (IOException e) {
					e.printStackTrace();
					break;
				}
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		try {
			sliceinput.close();
		} catch (IOException e) {
		}

		myImageView2.setBackgroundDrawable(new BitmapDrawable(rightPic));

	}

	/**
	 * Same as setBitSliceAndBtnFromSDCard, but picPath, slicePath and each slice name are asset
	 * paths; isinput is reused for each slice stream.
	 */
	public void setBitSliceAndBtn() {
		XmlPullParser myparser = android.util.Xml.newPullParser();

		InputStream isinput = null;
		InputStream sliceinput = null;

		try {

			isinput = asm.open(picPath);
			sliceinput = asm.open(slicePath);

		} catch (IOException e) {

		}

		int ea = 0;

		String sliceName, strx, stry;

		if (leftPic != null) {
			leftPic.recycle();
			leftPic = null;
		}
		if (rightPic != null) {
			rightPic.recycle();
			rightPic = null;
		}

		leftPic = BitmapFactory.decodeStream(isinput);
		try {
			isinput.close();
		} catch (IOException e) {
		}

		rightPic = leftPic.copy(Bitmap.Config.ARGB_8888, true);

		myImageView1.setBackgroundDrawable(new BitmapDrawable(leftPic));

		int bitWidth = rightPic.getWidth();
		int bitHeight = rightPic.getHeight();

		float parsW = (float) ivWidth / (float) bitWidth;
		float parsH = (float) ivHeight / (float) bitHeight;

		// 构建画图环境
		Canvas canvasTemp = new Canvas(rightPic);

		try {
			myparser.setInput(sliceinput, "utf-8");
			while (myparser.getEventType() != XmlPullParser.END_DOCUMENT) {
				if (myparser.getEventType() == XmlPullParser.START_TAG) {
					if (myparser.getName().equals("slice")) {
						sliceName = myparser.getAttributeValue(null, "name");

						strx = myparser.getAttributeValue(null, "x");
						int x = Integer.parseInt(strx);
						stry = myparser.getAttributeValue(null, "y");
						int y = Integer.parseInt(stry);

						try {
							isinput = asm.open(sliceName);
						} catch (IOException e) {
						}

						Bitmap tempbit = BitmapFactory.decodeStream(isinput);
						try {
							isinput.close();
						} catch (IOException e) {
						}
						Paint paint = new Paint();
						canvasTemp.drawBitmap(tempbit, x, y, paint);

						int height = tempbit.getHeight();
						int width = tempbit.getWidth();
						RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
								(int) (width * parsW), (int) (height * parsH));
						lp1.leftMargin = (int) (x * parsW);
						lp1.topMargin = (int) (y * parsH);
						dfButtons1[ea].setLayoutParams(lp1);
						dfButtons2[ea++].setLayoutParams(lp1);
					}
				}
				try {
					myparser.next();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		try {
			sliceinput.close();
		} catch (IOException e) {
		}

		myImageView2.setBackgroundDrawable(new BitmapDrawable(rightPic));

	}

	/**
	 * Handles the status bar. The sound button toggles music and its icon. The hint icon, or its
	 * count, solves the first unfound difference at a time cost.
	 */
	private View.OnClickListener myClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			switch (v.getId()) {

			case SBarSB_ID: {
				if (isSoundOn) {
					myMusicPlayer.StopMusic();
					isSoundOn = false;
					barSoundButton.setBackgroundResource(R.drawable.soundoff);
				} else {
					myMusicPlayer.PlayMusic();
					isSoundOn = true;
					barSoundButton.setBackgroundResource(R.drawable.soundon);
				}
				break;
			}

			case SBarEB_ID:
			case SBarENV_ID: {

				if (enlargeNumber == 0) {
					break;
				}

				// Finds the first unfound difference; with 0 and 2 found, it stops at 1. With all
				// found, i reaches 5 and no hint is used.
				int i = 0;
				while (i < 5 && (!dfButtons1[i].isClickable())) {
					i++;
				}
				if (i != 5) {
					clickThroughEnlarge = true;
					// performClick runs onClick at once, and onClick reads and clears
					// clickThroughEnlarge, so the flag must be set first.
					dfButtons1[i].performClick();
					enlargeNumber--;

					barEnlargeNumView.setText(" X " + enlargeNumber);
					synchronized (DifferencePanel.this) {
						nowTime = nowTime + timePerEnlarge;
					}
				}

				break;
			}
			}
		}
	};
	// 这个是区别于button clickable属性的 要不然一个放大动作 会过一个button
	private boolean clickThroughEnlarge = false;

	// 对话框(分为游戏胜利 和 游戏失败)

	private Handler myHandler = new Handler() {

		// Every message, whether 1 (all found) or 2 (time up), leads to getNextPics, which decides
		// by findNum.
		@Override
		public void handleMessage(Message msg) {

			getNextPics();
		}
	};

	/**
	 * Stops the clock and builds a non-cancelable dialog: 0 is failure, 1 is whole-game success
	 * (sets ifPassed), 2 is stage success with back or next. Activity caches managed dialogs, so
	 * this runs only the first time each id is shown.
	 */
	protected Dialog onCreateDialog(int id) {

		isRunning = false;
		Log.i("LOG", "onCreateDialog change isRunning");

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		if (id == 0) {
			builder.setTitle(R.string.FailGame).setCancelable(false)
					.setPositiveButton(R.string.backToStagePanel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									// 只要返表明时进去了就可以上传所有信息，包括过了第几关。
									setBackData();
									finish();
								}
							});
		} else if (id == 1) {
			builder.setTitle(R.string.SuccessGame).setCancelable(false)
					.setPositiveButton(R.string.backToGamePanel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									// 只要返表明时进去了就可以上传所有信息，包括过了第几关。
									ifPassed = true;
									setBackData();
									finish();
								}
							});

		} else if (id == 2) {
			builder.setTitle(R.string.SuccessStage).setCancelable(false)
					.setPositiveButton(R.string.backToStagePanel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									// 只要返表明时进去了就可以上传所有信息，包括过了第几关。
									setBackData();
									finish();
								}
							})
					.setNegativeButton(R.string.nextStage,
							new DialogInterface.OnClickListener() {
								// ifjudgedpassStage is already true here, so this second call
								// advances past the stage dialog.
								public void onClick(DialogInterface dialog,
										int id) {
									isInterruptedByHome = false;
									getNextPics();
								}
							});
		}

		return builder.create();
	}

	private boolean ifPassed = false;

	/**
	 * Persists passedPic only when it beats topPic; e.g. topPic 3 and passedPic 5 write 5. With
	 * passedPic still -1, nothing is written. It then returns TopPic and ifPassed in the result
	 * intent.
	 */
	public void setBackData() {
		if (passedPic > topPic) {
			updatePassedPic();
		}
		Bundle b = new Bundle();
		b.putInt("TopPic", topPic);
		b.putBoolean("ifPassed", ifPassed);
		DifferencePanel.this.setResult(RESULT_OK,
				DifferencePanel.this.getIntent().putExtras(b));
	}

	protected void onPrepareDialog(int id, Dialog dialog) {
		// 这边可以再什么参数都没改 因为开始时已经设定
		super.onPrepareDialog(id, dialog);

	}

	@Override
	protected void onStart() {

		super.onStart();
		if (isSoundOn) {
			myMusicPlayer.PlayMusic();
		}
	}

	/**
	 * Halts the clock loop; onRestart makes its replacement.
	 */
	protected void onStop() {
		super.onStop();

		if (myMusicPlayer != null) {
			myMusicPlayer.StopMusic();
		}
		isRunning = false;
		Log.i("LOG", "Change is Running to false--3");
	}

	/**
	 * Frees both bitmaps and saves the sound flag; commit writes synchronously.
	 */
	protected void onDestroy() {

		if (leftPic != null) {
			leftPic.recycle();
			leftPic = null;
		}
		if (rightPic != null) {
			rightPic.recycle();
			rightPic = null;
		}

		SharedPreferences settings = this.getPreferences(MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("SoundOn", isSoundOn);
		editor.commit();

		super.onDestroy();
	}

	/**
	 * Taps on a panel outside a button count as a miss: a short vibration and a time penalty.
	 * Button ids map to an index in both arrays, e.g. 112 gives 2 and 103 gives 3. Found
	 * differences are disabled and marked on both panels.
	 */
	public void onClick(View v) {
		switch (v.getId()) {

		// 点在底图上（没点中不同处）：振动并扣时间
		case IV1_ID:
		case IV2_ID:
			Vibrator myVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			myVibrator.vibrate(50);
			// Same monitor as TimeThread's increment.
			synchronized (this) {
				nowTime += timePerEnlarge;
			}
			break;
		default: {
			int nowId = v.getId();
			int diffIndex;
			if (nowId >= BTN2_ID)
				diffIndex = nowId - BTN2_ID;
			else
				diffIndex = nowId - BTN1_ID;
			dfButtons1[diffIndex].setClickable(false);
			dfButtons2[diffIndex].setClickable(false);

			dfButtons1[diffIndex].setBackgroundResource(R.drawable.btnfound);
			dfButtons2[diffIndex].setBackgroundResource(R.drawable.btnfound);
			findNum++;
			if (!clickThroughEnlarge) {
				manualfindNum++;
			}
			clickThroughEnlarge = false;
			// All five found: stop the loop and wake it from its sleep so it exits promptly.
			if (findNum == 5) {
				isRunning = false;

				Log.i("LOG", "Change is Running to false--2");

				timeLoop.interrupt();

				// Waits 100 ms on a separate thread, not the UI thread, then posts message 1 so
				// getNextPics runs on the UI thread.
				new Thread() {

					public void run() {

						try {
							sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

						Message msg = new Message();
						msg.what = 1;
						myHandler.sendMessage(msg);
					}
				}.start();

			}
			break;
		}
		}
	}

	// 把back按钮当做Cancel键
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back reports progress like a dialog's back button does, then consumes the event.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setBackData();
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Unless the ad was clicked once before, this wraps the content in a FrameLayout with an ad
	 * layer anchored bottom-right above it. Leaving the app through the ad hides the layer and
	 * stores the flag, so later launches skip the ad.
	 */
	private View AddAdBar(View orig_view, Activity ctx) {

		boolean isClicked = getSharedPreferences("adbar",
				Context.MODE_PRIVATE).getBoolean("adbarclicked", false);

		if (isClicked) {
			Log.i("xxxxxxxxxxxx", "already been clicked, no need to add bar");
			return orig_view;
		}

		FrameLayout fl = new FrameLayout(ctx); // The outermost layer
		fl.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT));

		// The original view put into one splinter layout
		LinearLayout ll = new LinearLayout(ctx);
		LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		ll.setLayoutParams(lllp);
		ll.setGravity(Gravity.RIGHT);
		ll.addView(orig_view);

		// The advertisement board layer
		bar = new LinearLayout(ctx);
		bar.setLayoutParams(lllp);
		bar.setGravity(Gravity.BOTTOM | Gravity.RIGHT);

		fl.addView(ll);
		fl.addView(bar);

		// The ad unit id comes from the "adid" preferences.
		AdView adView = new AdView(ctx, AdSize.BANNER, GetAdmobId());

		bar.addView(adView);

		AdRequest req = new AdRequest();
		adView.loadAd(req);

		adView.setAdListener(new AdListener() {

			public void onDismissScreen(Ad ad) {
			}

			public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) {
				Log.i("xxxxxxxxxxxxxxxxxxxxxxx",
						"Ad received failed:" + errorCode.toString());
			}

			public void onLeaveApplication(Ad ad) {
				bar.setVisibility(View.GONE);

				SharedPreferences sp = getSharedPreferences("adbar",
						Context.MODE_PRIVATE);
				SharedPreferences.Editor dt = sp.edit();
				dt.putBoolean("adbarclicked", true);
				dt.commit();
			}

			public void onPresentScreen(Ad ad) {
			}

			public void onReceiveAd(Ad ad) {
				Log.i("xxxxxxxxxxxxxxxxxxxxxxx", "Ad received OK");
			}

		});

		return fl;
	}

	/**
	 * Reads the id stored under "adid", falling back to defaultId when none is stored.
	 */
	private String GetAdmobId() {
		SharedPreferences sp = getSharedPreferences("adid",
				Context.MODE_PRIVATE);
		final String defaultId = "YOUR_ADMOB_PUBLISHER_ID";
		Log.i("AsyncAdmobIdDownloader", "default id is:" + defaultId);
		String admobId = sp.getString("adid", defaultId);
		Log.i("AsyncAdmobIdDownloader", "get adid from preference:" + admobId);
		return admobId;
	}

}
