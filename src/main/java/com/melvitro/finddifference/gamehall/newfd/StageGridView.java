/*
 * Five-column grid that hands each tile click to its StagePanel, which checks the lock and starts
 * the stage.
 */
package com.melvitro.finddifference.gamehall.newfd;

import android.widget.GridView;

public class StageGridView extends GridView {

	private int mCount = 0;
	private StagePanel context;
	/**
	 * Also divides the screen width to give the thumbnail decode width.
	 */
	public final static int gridviewColumn= 5;
	private int nowPosition = 0;

	
	public StageGridView(StagePanel stagePanel) {
		super(stagePanel);
		context = stagePanel;
	}

	///////////////////////////////////////////////////////////////////////
	//class event
	public void setItemClick(int position){
		context.startToPlay(position);
	}
		
}
