/*
 * Edits two camera settings, image flip and video quality, on two spinners and returns both to the
 * caller. onCreate reads "dev_flip" and "dev_videoquality" from the extras and selects them in the
 * spinners. The back image and the Back key both call quit, which writes the current selections
 * back under the same keys. Unlike the two mode pickers, it always returns RESULT_OK, even when
 * nothing was changed. Quality is one-based while spinner positions are zero-based, so onCreate
 * subtracts one and quit adds it back.
 */
package com.welrovio.Lizvie;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;

public class jakeadd_DvsVideoFlipactivity  extends Activity {
    
    
	private Spinner spinVideoFlip;
	private Spinner spinVideoQuality; 	
	private ImageView mAddBackImgBtn;
	
	/**
	 * Both values are replaced in onCreate from the extras; if a key is absent, getInt gives 0.
	 */
	private int mVideoFlip = -1;
	private int mVideoQuality = -1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jakeadd_videoflipactivity);

		
		Bundle bundle = this.getIntent().getExtras();	
		mVideoFlip = bundle.getInt("dev_flip");
		mVideoQuality = bundle.getInt("dev_videoquality");

		/* Initial Spinner */
		spinVideoFlip = (Spinner) findViewById(R.id.spinflipaddjake);
		ArrayAdapter<CharSequence> adapterVideoFlip = ArrayAdapter.createFromResource(this, R.array.video_flip,android.R.layout.simple_spinner_item);
		adapterVideoFlip.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinVideoFlip.setAdapter(adapterVideoFlip);
		// The flip value is used directly as a position into the video_flip array.
		spinVideoFlip.setSelection(mVideoFlip);
		
		spinVideoQuality = (Spinner) findViewById(R.id.spinhdldaddjake);
		ArrayAdapter<CharSequence> adapterVideoQuality = ArrayAdapter.createFromResource(this, R.array.video_quality,android.R.layout.simple_spinner_item);
		adapterVideoQuality.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinVideoQuality.setAdapter(adapterVideoQuality);		
		// Quality is shifted down by one to become a position, so quality 3 selects position 2. A
		// value outside 0 to 5 leaves the spinner on its default item.
		if(mVideoQuality >= 0 &&
				mVideoQuality <= 5) {
			spinVideoQuality.setSelection(mVideoQuality - 1, true);
		}
		mAddBackImgBtn = (ImageView)findViewById(R.id.btn_backdvsflip);
		mAddBackImgBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				quit(false);
			}
		});

		
	}
    public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			quit(false);
			break;
		}
		
		// The key still reaches the superclass after quit has set the result and finished.
		return super.onKeyDown(keyCode, event);
	}
	    
    private void quit(boolean isPressOK) {
		int videoFlip = spinVideoFlip.getSelectedItemPosition();
		// Converts back to the one-based quality: position 2 is returned as 3, which mirrors the
		// subtraction in onCreate.
		int videoquality = spinVideoQuality.getSelectedItemPosition() + 1;
		
		Bundle bundle = new Bundle();
		bundle.putInt("dev_flip", videoFlip);
		bundle.putInt("dev_videoquality", videoquality);
		Intent mIntent = new Intent();
		mIntent.putExtras(bundle);
		setResult(RESULT_OK, mIntent);	
		finish();
	}



}
