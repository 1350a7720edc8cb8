/*
 * Shows a grid of find-the-difference games: the built-in game, picture packs found as folders in
 * a storage directory, and market entries read from a downloaded XML list. onCreate opens the
 * database, loads each package's progress from the PackPic table and adds the playable rows.
 * LoadThread then fetches the XML off the UI thread and posts market rows back through myHandler,
 * whose arg1==3 message starts icon downloads that swap out placeholder images. A timer rescans
 * the directory every minute for new packs. A tapped row either starts StagePanel or opens its
 * market link, and onActivityResult stores the progress StagePanel returns.
 */
package com.melvitro.finddifference.gamehall.newfd;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melvitro.finddifference.db.MySQLhelper;
import com.melvitro.finddifference.gamehall.bean.AdapterDataRow;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Rows in adapterList keep one order: index 0 is the built-in game (RESOURCE_DEFAULT), then local
 * packs (RESOURCE_APK_INSTALLED) up to nowAvaliableNum, then market entries (RESOURCE_UNDOWNLOAD).
 * Market entry i of data sits at nowAvaliableNum+i.
 */
public class FindDifference extends Activity implements BitmapDownloaderListener{
	/**
	 * Key of the built-in game in PackPic and highPicList.
	 */
	public static String defaultPackageName="melvitro_FDdefault";
	
	/**
	 * Joined with a folder's lowercased name to form a pack's key, e.g. folder "Cats" gives
	 * "com.melvitro.finddifference.cats".
	 */
	public static String strPackage_Prefix="com.melvitro.finddifference.";
	/**
	 * Each subfolder here is one pack, and its icon is read from icon.jpg inside that folder.
	 */
	public static String strTarget_Prefix="/sdcard/.FindDiff/";
	private GetMoreGridView gridView=null;
	
	private final static int GVOL_ID=10100;//GVO==GridViewOuterLayout
	private final static int GVList_ID=10102;//GVL == GridViewList
	private final static int SBar_ID=10106;//SBar==ScoreBar
	private final static int SBarTMV_ID=10107;//TradeMarkView
	
	MySQLhelper sqlHelper=null;
	private SQLiteDatabase mSQLiteDatabase=null;
	
	/**
	 * Package key to the picture count stored in PackPic; insertDB is called alongside each new
	 * entry so the map and the table hold the same keys.
	 */
	private HashMap<String,Integer> highPicList= new HashMap<String, Integer>();
	
	private int sWidth;
	private int sHeight;
	/**
	 * Scale factor against an 800-pixel-wide screen, e.g. 480 px gives 0.6; the adapter multiplies
	 * its cell sizes by it.
	 */
	private float fontpara;
	
	private RelativeLayout mainRal;
	private RelativeLayout ral;//显示Grid列表
	private RelativeLayout myBar;  //为展示积分，下载，更新信息等显示的底边条。
	private TextView barTradeMarkView;
	private GetMoreAdapter dataAdapter=null;
	private SeriesListData data=null;
	//-----------------------------------------------------------------------------
	private Timer mTimer;
	/**
	 * Written in onDestroy and read on the timer thread, both before posting and again inside the
	 * posted runnable.
	 */
	private boolean isDestroyed=false;
	private List<AdapterDataRow> adapterList=new ArrayList<AdapterDataRow>();
	/**
	 * Keeps every icon downloader created so that onDestroy can interrupt the ones still running.
	 */
	private List<BitmapDownloader> bitmaploaderlist= new ArrayList<BitmapDownloader>();
	/**
	 * Market rows as they stood when downloads began; download index i maps to
	 * downloadRows.get(i).
	 */
	private List<AdapterDataRow> downloadRows=null;
	private ExecutorService executor=null;
	//-----------------------------------------------------------------------------		
	//-----------------------------------------------------------------------------
	//尺寸控制变量
	private float GVOLwidthPara=1;
	/**
	 * The grid area takes the top 88% of the height and the bar the bottom 12% with a 0.88 top
	 * margin, so they meet without overlap: on an 800 px tall screen the grid is 704 px and the
	 * bar starts at y=704.
	 */
	private float GVOLheightPara=0.88f;
	private float GVListwidthPara=0.50f;
	private float GVListheightPara=0.77f;
	private float GVListLmarginPara=0.0f;
	private float GVListTmarginPara=0.07f;
	
	private float SBarwidthPara=1f;
	private float SBarheightPara=0.12f;
	private float SBarTmarginPara=0.88f;
	
	private float SBarTMVwidthPara=0.4f;
	private float SBarTMVLmarginPara=0.02f;
	//-----------------------------------------------------------------------------
	private LoadThread loadThread=null;
	/**
	 * Number of leading rows that can be played (built-in plus local packs); market rows start at
	 * this index.
	 */
	private int nowAvaliableNum=0;
	
	public GetMoreGridView getGridView() {
		return gridView;
	}
	public void setGridView(GetMoreGridView gridView) {
		this.gridView = gridView;
	}
	/**
	 * Must run before getHighestPicList or insertDB, which both use mSQLiteDatabase.
	 */
	public void openDB()
	{
		//-----------------------------------------
		//打开数据库。
		sqlHelper = new MySQLhelper(this,"FindDiffDB", null, 1);
        mSQLiteDatabase=sqlHelper.getWritableDatabase();
        //-----------------------------------------
	}
	public void closeDB()
	{
		if (sqlHelper!=null)
		{
            sqlHelper.close();
            sqlHelper=null;
		}
	}
	/**
	 * Fills highPicList from every PackPic row. When the table has no rows, it stores the built-in
	 * game at 0 in both the map and the table.
	 */
	public void getHighestPicList()
	{
		String sql="";
		Cursor cursor=null;
		try
		{
			sql="SELECT * FROM PackPic";
			cursor=mSQLiteDatabase.rawQuery(sql,null);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		if(cursor!=null&&cursor.moveToFirst())
		{
		    while (true)
		    {
		    	// Column 1 is read as the package key and column 2 as its picture count.
		    	highPicList.put(cursor.getString(1),new Integer(cursor.getInt(2)));
		    	if(cursor.moveToNext()==false)
		    		break;
		    }
		}
		else
		{
			highPicList.put(defaultPackageName, new Integer(0));
			insertDB(defaultPackageName, 0);
		}
		cursor.close();
	}
	public void insertDB(String pkName,int topPic)
	{
		// Values are bound through the argument array, not joined into the SQL text.
		mSQLiteDatabase.execSQL("INSERT INTO PackPic (packageName,nowPic) VALUES(?,?)",new Object[]{pkName,topPic});
	}
	/**
	 * Sets isDestroyed first so a timer tick that is already running stops at its next check. The
	 * icon executor is shut down, which interrupts its download and drops the waiting ones.
	 */
	@Override
	protected void onDestroy() {
		Log.i("LOG","FindDiff is Destroying");
		isDestroyed=true;
		if(loadThread!=null)
		{
			loadThread.interrupt();
			loadThread=null;
		}
		if(mTimer!=null)
		{
			mTimer.cancel();
			mTimer=null;
		}
		closeDB();
		if(executor!=null)
		{
			executor.shutdownNow();
		}
		for(int i=0;i<bitmaploaderlist.size();i++)
		{
			if(bitmaploaderlist.get(i).getState()==Thread.State.RUNNABLE)
			{
				bitmaploaderlist.get(i).interrupt();
			}
		}
		super.onDestroy();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//-------------------------------------------------------------------------------------------------------
		//ADMOB统计发布使用数据。
		//设置AdBar的广告，说明是否被点击过。
		SharedPreferences sp=this.getSharedPreferences("adbar", MODE_PRIVATE);
		SharedPreferences.Editor dt=sp.edit();
		dt.putBoolean("adbarclicked",false);
		dt.commit();
		new AsyncAdmobIdDownloader(this,"FindDifference").execute();
		//-------------------------------------------------------------------------------------------------------
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		//隐藏标题栏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);   
		//全屏显示
		openDB();
		WindowManager manager=getWindowManager();
		sWidth=manager.getDefaultDisplay().getWidth();
		sHeight=manager.getDefaultDisplay().getHeight();
		fontpara=(float)sWidth/800;
		mainRal=new RelativeLayout(this);
		ral=new RelativeLayout(this);//gridview相关内容
		ral.setBackgroundResource(R.drawable.mainbg);
		//----------------------------------------------------------
		//表格背景Layout
		RelativeLayout.LayoutParams layRL1=new RelativeLayout.LayoutParams((int)(sWidth*GVOLwidthPara),(int)(sHeight*GVOLheightPara));
		mainRal.addView(ral,layRL1);
		ral.setId(GVOL_ID);
		//----------------------------------------------------------
		//ScoreBar相关内容
		myBar=new RelativeLayout(this);
		RelativeLayout.LayoutParams layBar=new RelativeLayout.LayoutParams((int)(sWidth*SBarwidthPara),(int)(sHeight*SBarheightPara));
		// The top margin puts the bar directly under the grid area.
		layBar.topMargin=(int)(sHeight*SBarTmarginPara);
		mainRal.addView(myBar,layBar);
		myBar.setId(SBar_ID);
		myBar.setBackgroundResource(R.drawable.barbk);
		
		barTradeMarkView=new TextView(this);
		barTradeMarkView.setId(SBarTMV_ID);
		barTradeMarkView.setText(R.string.selectOnPlay);
		barTradeMarkView.setGravity(Gravity.CENTER_VERTICAL);
		RelativeLayout.LayoutParams layBarTMV=new RelativeLayout.LayoutParams((int)(sWidth*SBarTMVwidthPara),RelativeLayout.LayoutParams.FILL_PARENT);
		layBarTMV.leftMargin=(int)(sWidth*SBarTMVLmarginPara);
		myBar.addView(barTradeMarkView,layBarTMV);
		setContentView(mainRal);
		
        gridView =new GetMoreGridView(this);
        
        // The grid takes half the screen width and starts 7% of the height from the top of its
        // area.
        RelativeLayout.LayoutParams laygv=new RelativeLayout.LayoutParams((int)(sWidth*GVListwidthPara),(int)(sHeight*GVListheightPara));
        laygv.leftMargin=(int)(sWidth*GVListLmarginPara);
        laygv.topMargin=(int)(sHeight*GVListTmarginPara);
        ral.addView(gridView,laygv);
       
        gridView.setNumColumns(GetMoreGridView.gridviewColumn);
        // Runs before the built-in row and loadApps are built, so their topPic lookups can find
        // stored counts.
        getHighestPicList();

        AdapterDataRow adr=new AdapterDataRow();
    	adr.dataType=AdapterDataRow.RESOURCE_DEFAULT;
    	adr.name=(String)getResources().getText(R.string.defaultGameName);
    	adr.packageName=defaultPackageName;
    	adr.picDrawable=getResources().getDrawable(R.drawable.defaultgame);
    	adr.topPic=highPicList.get(defaultPackageName).intValue();
    	adapterList.add(adr);
        dataAdapter=new GetMoreAdapter(this,adapterList,fontpara);
        gridView.setAdapter(dataAdapter);
        // loadApps adds local packs synchronously, so the list size right after it is the built-in
        // row plus the packs. That size becomes nowAvaliableNum before LoadThread can add any
        // market rows.
        loadApps();
        nowAvaliableNum=adapterList.size();
        
        loadThread=new LoadThread();
		loadThread.start();
	}
	
	/**
	 * arg1 selects the action: 2 refreshes the grid, 3 refreshes it and starts icon downloads, and
	 * a string resource id shows that string as a toast.
	 */
	private Handler myHandler=new Handler()
	{
		public void handleMessage(Message msg)
		{
			if(msg.arg1==2)
			{
				dataAdapter.notifyDataSetChanged();
			}
			else if(msg.arg1==3)
			{
				dataAdapter.notifyDataSetChanged();
				// The arg1==3 message is sent after the row-adding runnables were posted. Because
				// the queue keeps that order, the market rows are already in adapterList when
				// downloadPics takes its snapshot.
				downloadPics();
			}
			else if(msg.arg1==R.string.xmlDownloadError)
			{
				Toast.makeText(FindDifference.this, R.string.xmlDownloadError, Toast.LENGTH_SHORT).show();
			}
			else if(msg.arg1==R.string.xmlParsingError)
			{
				Toast.makeText(FindDifference.this, R.string.xmlParsingError, Toast.LENGTH_SHORT).show();
			}
		}
	};
	

	
	
	public int getNowAvaliableNum() {
		return nowAvaliableNum;
	}
	public void setNowAvaliableNum(int nowAvaliableNum) {
		this.nowAvaliableNum = nowAvaliableNum;
	}
	//************************************************************************************
	//用户上传游戏或者下载游戏，添加新的游戏进来。
	public void checkForNewPack()
	{
		Log.i("LOG","checkForNewPackcheckForNewPackcheckForNewPack");
		if(Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED))
		{
			File file=new File(strTarget_Prefix);
			File[] set=file.listFiles();
			if(set==null)
			{
				return;
			}
			for (File f:set)
			{
				if(false==f.isDirectory())
				{
					continue;
				}
				
				String albumPath=f.getAbsolutePath();
				String nowpackageName=strPackage_Prefix+f.getName().toLowerCase();
				boolean bfind=false;
				AdapterDataRow adr;
				for(int x=1;x<nowAvaliableNum;x++)
				{
					adr=adapterList.get(x);
					if(nowpackageName.equals(adr.packageName))
					{
						bfind=true;
						break;
					}
				}
				if(false==bfind)
				{
					Log.i("TAG","Haven't found, so add");
					adr=new AdapterDataRow();
					adr.dataType=AdapterDataRow.RESOURCE_APK_INSTALLED;
					adr.name=f.getName();
					adr.packageName=nowpackageName;
					if(highPicList.get(nowpackageName)==null)
					{
						highPicList.put(nowpackageName, 0);
						insertDB(nowpackageName, 0);
					}
					// decodeFile returns null when icon.jpg cannot be read, so the row then holds
					// a drawable with no bitmap.
					Bitmap bitmap=BitmapFactory.decodeFile(albumPath+"/icon.jpg");
					adr.picDrawable=new BitmapDrawable(bitmap);
					adr.topPic=highPicList.get(nowpackageName).intValue();
					adr.albumPath=albumPath;
					// If a market entry has the same title as the new pack, that entry is dropped
					// from the rows and from data before the pack is inserted at the end of the
					// local section.
					for(int datai=0;datai<data.size();datai++)
					{
						if(adr.name.equals(data.get(datai).get("title")))
						{
							adapterList.remove(nowAvaliableNum+datai);
							data.remove(datai);
							break;
						}
					}
					// Inserting at nowAvaliableNum and then incrementing it makes the new pack the
					// last local row and shifts the market rows up by one. Market entry i
					// therefore stays at nowAvaliableNum+i.
					adapterList.add(nowAvaliableNum,adr);
					nowAvaliableNum++;
					Message msg=new Message();
					msg.arg1=2;
					myHandler.sendMessage(msg);
					return;
				}
			}
		}
	}
	public List<AdapterDataRow> getAdapterList() {
		return adapterList;
	}
	/**
	 * Runs in onCreate, on the UI thread like every change to adapterList. It appends one row per
	 * pack folder and creates a PackPic row at 0 for any package not seen before.
	 */
	private void loadApps()
	{		
		if(Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED))
		{
			
			File file=new File(strTarget_Prefix);
			if(file!=null)
			{
				File[] set=file.listFiles();
				if(set!=null)
				{
					for (File f:set)
					{
						String albumPath=f.getAbsolutePath();
						// Plain files in the directory are skipped; only folders become rows.
						if(f.isDirectory())
						{
							AdapterDataRow adr=new AdapterDataRow();
							adr.dataType=AdapterDataRow.RESOURCE_APK_INSTALLED;
							adr.name=f.getName();
							adr.packageName=strPackage_Prefix+adr.name.toLowerCase();
							if(highPicList.get(adr.packageName)==null)
							{
								highPicList.put(adr.packageName, 0);
								insertDB(adr.packageName, 0);
							}
							Bitmap bitmap=BitmapFactory.decodeFile(albumPath+"/icon.jpg");
							adr.picDrawable=new BitmapDrawable(bitmap);
							adr.topPic=highPicList.get(adr.packageName).intValue();
							adr.albumPath=albumPath;
							adapterList.add(adr);
						}
					}
				}
			}
			// The refresh is sent whenever storage is mounted, even if the directory held nothing.
			Message msg=new Message();
			msg.arg1=2;
			myHandler.sendMessage(msg);
		}
	}
	/**
	 * Fetches and parses the market XML away from the UI thread, then hands the rows and the
	 * refresh to myHandler.
	 */
	public class LoadThread extends Thread{
		public void run(){
			try
			{
				Thread.sleep(0);
			}catch(InterruptedException e)
			{
				Thread.currentThread().interrupt();
			}
			try
			{
				// An interrupt during this pause only sets the flag again, and the fetch still
				// goes ahead.
				Thread.sleep(100);
			}catch(InterruptedException e)
			{
				Thread.currentThread().interrupt();
			}
			InputStream is= loadXml();
			if(is==null)
			{
				Message msg=new Message();
				msg.arg1=R.string.xmlDownloadError;
				myHandler.sendMessage(msg);
			}
			else
			{
				data= SeriesListData.getDataFromXml(is,FindDifference.this);
				if(data!=null)
				{
					BitmapFactory.decodeResource(getResources(), R.drawable.waiting);
					for(int i=0;i<data.size();i++)
					{
						// Each row is built on this thread, but the posted runnable adds it on the
						// UI thread, so adapterList is changed from one thread only.
						AdapterDataRow adr=new AdapterDataRow();
						adr.dataType=AdapterDataRow.RESOURCE_UNDOWNLOAD;
						adr.name=(String)data.get(i).get("title");
						adr.packageName="";
						// The waiting image stays until the icon download for this entry
						// completes.
						adr.picDrawable=getResources().getDrawable(R.drawable.waiting);
						adr.topPic=0;
						adr.market_link=(String)data.get(i).get("market_link");
						myHandler.post(new Runnable(){
							public void run(){
								adapterList.add(adr);
							}
						});
					}
					Message msg=new Message();
					msg.arg1=3;//3处理完网络链接通知Message为3
					myHandler.sendMessage(msg);
					//Start a check-in timer
					mTimer=new Timer();
					mTimer.schedule(new TimerTask() {
						
						@Override
						public void run() {
								Log.i("LOG","TimerTask is Running");
								if(isDestroyed==false){
									// The check changes adapterList, so it runs on the UI thread, and
									// not once the activity is destroyed.
									myHandler.post(new Runnable(){
										public void run(){
											if(isDestroyed==false)
												checkForNewPack();
										}
									});
								}
								else{
									// Once the activity is destroyed, the timer cancels itself
									// from its own thread.
									if(mTimer!=null)
									{
										mTimer.cancel();
										mTimer=null;
									}	
								}
						}
					}, 60000, 60000);//每过1分钟查询一次
				}
				else
				{
					Message msg=new Message();
					msg.arg1=R.string.xmlParsingError;
					myHandler.sendMessage(msg);
				}
			}
		}
	}
	
	/**
	 * Receives the clicked cell's position. Built-in and local rows start StagePanel under request
	 * code 103 with the package key, progress, album path and position. Market rows open their
	 * market_link with ACTION_VIEW, and any other type does nothing.
	 */
	public void startGetFromMarket(int position)
	{
		Intent intent = new Intent();
        Bundle bundle = new Bundle();
		int itype=adapterList.get(position).dataType;
		if(itype!=AdapterDataRow.RESOURCE_APK_INSTALLED&&itype!=AdapterDataRow.RESOURCE_DEFAULT)
		{
			if(itype==AdapterDataRow.RESOURCE_UNDOWNLOAD)
			{
				// e.g. with nowAvaliableNum 4, position 6 maps to data entry 2.
				int i=position-nowAvaliableNum;
				String marketLink=(String)data.get(i).get("market_link");
				Uri marketUri=Uri.parse(marketLink);
				Intent intent1=new Intent(Intent.ACTION_VIEW);
				intent1.setData(marketUri);
				startActivity(intent1);
			}
		}
		else
		{
			Log.i("LOG","PackageName to play is:"+adapterList.get(position).packageName);
			Log.i("LOG","AlbumPath to play is:"+adapterList.get(position).albumPath);
        	bundle.putString("PackageName", adapterList.get(position).packageName);
        	bundle.putInt("TopPic", adapterList.get(position).topPic);
        	bundle.putString("AlbumPath",adapterList.get(position).albumPath);
        	// The position comes back in the result, which is how onActivityResult finds the row
        	// to update.
        	bundle.putInt("Position",position);
        	intent.putExtras(bundle);
        	intent.setClass(FindDifference.this, StagePanel.class);
        	startActivityForResult(intent,103);
		}
	}
	/**
	 * The returned Position is checked against the list size before use. The adapter is refreshed
	 * only when topPic newly reaches PIC_SUM_PER_GAME, the value that shows the pass mark.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode==103)
		{
    		Bundle b = data.getExtras();
    		int bkTopPic=b.getInt("TopPic");
    		int bkPosition=b.getInt("Position");
    		if(bkPosition<adapterList.size())
    		{
    			if(adapterList.get(bkPosition).topPic!=StagePanel.PIC_SUM_PER_GAME&&bkTopPic==StagePanel.PIC_SUM_PER_GAME)
    			{
    				adapterList.get(bkPosition).topPic=StagePanel.PIC_SUM_PER_GAME;
    				dataAdapter.notifyDataSetChanged();
    			}
    			adapterList.get(bkPosition).topPic=bkTopPic;
    		}
    	}
	}
    /**
     * Returns null when the configured URL is malformed or the download yields no bytes;
     * LoadThread reports null as a download error.
     */
    private InputStream loadXml() {
    	InputStream inputstream=null;
    	String xmlUrlStr;
		URL xmlUrl=null;
		byte[] xmlBytes=null;
		try {
			xmlUrlStr = getResources().getString(R.string.xmlConfigureUrl);
			xmlUrl=new URL(xmlUrlStr);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return inputstream;
		}
		BytesDownloader xmlDownloader=new BytesDownloader(xmlUrl);
		xmlBytes=xmlDownloader.connectAndGetBytes();
		if(xmlBytes!=null)
		{
			inputstream=new ByteArrayInputStream(xmlBytes);
		}
		return inputstream;
	}
    /**
     * A single-thread executor runs the icon downloads one at a time, in data order. downloadPics
     * runs from myHandler, so the Handler made here belongs to the UI thread; it is passed to each
     * downloader along with this activity as listener.
     */
    private void downloadPics()
    {
    	BitmapDownloader bitmaploader=null;
    	Handler handler =new Handler(); 
        executor =Executors.newSingleThreadExecutor(); 
        // The copy holds the same row objects, so setting picDrawable on them changes
        // adapterList's rows, while later inserts into adapterList leave the snapshot's indices
        // unchanged.
        downloadRows=new ArrayList<AdapterDataRow>(adapterList.subList(nowAvaliableNum,adapterList.size()));
        for(int i=0;i<data.size();i++)
        {
    	    try
    	    {
	    	    String bitmapUrl=(String)data.get(i).get("pic_url");
				// Index i names both the data entry and the matching downloadRows row.
				bitmaploader=new BitmapDownloader(i,bitmapUrl);
				bitmaploaderlist.add(bitmaploader);
				bitmaploader.setBitmapDownloaderListener(handler,this);
				executor.execute(bitmaploader);
    	    }catch(MalformedURLException e)
    	    {
    	    	e.printStackTrace();
    	    }
        }
    }
	@Override
	public void onBitmapDownloadComplete(int index, Bitmap bitmap) {
		// The download index is an index into data as it was when the downloads started, and so
		// into downloadRows; a pack added since may have dropped or moved that row.
		downloadRows.get(index).picDrawable=new BitmapDrawable(bitmap);
		dataAdapter.notifyDataSetChanged();
	}
}
