/*
 * Plays a video file, whose path comes in the "filename" extra, on a SurfaceView. Playback is tied
 * to the surface: surfaceCreated calls play, which loads the file into the single MediaPlayer and
 * prepares it on the surface's holder, and surfaceDestroyed stops it if it is playing.
 * PrepareListener hides the loading spinner and starts playback once the player reports it is
 * prepared. onDestroy releases the player, and the back key returns RESULT_OK to the caller.
 */
package com.welrovio.Lizvie;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

public class VideoViewerActivity extends Activity 
{
	
	private TextView file_name;
	private ImageView videoView;    
	private MediaPlayer mediaPlayer;
	private String filePath;
	private ProgressBar pb_loading;
	private SurfaceView surfaceView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_view_layout);
		
		file_name = (TextView) findViewById(R.id.file_name);
		surfaceView = (SurfaceView) this.findViewById(R.id.surfaceView);
		videoView = (ImageView) this.findViewById(R.id.video);
		pb_loading = (ProgressBar)this.findViewById(R.id.pb_loading);
		
		Intent intent = getIntent();
		filePath = intent.getStringExtra("filename");
		
		// The shown name keeps the last slash: a path of /sdcard/a.mp4 shows as /a.mp4.
		file_name.setText(filePath.substring(filePath.lastIndexOf("/")));      
		mediaPlayer = new MediaPlayer();        
		
		surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		// The surface buffer stays at 640 by 352 pixels whatever size the view is laid out at.
		surfaceView.getHolder().setFixedSize(640, 352);
		surfaceView.getHolder().setKeepScreenOn(true);
		surfaceView.getHolder().addCallback(new SurfaceCallback());
		
		
	}

	/**
	 * reset comes first, so this can run again on the same player each time a surface is created.
	 * On an error the spinner goes and the user is told that the video cannot be played.
	 */
	private void play(final int position) 
	{
		try {
			mediaPlayer.reset();//Reset MediaPlayer
			mediaPlayer.setDataSource(filePath); //set the media file path
			mediaPlayer.setDisplay(surfaceView.getHolder());//set display for the video
			mediaPlayer.prepare();//MediaPlayer entered the prepared status
			mediaPlayer.setOnPreparedListener(new PrepareListener(position));
		} catch (Exception e) {
			e.printStackTrace();
			pb_loading.setVisibility(View.GONE);
			Toast.makeText(this, R.string.tips_video_play_failed, Toast.LENGTH_SHORT).show();
		}        
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
	   switch(keyCode)
	   {
	      case KeyEvent.KEYCODE_BACK:
	      {	         
	    	  // quit sets RESULT_OK with an empty intent before the key goes on to the default
	    	  // handling, so the caller sees OK rather than a cancel.
	    	  quit();
	         break;
	      }
	      	      
	      default:
	        break;
	   }	   

	   return super.onKeyDown(keyCode, event);
	}

	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Frees the player; nothing uses it after this.
		mediaPlayer.release();
	}

	private void quit()
	{
		Intent intent = new Intent();
		this.setResult(RESULT_OK, intent);
		this.finish();
	}
	
	
	private final class SurfaceCallback implements SurfaceHolder.Callback 
	{	
		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,int height) 
		{
			//do nothing
		}
		
		
		@Override
		public void surfaceCreated(SurfaceHolder holder) 
		{
			play(0);
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) 
		{
			// A stopped player has to be prepared again, which the next surfaceCreated does
			// through play.
			if (mediaPlayer.isPlaying()) 
			{
				mediaPlayer.stop();
			}
		}
	}
	

	private final class PrepareListener implements MediaPlayer.OnPreparedListener 
	{
		private int position;
		public PrepareListener(int position) {
			this.position = position;
		}
		
		@Override
		public void onPrepared(MediaPlayer mp) 
		{
			// The Handler is bound to the looper of the thread running onPrepared, so the spinner
			// is hidden on a later pass of that looper while start runs at once.
			new Handler().post(new Runnable()
			{
				@Override
				public void run() 
				{
					pb_loading.setVisibility(View.GONE);
				}
				
			});	
			
			mediaPlayer.start();             
		}
	}
	
}
