/*
 * Activity that shows one game's stages as a grid of thumbnails, opens unlocked ones and reports
 * progress to its caller. onCreate lays out views as fractions of the screen and reads album path,
 * package name, highest open stage and game position from the intent. refreshAST then picks
 * bundled assets or the album folder, and a loader fills drList, which StageAdapter shows.
 * startToPlay launches DifferencePanel with request 101; onActivityResult raises topPic or closes
 * the panel. setBackData writes TopPic and Position into the result on pause, back and pass.
 */
package com.melvitro.finddifference.gamehall.newfd;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.Xml;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class StagePanel extends Activity {

	private final static int GVOL_ID = 10100; // gridviewoutlayer
	private final static int GVTitle_ID = 10101; 
	private final static int GVList_ID = 10102; // gridviewlist
	private final static int SBar_ID = 10106; //scorebar
	private final static int SBarTMV_ID = 10107; //scorebar TradeMarkView
	
	private RelativeLayout ral; 
	private RelativeLayout mainRal; 
	private RelativeLayout myBar;
	private TextView barTradeMarkView;

	
	private StageGridView gridView = null;
	private StageAdapter stageAdapter;
	/**
	 * Highest open stage index; grid positions 0 through topPic are playable.
	 */
	private int topPic;
	
	public final static int PIC_SUM_PER_GAME = 10;
	
	private String picPath = "";
	
	private float fontpara;
	
	/**
	 * Filled from the default display in onCreate; all layout sizes and the thumbnail width derive
	 * from these.
	 */
	public static int sWidth;  // 屏幕宽（竖屏时候）
	public static int sHeight;
	
	private AssetManager asm;
	
	private XmlPullParser mainParser;
	
	/**
	 * Fractions of screen width or height. The outer area takes 0.88 of the height and the bar
	 * starts at 0.88 with height 0.12, so the bar fills the bottom strip; the grid starts at 0.15
	 * and is 0.72 tall.
	 */
	private float GVOLwidthPara = 1.0f;
	private float GVOLheightPara = 0.88f;
	private float GVTitlewidthPara = 0.4f;
	private float GVTitleheightPara = 0.13f;
	private float GVTitleLmarginPara = 0.1f;
	private float GVTitleTmarginPara = 0.02f;
	private float GVListwidthPara = 1.0f;
	private float GVListheightPara = 0.72f;
	private float GVListLmarginPara = 0.0f;
	private float GVListTmarginPara = 0.15f;
	private float SBarwidthPara = 1.0f;
	private float SBarheightPara = 0.12f;
	private float SBarTmarginPara = 0.88f;
	private float SBarTMVwidthPara = 0.4f;
	private float SBarTMVLmarginPara = 0.02f;

	private List<Drawable> drList = new ArrayList<Drawable>();
	
	/**
	 * Zero means not yet computed; the first decoded picture sets the sample size used for all
	 * pictures.
	 */
	private int myScale = 0;
	private boolean isFromSDCard = false;
	private String albumPath;
	private String packageName;
	private int gamePosition;
	
	public StageGridView getGridView() {
		return gridView;
	}

	public void setGridView(StageGridView gridView) {
		this.gridView = gridView;
	}

	
	/**
	 * Any message only re-binds the grid from the current drList and topPic.
	 */
	Handler myHandler = new Handler()
	{
		public void handleMessage(Message msg){
			stageAdapter.notifyDataSetChanged();
		}
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WindowManager manager = getWindowManager();
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
				WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		sWidth=manager.getDefaultDisplay().getWidth();
		sHeight=manager.getDefaultDisplay().getHeight();
		// Example: a 480-pixel-wide screen gives 0.6, so a 120-pixel tile becomes 72 pixels.
		fontpara = (float) (sWidth / 800.0);
		mainRal=new RelativeLayout(this);
		ral = new RelativeLayout(this);
		ral.setBackgroundResource(R.drawable.background);
		RelativeLayout.LayoutParams layRL1 = new RelativeLayout.LayoutParams((int)(sWidth*GVOLwidthPara),(int)(sHeight*GVOLheightPara));
		mainRal.addView(ral,layRL1);
		ral.setId(GVOL_ID);
		myBar=new RelativeLayout(this);
		RelativeLayout.LayoutParams layBar=new RelativeLayout.LayoutParams((int)(sWidth*SBarwidthPara),(int)(sHeight*SBarheightPara));
		layBar.topMargin=(int)(sHeight*SBarTmarginPara);
		mainRal.addView(myBar,layBar);
		myBar.setId(SBar_ID);
		myBar.setBackgroundResource(R.drawable.barbk);
		barTradeMarkView = new TextView(this);
		barTradeMarkView.setId(SBarTMV_ID);
		barTradeMarkView.setText(R.string.stageBarText);
		
		barTradeMarkView.setGravity(Gravity.CENTER_VERTICAL);
		RelativeLayout.LayoutParams layBarTMV = new RelativeLayout.LayoutParams((int)(sWidth*SBarTMVwidthPara),RelativeLayout.LayoutParams.FILL_PARENT);
		layBarTMV.leftMargin = (int)(sWidth*SBarTMVLmarginPara);
		myBar.addView(barTradeMarkView,layBarTMV);	
		setContentView(mainRal);

		TextView bv = new TextView(this);
		RelativeLayout.LayoutParams laybv = new RelativeLayout.LayoutParams((int)(sWidth*GVTitlewidthPara),(int)(sHeight*GVTitleheightPara));
		laybv.leftMargin=(int)(sWidth*GVTitleLmarginPara);
		laybv.topMargin=(int)(sHeight*GVTitleTmarginPara);
		ral.addView(bv,laybv);
		bv.setText(R.string.stageTitle);
		bv.setTextSize(fontpara*32);
		bv.setGravity(Gravity.CENTER_VERTICAL);
		bv.setTextColor(Color.BLACK);
		bv.setId(101);
		
		gridView = new StageGridView(this);
		RelativeLayout.LayoutParams laygv = new RelativeLayout.LayoutParams((int)(sWidth*GVListwidthPara),(int)(sHeight*GVListheightPara));
		laygv.leftMargin=(int)(sWidth*GVListLmarginPara);
		laygv.topMargin=(int)(sHeight*GVListTmarginPara);
		ral.addView(gridView,laygv);	
		gridView.setNumColumns(StageGridView.gridviewColumn);
		
		// The launching intent must carry extras; a missing PackageName leaves null, and
		// refreshAST then throws on contains.
		Bundle bundle = this.getIntent().getExtras();  
		albumPath = bundle.getString("AlbumPath"); //picture file存放地址
		packageName = bundle.getString("PackageName"); //包名
		topPic = bundle.getInt("TopPic"); //已通过关卡,顺序
		gamePosition = bundle.getInt("Position");
		// Must run before loading, because it sets isFromSDCard and asm, which choose and serve
		// the loader.
		refreshAST();
		if (isFromSDCard){
			getPiclistFromSdCard();
		}
		else
			getPiclist();

		// The adapter gets the same drList the loader just filled.
		stageAdapter = new StageAdapter(this,fontpara,drList);
		gridView.setAdapter(stageAdapter);

	}
	
	public int getTopPic() {
		return topPic;
	}

	public void setTopPic(int topPic) {
		this.topPic = topPic;
	}
	
	/**
	 * Reads albumPath/totalpics.xml and, for each picture element, decodes the file named by its
	 * picPath attribute, relative to albumPath. Thumbnails are appended in document order, so grid
	 * position equals stage order.
	 */
	public void getPiclistFromSdCard(){
		mainParser = Xml.newPullParser();
		InputStream sliceinput = null;
		// Target thumbnail size: on an 800-pixel-wide screen, 800 / 5 = 160.
		int szWidth = sWidth / StageGridView.gridviewColumn;
		
		try {
			sliceinput = new FileInputStream(albumPath + "/totalpics.xml");
		} catch (IOException e1) {
			// Without its index the album has no stages to show.
			e1.printStackTrace();
			return;
		}
		try {
			mainParser.setInput(sliceinput,"utf-8"); 
			while (mainParser.getEventType() != XmlPullParser.END_DOCUMENT) { 
				if (mainParser.getEventType() == XmlPullParser.START_TAG){
					if (mainParser.getName().equals("picture")){
						picPath = mainParser.getAttributeValue(null,"picPath");
						
						Bitmap bit1=decodeFileFromSDCard(albumPath + "/" + picPath,szWidth);
						drList.add(new BitmapDrawable(bit1));
						
					}
				}
				try {
					mainParser.next();
				} catch (Exception e) {
					e.printStackTrace();
					// Stops at the first error from next() rather than retrying the same event.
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
		
	}


	/**
	 * Same as getPiclistFromSdCard, but both the index and the pictures are read from the bundled
	 * assets, with picPath relative to the assets root.
	 */
	public void getPiclist(){

		mainParser = Xml.newPullParser();
		InputStream sliceinput = null;
		InputStream isinput = null;

		int szWidth = sWidth / StageGridView.gridviewColumn;
		
		try {
			sliceinput = asm.open("totalpics.xml");

		} catch (IOException e1) {
		}
		try {
			mainParser.setInput(sliceinput,"utf-8"); 
			while (mainParser.getEventType() != XmlPullParser.END_DOCUMENT) { 
				if (mainParser.getEventType() == XmlPullParser.START_TAG){
					if (mainParser.getName().equals("picture")){
						picPath = mainParser.getAttributeValue(null,"picPath");
						
						try {
							isinput = asm.open(picPath);
						} catch (IOException e) {
						}
						Bitmap bit1=decodeFile(isinput,szWidth);
						try {
							isinput.close();
						} catch (IOException e) {
						}
						drList.add(new BitmapDrawable(bit1));
						
					}
				}
				try {
					mainParser.next();
				} catch (IOException e) {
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
		
	}

	/**
	 * Decodes a picture file at the shared sample size, working that size out from the first
	 * file's bounds alone.
	 */
	public Bitmap decodeFileFromSDCard(String filepath,int iwidth){

		// 缩放比例只按第一张图片计算一次
		if (myScale == 0) {
			Options opts = new Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(filepath, opts);
			
			myScale = 1;
			if (opts.outHeight > iwidth || opts.outWidth > iwidth){
				// Example: a 400-pixel picture with target 160 gives ratio 0.4, log 0.4 / log 0.5
				// is about 1.32, ceil gives 2, squared gives 4.
				myScale = (int)Math.pow((int)Math.ceil(Math.log(iwidth/(double)Math.max(opts.outHeight, opts.outWidth))/Math.log(0.5)),2.0);
			} 
			
			
		}
		
		// Every later picture reuses myScale whatever its own size, so pictures in one album are
		// assumed to share dimensions.
		Options opts2 = new Options();
		opts2.inSampleSize = myScale;
		return	BitmapFactory.decodeFile(filepath, opts2);

	}

	/**
	 * The caller owns the stream and closes it; the bounds pass needs a stream that supports
	 * reset.
	 */
	public Bitmap decodeFile(InputStream is,int iwidth){

		// 缩放比例只按第一张图片计算一次
		if (myScale == 0) {
			Options opts = new Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(is, null, opts);
			// The bounds were read from the stream, so it goes back to its start for the decode below.
			try {
				is.reset();
			} catch (IOException e) {
			}
			
			myScale = 1;
			if (opts.outHeight > iwidth || opts.outWidth > iwidth){
				// Same rule as decodeFileFromSDCard: 1280 over 160 gives 3 and scale 9.
				myScale = (int)Math.pow((int)Math.ceil(Math.log(iwidth/(double)Math.max(opts.outHeight, opts.outWidth))/Math.log(0.5)),2.0);
			} 
			
			
		}
		
		Options opts2 = new Options();
		opts2.inSampleSize = myScale;
		return	BitmapFactory.decodeStream(is,null, opts2);

	}


	
	public void refreshAST(){
		// Only package names containing melvitro_FDdefault load from bundled assets; every other
		// package reads from albumPath.
		if (packageName.contains("melvitro_FDdefault")){
			// asm is set only on this branch, so getPiclist is valid only when isFromSDCard is
			// false.
			asm = getAssets();
			isFromSDCard = false;
		}
		else
			isFromSDCard = true;
	}
	
	public void startToPlay(int picposition){
		// Taps on locked tiles do nothing. Example: with topPic 3, position 4 is ignored and
		// position 2 starts DifferencePanel with PicPosition 3.
		if (picposition < topPic + 1 || (picposition == 0 && topPic == 0)){
			Intent intent = new Intent();      
			Bundle bundle = new Bundle();
			bundle.putString("AlbumPath", albumPath);
			bundle.putString("PackageName", packageName);
			bundle.putInt("TopPic", topPic);
			// DifferencePanel gets a 1-based picture number.
			bundle.putInt("PicPosition", picposition + 1);
			intent.putExtras(bundle); 
			intent.setClass(StagePanel.this,DifferencePanel.class);
			startActivityForResult(intent,101);
		}
	}
	
	@Override
	protected void onPause() {
		// Writing the result on every pause keeps the caller's copy of topPic current however this
		// screen is left.
		setBackData();
		super.onPause();
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i("TAG",
				"Back but requestCode is:" + requestCode + " and resultCode is:"
						+ resultCode);
		if (requestCode == 101) // 如果是101则说明是DifferencePanel返回的
		{
			// DifferencePanel must return an intent with extras here; a null data would throw.
			Bundle b = data.getExtras(); // data为DifferencePanel回传的Intent
			int backPic = b.getInt("TopPic");
			boolean ifPassed = b.getBoolean("ifPassed");
			// On ifPassed the returned TopPic is reported and this panel closes. Otherwise topPic
			// only grows, so a lower returned value never locks stages again.
			if (ifPassed){
				this.topPic = backPic;
				setBackData();
				finish();
			}
			else if (backPic > this.topPic)	{
				this.topPic = backPic;
				this.stageAdapter.notifyDataSetChanged();
			}
			
		}

		
	}
	
	public void setBackData(){
		Bundle b1 = new Bundle();
		b1.putInt("TopPic", topPic); //返回过关坐标
		b1.putInt("Position", gamePosition);
		// The launching intent is reused as the result, so its other extras go back too, with
		// TopPic and Position overwritten.
		this.setResult(RESULT_OK, getIntent().putExtras(b1));

	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK)// 如果是返回键,返回结果并关闭本界面
		{
			setBackData();
			finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
	
}
