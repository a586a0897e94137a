/*
 * Lets the user choose an environment mode from a spinner and reports the choice to the starting
 * activity. The current mode arrives in the "dev_mEnvMode" extra and is used directly as the
 * selected spinner position. The back image and the Back key both end in quit. quit compares the
 * selected position with the starting mode and returns it under the same key, with RESULT_CANCELED
 * when it is unchanged and RESULT_OK when it differs.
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

public class jakeadd_Dvsenumactivity  extends Activity {
    
    
	private Spinner spinEnvironmentMode;
	private ImageView mAddBackImgBtn;
	
	/**
	 * Starting mode from the caller, kept so that quit can tell whether the user changed it.
	 */
	private int mnenvMode = -1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jakeadd_dvsenumactivity);

		
		// Read as a position into the environment_mode array; an absent key gives 0.
		mnenvMode =this.getIntent().getExtras().getInt("dev_mEnvMode");

		/* Initial Spinner */
		spinEnvironmentMode = (Spinner) findViewById(R.id.spinVideoFlipaddjake);
		ArrayAdapter<CharSequence> adapterEnvironment = ArrayAdapter.createFromResource(this, R.array.environment_mode,android.R.layout.simple_spinner_item);
		adapterEnvironment.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinEnvironmentMode.setAdapter(adapterEnvironment);
		spinEnvironmentMode.setSelection(mnenvMode);
		mAddBackImgBtn = (ImageView)findViewById(R.id.btn_backdvsenum);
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
		
		return super.onKeyDown(keyCode, event);
	}
	    
    private void quit(boolean isPressOK) {
		
		int envMode = spinEnvironmentMode.getSelectedItemPosition();
		// Example: opened with mode 1 and changed to 0, the result is RESULT_OK carrying 0; left
		// on 1, it is RESULT_CANCELED carrying 1.
		if (envMode == mnenvMode) {

				Bundle bundle = new Bundle();
				bundle.putInt("dev_mEnvMode", mnenvMode);
				Intent mIntent = new Intent();
				mIntent.putExtras(bundle);
				setResult(RESULT_CANCELED, mIntent);	
				finish();
			
		}else
		{
			Bundle bundle = new Bundle();
			bundle.putInt("dev_mEnvMode", envMode);
			Intent mIntent = new Intent();
			mIntent.putExtras(bundle);
			setResult(RESULT_OK, mIntent);	
			finish();
		}
		
	}



}
