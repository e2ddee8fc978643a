/*
 * Plays the local video named by the "filepath" extra. It resumes from the position saved under
 * the key relativeKeyStr + "#" + fileName in the "FILE_READ" preferences. While playing,
 * progressUpdater refreshes the seek bar and elapsed time every 500 ms; play and pause start and
 * stop that loop, and completion stops it. Leaving by the back key saves the current position, or
 * 0 once the end is reached, and then stops playback.
 */
package com.drasania.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.drasania.mplcore.R;

import java.util.Locale;

/**
 * 播放已下载的视频课件，记住上次播放位置
 */
public class MP_VideoPlayActivity extends Activity {
	private VideoView videoView;
	private ImageView playBtn;
	private TextView playTime;
	private TextView totalTime;
	private SeekBar seekBar;
	private String fileName;
	private String relativeKeyStr;
	/**
	 * Main-thread handler that drives progressUpdater; its callbacks are removed whenever playback
	 * stops.
	 */
	private Handler handler = new Handler();

	private Runnable progressUpdater = new Runnable() {
		@Override
		public void run() {
			int position = videoView.getCurrentPosition();
			seekBar.setProgress(position);
			playTime.setText(formatTime(position));
			// Reposts itself, so it keeps running until removeCallbacks is called.
			handler.postDelayed(this, 500);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_videoplay);

		String filePath = null;
		Bundle b = getIntent().getExtras();
		if (b != null) {
			filePath = b.getString("filepath");
			fileName = b.getString("filename");
			relativeKeyStr = b.getString("relativeKeyStr");
		}
		// Without a path the screen closes at once; videoView is still null then, so back saves
		// nothing.
		if (filePath == null || "".equals(filePath)) {
			back();
			return;
		}

		videoView = (VideoView) findViewById(R.id.videoview);
		playBtn = (ImageView) findViewById(R.id.play_btn);
		playTime = (TextView) findViewById(R.id.play_time);
		totalTime = (TextView) findViewById(R.id.total_time);
		seekBar = (SeekBar) findViewById(R.id.seekbar);

		// Read before the listener is set, and final so onPrepared can use it.
		final int lastPosition = getSharedPreferences("FILE_READ", Context.MODE_PRIVATE)
				.getInt(relativeKeyStr + "#" + fileName, 0);
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				int duration = videoView.getDuration();
				// The max is the duration in milliseconds, so seek-bar progress maps straight to
				// playback positions.
				seekBar.setMax(duration);
				totalTime.setText(formatTime(duration));
				// A saved position of 0, or one at or past the end, starts playback from the
				// beginning.
				if (lastPosition > 0 && lastPosition < duration) {
					videoView.seekTo(lastPosition);
				}
				play();
			}
		});
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				handler.removeCallbacks(progressUpdater);
				playBtn.setImageResource(R.drawable.video_btn_on);
				seekBar.setProgress(seekBar.getMax());
				playTime.setText(formatTime(seekBar.getMax()));
			}
		});
		playBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (videoView.isPlaying()) {
					pause();
				} else {
					play();
				}
			}
		});
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
				// Only user drags seek. The updater's own setProgress calls have fromUser false,
				// so they do not seek.
				if (fromUser) {
					videoView.seekTo(progress);
					playTime.setText(formatTime(progress));
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar bar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar bar) {
			}
		});
		// Setting the path starts preparation; onPrepared then seeks and plays.
		videoView.setVideoPath(filePath);
	}

	private void play() {
		videoView.start();
		playBtn.setImageResource(R.drawable.video_btn_down);
		// Removed before posting so only one updater loop runs, even if play is called twice.
		handler.removeCallbacks(progressUpdater);
		handler.post(progressUpdater);
	}

	private void pause() {
		videoView.pause();
		playBtn.setImageResource(R.drawable.video_btn_on);
		handler.removeCallbacks(progressUpdater);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// videoView is null when onCreate closed early.
		if (videoView != null && videoView.isPlaying()) {
			pause();
		}
	}

	private String formatTime(int millis) {
		// Minutes are not wrapped into hours: 125000 ms gives "02:05" and 3725000 ms gives
		// "62:05".
		int seconds = millis / 1000;
		return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
	}

	private void back() {
		if (videoView != null) {
			handler.removeCallbacks(progressUpdater);
			int position = videoView.getCurrentPosition();
			SharedPreferences.Editor editor = getSharedPreferences("FILE_READ", Context.MODE_PRIVATE).edit();
			// A finished video is saved as 0 so the next open starts over.
			editor.putInt(relativeKeyStr + "#" + fileName, position >= videoView.getDuration() ? 0 : position);
			// commit writes synchronously, so the position is stored before the activity finishes.
			editor.commit();
			videoView.stopPlayback();
		}
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
