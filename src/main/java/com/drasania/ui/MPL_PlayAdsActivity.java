/*
 * Plays a video ad packaged with the app, starting at a millisecond position passed in
 * "startIndex". The position is kept through saved instance state, and on back it is returned to
 * the caller so playback can resume later.
 */
package com.drasania.ui;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.MediaController;
import android.widget.VideoView;

import com.drasania.mplportal.R;

// 播放广告的界面
public class MPL_PlayAdsActivity extends Activity
{
	private VideoView adsview;
	/**
	 * Playback position in milliseconds; 0 when no extras are given.
	 */
	private int startIndex;
	

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mpl_palyads);
		
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			startIndex = bundle.getInt("startIndex");
		}

		adsview = (VideoView) findViewById(R.id.adsview);
		adsview.canPause();

		MediaController mediaController = new MediaController(this);
		adsview.setMediaController(mediaController);
		// Refers to the raw ads resource inside this app's own package.
		String u = "android.resource://" + getPackageName() + "/" + R.raw.ads;
		adsview.setVideoURI(Uri.parse(u));
		adsview.start();

		// Seeks to the passed position right after playback starts.
		adsview.seekTo(startIndex);
		adsview.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
		{
			@Override
			public void onCompletion(MediaPlayer arg0)
			{

			}
		});
	
		adsview.setOnErrorListener(new MediaPlayer.OnErrorListener()
		{
			@Override
			public boolean onError(MediaPlayer arg0, int arg1, int arg2)
			{	
				// Returning false leaves the error unhandled by this listener, so the platform's
				// default error handling runs.
				return false;
			}
		});
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		// Resumes at the position saved by onSaveInstanceState.
		adsview.seekTo(savedInstanceState.getInt("startIndex"));
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		// Saves the current position in milliseconds under the same key as the launch extra.
		outState.putInt("startIndex", adsview.getCurrentPosition());
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			Intent i = new Intent();
			// The position is read before stopPlayback, then returned with RESULT_OK.
			i.putExtra("startIndex", adsview.getCurrentPosition());
			adsview.stopPlayback();
			setResult(Activity.RESULT_OK, i);
			finish();
			return true;
		}
		else
			return super.onKeyDown(keyCode, event);
	}
}
