/*
 * Turns each row of the activity's adapterList into a grid cell with a background, an icon and a
 * corner mark, all sized by fontPara. Each cell's view id is set to its position, and the shared
 * click listener passes that id to the grid view, which hands it to startGetFromMarket. The list
 * is the activity's own object, so changes appear after notifyDataSetChanged.
 */
package com.melvitro.finddifference.gamehall.newfd;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melvitro.finddifference.gamehall.bean.AdapterDataRow;

import java.util.List;

public class GetMoreAdapter extends BaseAdapter {
	private FindDifference mContext;
	private List<AdapterDataRow> adapterList=null;
	private float fontPara;
	private View.OnClickListener myClickListener=new View.OnClickListener()
	{
		public void onClick(View v)
		{
			// The view id holds the cell's position, set in getView.
			int layoutps = v.getId();
			mContext.getGridView().setItemClick(layoutps);
		}
	};
	public GetMoreAdapter(FindDifference c,float fontpara) {
		mContext = c;
		this.fontPara=fontpara;
	}
	public GetMoreAdapter(FindDifference c,List<AdapterDataRow> rdata,float fontpara) {
		mContext = c;
		this.adapterList=rdata;
		this.fontPara=fontpara;
	}
	public int getCount() {
		return adapterList.size();
	}
	public Object getItem(int position) {
		return null;
	}
	public long getItemId(int position) {
		return 0;
	}
	
	/**
	 * Children are built only for a new cell and found again by index: 1 is the icon, 2 the mark.
	 * Id, listener, mark and icon are set on every call, because a reused cell may have shown
	 * another row.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		AdapterDataRow myrow=adapterList.get(position);
		RelativeLayout layMe;
		if(convertView==null)
		{
			layMe=new RelativeLayout(mContext);
			// e.g. fontPara 0.6 gives a 72x75 cell and a 60x60 icon at 6,6.
			layMe.setLayoutParams(new AbsListView.LayoutParams(
				(int)(120*fontPara),(int)(125*fontPara)));
			
			ImageView bkView=new ImageView(mContext);
			RelativeLayout.LayoutParams lp3=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.FILL_PARENT);
			layMe.addView(bkView, 0, lp3);
			
			RelativeLayout.LayoutParams lp1 =new RelativeLayout.LayoutParams((int)(100*fontPara),(int)(100*fontPara));
			lp1.leftMargin=(int)(10*fontPara);
			lp1.topMargin=(int)(10*fontPara);
			ImageView imageview=new ImageView(mContext);
			layMe.addView(imageview, 1, lp1);
			
			RelativeLayout.LayoutParams lpmark=new RelativeLayout.LayoutParams((int)(30*fontPara),(int)(30*fontPara));
			lpmark.leftMargin=(int)(80*fontPara);
			lpmark.topMargin=(int)(1*fontPara);
			ImageView memark=new ImageView(mContext);
			memark.setAdjustViewBounds(true);
			layMe.addView(memark, 2, lpmark);
		}
		else
		{
			layMe=(RelativeLayout)convertView;
		}
		layMe.setId(position);
		layMe.setClickable(true);
		layMe.setOnClickListener(myClickListener);
		ImageView view1 =(ImageView)layMe.getChildAt(1);
		view1.getWidth();
		ImageView ivMark =(ImageView)layMe.getChildAt(2);
		// Market rows get the download mark, playable rows get the pass logo only when topPic
		// equals PIC_SUM_PER_GAME, and otherwise the mark is cleared so a reused cell keeps no old
		// mark.
		if (myrow.dataType!=AdapterDataRow.RESOURCE_DEFAULT&&myrow.dataType!=AdapterDataRow.RESOURCE_APK_INSTALLED)
		{
			ivMark.setBackgroundResource(R.drawable.download);
		}
		else if(myrow.topPic==StagePanel.PIC_SUM_PER_GAME)
		{
			ivMark.setBackgroundResource(R.drawable.passlogo);
		}
		else
		{
			ivMark.setBackgroundDrawable(null);
		}
		Drawable drawable=myrow.picDrawable;
		view1.setBackgroundDrawable(drawable);
		return layMe;
	}
}
