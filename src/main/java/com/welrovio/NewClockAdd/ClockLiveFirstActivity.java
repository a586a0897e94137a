/*
 * First step of the Wi-Fi clock setup. Two back controls close the screen, "reset" opens
 * ClockLiveResetActivity without waiting for a result, and "next" opens ClockLiveTwoActivity under
 * request 1001. The "back_param" extra of that result decides what follows: "NO" shows the
 * camera-exists warning and stays, "EXISTS" closes quietly, and any other value forwards the
 * extras to the caller as RESULT_OK. ClockLiveAddDvsactivity receives them under request 300910.
 */
package com.welrovio.NewClockAdd;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welrovio.Lizvie.MainActivity;
import com.welrovio.Lizvie.R;

public class ClockLiveFirstActivity extends Activity {
	
	private LinearLayout mClcokLinearBack_01 = null;
	private ImageView mImgBack = null;
	private Button mBtnNext = null;
	private Button mBtnReset = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires the title bar to be removed before setContentView is called.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.clocklivefirst_activity);
		initView();
		
	}
	
	private void initView()
	{		
		mClcokLinearBack_01 = (LinearLayout) this.findViewById(R.id.clock_back_linear_01);
		mClcokLinearBack_01.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				ClockLiveFirstActivity.this.finish(); 
			}});
		
		mImgBack = (ImageView) this.findViewById(R.id.clockbtnback);
		mImgBack.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				ClockLiveFirstActivity.this.finish(); 
			}});
		
		mBtnReset = (Button) this.findViewById(R.id.btnnohearsound);
		mBtnReset.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				Task_actionreset(); 
			}});
		
		mBtnNext = (Button) this.findViewById(R.id.btnfirstnext);
		mBtnNext.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				Task_actionnext();
			}});
		
	}
	
	/**
	 * Uses startActivity, so nothing the reset screen does comes back to onActivityResult.
	 */
	private void Task_actionreset()
	{
		Intent intent = new Intent();
		intent.setClass(ClockLiveFirstActivity.this, ClockLiveResetActivity.class);
		startActivity(intent);
	}
	
	private void Task_actionnext()
	{
		Intent intent = new Intent();
		intent.setClass(ClockLiveFirstActivity.this, ClockLiveTwoActivity.class);
		startActivityForResult(intent, 1001);
	}
	
	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode)
		{
		case 1001:
			// Only RESULT_OK is handled; a cancelled second step returns the user to this screen.
			if (resultCode == Activity.RESULT_OK) 
			{
				 // The "back_param" extra must be present when the result is OK.
				 String backparam = data.getExtras().getString("back_param");
				 if(backparam.equals("NO"))
				 {
					 MainActivity.showAlert(ClockLiveFirstActivity.this, this.getText(R.string.tips_warning), this.getText(R.string.msg_camera_exist), this.getText(R.string.ok));
				 }
				 else if(backparam.equals("EXISTS"))
				 {	
					 // Finishing without setResult leaves the default RESULT_CANCELED, so the
					 // caller's 300910 case does nothing.
					 ClockLiveFirstActivity.this.finish(); 
				 }
				 else
				 {
					 // The second step's extras are copied into a new intent and returned, which
					 // closes the calling add screen too.
					 Intent intent = new Intent();
					 intent.putExtras(data.getExtras());
					 ClockLiveFirstActivity.this.setResult(Activity.RESULT_OK, intent);
					 ClockLiveFirstActivity.this.finish(); 
				 }
			 }
			 break;
		}
	}

}
