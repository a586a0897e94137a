/*
 * Lets the user pick one of four ways to add a device: Wi-Fi first-time setup, LAN search, manual
 * entry or AP mode. Each way opens a child screen for a result, and onActivityResult routes that
 * result by its request code. Results under code 4 that carry a "result" UID are checked against
 * MainActivity.DeviceList and, if the UID is new, handed to AddDeviceActivity under code 0.
 * Successful results under codes 0 and 300910 are passed on to this screen's caller, and then the
 * screen closes.
 */
package com.welrovio.NewClockAdd;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welrovio.Lizvie.AddDeviceActivity;
import com.welrovio.Lizvie.DeviceInfo;
import com.welrovio.Lizvie.MainActivity;
import com.welrovio.Lizvie.R;
import com.welrovio.Lizvie.SearchDeviceActivity;
import com.welrovio.setCameraWifi.InputPwd_Activity;

public class ClockLiveAddDvsactivity extends Activity {
	
	/**
	 * Request code 1 has its own case in onActivityResult, but nothing happens there.
	 */
	private static final int JAKE_CXD_RESP_WIFI      =  1;
	private static final int JAKE_CXD_RESP_LAN     =  2;	
	private ImageView mAddBackImgBtn  = null;
	private ImageView mBtnFirstAdd  = null;
	private LinearLayout mBackLive01 = null;
	private ImageView mBtnLanAdd  = null;
	private ImageView mBtnHandAdd  = null;
	private ImageView mBtnapAdd  = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.clocklive_lanadddvsactivity);	
		
		mBtnFirstAdd = (ImageView) this.findViewById(R.id.wifiimagefirstadd);
		mBtnFirstAdd.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				Task_FirstAdd();
			}});
		
		mBtnLanAdd = (ImageView) this.findViewById(R.id.wifiimagelanadd);
		mBtnLanAdd.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				Task_LanAdd(); 
			}});
		
		mBtnHandAdd = (ImageView) this.findViewById(R.id.wifiimagehandadd);
		mBtnHandAdd.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				Task_HandAdd(); 
			}});
		

		mBtnapAdd = (ImageView) this.findViewById(R.id.apwifiimagefirstadd);
		mBtnapAdd.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				Task_ApAdd(); 
			}});
		
		mAddBackImgBtn = (ImageView) this.findViewById(R.id.btn_backlanadddvs);
		mAddBackImgBtn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				ClockLiveAddDvsactivity.this.finish();  
			}});
		
		mBackLive01 = (LinearLayout) this.findViewById(R.id.clock_back_adddvs_linear_01);
		mBackLive01.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				ClockLiveAddDvsactivity.this.finish(); 
			}});
		
		// The "add_type" extra must be present; "YES" starts the Wi-Fi first-add flow at once, as
		// if its button were pressed, and any other value leaves the menu showing.
		String nParam = getIntent().getExtras().getString("add_type");			
		if(nParam.equals("YES"))
		{		
			Task_FirstAdd();
		}
		
	}
	
	/**
	 * Opens ClockLiveFirstActivity under request 300910 only when the Wi-Fi interface reports
	 * connected; otherwise it shows a no-network alert whose OK button only dismisses it.
	 */
	private void Task_FirstAdd()
	{
		final ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if(mWifi.isConnected())
		{
			Intent intent = new Intent();
			intent.setClass(ClockLiveAddDvsactivity.this, ClockLiveFirstActivity.class);
			startActivityForResult(intent, 300910);
		}
		else
		{
			// Any exception while building or showing the dialog is caught and ignored, so the
			// screen stays open with no alert.
			try
			{
				new AlertDialog.Builder(ClockLiveAddDvsactivity.this).setTitle(this.getText(R.string.add_jake_emailset7_add)).setMessage(this.getText(R.string.txtNoNetworkConnection)).setPositiveButton(this.getText(R.string.ok), new DialogInterface.OnClickListener(){

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
					}}).create().show(); 
			}
			catch(Exception e)
			{
				
			}
		}
	} 
	
	/**
	 * LAN search, manual entry and AP add all use request code 4, so their results all go through
	 * InsertDeviceFUn.
	 */
	private void Task_LanAdd()
	{
		Intent searchDeviceIntent = new Intent(this, SearchDeviceActivity.class);
		startActivityForResult(searchDeviceIntent, 4);
	}
	
	private void Task_HandAdd()
	{
		Intent intent = new Intent(this, InputPwd_Activity.class);
		startActivityForResult(intent, 4);
	}
	
	/**
	 * Unlike the launch in InsertDeviceFUn, this opens AddDeviceActivity with no "dev_uid" extra.
	 */
	private void Task_ApAdd() 
	{
		Intent intent = new Intent();
		intent.setClass(this, AddDeviceActivity.class);
		startActivityForResult(intent, 4);
	}

	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		Log.i("JAKE","AAAA"+requestCode);
		switch (requestCode) {
		
		// Only RESULT_OK is acted on; a cancelled child leaves this screen open.
		case 4:
			switch (resultCode) {
			case Activity.RESULT_OK:
				InsertDeviceFUn(data);
				break;
			}
			break;
		case JAKE_CXD_RESP_WIFI:

			break;
		// Code 0 is the AddDeviceActivity launched by InsertDeviceFUn; its extras are copied into
		// a new intent and returned as RESULT_OK, which ends the add flow.
		case 0:
			switch (resultCode) {
			case Activity.RESULT_OK:
				Intent intent = new Intent();
				intent.putExtras(data.getExtras());
				setResult(Activity.RESULT_OK, intent);
				finish();
				break;
			}
			break;
		// Code 300910 is the Wi-Fi first-add chain; ClockLiveFirstActivity forwards the final
		// extras here, and they are passed up the same way.
		case 300910:
			switch (resultCode) {
			case Activity.RESULT_OK:
				Intent intent = new Intent();
				intent.putExtras(data.getExtras());
				ClockLiveAddDvsactivity.this.setResult(Activity.RESULT_OK, intent);
				ClockLiveAddDvsactivity.this.finish();
				break;
			}
			break;
		}
	}

	/**
	 * Does nothing when data or its extras are null; with no "result" UID, the extras are returned
	 * unchanged to the caller.
	 */
	private void InsertDeviceFUn(Intent data) {

		if (data != null) {

			Bundle bundle = data.getExtras();
			if (bundle != null) {
				String uid = bundle.getString("result");
				// No scanned UID: pass the result straight back to the caller
				if (uid == null) {
					Intent intentx = new Intent();
					intentx.putExtras(data.getExtras());
					setResult(Activity.RESULT_OK, intentx);
					ClockLiveAddDvsactivity.this.finish(); 
					return;
				}

				// The match ignores case, so a stored "abc123" blocks a scanned "ABC123"; on a
				// match the warning is shown and nothing is launched.
				for (DeviceInfo dev : MainActivity.DeviceList) {
					if (dev.UID.equalsIgnoreCase(uid)) {
						MainActivity.showAlert(ClockLiveAddDvsactivity.this,
								this.getText(R.string.tips_warning),
								this.getText(R.string.msg_camera_exist),
								this.getText(R.string.ok));
						return;
					}
				}
				// A new UID goes to AddDeviceActivity as "dev_uid" under request 0, and its result
				// is handled in the code-0 case above.
				Bundle bu = new Bundle();
				Intent in = new Intent();
				bu.putString("dev_uid", uid);
				in.putExtras(bu);
				in.setClass(ClockLiveAddDvsactivity.this, AddDeviceActivity.class);
				ClockLiveAddDvsactivity.this.startActivityForResult(in,0);
			}
		}
	}
}
