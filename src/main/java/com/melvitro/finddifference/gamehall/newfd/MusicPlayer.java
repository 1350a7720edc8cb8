/*
 * Loops the raw "run" track for an activity. PlayMusic creates the player on first use and starts
 * it; StopMusic stops it, releases it and clears the field, so the next PlayMusic builds a new
 * player.
 */
package com.melvitro.finddifference.gamehall.newfd;

import android.app.Activity;
import android.media.MediaPlayer;

public class MusicPlayer {
	public  MediaPlayer playerbgmusic;
	public Activity main = null;
	
	public MusicPlayer(Activity main) {
		super();
		this.main = main;
	}

	private void initMusicRes()
	{
		playerbgmusic = MediaPlayer.create(main,R.raw.run);		
		playerbgmusic.setLooping(true);
	}	
	public void PlayMusic()
	{
		if(playerbgmusic == null)
		{
			playerbgmusic = MediaPlayer.create(main,R.raw.run);		
			playerbgmusic.setLooping(true);
		}
		playerbgmusic.start();
	}
	public void StopMusic()
	{
		if(playerbgmusic!=null)
		{
			playerbgmusic.stop();
			playerbgmusic.release();
			playerbgmusic = null;
		}
	}
}
