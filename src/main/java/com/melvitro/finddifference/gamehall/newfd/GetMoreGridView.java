/*
 * Grid that passes each cell click's position to its activity's startGetFromMarket; setAdapter
 * casts the adapter it receives to GetMoreAdapter, so it accepts only that type.
 */
package com.melvitro.finddifference.gamehall.newfd;

import android.widget.GridView;
import android.widget.ListAdapter;

public class GetMoreGridView extends GridView {
	
	public static final  int gridviewColumn=3;
	public GetMoreGridView(FindDifference mcontext) {
		super(mcontext);
		context=mcontext;
	}
	private FindDifference context;
	private GetMoreAdapter gmAdapter;
	
	private int nowPosition=0;
	private int mCount=0;

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		gmAdapter=(GetMoreAdapter)adapter;
	}

	public void setItemClick(int position) {
		context.startGetFromMarket(position);
	}
}
