/*
 * Shows one camera's live video in an ImageView and lets the user switch stream quality or turn
 * the screen to landscape. onCreate registers as the camera's listener and starts the channel's
 * stream. Each decoded frame arrives in receiveFrameData and is posted to the UI thread. onDestroy
 * stops the stream and unregisters. OpenLandLive turns a type code into a quality request or an
 * orientation change.
 */
package com.welrovio.Lizvie;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;

import java.nio.ByteBuffer;

/**
 * Live view of one camera: its frames as they arrive. The HD/LD popup switches the camera's
 * stream quality, the landscape popup turns the view.
 */
public class jakeadd_liveviewActivity extends Activity implements IRegisterIOTCListener {

	/**
	 * OpenLandLive sends these values as the stream-quality setting.
	 */
	private static final int QUALITY_HD = 1;
	private static final int QUALITY_LD = 5;

	private MyCamera mCamera;
	private DeviceInfo mDevice;
	private ImageView mMonitor;
	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jakeadd_liveviewactivity);

		String strUID = getIntent().getStringExtra("dev_uid");
		mDevice = MainActivity.findDevice(strUID);
		mCamera = MainActivity.findCamera(strUID);

		mMonitor = (ImageView) findViewById(R.id.img_monitor);
		((TextView) findViewById(R.id.txt_live_name)).setText(mDevice.NickName);
		final Button hdld = (Button) findViewById(R.id.btn_live_hdld);
		hdld.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new MoreHDLDPopupwindow(jakeadd_liveviewActivity.this).showLandViewPopupWindow(hdld);
			}
		});
		final Button land = (Button) findViewById(R.id.btn_live_land);
		land.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new MoreLandviewBarWindow(jakeadd_liveviewActivity.this).showLandViewPopupWindow(land);
			}
		});
		((ImageView) findViewById(R.id.btn_backlive)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		mCamera.registerIOTCListener(this);
		// The stream starts only after the listener is registered, so the first frames reach
		// receiveFrameData.
		mCamera.startShow(mDevice.ChannelIndex);
	}

	@Override
	protected void onDestroy() {
		// The stream is stopped first and the callbacks second, the reverse of the order in
		// onCreate.
		mCamera.stopShow(mDevice.ChannelIndex);
		mCamera.unregisterIOTCListener(this);
		super.onDestroy();
	}

	/** 100 asks the camera for its HD stream, 101 for its LD stream, 0 turns the view to landscape. */
	public static void OpenLandLive(Context context, int nType) {
		// The context must be this activity; any other type throws a ClassCastException here.
		jakeadd_liveviewActivity live = (jakeadd_liveviewActivity) context;
		if (nType == 100 || nType == 101) {
			// 100 maps to QUALITY_HD, value 1, and 101 maps to QUALITY_LD, value 5. The payload is
			// the channel followed by the value.
			int quality = nType == 100 ? QUALITY_HD : QUALITY_LD;
			byte[] data = ByteBuffer.allocate(8).putInt(live.mDevice.ChannelIndex).putInt(quality).array();
			live.mCamera.sendIOCtrl(live.mDevice.ChannelIndex, Camera.IOTYPE_SET_STREAMCTRL_REQ, data);
		} else if (nType == 0) {
			live.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
	}

	@Override
	public void receiveFrameData(Camera camera, int avChannel, final Bitmap bmp) {
		if (camera != mCamera) {
			return;
		}
		// the decoder reuses its bitmap, so the view shows a copy of this frame
		final Bitmap frame = bmp.copy(Bitmap.Config.ARGB_8888, false);
		// Frames arrive on the camera's thread, but the ImageView may only be touched on the UI
		// thread. mHandler was created with the activity on that thread, so posting to it runs the
		// update there.
		mHandler.post(new Runnable() {
			public void run() {
				mMonitor.setImageBitmap(frame);
			}
		});
	}
}
