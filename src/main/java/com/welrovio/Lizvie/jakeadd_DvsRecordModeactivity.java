/*
 * Lets the user pick a recording mode from a spinner and passes the choice back to the activity
 * that started it. onCreate reads the current mode from the "dev_recordtype" extra and selects it
 * in the spinner. The back image and the hardware Back key both call quit, which returns the
 * selected position under the same key. The result is RESULT_CANCELED when the position is
 * unchanged and RESULT_OK when it differs, so the caller can tell whether anything changed.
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

public class jakeadd_DvsRecordModeactivity  extends Activity {
    
    
	private Spinner spinRecordingMode;
	private ImageView mAddBackImgBtn;
	/**
	 * The caller's mode, used directly as a spinner position into the recording_mode array and
	 * kept so that quit can compare against it.
	 */
	private int mNrecordtype;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jakeadd_recordingmodeactivity);

		
		// getExtras() must be non-null here; if the key is absent, getInt gives 0, which selects
		// the first entry.
		mNrecordtype =this.getIntent().getExtras().getInt("dev_recordtype");

		/* Initial Spinner */
		spinRecordingMode = (Spinner) findViewById(R.id.spinrecordingaddjake);
		ArrayAdapter<CharSequence> adapterRecordingMode = ArrayAdapter.createFromResource(this, R.array.recording_mode,android.R.layout.simple_spinner_item);
		adapterRecordingMode.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinRecordingMode.setAdapter(adapterRecordingMode);
		spinRecordingMode.setSelection(mNrecordtype);
		mAddBackImgBtn = (ImageView)findViewById(R.id.btn_backdvsrecord);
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
		
		// By this point quit has already set the result and called finish(); the key is then still
		// passed on to the superclass.
		return super.onKeyDown(keyCode, event);
	}
	    
    private void quit(boolean isPressOK) {
		
		int recordType = spinRecordingMode.getSelectedItemPosition();
		// Example: opened with 2 and left on position 2, the result is RESULT_CANCELED carrying 2;
		// moved to position 1, it is RESULT_OK carrying 1.
		if (recordType == mNrecordtype) {

				Bundle bundle = new Bundle();
				bundle.putInt("dev_recordtype", mNrecordtype);
				Intent mIntent = new Intent();
				mIntent.putExtras(bundle);
				setResult(RESULT_CANCELED, mIntent);	
				finish();
			
		}else
		{
			Bundle bundle = new Bundle();
			bundle.putInt("dev_recordtype", recordType);
			Intent mIntent = new Intent();
			mIntent.putExtras(bundle);
			setResult(RESULT_OK, mIntent);	
			finish();
		}
		
	}



}
