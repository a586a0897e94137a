/*
 * Shows one camera's settings menu and keeps four current setting values in step with the camera.
 * onCreate registers as the camera's listener and sends four GET requests, and the answers fill
 * the fields in receiveIOCtrlData. Each menu button opens a screen seeded with those fields.
 * onActivityResult stores what a screen returns and sends the matching SET request.
 */
package com.welrovio.Lizvie;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;

import java.nio.ByteBuffer;

/**
 * The settings of one camera. Its current environment mode, recording mode, flip and quality are
 * asked of the camera when the screen opens; each setting screen gets them, and what it returns
 * with RESULT_OK is sent to the camera.
 */
public class jakeadd_DvsSettingactivity extends Activity implements IRegisterIOTCListener {

	private static final int REQUEST_NAME = 1;
	private static final int REQUEST_ENVMODE = 2;
	private static final int REQUEST_RECORDMODE = 3;
	private static final int REQUEST_FLIP = 4;

	private MyCamera mCamera;
	private DeviceInfo mDevice;
	private TextView mNameView;
	/**
	 * These fields are written by the camera's callbacks and read on the UI thread when a button
	 * is pressed, so they are volatile. Until an answer arrives each holds 0, and a screen opened
	 * that early is given 0.
	 */
	private volatile int mEnvMode = 0;
	private volatile int mRecordMode = 0;
	private volatile int mVideoFlip = 0;
	private volatile int mVideoQuality = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jakeadd_dvssettingactivity);

		String strUID = getIntent().getStringExtra("dev_uid");
		// Both lookups use the dev_uid extra, and the lines below use the results without checks,
		// so the UID must be one the main screen knows.
		mDevice = MainActivity.findDevice(strUID);
		mCamera = MainActivity.findCamera(strUID);
		mNameView = (TextView) findViewById(R.id.txt_setting_name);
		mNameView.setText(mDevice.NickName);

		setButton(R.id.btn_set_name, jakeadd_modifyname.class, REQUEST_NAME);
		// A request code of 0 still returns a result, but onActivityResult has no case for 0, so
		// results from these screens change nothing here.
		setButton(R.id.btn_set_viewpwd, jakeadd_Dvsviewpwdactivity.class, 0);
		setButton(R.id.btn_set_envmode, jakeadd_Dvsenumactivity.class, REQUEST_ENVMODE);
		setButton(R.id.btn_set_recordmode, jakeadd_DvsRecordModeactivity.class, REQUEST_RECORDMODE);
		setButton(R.id.btn_set_flip, jakeadd_DvsVideoFlipactivity.class, REQUEST_FLIP);
		setButton(R.id.btn_set_email, Jake_EmailMotiniActivity.class, 0);
		setButton(R.id.btn_set_localrecord, LocalRecordActivity.class, 0);
		((ImageView) findViewById(R.id.btn_backdvssetting)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		// The listener is registered before the GET requests are sent, so every answer arrives
		// while this activity is listening.
		mCamera.registerIOTCListener(this);
		for (int type : new int[] {Camera.IOTYPE_GET_ENVIRONMENT_REQ, Camera.IOTYPE_GET_RECORD_REQ,
				Camera.IOTYPE_GET_VIDEOMODE_REQ, Camera.IOTYPE_GET_STREAMCTRL_REQ}) {
			// Each GET payload is only the channel index as a 4-byte big-endian int, which is
			// ByteBuffer's default order.
			mCamera.sendIOCtrl(mDevice.ChannelIndex, type, ByteBuffer.allocate(4).putInt(mDevice.ChannelIndex).array());
		}
	}

	@Override
	protected void onDestroy() {
		// Unregistering stops the camera from calling back into this destroyed activity.
		mCamera.unregisterIOTCListener(this);
		super.onDestroy();
	}

	private void setButton(int id, final Class<?> screen, final int requestCode) {
		((Button) findViewById(id)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(jakeadd_DvsSettingactivity.this, screen);
				intent.putExtra("dev_uuid", mDevice.UUID);
				intent.putExtra("dev_uid", mDevice.UID);
				intent.putExtra("dev_mEnvMode", mEnvMode);
				intent.putExtra("dev_recordtype", mRecordMode);
				intent.putExtra("dev_flip", mVideoFlip);
				intent.putExtra("dev_videoquality", mVideoQuality);
				// Every screen gets the same extras, whether or not it uses them. path is the
				// folder for this camera under external storage.
				intent.putExtra("path", Environment.getExternalStorageDirectory().getAbsolutePath() + "/Lizvie/" + mDevice.UID);
				startActivityForResult(intent, requestCode);
			}
		});
	}

	private void sendSetting(int type, int value) {
		// The SET payload is the channel and then the value, both as big-endian ints. For example,
		// channel 0 and value 2 give 00 00 00 00 00 00 00 02.
		byte[] data = ByteBuffer.allocate(8).putInt(mDevice.ChannelIndex).putInt(value).array();
		mCamera.sendIOCtrl(mDevice.ChannelIndex, type, data);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// If a screen is cancelled or returns no data, nothing changes and the camera keeps its
		// setting.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		Bundle bundle = data.getExtras();
		switch (requestCode) {
		case REQUEST_NAME:
			mNameView.setText(bundle.getString("dev_nickname"));
			break;
		case REQUEST_ENVMODE:
			mEnvMode = bundle.getInt("dev_mEnvMode");
			sendSetting(Camera.IOTYPE_SET_ENVIRONMENT_REQ, mEnvMode);
			break;
		case REQUEST_RECORDMODE:
			mRecordMode = bundle.getInt("dev_recordtype");
			sendSetting(Camera.IOTYPE_SET_RECORD_REQ, mRecordMode);
			break;
		case REQUEST_FLIP:
			mVideoFlip = bundle.getInt("dev_flip");
			mVideoQuality = bundle.getInt("dev_videoquality");
			sendSetting(Camera.IOTYPE_SET_VIDEOMODE_REQ, mVideoFlip);
			// The flip screen returns both flip and quality, so two SET requests go out, one per
			// setting.
			sendSetting(Camera.IOTYPE_SET_STREAMCTRL_REQ, mVideoQuality);
			break;
		}
	}

	/** The camera's answers to the GET requests: channel, then the value. */
	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
		// Answers from other cameras are ignored, as are payloads too short to hold a channel and
		// a value.
		if (camera != mCamera || data.length < 8) {
			return;
		}
		int value = ByteBuffer.wrap(data).getInt(4);
		switch (avIOCtrlMsgType) {
		// Each answer's type is matched as its request type plus 1; any other type leaves the
		// fields unchanged.
		case Camera.IOTYPE_GET_ENVIRONMENT_REQ + 1:
			mEnvMode = value;
			break;
		case Camera.IOTYPE_GET_RECORD_REQ + 1:
			mRecordMode = value;
			break;
		case Camera.IOTYPE_GET_VIDEOMODE_REQ + 1:
			mVideoFlip = value;
			break;
		case Camera.IOTYPE_GET_STREAMCTRL_REQ + 1:
			mVideoQuality = value;
			break;
		}
	}
}
