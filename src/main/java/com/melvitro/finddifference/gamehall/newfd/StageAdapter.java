/*
 * Feeds the stage grid with one tile per drawable in the shared list. Each tile is a
 * RelativeLayout holding three ImageViews: an empty background at index 0, the thumbnail at 1 and
 * a lock mark at 2. Pixel sizes are multiplied by fontPara so tiles scale with screen width. A
 * tile is unlocked when its position is at most the panel's getTopPic(). A click passes the tile's
 * position to the panel's grid view.
 */
package com.melvitro.finddifference.gamehall.newfd;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class StageAdapter extends BaseAdapter {

	private StagePanel mContext;
	private float fontPara;
	private List<Drawable> drList = new ArrayList<Drawable>();
	private int passPic;

	
	public StageAdapter(StagePanel c, float fontpara, List<Drawable> rdrList){
		mContext = c;
		fontPara = fontpara;
		// Stores the caller's list itself, so drawables added to it later show up after
		// notifyDataSetChanged.
		drList = rdrList;
		
	}
	public int getCount() {
		return drList.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	/**
	 * A recycled convertView is assumed to have been built by this method, since its children are
	 * read back by index.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		Drawable myrow = drList.get(position);
		RelativeLayout layMe;
		if (convertView == null){
			layMe = new RelativeLayout(mContext);
			layMe.setLayoutParams(new AbsListView.LayoutParams((int)(120*fontPara), (int)(125*fontPara)));
			
			//铺背景ivBackground
			ImageView bkView = new ImageView(mContext);
			RelativeLayout.LayoutParams bkParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.FILL_PARENT);
			layMe.addView(bkView,0,bkParams);
			
			RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams((int)(100*fontPara),(int)(100*fontPara));
			imageParams.leftMargin = (int)(10*fontPara);
			imageParams.topMargin = (int)(10*fontPara);
			ImageView imageview = new ImageView(mContext);
			layMe.addView(imageview,1,imageParams);
			
			RelativeLayout.LayoutParams lpmark = new RelativeLayout.LayoutParams((int)(120*fontPara),(int)(115*fontPara));
			lpmark.topMargin = (int)(5*fontPara);
			ImageView memark = new ImageView(mContext);
			memark.setAdjustViewBounds(true);
			layMe.addView(memark,2,lpmark);
			
			
		}else{
			layMe = (RelativeLayout)convertView;
		}
		// The view id carries the position for the click listener, and it is rewritten on every
		// bind so recycled tiles report their new position.
		layMe.setId(position);
		layMe.setClickable(true);
		layMe.setOnClickListener(myClickListener);
		// Child indexes 1 and 2 depend on the addView order above; changing that order would break
		// these casts.
		ImageView view1 = (ImageView)layMe.getChildAt(1);
		view1.setBackgroundDrawable(myrow);
		ImageView v_mark = (ImageView)layMe.getChildAt(2);
		// Example: with getTopPic() equal to 2, positions 0 to 2 show no mark and position 3
		// onward shows lockstage.
		if (position < mContext.getTopPic() + 1){
			v_mark.setBackgroundDrawable(null);
		}
		else{
			v_mark.setBackgroundResource(R.drawable.lockstage);
			
		}
		
		return layMe;
	}
	
	private View.OnClickListener myClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			int layoutps = v.getId();
			mContext.getGridView().setItemClick(layoutps);
		}

	};

}
