/*
 * Edits the view password of one camera and reconnects the camera with the new password. onCreate
 * finds the matching DeviceInfo and MyCamera in MainActivity's shared DeviceList and CameraList by
 * comparing the "dev_uuid" and "dev_uid" extras, ignoring case. It also registers this activity as
 * an IOTC listener on that camera. The save button stores a changed, non-empty password in the
 * DeviceInfo and the database, restarts the camera session, and closes the screen. onDestroy
 * unregisters the listener again, and every IRegisterIOTCListener callback here has an empty body.
 */
package com.welrovio.Lizvie;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;

public class jakeadd_Dvsviewpwdactivity extends Activity implements IRegisterIOTCListener{
    
	/**
	 * A reference to the shared entry in MainActivity.DeviceList, so a password changed here is
	 * seen by every other holder of the same object.
	 */
	private DeviceInfo mDevice = null;	
	private Button mViewpwdBtn;
	private EditText mTextViewPwdInfo;
	private ProgressDialog processDialog;
	private ImageView mAddBackImgBtn;
	
	private MyCamera mCamera;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jakeadd_dvsviewpwdactivity);

		Bundle bundle = this.getIntent().getExtras();
		String strUUID = bundle.getString("dev_uuid");
		String strUID = bundle.getString("dev_uid");
		// Both UUID and UID must match. A matching device and camera are a precondition, because
		// mDevice and mCamera are used below without a null check.
		for(DeviceInfo dev : MainActivity.DeviceList) {
			if(strUUID.equalsIgnoreCase(dev.UUID) && strUID.equalsIgnoreCase(dev.UID)) {
				mDevice = dev;
				break;
			}
		}	
		
		for(MyCamera camera : MainActivity.CameraList) {
			if(strUUID.equalsIgnoreCase(camera.getUUID()) && strUID.equalsIgnoreCase(camera.getUID())) {
				mCamera = camera;
				// The listener is registered here and removed either just before the reconnect or
				// in onDestroy.
				mCamera.registerIOTCListener(this);
				break;
			}
		}
		processDialog = new ProgressDialog(this);

		mTextViewPwdInfo = (EditText)findViewById(R.id.editTextviewpwdname);
		mTextViewPwdInfo.setText(mDevice.View_Password);
		
		mViewpwdBtn = (Button)findViewById(R.id.btn_jakeviewpwdname);
		mViewpwdBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String textivewpwd  = mTextViewPwdInfo.getText().toString();
				// Empty input shows the tips_camera_name warning and keeps the screen open, with
				// nothing saved.
				if(textivewpwd.length() == 0) {
						MainActivity.showAlert(jakeadd_Dvsviewpwdactivity.this,
								jakeadd_Dvsviewpwdactivity.this.getText(R.string.tips_warning),
								jakeadd_Dvsviewpwdactivity.this.getText(R.string.tips_camera_name),
								jakeadd_Dvsviewpwdactivity.this.getText(R.string.ok));
				}else {

						// The comparison is case-sensitive. An unchanged password does nothing:
						// there is no save and no reconnect, and the screen stays open.
						if(!mDevice.View_Password.equals(textivewpwd)){
							mDevice.View_Password = textivewpwd;

							DatabaseManager databaseMan = new DatabaseManager(jakeadd_Dvsviewpwdactivity.this);
							// Rewrites the whole device row, keyed by DBID, from the current
							// DeviceInfo fields, with two positional fields passed as empty
							// strings.
							databaseMan.updateDeviceInfoByDBID(mDevice.DBID, mDevice.UID, mDevice.NickName, "", "", mDevice.View_Account, mDevice.View_Password, mDevice.EventNotification, mDevice.ChannelIndex);
							
							// reconnect the camera with the new password
							mCamera.unregisterIOTCListener(jakeadd_Dvsviewpwdactivity.this);
							// The session on channel 0 is stopped and the connection dropped
							// before the camera connects again to the same UID. Channel 0 is then
							// started with the stored account and the new password.
							mCamera.stop(0); 
							mCamera.disconnect();
							
							mCamera.connect(mDevice.UID);
							mCamera.start(0, mDevice.View_Account,textivewpwd);
							
							jakeadd_Dvsviewpwdactivity.this.finish();
							// The toast is shown after finish() has been requested and uses this
							// activity as its context.
							Toast.makeText(jakeadd_Dvsviewpwdactivity.this, jakeadd_Dvsviewpwdactivity.this.getText(R.string.tips_edit_camera_ok).toString(), Toast.LENGTH_SHORT).show();	
						}
				}
			}

		});

		mAddBackImgBtn = (ImageView)findViewById(R.id.btn_backdvsviewpwd);
		mAddBackImgBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				jakeadd_Dvsviewpwdactivity.this.finish();
			}
		});

		
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This runs on every exit, including after a save that already unregistered the listener
		// before reconnecting.
		mCamera.unregisterIOTCListener(this);
	}

	@Override
	public void receiveFrameData(Camera camera, int sessionChannel, Bitmap bmp) {
		
	}


	@Override
	public void receiveFrameInfo(Camera camera, int sessionChannel, long bitRate, int frameRate,
			int onlineNm, int frameCount, int incompleteFrameCount) {
		
	}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {
		
	}


	@Override
	public void receiveChannelInfo(Camera camera, int sessionChannel, int resultCode) {
		
	}


	@Override
	public void receiveIOCtrlData(Camera camera, int sessionChannel, int avIOCtrlMsgType, byte[] data) {
		
	}

   
}
